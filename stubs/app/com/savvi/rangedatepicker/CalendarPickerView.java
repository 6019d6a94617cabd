/*
 * Stand-in for the range date picker library (not served by any registry): a month calendar on
 * which a first tap picks a day and a second tap stretches the selection into a range. It opens
 * on the month of the days selected.
 */
package com.savvi.rangedatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CalendarPickerView extends FrameLayout {

    public enum SelectionMode { SINGLE, MULTIPLE, RANGE }

    public interface CellClickInterceptor {
        boolean onCellClicked(Date date);
    }

    public interface OnInvalidDateSelectedListener {
        void onInvalidDateSelected(Date date);
    }

    public interface DateSelectableFilter {
        boolean isDateSelectable(Date date);
    }

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode selectionMode) {
            mode = selectionMode;
            return this;
        }

        public FluentInitializer withSelectedDates(Collection<Date> dates) {
            selected.clear();
            for (Date date : dates) {
                // Each preset day goes through the tap path. A day outside min and max, or one the
                // filter rejects, therefore goes to the invalid-date listener and is skipped. The
                // library instead throws IllegalArgumentException for a selected date outside that
                // span.
                performDateClick(date);
            }
            if (!selected.isEmpty()) {
                month.setDate(selected.get(0).getTime());
            }
            return this;
        }
    }

    private final CalendarView month;
    private final List<Date> selected = new ArrayList<Date>();
    private SelectionMode mode = SelectionMode.SINGLE;
    private Date min, max;
    private CellClickInterceptor interceptor;
    private OnInvalidDateSelectedListener invalidListener;
    private DateSelectableFilter filter;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        month = new CalendarView(context);
        month.setOnDateChangeListener((view, year, monthOfYear, dayOfMonth) -> {
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(year, monthOfYear, dayOfMonth);
            performDateClick(day.getTime());
        });
        addView(month);
    }

    public FluentInitializer init(Date minDate, Date maxDate) {
        min = minDate;
        max = maxDate;
        month.setMinDate(minDate.getTime());
        month.setMaxDate(maxDate.getTime());
        return new FluentInitializer();
    }

    /**
     * An empty body in this stub: the days keep the platform CalendarView look, whereas the
     * library builds its day cells through this adapter.
     */
    public void setCustomDayView(DefaultDayViewAdapter adapter) {
    }

    /**
     * Ignored in this stub, whereas the library applies each decorator to every day cell it draws.
     */
    public void setDecorators(List<?> decorators) {
    }

    public void setCellClickInterceptor(CellClickInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void setOnInvalidDateSelectedListener(OnInvalidDateSelectedListener listener) {
        invalidListener = listener;
    }

    public void setDateSelectableFilter(DateSelectableFilter filter) {
        this.filter = filter;
    }

    /**
     * A tap on the day: in range mode a second day makes the range from the first, a third starts
     * again.
     */
    public void performDateClick(Date date) {
        if (interceptor != null && interceptor.onCellClicked(date)) {
            return;
        }
        if ((min != null && date.before(min)) || (max != null && date.after(max)) || (filter != null && !filter.isDateSelectable(date))) {
            if (invalidListener != null) {
                invalidListener.onInvalidDateSelected(date);
            }
            return;
        }
        if (mode != SelectionMode.RANGE || selected.size() != 1) {
            selected.clear();
            selected.add(date);
            return;
        }
        Date first = selected.get(0);
        Date from = first.before(date) ? first : date;
        Date to = first.before(date) ? date : first;
        selected.clear();
        Calendar day = Calendar.getInstance();
        day.setTime(from);
        while (!day.getTime().after(to)) {
            selected.add(day.getTime());
            day.add(Calendar.DATE, 1);
        }
        if (selected.isEmpty() || selected.get(selected.size() - 1).before(to)) {
            selected.add(to);
        }
    }

    public List<Date> getSelectedDates() {
        return Collections.unmodifiableList(new ArrayList<Date>(selected));
    }
}
