package com.welbelix.klitron.classes;

import com.google.gson.JsonObject;

import java.sql.Timestamp;

public class Pending {
    public long lachid;
    public int todocode;
    public int done;
    public String userid;
    public String klitronid;
    public String todotext;
    public Boolean proccessed;
    public Timestamp datea;
    public String cloudid;
    public Boolean isTemporary;
    public long uniqueId;

    public Pending() {
        uniqueId = -1;
        todocode = -1;
        done = 0;
        this.datea = null;

        this.userid = "";
        this.klitronid = "";
        this.todotext = "";
        this.proccessed = false;
        cloudid = "";
        isTemporary = false;
    }

    public Pending(int uniqueId, int todocode, int done, Timestamp datea, String userid, String klitronid, String todoText ) {

        this.uniqueId = uniqueId;
        this.todocode = todocode;
        this.done = done;
        this.datea = datea;
        this.userid = userid;
        this.klitronid = klitronid;
        this.todotext = todoText;
        this.proccessed = false;
        cloudid = "";
        isTemporary = false;
    }

    public Pending(JsonObject theObject) {
        uniqueId = -1;
        todocode = -1;
        // Each of the five keys must be present: Gson's get returns null for a missing key, and
        // the following getAsString or getAsInt call then throws. datea is not set here and stays
        // null.
        cloudid = theObject.get("id").getAsString();
        klitronid = theObject.get("klitronid").getAsString();
        todocode = theObject.get("todocode").getAsInt();
        done = theObject.get("done").getAsInt();
        userid = theObject.get("userid").getAsString();
        this.todotext = "";
        this.proccessed = false;
        isTemporary = false;
    }
    public JsonObject getAsJson() {
        JsonObject result = new JsonObject();

        result.addProperty("todocode", todocode);
        result.addProperty("klitronid", klitronid);
        result.addProperty("done", done);
        result.addProperty("userid", userid);

        return result;

    }

    public String KlironPart1ID(  ) {
        return "";
    }

    public String KlironPart2ID( ) {
        return "";
    }

    public String toDoasString() {

        switch (todocode) {
            case 0:
                return "Check";
            case 1:
                return "Add";
            case 2:
                return "Remove";
        }
        return "Not used";
    }
}
