/*
 * Plain record; dbID starts at -1, the others empty, zero or false.
 */
package com.welbelix.klitron.classes;

public class emailReceiver {

    public long dbID = -1;
    public String id = "";
    public String email = "";
    public int code = 0;
    public boolean selected = false;

}
