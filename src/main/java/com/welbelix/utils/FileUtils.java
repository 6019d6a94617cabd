package com.welbelix.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores key/value info in a json file on external storage
 *
 */
public class FileUtils {

    /**
     * Write a value asociate to a key in a json object and write to file
     * @param key key of value
     * @param value value to write to a key
     */
    public void writeInfoToFile(String key, String value)
    {
        // An existing non-empty value is kept; the new value is stored only when the key is
        // missing or empty.
        String previous = readInfoFile(key);
        JSONObject json = readInfoJson();
        if (json == null)
        {
            json = new JSONObject();
        }
        if (previous == null || previous.length() == 0)
        {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The whole object is written back even when nothing changed.
        writeInfoToFile_(json.toString());
    }

    /**
     * Read a value associate to a key in json object
     * @param key key to get value
     * @return value associate a key
     */
    public static String readInfoFile(String key)
    {
        String value;
        JSONObject json = readInfoJson();
        // Null means the file held text that did not parse.
        if (json != null)
        {
            try {
                if( json.has(key) ) {
                    value = json.getString(key);
                } else {
                    // A missing key, a read failure and a stored empty string all give "".
                    value = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                value = "";
            }
        }else {
            value = "";
        }
        return value;
    }

    /**
     * Read all data in file and generate a json object
     * @return json object
     */
    private static JSONObject readInfoJson() {
        JSONObject json = null;
        String jsonstr = readInfoFile_();
        // A missing or empty file yields an empty object.
        if (jsonstr!=null && jsonstr.length() > 0) {
            try {
                json = new JSONObject(jsonstr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            json = new JSONObject();
        }
        return json;
    }

    /**
     * Write string data in a file
     * @param data String data to write in file
     */
    private void writeInfoToFile_(String data) {
        try {
            FileOutputStream fos = new FileOutputStream( getInfoFile() );
            try {
                fos.write( data.getBytes() );
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Read info data saved in file
     * @return string data in info file
     */
    private static String readInfoFile_() {
        String ret = "";
        final File file = getInfoFile();
        if ( file.exists() ) {
            try {
                // The whole file is read in one call into a buffer of its length.
                int size = (int)file.length();
                FileInputStream fis = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[size];
                    fis.read(buffer);
                    ret = new String(buffer);
                } finally {
                    fis.close();
                }
            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
                ret = "";
            }
        }
        return ret;
    }

    /**
     * Get the info file, creating its folder if needed
     * @return info file
     */
    private static File getInfoFile() {
        // One folder under the external storage root; mkdir creates only that level and its result
        // is ignored, so an existing folder is fine.
        File folder = new File( Environment.getExternalStorageDirectory(), ".klitron" );
        folder.mkdir();

        return new File( folder, ".klitron.dat");
    }

}
