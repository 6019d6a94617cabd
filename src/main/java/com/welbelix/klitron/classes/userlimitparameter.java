/*
 * Carries a user and device pair with three timestamps, all set to the current time when the
 * object is created. The recurrence and limit-type values start at zero. ssss serializes the whole
 * object, including its private fields, into pretty-printed JSON.
 */
package com.welbelix.klitron.classes;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import java.util.Calendar;

public class userlimitparameter {
    public String userid = "";
    public String klitronid= "";
    public long startdate = 0;
    public long enddate = 0;
    public long begindate = 0;
    /**
     * Private, but Gson still writes it out in ssss(), because Gson serializes private fields by
     * default.
     */
    private int recurrence = 0;
    private  int userlimitType = 0;


    public userlimitparameter(String uid, String kid,SelectedDate sdate, int beginMinute, int endMinute,  SublimeRecurrencePicker.RecurrenceOption recurrenceOptions,String recurrencerule)
    {
        init_(uid,kid);
    }
    public userlimitparameter(String uid, String kid)
    {
        init_(uid,kid);
    }

    /**
     * The anonymous Calendar's computeTime does nothing. Its time is set explicitly to now, so
     * all three dates start at the current time.
     */
    private void  init_(String uid, String kid){
        this.userid = uid;
        this.klitronid = kid;
        Calendar cal = new Calendar() {
            @Override
            protected void computeTime() {

            }

            @Override
            protected void computeFields() {

            }

            @Override
            public void add(int field, int amount) {

            }

            @Override
            public void roll(int field, boolean up) {

            }

            @Override
            public int getMinimum(int field) {
                return 0;
            }

            @Override
            public int getMaximum(int field) {
                return 0;
            }

            @Override
            public int getGreatestMinimum(int field) {
                return 0;
            }

            @Override
            public int getLeastMaximum(int field) {
                return 0;
            }
        };
        cal.setTimeInMillis(System.currentTimeMillis());
        this.startdate = cal.getTimeInMillis();
        this.enddate = cal.getTimeInMillis();
        this.begindate = cal.getTimeInMillis();
        recurrence = 0;
        userlimitType = 0;
    }
    /**
     * Wraps this object as the single element of a JSON array. For example, it yields "[ {
     * "userid": ..., "klitronid": ..., "startdate": ..., ... } ]" with every field at indented
     * pretty-print layout.
     */
    public String ssss(){
        Gson gs = new GsonBuilder().setPrettyPrinting().create();
        JsonArray arr = new JsonArray();
        arr.add(gs.toJsonTree(this));
        return gs.toJson(arr);
    }

}
