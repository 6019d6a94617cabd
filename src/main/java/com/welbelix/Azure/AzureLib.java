/*
 * Turns each cloud operation of the lock app into one private call that posts a JSON body and
 * splits the server's answer into a reply, a failure or an offline path. Most public methods only
 * pick a server call name and its arguments, then turn the "result" element into the types their
 * callback expects, often through the shared helpers rows, text, integer and real. Requests leave
 * one at a time from a single worker thread, and all result parsing runs on the main thread
 * together with the callbacks. A few methods also rewrite local tables: storeLocally mirrors the
 * lock list, syncPending replaces the pending to-dos and syncHistoryExt deletes the history rows
 * it uploaded. The syncingHistory flag keeps a second history upload from starting before the
 * first one has answered.
 */
package com.welbelix.Azure;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welbelix.cleverlok.Application;
import com.welbelix.cleverlok.MainSmartLockActivity;
import com.welbelix.cleverlok.R;
import com.welbelix.klitron.classes.History;
import com.welbelix.klitron.classes.HistoryFilter;
import com.welbelix.klitron.classes.HotelBooking;
import com.welbelix.klitron.classes.HotelBookingStatus;
import com.welbelix.klitron.classes.HotelBookings;
import com.welbelix.klitron.classes.HotelGroup;
import com.welbelix.klitron.classes.HotelGuest;
import com.welbelix.klitron.classes.HotelGuests;
import com.welbelix.klitron.classes.HotelStaff;
import com.welbelix.klitron.classes.HotelTimeZone;
import com.welbelix.klitron.classes.KlitronGroups;
import com.welbelix.klitron.classes.SuperUserInfo;
import com.welbelix.klitron.classes.UserTimeLimit;
import com.welbelix.klitron.classes.groupKlitron;
import com.welbelix.klitron.classes.nfccart;
import com.welbelix.klitron.database.HistroryDataSource;
import com.welbelix.klitron.classes.Pending;
import com.welbelix.klitron.classes.klitronInstalledext;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.klitron.database.PendingDataSource;
import com.welbelix.lib.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's cloud client. Every call is a JSON POST to {server}/api/{call} with the signed-in
 * account, this device and the arguments; it runs off the UI thread and its callback runs on it.
 * The server's address is the preference "CloudServerURL", by default R.string.cloud_server_url.
 */
public class AzureLib {

    public static final String AzoureGetKeyAction = "com.welbelix.Azure.AzoureGetKeyAction";
    public static final String AzoureErrorAction = "com.welbelix.Azure.AzoureErrorAction";
    /**
     * Preference key read by serverUrl on every request, so a changed server address takes effect
     * on the next call without rebuilding the client.
     */
    public static final String KEY_SERVER_URL = "CloudServerURL";

    /**
     * Callback types that do not extend this get no offline notice: their methods pass a null
     * offline handler, so a lost network reaches their error method as "no network" instead.
     */
    public interface CallBackNetwork {
        void onNotnetwork();
    }

    public interface CallBackCompleted extends CallBackNetwork {
        void OnCompleted(Exception e);
    }

    public interface CallBackExecCompleted extends CallBackNetwork {
        void OnCompleted();

        void OnError(Exception exception);
    }

    public interface CallBackRegisterUser extends CallBackNetwork {
        void OnGetKey(String key);

        void onGetError(String message);
    }

    public interface CallBackResetPassword {
        void OnCompleted(int code, String message);

        void OnError(Exception exception);
    }

    public interface CallBackKlitroninstalled extends CallBackNetwork {
        void OnGetklitroninstalled(List<klitronInstalledext> klitrons);

        void OnError(String message, Exception exception);
    }

    public interface CallBackKlitrons extends CallBackNetwork {
        void OnCompleted(List<klitrons> klitrons);

        void OnError(String message, Exception exception);
    }

    public interface CallBackGroupInfo extends CallBackNetwork {
        void OnGetGroups(List<KlitronGroups> groups);

        void OnError(String message, Exception exception);
    }

    public interface CallBackDateTime extends CallBackNetwork {
        void OnGetDateTime(int year, int month, int day, int hour, int minute, int second);

        void onGetError(String message, Exception exception);
    }

    public interface CallBackKlitroninstalledExt extends CallBackNetwork {
        void OnGetklitroninstalled(List<klitronInstalledext> klitrons);

        void OnError(String message, Exception exception);
    }

    public interface CallBackDeleteUser extends CallBackNetwork {
        void OnGetCompleted(String instId);

        void onGetError(String message);
    }

    public interface CallBackString {
        void OnReturnString(String value);

        void OnError(String message, Exception exception);
    }

    public interface CallBackGetID extends CallBackNetwork {
        void OnGetKey(String key);

        void onGetError(String message);
    }

    public interface CallBackGetIDs extends CallBackNetwork {
        void OnGetKey(String klitronId, String name);

        void onGetError(String message);
    }

    public interface CallBackID extends CallBackNetwork {
        void OnAddKlitronInGroup(String groupId);

        void OnError(String message, Exception exception);
    }

    public interface CallKlitron extends CallBackNetwork {
        void OnFindKlitron(String klitronId, String tag);

        void OnNotFindKlitron();

        void OnError(String message, Exception exception);
    }

    public interface CallKlitronfull extends CallBackNetwork {
        void OnFindKlitron(klitrons klitron);

        void OnNotFindKlitron();

        void OnError(String message, Exception exception);
    }

    public interface CallInfoInstallString extends CallBackNetwork {
        void OnFindKlitron(String name, String password, String phone, String welcome, int locateAll, String tag, String remoteUser);

        void OnError(String message, Exception exception);
    }

    public interface CallBackUpdateAccount extends CallBackNetwork {
        void OnAddKlitronInGroup(String id, boolean remoteFound);

        void OnAddNotfoundRemoteUser(String message);

        void OnError(String message, Exception exception);
    }

    public interface CallBackUpdateNFC {
        void OnUpdated();

        void OnNoAdmin();

        void OnError(Exception exception);
    }

    public interface CallBackAssignNFC {
        void onSuccess();

        void onError();
    }

    public interface CallBackCards {
        void OnGetCards(List<nfccart> cards);

        void OnError(String message, Exception exception);
    }

    public interface CallBackHistory extends CallBackNetwork {
        void OnGetHistrory(List<History> history);

        void OnError(String message, Exception exception);
    }

    public interface CallBackSyncHistory extends CallBackNetwork {
        void OnSuccess(Boolean success);

        void onIsBusy();

        void onGetError(String message);
    }

    public interface CallBackJsonArray extends CallBackNetwork {
        void OnGetJson(JsonArray array);

        void onGetError(String message, Exception exception);
    }

    public interface CallBackgetUserInfo extends CallBackNetwork {
        void OnCompleted(String id, String nickName, String firstName, String lastName, String email, String phone);

        void OnError(Exception exception);
    }

    public interface CallBackupdateUserInfo extends CallBackNetwork {
        void OnCompleted();

        void OnNickNameError();

        void OnError(Exception exception);
    }

    public interface CallBackChangeEmail {
        void OnCompleted(int code, String operationId, String r1, String r2);

        void OnError(Exception exception);
    }

    public interface CallBackChangeEmailStep2 {
        void OnCompleted(int code, String num);

        void OnError(Exception exception);
    }

    public interface CallBackSendAirBNBUser extends CallBackNetwork {
        void OnGetklitroninstalled(String instId, String message);

        void OnGetklitroninstalledStep1(String instId, String message);

        void OnError(String message, Exception exception);

        void terminated(Boolean ok, String message);
    }

    public interface CallBackgetGroupNameAndCon extends CallBackNetwork {
        void OnGetData(String name, double lon, double lat);

        void onGetError(String message);
    }

    public interface CallBackSuperUserGroup extends CallBackNetwork {
        void OnGetGroups(List<KlitronGroups> groups);

        void OnError(String message, Exception exception);
    }

    public interface CallBackissuperAdminCompleted extends CallBackNetwork {
        void OnCompleted(Boolean isSuper, String superUserId, List<SuperUserInfo> info);

        void OnError(String message, Exception exception);
    }

    public interface CallBackGroupKlitron {
        void OnGetGroups(List<groupKlitron> klitrons);

        void OnError(String message, Exception exception);
    }

    public interface CallBackRemoteCommad {
        void OnSuccess(int code);

        void OnError(String message, Exception exception);
    }

    public interface CallBackHotelGroup {
        void OnGetVendorklitron(List<HotelGroup> groups);

        void OnError(String message, Exception exception);
    }

    public interface CallBaclKlitronsInVendor {
        void OnGetVendorklitron(List<LatchListItem> klitrons);

        void OnError(String message, Exception exception);
    }

    public interface CallBackgetHotelStaff {
        void OnGetVendorklitron(List<HotelStaff> staff);

        void OnError(String message, Exception exception);
    }

    public interface CallBackgetHotelTimeZones {
        void OnGetVendorklitron(List<HotelTimeZone> timeZones);

        void OnError(String message, Exception exception);
    }

    public interface CallBackGethotelguests {
        void OnSuccess(HotelGuests guests);

        void onGetError(String message);
    }

    public interface CallBacksaveHotelGuest {
        void OnSuccess(HotelGuest guest);

        void onGetError(String message);
    }

    public interface CallBackGuestBookings {
        void OnSuccess(HotelBookings bookings);

        void onGetError(String message);
    }

    public interface CallBackHotelBookingStatus {
        void OnSuccess(List<HotelBookingStatus> rooms);

        void onGetError(String message);
    }

    public interface CallBacksaveaddGuestBooking {
        void OnSuccess(HotelGuest guest);

        void onGetError(String message);
    }

    public interface CallbackCreateOrUpdateGroup {
        void onSuccess();

        void onCancel();

        void onError();
    }

    /** The answer of a hotel call that returns nothing. */
    public interface CallbackDone {
        void onSuccess();

        void onError();
    }

    public interface CallbackHotelLocks extends CallbackDone {
    }

    public interface CallbacksetHotelStaff extends CallbackDone {
    }

    public interface CallbackchangeAdminGroup extends CallbackDone {
    }

    public interface CallbackSetHotelTimeZone extends CallbackDone {
    }

    public interface CallbackrenameGroup extends CallbackDone {
    }

    public interface CallbackdeleteGroup extends CallbackDone {
    }

    /** A lock as the cloud keeps it. */
    public static class klitrons {
        /**
         * Gson fills these fields by exact, case-sensitive JSON key; a key the server does not
         * send leaves its field null.
         */
        public String Id, tag, kkey, name, GLBname, password, phoneNumber, NFCsn, remoteuserEmail;
    }

    /**
     * Receives the answer's "result" element on the main thread; anything it throws is handed to
     * the call's Failure, so parse errors reach the caller's error method.
     */
    private interface Reply {
        void on(JsonElement result) throws Exception;
    }

    /**
     * Gets the server's "error" text or an exception's message, together with an exception
     * carrying that text.
     */
    private interface Failure {
        void on(String message, Exception exception);
    }

    /**
     * Shared client, replaced by getInstance whenever the application object changes.
     */
    private static AzureLib instance;

    /**
     * The application object the client was built with; getInstance compares it by identity to
     * decide whether to rebuild.
     */
    private final Context context;
    private final Gson gson = new Gson();
    /**
     * Every reply, failure and offline notice is posted through this main-looper handler, so
     * callbacks always run on the main thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so requests go out one after another in the order they were queued, and a
     * slow request delays every later one; a rebuilt client starts its own thread, so this order
     * holds per client.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private AzureLib(Context context) {
        this.context = context;
    }

    /** The client of the running application. */
    public static AzureLib getInstance() {
        // Compared by identity: a new client is made when none exists or when the application
        // instance differs from the one this client holds.
        if (instance == null || instance.context != Application.getInstance()) {
            instance = new AzureLib(Application.getInstance());
        }
        return instance;
    }

    private String serverUrl() {
        // Read on every call, not cached, so the API and push addresses always follow the current
        // preference.
        String url = context.getSharedPreferences("com.welbelix.klintron", Context.MODE_PRIVATE)
                .getString(KEY_SERVER_URL, context.getString(R.string.cloud_server_url));
        // Adds a trailing slash when missing so that "api/" + name and "push/" join as a path
        // segment; a value already ending in "/" is kept as it is.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Sends the call; the server's "result" goes to reply, its "error" to failure, and no network
     * or no answer to offline. All three run on the UI thread.
     */
    private void call(final String name, final Object[] args, final Reply reply, final Failure failure, final CallBackNetwork offline) {
        // A connectivity status of 0 skips the request, yet the notice is still posted rather than
        // run inline, so the caller is answered asynchronously on the main thread either way.
        if (NetworkUtil.getConnectivityStatus(context) == 0) {
            uiHandler.post(() -> offline(offline, failure));
            return;
        }
        // The account and device ids are read now, on the caller's thread, so a sign-in that
        // changes the account after this point does not change this request.
        final JsonObject request = new JsonObject();
        request.addProperty("user", Application.getAccountUserID());
        request.addProperty("device", Application.getInstance().getDeviceNotificationID());
        // Each argument goes through Gson, so model objects such as HotelGuest are sent as their
        // fields and a JsonArray is sent as is.
        request.add("args", gson.toJsonTree(args));
        worker.execute(() -> {
            final JsonObject answer;
            try {
                // An IOException, including a connect or read timeout, counts as offline; any
                // other exception, such as an unparsable body or the HTTP status error thrown by
                // post, goes to failure with its message.
                answer = post(name, request);
            } catch (IOException e) {
                uiHandler.post(() -> offline(offline, failure));
                return;
            } catch (Exception e) {
                uiHandler.post(() -> failure.on(e.getMessage(), e));
                return;
            }
            uiHandler.post(() -> {
                // An "error" key wins even when "result" is also present; its string becomes both
                // the message and the text of a new Exception.
                if (answer.has("error")) {
                    String message = answer.get("error").getAsString();
                    failure.on(message, new Exception(message));
                    return;
                }
                try {
                    // A missing "result" reaches reply as null: text, integer and real read that
                    // as empty, while replies that call isJsonNull or getAsJsonArray on it throw
                    // and so land in failure.
                    reply.on(answer.get("result"));
                } catch (Exception e) {
                    failure.on(e.getMessage(), e);
                }
            });
        });
    }

    /**
     * Callbacks without an offline method are still answered: with a null offline handler the
     * failure path gets "no network".
     */
    private static void offline(CallBackNetwork offline, Failure failure) {
        if (offline != null) {
            offline.onNotnetwork();
        } else {
            failure.on("no network", new Exception("no network"));
        }
    }

    private JsonObject post(String name, JsonObject request) throws Exception {
        // Opens a new connection per request; nothing is pooled or kept between calls by this
        // code.
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + "api/" + name).openConnection();
        try {
            // Ten seconds to connect and twenty to read; either limit expiring throws a
            // SocketTimeoutException, which is an IOException, so call reports offline.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // For a status of 400 or more the body is read from the error stream, because
            // getInputStream throws an IOException there, which call would report as offline and
            // the server's JSON error would be lost.
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (body == null) {
                // Not an IOException, so call reports a missing body as a failure with a message
                // such as "HTTP 500" rather than as offline.
                throw new Exception("HTTP " + status);
            }
            try (InputStream in = body; Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \\A delimiter makes next() return the whole stream as one token; an empty
                // body throws NoSuchElementException and a body that is not a JSON object throws
                // from getAsJsonObject, both reaching failure.
                return JsonParser.parseString(scanner.useDelimiter("\\A").next()).getAsJsonObject();
            }
        } finally {
            // Runs after the body is read or on any exception, so the connection is released on
            // every path.
            connection.disconnect();
        }
    }

    private static String text(JsonElement element) {
        // Null or JSON null become "", so callbacks get empty strings, not null, for absent
        // fields; a JSON object in this place throws instead.
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    // Accounts

    /**
     * Signs in: on success the account is stored as the app's user and the key is its id.
     */
    public void login(final String email, final String password, final CallBackRegisterUser callBack) {
        // The callback gets the server's raw id, but the app's user id is stored with a "Custom:"
        // prefix; methods that send a user id strip it again, so "Custom:abc" goes back out as
        // "abc".
        call("login", new Object[]{email, password}, result -> {
            String id = text(result);
            // The account is stored before OnGetKey runs, so the callback already sees the
            // signed-in state.
            Application.setUserID("Custom:" + id);
            Application.setUsername(email);
            Application.setpassword(password);
            Application.setlogined(true);
            callBack.OnGetKey(id);
        }, (message, e) -> callBack.onGetError(message), callBack);
    }

    public void registerAccount(String email, String password, String nickName, String firstName, String lastName, final CallBackRegisterUser callBack) {
        // Returns the new account's id as text; unlike login it stores nothing locally, so this
        // call alone does not sign the app in.
        call("registerAccount", new Object[]{email, password, nickName, firstName, lastName},
                result -> callBack.OnGetKey(text(result)), (message, e) -> callBack.onGetError(message), callBack);
    }

    public void resetPassword(String email, String newPassword, String code, final CallBackResetPassword callBack) {
        // The result must be an object with an integer "code", or the call ends in OnError; with
        // no offline handler, a lost network also arrives at OnError as an exception with message
        // "no network".
        call("resetPassword", new Object[]{email, newPassword, code},
                result -> callBack.OnCompleted(result.getAsJsonObject().get("code").getAsInt(), text(result.getAsJsonObject().get("message"))),
                (message, e) -> callBack.OnError(e), null);
    }

    public void removeuser(final CallBackCompleted callBack) {
        // Success and failure share OnCompleted: null means done, an exception means failed;
        // nothing local is cleared here.
        call("removeuser", new Object[0], result -> callBack.OnCompleted(null), (message, e) -> callBack.OnCompleted(e), callBack);
    }

    // Locks and installations

    /**
     * The signed-in account's installations; the local lock list is made the same: new locks are
     * added, known ones updated, and those the account no longer has are removed.
     */
    public void GetMyKlitrons(String filter, final CallBackKlitroninstalled callBack) {
        // storeLocally runs before the callback, on the main thread; if it throws, the exception
        // goes to OnError and the list is not delivered.
        call("GetMyKlitrons", new Object[]{filter}, result -> {
            List<klitronInstalledext> list = new ArrayList<klitronInstalledext>();
            for (JsonElement element : result.getAsJsonArray()) {
                list.add(new klitronInstalledext(element.getAsJsonObject()));
            }
            storeLocally(list);
            callBack.OnGetklitroninstalled(list);
        }, callBack::OnError, callBack);
    }

    /**
     * Mirrors the received installations into the local lock table, matching rows by cloud id.
     */
    private void storeLocally(List<klitronInstalledext> list) {
        LatchesDataSource dataSource = new LatchesDataSource(MainSmartLockActivity.getInstance());
        dataSource.open();
        List<String> kept = new ArrayList<String>();
        for (klitronInstalledext k : list) {
            kept.add(k.CloudID);
            LatchListItem item = null;
            // Linear search with no break: when two stored rows share a cloud id, the last one
            // found is the one updated.
            for (LatchListItem stored : dataSource.getFromList()) {
                if (k.CloudID.equals(stored.CloudID_)) {
                    item = stored;
                }
            }
            // Found rows are overwritten field by field from the server, so a local change to any
            // of these fields is replaced on each sync.
            boolean isNew = item == null;
            if (isNew) {
                item = new LatchListItem();
            }
            item.CloudID_ = k.CloudID;
            item.klitronID = k.klitronid;
            item.Name = k.Name;
            item.uName = k.uName;
            item.Key = k.key;
            item.Tag = k.tag;
            item.sn = k.sn;
            item.Latitude = k.latitude;
            item.Longitude = k.longitude;
            item.adminID = k.adminID;
            item.Hardware = k.hardware;
            item.cFirmware = k.firmware;
            item.NFCsn = k.NFCsn;
            item.role = k.roles;
            item.instcode = k.instcode;
            item.EXPMETADATA = k.expmetadata;
            item.groupID = k.groupid;
            item.battery = k.battery;
            item.sendPhoneNumber = k.sendPhoneNumber;
            item.remotePhoneNumber = k.remotePhoneNumber;
            if (isNew) {
                dataSource.addLatch(item);
            } else {
                dataSource.update(item);
            }
        }
        // Walks a copy so deleting rows cannot disturb the loop. Temporary rows and rows with an
        // empty cloud id stay; every other row whose cloud id is not in this answer is deleted, so
        // an empty answer removes all such rows.
        for (LatchListItem stored : new ArrayList<LatchListItem>(dataSource.getFromList())) {
            if (!stored.isTemporary && stored.CloudID_.length() > 0 && !kept.contains(stored.CloudID_)) {
                dataSource.delete(stored.CloudID_);
            }
        }
        dataSource.close();
    }

    public void getMyAdminKlitrons(String userId, final CallBackKlitrons callBack) {
        // Strips the "Custom:" prefix that the stored user id carries; an id without it is sent
        // unchanged. Each row is mapped onto klitrons by Gson field names.
        call("getMyAdminKlitrons", new Object[]{userId.replace("Custom:", "")}, result -> {
            List<klitrons> list = new ArrayList<klitrons>();
            for (JsonElement element : result.getAsJsonArray()) {
                list.add(gson.fromJson(element, klitrons.class));
            }
            callBack.OnCompleted(list);
        }, callBack::OnError, callBack);
    }

    // Groups

    public void getGroupAdmin(final CallBackGroupInfo callBack) {
        // The rows go through groups, which turns a missing ismain into false.
        call("getGroupAdmin", new Object[0], result -> callBack.OnGetGroups(groups(result)), callBack::OnError, callBack);
    }

    // Pending to-dos and time

    /**
     * Uploads the to-dos kept on the phone, then keeps the server's list in their place.
     */
    public void syncPending(final CallBackExecCompleted callBack) {
        // The upload is read from the local table before the request; nothing local is deleted
        // unless the server answers with a result.
        final PendingDataSource dataSource = new PendingDataSource(context);
        JsonArray local = new JsonArray();
        for (Pending pending : dataSource.getAllPendig()) {
            local.add(pending.getAsJson());
        }
        call("syncPending", new Object[]{local}, result -> {
            // The local table is emptied and refilled with the server's list, so afterwards it
            // holds exactly what the server returned; if a row fails to parse midway, only the
            // rows added so far remain and OnError is called.
            dataSource.deleteALL();
            for (JsonElement element : result.getAsJsonArray()) {
                dataSource.addPending(new Pending(element.getAsJsonObject()));
            }
            callBack.OnCompleted();
        }, (message, e) -> callBack.OnError(e), callBack);
    }

    /** The server's time now, in UTC, month 1 to 12. */
    public void GetTimeDate(final CallBackDateTime callBack) {
        // The result is an array read by position: year, month, day, hour, minute and second at
        // indexes 0 to 5; a shorter array throws and reaches onGetError.
        call("GetTimeDate", new Object[0], result -> {
            JsonArray t = result.getAsJsonArray();
            callBack.OnGetDateTime(t.get(0).getAsInt(), t.get(1).getAsInt(), t.get(2).getAsInt(),
                    t.get(3).getAsInt(), t.get(4).getAsInt(), t.get(5).getAsInt());
        }, callBack::onGetError, callBack);
    }

    /**
     * Maps each element of a JSON array through make; an empty array gives an empty list, while a
     * non-array result or a non-object element throws and sends the whole call to failure.
     */
    private static <T> List<T> rows(JsonElement result, java.util.function.Function<JsonObject, T> make) {
        List<T> list = new ArrayList<T>();
        for (JsonElement element : result.getAsJsonArray()) {
            list.add(make.apply(element.getAsJsonObject()));
        }
        return list;
    }

    private static int integer(JsonElement element) {
        // Absent or null numbers read as 0, so a row without "code" gives code 0 rather than an
        // error.
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }

    private static double real(JsonElement element) {
        // Same rule as integer for decimals: a history row without battery or temp gives 0.0
        // there.
        return element == null || element.isJsonNull() ? 0 : element.getAsDouble();
    }

    private CallBackCompleted completed(final CallBackCompleted callBack, String name, Object... args) {
        // For calls whose answer carries no data: any result means OnCompleted(null), an error
        // means OnCompleted(e), no network means onNotnetwork; args go to the server in the order
        // given.
        call(name, args, result -> callBack.OnCompleted(null), (message, e) -> callBack.OnCompleted(e), callBack);
        return callBack;
    }

    private void done(final CallbackDone callBack, String name, Object... args) {
        // Hotel counterpart of completed: offline is null, so a lost network also ends in onError,
        // and the error message is dropped.
        call(name, args, result -> callBack.onSuccess(), (message, e) -> callBack.onError(), null);
    }

    /** Where this device's push messages wait. */
    public String pushHubUrl() {
        // Built from the same server address as the API calls, so changing the preference moves
        // both; no request is made here.
        return serverUrl() + "push/" + Application.getInstance().getDeviceNotificationID();
    }

    // More account calls

    public void getUserInfo(final CallBackgetUserInfo callBack) {
        call("getUserInfo", new Object[0], result -> {
            JsonObject a = result.getAsJsonObject();
            // Every field goes through text, so missing ones arrive as empty strings, not null.
            callBack.OnCompleted(text(a.get("id")), text(a.get("nickname")), text(a.get("firstname")), text(a.get("lastname")),
                    text(a.get("email")), text(a.get("phone")));
        }, (message, e) -> callBack.OnError(e), callBack);
    }

    /** A nickname that another account holds is refused. */
    public void updateUserInfo(String nickName, String firstName, String lastName, String phone, final CallBackupdateUserInfo callBack) {
        call("updateUserInfo", new Object[]{nickName, firstName, lastName, phone}, result -> {
            // The server answers a boolean, true saved and false nickname taken; a missing or null
            // result throws here and reaches OnError.
            if (result.getAsBoolean()) {
                callBack.OnCompleted();
            } else {
                callBack.OnNickNameError();
            }
        }, (message, e) -> callBack.OnError(e), callBack);
    }

    /** The id of the account with this e-mail, or "" when there is none. */
    public void getaccountID(String email, final CallBackRegisterUser callBack) {
        call("getaccountID", new Object[]{email}, result -> callBack.OnGetKey(text(result)), (message, e) -> callBack.onGetError(message), callBack);
    }

    public void getaccountMail(String accountId, final CallBackRegisterUser callBack) {
        // The reverse of getaccountID: the e-mail of the given account arrives through OnGetKey.
        call("getaccountMail", new Object[]{accountId}, result -> callBack.OnGetKey(text(result)), (message, e) -> callBack.onGetError(message), callBack);
    }

    /** Step one of an e-mail change: code 100 and the operation that step two continues. */
    public void RequestChangeEmail(String newEmail, final CallBackChangeEmail callBack) {
        call("RequestChangeEmail", new Object[]{newEmail}, result -> {
            JsonObject r = result.getAsJsonObject();
            // The last two values passed to OnCompleted are always empty here, and code is 0 when
            // the answer lacks it; a lost network reaches OnError.
            callBack.OnCompleted(integer(r.get("code")), text(r.get("operation")), "", "");
        }, (message, e) -> callBack.OnError(e), null);
    }

    public void RequestChangeEmailStep2(String operationId, String password, String newEmail, final CallBackChangeEmailStep2 callBack) {
        // Continues the operation id returned by step one together with the password; the answer's
        // "operation" text is handed on as num.
        call("RequestChangeEmailStep2", new Object[]{operationId, password, newEmail}, result -> {
            JsonObject r = result.getAsJsonObject();
            callBack.OnCompleted(integer(r.get("code")), text(r.get("operation")));
        }, (message, e) -> callBack.OnError(e), null);
    }

    public void UpdateAccountFinal(String accountId, String newEmail, String unused, int unknown, CallBackCompleted callBack) {
        // Only accountId and newEmail reach the server; the other two arguments are not sent.
        completed(callBack, "UpdateAccountFinal", accountId, newEmail);
    }

    /** For an e-mail with no account: makes the account and its key on the lock, and mails the welcome. */
    public void sendAirBNBUser(String klitronId, String email, String firstName, String lastName, String location, double lon, double lat,
                               String welcome, int flag, final CallBackSendAirBNBUser callBack) {
        // flag is not sent. On success and on error, terminated follows the first callback with
        // true or false; on a lost network only onNotnetwork runs, so terminated is not called
        // then.
        call("sendAirBNBUser", new Object[]{klitronId, email, firstName, lastName, location, lon, lat, welcome}, result -> {
            callBack.OnGetklitroninstalled(text(result), "");
            callBack.terminated(true, "");
        }, (message, e) -> {
            callBack.OnError(message, e);
            callBack.terminated(false, message);
        }, callBack);
    }

    // More lock and key calls

    /** ("", klitronId): every key of the lock, with its user; (instId, ""): that key alone. */
    public void GetAdminKlitrons(String instId, String klitronId, final CallBackKlitroninstalledExt callBack) {
        // Each row first feeds the klitronInstalledext constructor, then the account columns of
        // the key's user are added on top.
        call("GetAdminKlitrons", new Object[]{instId, klitronId}, result -> callBack.OnGetklitroninstalled(rows(result, row -> {
            klitronInstalledext k = new klitronInstalledext(row);
            k.nickname = text(row.get("nickname"));
            k.firstname = text(row.get("firstname"));
            k.lastname = text(row.get("lastname"));
            k.isadmin = integer(row.get("isadmin"));
            // upublic and remoteauthor are read without a null check, so every row must carry
            // both; one row missing either sends the whole answer to OnError.
            k.upublic = row.get("upublic").getAsBoolean();
            k.accounttype = integer(row.get("accounttype"));
            k.remoteauthor = row.get("remoteauthor").getAsBoolean();
            k.remotephonenumber = text(row.get("remotePhoneNumber"));
            return k;
        })), callBack::OnError, callBack);
    }

    public void Insertklitroninstalled(String userId, String klitronId, String name, double c1, double c2, int flag, boolean getEmail,
                                       final CallBackRegisterUser callBack) {
        // The "Custom:" prefix is stripped from userId, c1 and c2 are sent in that order, and flag
        // is not sent; the answer's text reaches OnGetKey.
        call("Insertklitroninstalled", new Object[]{userId.replace("Custom:", ""), klitronId, name, c1, c2, getEmail},
                result -> callBack.OnGetKey(text(result)), (message, e) -> callBack.onGetError(message), callBack);
    }

    /** Sets the key's code: 1 active, 2 removed; the answer is the key's id. */
    public void Activeklitroninstalled(final String instId, int code, final CallBackDeleteUser callBack) {
        // The callback receives the instId it was given, not anything from the answer.
        call("Activeklitroninstalled", new Object[]{instId, code}, result -> callBack.OnGetCompleted(instId),
                (message, e) -> callBack.onGetError(message), callBack);
    }

    public void guestklitroninstalled(String instId, int role, CallBackCompleted callBack) {
        // setInstallation takes the key's id, a column name and its value; the methods below reuse
        // it with "remoteauthor", "expmetadata" and "ggname".
        completed(callBack, "setInstallation", instId, "role", role);
    }

    public void setRemoteKlitron(String instId, boolean remote, CallBackCompleted callBack) {
        completed(callBack, "setInstallation", instId, "remoteauthor", remote);
    }

    public void setUserAccountRemoteAutthor(String klitronId, String instId, Boolean remote, CallBackCompleted callBack) {
        // klitronId is not sent, so this sends the same request as setRemoteKlitron.
        completed(callBack, "setInstallation", instId, "remoteauthor", remote);
    }

    public void UpdatePublic(String accountId, String klitronId, boolean isPublic, CallBackCompleted callBack) {
        // The account id loses its "Custom:" prefix before sending, as in the other user-id calls.
        completed(callBack, "UpdatePublic", accountId.replace("Custom:", ""), klitronId, isPublic);
    }

    public void updateUserTimeLimit(String instId, String klitronId, UserTimeLimit limit, CallBackCompleted callBack) {
        // klitronId is not sent; whatever getasjson returns passes through Gson like any other
        // argument.
        completed(callBack, "setInstallation", instId, "expmetadata", limit.getasjson());
    }

    public void UpdateKlitronNameByUser(String instId, String name, CallBackCompleted callBack) {
        completed(callBack, "setInstallation", instId, "ggname", name);
    }

    /** Mails the lock's admin that a key was removed; nothing comes back. */
    public void SendEmail(String instId, String message, boolean flag) {
        // Reply and failure do nothing and offline is null, so every outcome, a lost network
        // included, goes unreported; flag is not sent.
        call("SendEmail", new Object[]{instId, message}, result -> {
        }, (m, e) -> {
        }, null);
    }

    private klitrons lockOf(JsonElement result) {
        // Callers test isJsonNull before this and treat a JSON null as "no such lock".
        return gson.fromJson(result, klitrons.class);
    }

    public void getKlitron(String klitronId, final CallKlitronfull callBack) {
        call("getKlitron", new Object[]{klitronId}, result -> {
            // A JSON null result means the server knows no such lock and is reported as
            // OnNotFindKlitron rather than as an error.
            if (result.isJsonNull()) {
                callBack.OnNotFindKlitron();
            } else {
                callBack.OnFindKlitron(lockOf(result));
            }
        }, callBack::OnError, callBack);
    }

    public void checkTag(String tag, final CallKlitron callBack) {
        call("checkTag", new Object[]{tag}, result -> {
            if (result.isJsonNull()) {
                callBack.OnNotFindKlitron();
            } else {
                klitrons lock = lockOf(result);
                callBack.OnFindKlitron(lock.Id, lock.tag);
            }
        }, callBack::OnError, callBack);
    }

    public void GetKlitronIdByTag(String tag, final CallBackGetIDs callBack) {
        // Uses the same server call as checkTag, but reports no lock as OnGetKey("", "") and
        // passes GLBname instead of the tag.
        call("checkTag", new Object[]{tag}, result -> {
            if (result.isJsonNull()) {
                callBack.OnGetKey("", "");
            } else {
                klitrons lock = lockOf(result);
                callBack.OnGetKey(lock.Id, lock.GLBname);
            }
        }, (message, e) -> callBack.onGetError(message), callBack);
    }

    /** Makes the account the lock's admin, with an admin key named name. */
    public void updateKlitronAdmin(String klitronId, String accountId, String name, final CallBackID callBack) {
        // The answer's text is delivered through OnAddKlitronInGroup.
        call("updateKlitronAdmin", new Object[]{klitronId, accountId, name}, result -> callBack.OnAddKlitronInGroup(text(result)),
                callBack::OnError, callBack);
    }

    public void getKlitronNameUser(String instId, final CallInfoInstallString callBack) {
        call("getKlitronNameUser", new Object[]{instId}, result -> {
            JsonObject r = result.getAsJsonObject();
            // The "remotephonenumber" column is passed as phone and "welcomeincludlocation" as
            // locateAll, which is 0 when missing.
            callBack.OnFindKlitron(text(r.get("GLBname")), text(r.get("password")), text(r.get("remotephonenumber")),
                    text(r.get("welcomemessage")), integer(r.get("welcomeincludlocation")), text(r.get("tag")), text(r.get("remoteuserEmail")));
        }, callBack::OnError, callBack);
    }

    /**
     * Saves the lock's cloud settings; the answer tells whether the remote account was found
     * (always, when none was asked for).
     */
    public void updateKlitronAdminNamePassword(String instId, String klitronId, String name, String password, String userId, String remoteAddress,
                                               String welcome, int locateAll, String remoteUser, final CallBackUpdateAccount callBack) {
        // userId is not sent; the callback gets the klitronId passed in and the answer's boolean,
        // and a non-boolean answer reaches OnError.
        call("updateKlitronAdminNamePassword", new Object[]{instId, klitronId, name, password, remoteAddress, welcome, locateAll, remoteUser},
                result -> callBack.OnAddKlitronInGroup(klitronId, result.getAsBoolean()), callBack::OnError, callBack);
    }

    public void updateKlitronReomtePhone(String klitronId, String phone, CallBackCompleted callBack) {
        // Same setKlitron pattern as the installation setters: lock id, column name, value.
        completed(callBack, "setKlitron", klitronId, "remotephonenumber", phone);
    }

    public void getRemotePhoneNumber(String klitronId, final CallBackString callBack) {
        // Reads phoneNumber from the lock's record: no lock gives "", and a record without that
        // field gives null. A lost network reaches OnError.
        call("getKlitron", new Object[]{klitronId}, result -> callBack.OnReturnString(result.isJsonNull() ? "" : lockOf(result).phoneNumber),
                callBack::OnError, null);
    }

    /** Sets the serial of the lock's NFC sticker; only the lock's admin may. */
    public void updateNFC(String klitronId, boolean group, String serial, final CallBackUpdateNFC callBack) {
        // Spaces are removed before sending, so "04 A1 B2" goes out as "04A1B2", and group is not
        // sent; true means saved, false means the account is not the lock's admin.
        call("updateNFC", new Object[]{klitronId, serial.replace(" ", "")}, result -> {
            if (result.getAsBoolean()) {
                callBack.OnUpdated();
            } else {
                callBack.OnNoAdmin();
            }
        }, (message, e) -> callBack.OnError(e), null);
    }

    /** Asks the lock's remote receiver to open it: 0 sent, 1 not sent, 2 or 3 no receiver, 4 not allowed. */
    public void sendUnlockRemoteCommand(String klitronName, final CallBackRemoteCommad callBack) {
        // The integer code goes to OnSuccess as is, so a refused open arrives through OnSuccess
        // with code 4, not through OnError.
        call("sendUnlockRemoteCommand", new Object[]{klitronName}, result -> callBack.OnSuccess(result.getAsInt()), callBack::OnError, null);
    }

    public void addpending(String klitronId, String accountId, int todo, final CallBackExecCompleted callBack) {
        // Only queues the to-do on the server; the local pending table changes through
        // syncPending, not here.
        call("addpending", new Object[]{klitronId, accountId, todo}, result -> callBack.OnCompleted(), (message, e) -> callBack.OnError(e), callBack);
    }

    // More group calls

    public void issuperAdmin(String tag, final CallBackissuperAdminCompleted callBack) {
        // A JSON null result means not a super user: false, "" and an empty list. Otherwise the
        // single record is wrapped in a one-element list.
        call("issuperAdmin", new Object[]{tag}, result -> {
            if (result.isJsonNull()) {
                callBack.OnCompleted(false, "", new ArrayList<SuperUserInfo>());
            } else {
                SuperUserInfo info = gson.fromJson(result, SuperUserInfo.class);
                List<SuperUserInfo> list = new ArrayList<SuperUserInfo>();
                list.add(info);
                callBack.OnCompleted(true, info.superuserid, list);
            }
        }, callBack::OnError, callBack);
    }

    public void updateSuperUserID(String superUserId, CallBackCompleted callBack) {
        completed(callBack, "updateSuperUserID", superUserId);
    }

    /**
     * Gson leaves the Boolean ismain null when the key is absent; it is folded to false so callers
     * can unbox it.
     */
    private List<KlitronGroups> groups(JsonElement result) {
        return rows(result, row -> {
            KlitronGroups group = gson.fromJson(row, KlitronGroups.class);
            group.ismain = group.ismain != null && group.ismain;
            return group;
        });
    }

    public void getSuperUserGroup(String superUserId, final CallBackSuperUserGroup callBack) {
        call("getSuperUserGroup", new Object[]{superUserId}, result -> callBack.OnGetGroups(groups(result)), callBack::OnError, callBack);
    }

    /** (groupId, "", ""): the group's locks; ("", detailId, klitronId): that one. */
    public void getGroupKlitron(String groupId, String groupDetailId, String klitronId, final CallBackGroupKlitron callBack) {
        // Each row maps onto groupKlitron by Gson field names; a lost network reaches OnError.
        call("getGroupKlitron", new Object[]{groupId, groupDetailId, klitronId},
                result -> callBack.OnGetGroups(rows(result, row -> gson.fromJson(row, groupKlitron.class))), callBack::OnError, null);
    }

    public void getGroupNameAndCon(String groupId, String klitronId, final CallBackgetGroupNameAndCon callBack) {
        // Reuses getGroupKlitron with no detail id and reads only the first row. No row is
        // reported as onGetError with an empty message, and longitude comes before latitude in
        // OnGetData.
        call("getGroupKlitron", new Object[]{groupId, "", klitronId}, result -> {
            List<groupKlitron> found = rows(result, row -> gson.fromJson(row, groupKlitron.class));
            if (found.isEmpty()) {
                callBack.onGetError("");
            } else {
                callBack.OnGetData(found.get(0).name, found.get(0).locationlongitude, found.get(0).locationlatitude);
            }
        }, (message, e) -> callBack.onGetError(message), callBack);
    }

    public void UpdateKlitronAdminGrpupNameByUser(String klitronId, String name, CallBackCompleted callBack) {
        completed(callBack, "renameGroupKlitron", klitronId, name);
    }

    /** Puts the lock in the group, with its name and place there. */
    public void addKlitronInGroup(String groupId, String klitronId, String name, double lat, double lon, CallBackCompleted callBack) {
        // Latitude is sent before longitude, the reverse of the order OnGetData uses.
        completed(callBack, "addKlitronInGroup", groupId, klitronId, name, lat, lon);
    }

    // NFC cards, e-mail receivers and history

    public void getRegisterNFCCard(String klitronId, final CallBackCards callBack) {
        // Passes an empty serial and card id to the full overload below.
        getRegisterNFCCard(klitronId, "", "", callBack);
    }

    public void getRegisterNFCCard(String klitronId, String serial, String cardId, final CallBackCards callBack) {
        // serial and cardId are trimmed, so neither may be null. Each card gets its position in
        // the answer, 0, 1, 2 and so on, as its order.
        call("getRegisterNFCCard", new Object[]{klitronId, serial.trim(), cardId.trim()}, result -> {
            List<nfccart> cards = new ArrayList<nfccart>();
            int order = 0;
            for (JsonElement element : result.getAsJsonArray()) {
                cards.add(new nfccart(element.getAsJsonObject(), order++));
            }
            callBack.OnGetCards(cards);
        }, callBack::OnError, null);
    }

    public void registerNFCCard(String klitronId, String serial, Boolean active, final CallBackString callBack) {
        // The answer's text reaches OnReturnString; a lost network reaches OnError.
        call("registerNFCCard", new Object[]{klitronId, serial, active}, result -> callBack.OnReturnString(text(result)), callBack::OnError, null);
    }

    public void deleteRegisterNFCCard(String cardId, final CallBackString callBack) {
        // OnReturnString gets the cardId that was passed in; the answer's content is not read.
        call("deleteRegisterNFCCard", new Object[]{cardId}, result -> callBack.OnReturnString(cardId), callBack::OnError, null);
    }

    public void getEmailList(String klitronId, final CallBackJsonArray callBack) {
        // Passes the raw array on; a non-array result throws in getAsJsonArray and reaches
        // onGetError.
        call("getEmailList", new Object[]{klitronId}, result -> callBack.OnGetJson(result.getAsJsonArray()), callBack::onGetError, callBack);
    }

    public void InsertUsertEmailReceiver(String klitronId, String email, final CallBackRegisterUser callBack) {
        call("InsertUsertEmailReceiver", new Object[]{klitronId, email}, result -> callBack.OnGetKey(text(result)),
                (message, e) -> callBack.onGetError(message), callBack);
    }

    public void deleteEmailReceiver(String klitronId, String email, final CallBackExecCompleted callBack) {
        // Both overloads use one server call and differ only in arguments: the lock and the e-mail
        // here, the receiver's id alone below.
        call("deleteEmailReceiver", new Object[]{klitronId, email}, result -> callBack.OnCompleted(), (message, e) -> callBack.OnError(e), callBack);
    }

    public void deleteEmailReceiver(String receiverId, final CallBackExecCompleted callBack) {
        call("deleteEmailReceiver", new Object[]{receiverId}, result -> callBack.OnCompleted(), (message, e) -> callBack.OnError(e), callBack);
    }

    /** The receiver's id when the e-mail gets the lock's mails, else "". */
    public void getEmaiEnable(String klitronId, String email, final CallBackGetID callBack) {
        call("getEmaiEnable", new Object[]{klitronId, email}, result -> callBack.OnGetKey(text(result)), (message, e) -> callBack.onGetError(message), callBack);
    }

    /** The lock's events in the filter's range: an admin sees everyone's, others their own. */
    public void GetHistory(String klitronId, Boolean isAdmin, HistoryFilter filter, final CallBackHistory callBack) {
        // A null user filter is sent as "".
        String user = filter.userid == null ? "" : filter.userid;
        call("GetHistory", new Object[]{klitronId, isAdmin, filter.fromdate, filter.todate, user}, result -> callBack.OnGetHistrory(rows(result, row -> {
            History event = new History();
            event.CloudID = text(row.get("id"));
            event.klitronid = text(row.get("klitronid"));
            event.userid = text(row.get("userid"));
            event.userNickName = text(row.get("nickname"));
            event.code = integer(row.get("code"));
            event.discr = text(row.get("discr"));
            event.Metadata = text(row.get("metadata"));
            event.battery = real(row.get("battery"));
            event.temp = real(row.get("temp"));
            // "time" must be present in every row and is read as epoch milliseconds for Timestamp;
            // a row without it sends the call to OnError.
            event.timestamp = new Timestamp(row.get("time").getAsLong());
            return event;
        })), callBack::OnError, callBack);
    }

    /**
     * True from the moment an upload is sent until its reply, failure or offline path runs; while
     * it is set, syncHistoryExt returns at once.
     */
    private boolean syncingHistory;

    public void syncHistorynew(Activity activity) {
        // With no callback the outcome is not reported, but on success the uploaded rows are still
        // deleted.
        syncHistoryExt(activity, null);
    }

    /** Uploads the events that the locks gave this phone, then deletes those from the phone's history. */
    public void syncHistoryExt(Activity activity, final CallBackSyncHistory callBack) {
        // A second sync while one is pending reports onIsBusy and sends nothing; with no callback
        // it simply returns.
        if (syncingHistory) {
            if (callBack != null) {
                callBack.onIsBusy();
            }
            return;
        }
        final HistroryDataSource dataSource = new HistroryDataSource(activity);
        dataSource.open();
        JsonArray events = new JsonArray();
        // Keeps the database ids of exactly the rows uploaded, so only those are deleted later and
        // events stored during the upload wait for the next sync.
        final List<Long> sent = new ArrayList<Long>();
        for (History event : dataSource.getAll()) {
            sent.add(event.dbID);
            JsonObject row = new JsonObject();
            row.addProperty("klitronid", event.klitronid);
            // Stored user ids carry the "Custom:" prefix, removed here; a null user id is sent as
            // JSON null and a null timestamp as time 0.
            row.addProperty("userid", event.userid == null ? null : event.userid.replace("Custom:", ""));
            row.addProperty("code", event.code);
            row.addProperty("discr", event.discr);
            row.addProperty("metadata", event.Metadata);
            row.addProperty("battery", event.battery);
            row.addProperty("temp", event.temp);
            row.addProperty("time", event.timestamp == null ? 0 : event.timestamp.getTime());
            events.add(row);
        }
        dataSource.close();
        // Set only after the local rows are read, so an exception while reading leaves the flag
        // clear.
        syncingHistory = true;
        call("syncHistory", new Object[]{events}, result -> {
            // Each of the three outcomes clears the flag first, so a failure or a lost network
            // does not leave history sync blocked.
            syncingHistory = false;
            for (long id : sent) {
                dataSource.delete(id);
            }
            if (callBack != null) {
                callBack.OnSuccess(true);
            }
        }, (message, e) -> {
            syncingHistory = false;
            if (callBack != null) {
                callBack.onGetError(message);
            }
        }, () -> {
            syncingHistory = false;
            if (callBack != null) {
                callBack.onNotnetwork();
            }
        });
    }

    // Hotel

    public void getGroupByVendoridID(String vendorId, final CallBackHotelGroup callBack) {
        // Each row loads into a new HotelGroup; a lost network reaches OnError.
        call("getGroupByVendoridID", new Object[]{vendorId}, result -> callBack.OnGetVendorklitron(rows(result, row -> {
            HotelGroup group = new HotelGroup();
            group.loadbyJsonObject(row);
            return group;
        })), callBack::OnError, null);
    }

    /**
     * Only locks with selected set are sent, as their klitronID values; none selected gives an
     * empty array.
     */
    private static JsonArray selection(List<LatchListItem> locks) {
        JsonArray selected = new JsonArray();
        for (LatchListItem lock : locks) {
            if (lock.selected) {
                selected.add(lock.klitronID);
            }
        }
        return selected;
    }

    /** groupId "" makes a group with the locks selected; otherwise the group gets them. */
    public void CreateOrUpdateGroup(String vendorId, String adminId, String groupId, String name, List<LatchListItem> locks,
                                    final CallbackCreateOrUpdateGroup callBack) {
        // The locks go as the ids of the selected ones only; a lost network, like any error, ends
        // in onError.
        call("CreateOrUpdateGroup", new Object[]{vendorId, adminId, groupId, name, selection(locks)}, result -> callBack.onSuccess(),
                (message, e) -> callBack.onError(), null);
    }

    public void renameGroup(String groupId, String name, CallbackrenameGroup callBack) {
        done(callBack, "renameGroup", groupId, name);
    }

    public void removeGroup(String groupId, CallbackdeleteGroup callBack) {
        done(callBack, "removeGroup", groupId);
    }

    public void changeAdminGroup(String groupId, String userId, CallbackchangeAdminGroup callBack) {
        done(callBack, "changeAdminGroup", groupId, userId);
    }

    /**
     * Each row loads into a fresh LatchListItem through loadbyJsonObject.
     */
    private static List<LatchListItem> hotelLocks(JsonElement result) {
        return rows(result, row -> {
            LatchListItem item = new LatchListItem();
            item.loadbyJsonObject(row);
            return item;
        });
    }

    /** The vendor's locks, those in the group (or of its admin) selected. */
    public void getKlitronsInVendor(String vendorId, String groupId, String adminId, final CallBaclKlitronsInVendor callBack) {
        call("getKlitronsInVendor", new Object[]{vendorId, groupId, adminId}, result -> callBack.OnGetVendorklitron(hotelLocks(result)),
                callBack::OnError, null);
    }

    /** The vendor's locks, those the staff user may open selected. */
    public void getHotelLocks(String userId, String vendorId, String unused, final CallBaclKlitronsInVendor callBack) {
        // The last argument is not sent.
        call("getHotelLocks", new Object[]{userId, vendorId}, result -> callBack.OnGetVendorklitron(hotelLocks(result)), callBack::OnError, null);
    }

    public void setHotelLocks(String vendorId, String userId, List<LatchListItem> locks, CallbackHotelLocks callBack) {
        // Sends the ids of the selected locks for the staff user; unselected locks are left out of
        // the list.
        done(callBack, "setHotelLocks", vendorId, userId, selection(locks));
    }

    public void getHotelStaff(String vendorId, final CallBackgetHotelStaff callBack) {
        call("getHotelStaff", new Object[]{vendorId}, result -> callBack.OnGetVendorklitron(rows(result, row -> {
            // Each staff row is created with the vendorId asked for before its fields are loaded.
            HotelStaff staff = new HotelStaff(vendorId);
            staff.loadbyJsonObject(row);
            return staff;
        })), callBack::OnError, null);
    }

    public void setHotelStaff(HotelStaff staff, CallbacksetHotelStaff callBack) {
        // The vendor is read from the staff's time zone, so hotelTimeZone must be set; the
        // argument array is built on the caller's thread, so a null there throws to the caller
        // instead of reaching onError.
        done(callBack, "setHotelStaff", staff.cloudid, staff.userid, staff.hotelTimeZone.vendorid, staff.name, staff.timezoneid);
    }

    public void deleteHotelStaff(HotelStaff staff, CallbacksetHotelStaff callBack) {
        done(callBack, "deleteHotelStaff", staff.cloudid);
    }

    public void getHotelTimeZones(String vendorId, final CallBackgetHotelTimeZones callBack) {
        call("getHotelTimeZones", new Object[]{vendorId}, result -> callBack.OnGetVendorklitron(rows(result, row -> {
            // Each zone is created with the vendorId asked for before its fields are loaded.
            HotelTimeZone zone = new HotelTimeZone(vendorId);
            zone.loadbyJsonObject(row);
            return zone;
        })), callBack::OnError, null);
    }

    public void setHotelTimezone(HotelTimeZone zone, CallbackSetHotelTimeZone callBack) {
        // The zone is sent as a start hour and minute plus a duration from durationhour and
        // durationmin, followed by its vendor.
        done(callBack, "setHotelTimezone", zone.cloudid, zone.name, zone.fromhour, zone.frommin, zone.durationhour(), zone.durationmin(), zone.vendorid);
    }

    /** One page (from 1) of the vendor's guests whose name holds the filter. */
    public void gethotelguests(String vendorId, String name, int page, final CallBackGethotelguests callBack) {
        call("gethotelguests", new Object[]{vendorId, name, page}, result -> {
            // The answer loads into a HotelGuests built from the same vendor, page and filter that
            // were sent.
            HotelGuests guests = new HotelGuests(vendorId, page, name);
            guests.addfromobjects(result);
            callBack.OnSuccess(guests);
        }, (message, e) -> callBack.onGetError(message), null);
    }

    private static HotelGuest guest(JsonElement result) {
        // Expects a JSON object; any other result throws and reaches onGetError.
        HotelGuest guest = new HotelGuest();
        guest.loadbyJsonObject(result.getAsJsonObject());
        return guest;
    }

    public void saveHotelGuest(String vendorId, HotelGuest guest, final CallBacksaveHotelGuest callBack) {
        // The whole guest goes through Gson field by field; the callback gets the guest as the
        // server returned it, not the one passed in.
        call("saveHotelGuest", new Object[]{vendorId, guest}, result -> callBack.OnSuccess(guest(result)), (message, e) -> callBack.onGetError(message), null);
    }

    public void deleteHotelGuest(String vendorId, HotelGuest guest, final CallBacksaveHotelGuest callBack) {
        // Only the guest id is sent; the callback gets back the same guest object.
        call("deleteHotelGuest", new Object[]{vendorId, guest.guestid}, result -> callBack.OnSuccess(guest), (message, e) -> callBack.onGetError(message), null);
    }

    public void getGuestBookings(String guestId, String guestAccountId, String vendorId, final CallBackGuestBookings callBack) {
        // guestAccountId is not sent. "from" and "to" must be numbers present in each row; fromstr
        // and tostr are kept as the server wrote them.
        call("getGuestBookings", new Object[]{guestId, vendorId}, result -> {
            HotelBookings bookings = new HotelBookings();
            bookings.list = rows(result, row -> {
                HotelBooking booking = new HotelBooking();
                booking.klitronid = text(row.get("klitronid"));
                booking.klitronname = text(row.get("klitronname"));
                // Both name fields of the booking get the same value.
                booking.KlitronName = booking.klitronname;
                booking.fromDate = text(row.get("fromstr"));
                booking.toDate = text(row.get("tostr"));
                booking.fromdateLong = row.get("from").getAsLong();
                booking.todateLong = row.get("to").getAsLong();
                booking.status = integer(row.get("status"));
                return booking;
            });
            callBack.OnSuccess(bookings);
        }, (message, e) -> callBack.onGetError(message), null);
    }

    /** Per room of the vendor: whether it is free (status 1, can book) in [from, to]. */
    public void getHotelBookingStatus(String vendorId, long from, long to, String guestAccountId, final CallBackHotelBookingStatus callBack) {
        // guestAccountId is not sent, and "canBooking" must be present in every row or the call
        // ends in onGetError.
        call("getHotelBookingStatus", new Object[]{vendorId, from, to}, result -> callBack.OnSuccess(rows(result, row -> {
            HotelBookingStatus room = new HotelBookingStatus();
            room.klitronid = text(row.get("klitronid"));
            room.klitronname = text(row.get("klitronname"));
            room.status = integer(row.get("status"));
            room.canBooking = row.get("canBooking").getAsBoolean();
            return room;
        })), (message, e) -> callBack.onGetError(message), null);
    }

    /** Books the room for the guest, or sets the status of the same booking. */
    public void addGuestBooking(String klitronId, String vendorId, HotelGuest guest, long from, long to, String klitronName, String fromStr,
                                String toStr, int status, final CallBacksaveaddGuestBooking callBack) {
        // Only the guest's guestid is sent, and the callback gets back the guest that was passed
        // in.
        call("addGuestBooking", new Object[]{klitronId, vendorId, guest.guestid, from, to, klitronName, fromStr, toStr, status},
                result -> callBack.OnSuccess(guest), (message, e) -> callBack.onGetError(message), null);
    }
}
