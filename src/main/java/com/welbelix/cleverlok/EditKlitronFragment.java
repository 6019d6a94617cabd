/*
 * Shows one latch's stored record and its live device readings, and lets the user edit it.
 * newInstance puts the row id into the arguments, onCreate reads it back, and onCreateView loads
 * the latch, hides every info section and asks the activity to start reading the device over
 * Bluetooth. The activity then pushes values in through the public setters, and each setter
 * reveals its own section, so they need the views bound in onCreateView. When the map is ready, a
 * GoogleApiClient is built and connected, onConnected starts fused location updates that move a
 * current-position marker, and onPause disconnects the client.
 */
package com.welbelix.cleverlok;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welbelix.Azure.AzureLib;
import com.welbelix.cleverlock.bluetooth.KlitronController;
import com.welbelix.klitron.classes.HardwareDecoder;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.klitron.modbus.Modbus;
import com.welbelix.lib.mikeTimeUtils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The fragment is its own GoogleApiClient connection and failure listener and its own location
 * listener; buildGoogleApiClient and onConnected register it for these.
 */
public class EditKlitronFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener{
    /**
     * Bundle key for the latch row id; newInstance writes it and onCreate reads it.
     */
    private static final String ARG_PARAM1 = "position";
    /**
     * Device location used by the position button and showLocationInfo, taken from the activity or
     * from onGPSgetLocationP.
     */
    private Location location;
    /**
     * Database row id of the latch, or -1 when the arguments lack the key; goBack uses -1 to
     * choose which screen to return to.
     */
    private long Rowid;
    private EditText nameEditText;
    TextView textViewManufacturer;
    TextView textViewModel;
    TextView textViewserialnumber;
    TextView textViewHardware;
    TextView textViewFirmware;
    TextView textViewSoftware;
    TextView textViewRSSI;
    TextView textViewBattery;
    TextView textViewTemp;
    TextView textViewTime1;
    TextView textViewTime2;
    private Button setnamebutton;
    private TextView PositiontextView1;
    private TextView PositiontextView2;
    private Button PositionsetButton;
    private LinearLayout PositionLayout;
    private GoogleMap map;
    private Button buttonResetCounter, buttonTestMotor;

    /**
     * Loaded in onCreateView; click handlers, the map callback and several setters read it after
     * that.
     */
    LatchListItem LatchItem = null;
    RadioGroup AutoManualGroup;
    RadioButton radioManual;
    RadioButton radioAuto;
    LinearLayout automanualLayout;
    LinearLayout ManufacturerLayout;
    LinearLayout ModelLayout;
    LinearLayout serialnumberLayout;
    LinearLayout HardwareLayout;
    LinearLayout FirmwareLayout;
    LinearLayout SoftwareLayout;
    LinearLayout RSSiLayout;
    LinearLayout BatteryLayout;
    LinearLayout TempLayout;
    private LinearLayout motorCounterLayout;
    private TextView motorCounterTextView;

    LinearLayout firmwarelayout;
    private Button buttonfirmwareupdate;
    LinearLayout firmwareupdatelayout;
    SupportMapFragment mFragment;
    Marker currLocationMarker;
    /**
     * Each flag stays false until the first Modbus address or RS485 frame arrives, so only later
     * values are highlighted in red.
     */
    Boolean modbusfirstTimeA = false, modbusfirstTimeR = false;
    LinearLayout modbusLayout;
    /**
     * Created lazily by whichever Modbus setter runs first.
     */
    private Modbus modbus = null;

    private TextView modbusAddresstextView;
    private TextView modbusParitytextView;
    private TextView modbusStopbitstextView;
    private TextView modbusStartbitstextView;
    private TextView modbusDatabitstextView;
    private TextView modbusBaudRatetextView;
    private Button modbusConfigbutton;

    LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    LatLng latLng;

    /**
     * Set while a network time request is pending or has succeeded; the failure callbacks clear
     * it, so only a failed request is retried on the next setDateTime.
     */
    private boolean requesttime = false;


    public EditKlitronFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment for the latch with the given row id.
     * @return A new instance of fragment EditKlitronFragment.
     */
    public static EditKlitronFragment newInstance(Long param1) {
        // param1 is unboxed by putLong, so a null Long throws NullPointerException here.
        EditKlitronFragment fragment = new EditKlitronFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, param1);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created when a firmware update starts and dismissed in onDestroyView.
     */
    ProgressDialog dialogUpdate = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to -1 when the bundle lacks the key; with no arguments at all, Rowid
            // keeps its default of 0.
            Rowid = getArguments().getLong(ARG_PARAM1,-1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_edit_klitron, container, false);
        // Every info section starts hidden, and the setters further down reveal each one when its
        // value arrives.
        nameEditText=(EditText)v.findViewById(R.id.nameeditText);
        automanualLayout=(LinearLayout)v.findViewById(R.id.automanualLayout);
        ManufacturerLayout=(LinearLayout)v.findViewById(R.id.ManufacturerLayout);
        ModelLayout=(LinearLayout)v.findViewById(R.id.ModelLayout);
        serialnumberLayout=(LinearLayout)v.findViewById(R.id.serialnumberLayout);
        HardwareLayout=(LinearLayout)v.findViewById(R.id.HardwareLayout);
        FirmwareLayout=(LinearLayout)v.findViewById(R.id.FirmwareLayout);
        SoftwareLayout=(LinearLayout)v.findViewById(R.id.SoftwareLayout);
        RSSiLayout=(LinearLayout)v.findViewById(R.id.RSSiLayout);
        BatteryLayout=(LinearLayout)v.findViewById(R.id.BatteryLayout);
        TempLayout=(LinearLayout)v.findViewById(R.id.TempLayout);

        modbusLayout=(LinearLayout)v.findViewById(R.id.modbusLayout);
        modbusAddresstextView=(TextView)v.findViewById(R.id.modbusAddresstextView);
        modbusConfigbutton=(Button) v.findViewById(R.id.modbusConfigbutton);
        firmwareupdatelayout=(LinearLayout)v.findViewById(R.id.firmwareUpdateLayout);
        buttonfirmwareupdate=(Button)v.findViewById(R.id.buttonFirmwareUpdate);
        motorCounterLayout=v.findViewById(R.id.MotorCounterLayout);
        LinearLayout layoutName=(LinearLayout)v.findViewById(R.id.nameeditlayout);
        layoutName.setVisibility(View.GONE);

        automanualLayout.setVisibility(View.GONE);
        ManufacturerLayout.setVisibility(View.GONE);
        ModelLayout.setVisibility(View.GONE);
        serialnumberLayout.setVisibility(View.GONE);
        HardwareLayout.setVisibility(View.GONE);
        FirmwareLayout.setVisibility(View.GONE);
        SoftwareLayout.setVisibility(View.GONE);
        RSSiLayout.setVisibility(View.GONE);
        BatteryLayout.setVisibility(View.GONE);
        TempLayout.setVisibility(View.GONE);
        modbusLayout.setVisibility(View.GONE);
        firmwareupdatelayout.setVisibility(View.GONE);
        motorCounterLayout.setVisibility(View.GONE);

        buttonfirmwareupdate.setEnabled(false);
        radioManual=(RadioButton)v.findViewById(R.id.radioManual);
        radioAuto=(RadioButton)v.findViewById(R.id.radioAuto);
        AutoManualGroup=(RadioGroup)v.findViewById(R.id.AutoManualGroup);
        textViewManufacturer=(TextView)v.findViewById(R.id.textViewManufacturer);
        textViewModel=(TextView)v.findViewById(R.id.textViewModel);
        textViewserialnumber=(TextView)v.findViewById(R.id.textViewserialnumber);
        textViewHardware=(TextView)v.findViewById(R.id.textViewHardware);
        textViewFirmware=(TextView)v.findViewById(R.id.textViewFirmware);
        textViewSoftware=(TextView)v.findViewById(R.id.textViewSoftware);
        textViewRSSI=(TextView)v.findViewById(R.id.textViewRSSI);
        textViewBattery=(TextView)v.findViewById(R.id.textViewBattery);
        textViewTemp=(TextView)v.findViewById(R.id.textViewTemp);
        textViewTime1=(TextView)v.findViewById(R.id.textViewTime1);
        textViewTime2=(TextView)v.findViewById(R.id.textViewTime2);

        PositionLayout=(LinearLayout)v.findViewById(R.id.PositionLayout);
        PositiontextView1=(TextView)v.findViewById(R.id.PositiontextView1);
        PositiontextView2=(TextView)v.findViewById(R.id.PositiontextView2);
        PositionsetButton=(Button)v.findViewById(R.id.PositionsetButton);
        Button PositionsetResetButton=(Button)v.findViewById(R.id.PositionsetResetButton);
        modbusParitytextView=(TextView)v.findViewById(R.id.modbusParitytextView);
        modbusStopbitstextView=(TextView)v.findViewById(R.id.modbusStopbitstextView);
        modbusStartbitstextView=(TextView)v.findViewById(R.id.modbusStartbitstextView);
        modbusDatabitstextView=(TextView)v.findViewById(R.id.modbusDatabitstextView);
        modbusBaudRatetextView=(TextView)v.findViewById(R.id.modbusBaudRatetextView);
        modbusAddresstextView=(TextView)v.findViewById(R.id.modbusAddresstextView);
        motorCounterTextView=v.findViewById(R.id.textViewMotorCounter);
        buttonResetCounter=v.findViewById(R.id.buttonResetCounter);
        buttonResetCounter.setVisibility(View.GONE);
        // The reset command goes to ShellService only when Application.isSettingDevice() is true;
        // otherwise the click does nothing.
        buttonResetCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Application.isSettingDevice()) MainSmartLockActivity.getInstance().ShellService.ResetMotorCounter();
            }
        });
        buttonTestMotor=v.findViewById(R.id.buttonTestMotor);
        buttonTestMotor.setVisibility(View.GONE);
        buttonTestMotor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainSmartLockActivity.getInstance().StartOpen(true);
            }
        });

        PositionsetButton.setVisibility(View.INVISIBLE);
        // Copies the current coordinates into the latch and saves them with updatelocation; a
        // click with no known location changes nothing.
        PositionsetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (location!=null){
                    LatchItem.Latitude=location.getLatitude();
                    LatchItem.Longitude=location.getLongitude();
                    LatchesDataSource datasource=new LatchesDataSource(MainSmartLockActivity.getInstance());
                    datasource.open();
                    datasource.updatelocation(LatchItem);
                    datasource.close();
                }
            }
        });
        PositionsetButton.setVisibility(View.GONE);
        // Opens the Modbus settings dialog only when ShellService reports the cover as Opend, and
        // shows a message otherwise; with no ShellService the click is ignored.
        modbusConfigbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainSmartLockActivity.getInstance().ShellService!=null) {
                    if (MainSmartLockActivity.getInstance().ShellService.isCoverOpend()== KlitronController.TDoorPos.Opend){
                        showDialog();
                    }else {
                        MainSmartLockActivity.getInstance().showMessageOk("",getString(R.string.thecoverisclosepleaseopencover));
                    }
                }
            }
        });

        location= MainSmartLockActivity.getInstance().getLocation();
        PositionsetResetButton.setVisibility(View.GONE);
        // Refreshes the displayed positions from the activity's latest location.
        PositionsetResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLocationInfo();
            }
        });

        PositiontextView1.setText("");
        PositiontextView2.setText("");
        PositionLayout.setVisibility(View.GONE);
        location= MainSmartLockActivity.getInstance().getLocation();
        if (location!=null && Application.isLogined()) {
            PositionsetButton.setVisibility(View.VISIBLE);
        }else{
            PositionsetButton.setVisibility(View.GONE);
        }
        PositionsetButton.setVisibility(View.GONE);

        textViewManufacturer.setText("");
        textViewManufacturer.setText("");
        textViewModel.setText("");
        textViewserialnumber.setText("");
        textViewHardware.setText("");
        textViewFirmware.setText("");
        textViewSoftware.setText("");
        textViewRSSI.setText("");
        textViewBattery.setText("");
        textViewTemp.setText("");
        modbusBaudRatetextView.setText(" ");
        modbusDatabitstextView.setText(" ");
        modbusStartbitstextView.setText(" ");
        modbusStopbitstextView.setText(" ");
        modbusParitytextView.setText(" ");

        setnamebutton =(Button)v.findViewById(R.id.setnamebutton);
        setnamebutton.setVisibility(View.GONE);
        textViewTime1.setVisibility(View.GONE);
        textViewTime2.setVisibility(View.GONE);
        modbusLayout.setVisibility(View.GONE);

        // A test item set in Application takes precedence over the database lookup by Rowid.
        if (Application.TestLatchItem==null) {
            LatchesDataSource datasource = new LatchesDataSource(MainSmartLockActivity.getInstance());
            datasource.open();
            LatchItem = datasource.getLatchbyID(Rowid);
            datasource.close();
        }else{
            LatchItem=Application.TestLatchItem;
        }
        // The update button is hidden when the latch reports no firmware update.
        if (!(LatchItem.hasUpdateFirmware(getContext()))) buttonfirmwareupdate.setVisibility(View.GONE);
        nameEditText.setText(LatchItem.uName);
        // Any edit, even one that restores the original text, shows the set-name button.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setnamebutton.setVisibility(View.VISIBLE);

            }
        });
        setnamebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The latch is reloaded by Rowid before saving, so the update uses the stored ID
                // and CloudID_; the name is trimmed, saved locally, then sent to the cloud.
                if (LatchItem!=null) {
                    LatchesDataSource datasource = new LatchesDataSource(MainSmartLockActivity.getInstance());
                    datasource.open();
                    LatchItem = datasource.getLatchbyID(Rowid);
                    String name=nameEditText.getText().toString().trim();
                    datasource.UpdateLatchUName(LatchItem.ID, name);
                    datasource.close();
                    // Both callbacks are empty, so a cloud failure or missing network leaves the
                    // local name changed and the user is not told.
                    AzureLib.getInstance().UpdateKlitronNameByUser(LatchItem.CloudID_, name, new AzureLib.CallBackCompleted() {
                        @Override
                        public void OnCompleted(Exception e) {

                        }

                        @Override
                        public void onNotnetwork() {

                        }
                    });
                }
            }
        });

        FragmentManager   fm = getChildFragmentManager();
        // The map is a child fragment of this layout, found by id and cast to SupportMapFragment.
        SupportMapFragment fragment= (SupportMapFragment) fm.findFragmentById(R.id.map);
        // Places a marker at the stored coordinates at zoom 10, then builds and connects the
        // location client, so map is set before onConnected adds markers to it.
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                Location location = new Location(getString(R.string.latch));
                location.setLatitude(LatchItem.Latitude);
                location.setLongitude(LatchItem.Longitude);
                // create marker and using custom image as icon
                MarkerOptions marker = new MarkerOptions()
                        .position(new LatLng(location.getLatitude(), location.getLongitude()))
                        .title(LatchItem.uName);
                marker.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.ic_map)));
                map.addMarker(marker);

                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10));
                buildGoogleApiClient();
                setMap();
                mGoogleApiClient.connect();
                // The my-location layer is enabled when either fine or coarse location permission
                // is granted; with neither, the callback returns before that step.
                if (ActivityCompat.checkSelfPermission(MainSmartLockActivity.getInstance(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainSmartLockActivity.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                map.setMyLocationEnabled(true);
            }
        });
        PositiontextView1.setVisibility(View.GONE);
        PositiontextView2.setVisibility(View.GONE);

        // Hands this latch to the activity with the connectbybutton mode; the device values then
        // reach this screen through the public setters below.
        MainSmartLockActivity.getInstance().StarBLEInfo(LatchItem, MainSmartLockActivity.Tconnectby.connectbybutton,"");

        LinearLayout layouNFC=(LinearLayout)v.findViewById(R.id.layoutNFC);
        layouNFC.setVisibility(View.GONE);
        Button buttonNFC=(Button)v.findViewById(R.id.buttonNFC);
        buttonNFC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });



        return v;
    }
    /**
     * Shows the device's current mode on the radio buttons, then attaches a listener that sends
     * the user's later choices to ShellService.
     */
    public void setAutoManualMode(KlitronController.TautoManual mode){

        switch (mode) {
            // A mode other than Manual or Auto returns at once, so the section visibility and the
            // listener are left as they were.
            default:
                return;
            case Manual:
                AutoManualGroup.setOnCheckedChangeListener(null);
                automanualLayout.setVisibility(View.VISIBLE);
                radioAuto.setChecked(false);
                radioManual.setChecked(true);
                radioAuto.setChecked(false);
                break;
            case Auto:
                AutoManualGroup.setOnCheckedChangeListener(null);
                automanualLayout.setVisibility(View.VISIBLE);
                radioManual.setChecked(false);
                radioAuto.setChecked(true);
                break;
        }
        // The checks above are set while no listener is attached, so showing
        // the device's mode does not send it back. Only user changes reach the device.
        AutoManualGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId==R.id.radioAuto){
                    MainSmartLockActivity.getInstance().ShellService.setAutoManualMode(KlitronController.TautoManual.Auto);
                }else
                if (checkedId==R.id.radioManual){
                    MainSmartLockActivity.getInstance().ShellService.setAutoManualMode(KlitronController.TautoManual.Manual);
                }

            }
        });
    }


    /**
     * Reveals the firmware update section when an update file is ready or
     * Application.isSettingDevice() is true; the button itself stays disabled until
     * setCoverOpen(1).
     */
    public void showFirmwateUdpate(){
        if (LatchItem!=null && (LatchItem.hasUpdateFileReady(getContext())|| Application.isSettingDevice() )) {
            if (firmwareupdatelayout!=null) {
                firmwareupdatelayout.setVisibility(View.VISIBLE);
                buttonfirmwareupdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the update command with the latch Name, then shows a progress
                        // dialog that the user cannot cancel; within this class only onDestroyView
                        // dismisses it.
                        MainSmartLockActivity.getInstance().ShellService.sendFirmwareUpdateCommand(LatchItem.Name);
                        dialogUpdate = new ProgressDialog(getActivity());
                        dialogUpdate.setMessage(getString(R.string.please_wait));
                        dialogUpdate.setCancelable(false);
                        dialogUpdate.show();
                    }
                });
            }
        }
    }


    /**
     * Whole values are shown without decimals, for example 87.0 as "87", while 87.5 falls to %s
     * and shows as "87.5".
     */
    public void setBatteryLevel(double batterylevel) {
        String str;
        if ((batterylevel==(long)batterylevel)) {
            str=String.format("%d",(long)batterylevel);
        }else{
            str=String.format("%s",(double)batterylevel);
        }
        textViewBattery.setText(str);
    }

    /**
     * Reveals the position section only for a logged-in user and never hides it again.
     */
    private void setMap() {
        if (Application.isLogined()){
            PositionLayout.setVisibility(View.VISIBLE);
        }
    }
    public void setDevice(LatchListItem device){
        showLocationInfo();
    }
    /**
     * When the stored coordinates are both non-zero, both positions are shown as text. Otherwise a
     * known, non-zero current location is copied into LatchItem in memory only and is not written
     * to the database. A latch with latitude 0 and longitude 5 counts as unset.
     */
    private void showLocationInfo(){
        if (LatchItem!=null) {
            location = MainSmartLockActivity.getInstance().getLocation();
            if (location != null) {

                if (LatchItem.Longitude != 0 && LatchItem.Latitude != 0) {
                    PositiontextView1.setText("Klitron Position :\n Latitude = " + LatchItem.Latitude + ", Longitude = " + LatchItem.Longitude);
                    if (location != null) {
                        PositiontextView2.setText("Current Position :\n Latitude = " + location.getLatitude() + ", Longitude = " + location.getLongitude());
                    }
                } else {
                    if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
                        LatchItem.Latitude = location.getLatitude();
                        LatchItem.Longitude = location.getLongitude();
                    }
                }
            }
        }
    }
    /**
     * Shows the device time at once and, unless a request is pending or has succeeded, asks
     * AzureLib for the network time, which is then shown and sent to the device.
     */
    public void setDateTime(String Time){
         textViewTime1.setVisibility(View.VISIBLE);
        textViewTime1.setText(Time);
        if (!requesttime) {
            requesttime=true;
            AzureLib.getInstance().GetTimeDate(new AzureLib.CallBackDateTime() {
                @Override
                public void OnGetDateTime(int year, int month, int month1, int hour, int minutes, int seconds) {

                    //imposta gli anni del dispositivo perche' sia sempre allineato
                    Calendar cal = Calendar.getInstance();
                    cal.set(year,month-1,month1,hour+mikeTimeUtils.getTimeOffesetHour(),minutes,seconds);
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(cal.getTime());

                    // The deprecated Timestamp constructor takes the year minus 1900 and a
                    // zero-based month and reads the fields in the default time zone.
                    Timestamp timestamp = new Timestamp(year -1900,month-1,month1,hour,minutes,seconds,0);
                    Calendar calendar = new GregorianCalendar();
                    TimeZone timeZone = calendar.getTimeZone();
                    // Adds the default zone's offset at that instant before display, so a received
                    // 10:00 in a zone two hours ahead of UTC shows as 12:00.
                    int offset = timeZone.getOffset(timestamp.getTime());
                    Timestamp newTime = new Timestamp(timestamp.getTime());
                    newTime.setTime(timestamp.getTime() + offset);
                    textViewTime2.setText("Network Time : " + newTime.toLocaleString());
                    textViewTime2.setVisibility(View.VISIBLE);
                    // The device gets the year as an offset from 2000, the month as received and
                    // the hour without the zone offset used for display.
                    MainSmartLockActivity.getInstance().ShellService.setNewTime(year-2000, month, month1, hour, minutes, seconds);
                }

                @Override
                public void onNotnetwork() {
                    // Clearing the flag lets the next setDateTime call try again.
                    requesttime = false;
                }

                @Override
                public void onGetError(String text, Exception exception) {
                    requesttime = false;
                }
            });
        }
    }
    /**
     * Each call builds a new client and replaces the previous one; connection and location
     * callbacks come back to this fragment.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(MainSmartLockActivity.getInstance())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }
    @Override
    public void onConnected(Bundle bundle) {
        // Without fine or coarse permission, no marker is placed and no updates are requested.
        if (ActivityCompat.checkSelfPermission(MainSmartLockActivity.getInstance(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainSmartLockActivity.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The last known fix, if any, gets a marker with hue 300 so it stands apart from the
        // latch's custom icon.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (lastLocation != null) {
            latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title(getString(R.string.currentposition));
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(300));
            currLocationMarker = map.addMarker(markerOptions);
        }
        mLocationRequest = new LocationRequest();
        // Updates arrive about every 5 seconds, and never faster than every 3 seconds, at balanced
        // power accuracy.
        mLocationRequest.setInterval(5000); //5 seconds
        mLocationRequest.setFastestInterval(3000); //3 seconds
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        // Disconnecting stops the location updates requested in onConnected; connect is only
        // called from the map callback in onCreateView.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (dialogUpdate!=null) dialogUpdate.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Only for a logged-in user, the previous current-position marker is replaced and the
        // camera animates to the new fix at zoom 14.
        if (Application.isLogined()) {
            if (currLocationMarker != null) {
                currLocationMarker.remove();
            }
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title(getString(R.string.currentposition));
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(300));
            currLocationMarker = map.addMarker(markerOptions);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(14)
                    .build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    public void HistoryComplete() {
    }

    public void HistoryGet() {
    }

    /**
     * When Bluetooth drops, the progress indicator is stopped and the screen is navigated away
     * through goBack.
     */
    public void BlutoothStatusChanged(Application.Tbluetoothsatsus oldstatus, Application.Tbluetoothsatsus newstatus) {
        if (newstatus == Application.Tbluetoothsatsus.disconnected) {
            MainSmartLockActivity.getInstance().StopProgress();
            goBack();
        }
    }

    public void setBlutoothUnlock() {
    }

    public void setBlutoothlock() {
    }

    /**
     * Stores a non-null location only for a logged-in user; other locations are ignored.
     */
    public void onGPSgetLocationP(Location location) {
        if (location != null) {
            if (Application.isLogined()) {
                this.location = location;
                PositionsetButton.setVisibility(View.VISIBLE);
            }
        }
        PositionsetButton.setVisibility(View.GONE);
    }

    /**
     * Reveals the counter, and for Application.isSettingDevice() also the reset and motor test
     * buttons.
     */
    public void setMotorCounter(int MotorCounter) {
        motorCounterLayout.setVisibility(View.VISIBLE);
        String str = String.valueOf(MotorCounter);

        motorCounterTextView.setText(str);
        if (Application.isSettingDevice()) {

            buttonResetCounter.setVisibility(View.VISIBLE);
            buttonTestMotor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first address received creates the Modbus holder if needed and shows it normally. Any later
     * address turns the text red and beeps, so a changed value is noticed.
     */
    public void setModbusAddress(byte address) {
        if (!modbusfirstTimeA) {
            if (modbus == null) modbus = new Modbus() ;
            modbusfirstTimeA=true;
        }else{
            modbusAddresstextView.setTextColor(Color.rgb(255, 0, 0));
            MainSmartLockActivity.getInstance().playBeep();
        }
        // Both branches reach this point, so the value is always stored and shown; only the text
        // colour and beep differ.
        modbus.setAddress(address);
        modbusLayout.setVisibility(View.VISIBLE);
        modbusAddresstextView.setText(modbus.getaddressStr());
    }

    /**
     * Each value gets a leading space to match the placeholders set in onCreateView. The first
     * frame is shown in the normal colour and later frames turn all five fields red, without the
     * beep that setModbusAddress plays.
     */
    public void setModbusRS485(byte[] RS485data) {
        if (modbus == null) {
            modbus = new Modbus() ;
        }
        modbus.setRS485data(RS485data);
        modbusLayout.setVisibility(View.VISIBLE);
        modbusBaudRatetextView.setText(" "+modbus.getbaudrateStr());
        modbusDatabitstextView.setText(" "+modbus.getdatabitsStr());
        modbusStartbitstextView.setText(" "+modbus.getstartbitStr());
        modbusStopbitstextView.setText(" "+modbus.getstopbitStr());
        modbusParitytextView.setText(" "+modbus.getparitybitStr());

        if (modbusfirstTimeR) {
            modbusBaudRatetextView.setTextColor(Color.rgb(255, 0, 0));
            modbusDatabitstextView.setTextColor(Color.rgb(255, 0, 0));
            modbusStartbitstextView.setTextColor(Color.rgb(255, 0, 0));
            modbusStopbitstextView.setTextColor(Color.rgb(255, 0, 0));
            modbusParitytextView.setTextColor(Color.rgb(255, 0, 0));
        }
        modbusfirstTimeR=true;
    }

    /**
     * Removes any fragment already tagged "dialog" so that only one is shown, and puts the
     * transaction on the back stack so Back pops it; the dialog cannot be cancelled by touching
     * outside it.
     */
    void showDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);


        // Create and show the dialog.
        DialogFragment newFragment = modbussettingFragment.newInstance(0);
        newFragment.setCancelable(false);
        newFragment.show(ft, "dialog");

    }

    /**
     * Only the value 1 enables the firmware update button; any other value disables it.
     */
    public void setCoverOpen(int st) {
        if (st==1) {
            buttonfirmwareupdate.setEnabled(true);
        }else{
            buttonfirmwareupdate.setEnabled(false);
        }
    }

    /**
     * Shows the reported hardware, and when it differs from the stored value, shows both plus a
     * description decoded from the stored one. For example, reported "B" against stored "A" shows
     * "B->A" followed by the description of "A".
     */
    public void SetHardware(String currentHardware) {
        HardwareLayout.setVisibility(View.VISIBLE);
        textViewHardware.setText(currentHardware);
        if (LatchItem!=null) {
            String oldHardware = LatchItem.Hardware;
            if (!currentHardware.equals(oldHardware)) {
                String str=currentHardware;
                HardwareDecoder hardwareDecoder = new HardwareDecoder(LatchItem.Hardware);
                str+="->"+oldHardware;
                str += " " + hardwareDecoder.getDescr();
                textViewHardware.setText(str);
            }
        }
    }

    /**
     * With Rowid -1 it returns to the open screen; otherwise it clears the ShellService queue, if
     * present, and shows the edit screen for the same row again.
     */
    public void goBack() {
        if (Rowid==-1) {
            MainSmartLockActivity.getInstance().ShowOpenFragment();
        }else{
            if (MainSmartLockActivity.getInstance().ShellService != null) {
                MainSmartLockActivity.getInstance().ShellService.clearQueue(false);
            }
            MainSmartLockActivity.getInstance().showEditKlitronFragment(Rowid);
        }
    }

}
