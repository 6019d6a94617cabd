/*
 * Stand-in for the app's cloud server, which can't be had here: a small working replacement that
 * keeps accounts, locks, installations (keys), groups and to-dos in memory and answers the calls
 * of com.welbelix.Azure.AzureLib from what it keeps. Each call is POST /api/{call} with a JSON body
 * {"user": account id, "device": device id, "args": [...]}; the answer is {"result": ...} or
 * {"error": message}. Mail it would send (activation links, reset codes) goes to an outbox and is
 * printed.
 *
 * Run: java -cp <gson jar> stubs/server/com/welbelix/cloudstub/CloudServer.java [port [id:tag:key:name ...]]
 * where each id:tag:key:name is a lock the factory made (provisionLock).
 */
package com.welbelix.cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

public class CloudServer {

    /** A refused call: its message goes back as the error. */
    static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
    private final Random random = new Random();
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8585);
        for (int i = 1; i < args.length; i++) {
            String[] lock = args[i].split(":", 4);
            server.provisionLock(lock[0], lock[1], lock[2], lock[3]);
        }
        System.out.println("Cloud stand-in on http://localhost:" + server.port() + "/");
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/activate", this::activate);
        http.createContext("/push/", this::push);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The rows of a table; tests read what the server keeps through it. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<JsonObject>());
    }

    private JsonObject find(String table, Predicate<JsonObject> match) {
        for (JsonObject row : table(table)) {
            if (match.test(row)) {
                return row;
            }
        }
        return null;
    }

    private List<JsonObject> all(String table, Predicate<JsonObject> match) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : table(table)) {
            if (match.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static String s(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean is(JsonObject row, String key, String value) {
        return s(row, key).equalsIgnoreCase(value);
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    private String code(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        return code.toString();
    }

    private void mail(String to, String subject, String body) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", to);
        mail.addProperty("subject", subject);
        mail.addProperty("body", body);
        table("outbox").add(mail);
        System.out.println("Mail to " + to + ": " + subject + System.lineSeparator() + body);
    }

    /** A lock as the factory makes it: its id, QR tag, key and BLE name. */
    public synchronized JsonObject provisionLock(String klitronId, String tag, String key, String name) {
        JsonObject lock = new JsonObject();
        lock.addProperty("id", klitronId);
        lock.addProperty("tag", tag);
        lock.addProperty("kkey", key);
        lock.addProperty("name", name);
        lock.addProperty("GLBname", name);
        lock.addProperty("adminid", "");
        table("klitrons").add(lock);
        return lock;
    }

    private void api(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        JsonObject answer = new JsonObject();
        try {
            JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray args = request.getAsJsonArray("args");
            synchronized (this) {
                JsonObject caller = find("accounts", x -> is(x, "id", s(request, "user")));
                if (caller != null && !s(request, "device").isEmpty()) {
                    caller.addProperty("device", s(request, "device"));
                }
                JsonElement result = call(name, s(request, "user"), args);
                answer.add("result", result == null ? com.google.gson.JsonNull.INSTANCE : result);
            }
        } catch (Refused refused) {
            answer.addProperty("error", refused.getMessage());
        } catch (Exception e) {
            answer.addProperty("error", "bad request: " + e);
        }
        reply(exchange, 200, answer.toString());
    }

    private void activate(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String code = query == null ? "" : query.replace("code=", "");
        JsonObject account;
        synchronized (this) {
            account = find("accounts", a -> is(a, "activation", code));
            if (account != null) {
                account.addProperty("activated", true);
            }
        }
        reply(exchange, account == null ? 404 : 200, account == null ? "unknown code" : "activated");
    }

    /** This device's waiting push messages, handed over once. */
    private void push(HttpExchange exchange) throws IOException {
        String device = exchange.getRequestURI().getPath().substring("/push/".length());
        JsonArray messages = new JsonArray();
        synchronized (this) {
            for (JsonObject push : all("push", p -> is(p, "device", device))) {
                messages.add(push.get("message"));
                table("push").remove(push);
            }
        }
        reply(exchange, 200, messages.toString());
    }

    /** Sends a push message to the devices of the account. */
    private void pushTo(String accountId, JsonObject message) {
        JsonObject account = find("accounts", a -> is(a, "id", accountId));
        if (account != null && !s(account, "device").isEmpty()) {
            pushToDevice(s(account, "device"), message);
        }
    }

    private void pushToDevice(String device, JsonObject message) {
        JsonObject push = new JsonObject();
        push.addProperty("device", device);
        push.add("message", message);
        table("push").add(push);
    }

    private static JsonObject message(int code, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("code", String.valueOf(code));
        message.addProperty("message", text);
        return message;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement call(String name, String user, JsonArray a) throws Refused {
        switch (name) {
            case "login": return login(a.get(0).getAsString(), a.get(1).getAsString());
            case "registerAccount": return registerAccount(a);
            case "resetPassword": return resetPassword(a.get(0).getAsString(), a.get(1).getAsString(), a.get(2).getAsString());
            case "removeuser": return removeuser(user);
            case "GetMyKlitrons": return getMyKlitrons(user);
            case "getMyAdminKlitrons": return getMyAdminKlitrons(a.get(0).getAsString());
            case "getGroupAdmin": return getGroupAdmin(user);
            case "syncPending": return syncPending(user, a.get(0).getAsJsonArray());
            case "GetTimeDate": return getTimeDate();
            case "getUserInfo": return account(user);
            case "updateUserInfo": return updateUserInfo(user, a);
            case "getaccountID": return getaccountID(str(a, 0));
            case "getaccountMail": return account(str(a, 0)).get("email");
            case "RequestChangeEmail": return requestChangeEmail(user, str(a, 0));
            case "RequestChangeEmailStep2": return changeEmail(user, str(a, 0), str(a, 1), str(a, 2));
            case "UpdateAccountFinal": return set(account(str(a, 0)), "email", a.get(1));
            case "sendAirBNBUser": return sendAirBNBUser(a);
            case "GetAdminKlitrons": return getAdminKlitrons(str(a, 0), str(a, 1));
            case "Insertklitroninstalled": return insertInstallation(a);
            case "Activeklitroninstalled": return activeInstallation(user, str(a, 0), a.get(1).getAsInt());
            case "setInstallation": return setInstallation(str(a, 0), str(a, 1), a.get(2));
            case "UpdatePublic": return updatePublic(str(a, 0), str(a, 1), a.get(2));
            case "SendEmail": return sendEmail(str(a, 0), str(a, 1));
            case "getKlitron": return lockRow(find("klitrons", k -> is(k, "id", str(a, 0))));
            case "checkTag": return lockRow(find("klitrons", k -> is(k, "tag", str(a, 0))));
            case "updateKlitronAdmin": return updateKlitronAdmin(str(a, 0), str(a, 1), str(a, 2));
            case "getKlitronNameUser": return getKlitronNameUser(str(a, 0));
            case "updateKlitronAdminNamePassword": return updateLockSettings(user, a);
            case "setKlitron": return set(lock(str(a, 0)), str(a, 1), a.get(2));
            case "updateNFC": return updateNFC(user, str(a, 0), str(a, 1));
            case "sendUnlockRemoteCommand": return sendUnlockRemoteCommand(user, str(a, 0));
            case "addpending": return addPending(str(a, 0), str(a, 1), a.get(2).getAsInt());
            case "issuperAdmin": return find("superusers", u -> is(u, "Tag", str(a, 0)));
            case "updateSuperUserID": return updateSuperUserID(user, str(a, 0));
            case "getSuperUserGroup": return rows(all("groups", g -> is(g, "SuperUserID", str(a, 0))));
            case "getGroupKlitron": return getGroupKlitron(str(a, 0), str(a, 1), str(a, 2));
            case "renameGroupKlitron": return renameGroupKlitron(str(a, 0), str(a, 1));
            case "addKlitronInGroup": return addKlitronInGroup(a);
            case "getRegisterNFCCard": return getCards(str(a, 0), str(a, 1), str(a, 2));
            case "registerNFCCard": return registerCard(str(a, 0), str(a, 1), a.get(2).getAsBoolean());
            case "deleteRegisterNFCCard": return remove("nfccards", c -> is(c, "cardID", str(a, 0)));
            case "getEmailList": return rows(all("emailreceivers", r -> is(r, "klitronid", str(a, 0))));
            case "InsertUsertEmailReceiver": return addReceiver(str(a, 0), str(a, 1));
            case "deleteEmailReceiver": return a.size() == 1 ? remove("emailreceivers", r -> is(r, "id", str(a, 0)))
                    : remove("emailreceivers", r -> is(r, "klitronid", str(a, 0)) && is(r, "newemail", str(a, 1)));
            case "getEmaiEnable": return receiverId(str(a, 0), str(a, 1));
            case "GetHistory": return getHistory(user, a);
            case "syncHistory": return syncHistory(user, a.get(0).getAsJsonArray());
            case "getGroupByVendoridID": return hotelGroups(str(a, 0));
            case "CreateOrUpdateGroup": return createOrUpdateGroup(a);
            case "renameGroup": return set(hotelGroup(str(a, 0)), "gtGroupName", a.get(1));
            case "removeGroup": return remove("hgroups", g -> is(g, "gcloudid", str(a, 0)));
            case "changeAdminGroup": return set(hotelGroup(str(a, 0)), "userid", a.get(1));
            case "getKlitronsInVendor": return vendorLocks(str(a, 0), k -> find("hgroupklitrons", m -> is(m, "groupid", str(a, 1)) && is(m, "klitronid", s(k, "id"))) != null);
            case "getHotelLocks": return vendorLocks(str(a, 1), k -> find("staffaccess", m -> is(m, "userid", str(a, 0)) && is(m, "klitronid", s(k, "id"))) != null);
            case "setHotelLocks": return setStaffLocks(str(a, 1), a.get(2).getAsJsonArray());
            case "getHotelStaff": return rows(all("staff", x -> is(x, "vendorID", str(a, 0))));
            case "setHotelStaff": return setStaff(a);
            case "deleteHotelStaff": return remove("staff", x -> is(x, "staffid", str(a, 0)));
            case "getHotelTimeZones": return rows(all("timezones", z -> is(z, "vendorid", str(a, 0))));
            case "setHotelTimezone": return setTimeZone(a);
            case "gethotelguests": return hotelGuests(str(a, 0), str(a, 1), a.get(2).getAsInt());
            case "saveHotelGuest": return saveGuest(str(a, 0), a.get(1).getAsJsonObject());
            case "deleteHotelGuest": return remove("guests", g -> is(g, "id", str(a, 1)));
            case "getGuestBookings": return rows(all("bookings", b -> is(b, "guestid", str(a, 0))));
            case "getHotelBookingStatus": return bookingStatus(str(a, 0), a.get(1).getAsLong(), a.get(2).getAsLong());
            case "addGuestBooking": return addBooking(a);
            default: throw new Refused("unknown call " + name);
        }
    }

    // Accounts

    private JsonObject account(String id) throws Refused {
        JsonObject account = find("accounts", a -> is(a, "id", id));
        if (account == null) {
            throw new Refused("no such account");
        }
        return account;
    }

    private JsonElement login(String email, String password) throws Refused {
        JsonObject account = find("accounts", a -> is(a, "email", email));
        if (account == null || !s(account, "password").equals(password)) {
            throw new Refused("Wrong e-mail or password");
        }
        if (!account.get("activated").getAsBoolean()) {
            throw new Refused("Your account is not activated yet");
        }
        return account.get("id");
    }

    private JsonElement registerAccount(JsonArray a) throws Refused {
        String email = a.get(0).getAsString();
        if (find("accounts", x -> is(x, "email", email)) != null) {
            throw new Refused("An account with this e-mail exists already");
        }
        JsonObject account = new JsonObject();
        account.addProperty("id", newId());
        account.addProperty("email", email);
        account.addProperty("password", a.get(1).getAsString());
        account.addProperty("nickname", a.get(2).getAsString());
        account.addProperty("firstname", a.get(3).getAsString());
        account.addProperty("lastname", a.get(4).getAsString());
        account.addProperty("phone", "");
        account.addProperty("activated", false);
        account.addProperty("activation", code(12));
        table("accounts").add(account);
        mail(email, "Activate your account", "/activate?code=" + s(account, "activation"));
        return account.get("id");
    }

    /**
     * With the code last mailed to the account, sets the new password (code 123); otherwise mails
     * a new code (code 120).
     */
    private JsonElement resetPassword(String email, String password, String code) throws Refused {
        JsonObject account = find("accounts", x -> is(x, "email", email));
        if (account == null) {
            throw new Refused("no such account");
        }
        JsonObject result = new JsonObject();
        if (!s(account, "resetcode").isEmpty() && s(account, "resetcode").equals(code)) {
            account.addProperty("password", password);
            account.remove("resetcode");
            result.addProperty("code", 123);
            result.addProperty("message", "The password is changed");
        } else {
            account.addProperty("resetcode", code(5));
            mail(email, "Password reset code", s(account, "resetcode"));
            result.addProperty("code", 120);
            result.addProperty("message", "A new code was sent to your e-mail");
        }
        return result;
    }

    private JsonElement removeuser(String user) throws Refused {
        table("accounts").remove(account(user));
        table("installations").removeIf(i -> is(i, "userid", user));
        return new JsonObject();
    }

    // Locks and installations

    private JsonObject lock(String klitronId) throws Refused {
        JsonObject lock = find("klitrons", k -> is(k, "id", klitronId));
        if (lock == null) {
            throw new Refused("no such lock");
        }
        return lock;
    }

    /** An installation joined with its lock and account, in the keys the app's parser reads. */
    private JsonObject installationRow(JsonObject inst) throws Refused {
        JsonObject lock = lock(s(inst, "klitronid"));
        JsonObject account = find("accounts", a -> is(a, "id", s(inst, "userid")));
        JsonObject row = inst.deepCopy();
        row.addProperty("kkey", s(lock, "kkey"));
        row.addProperty("sn", s(lock, "sn"));
        row.addProperty("tag", s(lock, "tag"));
        row.addProperty("kname", s(lock, "name"));
        row.addProperty("adminid", s(lock, "adminid"));
        row.addProperty("hardware", s(lock, "hardware"));
        row.addProperty("Firmware", s(lock, "Firmware"));
        row.addProperty("NFCsn", s(lock, "NFCsn"));
        row.addProperty("remotePhoneNumber", s(lock, "remotephonenumber"));
        row.addProperty("telnumbers", s(lock, "remotephonenumber"));
        row.addProperty("remoteuserid", s(lock, "remoteuserid"));
        row.addProperty("instdel", inst.get("instcode").getAsInt() == 3);
        row.addProperty("email", account == null ? "" : s(account, "email"));
        row.addProperty("nickname", account == null ? "" : s(account, "nickname"));
        row.addProperty("firstname", account == null ? "" : s(account, "firstname"));
        row.addProperty("lastname", account == null ? "" : s(account, "lastname"));
        row.addProperty("isadmin", s(lock, "adminid").equals(s(inst, "userid")) ? 1 : 0);
        return row;
    }

    /** A new key of the account on the lock. */
    public synchronized JsonObject addInstallation(String userId, String klitronId, String name, double lat, double lon) {
        JsonObject inst = new JsonObject();
        inst.addProperty("instid", newId());
        inst.addProperty("userid", userId);
        inst.addProperty("klitronid", klitronId);
        inst.addProperty("ggname", name);
        inst.addProperty("role", 0);
        inst.addProperty("instcode", 1);
        inst.addProperty("locationlatitude", lat);
        inst.addProperty("locationlongitude", lon);
        inst.addProperty("expmetadata", "");
        inst.addProperty("groupid", "");
        inst.addProperty("upublic", false);
        inst.addProperty("remoteauthor", false);
        table("installations").add(inst);
        return inst;
    }

    private JsonElement getMyKlitrons(String user) throws Refused {
        JsonArray rows = new JsonArray();
        for (JsonObject inst : all("installations", i -> is(i, "userid", user) && i.get("instcode").getAsInt() != 3)) {
            rows.add(installationRow(inst));
        }
        return rows;
    }

    private JsonElement getMyAdminKlitrons(String user) {
        JsonArray rows = new JsonArray();
        for (JsonObject lock : all("klitrons", k -> is(k, "adminid", user))) {
            JsonObject row = new JsonObject();
            row.addProperty("Id", s(lock, "id"));
            row.addProperty("tag", s(lock, "tag"));
            row.addProperty("kkey", s(lock, "kkey"));
            row.addProperty("name", s(lock, "name"));
            row.addProperty("GLBname", s(lock, "GLBname"));
            row.addProperty("password", s(lock, "password"));
            row.addProperty("phoneNumber", s(lock, "remotephonenumber"));
            row.addProperty("NFCsn", s(lock, "NFCsn"));
            rows.add(row);
        }
        return rows;
    }

    // Groups

    /** The account's groups, each with its vendor's name ("" for a group of no vendor). */
    private JsonElement getGroupAdmin(String user) {
        JsonArray rows = new JsonArray();
        for (JsonObject group : all("groups", g -> is(g, "UserID", user))) {
            JsonObject row = group.deepCopy();
            row.addProperty("VendorName", s(group, "VendorName"));
            rows.add(row);
        }
        return rows;
    }

    // To-dos and time

    /**
     * Takes the phone's to-dos (a done one marks the server's as done, an unknown one is added)
     * and answers with the account's to-dos.
     */
    private JsonElement syncPending(String user, JsonArray local) {
        for (JsonElement element : local) {
            JsonObject item = element.getAsJsonObject();
            JsonObject known = find("pending", p -> is(p, "klitronid", s(item, "klitronid"))
                    && is(p, "todocode", s(item, "todocode")) && is(p, "userid", s(item, "userid")));
            if (known == null) {
                JsonObject row = item.deepCopy();
                row.addProperty("id", newId());
                table("pending").add(row);
            } else if (item.get("done").getAsInt() == 1) {
                known.addProperty("done", 1);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject row : all("pending", p -> is(p, "userid", user))) {
            rows.add(row);
        }
        return rows;
    }

    private JsonElement getTimeDate() {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        JsonArray time = new JsonArray();
        time.add(now.getYear());
        time.add(now.getMonthValue());
        time.add(now.getDayOfMonth());
        time.add(now.getHour());
        time.add(now.getMinute());
        time.add(now.getSecond());
        return time;
    }
    // Helpers of the calls

    private static String str(JsonArray a, int i) {
        return a.get(i).isJsonNull() ? "" : a.get(i).getAsString();
    }

    private static JsonArray rows(List<JsonObject> list) {
        JsonArray rows = new JsonArray();
        for (JsonObject row : list) {
            rows.add(row);
        }
        return rows;
    }

    private static JsonElement set(JsonObject row, String key, JsonElement value) {
        row.add(key, value);
        return new JsonObject();
    }

    private JsonElement remove(String table, Predicate<JsonObject> match) {
        table(table).removeIf(match);
        return new JsonObject();
    }

    private JsonObject installation(String instId) throws Refused {
        JsonObject inst = find("installations", i -> is(i, "instid", instId));
        if (inst == null) {
            throw new Refused("no such key");
        }
        return inst;
    }

    // More account calls

    private JsonElement updateUserInfo(String user, JsonArray a) throws Refused {
        JsonObject account = account(user);
        if (find("accounts", x -> is(x, "nickname", str(a, 0)) && !is(x, "id", user)) != null) {
            return new com.google.gson.JsonPrimitive(false);
        }
        account.addProperty("nickname", str(a, 0));
        account.addProperty("firstname", str(a, 1));
        account.addProperty("lastname", str(a, 2));
        account.addProperty("phone", str(a, 3));
        return new com.google.gson.JsonPrimitive(true);
    }

    private JsonElement getaccountID(String email) {
        JsonObject account = find("accounts", x -> is(x, "email", email));
        return new com.google.gson.JsonPrimitive(account == null ? "" : s(account, "id"));
    }

    private JsonElement requestChangeEmail(String user, String email) throws Refused {
        account(user);
        if (find("accounts", x -> is(x, "email", email)) != null) {
            throw new Refused("An account with this e-mail exists already");
        }
        JsonObject operation = new JsonObject();
        operation.addProperty("id", newId());
        operation.addProperty("user", user);
        operation.addProperty("email", email);
        table("operations").add(operation);
        JsonObject result = new JsonObject();
        result.addProperty("code", 100);
        result.addProperty("operation", s(operation, "id"));
        return result;
    }

    /** With the operation of step one and the account's password, the e-mail changes (code 100); else 101. */
    private JsonElement changeEmail(String user, String operationId, String password, String email) throws Refused {
        JsonObject account = account(user);
        JsonObject operation = find("operations", o -> is(o, "id", operationId) && is(o, "user", user) && is(o, "email", email));
        JsonObject result = new JsonObject();
        result.addProperty("operation", operationId);
        if (operation == null || !s(account, "password").equals(password)) {
            result.addProperty("code", 101);
            return result;
        }
        account.addProperty("email", email);
        table("operations").remove(operation);
        result.addProperty("code", 100);
        return result;
    }

    private JsonElement sendAirBNBUser(JsonArray a) throws Refused {
        String email = str(a, 1);
        JsonObject account = find("accounts", x -> is(x, "email", email));
        if (account == null) {
            JsonArray signUp = new JsonArray();
            signUp.add(email);
            signUp.add(code(8));
            signUp.add(email.substring(0, email.indexOf('@')));
            signUp.add(str(a, 2));
            signUp.add(str(a, 3));
            String id = registerAccount(signUp).getAsString();
            account = find("accounts", x -> is(x, "id", id));
            mail(email, "Your password", s(account, "password"));
        }
        JsonObject inst = addInstallation(s(account, "id"), str(a, 0), str(a, 4), a.get(6).getAsDouble(), a.get(5).getAsDouble());
        mail(email, "Welcome", str(a, 7));
        pushTo(s(account, "id"), message(200, "A new key"));
        return inst.get("instid");
    }

    // More lock and key calls

    private JsonElement getAdminKlitrons(String instId, String klitronId) throws Refused {
        JsonArray rows = new JsonArray();
        for (JsonObject inst : all("installations", i -> instId.isEmpty() ? is(i, "klitronid", klitronId) : is(i, "instid", instId))) {
            rows.add(installationRow(inst));
        }
        return rows;
    }

    /** A key of the account on a lock the factory made; the first one paired with the lock is its admin. */
    private JsonElement insertInstallation(JsonArray a) throws Refused {
        String userId = str(a, 0), klitronId = str(a, 1);
        JsonObject lock = lock(klitronId);
        if (s(lock, "adminid").isEmpty()) {
            lock.addProperty("adminid", userId);
        }
        JsonObject inst = addInstallation(userId, klitronId, str(a, 2), a.get(3).getAsDouble(), a.get(4).getAsDouble());
        JsonObject account = find("accounts", x -> is(x, "id", userId));
        if (a.get(5).getAsBoolean() && account != null) {
            addReceiver(klitronId, s(account, "email"));
        }
        pushTo(userId, message(200, "A new key"));
        return inst.get("instid");
    }

    private JsonElement setInstallation(String instId, String key, JsonElement value) throws Refused {
        JsonObject inst = installation(instId);
        inst.add(key, value);
        pushTo(s(inst, "userid"), message(200, "Your key changed"));
        return new JsonObject();
    }

    /**
     * Code 2 from the key's own user removes the key (code 3); from the lock's admin it
     * deactivates it, and 1 activates it again.
     */
    private JsonElement activeInstallation(String user, String instId, int code) throws Refused {
        JsonObject inst = installation(instId);
        return setInstallation(instId, "instcode", new com.google.gson.JsonPrimitive(code == 2 && is(inst, "userid", user) ? 3 : code));
    }

    private JsonElement updatePublic(String accountId, String klitronId, JsonElement value) {
        for (JsonObject inst : all("installations", i -> is(i, "userid", accountId) && is(i, "klitronid", klitronId))) {
            inst.add("upublic", value);
        }
        return new JsonObject();
    }

    private JsonElement sendEmail(String instId, String text) throws Refused {
        JsonObject lock = lock(s(installation(instId), "klitronid"));
        JsonObject admin = find("accounts", x -> is(x, "id", s(lock, "adminid")));
        if (admin != null) {
            mail(s(admin, "email"), "A key was removed from " + s(lock, "GLBname"), text);
        }
        return new JsonObject();
    }

    /** The lock in the keys of AzureLib.klitrons. */
    private JsonElement lockRow(JsonObject lock) {
        if (lock == null) {
            return null;
        }
        JsonObject row = new JsonObject();
        for (String key : new String[]{"tag", "kkey", "name", "GLBname", "password", "NFCsn"}) {
            row.addProperty(key, s(lock, key));
        }
        row.addProperty("Id", s(lock, "id"));
        row.addProperty("phoneNumber", s(lock, "remotephonenumber"));
        JsonObject remote = find("accounts", x -> is(x, "id", s(lock, "remoteuserid")));
        row.addProperty("remoteuserEmail", remote == null ? "" : s(remote, "email"));
        return row;
    }

    private JsonElement updateKlitronAdmin(String klitronId, String accountId, String name) throws Refused {
        JsonObject lock = lock(klitronId);
        lock.addProperty("adminid", accountId);
        if (find("installations", i -> is(i, "klitronid", klitronId) && is(i, "userid", accountId)) == null) {
            addInstallation(accountId, klitronId, name, 0, 0);
        }
        return new com.google.gson.JsonPrimitive(s(lock, "groupid"));
    }

    private JsonElement getKlitronNameUser(String instId) throws Refused {
        JsonObject lock = lock(s(installation(instId), "klitronid"));
        JsonObject row = lockRow(lock).getAsJsonObject();
        row.addProperty("remotephonenumber", s(lock, "remotephonenumber"));
        row.addProperty("welcomemessage", s(lock, "welcomemessage"));
        row.addProperty("welcomeincludlocation", lock.has("welcomeincludlocation") ? lock.get("welcomeincludlocation").getAsInt() : 0);
        return row;
    }

    /**
     * The lock's cloud settings; the remote receiver is an account's e-mail or a device, and the
     * answer is false when an e-mail has no account. Only the lock's admin changes them; anyone else gets false.
     */
    private JsonElement updateLockSettings(String user, JsonArray a) throws Refused {
        JsonObject lock = lock(str(a, 1));
        if (!is(lock, "adminid", user)) {
            return new com.google.gson.JsonPrimitive(false);
        }
        lock.addProperty("GLBname", str(a, 2));
        if (!str(a, 3).isEmpty()) {
            lock.addProperty("password", str(a, 3));
        }
        lock.addProperty("remotephonenumber", str(a, 4));
        lock.addProperty("welcomemessage", str(a, 5));
        lock.add("welcomeincludlocation", a.get(6));
        String remote = str(a, 7);
        if (remote.contains("@")) {
            JsonObject account = find("accounts", x -> is(x, "email", remote));
            lock.addProperty("remoteuserid", account == null ? "" : s(account, "id"));
            lock.addProperty("remotedevice", str(a, 4));
            return new com.google.gson.JsonPrimitive(account != null);
        }
        lock.addProperty("remotedevice", remote);
        return new com.google.gson.JsonPrimitive(true);
    }

    private JsonElement updateNFC(String user, String klitronId, String serial) throws Refused {
        JsonObject lock = lock(klitronId);
        if (!is(lock, "adminid", user)) {
            return new com.google.gson.JsonPrimitive(false);
        }
        lock.addProperty("NFCsn", serial);
        return new com.google.gson.JsonPrimitive(true);
    }

    /**
     * The lock's remote receiver device gets push 300 to open it: 0 sent, 2 no receiver, 4 the
     * user may not open it remotely.
     */
    private JsonElement sendUnlockRemoteCommand(String user, String klitronName) throws Refused {
        JsonObject lock = find("klitrons", k -> is(k, "name", klitronName));
        if (lock == null) {
            throw new Refused("no such lock");
        }
        JsonObject inst = find("installations", i -> is(i, "userid", user) && is(i, "klitronid", s(lock, "id")));
        boolean allowed = is(lock, "adminid", user) || (inst != null && inst.get("remoteauthor").getAsBoolean());
        if (!allowed) {
            return new com.google.gson.JsonPrimitive(4);
        }
        if (s(lock, "remotedevice").isEmpty()) {
            return new com.google.gson.JsonPrimitive(2);
        }
        JsonObject message = message(300, "Open " + klitronName);
        message.addProperty("klitronid", s(lock, "id"));
        message.addProperty("klitronname", klitronName);
        message.addProperty("userid", user);
        pushToDevice(s(lock, "remotedevice"), message);
        return new com.google.gson.JsonPrimitive(0);
    }

    private JsonElement addPending(String klitronId, String accountId, int todo) {
        JsonObject row = new JsonObject();
        row.addProperty("id", newId());
        row.addProperty("klitronid", klitronId);
        row.addProperty("todocode", todo);
        row.addProperty("done", 0);
        row.addProperty("userid", accountId);
        table("pending").add(row);
        pushTo(accountId, message(100, "A new to-do"));
        return new JsonObject();
    }

    // More group calls

    private JsonElement updateSuperUserID(String user, String superUserId) throws Refused {
        JsonObject superUser = find("superusers", u -> is(u, "superuserid", superUserId));
        if (superUser == null) {
            throw new Refused("no such super user");
        }
        superUser.addProperty("UserID", user);
        for (JsonObject group : all("groups", g -> is(g, "SuperUserID", superUserId))) {
            group.addProperty("UserID", user);
        }
        return new JsonObject();
    }

    /** groupId is a group's id or a super user's, whose groups' locks all come back. */
    private JsonElement getGroupKlitron(String groupId, String detailId, String klitronId) {
        JsonArray rows = new JsonArray();
        List<String> groupIds = new ArrayList<>();
        groupIds.add(groupId.toLowerCase());
        for (JsonObject group : all("groups", g -> is(g, "SuperUserID", groupId))) {
            groupIds.add(s(group, "id").toLowerCase());
        }
        for (JsonObject member : all("groupklitrons", g -> groupId.isEmpty()
                ? (detailId.isEmpty() || is(g, "id", detailId)) && is(g, "KlitronID", klitronId)
                : groupIds.contains(s(g, "GroupID").toLowerCase()) && (klitronId.isEmpty() || is(g, "KlitronID", klitronId)))) {
            JsonObject row = member.deepCopy();
            JsonObject group = find("groups", g -> is(g, "id", s(member, "GroupID")));
            row.addProperty("GroupName", group == null ? "" : s(group, "GroupName"));
            rows.add(row);
        }
        return rows;
    }

    private JsonElement renameGroupKlitron(String klitronId, String name) {
        for (JsonObject row : all("groupklitrons", g -> is(g, "KlitronID", klitronId))) {
            row.addProperty("name", name);
        }
        return new JsonObject();
    }

    private JsonElement addKlitronInGroup(JsonArray a) throws Refused {
        JsonObject lock = lock(str(a, 1));
        JsonObject row = new JsonObject();
        row.addProperty("id", newId());
        row.addProperty("GroupID", str(a, 0));
        row.addProperty("KlitronID", str(a, 1));
        row.addProperty("name", str(a, 2));
        row.addProperty("kname", s(lock, "name"));
        row.addProperty("tag", s(lock, "tag"));
        row.addProperty("kkey", s(lock, "kkey"));
        row.addProperty("adminid", s(lock, "adminid"));
        row.add("locationlatitude", a.get(3));
        row.add("locationlongitude", a.get(4));
        table("groupklitrons").add(row);
        return new JsonObject();
    }

    // NFC cards, e-mail receivers, history

    private JsonElement getCards(String klitronId, String serial, String cardId) {
        return rows(all("nfccards", c -> is(c, "klitronID", klitronId) && (serial.isEmpty() || is(c, "serial", serial))
                && (cardId.isEmpty() || is(c, "cardID", cardId.replace("-", "")))));
    }

    private JsonElement registerCard(String klitronId, String serial, boolean active) {
        JsonObject card = new JsonObject();
        card.addProperty("cardID", newId().replace("-", ""));
        card.addProperty("klitronID", klitronId);
        card.addProperty("serial", serial);
        card.addProperty("active", active ? 1 : 0);
        card.addProperty("name", serial);
        table("nfccards").add(card);
        return card.get("cardID");
    }

    private JsonElement addReceiver(String klitronId, String email) {
        JsonObject receiver = new JsonObject();
        receiver.addProperty("id", newId());
        receiver.addProperty("klitronid", klitronId);
        receiver.addProperty("newemail", email);
        table("emailreceivers").add(receiver);
        return receiver.get("id");
    }

    private JsonElement receiverId(String klitronId, String email) {
        JsonObject receiver = find("emailreceivers", r -> is(r, "klitronid", klitronId) && is(r, "newemail", email));
        return new com.google.gson.JsonPrimitive(receiver == null ? "" : s(receiver, "id"));
    }

    /** (klitronId, isAdmin, from, to, user): an admin sees everyone's events, others their own. */
    private JsonElement getHistory(String user, JsonArray a) {
        String klitronId = str(a, 0), byUser = str(a, 4);
        boolean admin = a.get(1).getAsBoolean();
        long from = a.get(2).getAsLong(), to = a.get(3).getAsLong();
        JsonArray rows = new JsonArray();
        for (JsonObject event : all("history", h -> (klitronId.isEmpty() || is(h, "klitronid", klitronId))
                && (admin || is(h, "userid", user)) && (byUser.isEmpty() || is(h, "userid", byUser))
                && (from == 0 && to == 0 || h.get("time").getAsLong() >= from && h.get("time").getAsLong() <= to))) {
            JsonObject row = event.deepCopy();
            JsonObject account = find("accounts", x -> is(x, "id", s(event, "userid")));
            row.addProperty("nickname", account == null ? "" : s(account, "nickname"));
            rows.add(row);
        }
        return rows;
    }

    private JsonElement syncHistory(String user, JsonArray events) {
        for (JsonElement element : events) {
            JsonObject event = element.getAsJsonObject().deepCopy();
            event.addProperty("id", newId());
            if (s(event, "userid").isEmpty()) {
                event.addProperty("userid", user);
            }
            table("history").add(event);
        }
        return new JsonObject();
    }
    // Hotel: a vendor's groups, locks (rooms), staff, time zones, guests and bookings

    private JsonObject hotelGroup(String groupId) throws Refused {
        JsonObject group = find("hgroups", g -> is(g, "gcloudid", groupId));
        if (group == null) {
            throw new Refused("no such group");
        }
        return group;
    }

    /** The vendor's groups, each with its admin and the vendor's admin in the keys the app reads. */
    private JsonElement hotelGroups(String vendorId) {
        JsonObject vendor = find("vendors", v -> is(v, "vendorID", vendorId));
        JsonArray rows = new JsonArray();
        for (JsonObject group : all("hgroups", g -> is(g, "vendorID", vendorId))) {
            JsonObject row = group.deepCopy();
            JsonObject admin = find("accounts", x -> is(x, "id", s(group, "userid")));
            JsonObject vendorAdmin = vendor == null ? null : find("accounts", x -> is(x, "id", s(vendor, "vadminid")));
            row.addProperty("vendorname", vendor == null ? "" : s(vendor, "vendorname"));
            row.addProperty("vtype", 1);
            row.addProperty("vadminid", vendor == null ? "" : s(vendor, "vadminid"));
            row.addProperty("atid", s(group, "userid"));
            row.addProperty("atemail", admin == null ? "" : s(admin, "email"));
            row.addProperty("atfname", admin == null ? "" : s(admin, "firstname"));
            row.addProperty("atlname", admin == null ? "" : s(admin, "lastname"));
            row.addProperty("atnickname", admin == null ? "" : s(admin, "nickname"));
            row.addProperty("vatid", vendor == null ? "" : s(vendor, "vadminid"));
            row.addProperty("vatemail", vendorAdmin == null ? "" : s(vendorAdmin, "email"));
            row.addProperty("vatfname", vendorAdmin == null ? "" : s(vendorAdmin, "firstname"));
            row.addProperty("vatlname", vendorAdmin == null ? "" : s(vendorAdmin, "lastname"));
            rows.add(row);
        }
        return rows;
    }

    /** groupId "" makes a group with its admin and name; either way the selected locks are its members. */
    private JsonElement createOrUpdateGroup(JsonArray a) {
        String groupId = str(a, 2);
        if (groupId.isEmpty()) {
            JsonObject group = new JsonObject();
            groupId = newId();
            group.addProperty("gcloudid", groupId);
            group.addProperty("vendorID", str(a, 0));
            group.addProperty("userid", str(a, 1));
            group.addProperty("gtGroupName", str(a, 3));
            group.addProperty("maingroup", 0);
            table("hgroups").add(group);
        }
        final String id = groupId;
        table("hgroupklitrons").removeIf(m -> is(m, "groupid", id));
        for (JsonElement klitronId : a.get(4).getAsJsonArray()) {
            JsonObject member = new JsonObject();
            member.addProperty("groupid", id);
            member.addProperty("klitronid", klitronId.getAsString());
            table("hgroupklitrons").add(member);
        }
        return new com.google.gson.JsonPrimitive(id);
    }

    /** The vendor's locks in the keys of LatchListItem, selected where the test says. */
    private JsonElement vendorLocks(String vendorId, Predicate<JsonObject> selected) {
        JsonArray rows = new JsonArray();
        for (JsonObject lock : all("klitrons", k -> is(k, "vendorID", vendorId))) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"id", "tag", "name", "GLBname", "adminid", "kkey", "sn"}) {
                row.addProperty(key, s(lock, key));
            }
            row.addProperty("selected", selected.test(lock) ? 1 : 0);
            row.addProperty("INGROUP", selected.test(lock) ? 1 : 0);
            rows.add(row);
        }
        return rows;
    }

    private JsonElement setStaffLocks(String userId, JsonArray locks) {
        table("staffaccess").removeIf(m -> is(m, "userid", userId));
        for (JsonElement klitronId : locks) {
            JsonObject access = new JsonObject();
            access.addProperty("userid", userId);
            access.addProperty("klitronid", klitronId.getAsString());
            table("staffaccess").add(access);
        }
        return new JsonObject();
    }

    /** (cloudid, userid, vendorid, name, timezoneid): cloudid "" adds a staff member. */
    private JsonElement setStaff(JsonArray a) {
        JsonObject staff = find("staff", x -> is(x, "staffid", str(a, 0)));
        if (staff == null) {
            staff = new JsonObject();
            staff.addProperty("staffid", newId());
            table("staff").add(staff);
        }
        JsonObject account = find("accounts", x -> is(x, "id", str(a, 1)));
        staff.addProperty("userid", str(a, 1));
        staff.addProperty("vendorID", str(a, 2));
        staff.addProperty("name", str(a, 3));
        staff.addProperty("timezoneid", str(a, 4));
        staff.addProperty("email", account == null ? "" : s(account, "email"));
        staff.addProperty("fname", account == null ? "" : s(account, "firstname"));
        staff.addProperty("lname", account == null ? "" : s(account, "lastname"));
        staff.addProperty("nickname", account == null ? "" : s(account, "nickname"));
        return staff.get("staffid");
    }

    /** (cloudid, name, from hour, from minute, hours, minutes, vendorid): cloudid "" adds a zone. */
    private JsonElement setTimeZone(JsonArray a) {
        JsonObject zone = find("timezones", z -> is(z, "id", str(a, 0)));
        if (zone == null) {
            zone = new JsonObject();
            zone.addProperty("id", newId());
            zone.addProperty("byVendor", 1);
            table("timezones").add(zone);
        }
        zone.addProperty("name", str(a, 1));
        zone.add("fromhour", a.get(2));
        zone.add("frommin", a.get(3));
        zone.add("tohour", a.get(4));
        zone.add("tomin", a.get(5));
        zone.addProperty("vendorid", str(a, 6));
        return zone.get("id");
    }

    private static final int GUEST_PAGE = 10;

    /** One page (from 1) of the vendor's guests whose name holds the filter; each row carries the total. */
    private JsonElement hotelGuests(String vendorId, String name, int page) {
        List<JsonObject> found = all("guests", g -> is(g, "hotelmanagmentid", vendorId)
                && s(g, "guestfullname").toLowerCase().contains(name.toLowerCase()));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * GUEST_PAGE; i < Math.min(found.size(), page * GUEST_PAGE); i++) {
            JsonObject row = found.get(i).deepCopy();
            row.addProperty("rownum", i + 1);
            row.addProperty("guestsize", found.size());
            List<JsonObject> bookings = all("bookings", b -> is(b, "guestid", s(row, "id")));
            row.addProperty("numofbooking", bookings.size());
            row.addProperty("sumofbookingduration", bookings.stream()
                    .mapToLong(b -> Math.round((b.get("to").getAsLong() - b.get("from").getAsLong()) / 86400000.0)).sum());
            rows.add(row);
        }
        return rows;
    }

    /** The guest as the app sends it (HotelGuest's fields): a new one without guestid. */
    private JsonElement saveGuest(String vendorId, JsonObject sent) {
        JsonObject guest = find("guests", g -> is(g, "id", s(sent, "guestid")));
        if (guest == null) {
            guest = new JsonObject();
            guest.addProperty("id", newId());
            guest.addProperty("created", java.time.LocalDate.now().toString());
            table("guests").add(guest);
        }
        for (String key : new String[]{"fname", "lname", "guestemail", "tel1", "tel2", "address", "city", "state", "zip", "country", "countryid"}) {
            guest.addProperty(key, s(sent, key));
        }
        guest.addProperty("guestfullname", (s(sent, "fname") + " " + s(sent, "lname")).trim());
        guest.addProperty("hotelmanagmentid", vendorId);
        guest.addProperty("guestsize", 1);
        return guest;
    }

    private boolean taken(String klitronId, long from, long to, String except) {
        return find("bookings", b -> is(b, "klitronid", klitronId) && b.get("status").getAsInt() != 3 && !is(b, "id", except)
                && b.get("from").getAsLong() < to && b.get("to").getAsLong() > from) != null;
    }

    /** Per room of the vendor: status 1 and can book when free in [from, to], else 2. */
    private JsonElement bookingStatus(String vendorId, long from, long to) {
        JsonArray rows = new JsonArray();
        for (JsonObject lock : all("klitrons", k -> is(k, "vendorID", vendorId))) {
            boolean free = !taken(s(lock, "id"), from, to, "");
            JsonObject row = new JsonObject();
            row.addProperty("klitronid", s(lock, "id"));
            row.addProperty("klitronname", s(lock, "GLBname"));
            row.addProperty("status", free ? 1 : 2);
            row.addProperty("canBooking", free);
            rows.add(row);
        }
        return rows;
    }

    /**
     * (klitronId, vendorId, guestId, from, to, name, from text, to text, status): the same booking
     * again changes its status; a room taken in those dates is refused.
     */
    private JsonElement addBooking(JsonArray a) throws Refused {
        long from = a.get(3).getAsLong(), to = a.get(4).getAsLong();
        JsonObject booking = find("bookings", b -> is(b, "klitronid", str(a, 0)) && is(b, "guestid", str(a, 2))
                && b.get("from").getAsLong() == from && b.get("to").getAsLong() == to);
        if (booking == null) {
            if (taken(str(a, 0), from, to, "")) {
                throw new Refused("The room is taken in those dates");
            }
            booking = new JsonObject();
            booking.addProperty("id", newId());
            booking.addProperty("klitronid", str(a, 0));
            booking.addProperty("vendorid", str(a, 1));
            booking.addProperty("guestid", str(a, 2));
            booking.addProperty("from", from);
            booking.addProperty("to", to);
            booking.addProperty("klitronname", str(a, 5));
            booking.addProperty("fromstr", str(a, 6));
            booking.addProperty("tostr", str(a, 7));
            table("bookings").add(booking);
        }
        booking.add("status", a.get(8));
        return booking.get("id");
    }
}
