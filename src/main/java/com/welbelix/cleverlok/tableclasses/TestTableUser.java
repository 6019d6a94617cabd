/*
 * Plain record of user fields with public mutable members and no behaviour; dates are Date
 * objects, while salary, zipcode and birthdate stay strings.
 */
package com.welbelix.cleverlok.tableclasses;

import java.util.Date;

public class TestTableUser {
    public int id;
    public String name;
    public String salary;
    public int age;
    public String gender;
    public String job;
    public String address;
    public String zipcode;
    public String mobile;
    public String fax;
    public String email;
    public Date created_at;
    public Date updated_at;
    public String birthdate;
    public String nickname;
}
