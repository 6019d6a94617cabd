/*
 * Lets an administrator edit one user's time limit, held in a UserTimeLimit model that onCreate
 * builds from the "expmetadata" argument. The mode value mainselection (0, 1 or 2) decides through
 * refreshView whether the range calendar, the from/to time buttons and the weekday toggles are
 * shown. Time pickers, day toggles and the mode toggles write straight into the model. getData
 * copies the calendar's selected range into the model just before saveData sends it with
 * AzureLib.updateUserTimeLimit. Saving happens on every onPause and in goBack, which then returns
 * to the user edit screen.
 */
package com.welbelix.cleverlok;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.datepicker.SublimeDatePicker;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.welbelix.Azure.AzureLib;
import com.welbelix.cleverlok.SublimePicker.SublimePickerFragment;
import com.welbelix.klitron.classes.UserTimeLimit;
import com.welbelix.lib.mikeTimeUtils;
import com.savvi.rangedatepicker.CalendarPickerView;
import com.savvi.rangedatepicker.DefaultDayViewAdapter;
import com.savvyapps.togglebuttonlayout.Toggle;
import com.savvyapps.togglebuttonlayout.ToggleButtonLayout;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class UserLimitFragment extends Fragment {

    private static final String ARG_PARAM1 = "klitronid";
    private static final String ARG_PARAM2 = "userid";
    private static final String ARG_PARAM3 = "expmetadata";
    private String klitronid;
    private boolean showonly;
    private String Groupid;
    private long RowID;
    String kname;
    private String userid;
    private String expmetadata;
    /**
     * Built only in onCreate, and only when arguments exist; onCreateView and every listener read
     * it, so the fragment has to be created through newInstance.
     */
    private UserTimeLimit usertimelimit = null;
    private CalendarPickerView calendar;
    private SublimeDatePicker dpd;
    private LinearLayout timeLayout;
    private Button datefrombutton;
    private Button datetobutton;
    TextView tvRecurrenceOption, tvRecurrenceRule, tvDay, tvMonth, tvYear, tvHour, tvMinute;
    int mDay, mMonth, mYear, mHour, mMinute;
    RelativeLayout rlDateTimeRecurrenceInfo;
    private ToggleButtonLayout toggleButtonLayout;
    /**
     * Only logs the chosen dates and recurrence; neither branch writes anything into
     * usertimelimit.
     */
    SublimePickerFragment.Callback mFragmentCallback = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {

        }

        @Override
        public void onDateTimeRecurrenceSet(SublimePicker sublimeMaterialPicker,
                                            SelectedDate selectedDate,
                                            int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                            String recurrenceRule) {
            Calendar startDate = selectedDate.getStartDate();
            Calendar endDate = selectedDate.getEndDate();
            Calendar begin = selectedDate.getFirstDate();
            Calendar end = selectedDate.getSecondDate();

            // SINGLE logs the start date; RANGE logs the first date together with the end date.
            // Other selection types fall through both cases silently.
            switch (selectedDate.getType()) {
                case SINGLE: {
                    Log.d("startdate ", startDate.getTime().toString());
                }
                break;
                case RANGE: {
                    Log.d("begindate ", begin.getTime().toString());
                    Log.d("enddate ", endDate.getTime().toString());
                }
                break;
            }

            switch (recurrenceOption) {
                case DAILY: {
                    Log.d("recurrence ", "DAILY");
                }
                break;
                case CUSTOM: {

                    Log.d("recurrence ", "CUSTOM");

                } break;
                case YEARLY: {

                    Log.d("recurrence ", "YEARLY");

                } break;
                case WEEKLY: {

                    Log.d("recurrence ", "WEEKLY");

                } break;
                case MONTHLY: {

                    Log.d("recurrence ", "MONTHLY");

                } break;
                case DOES_NOT_REPEAT: {

                    Log.d("recurrence ", "DOES_NOT_REPEAT");
                } break;
            }


        }
        };


    /**
     * The arguments are stored crosswise: param2 goes under the "klitronid" key and param1 under
     * "userid". Callers therefore pass the user id first and the klitron id fourth, the same order
     * goBack later uses for showAdminUserEditFragment.
     */
    public static UserLimitFragment newInstance(String param1, boolean showOnly, String Groupid, String param2, long RowID,String kname,String expmetadata) {
        UserLimitFragment fragment = new UserLimitFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param2);
        args.putString(ARG_PARAM2, param1);
        args.putString(ARG_PARAM3, expmetadata);
        args.putBoolean("showOnly", showOnly);
        // A null group is stored as an empty string, so the Groupid key always holds a non-null
        // value for the length check in onCreate.
        if (Groupid==null)
        args.putString("Groupid","");
        else args.putString("Groupid", Groupid);
        args.putLong("rowID", RowID);
        args.putString("kname", kname);

        fragment.setArguments(args);
        return fragment;
    }

    public UserLimitFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            klitronid = getArguments().getString(ARG_PARAM1);
            userid = getArguments().getString(ARG_PARAM2);
            expmetadata = getArguments().getString(ARG_PARAM3);
            usertimelimit = new UserTimeLimit(expmetadata);
            RowID = getArguments().getLong("rowID");
            showonly = getArguments().getBoolean("showOnly");
            // An empty group string leaves the Groupid field null rather than empty.
            if (getArguments().getString("Groupid").length() > 0)
                Groupid = getArguments().getString("Groupid");
            kname = getArguments().getString("kname", "");

        }
    }

    /**
     * Returning false does not intercept the tap, so the calendar goes on with its normal range
     * selection.
     */
    CalendarPickerView.CellClickInterceptor mCellClickInterceptor = new CalendarPickerView.CellClickInterceptor() {
        @Override
        public boolean onCellClicked(Date date) {

            return false;
        }
    };
    CalendarPickerView.OnInvalidDateSelectedListener mOnInvalidDateListener = new CalendarPickerView.OnInvalidDateSelectedListener() {
        @Override
        public void onInvalidDateSelected(Date date) {

        }
    };
    /**
     * Accepts every date, so the filter blocks no day.
     */
    CalendarPickerView.DateSelectableFilter mDateFilterDisabledAll = new CalendarPickerView.DateSelectableFilter() {
        @Override
        public boolean isDateSelectable(Date date) {
            return true;
        }
    };
    View.OnClickListener mainbuttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The item order fixes the mode numbers: index 0 is without limits, 1 is one time and
            // 2 is every day, the same values refreshView and the toggle layout use.
            CharSequence colors[] = new CharSequence[] {getString(R.string.withoutlimits), getString(R.string.onetime), getString(R.string.everyday)};
            ArrayList<Integer> arryoflists = new ArrayList<>();
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.select))
                    .setSingleChoiceItems(colors, usertimelimit.mainselection, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The choice is written to the model as soon as an item is tapped, so Cancel
                    // does not undo it. The visible panels are not redrawn from this dialog.
                    usertimelimit.mainselection = which;

                }
            })
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int x = usertimelimit.mainselection;
                    dialog.dismiss();
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {


                    dialog.dismiss();
                }
            })
            .create()
            .show();
        }

    };
    View.OnClickListener dateButtonToListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Opens the picker on the stored end time, in 12-hour mode. The chosen hour and minute
            // go into both the to-time and the select-to-time fields, and the button label is then
            // rebuilt from the model. The picker's last two callback values are ignored.
            TimePickerDialog mTimePicker = TimePickerDialog.newInstance(
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(RadialPickerLayout view, int hourOfDay2, int minute2,int second,int h) {
                            Log.d("TimePicker", "Dialog was cancelled");
                            usertimelimit.setHourstotime(hourOfDay2);
                            usertimelimit.setMinutestotime(minute2);
                            usertimelimit.setHoursfromSelectTotime(hourOfDay2);
                            usertimelimit.setMinutesfromSelectTotime(minute2);
                            datetobutton.setText(usertimelimit.toTimeStr());
                        }
                    }, usertimelimit.totimegetHours(), usertimelimit.totimegetMinutes(), false);
            mTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.d("TimePicker", "Dialog was cancelled");
                }
            });
            // Also puts the stored end time on the picker's end-time selector.
            mTimePicker.setEndTime(usertimelimit.totimegetHours(), usertimelimit.totimegetMinutes());
            // Shown through the main activity's fragment manager rather than through this
            // fragment's own manager.
            mTimePicker.show(MainSmartLockActivity.getInstance().getFragmentManager(), "Timepickerdialog");


        }
    };
    View.OnClickListener dateButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirror of the end-time listener for the start time: it fills the from-time and
            // select-from-time fields and relabels the from button. Unlike the end-time picker, no
            // end time is preset here.
            TimePickerDialog mTimePicker = TimePickerDialog.newInstance(
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(RadialPickerLayout view, int hourOfDay2, int minute2,int second,int h) {
                            Log.d("TimePicker", "Dialog was cancelled");
                            usertimelimit.setHoursfromtime(hourOfDay2);
                            usertimelimit.setMinutesfromtime(minute2);
                            usertimelimit.setHoursfromSelectFromtime(hourOfDay2);
                            usertimelimit.setMinutesfromSelectFromtime(minute2);
                            datefrombutton.setText(usertimelimit.fromTimeStr());
                        }
                    }, usertimelimit.fromtimegetHours(), usertimelimit.fromtimegetMinutes(), false);
            mTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.d("TimePicker", "Dialog was cancelled");
                }
            });


            mTimePicker.show(MainSmartLockActivity.getInstance().getFragmentManager(),"Timepickerdialog");


        }
    };




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view and toggle state is restored from usertimelimit. Then the listeners that edit
        // it are attached.
        View v= inflater.inflate(R.layout.fragment_user_limit, container, false);
        timeLayout = v.findViewById(R.id.timelayout);
        RadioButton radioButton =  v.findViewById(R.id.withoutlimits);
        // Exactly one radio button is checked when mainselection is 0, 1 or 2; any other value
        // leaves all three unchecked.
        radioButton.setChecked(usertimelimit.mainselection==0);
        radioButton =  v.findViewById(R.id.onetime);
        radioButton.setChecked(usertimelimit.mainselection==1);
        radioButton =  v.findViewById(R.id.everyday);
        radioButton.setChecked(usertimelimit.mainselection==2);

        SegmentedGroup segmented2 = (SegmentedGroup) v.findViewById(R.id.segmented2);
        segmented2.setTintColor(Color.DKGRAY);
        Button mainbutton = (Button) v.findViewById(R.id.mainbutton);
        mainbutton.setOnClickListener(mainbuttonListener);
        datefrombutton = (Button) v.findViewById(R.id.frombutton);
        datefrombutton.setOnClickListener(dateButtonListener);
        datefrombutton.setText(usertimelimit.fromTimeStr());

        datetobutton = (Button) v.findViewById(R.id.tobutton);
        datetobutton.setOnClickListener(dateButtonToListener);
        datetobutton.setText(usertimelimit.toTimeStr());

        calendar = (CalendarPickerView) v.findViewById(R.id.calendar_view);
        calendar.setCustomDayView(new DefaultDayViewAdapter());
        // Runs before the interceptor, the invalid-date listener and the filter are attached, so
        // the preselected range is set without them.
        setCalendarUI();
        calendar.setCellClickInterceptor(mCellClickInterceptor);
        calendar.setOnInvalidDateSelectedListener(mOnInvalidDateListener);
        calendar.setDateSelectableFilter(mDateFilterDisabledAll);

        toggleButtonLayout = v.findViewById(R.id.toggle_button_layout);
        // day1 to day7 map to Monday to Sunday. The same mapping is used by the listener below.
        toggleButtonLayout.setToggled(R.id.day1, usertimelimit.Monday);
        toggleButtonLayout.setToggled(R.id.day2, usertimelimit.Tuesday);
        toggleButtonLayout.setToggled(R.id.day3, usertimelimit.Wednesday);
        toggleButtonLayout.setToggled(R.id.day4, usertimelimit.Thursday);
        toggleButtonLayout.setToggled(R.id.day5, usertimelimit.Friday);
        toggleButtonLayout.setToggled(R.id.day6, usertimelimit.Saturday);
        toggleButtonLayout.setToggled(R.id.day7, usertimelimit.Sunday);
        toggleButtonLayout.setOnToggledListener(new Function3<ToggleButtonLayout, Toggle, Boolean, Unit>() {

            @Override public Unit invoke(ToggleButtonLayout toggleButtonLayout, Toggle toggle, Boolean aBoolean) {
                // The toggle's new state is copied into the matching weekday flag. Turning a day
                // off stores false.
                if (toggle.getId()==R.id.day1) usertimelimit.Monday = aBoolean;
                if (toggle.getId()==R.id.day2) usertimelimit.Tuesday = aBoolean;
                if (toggle.getId()==R.id.day3) usertimelimit.Wednesday = aBoolean;
                if (toggle.getId()==R.id.day4) usertimelimit.Thursday = aBoolean;
                if (toggle.getId()==R.id.day5) usertimelimit.Friday = aBoolean;
                if (toggle.getId()==R.id.day6) usertimelimit.Saturday = aBoolean;
                if (toggle.getId()==R.id.day7) usertimelimit.Sunday = aBoolean;
                return null;
            }
        });
        Button resetButton = (Button) v.findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the calendar and the two time labels are redrawn after the reset. The mode
                // toggles and the weekday toggles keep showing their old state.
                usertimelimit.reset();
                setCalendarUI();
                datefrombutton.setText(usertimelimit.fromTimeStr());
                datetobutton.setText(usertimelimit.toTimeStr());

            }
        });

        ToggleButtonLayout mainButtonLayout = v.findViewById(R.id.toggle_button_main_layout);
        // Clears any toggled state before marking the current mode. A mainselection outside 0 to 2
        // leaves no mode marked.
        mainButtonLayout.reset();
        switch (usertimelimit.mainselection)
        {
            case 0:
                mainButtonLayout.setToggled(R.id.menuwithoutlimits, true);
                break;
            case 1:
                mainButtonLayout.setToggled(R.id.menuonetime, true);
                break;
            case 2:
                mainButtonLayout.setToggled(R.id.menueveryday, true);
                break;

        }

        mainButtonLayout.setOnToggledListener(new Function3<ToggleButtonLayout, Toggle, Boolean, Unit>() {

            @Override public Unit invoke(ToggleButtonLayout toggleButtonLayout, Toggle toggle, Boolean aBoolean) {
                // The toggled state aBoolean is not checked, so a toggle event on a mode button,
                // whether on or off, sets that mode before the panels are redrawn.
                switch (toggle.getId())
                {
                    case R.id.menuwithoutlimits: usertimelimit.mainselection =0; break;
                    case R.id.menuonetime: usertimelimit.mainselection =1; break;
                    case R.id.menueveryday: usertimelimit.mainselection =2; break;

                }
                refreshView();
                return null;
            }
        });
        // This call has to come after calendar, timeLayout and toggleButtonLayout are assigned
        // above, because refreshView changes their visibility.
        refreshView();

        Button buttontest = (Button) v.findViewById(R.id.buttontest);
        buttontest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Diagnostic path: it stores the calendar range first, then logs local and UTC
                // start and end times, but only in one-time mode.
                getData();
                if (usertimelimit.mainselection==1) {

                    Log.d("usertimelimit ftime", String.valueOf(usertimelimit.fromDateTimeLocal()) + " UTC " + String.valueOf(usertimelimit.fromDateTimeUTC()));
                    Log.d("usertimelimit ttime ", String.valueOf(usertimelimit.toDateTimeLocal()) + " UTC " + String.valueOf(usertimelimit.toDateTimeUTC()));
                }

            }
        });
        return v;
    }

    /**
     * The calendar runs from the epoch (new Date(0L)) to ten years after today. For example,
     * opened during year Y, the last month on offer falls in year Y+10.
     */
    private void setCalendarUI() {
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 10);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -10);




        // The stored from and to values are converted by mikeTimeUtils.toUTCDayLight and read
        // through a UTC calendar. The two resulting Dates become the preselected range ends.
        Calendar temp = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        temp.setTimeInMillis(mikeTimeUtils.toUTCDayLight(usertimelimit.selectedDateFrom));
        java.util.Date d1 = temp.getTime();
        ArrayList<Date> arrayList = new ArrayList<>();
        arrayList.add(d1);
        temp.setTimeInMillis(mikeTimeUtils.toUTCDayLight(usertimelimit.selectedDateTo));
        java.util.Date d2 = temp.getTime();
        arrayList.add(d2);
        calendar.setDecorators(Collections.emptyList());
        // Calling init again, as the reset button does, rebuilds the calendar with the model's
        // current range in RANGE mode.
        calendar.init(new Date(0L), nextYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.RANGE).withSelectedDates(arrayList);
    }

    /**
     * Mode 0 hides the calendar, the times and the weekdays. Mode 1 shows the calendar and the
     * times. Mode 2 shows the times and the weekdays. Any other value leaves visibility as it was.
     */
    void refreshView()
    {
        switch (usertimelimit.mainselection) {
            case 0:
                calendar.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
                toggleButtonLayout.setVisibility(View.GONE);
                break;
            case 1:
                calendar.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.VISIBLE);
                toggleButtonLayout.setVisibility(View.GONE);
                break;
            case 2:

                calendar.setVisibility(View.GONE);
                timeLayout.setVisibility(View.VISIBLE);
                toggleButtonLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPause() {
        // Saves on every pause, with a callback that ignores both the network and the completion
        // results, so a failed save here goes unreported.
        saveData(new AzureLib.CallBackCompleted() {
            @Override
            public void OnCompleted(Exception e) {

            }
            @Override
            public void onNotnetwork() {

            }
        });
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



    private void showD()
    {
        // Starts the dialog on today's UTC date. Calendar.MONTH is zero-based, the same as
        // DatePickerDialog's month argument. The date chosen is only logged.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Log.d("Orignal", "Got clicked");
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        datePickerDialog.show();

    }
    Pair<Boolean, SublimeOptions> getOptions() {
        SublimeOptions options = new SublimeOptions();

        // Set options
        options.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        options.setPickerToShow(SublimeOptions.Picker.TIME_PICKER);
        options.setPickerToShow(SublimeOptions.Picker.REPEAT_OPTION_PICKER);

        int displayOptions = 7;


        // Presets a custom recurrence in iCalendar RRULE form: weekly on Tuesday, Thursday and
        // Saturday, with weeks starting on Monday.
        options.setRecurrenceParams(
                SublimeRecurrencePicker.RecurrenceOption.CUSTOM,
                "FREQ=WEEKLY;WKST=MO;BYDAY=TU,TH,SA"
        );

        options.setDisplayOptions(displayOptions);


        // The first value of the pair is always true.
        return new Pair<>(true, options);
    }
    private void getData()
    {
        List<Date> dates = calendar.getSelectedDates();
        // With nothing selected, the model keeps its earlier from and to dates.
        if (dates.size()<1)
            return;

        Date d1 =dates.get(0);;

        Date d2 = dates.get(dates.size()-1);
        // The first selected date becomes the start and the last one the end. A single selected
        // day therefore gives equal start and end dates.
        usertimelimit.setSelectedDateFrom(dates.get(0));
        usertimelimit.SetSelectedDateTo(dates.get(dates.size()-1));

    }



    public void goBack()
    {
        // The progress dialog stays up until the save reports back. Both outcomes dismiss it and
        // return to the user edit screen, and any exception is ignored.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        saveData(new AzureLib.CallBackCompleted() {
            @Override
            public void onNotnetwork() {
                progressDialog.dismiss();
                MainSmartLockActivity.getInstance().showAdminUserEditFragment(userid,  showonly, Groupid,  klitronid,  RowID, kname);
            }

            @Override
            public void OnCompleted(Exception e) {
                progressDialog.dismiss();
                MainSmartLockActivity.getInstance().showAdminUserEditFragment(userid,  showonly, Groupid,  klitronid,  RowID, kname);
            }
        });
    }
    private void saveData(final AzureLib.CallBackCompleted listener)
    {

        // Pulls the current calendar range into the model first, so a range selected since the
        // last save is included.
        getData();
        // Both results from AzureLib are passed on to listener unchanged, so listener must not be
        // null.
        AzureLib.getInstance().updateUserTimeLimit(userid,klitronid,usertimelimit, new AzureLib.CallBackCompleted() {
            @Override
            public void onNotnetwork() {
                listener.onNotnetwork();
            }

            @Override
            public void OnCompleted(Exception e) {
                listener.OnCompleted(e);
            }
        });





    }
}
