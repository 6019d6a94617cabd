/*
 * Holds the app's static settings: the supported languages, the data source URLs, the file and
 * folder names used by utils, and the data format choice, which decides which file name is used.
 */
package com.welbelix.lib;

public class settings {

    public static final String defaultLanguage = "en";
    /**
     * language_name and language_code are parallel arrays with 12 entries each, and index i of one
     * matches index i of the other, so both must change together.
     */
    public static  final String[] language_name = {"English", "Ελληνικά", "Deutsch", "Français",
            "Español", "Türk", "Româna",  "日本語", "български език", "Czech", "Portuguese", "العربية"};
    public static  final  String[] language_code = { "en", "el", "de", "fr", "es", "tr", "ro", "ja", "bg", "cs", "pt", "ar"};

    public enum URLtypes{urljson,urlxml};
    public  static URLtypes URLtype = URLtypes.urljson;
    public enum appTypes{appVolunteers,appNews};
    public  static appTypes appType = appTypes.appVolunteers;
    public  static String urlsoap = "https://data.example/u/00000000/vrequests.json";
    public  static String urlRequestsXML = "https://data.example/u/00000000/vrequests.XML";
    public  static String urlRequestsTypeXML = "https://data.example/u/00000000/vrequestypes.XML";
    /**
     * Used by utils.date2sting; it combines 24-hour HH with the AM/PM marker a.
     */
    public  static String dateformat = "dd:MMMM:yyyy HH:mm:ss a";
    public  static String filenamejson = "Voluntteers.json";
    public  static String filenamexml = "Voluntteers.xml";
    public  static String Directory = "Voluntteers";
    public  static String Datefilename = "Voluntteers.date";

    public  static String filename() {
        // Any URLtype other than urljson selects the XML file name.
        if (settings.URLtype == URLtypes.urljson) return filenamejson;
        else return filenamexml;

    }
}
