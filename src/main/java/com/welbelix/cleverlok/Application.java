/*
 * Keeps the app's process-wide state: settings and account data in one private SharedPreferences
 * file, login and admin flags in memory, a string map, a computed menu-visibility array, Bluetooth
 * status and an estimated server clock. onCreate must run before any static member is used, since
 * it creates preferences, the map, the lists and the resources object that nearly every method
 * reads. syncKlitrons chains three AzureLib requests (installed klitrons, then admin klitrons,
 * then admin groups when logged in) and reports progress as local broadcasts and listener calls;
 * the syncKlitronsing flag stops a second run from starting. Firmware downloads go through
 * DownloadManager, and a receiver is registered while downloads are pending. VisibleMenuItems
 * fills the hidden array that getRealMenuPosition later reads.
 */
package com.welbelix.cleverlok;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.LocaleHelper;
import com.welbelix.klitron.classes.AdminItem;
import com.welbelix.klitron.classes.Firmware;
import com.welbelix.klitron.classes.KlitronGroupList;
import com.welbelix.klitron.classes.KlitronGroups;
import com.welbelix.klitron.classes.RemoteInfoClass;
import com.welbelix.klitron.classes.UserAddInfo;
import com.welbelix.klitron.classes.klitronInstalledext;
import com.welbelix.klitron.database.HistroryDataSource;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.lib.CryptLib;
import com.welbelix.utils.Log;
import com.welbelix.lib.NetworkUtil;
import com.welbelix.lib.networkJobService;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Most members are static so any screen can reach them without a reference; the one instance is
 * stored in onCreate and returned by getInstance.
 */
public class Application extends android.app.Application {
	public static boolean phonetic = false;
	/**
	 * Returns the stored PhoneticAction value only while the static phonetic switch is on; while
	 * it is off (its default), the answer is false whatever was saved.
	 */
	public static boolean getPhoneticAction() {
		if (phonetic) {
			return preferences.getBoolean("PhoneticAction", false);
		} else
			return false;
	}

	/**
	 * commit writes the value to disk before returning, and the apply after it queues the same
	 * value again, so the stored result is just the argument.
	 */
	public void setPhoneticAction(boolean enable) {
		preferences.edit().putBoolean("PhoneticAction", enable).commit();
		preferences.edit().putBoolean("PhoneticAction", enable).apply();
		preferences.edit().apply();
	}

	public static final String APPTAG = "klitron";
	public static final boolean APPDEBUG = false;

	public static final String INTENT_EXTRA_LOCATION = "location";
	/**
	 * Process-wide copy of the installation ID; onCreate loads it from preferences when it is
	 * empty.
	 */
	private static String InstallationID = "";
	private final static String KEY_SEARCH_DISTANCE = "searchDistance";
	private static boolean Blutoothlock = false;

	public enum AppState {

		//@formatter:off
		ApplicationNormal,
		ApplicationInstalling,
		ApplicationStart,
		//@formatter:on
	}

	public enum TbluetoothActive {
		BLEon, BLEoff, BLEunknow
	}

	/**
	 * Starts as unknown until other code records whether Bluetooth is on.
	 */
	public static TbluetoothActive bluetoothActive = TbluetoothActive.BLEunknow;
	/**
	 * Action strings for the LocalBroadcastManager intents sent during syncKlitrons; receivers
	 * must register these exact values, e.g. onSyncKlitronsRemoved carries "onSyncKlitronsRemove",
	 * not the field name.
	 */
	public static String onSyncKlitronsStart = "onSyncKlitronsStart";
	public static String onSyncKlitronsComplete = "onSyncKlitronsComplete";
	public static String onSyncKlitronsError = "onSyncKlitronsError";
	public static String onSyncKlitronsNew = "onSyncKlitronsNew";
	public static String onSyncKlitronsRemoved = "onSyncKlitronsRemove";
	public static String onSyncKlitronsDelete = "onSyncKlitronsDelete";
	public static String onGPSgetLocation = "onGPSgetLocation";
	public static String OpenBySMS = "OpenBySMS";


	/**
	 * Read through getState; the process starts in ApplicationStart.
	 */
	private static AppState state = AppState.ApplicationStart;
	private static boolean showAdminOnMenu = true;

	/**
	 * Used by getSearchDistance until setSearchDistance has stored a value.
	 */
	private static final float DEFAULT_SEARCH_DISTANCE = 250F;

	private static Application instance;

	public static Application getInstance() {
		return instance;
	}

	public static AppState getState() {
		return Application.state;
	}

	/**
	 * Turns a null ID into "" and stores that, so callers always receive a non-null string.
	 */
	public static String InstallationID() {
		if (InstallationID == null) {
			InstallationID = "";
		}
		return InstallationID;
	}

	public static float getSearchDistance() {
		return preferences.getFloat(KEY_SEARCH_DISTANCE, DEFAULT_SEARCH_DISTANCE);
	}

	public static void setSearchDistance(float searchDistance) {
		preferences.edit().putFloat(KEY_SEARCH_DISTANCE, searchDistance).commit();
		preferences.edit().putFloat(KEY_SEARCH_DISTANCE, searchDistance).apply();
		preferences.edit().apply();
	}

	private static final String KEY_USERNAME = "UserName";
	private static final String KEY_PASSWORD = "UserPassword";
	private static final String KEY_LAGS = "userlags";

	/**
	 * Assigned in onCreate; every static getter and setter dereferences it, so calling them before
	 * onCreate throws NullPointerException.
	 */
	private static SharedPreferences preferences;
	private static String UserID;
	/**
	 * Boxed flags reset to false in onCreate; setAdmin unboxes Logined, so it must not be null
	 * when that runs.
	 */
	private static Boolean Logined;
	private static Boolean Admin;
	private static Boolean Loginedasadmin;

	private static String AdminTag;

	private static String AdminKlitronName;

	/**
	 * Stores the flag that getSReceiverRemotecommnad reads back, defaulting to false.
	 */
	public void setReceiverRemotecommnad(Boolean status) {
		preferences.edit().putBoolean("ReceiverRemotecommnad", status).commit();
		preferences.edit().putBoolean("ReceiverRemotecommnad", status).apply();
		preferences.edit().apply();
		if (status)
			status = true;

	}


	public static void setRemotecommnadName(String name) {
		preferences.edit().putString("RemotecommnadName", name).commit();
		preferences.edit().putString("RemotecommnadName", name).apply();
		preferences.edit().apply();
	}

	/**
	 * Returns "" when no name was stored.
	 */
	public static String getRemotecommnadName() {
		String name = "";
		name = preferences.getString("RemotecommnadName", name);
		return name;
	}

	public static Boolean getSReceiverRemotecommnad() {
		Boolean status = false;
		status = preferences.getBoolean("ReceiverRemotecommnad", status);
		return status;
	}

	/**
	 * Uses apply only: the write to disk is asynchronous, but reads in this process see the new
	 * value at once.
	 */
	public void setSendRemotecommnad(Boolean status) {
		preferences.edit().putBoolean("SendRemotecommnad", status).apply();
	}

	public static Boolean getSendRemotecommnad() {
		return preferences.getBoolean("SendRemotecommnad", false);
	}

	private static String password;

	/**
	 * Encrypts with a key from CryptLib.SHA256 and a new IV from generateRandomIV(16) on each
	 * call, stores the IV under "pV" and the ciphertext under KEY_PASSWORD; getpassword needs
	 * both, so the pair must always be written together.
	 */
	public static void setpassword(String _password) {
		password = _password;
		try {
			CryptLib _crypt = new CryptLib();
			String key = CryptLib.SHA256("YOUR_CRYPT_KEY", 32);
			String iv = CryptLib.generateRandomIV(16);
			password = _crypt.encrypt(_password, key, iv);
			preferences.edit().putString("pV", iv).commit();
			preferences.edit().putString("pV", iv).apply();
			preferences.edit().apply();
		} catch (Exception e) {
			e.printStackTrace();
		}

		preferences.edit().putString(KEY_PASSWORD, password).commit();
		preferences.edit().putString(KEY_PASSWORD, password).apply();
		preferences.edit().apply();
	}

	/**
	 * Kept only in memory, not persisted; defaults to true, so fingerprint features stay allowed
	 * until setFingerPrint(false) is called.
	 */
	private Boolean hasFingerprint = true;

	public void setFingerPrint(Boolean status) {
		hasFingerprint = status;
	}

	public boolean getFingerPrint() {
		return hasFingerprint;
	}



	public void setLoginWithFingerPrint(boolean status) {
		preferences.edit().putBoolean("fingerlogin", status).commit();
		preferences.edit().putBoolean("fingerlogin", status).apply();
		preferences.edit().apply();

	}

	/**
	 * Returns false when fingerprint support is off, or when there is no user ID or no stored
	 * password; otherwise returns the saved fingerlogin flag, which defaults to true. Each call
	 * decrypts the password through getpassword.
	 */
	public Boolean getLoginWithFingerPrint() {
		if (hasFingerprint == false)
			return false;

		if (getUserID() == null || getUserID().length() <= 0 || getpassword() == null || getpassword().length() <= 0)
			return false;
		return preferences.getBoolean("fingerlogin", true);
	}

	public void setOpenWithFingerPrint(boolean status) {
		preferences.edit().putBoolean("fingeropen", status).commit();
		preferences.edit().putBoolean("fingeropen", status).apply();
		preferences.edit().apply();

	}

	/**
	 * Returns false on every path.
	 */
	public Boolean getOpenWithFingerPrint() {
		if (hasFingerprint == false)
			return false;
		return false;
	}

	public static void setAutoSelectKlitron(Boolean status) {
		preferences.edit().putBoolean("AutoSelect", status).commit();
		preferences.edit().putBoolean("AutoSelect", status).apply();
		preferences.edit().apply();
	}

	public static Boolean GetAutoSelectKlitron() {
		Boolean status = false;
		status = preferences.getBoolean("AutoSelect", status);
		return status;
	}

	public static void setplaySound(Boolean status) {
		preferences.edit().putBoolean("playSound", status).commit();
		preferences.edit().putBoolean("playSound", status).apply();
		preferences.edit().apply();
	}

	public static Boolean GetplaySound() {
		Boolean status = false;
		status = preferences.getBoolean("playSound", status);
		return status;
	}

	public static void setshowNotification(Boolean status) {
		preferences.edit().putBoolean("showNotif", status).commit();
		preferences.edit().putBoolean("showNotif", status).apply();
		preferences.edit().apply();
	}

	/**
	 * supportNotification always returns false, so this always returns false.
	 */
	public static Boolean GetshowNotification() {

		boolean supportNotification = supportNotification();
		if (supportNotification) {
			boolean status = false;
			status = preferences.getBoolean("showNotif", status);
			return status;
		} else
			return false;
	}

	/**
	 * -1 is ignored. Any other index is stored and used to pick a code from R.array.langscode, so
	 * an index past the array's end throws. selectLang calls setLang("en") and then index 1, or
	 * setLang("el") and then index 0; because this overload applies the array entry last, the
	 * array must keep that order or the final locale differs.
	 */
	public static void setLang(Context context, int lang) {
		if (lang == -1) {
			return;
		}
		preferences.edit().putInt(KEY_LAGS, lang).commit();
		preferences.edit().putInt(KEY_LAGS, lang).apply();
		preferences.edit().apply();

		setLang(context, resource.getStringArray(R.array.langscode)[lang]);
	}

	/**
	 * Sets the JVM default locale, writes it into the configuration and updates the resources
	 * object captured in onCreate, then lets LocaleHelper apply and keep the code.
	 */
	public static void setLang(Context context, String langcode) {

		Configuration config = context.getResources().getConfiguration();
		Locale locale_ = new Locale(langcode);
		Locale.setDefault(locale_);
		config.locale = locale_;

		resource.updateConfiguration(config, context.getResources().getDisplayMetrics());
		LocaleHelper.setLocale(context, langcode);
	}

	/**
	 * -1 from getLang means no language has been chosen yet.
	 */
	private static Boolean langExists() {

		if (getLang() == -1)
			return false;

		return true;
	}

	private static int defLangCode = -1;

	/**
	 * Also caches the value in defLangCode; onCreate calls this only for that side effect.
	 */
	public static int getLang() {
		defLangCode = preferences.getInt(KEY_LAGS, -1);
		return defLangCode;
	}

	public static Boolean supportNotification() {
		return false;
	}

	/**
	 * Returns "" when nothing is stored. With no IV under "pV", the stored text is returned as it
	 * is. If decryption throws, the stored ciphertext is returned unchanged. The static password
	 * field is updated to the returned value.
	 */
	public static String getpassword() {
		String ret = preferences.getString(KEY_PASSWORD, "");
		if (ret != null && !ret.isEmpty()) {
			String result = ret;
			try {
				CryptLib _crypt = new CryptLib();
				String key = CryptLib.SHA256("YOUR_CRYPT_KEY", 32);
				String iv = preferences.getString("pV", "");
				if (iv.isEmpty()) {
					result = ret;
				} else
					result = _crypt.decrypt(ret, key, iv);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String iv = CryptLib.generateRandomIV(16);
			ret = result;
		}
		password = ret;
		return ret;
	}

	public static String getUsername() {
		String ret = preferences.getString(KEY_USERNAME, "");
		return ret;
	}

	public static void setUsername(String username) {
		preferences.edit().putString(KEY_USERNAME, username).commit();
		preferences.edit().putString(KEY_USERNAME, username).apply();
		preferences.edit().apply();
	}

	/**
	 * Admin rights are granted only while logged in; any other call clears all admin state,
	 * including Loginedasadmin.
	 */
	public static void setAdmin(Boolean admin, String tag, String KlitronName) {

		if (Logined && admin) {
			Admin = true;
			AdminTag = tag;
			AdminKlitronName = KlitronName;

		} else {
			Admin = false;
			Loginedasadmin = false;
			AdminTag = "";
			AdminKlitronName = "";
		}
	}

	/**
	 * Leaving admin mode empties adminKlitronsList before the flag changes.
	 */
	public static void setLoginedasAdmin(Boolean status) {

		if (!status)
			cleartoAdminList();
		Loginedasadmin = status;
	}

	/**
	 * Logging out clears the extra user info, demotes admin (setAdmin then takes its else branch,
	 * because Logined is already false) and drops the "adminklitronid" entry from the buffer.
	 */
	public static void setlogined(Boolean status) {

		Logined = status;
		if (!status) {
			userAddInfo.clear();

			setAdmin(false, "", "");
			bufferRemove("adminklitronid");
		}
	}

	public static String getAdminTag() {
		return AdminTag;
	}

	public static Boolean isAdmin() {
		return Admin;
	}

	public static Boolean isLogined() {
		return Logined;
	}

	public static Boolean isLoginedAsAdmin() {
		return Loginedasadmin;
	}

	/**
	 * Reads preferences on every call rather than the UserID field, and trims the value; returns
	 * "" when unset.
	 */
	public static String getUserID() {
		String ret = "";
		ret = preferences.getString("UserID", ret);
		ret = ret.trim();
		return ret;
	}

	public static void setUserID(String userid) {
		UserID = userid;
		preferences.edit().putString("UserID", userid).commit();
		preferences.edit().putString("UserID", userid).apply();
		preferences.edit().apply();
	}

	/**
	 * replace removes every "Custom:" occurrence, not only a leading one: " Custom:abc " is
	 * trimmed to "Custom:abc" and becomes "abc".
	 */
	public static String getAccountUserID() {
		String ret = "";
		ret = preferences.getString("UserID", ret);
		ret = ret.trim().replace("Custom:", "");
		return ret;
	}

	/**
	 * True once a non-blank user ID is stored; syncKlitrons and isRegisterUser rely on the same
	 * test.
	 */
	public static boolean hasActivate() {
		boolean r = getUserID().isEmpty() == false;
		return r;
	}

	/**
	 * Like InstallationID() but does not write "" back into the field.
	 */
	public static String GetIntsllationID() {
		if (InstallationID == null)
			return "";
		return InstallationID;
	}

	public static class PackageUtil {
		/**
		 * checkCallingOrSelfPermission passes when this process, or the caller of a current IPC,
		 * holds the permission.
		 */
		static boolean checkPermission(Context context, String permission) {
			if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
				return true;
			return false;
		}
	}

	/**
	 * Needs a device with a Bluetooth adapter. It calls enable or disable only when the state
	 * differs and returns that call's result; when no change is needed it returns true.
	 */
	public static boolean setBluetooth(boolean enable) {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean isEnabled = bluetoothAdapter.isEnabled();
		if (enable && !isEnabled) {
			return bluetoothAdapter.enable();
		} else if (!enable && isEnabled) {
			return bluetoothAdapter.disable();
		}
		// No need to change bluetooth state
		return true;
	}

	/**
	 * Uses the main activity as the context, so that activity must exist; the settings broadcast
	 * is sent only when GPS is reported off.
	 */
	public static void setGPS() {
		if (!isGpsEnabled(MainSmartLockActivity.getInstance())) {
			getInstance().turnGPSOn();
		}
	}

	/**
	 * With fine-location permission, it asks LocationManager about the GPS provider. Without it,
	 * it falls back to secure settings: below API 19 it checks the provider list string, and from
	 * 19 on it reads LOCATION_MODE, where sensors-only and high-accuracy count as on and
	 * battery-saving counts as off. A missing setting gives false.
	 */
	public static boolean isGpsEnabled(Context context) {
		if (PackageUtil.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
			LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}

		if (Build.VERSION.SDK_INT < 19) {
			String locationProvider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (TextUtils.isEmpty(locationProvider)) {
				return false;
			}
			return locationProvider.contains(LocationManager.GPS_PROVIDER);
		} else {
			int locationMode = Settings.Secure.LOCATION_MODE_OFF;
			try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				return false;
			}

			return (locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY || locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		}
	}

	/**
	 * Turns Bluetooth on first, then asks for GPS through setGPS.
	 */
	public static void setBLE() {
		setBluetooth(true);
		setGPS();
		MainSmartLockActivity.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * Filled by VisibleMenuItems and read by getRealMenuPosition and getHiddenCountUpTo, so
	 * VisibleMenuItems must run before them.
	 */
	private static boolean[] hidden = null;

	/**
	 * Builds one flag per drawer item, where true hides it; the array must have at least ten
	 * entries because index 9 is written. getBlutoothlock always returns false, so any non-empty
	 * user ID takes the first branch.
	 */
	public static boolean[] VisibleMenuItems() {
		String[] items = MainSmartLockActivity.getInstance().getResources().getStringArray(R.array.navigation_drawer_items_array);

		hidden = new boolean[items.length];

		if (!getUserID().isEmpty()) {
			if (getBlutoothlock() == false) {
				for (int i = 0; i < items.length; i++) {
					hidden[i] = false;
				}
				// Net result on this path: items 0, 3 and 5 are hidden, 7 depends on admin groups,
				// 9 depends on isSettingDevice, and the rest are shown.
				hidden[0] = true;
				hidden[3] = false;
				hidden[6] = false;

				if (Logined) {
					hidden[5] = true;
					hidden[6] = false;
					hidden[0] = true;
				} else {
					hidden[5] = true;
					hidden[0] = true;
				}
				hidden[7] = true;

				if (isSettingDevice() == false) {
					hidden[9] = true;
					hidden[7] = true;
				}

				// The admin item comes back only for a logged-in user whose extra info has v above
				// zero and who has at least one super group.
				if (isLogined() && Application.userAddInfo.v > 0 && Application.adminGroupList.superitems.size() > 0) {
					hidden[7] = false;
				}

				// Overrides the hidden[3] = false set above, so item 3 is hidden on this path.
				hidden[3] = true;
				if (Application.getInstance().isSyncKlitronsing()) {
				}
				return hidden;
			}
		}
		// Without a user ID, items 0 to 7 are hidden, 8 stays visible and 9 shows only on setting
		// devices.
		hidden[0] = true;
		hidden[1] = true;
		hidden[2] = true;
		hidden[3] = true;
		hidden[4] = true;
		hidden[5] = true;
		hidden[6] = true;
		hidden[7] = true;
		if (isSettingDevice() == false) {
			hidden[9] = true;
		}
		return hidden;
	}

	/**
	 * Maps a position among visible items to its index in the full array. Example with hidden =
	 * [T,F,F,T,F]: position 2 counts one hidden item in 0..2; the loop steps to index 3, finds it
	 * hidden, steps once more to 4, and returns 4, which is the third visible item. The result
	 * index must stay inside hidden.
	 */
	public static int getRealMenuPosition(int menuPosition) {
		int hiddenCount = getHiddenCountUpTo(menuPosition);
		int offset = 0;
		// skip forward over hidden items until every hidden one has been passed
		for (int i = 0; i < hiddenCount; i++) {
			offset++;
			if (hidden[menuPosition + offset]) {
				i--;
			}
		}
		return menuPosition + offset;
	}

	/**
	 * Counts hidden flags from 0 to menuPosition inclusive.
	 */
	private static int getHiddenCountUpTo(int menuPosition) {
		int start = 0;

		for (int i = 0; i <= menuPosition; i++) {
			if (hidden[i]) {
				start++;
			}
		}
		return start;
	}

	/**
	 * True only when the trimmed username matches one of five fixed account names, ignoring case;
	 * this decides whether menu item 9 is shown.
	 */
	public static boolean isSettingDevice() {
		MainSmartLockActivity.getMacAddr();
		if (getUsername() != null) {
			String mail = getUsername().trim();
			if (mail.equalsIgnoreCase("tester1@mail.example") || mail.equalsIgnoreCase("tester2@mail.example") || mail.equalsIgnoreCase("tester3@mail.example") || mail.equalsIgnoreCase("tester4@mail.example") || mail.equalsIgnoreCase("tester5@vendor.example")) {
				return true;
			} else {
				return false;
			}
		} else
			return false;
	}

	/**
	 * Created in onCreate. Because bufferGet returns "" for a missing key, a stored "" and an
	 * absent key look the same.
	 */
	private static Map<String, String> buffer = null;

	/**
	 * A null key or value is skipped without notice; an existing key is replaced.
	 */
	public static void bufferAdd(String key, String value) {
		if (key != null && value != null) {
			if (buffer.containsKey(key)) {
				buffer.remove(key);
				buffer.put(key, value);
			} else
				Application.buffer.put(key, value);
		}
	}

	/**
	 * Both arguments are ignored; the whole map is emptied.
	 */
	public static void bufferClear(String key, String value) {
		Application.buffer.clear();
	}

	public static void bufferRemove(String key) {
		if (key != null) {
			if (Application.buffer.containsKey(key)) {
				buffer.remove(key);
			}
		}
	}

	public static String bufferGet(String key) {
		if (key != null && Application.buffer.containsKey(key)) {
			String value = Application.buffer.get(key);
			return value;
		}
		return "";
	}

	/**
	 * Resets the field to false and returns false, so a true set by setBlutoothlock is never seen
	 * through this getter.
	 */
	public static boolean getBlutoothlock() {
		Blutoothlock = false;
		return Blutoothlock;
	}


	public static LatchListItem TestLatchItem = null;

	public static String firmwareUpdateURL = "https://firmware.example/files/firmware.cyacd";
	public static String Hotlevendorid = "";
	/**
	 * Filled in onCreate from getDeviceInstallationID and getDeviceNotificationID and then reused
	 * as a cache.
	 */
	private String DeviceInstallationID = null;
	private String DeviceNotificationID = null;
	public boolean pollingPending = false;

	@Override
	public void onCreate() {
		// Collections and the static instance are set first, so code reached from later steps can
		// use them.
		super.onCreate();
		instance = this;
		buffer = new HashMap<String, String>();
		dowloadReflist = new ArrayList<Firmware>();
		userAddInfo = new UserAddInfo();

		resource = getResources();
		Logined = false;
		Loginedasadmin = false;
		UserID = "";
		Admin = false;
		AdminTag = "";
		AdminKlitronName = "";
		adminKlitronsList = new HashMap<String, AdminItem>();
		adminOnlyList = new ArrayList<AzureLib.klitrons>();
		adminGroupList = new KlitronGroupList();
		// Must come before the getDevice...ID and getUserID calls below, which read preferences.
		preferences = getSharedPreferences("com.welbelix.klintron", MODE_PRIVATE);
		DeviceInstallationID = getDeviceInstallationID();
		DeviceNotificationID = getDeviceNotificationID();
		if (InstallationID != null && !InstallationID.isEmpty()) {
			preferences.edit().putString("InstallationID", InstallationID);
		} else {
			// An empty in-memory ID is replaced by the stored one, or "" when none was saved.
			InstallationID = preferences.getString("InstallationID", "");
		}
		UserID = getUserID();
		if (UserID != null && UserID.length() != 0) {
			String t = UserID.replace("Custom:", "");
			// For a stored account, unsubscribes from the FCM topic named after the account ID
			// without its "Custom:" prefix.
			FirebaseMessaging.getInstance().unsubscribeFromTopic(t);
		}
		// store a crash report in the history database, then end the process
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				HistroryDataSource dataSource = new HistroryDataSource(Application.this.getApplicationContext());
				StringWriter stringWriter = new StringWriter();
				ex.printStackTrace(new PrintWriter(stringWriter));
				StringBuilder crashLog = new StringBuilder();
				crashLog.append("************ CAUSE OF ERROR ************\n\n");
				crashLog.append(stringWriter.toString());
				crashLog.append("\n************ DEVICE INFORMATION ***********\n");
				crashLog.append("Brand: ");
				crashLog.append(Build.BRAND);
				crashLog.append("\n");
				crashLog.append("Device: ");
				crashLog.append(Build.DEVICE);
				crashLog.append("\n");
				crashLog.append("Model: ");
				crashLog.append(Build.MODEL);
				crashLog.append("\n");
				crashLog.append("Id: ");
				crashLog.append(Build.ID);
				crashLog.append("\n");
				crashLog.append("Product: ");
				crashLog.append(Build.PRODUCT);
				crashLog.append("\n");
				crashLog.append("\n************ FIRMWARE ************\n");
				crashLog.append("SDK: ");
				crashLog.append(Build.VERSION.SDK);
				crashLog.append("\n");
				crashLog.append("Release: ");
				crashLog.append(Build.VERSION.RELEASE);
				crashLog.append("\n");
				crashLog.append("Incremental: ");
				crashLog.append(Build.VERSION.INCREMENTAL);
				crashLog.append("\n");
				// The database is opened and closed inside the handler because the process is
				// killed right after the entry is written; the entry holds the exception message
				// and the full log.
				dataSource.open();
				dataSource.add_("", 300, ex.getMessage(), "", 0.0, new Timestamp(System.currentTimeMillis()), crashLog.toString(), "");
				dataSource.close();

				Log.e(this, crashLog.toString());
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});

		// Called only to fill the defLangCode cache.
		getLang();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Returns "" when there is no WifiManager or no connection info.
	 */
	private String getWifiMacAddress(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wm != null && wm.getConnectionInfo() != null) {
			return wm.getConnectionInfo().getMacAddress();
		}
		return "";
	}

	/**
	 * Acts only when the allowed-provider list lacks "gps". turnGPSOff sends an identical intent,
	 * so the direction comes from this check, not from the broadcast.
	 */
	private void turnGPSOn() {
		String provider = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (!provider.contains("gps")) { // if gps is disabled
			final Intent poke = new Intent();
			poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
			poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
			poke.setData(Uri.parse("3"));
			sendBroadcast(poke);
		}
	}

	private void turnGPSOff() {
		String provider = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (provider.contains("gps")) { // if gps is enabled
			final Intent poke = new Intent();
			poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
			poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
			poke.setData(Uri.parse("3"));
			sendBroadcast(poke);
		}
	}

	/**
	 * True only when the settings package has an exported receiver with the widget provider's
	 * class name; a missing package gives false.
	 */
	private boolean canToggleGPS() {
		PackageManager pacman = getPackageManager();
		PackageInfo pacInfo = null;
		try {
			pacInfo = pacman.getPackageInfo("com.android.settings", PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			return false; // package not found
		}

		if (pacInfo != null) {
			for (ActivityInfo actInfo : pacInfo.receivers) {
				// test if recevier is exported. if so, we can toggle GPS.
				if (actInfo.name.equals("com.android.settings.widget.SettingsAppWidgetProvider") && actInfo.exported) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	protected void attachBaseContext(Context base) {
		// The base context is wrapped by LocaleHelper so the stored language applies from the
		// first resource lookup.
		LocaleHelper.onAttach(base);
		super.attachBaseContext(LocaleHelper.onAttach(base));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public Boolean isSyncKlitronsing() {
		return syncKlitronsing;
	}

	/**
	 * Current OTA phase, starting at OTAnone.
	 */
	public OTAfasis otAfasis = OTAfasis.OTAnone;

	/**
	 * Adds start, end, progress and precondition callbacks to the inherited onNotnetwork.
	 */
	public interface CallBackSyncKlitrons extends AzureLib.CallBackNetwork {
		void OnNotActivate();

		void OnNotUserID();

		void OnProgress();

		void OnStart();

		void OnEnd();
	}

	/**
	 * Returns false with OnNotActivate when no user ID is stored, or with OnProgress while a sync
	 * is running; otherwise it returns true at once and the work continues in callbacks. It sends
	 * the start broadcast, calls OnStart and sets the flag, then fetches installed klitrons, then
	 * admin klitrons, then admin groups when logged in. Each path clears the flag; the group stage
	 * and admin errors send onSyncKlitronsComplete with OnEnd, while first-stage failures send
	 * onSyncKlitronsError.
	 */
	public Boolean syncKlitrons(final CallBackSyncKlitrons listener) {
		if (hasActivate() == false) {
			listener.OnNotActivate();
			return false;
		}
		if (syncKlitronsing) {
			listener.OnProgress();
			return false;
		}
		if (getUserID() == null || getUserID().length() <= 0) {
			listener.OnNotUserID();
		} else {


			Intent intent = new Intent(onSyncKlitronsStart);
			if (MainSmartLockActivity.getInstance() != null)
				LocalBroadcastManager.getInstance(MainSmartLockActivity.getInstance()).sendBroadcast(intent);
			listener.OnStart();
			syncKlitronsing = true;


			AzureLib.getInstance().GetMyKlitrons("", new AzureLib.CallBackKlitroninstalled() {
				@Override
				public void onNotnetwork() {
					syncKlitronsing = false;
					Intent intent = new Intent(onSyncKlitronsError);
					intent.putExtra("error", "");
					LocalBroadcastManager.getInstance(MainSmartLockActivity.getInstance()).sendBroadcast(intent);
					listener.onNotnetwork();
				}

				@Override
				public void OnGetklitroninstalled(List<klitronInstalledext> klitrons) {
					AzureLib.getInstance().getMyAdminKlitrons(getUserID(), new AzureLib.CallBackKlitrons() {
						@Override
						public void onNotnetwork() {
							listener.onNotnetwork();
							syncKlitronsing = false;
						}

						@Override
						public void OnCompleted(List<AzureLib.klitrons> klitrons) {

							for (AzureLib.klitrons k : klitrons) {
								AdminItem item = adminKlitronsList.get(k.Id);
							}
							// The flag stays set while the group request is outstanding; each of
							// its callbacks clears it.
							syncKlitronsing = true;
							if (Application.isLogined()) {
								AzureLib.getInstance().getGroupAdmin(new AzureLib.CallBackGroupInfo() {
									@Override
									public void onNotnetwork() {
										Intent intent = new Intent(onSyncKlitronsComplete);
										LocalBroadcastManager.getInstance(MainSmartLockActivity.getInstance()).sendBroadcast(intent);
										syncKlitronsing = false;
										listener.OnEnd();
									}

									@Override
									public void OnGetGroups(List<KlitronGroups> groups) {
										// Stores the groups that VisibleMenuItems and
										// getKlitronGroups read; the hotel menu item is shown only
										// when at least one group exists.
										adminGroupList.setItemsa(groups);
										Intent intent = new Intent(onSyncKlitronsComplete);
										LocalBroadcastManager.getInstance(MainSmartLockActivity.getInstance()).sendBroadcast(intent);
										syncKlitronsing = false;
										if (groups.size() > 0) {
											MainSmartLockActivity.getInstance().showHotelMenuItem();
										}
										listener.OnEnd();
									}

									@Override
									public void OnError(String message, Exception exception) {
										Intent intent = new Intent(onSyncKlitronsComplete);
										LocalBroadcastManager.getInstance(MainSmartLockActivity.getInstance()).sendBroadcast(intent);
										syncKlitronsing = false;
										listener.OnEnd();
									}
								});
							} else {
								Intent intent = new Intent(onSyncKlitronsComplete);
								LocalBroadcastManager.getInstance(MainSmartLockActivity.getInstance()).sendBroadcast(intent);
								syncKlitronsing = false;
								listener.OnEnd();
							}
						}

						@Override
						public void OnError(String message, Exception exception) {
							Intent intent = new Intent(onSyncKlitronsComplete);
							LocalBroadcastManager.getInstance(MainSmartLockActivity.getInstance()).sendBroadcast(intent);
							syncKlitronsing = false;
							listener.OnEnd();
						}
					});
				}

				@Override
				public void OnError(String message, Exception exception) {

					// The error broadcast carries the exception's message under "error".
					syncKlitronsing = false;
					Intent intent = new Intent(onSyncKlitronsError);
					intent.putExtra("error", exception.getMessage());
					LocalBroadcastManager.getInstance(MainSmartLockActivity.getInstance()).sendBroadcast(intent);
					listener.OnEnd();
				}
			});
		}
		return true;
	}

	/**
	 * The dialog runs on a new thread that prepares its own Looper so builder.show has a message
	 * queue; Looper.loop then blocks that thread. Both buttons end the process, and Report first
	 * starts a send intent that carries the log.
	 */
	private void sendErrorMail(final StringBuilder log, final Context ctx) {
		if (ctx != null) {
			final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					builder.setTitle("Sorry...!");
					builder.create();
					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							System.exit(0);
						}
					});
					builder.setPositiveButton("Report", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent sendMailToCustIntent = new Intent(Intent.ACTION_SEND);
							StringBuilder emailBody = new StringBuilder("");
							emailBody.append('\n').append('\n');
							emailBody.append(log);
							emailBody.append('\n').append('\n');
							sendMailToCustIntent.setType("message/rfc822");
							sendMailToCustIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@vendor.example"});
							sendMailToCustIntent.putExtra(Intent.EXTRA_TEXT, emailBody.toString());
							sendMailToCustIntent.putExtra(Intent.EXTRA_SUBJECT, "Acmelock crash report");
							sendMailToCustIntent.setType("message/rfc822");
							ctx.startActivity(sendMailToCustIntent);
							System.exit(0);
						}
					});
					builder.setMessage("Acmelock crash report");
					builder.show();
					Looper.loop();
				}
			}.start();
		}
	}

	/**
	 * Signs the user out: it empties the admin list, deletes all stored latches, clears the user
	 * ID, removes the stored password, IV, username, language and auto-select keys, and opens the
	 * login screen. Device installation and notification IDs, and flags such as fingerlogin, are
	 * kept.
	 */
	public void reset() {
		cleartoAdminList();
		LatchesDataSource dataSource;
		dataSource = new LatchesDataSource(MainSmartLockActivity.getInstance());
		dataSource.open();

		dataSource.deleteAll(new LatchesDataSource.CallBackdeleteAllLatches() {
			@Override
			public void OnError(String message, Exception exception) {

			}

			@Override
			public void OnSuccess() {

			}
		});
		dataSource.close();
		setUserID("");
		preferences.edit().remove("UserID").commit();

		preferences.edit().remove("InstallationID").commit();
		preferences.edit().remove("pV").commit();
		preferences.edit().remove(KEY_PASSWORD).commit();
		preferences.edit().remove("AutoSelect").commit();
		preferences.edit().remove(KEY_USERNAME).commit();
		preferences.edit().remove(KEY_LAGS).commit();
		preferences.edit().remove("UserID").apply();
		preferences.edit().remove("InstallationID").apply();

		preferences.edit().remove("pV").apply();
		preferences.edit().remove(KEY_PASSWORD).apply();
		preferences.edit().remove("AutoSelect").apply();
		preferences.edit().remove(KEY_USERNAME).apply();
		preferences.edit().remove(KEY_LAGS).apply();
		preferences.edit().apply();
		MainSmartLockActivity.getInstance().showLogin(0);
	}

	/**
	 * The field is set and the main activity is told about it; the activity must exist.
	 */
	public void setBlutoothUnlock() {
		Blutoothlock = false;
		MainSmartLockActivity.getInstance().setBlutoothUnlock();
	}

	public void setBlutoothlock() {
		Blutoothlock = true;
		MainSmartLockActivity.getInstance().setBlutoothlock();
	}

	/**
	 * Server time as a Timestamp and in milliseconds, plus the local clock reading when it
	 * arrived; together they give getServertime its offset.
	 */
	private Timestamp timestampServer = null;
	private long timestampServerLong = 0;
	private long timestampServerrecive = 0;

	/**
	 * The callbacks here store nothing; the time fields are filled only by setLastServerTimeStamp.
	 */
	public void getServerTime() {
		if (AzureLib.getInstance() != null) {
			AzureLib.getInstance().GetTimeDate(new AzureLib.CallBackDateTime() {
				@Override
				public void OnGetDateTime(int year, int month, int day, int hour, int minute, int second) {
				}

				@Override
				public void onGetError(String message, Exception exception) {
				}

				@Override
				public void onNotnetwork() {
				}
			});
		}
	}

	/**
	 * Returns 0 until a server time was stored. Otherwise it adds the local time elapsed since
	 * receipt: a server value of 1,000,000 ms received 2,500 ms ago gives 1,002,500. A change to
	 * the device clock shifts the result.
	 */
	public long getServertime() {
		if (timestampServerLong == 0 || timestampServerrecive == 0)
			return 0;
		long currenttime = System.currentTimeMillis() - timestampServerrecive;
		long a = timestampServerLong + currenttime;
		return a;
	}

	/**
	 * Same estimate as getServertime but returns a Timestamp, or null before any server time was
	 * stored.
	 */
	public Timestamp getServertime_() {
		if (timestampServer == null || timestampServerrecive == 0)
			return null;
		long currenttime = System.currentTimeMillis() - timestampServerrecive;
		long a = timestampServer.getTime() + currenttime;
		Timestamp servertime = new Timestamp(a);
		return servertime;
	}

	/**
	 * Takes a 1-based month and treats the fields as UTC, so month 3 becomes Calendar index 2.
	 * Both stored forms end up at the same instant, and the local receipt time is recorded last.
	 */
	public void setLastServerTimeStamp(int year, int month, int day, int hour, int minute, int second) {
		Calendar cal = new GregorianCalendar();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.set(year, month - 1, day, hour, minute, second);
		timestampServerLong = cal.getTimeInMillis();
		if (timestampServer == null) {
			timestampServer = new Timestamp(year - 1900, month - 1, day, hour, minute, second, 0);
			timestampServer = new Timestamp(cal.getTimeInMillis());
		} else
			this.timestampServer = new Timestamp(cal.getTimeInMillis());
		timestampServerrecive = System.currentTimeMillis();
	}

	/**
	 * Returns the NetworkUtil status; hasInternet and menuEnable treat 0 as no connection.
	 */
	public int getConnectivityStatus() {
		return NetworkUtil.getConnectivityStatus(getBaseContext());
	}

	public boolean hasInternet() {
		if (getConnectivityStatus() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Only item 2 is turned off when there is no connection; every other item stays enabled.
	 */
	public boolean menuEnable(int indent) {
		// menu item 2 needs a network connection
		if (NetworkUtil.getConnectivityStatus(getBaseContext()) == 0) {
			if (indent == 2) {
				return false;
			}
		}
		return true;
	}


	public enum Tbluetoothsatsus {
		scanning, connecting, connected, disconnecting, disconnected, error
	}

	/**
	 * Starts as disconnected; changed only through setBlutoothStatus.
	 */
	private Tbluetoothsatsus bluetoothsatsus = Tbluetoothsatsus.disconnected;
	public boolean scanAfterDisconnect = false;
	public boolean reconnectOnDisconnect = true;

	/**
	 * Acts only when the status changes: scanning, connecting and connected clear
	 * scanAfterDisconnect, and disconnected calls onDisconnected. It logs old -> new and posts the
	 * change to the main activity on the UI thread, so that activity must exist. The field is
	 * assigned on every call, even without a change.
	 */
	public void setBlutoothStatus(final Tbluetoothsatsus status) {
		if (bluetoothsatsus != status) {
			String a = "";
			String b = "error";
			switch (status) {
				case scanning:
					scanAfterDisconnect = false;
					a = "scanning";
					break;
				case connecting:
					scanAfterDisconnect = false;
					a = "connecting";
					break;
				case connected:
					scanAfterDisconnect = false;
					a = "connected";
					break;
				case disconnecting:
					a = "disconnecting";

					break;
				case disconnected:
					onDisconnected();
					a = "disconnected";
					break;
				case error:
					a = "error";
					break;
				default:
					a = "";
					break;
			}
			// The field has not been updated yet, so this names the old status; an old status of
			// error keeps the preset "error".
			switch (getBlutoothStatus()) {
				case scanning:
					b = "scanning";
					break;
				case connecting:
					b = "connecting";
					break;
				case connected:
					b = "connected";
					break;
				case disconnecting:
					b = "disconnecting";
					break;
				case disconnected:
					b = "disconnected";
					break;
				case error:
					break;
				default:
					b = "";
					break;
			}
			Log.d("Connectdstatus", b + " -> " + a);
			// Captured before the field is assigned below, because the runnable runs later and
			// must report the value from before the change.
			final Tbluetoothsatsus oldStatus = bluetoothsatsus;
			MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainSmartLockActivity.getInstance().BlutoothStatusChanged(oldStatus, status);
				}
			});

		}
		bluetoothsatsus = status;
	}

	public Tbluetoothsatsus getBlutoothStatus() {
		return bluetoothsatsus;
	}

	public enum OTAfasis {
		OTAnone, OTAstack, OTAfirmware
	}

	public String firmwareKlitronname = "";

	/**
	 * Keyed by the klitron ID from addAdminKlitron; containtoAdminList looks up the same map, so
	 * its "macaddress" argument must be that same ID.
	 */
	public static HashMap<String, AdminItem> adminKlitronsList;
	public static List<AzureLib.klitrons> adminOnlyList;

	/**
	 * Items without a klitron are ignored; an item with an existing key replaces the old one.
	 */
	public void addAdminKlitron(AdminItem adminItem) {
		if (adminKlitronsList != null) {
			if (adminItem.klitron != null) {
				adminKlitronsList.put(adminItem.klitron.klitronid, adminItem);
			}
		}
	}

	/**
	 * Returns null when the map was never created or has no such key.
	 */
	public AdminItem containtoAdminList(String macaddress) {
		if (adminKlitronsList == null || adminKlitronsList.containsKey(macaddress) == false) {
			return null;
		}
		return adminKlitronsList.get(macaddress);
	}

	public static void cleartoAdminList() {
		if (adminKlitronsList != null) {
			adminKlitronsList.clear();
		}
	}

	/**
	 * Created in onCreate and cleared on logout; VisibleMenuItems reads its v field.
	 */
	public static UserAddInfo userAddInfo;

	private static boolean defUserCommand = false;

	/**
	 * Same flag as getUserCommand.
	 */
	public static boolean UserCommand() {
		return defUserCommand;
	}

	public static boolean getUserCommand() {
		return defUserCommand;
	}

	public static void setUserCommand(boolean userCommand) {
		defUserCommand = userCommand;
	}

	private static KlitronGroupList adminGroupList;

	/**
	 * Linear search of the stored groups that returns the first match, or null; id must not be
	 * null, since equals is called on it.
	 */
	public static KlitronGroups getKlitronGroups(String id) {
		for (KlitronGroups k : adminGroupList.items) {
			if (id.equals(k.id)) {
				return k;
			}
		}
		return null;
	}

	/**
	 * True on API 9 and above.
	 */
	public static boolean isDownloadManagerAvailable(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return true;
		}
		return false;
	}

	public String getNotificationName() {
		return "";
	}

	public void setNotificationName() {
	}

	public void downladFirmwareFileFile(String filename) {
		String dowloadURL = firmwareUpdateURL;
		downladFile(dowloadURL, filename);
	}

	/**
	 * Does nothing when a file with that name already exists in the app's Downloads folder;
	 * otherwise it queues a download into that same folder and name, so a finished download stops
	 * later repeats. Downloads use Wi-Fi or mobile data but not roaming.
	 */
	public void downladFile(String dowloadURL, String filename) {
		String xx = getFirmwareUpdateFolder() + "/" + filename;
		File ff = new File(xx);
		if (ff.exists()) {
		} else {
			String DownloadUrl = dowloadURL;
			DownloadManager.Request request1 = new DownloadManager.Request(Uri.parse(DownloadUrl));
			request1.setDescription("Some descrition");
			request1.setTitle("Some title");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request1.allowScanningByMediaScanner();
				request1.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			File dest = Environment.getExternalStoragePublicDirectory(getFirmwareUpdateFolder());
			dest.mkdirs();
			request1.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, filename);
			request1.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			request1.setAllowedOverRoaming(false);
			request1.setVisibleInDownloadsUi(true);

			DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			downloadManager.enqueue(request1);
		}
	}

	/**
	 * getExternalFilesDir returns null when shared storage is unavailable, so this needs mounted
	 * storage.
	 */
	public String getFirmwareUpdateFolder() {
		return getFirmwareUpdateFolderFile().getAbsolutePath();
	}

	public File getFirmwareUpdateFolderFile() {
		return getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
	}

	/**
	 * Firmware entries with pending downloads, created in onCreate; the completion receiver is
	 * registered while this list holds entries.
	 */
	ArrayList<Firmware> dowloadReflist;
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 when the extra is missing, which matches only an entry whose downloadid is -1.
			long bReference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (dowloadReflist == null) {
				return;
			}
			if (dowloadReflist != null && dowloadReflist.size() == 0) {
				return;
			}

			try {
				for (Firmware f : dowloadReflist) {
					if (bReference == f.downloadid) {
						if (f.firmwareFileExist(context)) {
							Log.d("filename ", f.filename());
						}
						// Once the last pending entry is removed, the receiver is unregistered;
						// addDownloadList registers it again for the next entry.
						dowloadReflist.remove(f);
						if (dowloadReflist.isEmpty()) {
							unregisterReceiver(downloadReceiver);
						}
					}
				}
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Registers the receiver only when the list goes from empty to non-empty, so it is not
	 * registered twice; callers must have set firmware.downloadid for completion to be matched.
	 */
	public void addDownloadList(Firmware firmware) {
		if (dowloadReflist.isEmpty()) {
			startDownloadReceiver();
		}
		dowloadReflist.add(firmware);
	}

	private void startDownloadReceiver() {
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(downloadReceiver, filter);
	}

	public RemoteInfoClass remoteInfo = null;

	/**
	 * Passes each AzureLib result straight through to the caller's callback.
	 */
	public void syncPending(final AzureLib.CallBackExecCompleted callBackExecCompleted) {
		AzureLib.getInstance().syncPending(new AzureLib.CallBackExecCompleted() {
			@Override
			public void onNotnetwork() {
				callBackExecCompleted.onNotnetwork();
			}

			@Override
			public void OnError(Exception exception) {
				callBackExecCompleted.OnError(exception);
			}

			@Override
			public void OnCompleted() {
				callBackExecCompleted.OnCompleted();
			}
		});
	}

	public Boolean syncKlitronsing = false;
	JobScheduler jobScheduler;

	public void startNetworkJob() {
		scheduleNetwordJob();
	}

	/**
	 * Uses the scheduler stored by startNetworkJob, so it needs that call first; cancelAll cancels
	 * every job of this app.
	 */
	public void stopNetworkJob() {
		jobScheduler.cancelAll();
	}

	private void scheduleNetwordJob() {
		jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
		ComponentName comp = new ComponentName(this, networkJobService.class);
		// Fixed job id 123, so scheduling again replaces the existing job instead of adding
		// another.
		JobInfo info = getJobInfo(123, 1, comp);
		jobScheduler.schedule(info);
	}

	/**
	 * From API 24, the job runs once after at least 5 s with any network; below that, it is
	 * periodic every 5000 ms. Both are persisted across reboots, which requires the
	 * RECEIVE_BOOT_COMPLETED permission.
	 */
	private JobInfo getJobInfo(int jobId, long time, ComponentName comp) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			JobInfo jinfo = new JobInfo.Builder(jobId, comp)
					.setMinimumLatency(5000)
					.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
					.setPersisted(true)
					.build();
			return jinfo;
		} else {
			return new JobInfo.Builder(jobId, comp)
					.setPeriodic(5000)
					.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
					.setPersisted(true)
					.build();
		}
	}

	/**
	 * Uses its own preferences file, so reset does not touch it; true until setIsFirstTime(false).
	 */
	public boolean isFirstTime() {
		SharedPreferences preferences_ = getSharedPreferences("SWSuserinfo", MODE_PRIVATE);
		return preferences_.getBoolean("firsttime", true);
	}

	public void setIsFirstTime(boolean firsttime) {
		SharedPreferences preferences_ = getSharedPreferences("SWSuserinfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences_.edit();
		editor.putBoolean("firsttime", firsttime);
		editor.commit();
		editor.apply();
	}

	/**
	 * Builds 5 + 2n tags: the raw and stripped user IDs, a fixed tag and the two device IDs, then
	 * every cloud ID, then every klitron ID. With two latches there are 9 entries: cloud IDs at 5
	 * and 6 and klitron IDs at 7 and 8.
	 */
	public String[] getNotificationTags() {
		LatchesDataSource dataSource = new LatchesDataSource(this);
		List<LatchListItem> items = dataSource.getFromList();
		String tags[] = new String[5 + items.size() * 2];
		tags[0] = getUserID();
		tags[1] = getUserID().replace("Custom:", "");
		tags[2] = "tag21";
		tags[3] = DeviceInstallationID;
		tags[4] = DeviceNotificationID;
		int i = 5;
		for (LatchListItem item : items) {
			tags[i] = item.CloudID_;
			i++;
		}
		for (LatchListItem item : items) {
			tags[i] = item.klitronID;
			i++;
		}
		return tags;
	}

	public void syncUsers() {
	}

	private void onDisconnected() {
	}

	/**
	 * selectLang takes SplashActivity's callback, whose OnCompleted has a boolean, rather than
	 * this interface.
	 */
	public interface CallBackLangCompleted {
		void OnCompleted();
	}

	/**
	 * With a language already stored, it reports false without a dialog. Otherwise it shows a
	 * dialog that cannot be cancelled and reports true after a choice. The English button calls
	 * the listener before storing index 1, so getLang inside that listener still returns -1; the
	 * Greek button stores index 0 first.
	 */
	public static void selectLang(final Context context, final SplashActivity.CallBackLangCompleted listener) {

		if (langExists() == false) {

			AlertDialog.Builder lang = new AlertDialog.Builder(context);
			lang.setTitle(R.string.settingsscreen_languageext);
			lang.setNegativeButton(R.string.English, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();

					setLang(context, "en");
					LocaleHelper.setLocale(context, "en");
					listener.OnCompleted(true);
					Application.setLang(context, 1);
				}

			});

			lang.setPositiveButton(R.string.Ellinika, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					Application.getInstance();
					setLang(context, "el");
					LocaleHelper.setLocale(context, "el");
					Application.setLang(context, 0);
					listener.OnCompleted(true);
				}
			});
			lang.setCancelable(false);
			lang.show();
		} else
			listener.OnCompleted(false);
	}

	public interface CallBackSendEmailCompleted {
		void OnCompleted(Boolean success);

		void OnError(Exception exception);
	}

	/**
	 * OnCompleted(true) means only that the chooser was started, not that mail was sent; the final
	 * MIME type is text/html and the content is converted with Html.fromHtml. A missing handler
	 * reports through OnError.
	 */
	public static void sendEmail(String mail, String subject, String content, final CallBackSendEmailCompleted listener) {
		Log.i("Send email", "");
		String[] TO = {mail};
		String[] CC = {""};
		Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
		emailIntent.setType("message/rfc822");
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
		emailIntent.putExtra(Intent.EXTRA_CC, CC);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
		try {
			MainSmartLockActivity.getInstance().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			Log.i("Finished sending email...", "");
			if (listener != null)
				listener.OnCompleted(true);
		} catch (ActivityNotFoundException ex) {
			if (listener != null)
				listener.OnError(ex);
		}
	}

	/**
	 * Same test as hasActivate: false when no user ID is stored.
	 */
	public Boolean isRegisterUser() {
		Application.getInstance();
		if (Application.getUserID() == null || Application.getUserID().length() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the cached field, else the stored value, else a new random UUID that is saved once;
	 * the ID therefore stays the same across launches, and reset does not remove it.
	 */
	public String getDeviceInstallationID() {
		if (DeviceInstallationID != null && !DeviceInstallationID.isEmpty()) {
			return DeviceInstallationID;
		}
		String installationID = preferences.getString("DeviceInstallationID", null);
		if (installationID == null) {
			installationID = UUID.randomUUID().toString();
			preferences.edit().putString("DeviceInstallationID", installationID).apply();
		}
		return installationID;
	}

	/**
	 * Same lookup as getDeviceInstallationID, under its own preference key.
	 */
	public String getDeviceNotificationID() {
		if (DeviceNotificationID != null && !DeviceNotificationID.isEmpty()) {
			return DeviceNotificationID;
		}
		String notificationID = preferences.getString("DeviceNotificationID", null);
		if (notificationID == null) {
			notificationID = UUID.randomUUID().toString();
			preferences.edit().putString("DeviceNotificationID", notificationID).apply();
		}
		return notificationID;
	}

	/**
	 * Same device and firmware text as the crash log, without the error section.
	 */
	public String getDeviceInfo() {
		StringBuilder crashLog = new StringBuilder();
		crashLog.append("Brand: ");
		crashLog.append(Build.BRAND);
		crashLog.append("\n");
		crashLog.append("Device: ");
		crashLog.append(Build.DEVICE);
		crashLog.append("\n");
		crashLog.append("Model: ");
		crashLog.append(Build.MODEL);
		crashLog.append("\n");
		crashLog.append("Id: ");
		crashLog.append(Build.ID);
		crashLog.append("\n");
		crashLog.append("Product: ");
		crashLog.append(Build.PRODUCT);
		crashLog.append("\n");
		crashLog.append("\n************ FIRMWARE ************\n");
		crashLog.append("SDK: ");
		crashLog.append(Build.VERSION.SDK);
		crashLog.append("\n");
		crashLog.append("Release: ");
		crashLog.append(Build.VERSION.RELEASE);
		crashLog.append("\n");
		crashLog.append("Incremental: ");
		crashLog.append(Build.VERSION.INCREMENTAL);
		crashLog.append("\n");
		return crashLog.toString();
	}

	/**
	 * Replaces the shared remoteInfo and returns the new object.
	 */
	public RemoteInfoClass createremoteInfo(LatchListItem selected, String kachmeenpass) {
		remoteInfo = new RemoteInfoClass(selected, kachmeenpass);
		return remoteInfo;
	}


	/**
	 * Instance-side access to the static group list that syncKlitrons fills.
	 */
	public KlitronGroupList adminGroupList() {
		return adminGroupList;
	}

	public static boolean isDebugUser() {
		return false;
	}

	/**
	 * Captured in onCreate; both setLang overloads use it, so they need onCreate to have run.
	 */
	private static Resources resource;
}
