/*
 * Models when a limit applies, in one of three modes set by mainselection: always, between two
 * selected dates, or on chosen weekdays inside an hour-and-minute window. setJesonstr loads the
 * state from versioned JSON, and getasjson writes it back as version 3; getasjsonHOTEL writes the
 * same layout but skips the local-to-UTC step. isTimeInRange checks a given moment, while
 * isTimeInRangeNow and expired take the current moment and prefer the application's server time
 * when it is nonzero. The remaining setters and getters read or edit single fields of the selected
 * dates and times through java.util.Calendar, and mikeTimeUtils does the local and UTC
 * conversions.
 */
package com.welbelix.klitron.classes;

import com.google.gson.JsonObject;
import com.welbelix.cleverlok.Application;
import com.welbelix.lib.mikeTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTimeLimit {

	/**
	 * 0 means always in range, 1 the span from selectedDateFrom to selectedDateTo, and 2 the
	 * weekday flags with the hour window; isTimeInRange returns false for any other value, and
	 * expired returns false for every mode but 1.
	 */
	public int mainselection = 0;
	/**
	 * Flags read only in mode 2; each one is written as the value of its own entry, d1 for Monday
	 * through d7 for Sunday.
	 */
	public boolean Monday = false;
	public boolean Tuesday = false;
	public boolean Wednesday = false;
	public boolean Thursday = false;
	public boolean Friday = false;
	public boolean Saturday = false;
	public boolean Sunday = false;
	/**
	 * Read as seconds by fromDateTimeLocal, toDateTimeLocal and the hour and minute setters, which
	 * multiply by 1000; reset and both JSON writers overwrite them with the selected dates.
	 */
	public long fromtime;
	public long totime;

	/**
	 * One window shared by every enabled day in mode 2, defaulting to 9:00 and 5:00; the version 3
	 * and 4 parsers replace it with the d1 entry's values.
	 */
	public int fromHour = 9;
	public int fromMinute = 0;
	public int toHour = 5;
	public int toMinute = 0;

	/**
	 * Milliseconds: the parsers multiply the converted sdates seconds by 1000 and the writers
	 * divide by 1000 again.
	 */
	public long selectedDateFrom;
	public long selectedDateTo;

	/**
	 * Starts from reset's defaults: mode 0, no days enabled and the 9:00 to 5:00 window.
	 */
	public UserTimeLimit() {
		reset();
	}

	/**
	 * Seeds the dates and times, then lets setJesonstr overwrite whatever the JSON supplies; reset
	 * is not called, so on a parse failure or unknown version the field initializers and these
	 * seeds remain.
	 */
	public UserTimeLimit(String sjson) {

		long time = mikeTimeUtils.getUTCNow();
		selectedDateFrom = mikeTimeUtils.getLocalDateAfterTimestamp(0);
		selectedDateTo = mikeTimeUtils.getLocalDateAfterTimestamp(2);

		fromtime = mikeTimeUtils.getLocalDateAfterTimestamp(0);
		totime = mikeTimeUtils.getLocalDateAfterTimestamp(0);

		setJesonstr(sjson);
	}

	/**
	 * Same layout as getasjson, but every stored time is only divided by 1000, with no localToUTC
	 * step.
	 */
	public String getasjsonHOTEL() {

		// Copies the selected dates into fromtime and totime, so each day entry carries the date
		// span rather than the earlier times, and the fields stay changed after the call.
		fromtime = selectedDateFrom;
		totime = selectedDateTo;

		int v = 3;

		JsonObject js = new JsonObject();
		js.addProperty("version", v);
		js.addProperty("main", mainselection);

		JsonObject sdates = new JsonObject();
		sdates.addProperty("fromDate", selectedDateFrom / 1000);
		sdates.addProperty("toDate", selectedDateTo / 1000);
		js.add("sdates", sdates);

		JsonObject obj = new JsonObject();
		obj.add("d1", datejsHOTEL(Monday, fromtime, totime));
		obj.add("d2", datejsHOTEL(Tuesday, fromtime, totime));
		obj.add("d3", datejsHOTEL(Wednesday, fromtime, totime));
		obj.add("d4", datejsHOTEL(Thursday, fromtime, totime));
		obj.add("d5", datejsHOTEL(Friday, fromtime, totime));
		obj.add("d6", datejsHOTEL(Saturday, fromtime, totime));
		obj.add("d7", datejsHOTEL(Sunday, fromtime, totime));
		js.add("date", obj);

		return js.toString();

	}

	/**
	 * Builds the version 3 document that setJesonstr reads back; all seven day entries share the
	 * same times and hour window and differ only in their value flag.
	 */
	public String getasjson() {

		fromtime = selectedDateFrom;
		totime = selectedDateTo;

		int v = 3;

		JsonObject js = new JsonObject();
		js.addProperty("version", v);
		js.addProperty("main", mainselection);

		JsonObject sdates = new JsonObject();
		// The dates are cut to seconds before localToUTC here, while datejs converts first and
		// divides after.
		sdates.addProperty("fromDate", mikeTimeUtils.localToUTC((selectedDateFrom / 1000)));
		sdates.addProperty("toDate", mikeTimeUtils.localToUTC(selectedDateTo / 1000));
		js.add("sdates", sdates);

		JsonObject obj = new JsonObject();
		obj.add("d1", datejs(Monday, fromtime, totime));
		obj.add("d2", datejs(Tuesday, fromtime, totime));
		obj.add("d3", datejs(Wednesday, fromtime, totime));
		obj.add("d4", datejs(Thursday, fromtime, totime));
		obj.add("d5", datejs(Friday, fromtime, totime));
		obj.add("d6", datejs(Saturday, fromtime, totime));
		obj.add("d7", datejs(Sunday, fromtime, totime));
		js.add("date", obj);

		return js.toString();

	}

	/**
	 * One day entry: the flag, both times passed through localToUTC and then cut to seconds, and
	 * the shared hour and minute fields.
	 */
	private JsonObject datejs(Boolean day, long fromTime, long tottime) {
		JsonObject d1 = new JsonObject();
		d1.addProperty("value", day);
		d1.addProperty("fromTime", mikeTimeUtils.localToUTC(fromTime) / 1000);
		d1.addProperty("toTime", mikeTimeUtils.localToUTC(tottime) / 1000);
		d1.addProperty("fromMinute", fromMinute);
		d1.addProperty("toMinute", toMinute);
		d1.addProperty("fromHour", fromHour);
		d1.addProperty("toHour", toHour);
		return d1;
	}

	private JsonObject datejsHOTEL(Boolean day, long fromTime, long tottime) {
		JsonObject d1 = new JsonObject();
		d1.addProperty("value", day);
		d1.addProperty("fromTime", fromTime / 1000);
		d1.addProperty("toTime", tottime / 1000);
		d1.addProperty("fromMinute", fromMinute);
		d1.addProperty("toMinute", toMinute);
		d1.addProperty("fromHour", fromHour);
		d1.addProperty("toHour", toHour);
		return d1;
	}

	/**
	 * Runs the parser for the stored version and then every later one, so version 2 runs three
	 * parsers, version 3 two and version 4 one; any other version, or text that is not JSON with
	 * an int version key, leaves the object unchanged because the exception is swallowed.
	 */
	public void setJesonstr(String jesonstr) {
		try {

			JSONObject json = new JSONObject(jesonstr);
			int v = json.getInt("version");

			switch (v) {
			case 2:
				// Ver2 reads no hour keys, so if a version 2 document lacks fromHour, Ver3 throws
				// after rewriting main, the dates, Monday and the times; the other day flags from
				// Ver2 stay, and the hours keep their earlier values.
				setJesonVer2(json);
				setJesonVer3(json);
				setJesonVer4(json);
				break;
			case 3:
				setJesonVer3(json);
				setJesonVer4(json);
				break;
			case 4:
				setJesonVer4(json);
				break;

			default:
				break;
			}

		}

		catch (JSONException e) {

		}
	}

	/**
	 * Each parser catches its own JSONException, so a missing key stops only that parser, and
	 * every field it set before that key keeps its new value.
	 */
	private void setJesonVer2(JSONObject json) {
		try {

			mainselection = json.getInt("main");

			JSONObject sdate = json.getJSONObject("sdates");
			// sdates holds seconds; utcToLocal converts them and the product gives milliseconds.
			selectedDateFrom = (mikeTimeUtils.utcToLocal(sdate.getLong("fromDate")) * 1000);
			selectedDateTo = (mikeTimeUtils.utcToLocal(sdate.getLong("toDate")) * 1000);

			JSONObject dobj = json.getJSONObject("date");

			JSONObject d1 = dobj.getJSONObject("d1");
			Monday = d1.getBoolean("value");

			// Only d1 supplies times; d2 to d7 contribute just their flags.
			fromtime = (mikeTimeUtils.utcToLocal(d1.getLong("fromTime")) * 1000);
			totime = (mikeTimeUtils.utcToLocal(d1.getLong("toTime")) * 1000);

			JSONObject d2 = dobj.getJSONObject("d2");
			Tuesday = d2.getBoolean("value");

			JSONObject d3 = dobj.getJSONObject("d3");
			Wednesday = d3.getBoolean("value");

			JSONObject d4 = dobj.getJSONObject("d4");
			Thursday = d4.getBoolean("value");

			JSONObject d5 = dobj.getJSONObject("d5");
			Friday = d5.getBoolean("value");

			JSONObject d6 = dobj.getJSONObject("d6");
			Saturday = d6.getBoolean("value");

			JSONObject d7 = dobj.getJSONObject("d7");
			Sunday = d7.getBoolean("value");

		}

		catch (JSONException e) {

		}
	}

	private void setJesonVer3(JSONObject json) {
		try {

			mainselection = json.getInt("main");

			JSONObject sdate = json.getJSONObject("sdates");
			selectedDateFrom = (mikeTimeUtils.utcToLocal(sdate.getLong("fromDate")) * 1000);
			selectedDateTo = (mikeTimeUtils.utcToLocal(sdate.getLong("toDate")) * 1000);

			JSONObject dobj = json.getJSONObject("date");

			JSONObject d1 = dobj.getJSONObject("d1");
			Monday = d1.getBoolean("value");
			fromtime = (mikeTimeUtils.utcToLocal(d1.getLong("fromTime")) * 1000);
			totime = (mikeTimeUtils.utcToLocal(d1.getLong("toTime")) * 1000);
			// The window is taken from d1 alone, whichever days are enabled.
			fromHour = d1.getInt("fromHour");
			fromMinute = d1.getInt("fromMinute");
			toHour = d1.getInt("toHour");
			toMinute = d1.getInt("toMinute");

			JSONObject d2 = dobj.getJSONObject("d2");
			Tuesday = d2.getBoolean("value");

			JSONObject d3 = dobj.getJSONObject("d3");
			Wednesday = d3.getBoolean("value");

			JSONObject d4 = dobj.getJSONObject("d4");
			Thursday = d4.getBoolean("value");

			JSONObject d5 = dobj.getJSONObject("d5");
			Friday = d5.getBoolean("value");

			JSONObject d6 = dobj.getJSONObject("d6");
			Saturday = d6.getBoolean("value");

			JSONObject d7 = dobj.getJSONObject("d7");
			Sunday = d7.getBoolean("value");

		}

		catch (JSONException e) {

		}
	}

	/**
	 * Reads the same keys as setJesonVer3 and runs last for every supported version, so its values
	 * stand whenever it succeeds.
	 */
	private void setJesonVer4(JSONObject json) {
		try {

			mainselection = json.getInt("main");

			JSONObject sdate = json.getJSONObject("sdates");
			selectedDateFrom = (mikeTimeUtils.utcToLocal(sdate.getLong("fromDate")) * 1000);
			selectedDateTo = (mikeTimeUtils.utcToLocal(sdate.getLong("toDate")) * 1000);

			JSONObject dobj = json.getJSONObject("date");

			JSONObject d1 = dobj.getJSONObject("d1");
			Monday = d1.getBoolean("value");
			fromtime = (mikeTimeUtils.utcToLocal(d1.getLong("fromTime")) * 1000);
			totime = (mikeTimeUtils.utcToLocal(d1.getLong("toTime")) * 1000);
			fromHour = d1.getInt("fromHour");
			fromMinute = d1.getInt("fromMinute");
			toHour = d1.getInt("toHour");
			toMinute = d1.getInt("toMinute");

			JSONObject d2 = dobj.getJSONObject("d2");
			Tuesday = d2.getBoolean("value");

			JSONObject d3 = dobj.getJSONObject("d3");
			Wednesday = d3.getBoolean("value");

			JSONObject d4 = dobj.getJSONObject("d4");
			Thursday = d4.getBoolean("value");

			JSONObject d5 = dobj.getJSONObject("d5");
			Friday = d5.getBoolean("value");

			JSONObject d6 = dobj.getJSONObject("d6");
			Saturday = d6.getBoolean("value");

			JSONObject d7 = dobj.getJSONObject("d7");
			Sunday = d7.getBoolean("value");

		}

		catch (JSONException e) {

		}
	}

	/**
	 * A server time of 0 counts as unset, and the device clock is used instead.
	 */
	public boolean isTimeInRangeNow() {

		long time = System.currentTimeMillis();
		if (Application.getInstance().getServertime() != 0)
			time = Application.getInstance().getServertime();

		return isTimeInRange(time);
	}

	/**
	 * Modes 0, 1 and 2 are handled; any other mode returns false.
	 */
	public boolean isTimeInRange(long time) {

		Boolean r = false;

		switch (mainselection) {
		case 0:
			return true;
		case 1:
			return isTimeInRangeOneDates(time);
		case 2:
			return isTimeInRangeWeekDate(time);

		}

		return r;
	}

	/**
	 * Both ends are exclusive: a time exactly equal to the converted start or end is out of range.
	 * The selected dates go through localToUTC before the comparison.
	 */
	private Boolean isTimeInRangeOneDates(long time) {

		Boolean r = false;

		long fromt = mikeTimeUtils.localToUTC(selectedDateFrom);
		long tot = mikeTimeUtils.localToUTC(selectedDateTo);

		if ((time > fromt) && (time < tot)) {
			r = true;
		}

		return r;
	}

	/**
	 * Returns 0 for every mode but 1; in mode 1 it gives the same converted end bound that expired
	 * compares against.
	 */
	public long expiredTime() {
		long r = 0;

		if (mainselection == 1) {
			r = mikeTimeUtils.localToUTC(selectedDateTo);
		}

		return r;
	}

	/**
	 * Only mode 1 can expire, once the current time is past the converted end. A time equal to the
	 * end is not yet expired, though isTimeInRangeOneDates already treats it as out of range.
	 */
	public Boolean expired() {
		Boolean r = false;

		switch (mainselection) {
		case 1:

			// Starts from getUTCNow, where isTimeInRangeNow uses System.currentTimeMillis; a
			// nonzero server time replaces either one.
			long time = mikeTimeUtils.getUTCNow();
			if (Application.getInstance().getServertime() != 0)
				time = Application.getInstance().getServertime();

			long tot = mikeTimeUtils.localToUTC(selectedDateTo);
			if (time > tot)
				r = true;
			break;
		case 2:
			break;
		}
		return r;
	}

	/**
	 * Selects the flag for the weekday of time, which Date.getDay reads in the JVM default zone,
	 * and checks the hour window only when that day is enabled.
	 */
	private Boolean isTimeInRangeWeekDate(long time) {

		Boolean r = false;
		java.util.Date d = new java.util.Date(time);
		// Date.getDay(): 0 = Sunday, 1 = Monday ... 6 = Saturday
		int n = d.getDay();

		switch (n) {

		case 1:
			if (Monday)
				r = isTimeInRangeWeekDateTime(time);
			else
				r = false;
			break;
		case 2:
			if (Tuesday)
				r = isTimeInRangeWeekDateTime(time);
			else
				r = false;
			break;
		case 3:
			if (Wednesday)
				r = isTimeInRangeWeekDateTime(time);
			else
				r = false;
			break;
		case 4:
			if (Thursday)
				r = isTimeInRangeWeekDateTime(time);
			else
				r = false;
			break;
		case 5:
			if (Friday)
				r = isTimeInRangeWeekDateTime(time);
			else
				r = false;
			break;
		case 6:
			if (Saturday)
				r = isTimeInRangeWeekDateTime(time);
			else
				r = false;
			break;
		case 0:
			if (Sunday)
				r = isTimeInRangeWeekDateTime(time);
			else
				r = false;
			break;

		default:
			r = true;
			break;
		}
		return r;

	}

	/**
	 * Both bounds are built on the same calendar date of time from the hour fields, and the test
	 * is strict, so with a 9:00 start a time of exactly 9:00 is out of range.
	 */
	private Boolean isTimeInRangeWeekDateTime(long time) {

		Boolean r = false;

		long fromt = fromDateTimeLocalT(time);
		long tot = toDateTimeLocalT(time);

		if ((time > fromt) && (time < tot)) {
			r = true;
		}

		return r;
	}

	/**
	 * Formats toUTCDayLight of selectedDateFrom as year/month/day with a 12-hour clock and an
	 * AM/PM marker, for example 9:05 PM.
	 */
	public String fromDateTimeStr() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd h:mm a");

		// Set UTC timezone
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(mikeTimeUtils.toUTCDayLight(selectedDateFrom));
		String localTime = sdf.format(c.getTime());

		return localTime;
	}

	public String toDateTimeStr() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd h:mm a");

		// Set UTC timezone
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(mikeTimeUtils.toUTCDayLight(selectedDateTo));
		String localTime = sdf.format(c.getTime());

		return localTime;
	}

	/**
	 * Same as fromDateTimeStr, but with only the time part.
	 */
	public String fromTimeStr() {

		SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");

		// Set UTC timezone
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(mikeTimeUtils.toUTCDayLight(selectedDateFrom));

		String localTime = sdf.format(c.getTime());

		return localTime;
	}

	public String toTimeStr() {

		SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");

		// Set UTC timezone
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(mikeTimeUtils.toUTCDayLight(selectedDateTo));

		String localTime = sdf.format(c.getTime());

		return localTime;
	}

	/**
	 * Takes the year, month and day of time as seen in UTC, sets fromHour and fromMinute on that
	 * date through createTimestamp, then shifts the result with localToUTC; the zero-based
	 * Calendar.MONTH value is passed on unchanged.
	 */
	public long fromDateTimeLocalT(long time) {
		Calendar timeselected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		timeselected.setTimeInMillis(time);

		long r = mikeTimeUtils.createTimestamp(timeselected.get(Calendar.YEAR), timeselected.get(Calendar.MONTH), timeselected.get(Calendar.DAY_OF_MONTH),
				fromHour, fromMinute, 0);

		r = mikeTimeUtils.localToUTC(r);

		return r;
	}

	/**
	 * Mirror of fromDateTimeLocalT, using toHour and toMinute.
	 */
	public long toDateTimeLocalT(long time) {
		Calendar timeselected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		timeselected.setTimeInMillis(time);

		long r = mikeTimeUtils.createTimestamp(timeselected.get(Calendar.YEAR), timeselected.get(Calendar.MONTH), timeselected.get(Calendar.DAY_OF_MONTH),
				toHour, toMinute, 0);

		r = mikeTimeUtils.localToUTC(r);
		return r;
	}

	/**
	 * Joins today's date in the default zone with the hour and minute of fromtime, read as
	 * seconds, and divides createTimestamp's result by 1000.
	 */
	public long fromDateTimeLocal() {

		Calendar today = Calendar.getInstance();

		Calendar timeselected = Calendar.getInstance();
		timeselected.setTimeInMillis(fromtime * 1000);

		long r = mikeTimeUtils.createTimestamp(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
				timeselected.get(Calendar.HOUR_OF_DAY), timeselected.get(Calendar.MINUTE), 0);

		return r / 1000;
	}

	/**
	 * Joins the date of selectedDateTo, read as milliseconds, with the hour and minute of totime,
	 * read as seconds.
	 */
	public long toDateTimeLocal() {

		Calendar timeselectedFrom = Calendar.getInstance();
		timeselectedFrom.setTimeInMillis(selectedDateTo);

		Calendar timeselected = Calendar.getInstance();
		timeselected.setTimeInMillis(totime * 1000);

		long r = mikeTimeUtils.createTimestamp(timeselectedFrom.get(Calendar.YEAR), timeselectedFrom.get(Calendar.MONTH), timeselectedFrom.get(Calendar.DAY_OF_MONTH),
				timeselected.get(Calendar.HOUR_OF_DAY), timeselected.get(Calendar.MINUTE), 0);

		return r / 1000;
	}

	/**
	 * Applies toUTCDayLight to the seconds value from fromDateTimeLocal.
	 */
	public long fromDateTimeUTC() {
		long r = mikeTimeUtils.toUTCDayLight(fromDateTimeLocal());
		return r;
	}

	public long toDateTimeUTC() {

		long r = mikeTimeUtils.toUTCDayLight(toDateTimeLocal());
		return r;
	}

	public void setEndDay(int year2, int month, int day) {

	}

	public void setStartDay(int year2, int month, int day) {

	}

	/**
	 * Sets toHour and also moves totime, read as seconds in the default zone, to that hour on its
	 * own date, keeping its minute and zeroing its seconds; Calendar is lenient by default, so an
	 * hour of 24 rolls into the next day.
	 */
	public void setHourstotime(int hourOfDay) {
		toHour = hourOfDay;

		// create new time
		Calendar timeselected = Calendar.getInstance();
		timeselected.setTimeInMillis(totime * 1000);

		timeselected.set(timeselected.get(Calendar.YEAR), timeselected.get(Calendar.MONTH), timeselected.get(Calendar.DAY_OF_MONTH), hourOfDay,
				timeselected.get(Calendar.MINUTE), 0);
		totime = timeselected.getTimeInMillis() / 1000;

	}

	/**
	 * Minute counterpart of setHourstotime; a minute of 60 rolls into the next hour.
	 */
	public void setMinutestotime(int minute) {
		toMinute = minute;
		// create new time
		Calendar timeselected = Calendar.getInstance();
		timeselected.setTimeInMillis(totime * 1000);

		timeselected.set(timeselected.get(Calendar.YEAR), timeselected.get(Calendar.MONTH), timeselected.get(Calendar.DAY_OF_MONTH),
				timeselected.get(Calendar.HOUR_OF_DAY), minute, 0);
		totime = timeselected.getTimeInMillis() / 1000;
	}

	/**
	 * From-side counterpart of setHourstotime, changing both fromHour and fromtime.
	 */
	public void setHoursfromtime(int hourOfDay) {
		fromHour = hourOfDay;

		// create new time
		Calendar timeselected = Calendar.getInstance();
		timeselected.setTimeInMillis(fromtime * 1000);

		timeselected.set(timeselected.get(Calendar.YEAR), timeselected.get(Calendar.MONTH), timeselected.get(Calendar.DAY_OF_MONTH), hourOfDay,
				timeselected.get(Calendar.MINUTE), 0);
		fromtime = timeselected.getTimeInMillis() / 1000;
	}

	public void setMinutesfromtime(int minute) {
		fromMinute = minute;
		// create new time
		Calendar timeselected = Calendar.getInstance();
		timeselected.setTimeInMillis(fromtime * 1000);

		timeselected.set(timeselected.get(Calendar.YEAR), timeselected.get(Calendar.MONTH), timeselected.get(Calendar.DAY_OF_MONTH),
				timeselected.get(Calendar.HOUR_OF_DAY), minute, 0);
		fromtime = timeselected.getTimeInMillis() / 1000;
	}

	/**
	 * Writes the hour in UTC calendar fields, so fromtimegetHours returns it unchanged: setting 14
	 * reads back as 14. Minutes are kept, seconds set to 0, and existing milliseconds left alone,
	 * because this Calendar.set overload does not touch MILLISECOND.
	 */
	public void setHoursfromSelectFromtime(int hourOfDay) {
		// create new time
		Calendar timeselected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		timeselected.setTimeInMillis(selectedDateFrom);
		timeselected.set(timeselected.get(Calendar.YEAR), timeselected.get(Calendar.MONTH), timeselected.get(Calendar.DAY_OF_MONTH), hourOfDay,
				timeselected.get(Calendar.MINUTE), 0);
		selectedDateFrom = timeselected.getTimeInMillis();
	}

	public void setMinutesfromSelectFromtime(int minute) {
		// create new time
		Calendar timeselected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		timeselected.setTimeInMillis(selectedDateFrom);
		timeselected.set(timeselected.get(Calendar.YEAR), timeselected.get(Calendar.MONTH), timeselected.get(Calendar.DAY_OF_MONTH),
				timeselected.get(Calendar.HOUR_OF_DAY), minute, 0);
		selectedDateFrom = timeselected.getTimeInMillis();
	}

	public void setHoursfromSelectTotime(int hourOfDay) {
		// create new time
		Calendar timeselected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		timeselected.setTimeInMillis(selectedDateTo);
		timeselected.set(timeselected.get(Calendar.YEAR), timeselected.get(Calendar.MONTH), timeselected.get(Calendar.DAY_OF_MONTH), hourOfDay,
				timeselected.get(Calendar.MINUTE), 0);
		selectedDateTo = timeselected.getTimeInMillis();
	}

	public void setMinutesfromSelectTotime(int minute) {
		// create new time
		Calendar timeselected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		timeselected.setTimeInMillis(selectedDateTo);
		timeselected.set(timeselected.get(Calendar.YEAR), timeselected.get(Calendar.MONTH), timeselected.get(Calendar.DAY_OF_MONTH),
				timeselected.get(Calendar.HOUR_OF_DAY), minute, 0);
		selectedDateTo = timeselected.getTimeInMillis();
	}

	/**
	 * Reads the UTC hour of selectedDateTo, matching the UTC writes of setHoursfromSelectTotime.
	 */
	public int totimegetHours() {
		Calendar timeselected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		timeselected.setTimeInMillis(selectedDateTo);

		return timeselected.get(Calendar.HOUR_OF_DAY);
	}

	public int totimegetMinutes() {

		Calendar timeselected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		timeselected.setTimeInMillis(selectedDateTo);
		return timeselected.get(Calendar.MINUTE);
	}

	public int fromtimegetHours() {
		Calendar timeselected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		timeselected.setTimeInMillis(selectedDateFrom);
		return timeselected.get(Calendar.HOUR_OF_DAY);
	}

	public int fromtimegetMinutes() {
		Calendar timeselected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		timeselected.setTimeInMillis(selectedDateFrom);
		return timeselected.get(Calendar.MINUTE);
	}

	/**
	 * Takes the year, month and day of date in the default zone, but keeps the UTC hour and minute
	 * of selectedDateFrom; seconds become 0.
	 */
	public void setSelectedDateFrom(Date date) {
		// create new time
		Calendar timeselected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		timeselected.setTimeInMillis(selectedDateFrom);

		Calendar artdate = Calendar.getInstance();
		artdate.setTime(date);
		timeselected.set(artdate.get(Calendar.YEAR), artdate.get(Calendar.MONTH), artdate.get(Calendar.DAY_OF_MONTH), timeselected.get(Calendar.HOUR_OF_DAY),
				timeselected.get(Calendar.MINUTE), 0);
		selectedDateFrom = timeselected.getTimeInMillis();
	}

	/**
	 * Same rule as setSelectedDateFrom, applied to selectedDateTo.
	 */
	public void SetSelectedDateTo(Date date) {
		// create new time
		Calendar timeselected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		timeselected.setTimeInMillis(selectedDateTo);

		Calendar artdate = Calendar.getInstance();
		artdate.setTime(date);
		timeselected.set(artdate.get(Calendar.YEAR), artdate.get(Calendar.MONTH), artdate.get(Calendar.DAY_OF_MONTH), timeselected.get(Calendar.HOUR_OF_DAY),
				timeselected.get(Calendar.MINUTE), 0);
		selectedDateTo = timeselected.getTimeInMillis();
	}

	/**
	 * Restores mode 0 with all days off and the 9:00 to 5:00 window, sets the selected dates from
	 * getLocalDateAfterTimestamp with 0 and 2 passed through utcToLocal, and copies them into
	 * fromtime and totime.
	 */
	public void reset() {

		fromHour = 9;
		fromMinute = 0;
		toHour = 5;
		toMinute = 0;

		mainselection = 0;
		Monday = false;
		Tuesday = false;
		Wednesday = false;
		Thursday = false;
		Friday = false;
		Saturday = false;
		Sunday = false;

		selectedDateFrom = mikeTimeUtils.utcToLocal(mikeTimeUtils.getLocalDateAfterTimestamp(0));
		selectedDateTo = mikeTimeUtils.utcToLocal(mikeTimeUtils.getLocalDateAfterTimestamp(2));
		fromtime = selectedDateFrom;
		totime = selectedDateTo;

	}

}
