/*
 * Gathers the state one lock reports during a remote session: connection flags, firmware and
 * hardware strings, door, cover and tongue positions, battery and an error code. It is tied to the
 * lock item and the request id that started it. The constructor clears everything through reset
 * and then attaches the item and id. The code setters turn numeric codes into KlitronController's
 * enums.
 */
package com.welbelix.klitron.classes;

import com.welbelix.cleverlock.bluetooth.KlitronController;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.utils.Log;

public class RemoteInfoClass {

    public boolean sending = false;
    public boolean connected = false;
    public boolean foundLock = false;

    public String Temperature = "";
    public String SW_REV = "";
    public String SERIAL_NO = "";
    public String HARDWARE_REV = "";
    public String FW_REV = "";
    public String userRequestID = "";

    public KlitronController.TDoorPos doorpos = KlitronController.TDoorPos.unknow;
    /**
     * The cover starts Closed, while the other positions start unknow.
     */
    public KlitronController.TDoorPos coverpos = KlitronController.TDoorPos.Closed;
    public KlitronController.TtonguePos tonguePos = KlitronController.TtonguePos.unknow;
    public KlitronController.TtonguePos tonguePosBefore = KlitronController.TtonguePos.unknow;
    public KlitronController.TtonguePos tonguePosAfter = KlitronController.TtonguePos.unknow;
    public KlitronController.TautoManual autoManual = KlitronController.TautoManual.unknow;

    public String time = "";
    public String model = "";
    public String manufacture = "";
    public String battery = "";
    public int error = 0;
    public double batteryValue = 0.0;
    public LatchListItem LatchItem;

    /**
     * Codes 0 to 3 map to unknow, Back, Front and Middle; any other code is logged and leaves the
     * previous value.
     */
    public void settonguePosBeforecode(int code) {
        Log.d("tonguePos ", " tonguePosBeforecode " +  code);
        switch (code) {
            case 0:
                tonguePosBefore = KlitronController.TtonguePos.unknow;
                break;
            case 1:
                tonguePosBefore = KlitronController.TtonguePos.Back;
                break;
            case 2:
                tonguePosBefore = KlitronController.TtonguePos.Front;
                break;
            case 3:
                tonguePosBefore = KlitronController.TtonguePos.Middle;
                break;
        }
    }

    /**
     * Uses the same mapping as settonguePosBeforecode but writes the after position; for example,
     * code 2 gives Front.
     */
    public void settonguePosAftercode(int code) {
        Log.d("tonguePos ", " tonguePosAftercode " +  code);
        switch (code) {
            case 0:
                tonguePosAfter = KlitronController.TtonguePos.unknow;
                break;
            case 1:
                tonguePosAfter = KlitronController.TtonguePos.Back;
                break;
            case 2:
                tonguePosAfter = KlitronController.TtonguePos.Front;
                break;
            case 3:
                tonguePosAfter = KlitronController.TtonguePos.Middle;
                break;
        }
    }

    public void setError(int code) {
        error = code;
    }

    public RemoteInfoClass(LatchListItem aLatchItem, String requestID) {
        // reset sets LatchItem to null, so it must run before the item is assigned below.
        reset();
        sending = false;
        LatchItem = aLatchItem;
        userRequestID = requestID;
        error = 0;
    }

    /**
     * Leaves connected, foundLock, userRequestID and batteryValue untouched. The cover position
     * goes back to Closed, and the other positions go to unknow.
     */
    private void reset() {
        sending = false;
        Temperature = "";
        SW_REV = "";
        SERIAL_NO = "";
        HARDWARE_REV = "";
        FW_REV = "";
        LatchItem = null;
        doorpos = KlitronController.TDoorPos.unknow;
        tonguePos = KlitronController.TtonguePos.unknow;
        tonguePosBefore = KlitronController.TtonguePos.unknow;
        tonguePosAfter = KlitronController.TtonguePos.unknow;
        autoManual = KlitronController.TautoManual.unknow;
        coverpos = KlitronController.TDoorPos.Closed;
        time = "";
        model = "";
        manufacture = "";
        battery = "";
        error = 0;

    }

}
