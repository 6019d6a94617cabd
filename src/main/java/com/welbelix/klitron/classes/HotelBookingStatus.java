package com.welbelix.klitron.classes;

/**
 * Whether a room (lock) can be booked for the asked dates: status 1 with canBooking means free.
 */
public class HotelBookingStatus {

    public String klitronid, klitronname;
    public int status;
    public boolean canBooking;
}
