/*
 * Stand-in for the Azure notification hubs library (a push service that can't be had here): it
 * fetches this device's push messages from the hub address every second and hands each one, as a
 * Bundle of its string keys, to a new instance of the registered handler on the UI thread.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class NotificationsManager {

    private static volatile Context context;
    private static volatile String hub;
    private static volatile Class<? extends NotificationsHandler> handlerClass;
    private static Thread poller;

    public static synchronized void handleNotifications(Context context, String hubUrl, Class<? extends NotificationsHandler> handler) {
        NotificationsManager.context = context;
        NotificationsManager.hub = hubUrl;
        NotificationsManager.handlerClass = handler;
        if (poller == null) {
            poller = new Thread(NotificationsManager::poll, "notifications");
            poller.setDaemon(true);
            poller.start();
        }
    }

    private static void poll() {
        Handler ui = new Handler(Looper.getMainLooper());
        while (true) {
            try {
                Thread.sleep(1000);
                HttpURLConnection connection = (HttpURLConnection) new URL(hub).openConnection();
                String body;
                try (InputStream in = connection.getInputStream()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                final Context target = context;
                final Class<? extends NotificationsHandler> type = handlerClass;
                for (JsonElement message : JsonParser.parseString(body).getAsJsonArray()) {
                    final Bundle bundle = new Bundle();
                    for (Map.Entry<String, JsonElement> entry : message.getAsJsonObject().entrySet()) {
                        bundle.putString(entry.getKey(), entry.getValue().getAsString());
                    }
                    ui.post(() -> {
                        try {
                            type.getDeclaredConstructor().newInstance().onReceive(target, bundle);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                }
            } catch (Exception e) {
                // no hub now: try again later
            }
        }
    }
}
