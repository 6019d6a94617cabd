package com.welbelix.Azure;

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
import com.welbelix.klitron.classes.KlitronGroups;
import com.welbelix.klitron.classes.Pending;
import com.welbelix.klitron.classes.klitronInstalledext;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.klitron.database.PendingDataSource;
import com.welbelix.lib.NetworkUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
    public static final String KEY_SERVER_URL = "CloudServerURL";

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

    /** A lock as the cloud keeps it. */
    public static class klitrons {
        public String Id, tag, kkey, name, GLBname, password, phoneNumber, NFCsn, remoteuserEmail;
    }

    private interface Reply {
        void on(JsonElement result) throws Exception;
    }

    private interface Failure {
        void on(String message, Exception exception);
    }

    private static AzureLib instance;

    private final Context context;
    private final Gson gson = new Gson();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private AzureLib(Context context) {
        this.context = context;
    }

    /** The client of the running application. */
    public static AzureLib getInstance() {
        if (instance == null || instance.context != Application.getInstance()) {
            instance = new AzureLib(Application.getInstance());
        }
        return instance;
    }

    private String serverUrl() {
        String url = context.getSharedPreferences("com.welbelix.klintron", Context.MODE_PRIVATE)
                .getString(KEY_SERVER_URL, context.getString(R.string.cloud_server_url));
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Sends the call; the server's "result" goes to reply, its "error" to failure, and no network
     * or no answer to offline. All three run on the UI thread.
     */
    private void call(final String name, final Object[] args, final Reply reply, final Failure failure, final CallBackNetwork offline) {
        if (NetworkUtil.getConnectivityStatus(context) == 0) {
            uiHandler.post(() -> offline(offline, failure));
            return;
        }
        final JsonObject request = new JsonObject();
        request.addProperty("user", Application.getAccountUserID());
        request.addProperty("device", Application.getInstance().getDeviceNotificationID());
        request.add("args", gson.toJsonTree(args));
        worker.execute(() -> {
            final JsonObject answer;
            try {
                answer = post(name, request);
            } catch (Exception e) {
                uiHandler.post(() -> offline(offline, failure));
                return;
            }
            uiHandler.post(() -> {
                if (answer.has("error")) {
                    String message = answer.get("error").getAsString();
                    failure.on(message, new Exception(message));
                    return;
                }
                try {
                    reply.on(answer.get("result"));
                } catch (Exception e) {
                    failure.on(e.getMessage(), e);
                }
            });
        });
    }

    private static void offline(CallBackNetwork offline, Failure failure) {
        if (offline != null) {
            offline.onNotnetwork();
        } else {
            failure.on("no network", new Exception("no network"));
        }
    }

    private JsonObject post(String name, JsonObject request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + "api/" + name).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return JsonParser.parseString(scanner.useDelimiter("\\A").next()).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    // Accounts

    /**
     * Signs in: on success the account is stored as the app's user and the key is its id.
     */
    public void login(final String email, final String password, final CallBackRegisterUser callBack) {
        call("login", new Object[]{email, password}, result -> {
            String id = text(result);
            Application.setUserID("Custom:" + id);
            Application.setUsername(email);
            Application.setpassword(password);
            Application.setlogined(true);
            callBack.OnGetKey(id);
        }, (message, e) -> callBack.onGetError(message), callBack);
    }

    public void registerAccount(String email, String password, String nickName, String firstName, String lastName, final CallBackRegisterUser callBack) {
        call("registerAccount", new Object[]{email, password, nickName, firstName, lastName},
                result -> callBack.OnGetKey(text(result)), (message, e) -> callBack.onGetError(message), callBack);
    }

    public void resetPassword(String email, String newPassword, String code, final CallBackResetPassword callBack) {
        call("resetPassword", new Object[]{email, newPassword, code},
                result -> callBack.OnCompleted(result.getAsJsonObject().get("code").getAsInt(), text(result.getAsJsonObject().get("message"))),
                (message, e) -> callBack.OnError(e), null);
    }

    public void removeuser(final CallBackCompleted callBack) {
        call("removeuser", new Object[0], result -> callBack.OnCompleted(null), (message, e) -> callBack.OnCompleted(e), callBack);
    }

    // Locks and installations

    /**
     * The signed-in account's installations; the local lock list is made the same: new locks are
     * added, known ones updated, and those the account no longer has are removed.
     */
    public void GetMyKlitrons(String filter, final CallBackKlitroninstalled callBack) {
        call("GetMyKlitrons", new Object[]{filter}, result -> {
            List<klitronInstalledext> list = new ArrayList<klitronInstalledext>();
            for (JsonElement element : result.getAsJsonArray()) {
                list.add(new klitronInstalledext(element.getAsJsonObject()));
            }
            storeLocally(list);
            callBack.OnGetklitroninstalled(list);
        }, callBack::OnError, callBack);
    }

    private void storeLocally(List<klitronInstalledext> list) {
        LatchesDataSource dataSource = new LatchesDataSource(MainSmartLockActivity.getInstance());
        dataSource.open();
        List<String> kept = new ArrayList<String>();
        for (klitronInstalledext k : list) {
            kept.add(k.CloudID);
            LatchListItem item = null;
            for (LatchListItem stored : dataSource.getFromList()) {
                if (k.CloudID.equals(stored.CloudID_)) {
                    item = stored;
                }
            }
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
        for (LatchListItem stored : new ArrayList<LatchListItem>(dataSource.getFromList())) {
            if (!stored.isTemporary && stored.CloudID_.length() > 0 && !kept.contains(stored.CloudID_)) {
                dataSource.delete(stored.CloudID_);
            }
        }
        dataSource.close();
    }

    public void getMyAdminKlitrons(String userId, final CallBackKlitrons callBack) {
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
        call("getGroupAdmin", new Object[0], result -> {
            List<KlitronGroups> list = new ArrayList<KlitronGroups>();
            for (JsonElement element : result.getAsJsonArray()) {
                KlitronGroups group = gson.fromJson(element, KlitronGroups.class);
                group.ismain = group.ismain != null && group.ismain;
                list.add(group);
            }
            callBack.OnGetGroups(list);
        }, callBack::OnError, callBack);
    }

    // Pending to-dos and time

    /**
     * Uploads the to-dos kept on the phone, then keeps the server's list in their place.
     */
    public void syncPending(final CallBackExecCompleted callBack) {
        final PendingDataSource dataSource = new PendingDataSource(context);
        JsonArray local = new JsonArray();
        for (Pending pending : dataSource.getAllPendig()) {
            local.add(pending.getAsJson());
        }
        call("syncPending", new Object[]{local}, result -> {
            dataSource.deleteALL();
            for (JsonElement element : result.getAsJsonArray()) {
                dataSource.addPending(new Pending(element.getAsJsonObject()));
            }
            callBack.OnCompleted();
        }, (message, e) -> callBack.OnError(e), callBack);
    }

    /** The server's time now, in UTC, month 1 to 12. */
    public void GetTimeDate(final CallBackDateTime callBack) {
        call("GetTimeDate", new Object[0], result -> {
            JsonArray t = result.getAsJsonArray();
            callBack.OnGetDateTime(t.get(0).getAsInt(), t.get(1).getAsInt(), t.get(2).getAsInt(),
                    t.get(3).getAsInt(), t.get(4).getAsInt(), t.get(5).getAsInt());
        }, callBack::onGetError, callBack);
    }
}
