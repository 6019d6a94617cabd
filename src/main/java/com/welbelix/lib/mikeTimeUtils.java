/*
 * Converts between epoch instants, "local" epoch values shifted by the default zone's offset, date
 * strings and elapsed-time text. toLocal and toUTC work in milliseconds; the DayLight pair guess
 * seconds or milliseconds from the digit count, and getLocalNow, getLocalDateNow,
 * getLocalDateNowA, utcToLocal and localToUTC all go through them. Two static formatters are
 * shared by every method that parses or prints ISO-style or Date.toString-style text, and most of
 * those methods set the formatter's zone just before use, so the zone left behind is whichever the
 * last call chose. Parse failures yield 0, null or false, depending on the method, instead of an
 * exception.
 */
package com.welbelix.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class mikeTimeUtils
{
    /**
     * Its pattern follows the layout of Date.toString, and Locale.US keeps day and month names in
     * English whatever the device locale; getLocalTime and both getLocalTimeString methods set it
     * to the default zone before each use.
     */
    private static SimpleDateFormat LocalTimeFormatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
    /**
     * Its zone is whatever the last caller set: getLocalTimeString and getGMTTime set GMT and
     * getGMTTimeString sets the default zone.
     */
    private static SimpleDateFormat GMTTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Private, so it runs only if this class makes an instance of itself; the static methods that
     * need GMT set it themselves.
     */
    private mikeTimeUtils()
    {
        TimeZone tz = TimeZone.getTimeZone("GMT");
        GMTTimeFormatter.setTimeZone(tz);
    }

    /**
     * The calendar's zone does not affect getTimeInMillis, so this is plain epoch seconds,
     * truncated: 1,700,000,000,999 ms gives 1,700,000,000.
     */
    public static long currentTimeSecsUTC()
    {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000L;
    }
    public static long currentTimeMillisUTC()
    {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
    }

    public static String timeFromUTCSecs(Context c, long secsSince1970)
    {
        // Seconds are turned into milliseconds, then shown as a numeric date and time in the
        // context's locale and the default zone.
        return DateUtils.formatDateTime(c, secsSince1970*1000L, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Month is 0-based, as GregorianCalendar expects. The fields are read in the default zone and
     * the offset is then added back, so the result is the instant whose UTC clock shows the given
     * fields: 12:00 at UTC+2 gives the instant 10:00 UTC, plus 7,200,000 ms, which reads 12:00 in
     * UTC.
     */
    public static long createTimestamp(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = new GregorianCalendar(year, month, day, hour, minute, second);
        long currentmillisTime = cal.getTime().getTime();
        int offesetTime = cal.getTimeZone().getOffset(currentmillisTime);
        return currentmillisTime + offesetTime;
    }
    public static long toLocal(long miliseconds) {
        // Subtracts the default zone's offset at the given value; at UTC+2 this removes 7,200,000
        // ms, undoing toUTC.
        return miliseconds - Calendar.getInstance().getTimeZone().getOffset(miliseconds);
    }
    public static long toLocalDayLight(long miliseconds) {
        Calendar c = Calendar.getInstance();
        // The offset is looked up at the raw input value, whether that value is seconds or
        // milliseconds.
        int offset = c.getTimeZone().getOffset(miliseconds);
        TimeZone timeZone = c.getTimeZone();
        // values of up to 10 digits are taken as seconds, longer ones as milliseconds
        int multiplier = String.valueOf(miliseconds).length() <= 10 ? 1000 : 1;
        // Only for seconds input, and only if the real instant (input × 1000) is in daylight time,
        // one hour (3,600,000 ms) is added. With 1,700,000,000 (10 digits, seconds) in a zone
        // where the lookup above gives 3,600,000 and daylight time applies, the offset becomes
        // 7,200,000 and the method returns 1,700,007,200.
        offset = multiplier > 1 && timeZone.inDaylightTime(new Date(multiplier * miliseconds)) ? (offset + (multiplier * 3600)) : offset;
        // The offset is in milliseconds, so it is divided down to seconds when the input was
        // seconds; for millisecond input it is added unchanged.
        return miliseconds + offset / multiplier;
    }
    public static long toUTC(long miliseconds) {
        // Input and result are in milliseconds; at UTC+2 this adds 7,200,000.
        return miliseconds + Calendar.getInstance().getTimeZone().getOffset(miliseconds);
    }
    public static long toUTCDayLight(long miliseconds) {
        // values of up to 10 digits are taken as seconds, longer ones as milliseconds
        int multiplier = String.valueOf(miliseconds).length() <= 10 ? 1000 : 1;
        Calendar c = Calendar.getInstance();
        TimeZone timeZone = c.getTimeZone();
        // Unlike toLocalDayLight, the offset is looked up at the real instant; at UTC+2 a seconds
        // input loses 7,200,000 / 1000 = 7,200.
        int offset = timeZone.getOffset(multiplier * miliseconds);
        c.getTimeZone().inDaylightTime(new Date(miliseconds * multiplier));
        return miliseconds - offset / multiplier;
    }





    public static String getElapsedTimeMinutesSecondsString(int milis) {
        int minlen=2;
        // Builds the format "%02d", so each part is padded to at least two digits.
        String fmt = String.format("%%0%dd", minlen);
        final int total_secs = milis / 1000;
        String s = String.format(fmt,(total_secs % 60));
        final int total_mins = total_secs / 60;
        // Minutes are not folded into hours: 3,725,000 ms is 3,725 s, which gives "62:05".
        String m = String.format(fmt, total_mins);
        return m+":"+s;
    }

    public static String getTimeAsString(Context c, SimpleDateFormat sdf, long secsSince1970)
    {
        // Changes the zone of the caller's formatter, and the change stays after return.
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(secsSince1970*1000));
    }

    public static boolean isGMTTimeFormat(String dateStr)
    {
        boolean dateParses = false;

        try
        {
            @SuppressWarnings("unused")
            Date dateTest = GMTTimeFormatter.parse(dateStr);
            dateParses = true;
        }
        catch (java.text.ParseException e) {
            //no operation
        }

        // The pattern renders to exactly 20 characters: a four-digit year plus 16 characters of
        // separators, two-digit fields and the trailing Z.
        if (dateStr.length() != 20)
            return false;

        if (dateParses)
            return true;
        return false;
    }

    @SuppressWarnings("deprecation")
    public static long getGMTTime(String gmtDateStr)
    {
        long ts=0;
        Date d;
        try {
            // Reset to GMT because getGMTTimeString leaves the shared formatter in the default
            // zone, which would shift the parsed instant by the local offset.
            GMTTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            d = GMTTimeFormatter.parse(gmtDateStr );
            // Epoch milliseconds; on a parse failure ts stays 0, so a failure cannot be told apart
            // from the epoch itself.
            ts = d.getTime();
        } catch (ParseException e) {
            // An empty string prints only the exception message; other bad input prints the full
            // stack trace.
            if (gmtDateStr.length() > 0)
                e.printStackTrace();
            else
                System.err.println(e.getMessage());
        }
        return ts;
    }
    public static long getLocalTime(String localDateStr)
    {
        Date d;
        long ts=0;
        try {
            LocalTimeFormatter.setTimeZone(TimeZone.getDefault());
            d = LocalTimeFormatter.parse( localDateStr );
            ts = d.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns 0 when parsing fails.
        return ts;
    }

    /*
     *   converts a GMT date string to the local time zone
     *   input date format should be  "yyyy-MM-dd'T'HH:mm:ss'Z'"
     */
    public static String getLocalTimeString(String gmtDateStr)
    {
        // Stays null if parsing fails, unlike getGMTTime, which returns 0.
        String   timeStr = null;
        try
        {
            GMTTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = GMTTimeFormatter.parse(gmtDateStr);

            LocalTimeFormatter.setTimeZone(TimeZone.getDefault());
            // The parsed instant is printed in Date.toString layout in the default zone, e.g.
            // 10:00 GMT appears as 12:00 at UTC+2.
            timeStr = LocalTimeFormatter.format(gmtDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return  timeStr;
    }

    // convert epoch (milliseconds) to string
    public static String getLocalTimeString(long gmtMilliSeconds) {
        LocalTimeFormatter.setTimeZone(TimeZone.getDefault());
        // The long is boxed, and DateFormat.format(Object) accepts a Number as epoch milliseconds.
        String timeStr = LocalTimeFormatter.format(gmtMilliSeconds);
        return timeStr;
    }
    public static String getGMTTimeString(long localMilliSeconds) {
        Calendar cal = Calendar.getInstance();
        // This is the offset at the given instant; at UTC+2 it removes 7,200,000.
        int offset = cal.getTimeZone().getOffset(localMilliSeconds);
        localMilliSeconds -= offset;
        // Formatting in the default zone adds the offset back, so the printed fields are the UTC
        // fields of the input value; at UTC+2, an input whose UTC time is 12:00 prints 12:00
        // followed by the literal Z.
        GMTTimeFormatter.setTimeZone(TimeZone.getDefault());
        String timeStr = GMTTimeFormatter.format(localMilliSeconds);
        return timeStr;
    }
    public static String  UTC2LocalTime(int Year, int Month,int Day, int Hour, int Minute, int Second)
    {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Month arrives 1-based. The fields are read in UTC, and the millisecond
        // field keeps its current value.
        cal.set(Year, Month - 1, Day, Hour, Minute, Second);
        // Formats the UTC-read fields in the default zone, so Hour 10 at UTC+2 shows 12:00:00 in
        // medium style.
        return UTC2LocalTime(cal);
    }

    public static int getTimeOffesetHour()
    {
        final GregorianCalendar cal = new GregorianCalendar();
        // ZONE_OFFSET leaves out daylight saving, and integer division drops part-hours: UTC+5:30
        // is 19,800,000 / 3,600,000 = 5.
        int off = cal.get(Calendar.ZONE_OFFSET)/ 3600000;
        return off;
    }

    public static long getLocalToUtcDelta() {
        Calendar utcCalendar = Calendar.getInstance();
        // clear() also zeroes the millisecond field, so nothing from the current time carries
        // over.
        utcCalendar.clear();
        utcCalendar.set(Calendar.YEAR, 1970);
        utcCalendar.set(Calendar.MONTH, Calendar.JANUARY);
        utcCalendar.set(Calendar.DAY_OF_MONTH, 1);
        utcCalendar.set(Calendar.HOUR_OF_DAY, 0);
        utcCalendar.set(Calendar.MINUTE, 0);
        utcCalendar.set(Calendar.SECOND, 0);
        // Local midnight on the epoch date in the default zone, so the value is the negative of
        // that zone's offset then: -7,200,000 at UTC+2.
        long delta = utcCalendar.getTimeInMillis();
        return delta;
    }

    /*
     * UTC2LocalTime, formats the calendar's time in the default time zone
     * using the medium date and time style
     */
    public static String UTC2LocalTime(Calendar cal)
    {
        GregorianCalendar gc= new GregorianCalendar(TimeZone.getDefault());
        gc.setTimeInMillis(cal.getTimeInMillis());
        // The order and wording of date and time follow the default locale.
        DateFormat sdf = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        return sdf.format(gc.getTime());
    }

    public static String getTimeString(long milliseconds) {
        int seconds = (int) (milliseconds / 1000);
        int hours = seconds / 3600;
        int mins = (seconds % 3600) / 60;
        seconds = seconds % 60;
        // Fields are not zero-padded: 3,725,000 ms gives "1:2:5", and 65,000 ms gives "1:5".
        if (hours == 0) {
            return "" + mins + ":" + seconds;
        } else {
            return "" + hours + ":" + mins + ":" + seconds;
        }
    }
    /*
     * timestamp2String
     */
    @SuppressLint("SimpleDateFormat")
	public
    String UTCtimestamp2TimeZone(long timestamp){
        String ret = "";
        try{
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            calendar.setTimeInMillis(timestamp * 1000);
            // Takes seconds and adds the default zone's offset at that instant before formatting
            // in UTC, so the text shows the local clock: 10:00 UTC prints as 12:00:00 at UTC+2.
            // Any exception leaves the result empty.
            calendar.add(java.util.Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date currenTimeZone = calendar.getTime();
            ret = sdf.format(currenTimeZone);
        }catch (Exception e) {
        }

        return ret ;
    }
    /**
     * Get current time UTC as seconds
     */
    public static long getUTCNow(){
        Calendar calendarNow =  new GregorianCalendar();
        // Same value as currentTimeSecsUTC; the calendar's default zone does not change
        // getTimeInMillis.
        long time = calendarNow.getTimeInMillis() / 1000L;
        return  time;
    }
    public static long getLocalNow(){
        Calendar calendarNow =  new GregorianCalendar();
        long time = calendarNow.getTimeInMillis() / 1000L;
        // Now in seconds has 10 digits, so toLocalDayLight treats it as seconds and adds its
        // computed offset in seconds.
        time = mikeTimeUtils.toLocalDayLight(time);
        return  time;
    }
    public static Date getLocalDateNow(){
        Calendar calendarNow =  new GregorianCalendar();
        long time = calendarNow.getTimeInMillis() / 1000L;
        time = mikeTimeUtils.toLocalDayLight(time);
        // The Date's instant is now moved forward by that offset, not the true current instant.
        Date date =new Date(time * 1000L);
        return date;
    }
    public static Date getLocalDateNowA(){
        Calendar calendarNow =  new GregorianCalendar();
        // Sets today's noon in the default zone; the millisecond field keeps its current value,
        // and the division by 1000 drops it.
        calendarNow.set(calendarNow.get(Calendar.YEAR), calendarNow.get(Calendar.MONTH), calendarNow.get(Calendar.DAY_OF_MONTH),12,00,00);
        long time = calendarNow.getTimeInMillis() / 1000L;
        long local = mikeTimeUtils.toLocalDayLight(time);
        local = local * 1000L;
        Date date =new Date(local);
        return date;
    }
    public static Date getLocalDateYestrday() {
        return getLocalDateAfter(-1);
    };
    public static Date getLocalDateTomorow() {
        return getLocalDateAfter(1);
    };
    public static Date getLocalDateAfter(int after) {
        Calendar calendarNow =  new GregorianCalendar();
        calendarNow.setTimeZone(TimeZone.getDefault());
        // Noon keeps the shifted result on the intended calendar day even on days that are 23 or
        // 25 hours long because of a daylight change.
        calendarNow.set(calendarNow.get(Calendar.YEAR), calendarNow.get(Calendar.MONTH), calendarNow.get(Calendar.DAY_OF_MONTH),12,00,00);
        long time = calendarNow.getTimeInMillis() / 1000L;
        // Whole days are added as 86,400 seconds each: after = -1 moves back 86,400 s and after =
        // 2 moves forward 172,800 s.
        long local = time + after  * 60 * 60 * 24;
        local = local * 1000L;
        Date date =new Date(local);
        return date;
    }
    public static long getLocalDateAfterTimestamp(int after) {
        Calendar calendarNow =  new GregorianCalendar();
        calendarNow.setTimeZone(TimeZone.getDefault());
        calendarNow.set(calendarNow.get(Calendar.YEAR), calendarNow.get(Calendar.MONTH), calendarNow.get(Calendar.DAY_OF_MONTH),12,00,00);
        long time = calendarNow.getTimeInMillis() / 1000L;
        long local = time + after  * 60 * 60 * 24;
        local = local * 1000L;
        // Same computation as getLocalDateAfter, returned as epoch milliseconds and not wrapped in
        // a Date.
        return  local;
    }

    public static long utcToLocal(long timestamp){
        // Subject to the same rule: up to 10 digits means seconds, more means milliseconds.
        return mikeTimeUtils.toLocalDayLight(timestamp);
    }
    public static long localToUTC(long timestamp){
        return mikeTimeUtils.toUTCDayLight(timestamp);
    }
}
