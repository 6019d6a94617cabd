/*
 * Draws one lock's battery history as a line chart: onCreateView pulls every history event from
 * the local database and keeps this lock's readings, then the inner Chart view joins them with
 * straight segments. Both share the readings list.
 */
package com.welbelix.cleverlok;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welbelix.klitron.classes.History;
import com.welbelix.klitron.database.HistroryDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery of a lock over time, as a line through the battery readings of its history.
 */
public class BatteryChartFragment extends Fragment {

    /** Readings at or under this are "no reading". */
    private static final double NO_BATTERY = 0.1;

    final List<Double> readings = new ArrayList<Double>();

    public static BatteryChartFragment newInstance(String klitronId) {
        BatteryChartFragment fragment = new BatteryChartFragment();
        Bundle args = new Bundle();
        args.putString("klitronid", klitronId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String klitronId = getArguments().getString("klitronid", "");
        HistroryDataSource history = new HistroryDataSource(getActivity());
        history.open();
        // Cleared so that a recreated view does not add to the readings left from the previous
        // one.
        readings.clear();
        for (History event : history.getAll()) {
            if (klitronId.equals(event.klitronid) && event.battery > NO_BATTERY) {
                // Inserting at the front reverses the order in which getAll returns the events.
                readings.add(0, event.battery);
            }
        }
        history.close();
        return new Chart(getActivity());
    }

    private class Chart extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Chart(Context context) {
            super(context);
            paint.setColor(Color.rgb(30, 110, 180));
            paint.setStrokeWidth(4);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The scale is fixed, with 6.0 at the top and 5.0 at the bottom, so a reading of 5.5
            // on a 200-pixel-high view lands at y 100.
            double min = 5.0, max = 6.0;
            // Starts at 1 and joins each reading to the one before it, so with fewer than two
            // readings nothing is drawn and size minus one is never used as a divisor.
            for (int i = 1; i < readings.size(); i++) {
                // Readings are spaced evenly across the width: three of them on a 300-pixel-wide
                // view sit at x 0, 150 and 300.
                float x0 = getWidth() * (i - 1) / (float) (readings.size() - 1);
                float x1 = getWidth() * i / (float) (readings.size() - 1);
                float y0 = (float) (getHeight() * (max - readings.get(i - 1)) / (max - min));
                float y1 = (float) (getHeight() * (max - readings.get(i)) / (max - min));
                canvas.drawLine(x0, y0, x1, y1, paint);
            }
        }
    }
}
