package com.welbelix.klitron.classes;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookings of one guest.
 */
public class HotelBookings {

    public List<HotelBooking> list = new ArrayList<HotelBooking>();
}
