/*
 * Stand-in for the app's cloud server, which can't be had here: a small working replacement that
 * keeps accounts, locks, installations (keys), groups and to-dos in memory and answers the calls
 * of com.welbelix.Azure.AzureLib from what it keeps. Each call is POST /api/{call} with a JSON body
 * {"user": account id, "device": device id, "args": [...]}; the answer is {"result": ...} or
 * {"error": message}. Mail it would send (activation links, reset codes) goes to an outbox.
 *
 * Run: java -cp <gson jar> stubs/server/com/welbelix/cloudstub/CloudServer.java [port]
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
        System.out.println("Cloud stand-in on http://localhost:" + server.port() + "/");
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/activate", this::activate);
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
                answer.add("result", call(name, s(request, "user"), args));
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

    private JsonElement getGroupAdmin(String user) {
        JsonArray rows = new JsonArray();
        for (JsonObject group : all("groups", g -> is(g, "UserID", user))) {
            rows.add(group);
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
}
