package com.welbelix.klitron.classes;

import java.sql.Timestamp;

/**
 * One lock event: the local History table's row, also exchanged with the cloud.
 */
public class History {

    public long dbID = -1L;
    public String CloudID, discr, klitronid, userid, Metadata, userNickName, butterypes;
    public int code;
    public double battery, temp;
    public Timestamp timestamp;

    /**
     * The user's nickname when known, else the user id.
     */
    public String getUserViewName() {
        if (userNickName != null && userNickName.length() > 0) {
            return userNickName;
        }
        return userid == null ? "" : userid;
    }
}
