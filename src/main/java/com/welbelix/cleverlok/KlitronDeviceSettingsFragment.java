/*
 * Shows a lock found by a Bluetooth scan and lets the user start pairing it. newInstance copies
 * the scan record and device name and address into the fragment arguments, and onCreate reads them
 * back into fields. onCreateView fills the coordinate labels from the main activity's current
 * location and proposes an address line as the lock name. The pairing button rebuilds a ScanInfo
 * from those fields and hands it to the activity's second pairing step. A PIN dialog can also
 * register a lock that has no stored key with the cloud and save the returned cloud ID locally.
 */
package com.welbelix.cleverlok;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welbelix.Azure.AzureLib;
import com.welbelix.cleverlock.bluetooth.KlitronService;
import com.welbelix.cleverlock.bluetooth.ScanInfo;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.utils.SettingsKlitron;
import com.welbelix.utils.Utils;

public class KlitronDeviceSettingsFragment extends Fragment   {

	/**
	 * Public so other classes can read the entered name and the coordinates; latitude and
	 * longitude stay 0.0 when no location fix was available at view creation.
	 */
	public EditText NameEdit = null;
    public double latitude = 0.0 ;
    public double longitude = 0.0 ;
    /**
     * Set to the device MAC address, but only on the path where a location was available.
     */
    public String klitrinID = "";
    Button ShowLocationButton = null;
    TextView LatText = null ;
    TextView LonText = null ;
    Button TestButton = null;
    Button buttonPairing = null;
    Button nfcTrainingButton = null;

	/**
	 * Not read or written by any method shown here.
	 */
	Boolean old = false;
	long ID = 0;
    KlitronService ShellService = null;

    String  DeviceName = "";

    protected String MacAddrDevice;
    protected String MacAddrPhone;
    protected String PinStr;
	String infoTag;

    String infoKey;
	/**
	 * Stores only plain values in the Bundle, never the ScanInfo or BluetoothDevice objects, so
	 * the framework can restore the arguments when it recreates the fragment; a null device
	 * becomes an empty name and address.
	 */
	public static final KlitronDeviceSettingsFragment newInstance(ScanInfo info, BluetoothDevice device ) {
		KlitronDeviceSettingsFragment myFragment = new KlitronDeviceSettingsFragment();
		Bundle args = new Bundle();
		args.putString("infoTag",info.Tag);
		args.putString("infoKey",info.Key);
        if (device!=null){
            args.putString("DeviceName", device.getName());
            args.putString("MacAddrDevice",device.getAddress());
        }else
            {
                args.putString("DeviceName", "");
                args.putString("MacAddrDevice","");
            }

		args.putString("infoname", info.name);
		args.putString("infoaddress", info.address);
		args.putInt("inforssi", info.rssi);
		args.putString("infoCloudID", info.CloudID);

		args.putLong("infodbID", info.dbID);
		args.putBoolean("infoOld", info.Old);
        args.putInt("instcode", info.instcode);


		myFragment.setArguments(args);

		return myFragment;
	}

	/**
	 * These fields mirror the ScanInfo values saved by newInstance; the pairing listener uses them
	 * to rebuild an equivalent ScanInfo.
	 */
	private String infoname ;
	private String infoaddress;
	private int inforssi;
	private String infoCloudID;
	private long infodbID;
	private boolean infoOld;
	private int instcode;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created through newInstance, because every key read here has to
		// match a key written there.
		infoTag= getArguments().getString("infoTag");
        infoKey = getArguments().getString("infoKey");
        DeviceName=getArguments().getString("DeviceName");
        MacAddrDevice = getArguments().getString("MacAddrDevice");
        infoname = getArguments().getString("infoname");
        infoaddress = getArguments().getString("infoaddress");
        inforssi = getArguments().getInt("inforssi");
        infoCloudID = getArguments().getString("infoCloudID");
        infodbID = getArguments().getLong("infodbID");
        infoOld = getArguments().getBoolean("infoOld");
        instcode = getArguments().getInt("instcode");

	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_klitron_device_settings, container, false);
        ShowLocationButton = (Button) rootView.findViewById(R.id.buttonShowLocation);
        NameEdit = (EditText) rootView.findViewById(R.id.editTextName);
        LatText = (TextView) rootView.findViewById(R.id.textView4);
        LonText = (TextView) rootView.findViewById(R.id.textView5);
        TestButton = (Button) rootView.findViewById(R.id.testbutton1);
        buttonPairing = (Button) rootView.findViewById(R.id.buttonPairing);
        nfcTrainingButton = (Button) rootView.findViewById(R.id.nfcTrainingButton);
        LinearLayout NFClayout = (LinearLayout) rootView.findViewById(R.id.NFClayout);
        NameEdit.setText("");
        TestButton.setOnClickListener(testButtonListener);
        buttonPairing.setOnClickListener(buttonPairingCliked);
        ShowLocationButton .setOnClickListener(ShowLocationButtonListener);
        nfcTrainingButton .setOnClickListener(nfcTrainingButtonCliked);
        // The indeterminate progress indicator is turned on before the location lookup and turned
        // off again in both branches below.
        getActivity().setProgressBarIndeterminateVisibility(true);

        // The NFC and map sections are hidden purely from global settings, independent of the
        // device.
        if (!SettingsKlitron.UseNFC) {
            NFClayout.setVisibility(View.GONE);
        }
		RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.GeoLayout);
        if (!SettingsKlitron.UseMap) {
			layout.setVisibility(View.GONE);
        }
        getActivity().setProgressBarIndeterminateVisibility(true);
        // The location comes from the main activity singleton and may be null when there is no fix
        // yet, which is handled by the else branch.
        Location currentLocation = MainSmartLockActivity.getInstance().getLocation();
        if (currentLocation != null) {
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
            LatText.setText(String.valueOf(latitude));
            LonText.setText(String.valueOf(longitude));
            getActivity().setProgressBarIndeterminateVisibility(false);
            String name = NameEdit.getText().toString();
            klitrinID =  MacAddrDevice;
            // NameEdit was cleared above, so on this path the name is always prefilled with the
            // address line for the current location.
            if (name.isEmpty()) {
                NameEdit.setText(MainSmartLockActivity.getInstance().getAddressLine(currentLocation));
            }
        } else {
            LatText.setText("-");
            LonText.setText("-");
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
        // Returns true, consuming the event, only for an Enter key event; IME actions delivered
        // with a null event return false and keep their default handling.
        NameEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
							public boolean onEditorAction(TextView textView, int actionId,
														  KeyEvent event) {
								boolean ret = false;

								// hide soft keyboard once Enter is pressed
								if (event != null
                                          && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                    InputMethodManager imm =
                                            (InputMethodManager) getActivity()
                                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(
                                            textView.getWindowToken(), 0);
                                    ret = true;

                                }
                                return ret;
                            }

                        }

        );

        return rootView;
    }


    View.OnClickListener testButtonListener  = new View.OnClickListener() {
        public void onClick(View view) {




        }
    };
    View.OnClickListener ShowLocationButtonListener  = new View.OnClickListener() {
        public void onClick(View view) {


        }
    };
    View.OnClickListener nfcTrainingButtonCliked = new View.OnClickListener() {
        public void onClick(View view) {

        }
    };
    /**
     * ScanInfo's constructor does not take Key, Tag or instcode, so they are assigned afterwards;
     * device is left null because the BluetoothDevice itself was never kept in the arguments.
     */
    View.OnClickListener buttonPairingCliked = new View.OnClickListener() {
        public void onClick(View view) {

            ScanInfo info = new ScanInfo(infoname, infoaddress, inforssi, infoOld, infodbID, infoCloudID ) ;
            info . device = null;
            info.Key=infoKey;
            info.Tag = infoTag;
            info.instcode = instcode;

            MainSmartLockActivity.getInstance().StartBLEPairStep2(infoTag,infoKey,info);

        }
    };

	@Override
	public void onResume() {
		super.onResume();


	}


    @Override
    public void onPause() {
        super.onPause();
    }





    /**
     * Cancel clears PinStr. Confirm stores the typed PIN, closes the dialog and looks up the latch
     * by the device MAC. When that latch has no key, it registers the installation with the cloud,
     * using the trimmed name, the stored coordinates and the checkbox state.
     */
    private void startCustomDialogNew() {


        final Dialog dialog = new Dialog(getActivity(),
                android.R.style.Theme_DeviceDefault_Dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.activity_pin_dialog);

        final EditText etSearch = (EditText) dialog
                .findViewById(R.id.search_query);
        Button btnSearch = (Button) dialog.findViewById(R.id.search);
        Button btnCancel = (Button)dialog.findViewById(R.id.cancel);
        final CheckBox checkBoxgetuserinformation = (CheckBox) dialog.findViewById(R.id.checkBoxgetuseremail1);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PinStr = "";
                dialog.dismiss();

            }

        });
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                PinStr = etSearch.getText().toString();
                dialog.dismiss();


                LatchesDataSource ds = new LatchesDataSource(getActivity());
                ds.open();

                // The data source is closed right after the lookup because the cloud callback runs
                // later and opens its own.
                final LatchListItem Item = ds.getLatch(MacAddrDevice);
                ds.close();
                Utils.Android_id(view.getContext());

                if(Item.Key == null) {
                    AzureLib.CallBackRegisterUser callbackKey = new AzureLib.CallBackRegisterUser() {



                        @Override
                        public void onNotnetwork() {

                        }

                        @Override
                        public void OnGetKey(String CloudID) {

                            LatchesDataSource ds = new LatchesDataSource(getActivity());
                            ds.open();
                            // The cloud ID returned for the new installation is written into the
                            // looked-up item, which is then saved through addLatch.
                            Item.CloudID_ = CloudID;

                            ds.addLatch(Item);
                            ds.close();

                        }

                        @Override
                        public void onGetError(String strError) {


                        }
                    };
                    // latitude and longitude are the values set in onCreateView, so both are 0.0
                    // when no location was available.
                    AzureLib.getInstance().Insertklitroninstalled(Application.getUserID(), Item.klitronID, NameEdit.getText().toString().trim(), latitude, longitude , 0, checkBoxgetuserinformation.isChecked(), callbackKey);
                }

            }

        });

        dialog.show();

    }



}
