/*
 * Handles incoming push notification bundles for locks. onReceive reads the message, code, lock
 * id, lock name and user id, turns the code into an int and dispatches on it through the main
 * activity singleton and AzureLib. Codes 300 and 402 start a remote connection or info request,
 * 100 syncs pending data, 200 reloads the admin lock list, 401 syncs history and 403 shows a
 * remote status dialog. If no main activity instance exists, nothing is dispatched, not even the
 * codes that only call AzureLib.
 */
package com.welbelix.cleverlok;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.welbelix.Azure.AzureLib;
import com.welbelix.cleverlock.bluetooth.KlitronController;
import com.welbelix.klitron.classes.RemoteInfoClass;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;

import java.util.List;

public class KlitronNotificationsHandler extends NotificationsHandler {

	/**
	 * Overwritten with the latest context on every received notification.
	 */
	Context ctx;
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	@Override
	public void onReceive(Context context, Bundle bundle) {
		ctx = context;
		
		String nhMessage = bundle.getString("message");
		sendNotification(nhMessage);

		String nhCode = bundle.getString("code");
		String nhKlitronId = bundle.getString("klitronid");
		String nhklitrontName = bundle.getString("klitronname");
		String nhUserID = bundle.getString("userid");

		// A missing or non-numeric code becomes 0, which only logs; for example "abc" yields 0 and
		// "300" yields 300.
		int code = parseIntOrDefault(nhCode, 0);
		if (MainSmartLockActivity.getInstance() == null)
			return;
		switch (code) {
		case 0:
			Log.d("", "");
			break;

        case 300:
            // Both remote-command codes require the receive-remote-command setting and a non-empty
            // lock id, yet they pass the lock name, not the id, to the activity.
            if(Application.getSReceiverRemotecommnad()) {
                if (nhKlitronId != null && nhKlitronId.length() > 0)
                    MainSmartLockActivity.getInstance().startconnect(nhklitrontName, MainSmartLockActivity.Tconnectby.connectbyremote, nhUserID);
            }
            break;
            case 402:
                if(Application.getSReceiverRemotecommnad()) {
                    if (nhKlitronId != null && nhKlitronId.length() > 0)
                        MainSmartLockActivity.getInstance().StarBLEInfo(nhklitrontName, MainSmartLockActivity.Tconnectby.connectbyremote, nhUserID);
                }
                break;
            case 100:
                Log.d("klitrontag firebase", "syncPending ");
                AzureLib.getInstance().syncPending(new AzureLib.CallBackExecCompleted() {
                    @Override
                    public void OnCompleted() {

                    }

                    @Override
                    public void OnError(Exception exception) {

                    }

                    @Override
                    public void onNotnetwork() {

                    }
                });
                break;
            case 200:

                Log.d("klitrontag firebase", " getMyAdminKlitrons ");
                // The progress indicator is only started when DoorsExtFragment is active, but
                // every callback stops it whatever fragment is showing.
                if (MainSmartLockActivity.getInstance().ActiveFragment instanceof DoorsExtFragment)
                    MainSmartLockActivity.getInstance().StartProgress("");
                AzureLib.getInstance().getMyAdminKlitrons(Application.getUserID(),
                        new AzureLib.CallBackKlitrons() {

                            @Override
                            public void onNotnetwork() {
                                MainSmartLockActivity.getInstance().StopProgress();

                            }

                            @Override
                            public void OnCompleted(List<AzureLib.klitrons> list) {
                                // The list is flagged for refresh before progress stops; the
                                // returned list itself is not used here.
                                MainSmartLockActivity.getInstance().needRefreshKlitrons();
                                MainSmartLockActivity.getInstance().StopProgress();

                            }

                            @Override
                            public void OnError(String strError, Exception exception) {
                                MainSmartLockActivity.getInstance().StopProgress();

                            }

                        });

                break;
            case 403:
            {
                if (nhKlitronId != null && nhKlitronId.length() > 0) {

                    // Missing numeric fields parse to 0, which maps to the unknow enum values
                    // below. A value outside a switch's cases leaves that field as the
                    // RemoteInfoClass constructor set it. Keys are read exactly as spelled, for
                    // example "tonglepos".
                    String time = bundle.getString("time", "");
                    int doorPos = parseIntOrDefault(bundle.getString("doorpos"), 0);
                    int coverPos = parseIntOrDefault(bundle.getString("coverpos"), 0);
                    int tonguePos = parseIntOrDefault(bundle.getString("tonglepos"), 0);
                    int autoManual = parseIntOrDefault(bundle.getString("automan"), 0);
                    String TemperatureValue = bundle.getString("Temperature", "");
                    String battary = bundle.getString("battery", "");
                    int after = parseIntOrDefault(bundle.getString("tonguePosAftercode", "0"), 0);
                    int before = parseIntOrDefault(bundle.getString("tonguePosBeforecode", "0"), 0);
                    int klitrontError = parseIntOrDefault(bundle.getString("klitronerror", "0"), 0);
                    double battaryValue = parseDoubleOrDefault(bundle.getString("batteryValue"), 0.0);
                    int connectedInt = parseIntOrDefault(bundle.getString("connected", "0"), 0);
                    int foundLockInt = parseIntOrDefault(bundle.getString("foundLock", "0"), 0);

                    // This is a substring check: a stored user ID "abc123" accepts a sender ID
                    // "123", and an empty sender ID always matches.
                    if (nhUserID != null && Application.getUserID().contains(nhUserID)) {
                        // The lock is found by name, not by id; if no stored latch has that name,
                        // no dialog is shown.
                        LatchListItem latchListItem = LatchesDataSource.getLatchFromListByName(nhklitrontName);
                        if (latchListItem != null) {
                            RemoteInfoClass remoteInfoClass = new RemoteInfoClass(latchListItem, nhUserID);
                            remoteInfoClass.Temperature = TemperatureValue;
                            remoteInfoClass.time = time;
                            remoteInfoClass.battery = battary;
                            remoteInfoClass.batteryValue = battaryValue;
                            // Only the string "1" sets these flags to true; "0", a missing value
                            // or any other text gives false.
                            remoteInfoClass.connected = (connectedInt == 1);
                            remoteInfoClass.foundLock = (foundLockInt == 1);
                            // Add Position
                            switch (coverPos) {
                                case 0:
                                    remoteInfoClass.coverpos = KlitronController.TDoorPos.unknow;
                                    break;
                                case 1:
                                    remoteInfoClass.coverpos = KlitronController.TDoorPos.Opend;
                                    break;
                                case 2:
                                    remoteInfoClass.coverpos = KlitronController.TDoorPos.Closed;
                                    break;
                            }
                            switch (doorPos) {
                                case 0:
                                    remoteInfoClass.doorpos = KlitronController.TDoorPos.unknow;
                                    break;
                                case 1:
                                    remoteInfoClass.doorpos = KlitronController.TDoorPos.Opend;
                                    break;
                                case 2:
                                    remoteInfoClass.doorpos = KlitronController.TDoorPos.Closed;
                                    break;
                            }
                            // Tongue codes map 0 to 3 to unknow, Front, Back, Middle, in that
                            // order.
                            switch (tonguePos) {
                                case 0:
                                    remoteInfoClass.tonguePos = KlitronController.TtonguePos.unknow;
                                    break;
                                case 1:
                                    remoteInfoClass.tonguePos = KlitronController.TtonguePos.Front;
                                    break;
                                case 2:
                                    remoteInfoClass.tonguePos = KlitronController.TtonguePos.Back;
                                    break;
                                case 3:
                                    remoteInfoClass.tonguePos = KlitronController.TtonguePos.Middle;
                                    break;
                            }
                            switch (autoManual) {
                                case 0:
                                    remoteInfoClass.autoManual = KlitronController.TautoManual.unknow;
                                    break;
                                case 1:
                                    remoteInfoClass.autoManual = KlitronController.TautoManual.Auto;
                                    break;
                                case 2:
                                    remoteInfoClass.autoManual = KlitronController.TautoManual.Manual;
                                    break;

                            }
                            // The raw before, after and error codes go to the setters unchanged;
                            // any decoding happens inside RemoteInfoClass.
                            remoteInfoClass.settonguePosAftercode(after);
                            remoteInfoClass.settonguePosBeforecode(before);

                            remoteInfoClass.setError(klitrontError);

                            MainSmartLockActivity.getInstance().showRemoteInfoDialog(remoteInfoClass);


                        }

                    }
                }

            }
            break;
            case 401:
                // The main activity is passed as the context for the history sync; every callback
                // outcome is ignored.
                AzureLib.getInstance().syncHistoryExt(MainSmartLockActivity.getInstance(), new AzureLib.CallBackSyncHistory() {

                    @Override
                    public void onNotnetwork() {

                    }

                    @Override
                    public void OnSuccess(Boolean success) {

                    }

                    @Override
                    public void onIsBusy() {

                    }

                    @Override
                    public void onGetError(String strError) {

                    }
                });

                break;
            default :
                break;

		}
	}

	private void sendNotification(String msg) {
	}

	/**
	 * Integer.parseInt does not trim, so " 2" falls back to the default, as do null, "" and values
	 * past the int range such as "99999999999".
	 */
	private static int parseIntOrDefault(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * The null check is needed because Double.parseDouble throws NullPointerException for null,
	 * not NumberFormatException; surrounding whitespace is accepted, so " 3.7" gives 3.7.
	 */
	private static double parseDoubleOrDefault(String value, double defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
