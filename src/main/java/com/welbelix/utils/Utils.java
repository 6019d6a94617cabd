package com.welbelix.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Utils {

    /**
     * The versionName of the installed package, or "" when the package manager does not know it.
     */
    public static String getApplicationVerion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Copies src[from..to) to the start of dest and returns dest; a null dest gets a new array of
     * to - from bytes. Where src ends before to (or before from), only its bytes are copied and dest
     * keeps the rest.
     */
    public static byte[] copyRangeByte(byte[] src, byte[] dest, int from, int to) {
        if (dest == null) {
            dest = new byte[to - from];
        }
        System.arraycopy(src, Math.min(from, src.length), dest, 0, Math.max(0, Math.min(to, src.length) - from));
        return dest;
    }

    /**
     * The key's value as a string; "" when the key is missing or JSON null.
     */
    public static String getFieldStr(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * The key's value as an int; 0 when the key is missing or JSON null.
     */
    public static int getFieldInt(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    /**
     * The lock's battery voltage as a percentage: 5.1 V or less is 0%, 5.7 V or more is 100%.
     */
    public static String BatteryPercent(double volt) {
        double percent = (volt - 5.1) / 0.6 * 100;
        return Math.round(Math.max(0, Math.min(100, percent))) + "%";
    }

    public static String Android_id(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
