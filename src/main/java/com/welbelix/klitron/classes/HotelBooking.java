package com.welbelix.klitron.classes;

import java.util.Calendar;

/**
 * A room booking of a hotel guest: the lock (room), the dates and the status the hotel gave it
 * (1 reserved, 2 active, 3 canceled).
 */
public class HotelBooking {

    public enum BookingStatus { bookingReserved, bookingAcive, bookingCanceled, bookingPending, bookingRunning, bookingExpired }

    public String klitronid, klitronname, KlitronName;
    public String fromDate, toDate;
    public Long fromdateLong = 0L, todateLong = 0L;
    public int status;

    public long fromdate() {
        return fromdateLong;
    }

    public long todate() {
        return todateLong;
    }

    /**
     * Canceled, else expired once the stay is over; during the stay an active booking is running
     * and a reserved one pending; before it, active or reserved.
     */
    public BookingStatus getBookingStatus() {
        long now = System.currentTimeMillis();
        if (status == 3) {
            return BookingStatus.bookingCanceled;
        }
        if (now > todate()) {
            return BookingStatus.bookingExpired;
        }
        if (now >= fromdate()) {
            return status == 2 ? BookingStatus.bookingRunning : BookingStatus.bookingPending;
        }
        return status == 2 ? BookingStatus.bookingAcive : BookingStatus.bookingReserved;
    }

    /** The time the given number of days later. */
    public static long addDate(long millis, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.add(Calendar.DATE, days);
        return calendar.getTimeInMillis();
    }
}
