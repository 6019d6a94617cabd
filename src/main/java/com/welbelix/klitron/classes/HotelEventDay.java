/*
 * Extends the calendar library's EventDay with a note and makes it Parcelable. writeToParcel
 * writes the calendar, drawable id and note in that order, and the private Parcel constructor
 * reads them back in the same order, so both must change together.
 */
package com.welbelix.klitron.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.applandeo.materialcalendarview.EventDay;

import java.util.Calendar;

public class HotelEventDay extends EventDay implements Parcelable {

    private String mNote;

    /**
     * Kept here so writeToParcel can write the same id that was passed to the parent constructor.
     */
    private int mDrawableId;

    public HotelEventDay(Calendar day, int drawableId, String note) {
        super(day, drawableId);
        mDrawableId = drawableId;
        mNote = note;
    }

    String getNote() {
        return mNote;
    }

    private HotelEventDay(Parcel in) {
        // Java evaluates arguments left to right, so the reads follow the write order:
        // serializable calendar, then int, then string.
        this((Calendar) in.readSerializable(), in.readInt(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(getCalendar());
        out.writeInt(mDrawableId);
        out.writeString(mNote);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HotelEventDay> CREATOR = new Creator<HotelEventDay>() {
        @Override
        public HotelEventDay createFromParcel(Parcel in) {
            return new HotelEventDay(in);
        }

        @Override
        public HotelEventDay[] newArray(int size) {
            return new HotelEventDay[size];
        }
    };
}
