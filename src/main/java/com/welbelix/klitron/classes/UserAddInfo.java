/*
 * Holds three int counters that clear() sets back to zero.
 */
package com.welbelix.klitron.classes;

public class UserAddInfo {

    public int k = 0;
    public int g = 0;
    public int v = 0;

    public UserAddInfo(){

    }

    public void clear(){
        k = 0;
        g = 0;
        v = 0;
    }

}
