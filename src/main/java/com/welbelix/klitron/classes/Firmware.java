package com.welbelix.klitron.classes;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * A lock's firmware: the version it runs, the newest version, and the downloaded update file.
 */
public class Firmware {

    public String hardware, curVer, newVer, stackname, klitronId;
    public String firmwareversion;
    public long downloadid = -1;

    public Firmware(String hardware, String curVer, String newVer, String stackname, String klitronId) {
        this.hardware = hardware;
        this.curVer = curVer;
        this.newVer = newVer;
        this.stackname = stackname;
        this.klitronId = klitronId;
        this.firmwareversion = newVer;
    }

    /**
     * The update file's name: stack, hardware and version, e.g. "stack_H1_2.3.cyacd".
     */
    public String filename() {
        return (stackname == null ? "" : stackname) + "_" + hardware + "_" + firmwareversion + ".cyacd";
    }

    public File firmwareFile(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename());
    }

    public boolean firmwareFileExist(Context context) {
        return firmwareFile(context).exists();
    }

    /**
     * Compares the new version with the current one, number by number: above 0 when the new one
     * is newer, 0 when equal, below 0 when older.
     */
    public int versionCompare() {
        String[] a = newVer == null ? new String[0] : newVer.trim().split("\\.");
        String[] b = curVer == null ? new String[0] : curVer.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
