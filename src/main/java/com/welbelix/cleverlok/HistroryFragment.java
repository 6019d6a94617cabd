/*
 * Shows the access history of one lock or one lock group in a list, lets the user narrow it to a
 * date range, and exports it to a spreadsheet file that is then offered through a share chooser.
 * onCreate resolves the lock from the local database by dataID or the group through Application by
 * GroupID, then requests the history. onCreateView wires the buttons and builds two date dialogs
 * that run as a chain driven by getdatesStep. The to-date listener turns the chosen range into a
 * HistoryFilter and, depending on exportmode, either reloads the list or exports. LatchItem,
 * klitronGroups and klitronid are shared by showhistory and export to pick the ID and the admin
 * flag.
 */
package com.welbelix.cleverlok;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welbelix.Azure.AzureLib;
import com.welbelix.export.ExcelExport;
import com.welbelix.klitron.classes.History;
import com.welbelix.klitron.classes.HistoryFilter;
import com.welbelix.klitron.classes.KlitronGroups;
import com.welbelix.klitron.database.HistroryDataSource;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.lib.KlitronDatePickerDialog;
import com.welbelix.utils.Log;
import com.welbelix.lib.NetworkUtil;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

public class HistroryFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ProgressDialog dialog;
    /**
     * A value of -1 means there is no local latch row, so onCreate, export and showhistory skip
     * the database lookup.
     */
    private long dataID=-1;
    /**
     * This is the identifier sent with history and export requests; when it is empty and dataID is
     * set, it is read from the latch row instead.
     */
    private String klitronid="";
    private String GroupDetailID;
    private String GroupID;
    String kname;
    /**
     * Set only when dataID resolves to a stored latch; a non-null admin latch makes requests use
     * the admin flag.
     */
    private LatchListItem LatchItem=null;
    /**
     * Set only when GroupID is non-empty and Application returns a group; any non-null group makes
     * requests use the admin flag.
     */
    private KlitronGroups klitronGroups=null;
    private String userid="";
    private KlitronDatePickerDialog fromDatePicker;
    private KlitronDatePickerDialog toDatePicker;
    private Calendar fromDateCalendar;
    private Calendar toDateCalendar;
    private String fromDate;
    private String toDate;
    private DatePickerDialog.OnDateSetListener fromDatePickerListener;
    private DatePickerDialog.OnDateSetListener toDatePickerListener;
    /**
     * Step 0 opens the from-date dialog and step 1 the to-date dialog; every path that starts a
     * range choice resets it to 0 first.
     */
    private int getdatesStep =0;
    private ListView ListView;
    /**
     * Decides whether a finished date range reloads the list or exports it; the to-date listener
     * sets it back to normal after each range.
     */
    private Texportmode exportmode=Texportmode.exportmodeNormal;
    public enum Texportmode {
        exportmodeNormal,
        exportmodeExport,
    }

    /**
     * The keys written here must match the ones onCreate reads, including the lower-case "groupid"
     * used for GroupID.
     */
    public static HistroryFragment newInstance(long id,String  klitronid,String GroupDetailID,String GroupID,String kname,String userid) {
        HistroryFragment fragment = new HistroryFragment();
        Bundle args = new Bundle();

        args.putLong("dataID", id);
        args.putString("klitronid", klitronid);
        args.putString("GroupDetailID", GroupDetailID);
        args.putString("groupid", GroupID);
        args.putString("kname", kname);
        args.putString("userid", userid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset first so that, without arguments, dataID stays -1 and no latch lookup happens.
        dataID=-1;
        if (getArguments() != null) {
            dataID = getArguments().getLong("dataID");
            klitronid = getArguments().getString("klitronid");
            GroupDetailID = (getArguments().getString("GroupDetailID", ""));
            GroupID = (getArguments().getString("groupid", ""));
            kname =(getArguments().getString("kname", ""));
            userid =getArguments().getString("userid","");
        }

        // When the stored latch is found, its klitronID and uName replace the passed klitronid and
        // kname.
        if (dataID>-1) {
            LatchesDataSource latchesDataSource = new LatchesDataSource(MainSmartLockActivity.getInstance());
            latchesDataSource.open();
            LatchItem = latchesDataSource.getLatchbyID(dataID);
            latchesDataSource.close();
            if (LatchItem!=null) {
                klitronid =LatchItem.klitronID;
                kname=LatchItem.uName;
            }
        }
        // GroupID defaults to an empty string, so a missing argument skips the group lookup.
        if (GroupID!=null&&GroupID.length()>0) {
            klitronGroups=Application.getKlitronGroups(GroupID);
        }

        // If neither a latch nor a group resolves, the app switches to the doors list. The history
        // request below is then skipped.
        if (klitronGroups==null&&LatchItem==null) {
            MainSmartLockActivity.getInstance().showDoorsFragment();
            return;
        }
        // Passing null makes refreshAll start from an empty filter, adding the user restriction
        // when a userid was given.
        refreshAll(null);
        if (kname!=null&&kname.length()>0)
            MainSmartLockActivity.getInstance().setTitle(kname);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_histrory, container, false);
        ListView= (ListView)view.findViewById(R.id.HistorylistView);
        RelativeLayout toolbarLayout = (RelativeLayout) view.findViewById(R.id.toolbarLayout);
        FloatingActionButton fabexcel= (FloatingActionButton) view.findViewById(R.id.fabexcel);
        // The floating button and excelbutton both open the same export choice dialog.
        fabexcel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            export();
            }
        });
        FloatingActionButton fabrefresh= (FloatingActionButton) view.findViewById(R.id.fabrefresh);
        fabrefresh.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                refreshAll(null);
            }
        });
    FloatingActionButton fabFilter=	(FloatingActionButton) view.findViewById(R.id.fabfilter);
        fabFilter.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Resets the mode as well as the step, so a range picked here reloads the list
                // even if an earlier export by date was left unfinished and left the mode at
                // export.
                getdatesStep=0;
                exportmode=Texportmode.exportmodeNormal;
              showFilterCalDialogs();
            }
        });
       Button excelbutton= (Button)view.findViewById(R.id.excelbutton) ;
        excelbutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                export();
            }
        });
        HistroryDataSource histroryDataSource =new HistroryDataSource(getActivity());
        // 0 means no connectivity
        if(NetworkUtil.getConnectivityStatus(getActivity()) != 0) {
            setNetwork(true);
        }
        else
            setNetwork(false);
        // The date dialogs are created here, and showFilterCalDialogs needs them to exist before
        // any button or retry action calls it.
        setFilterCalDialogs();
       return view;

    }
    /**
     * A step other than 0 or 1 opens no dialog.
     */
    private void showFilterCalDialogs()
    {
        switch (getdatesStep) {
            case 0:
                fromDatePicker.show();
                break;
            case 1:
                toDatePicker.show();
                break;
        }
    }
    private void setFilterCalDialogs()
    {
        // A UTC calendar means the picked fields are read as UTC, so picking 5 March 2021 gives a
        // bound at 2021-03-05 00:00:00.000 UTC.
        fromDateCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        fromDatePickerListener = new DatePickerDialog.OnDateSetListener() {

            // when dialog box is closed, below method will be called.
            public void onDateSet(DatePicker view, int selectedYear,
                                  int selectedMonth, int selectedDay) {
                fromDateCalendar.set(Calendar.YEAR, selectedYear);
                fromDateCalendar.set(Calendar.MONTH, selectedMonth);
                fromDateCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                // Clearing the time fields moves the lower bound to the start of the chosen day,
                // so that whole day is included.
                fromDateCalendar.set(Calendar.SECOND, 0);
                fromDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                fromDateCalendar.set(Calendar.MINUTE, 0);
                fromDateCalendar.set(Calendar.MILLISECOND, 0);
                // MONTH is zero-based, hence the +1: selectedMonth 2 and day 5 give "2021-3-5";
                // the to-date listener rebuilds this string with a timestamp before logging it.
                fromDate = fromDateCalendar.get(Calendar.YEAR) + "-" + (fromDateCalendar.get(Calendar.MONTH) + 1) + "-" + fromDateCalendar.get(Calendar.DAY_OF_MONTH);
                // Moving to step 1 and calling show right away opens the to-date dialog as soon as
                // the from date is set.
                getdatesStep =1;
                showFilterCalDialogs();

            }
        };
        toDateCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        toDatePickerListener = new DatePickerDialog.OnDateSetListener() {

            // when dialog box is closed, below method will be called.
            public void onDateSet(DatePicker view, int selectedYear,
                                  int selectedMonth, int selectedDay) {
                Log.d("fromtodate DAY ",Integer.toString(selectedDay));
                toDateCalendar.set(Calendar.YEAR, selectedYear);
                toDateCalendar.set(Calendar.MONTH, selectedMonth);
                toDateCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                // Seconds, hours and minutes are set to 23:59:59, so the upper bound falls at the
                // end of the chosen day and that day's entries are included.
                toDateCalendar.set(Calendar.SECOND, 59);
                toDateCalendar.set(Calendar.HOUR_OF_DAY, 23);
                toDateCalendar.set(Calendar.MINUTE, 59);
                toDatePicker.getDatePicker().setMinDate(0);
                fromDate = fromDateCalendar.get(Calendar.YEAR) + "-" + (fromDateCalendar.get(Calendar.MONTH) + 1) + "-" + fromDateCalendar.get(Calendar.DAY_OF_MONTH)+" timestamp "+fromDateCalendar.getTimeInMillis();
                toDate = toDateCalendar.get(Calendar.YEAR) + "-" + (toDateCalendar.get(Calendar.MONTH) + 1) + "-" + toDateCalendar.get(Calendar.DAY_OF_MONTH)+" timestamp "+toDateCalendar.getTimeInMillis();
                Log.d("fromtodate ",fromDate);
                Log.d("fromtodate ",toDate);
                long l2a = fromDateCalendar.getTimeInMillis();
                long l2b =toDateCalendar.getTimeInMillis();
                HistoryFilter historyFilter=new HistoryFilter();
                // Both bounds are epoch milliseconds; picking 5 March to 7 March 2021 spans three
                // whole UTC days.
                historyFilter.fromdate=fromDateCalendar.getTimeInMillis();
                historyFilter.todate=toDateCalendar.getTimeInMillis();
                // Only userid is set on this filter; refreshAll additionally sets the type to
                // historyByUser. Either way the history is narrowed to that user.
                if (userid!=null&&userid.length()>0)
                {
                    historyFilter.userid=userid;
                }
                // The same range feeds either the list or the export, depending on which button
                // started the chain.
                switch (exportmode)
                {
                    case exportmodeNormal:
                        refreshAll(historyFilter);
                        break;
                    case exportmodeExport:
                        export(historyFilter);
                        break;

                }

                // Back to normal so that a later retry from the no-data message reloads the list
                // instead of exporting again.
                exportmode =Texportmode.exportmodeNormal;

            }
        };
        // Both dialogs open on today's UTC date, read from the calendars that were just created.
        toDatePicker = new KlitronDatePickerDialog(getContext(), toDatePickerListener, toDateCalendar
                .get(Calendar.YEAR), toDateCalendar.get(Calendar.MONTH),
                toDateCalendar.get(Calendar.DAY_OF_MONTH),"To date");

        fromDatePicker = new KlitronDatePickerDialog(getContext(), fromDatePickerListener, fromDateCalendar
                .get(Calendar.YEAR), fromDateCalendar.get(Calendar.MONTH),
                fromDateCalendar.get(Calendar.DAY_OF_MONTH),"from Date");
        toDatePicker.setTitle("To Date");
        fromDatePicker.setTitle("From Date");
    }

    /**
     * Runs after each successful history response and asks AzureLib to sync history and pending
     * items; its callbacks do nothing, so the list is not redrawn from this sync.
     */
    private void  refresh() {
        AzureLib.getInstance().syncHistorynew(getActivity());
        AzureLib.getInstance().syncPending(new AzureLib.CallBackExecCompleted() {
            @Override
            public void OnCompleted() {
            }

            @Override
            public void OnError(Exception ex) {

            }

            @Override
            public void onNotnetwork() {

            }
        });

    }
    /**
     * The given filter object is changed in place. When userid is set, the filter type becomes
     * historyByUser, which overrides any type the caller chose.
     */
    public void refreshAll(HistoryFilter historyFilter)
    {
        if (historyFilter==null)
           historyFilter =new HistoryFilter();
        if (userid!=null&&userid.length()>0)
        {
            historyFilter.historyFilterType= HistoryFilter.HistoryFilterType.historyByUser;
            historyFilter.userid=userid;
        }
        showhistory(historyFilter);



    }
    /**
     * "By date" reuses the date dialog chain in export mode. "All" exports with a new filter that
     * has no range, and, unlike the by-date path, this path adds no userid.
     */
    private void export() {
        final PrettyDialog pDialog =  new PrettyDialog(getActivity());
        pDialog.setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.historyfilter))
                .setIcon(R.drawable.ic_launcher, R.color.white,new PrettyDialogCallback() {
                    @Override
                    public void onClick() {
                        pDialog.dismiss();
                    }

                }).addButton(getString(R.string.byDate),                    // button text
                R.color.pdlg_color_white,        // button text color
                R.color.pdlg_color_red,         // button background color
                new PrettyDialogCallback() {      // button OnClick listener
                    @Override
                    public void onClick() {
                        pDialog.dismiss();
                        exportmode = Texportmode.exportmodeExport;
                        getdatesStep=0;
                        showFilterCalDialogs();

                    }

                }
        )
                .addButton(getString(R.string.all),                    // button text
                        R.color.pdlg_color_white,        // button text color
                        R.color.pdlg_color_red,         // button background color
                        new PrettyDialogCallback() {      // button OnClick listener
                            @Override
                            public void onClick() {
                                pDialog.dismiss();
                                HistoryFilter fh=new HistoryFilter();
                                export(fh);


                            }

                        }
                ).show();

    }
    /**
     * The ID is resolved as in showhistory, but when it comes out empty, nothing happens here: no
     * progress is shown and no export is started.
     */
    private void export(HistoryFilter historyFilter) {
        String ID="";
        // The latch is looked up again only when dataID is set and klitronid is empty; otherwise
        // the stored klitronid is used.
        if (dataID!=-1&&(klitronid==null||(klitronid!=null&&klitronid.length()<=0))) {
            LatchesDataSource latchesDataSource = new LatchesDataSource(MainSmartLockActivity.getInstance());
            latchesDataSource.open();
            LatchListItem latches = latchesDataSource.getLatchbyID(dataID);
            latchesDataSource.close();
            if (latches!=null) {
               ID =latches.klitronID;
                kname=latches.uName;
            }

        }
        else
          if (klitronid!=null&&klitronid.length()>0)
              ID=klitronid;

        if (ID.length()>0) {

            Boolean b = false;
            // && binds tighter than ||, so the flag is true for an admin latch or for any resolved
            // group.
            if (LatchItem != null && LatchItem.isAdmin() || klitronGroups!=null) {
                b = true;
            }
            // Progress starts before the call, and each of the three callbacks stops it.
            MainSmartLockActivity.getInstance().StartProgress(getString(R.string.exportpleasewait));
             ExcelExport excelExport =new ExcelExport(historyFilter);
             excelExport.export(ID, b, new ExcelExport.onExportComplete() {
                 @Override
                 public void onNotnetwork() {
                     MainSmartLockActivity.getInstance().StopProgress();
                 }

                 @Override
                 public void OnSuccesst(String xlFilepath) {
                     MainSmartLockActivity.getInstance().StopProgress();
                             MainSmartLockActivity.getInstance().showMessageOk("",getString(R.string.exportcompletedsuccessfullyfilename)+xlFilepath+"'");
                             // The path passed here is relative to external storage, under
                             // "/Klitron/", and is built from the same file path the success
                             // message shows.
                             sharefile("/Klitron/"+xlFilepath,"","");
                 }

                 @Override
                 public void OnError(String message,Exception ex) {
                     MainSmartLockActivity.getInstance().StopProgress();
                     MainSmartLockActivity.getInstance().showMessageOk(getString(R.string.export),message);
                 }
             });

        }

    }
    /**
     * This uses the same ID resolution as export, but the request is sent even when the ID is
     * empty.
     */
    public void showhistory(HistoryFilter historyFilter)
    {
        String ID="";
        if (dataID!=-1&&(klitronid==null||(klitronid!=null&&klitronid.length()<=0))) {
            LatchesDataSource latchesDataSource = new LatchesDataSource(MainSmartLockActivity.getInstance());
            latchesDataSource.open();
            LatchListItem latches = latchesDataSource.getLatchbyID(dataID);
            latchesDataSource.close();
            if (latches!=null) {
                ID =latches.klitronID;
                kname=latches.uName;
            }

        }
        else
        if (klitronid!=null&&klitronid.length()>0)
           ID=klitronid;

        Boolean b=false;

        if (LatchItem!=null&&LatchItem.isAdmin()||klitronGroups!=null)
            b=true;
        // A new progress dialog is made for each call and kept in a field so the callbacks can
        // dismiss it.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.please_sync_history));
        dialog.show();
        AzureLib.getInstance().GetHistory(ID, b,historyFilter, new AzureLib.CallBackHistory() {
            @Override
            public void onNotnetwork() {
                dialog.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }

            @Override
            public void OnGetHistrory(List<History> histories) {
                dialog.dismiss();
                // A null or empty result hides the list. The message's retry action restarts date
                // selection at step 0 and keeps the current exportmode.
                if (histories != null && histories.size() > 0) {
                    HistroryListAdapter histroryListAdapter = new HistroryListAdapter(MainSmartLockActivity.getInstance(), R.layout.activity_histrory_list_adapter, histories);
                    ListView.setAdapter(histroryListAdapter);
                    ListView.setVisibility(View.VISIBLE);

                } else {
                    ListView.setVisibility(View.INVISIBLE);
                    MainSmartLockActivity.getInstance().showNetworkMessage(getString(R.string.nodatainselectedperiod), getString(R.string.retry),8000, new MainSmartLockActivity.CallBackNetworkMessage() {
                        @Override
                        public void OnCompleted() {
                            getdatesStep =0;
                            showFilterCalDialogs();
                        }

                    });
                }
                // The sync runs after every successful response, whether rows came back or not.
                refresh();
            }

            @Override
            public void OnError(String message,Exception ex) {
                dialog.dismiss();
                // The error text is posted to the UI thread before it is shown.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainSmartLockActivity.getInstance().showMessageOk("",message);
                    }
                });

            }
        });

    }
    /**
     * The file is resolved against the external storage root. The content Uri is built with an
     * authority made from the package name plus a fixed suffix, and FileProvider needs a provider
     * declared with that authority. If the file does not exist, no share is started.
     */
    private void sharefile(String file, String subject, String catName )
    {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        File logfile =  new File(dir, file);
        String fileName= logfile.getName();
        Uri uri =
                FileProvider.getUriForFile(
                        getContext(),
                        getContext().getApplicationContext().getPackageName() + ".klitron.package.name.provider",
                        logfile);
        Intent i = new Intent(Intent.ACTION_SEND);
        if(logfile.exists())
        {
            i.setType("application/xls");
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.putExtra(Intent.EXTRA_SUBJECT, fileName);
            i.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
            // The read grant lets the app chosen in the chooser open the content Uri.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            MainSmartLockActivity.getInstance().startActivity(Intent.createChooser(i, "Share File"));

        }

    }
    public void setNetwork(boolean b) {
    }

    /**
     * A latch takes priority over a group; when neither was resolved, the method does nothing.
     */
    public void goBack() {
        if (LatchItem!=null) {
            MainSmartLockActivity.getInstance().showEditKlitronFragment(LatchItem.ID);
        }
        else
            if (klitronGroups!=null)
        MainSmartLockActivity.getInstance().showAdminEditKlitronFragment(klitronid,GroupDetailID,GroupID,kname);
    }
}
