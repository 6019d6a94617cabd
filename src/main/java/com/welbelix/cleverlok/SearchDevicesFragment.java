/*
 * Lists nearby lock devices found over Bluetooth Low Energy and starts pairing with the one the
 * user taps. The fragment receives a tag, key and cloud ID through newInstance, asks
 * MainSmartLockActivity to search as soon as its view is built, and shows results when that
 * activity calls ViewData. A broadcast receiver registered in onCreateView and removed in
 * onDestroy follows Bluetooth turning on or off to clear the list and enable or disable the rescan
 * button. Selecting a row copies the three arguments into the chosen ScanInfo and passes it, with
 * the remote device, to the first pairing step.
 */
package com.welbelix.cleverlok;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welbelix.cleverlock.bluetooth.KlitronService;
import com.welbelix.cleverlock.bluetooth.ScanInfo;

import java.util.ArrayList;
import java.util.HashSet;

public class SearchDevicesFragment extends Fragment {

	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Static, so the adapter outlives the fragment instance; onDestroy and clearScanResults reset
	 * it to null.
	 */
	public static ScanResultsAdapter mScanResultsAdapter = null;
	private static HashSet<String> mScanAddreses = new HashSet<String>();
	private static Handler mHandler = new Handler();
	protected long mScanPeriodMillis = 20000L;

    private String Tag;
    private String Key;
    private String CloudID;
    private Boolean autoStart = false;

	ListView mScanListView = null;

	private BluetoothAdapter mBtAdapter = null;
	private ImageButton mScanButton = null;

    /**
     * Packs the three values under the keys onCreate reads back; onCreate reads getArguments
     * without a null check, so the fragment has to be created through this method.
     */
    public static final SearchDevicesFragment newInstance(String tag, String key,String cloudID) {
		SearchDevicesFragment f = new SearchDevicesFragment();
		Bundle bdl = new Bundle(3);
		bdl.putString("Tag", tag);
        bdl.putString("Key", key);
        bdl.putString("CloudID", cloudID);
		f.setArguments(bdl);
		return f;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tag = getArguments().getString("Tag");
        Key = getArguments().getString("Key");
        CloudID = getArguments().getString("CloudID");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Retrieve layout
		View rootView = inflater.inflate(R.layout.fragment_search_devices, container, false);

		ResumeActions();

		// List view
		mScanListView = (ListView) rootView.findViewById(R.id.scanListView);
		mScanListView.setOnItemClickListener(mDeviceClickListener);

		// Instance of BT adapter
		mBtAdapter = ((BluetoothManager)getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		mScanButton = (ImageButton) rootView.findViewById(R.id.buttonScan);
		mScanButton.setOnClickListener(mScanButtonListener);
		mScanButton.setVisibility(View.INVISIBLE);  // shown again once scan results arrive
		
		// Intent filter 
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Registered against the host activity, so onDestroy must unregister it on that same
		// activity.
		getActivity().registerReceiver(mReceiver, filter);
		
		if (autoStart)
			Autostart();
		
		MainSmartLockActivity.getInstance().getSupportActionBar().setHomeButtonEnabled(true);

        // The search starts right away; its results come back through ViewData.
        MainSmartLockActivity.getInstance().StartBLEfindKlitrons(null);

		return rootView;
	}

    private void Autostart() {
    	checkEnableBt();
        startBtService();
    }
    
    /**
     * Set on pause and cleared in onActivityResult, so the enable prompt is repeated on a normal
     * resume but not on the resume that follows the prompt's own result, which Android delivers
     * before onResume.
     */
    private boolean mCheckBt = false;

    @Override
    public void onResume() {
		super.onResume();
    	// Each resume starts with an empty list.
    	clearScanResults();
    	
    	if (mCheckBt)
    		checkEnableBt();
    	
        ResumeActions();
        
    }

    private void ResumeActions() {
	}

    @Override
    public void onPause() {
    	super.onPause();
    	mCheckBt = true;
    	
    }

    /**
     * Called with the search results; builds a new adapter over them, attaches it and shows the
     * rescan button hidden in onCreateView and by the scan button.
     */
    public void ViewData(ArrayList<ScanInfo> vDevice){
		mScanResultsAdapter = new ScanResultsAdapter(getActivity(), vDevice);
		mScanListView.setAdapter(mScanResultsAdapter);
		mScanButton.setVisibility(View.VISIBLE);
    }
    @Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
		mScanResultsAdapter = null;
	}

	/**
	 * Asks the system to turn Bluetooth on when there is no adapter or it is off; the answer
	 * arrives in onActivityResult under REQUEST_ENABLE_BT.
	 */
	private void checkEnableBt() { 	
		if (mBtAdapter == null || !mBtAdapter.isEnabled()){
			// If BT is not on, request that it be enabled.
	        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
    }
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only adapter state changes are handled; the turning-on and turning-off phases are
			// ignored.
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			       switch (state) {
			       case BluetoothAdapter.STATE_OFF:
			            Toast.makeText(context, R.string.bluetoothdisabled, Toast.LENGTH_LONG).show();
			            clearScanResults();	
			            mScanButton.setEnabled(false);
			            break;
			        case BluetoothAdapter.STATE_TURNING_OFF:
			            break;
			        case BluetoothAdapter.STATE_ON:
			            Toast.makeText(context, R.string.bluetoothenabled, Toast.LENGTH_LONG).show();
			            
			            mScanButton.setEnabled(true);
			            // The adapter is fetched again once Bluetooth is on, replacing one that
			            // was null before.
			            BluetoothManager btMgr = (BluetoothManager)getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
						mBtAdapter = btMgr.getAdapter();
						
			            break;
			        case BluetoothAdapter.STATE_TURNING_ON:
			            break;
			        }
			}
		}
	};


	//
	//
	//
	//   Bluetooth scan and pair
	//
	//
	//
	
	View.OnClickListener mScanButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button stays hidden until ViewData delivers new results, so a second search
			// cannot be started from it meanwhile.
			mScanButton.setVisibility(View.INVISIBLE);
            MainSmartLockActivity.getInstance().StartBLEfindKlitrons(null);
		}
	};
	
	private void startBtService() { 		
		Intent myIntent = new Intent(getActivity(), KlitronService.class);
		getActivity().startService(myIntent);
        Log.d("startService", "Start");
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCheckBt = false;
        // For the enable request, any result other than RESULT_OK disables the scan button; OK
        // changes nothing here, and the receiver enables the button when the state turns on.
        switch (requestCode) {

            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {

                } else {
                    // User did not enable Bluetooth or an error occurred
                    mScanButton.setEnabled(false);
                }
                break;
        }
    }
	
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
			// arg2 is the tapped row's position in the adapter.
			final ScanInfo result_info = (ScanInfo) mScanResultsAdapter.getItem(arg2);

            BluetoothDevice Device = mBtAdapter.getRemoteDevice(result_info.address);

            // Clearing also nulls the static adapter, which is why the item and device were read
            // out first.
            clearScanResults();

            // The fragment's arguments travel with the ScanInfo into pairing.
            result_info.Key = Key;
            result_info.Tag = Tag;
            result_info.CloudID = CloudID;

            MainSmartLockActivity.getInstance().StartBLEPairStep1(Tag, Key,Device, result_info);
        }
	};
	
	
	// Reads the user settings from the default preferences
	private void displayUserSettings() {

		SharedPreferences mySharedPreferences =
				PreferenceManager.getDefaultSharedPreferences(getActivity());
		StringBuilder builder = new StringBuilder();

		String userPassword = mySharedPreferences.getString("prefUserPassword", "NOPASSWORD");
		builder.append("Password: " + userPassword);
		
		boolean lockScreen = mySharedPreferences.getBoolean("prefLockScreen", false);
		builder.append("\nRemind For Update:" + lockScreen );
					
		// get a single value
		String updateFreq = mySharedPreferences.getString("prefUpdateFrequency", "NOUPDATE");
		builder.append("\n");
			
	}

	//
	//
	// Remove scan results
	//
	//
	
    public void clearScanResults() {
    	// The address set is cleared and the adapter is detached from the list, so no old
    	// entries stay shown.
    	mScanAddreses.clear();
    	mScanResultsAdapter = null;
    	if (mScanListView != null){
	    	mScanListView.setAdapter(null);
    	}
    }
}
