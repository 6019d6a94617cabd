/*
 * Checks connectivity and keeps the downloaded data and its last-update time in files under an app
 * folder. The storage path comes from baseFolder plus names in settings; SaveString and LoadString
 * do all file I/O in UTF-8. Savejson and SaveXML store the data and stamp the date file; ExpData
 * reads that stamp back to decide whether the data is at least a day old.
 */
package com.welbelix.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class utils {

    static int BUFFER_SIZE = 8192;
    /**
     * Charset name passed to both SaveString and LoadString, so files are written and read with
     * the same encoding.
     */
    static String UTF8 = "utf8";


    public static Boolean checkInternet(Context con, String myCondition) {
        Boolean accessWiFi = false;
        Boolean accessgprs = false;
        Boolean access = false;
        //check for wifi
        accessWiFi = checkWiFi(con);
        //with wifi enabled, check for an active network
        if (accessWiFi) accessgprs = isNetworkConnected(con);
        //if both then check that the network is available and connected
        if (accessWiFi && accessgprs)
            access = isNetworkAvailable(con);
        return access;
    }


    public static boolean isInternetAvailable(String anURL) {
        boolean connectionExists = false;

        try {

            InetAddress address = InetAddress.getByName("www.google.com");
            // An InetAddress never equals a String, so the result is true whenever the host name
            // resolves without an exception.
            connectionExists = !address.equals("");
        } catch (Exception e) {
            Log.e("isInternetAvailable", e.toString());
        }
        return connectionExists;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // All three conditions are required; a null active network returns false before the other
        // calls.
        boolean connected = activeNetworkInfo != null &&
                cm.getActiveNetworkInfo().isAvailable() &&
                cm.getActiveNetworkInfo().isConnected();

        return connected;
    }

    public static Boolean checkWiFi(Context con) {
        Boolean accessWiFi = false;
        WifiManager wifiManager = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            accessWiFi = true;
        }
        return accessWiFi;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only checks that some active network exists, not that it is connected.
        boolean isConnected = activeNetwork != null;

        return isConnected;
    }

    public static String baseFolder(Context con) {
        String baseDir;
        String mode = Environment.getExternalStorageState();
        if (mode.equals(Environment.MEDIA_MOUNTED)) {
            // Uses the app's external files directory when storage is mounted, or its internal
            // files directory otherwise.
            baseDir = con.getExternalFilesDir(null).getAbsolutePath();
        } else {
            baseDir = con.getFilesDir().getAbsolutePath();
        }
        File f = new File(baseDir);
        Boolean result = f.isDirectory();
        // The subfolder is only named here; fullDatefileme and fullfileme create it.
        baseDir = baseDir + "/" + settings.Directory;
        return baseDir;
    }

    public static void SaveLastUpdateDate(Context con) throws IOException {
        String fileName = fullDatefileme(con);
        // The pattern must stay the same as the one GetLastUpdateDate parses; it keeps only minute
        // precision.
        String strCurrentDate = new SimpleDateFormat("HH:mm dd/MM/yyyy").format(new Date());
        SaveString(con, strCurrentDate, fileName);
    }

    /**
     * Get last update date
     *
     * @param con
     * @return null if nothing recorded
     * @throws ParseException
     */
    private static Date GetLastUpdateDate(Context con) throws ParseException {
        String fileName = fullDatefileme(con);
        Date tmpDate = null;
        String strNow = LoadString(con, fileName);
        DateFormat df = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        // LoadString returns "" for a missing file, so that case leaves tmpDate null.
        if (!(strNow == null || strNow.isEmpty())) {
            tmpDate = df.parse(strNow);
        }
        return tmpDate;
    }

    /**
     * check if expired by last date, false if not expired
     *
     * @param con
     * @return true if nothing recorded or the last update is a day old or more
     * @throws ParseException
     */
    public static Boolean ExpData(Context con) throws ParseException {
        Boolean ret = true;
        Date DayLast = GetLastUpdateDate(con);
        Date DayNow = new Date();
        if (DayLast != null) {
            // setDate rolls over month ends: a last update at 23:30 on the 31st becomes 23:30 on
            // the 1st of the next month. The data counts as expired once now is not before that
            // time.
            DayLast.setDate(DayLast.getDate() + 1);
            if (DayNow.before(DayLast)) {
                ret = false;
            }
        }
        return ret;
    }

    public static String fullDatefileme(Context con) {
        File theDir = new File(baseFolder(con));
        if (!theDir.exists()) {
            // The mkdirs result is not checked; a failure shows up later, when a file is opened.
            theDir.mkdirs();
        }
        return baseFolder(con) + "/" + settings.Datefilename;
    }

    public static String fullfileme(Context con) {
        File theDir = new File(baseFolder(con));
        if (!theDir.exists()) {
            theDir.mkdirs();
        }
        // The name comes from settings.URLtype, so Savejson and SaveXML write to the same path for
        // a given setting.
        return baseFolder(con) + "/" + settings.filename();
    }

    public static void Savejson(Context con, String str) throws IOException {
        String fileName = fullfileme(con);
        SaveString(con, str, fileName);
        if (!(str == null || str.isEmpty())) {
            // The date is recorded only when there is content; SaveXML below records it even for
            // empty input, which writes nothing.
            SaveLastUpdateDate(con);
        }
    }

    public static void SaveXML(Context con, String str) throws IOException {
        String fileName = fullfileme(con);
        SaveString(con, str, fileName);
        SaveLastUpdateDate(con);
    }

    public static void SaveString(Context con, String str, String filename) throws IOException {
        // Null or empty input leaves any existing file untouched.
        if (!(str == null || str.isEmpty())) {
            try {
                File f = new File(filename);
                if (f.exists()) {
                    Log.i("Save File", "file exists");
                    // Deleting first means the append-mode stream below starts on a new, empty
                    // file, so the content replaces the old file.
                    f.delete();
                }
                Log.i("savestr", String.format("filename: [%s]", filename));
                FileOutputStream fos = new FileOutputStream(f, true);
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos, UTF8));
                try {
                    out.write(str);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Logged and rethrown; other IOExceptions pass to the caller unlogged.
                throw e;
            }
        }
    }

    public static String Loadjson(Context con) {
        String filename = fullfileme(con);
        return LoadString(con, filename);
    }

    public static String LoadXML(Context con) {
        String filename = fullfileme(con);
        return LoadString(con, filename);
    }

    public static String LoadString(Context con, String filename) {
        //  +++ Open file. +++
        String ret = "";
        File f;
        try {
            f = new File(filename);
            // A missing path, a directory or an IOException all give "".
            if (f.isFile()) {
                if (f.exists()) {
                    FileInputStream fis = new FileInputStream(f);
                    BufferedReader rd = new BufferedReader(new InputStreamReader(fis, UTF8));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    try {
                        while ((line = rd.readLine()) != null) {
                            // readLine removes line terminators, so lines are joined with no
                            // separator: "a\nb" loads as "ab".
                            sb.append(line);
                            Log.i("aux", line);
                        }
                    } finally {
                        rd.close();
                    }
                    ret = sb.toString();
                }
            }
        } catch (IOException e) {
            Log.e("STACKOVERFLOW", e.getMessage(), e);
        }
        return ret;
    }

    public static String date2sting(Date date) {
        String ret;
        // Uses the default locale for the month name and the AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat(settings.dateformat);
        ret = sdf.format(date);
        return ret;
    }
}
