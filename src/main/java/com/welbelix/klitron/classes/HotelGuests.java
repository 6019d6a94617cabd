/*
 * Collects one page of guests for a vendor and name filter and tracks whether that page is the
 * last. addfromobjects parses a JSON array into HotelGuest items and records the total count they
 * carry. islastPage compares that total with the highest row number loaded.
 */
package com.welbelix.klitron.classes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class HotelGuests {
    public List<HotelGuest> list = new ArrayList<HotelGuest>();
    String vendorid;
    int page = 0;
    String guestname = "";
    int guestsize;// number of all guests

    public HotelGuests( String vendorid, int page, String guestname) {
        this.vendorid = vendorid;
        this.page = page;
        this.guestname = guestname;
    }

    public void add(HotelGuest theitem) {
        list.add(theitem);
    }

    public void clear() {
        list.clear();
    }

    public int size() {
        return list.size();
    }

    /**
     * Returns the largest rownum in the list, or 0 when the list is empty.
     */
    public int getLastRow() {
        int value = 0;

        for (HotelGuest theitem : list) {
            if (value < theitem.rownum)
                value = theitem.rownum;
        }
        return value;
    }

    /**
     * For example, guestsize 45 with rows up to 40 gives false, and rows up to 45 give true; an
     * empty list counts as the last page.
     */
    public boolean islastPage() {
        if (list.size() > 0)
            return (guestsize <= getLastRow());
        else
            return true;
    }

    public void addfromobjects(JsonElement guestlist) {
        if (guestlist != null && !guestlist.isJsonNull()) {
            // guestlist must be a JSON array, because Gson's getAsJsonArray throws otherwise, and
            // that throw reaches the caller since it is outside the try.
            JsonArray lists = guestlist.getAsJsonArray();
            if (lists.size() > 0)
                for (int i = 0; i < lists.size(); i++) {
                    JsonObject oneobject = lists.get(i).getAsJsonObject();
                    if (oneobject != null) {
                        try {
                            HotelGuest theitem = new HotelGuest();
                            // Each row repeats the total, so the last row that loads sets guestsize. A
                            // row that returns 0 is not added.
                            int rowsize = theitem.loadbyJsonObject(oneobject);
                            if (rowsize != 0) {
                                guestsize = rowsize;
                                list.add(theitem);
                            }
                        } catch (Exception e) {
                            // A failing row stops the loop, so later rows in the same array are
                            // not read.
                            break;
                        }
                    }
                }
        }
    }

    public HotelGuest get(int index) {
        return list.get(index);
    }
}
