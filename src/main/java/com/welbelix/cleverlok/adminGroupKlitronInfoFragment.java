/*
 * Shows one device record from an admin group and lets an administrator rename it. The three IDs
 * and the display name travel from newInstance through the argument Bundle into fields in
 * onCreate. onCreateView binds the views, hides the detail fields and calls getitem. getitem asks
 * AzureLib for the record and, when exactly one comes back, stores it in item, fills the text
 * views and places a map marker. The rename button reads item, sends the new name and, on success,
 * calls getitem again so the views match the server.
 */
package com.welbelix.cleverlok;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welbelix.Azure.AzureLib;
import com.welbelix.Azure.AzureLib.CallBackCompleted;
import com.welbelix.Azure.AzureLib.CallBackGroupKlitron;
import com.welbelix.cleverlok.MainSmartLockActivity.CallBackCloseMessage;
import com.welbelix.klitron.classes.groupKlitron;

import java.util.List;

/**
 * Handles clicks for buttonSetPosition through onClick below; the other buttons use their own
 * anonymous listeners.
 */
public class adminGroupKlitronInfoFragment extends Fragment implements OnClickListener {
	/**
	 * Filled only from the argument Bundle in onCreate; they stay null if the fragment was built
	 * without arguments.
	 */
	private String KlitronID;
	private String GroupDetailID;
	private String groupID;

	private ScrollView scrollView1;
	private TextView textView10;
	private TextView textViewInfoGroupName;
	private TextView textView10b;
	private TextView textViewInfoserialnumber;
	private TextView textView11;
	private TextView textViewInfoVendorID;
	private TextView textView12a;
	private TextView textViewInfofirmware;
	private TextView textView12b;
	private TextView textViewInfohardware;
	private TextView textView13;
	private TextView textView14;
	private TextView textView15;
	private TextView textView16;
	private TextView textViewKlitronname;
	private SupportMapFragment mapFragment;
	private EditText editTextLatitude;
	private EditText editTextLongitude;
	private LinearLayout editnamelayout;
	private EditText editTextname;
	/**
	 * Defaults to an empty string when the argument is missing, and is handed back unchanged by
	 * goBack.
	 */
	String kname;
	
	/**
	 * GroupDetailID comes first in the parameter list, before KlitronID. Each value is stored
	 * under the key that onCreate reads back, so a key renamed here must also be renamed there.
	 */
	public static adminGroupKlitronInfoFragment newInstance(String GroupDetailID, String KlitronID, String groupID, String kname) {
		adminGroupKlitronInfoFragment fragment = new adminGroupKlitronInfoFragment();
		Bundle args = new Bundle();
		args.putString("KlitronID", KlitronID);
		args.putString("GroupDetailID", GroupDetailID);
		args.putString("groupID", groupID);
		args.putString("kname", kname);
		
		fragment.setArguments(args);
		return fragment;
		
	
	}
	/**
	 * Android recreates fragments through this no-argument constructor, so state must come from
	 * the arguments, not from constructor parameters.
	 */
	public adminGroupKlitronInfoFragment() {
		// Required empty public constructor
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			KlitronID = getArguments().getString("KlitronID");
			GroupDetailID = getArguments().getString("GroupDetailID");
			groupID = getArguments().getString("groupID");
			// The two-argument getString returns the default when the key is absent or its value
			// is null, so kname is never null after this line.
			kname = getArguments().getString("kname", "");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_admin_group_klitron_info, container, false);
		
		RelativeLayout toolbarLayout = (RelativeLayout) view.findViewById(R.id.toolbarLayout);
		toolbarLayout.setVisibility(View.GONE);
		
		Button backButton = (Button) view.findViewById(R.id.backbutton);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		backButton.setVisibility(View.GONE);

		scrollView1 = (ScrollView) view.findViewById(R.id.ScrollView1);
		textView10 = (TextView) view.findViewById(R.id.textView10);
		textViewInfoGroupName = (TextView) view.findViewById(R.id.textViewInfoGroupName);
		textView10b = (TextView) view.findViewById(R.id.textView10b);
		textViewInfoserialnumber = (TextView) view.findViewById(R.id.textViewInfoserialnumber);
		textView11 = (TextView) view.findViewById(R.id.textView11);
		textViewInfoVendorID = (TextView) view.findViewById(R.id.textViewInfoVendorID);
		textView12a = (TextView) view.findViewById(R.id.textView12a);
		textViewInfofirmware = (TextView) view.findViewById(R.id.textViewInfofirmware);
		textView12b = (TextView) view.findViewById(R.id.textView12b);
		textViewInfohardware = (TextView) view.findViewById(R.id.textViewInfohardware);
		textView13 = (TextView) view.findViewById(R.id.textView13);
		textView14 = (TextView) view.findViewById(R.id.textView14);
		textView15 = (TextView) view.findViewById(R.id.textView15);
		textView16 = (TextView) view.findViewById(R.id.textView16);
		
		textViewKlitronname = (TextView) view.findViewById(R.id.textViewKlitronname);
		editTextLatitude =  (EditText) view.findViewById(R.id.editTextLatitude);
		editTextLongitude =  (EditText) view.findViewById(R.id.editTextLongitude);
		view.findViewById(R.id.buttonSetPosition).setOnClickListener(this);
		
		// Stay hidden until getitem receives a single record and makes them visible.
		textViewInfoGroupName.setVisibility(View.INVISIBLE);
		textViewInfofirmware.setVisibility(View.INVISIBLE);
		textViewInfoGroupName.setVisibility(View.INVISIBLE);
		textViewInfohardware.setVisibility(View.INVISIBLE);
		textViewInfoserialnumber.setVisibility(View.INVISIBLE);
		textViewInfoVendorID.setVisibility(View.INVISIBLE);
		textViewKlitronname.setVisibility(View.INVISIBLE);
		
		textViewKlitronname.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
			}
		});
		textView16.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editName(); 
		
			}
		});

		LinearLayout posLayout = (LinearLayout) view.findViewById(R.id.posLayout);
		posLayout.setVisibility(View.GONE);

		editnamelayout = (LinearLayout) view.findViewById(R.id.editnamelayout);
		editnamelayout.setVisibility(View.GONE);
		Button ButtonShoweditname = (Button) view.findViewById(R.id.buttonShoweditname);
		ButtonShoweditname.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the rename panel between GONE and VISIBLE on each press.
				if (editnamelayout.getVisibility() == View.GONE)
					editnamelayout.setVisibility(View.VISIBLE);
				else editnamelayout.setVisibility(View.GONE);

				
				
			}
		});

		editTextname =  (EditText) view.findViewById(R.id.editTextname);
		Button buttonUpdatename = (Button) view.findViewById(R.id.buttonUpdatename);
		buttonUpdatename.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A request is sent only if the text is non-empty, a record has loaded and the
				// name changed. For example, with item.name "Door", typing "Door" sends nothing.
				String newname = editTextname.getText().toString();
				if (newname.length() > 0) {
					if (item != null) {
						if (!item.name.equals(newname)) {
							AzureLib.getInstance().UpdateKlitronAdminGrpupNameByUser(item.KlitronID, newname, new CallBackCompleted() {
								@Override
								public void OnCompleted(Exception error) {
									// On success the panel closes and getitem re-fetches, which
									// replaces item and rewrites every field. On error nothing
									// changes and the panel stays open.
									if (error == null) {
										editnamelayout.setVisibility(View.GONE);
										getitem();
									}
									
								}
								@Override
								public void onNotnetwork() {
									
								}
							});
						}
					}
				}
				
			}
		});
		
		
		
		view.findViewById(R.id.buttonSetPosition).setVisibility(View.INVISIBLE);
		
		// Found through the child fragment manager because the map is a fragment nested in this
		// fragment's layout.
		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView); 

		// Called last, so every view field above is assigned before the fetch callback can touch
		// them.
		getitem();

		return view;
	}
	/**
	 * Null until a fetch returns exactly one record; the rename handler checks it before using it.
	 */
	groupKlitron item = null;
	private void getitem() {
		// One dialog per fetch; both callbacks dismiss it before doing anything else.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.please_wait));
		dialog.show();

		//Azure
		AzureLib.getInstance().getGroupKlitron("", GroupDetailID, KlitronID, new CallBackGroupKlitron() {
			@Override
			public void OnGetGroups(List<groupKlitron> items) {
				dialog.dismiss();
				// Only a single match fills the screen; zero or several results leave the detail
				// views hidden, with only the dialog dismissed.
				if (items.size() == 1) {
					
					textViewInfoGroupName.setVisibility(View.VISIBLE);
					textViewInfofirmware.setVisibility(View.VISIBLE);
					textViewInfoGroupName.setVisibility(View.VISIBLE);
					textViewInfohardware.setVisibility(View.VISIBLE);
					textViewInfoserialnumber.setVisibility(View.VISIBLE);
					textViewInfoVendorID.setVisibility(View.VISIBLE);
					editTextLatitude.setVisibility(View.VISIBLE);
					editTextLongitude.setVisibility(View.VISIBLE);
					textViewKlitronname.setVisibility(View.VISIBLE);
					
					item = items.get(0);
					textViewInfohardware.setText(item.hardware);
					textViewInfofirmware.setText(item.firmware);
					textViewInfoVendorID.setText(item.VendorID);
					textViewInfoserialnumber.setText(item.sn);
					textViewInfoGroupName.setText(item.GroupName);
					// Shows the record name with its kname in parentheses, e.g. "Front (K1)".
					textViewKlitronname.setText(item.name + " (" + item.kname +")");
					editTextname.setText(item.name);
					// A zero in either coordinate counts as "no location". For example, latitude
					// 45.1 with longitude 0 leaves both fields blank and adds no marker.
					if ((item.locationlatitude !=0) && (item.locationlongitude !=0)) {
						editTextLongitude.setText(String.valueOf(item.locationlongitude));
						editTextLatitude.setText(String.valueOf(item.locationlatitude));
					}

					// The map loads asynchronously; the callback reads item when it runs, which is
					// after item was assigned above.
					mapFragment.getMapAsync(new OnMapReadyCallback() {
						@Override
						public void onMapReady(GoogleMap googleMap) {
							map = googleMap;
							map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
							if ((item.locationlatitude !=0) && (item.locationlongitude !=0)) {
								// Location only carries the two coordinates here; the provider
								// string is just a label.
								Location loc = new Location("Latch");
								loc.setLatitude(item.locationlatitude);
								loc.setLongitude(item.locationlongitude);
								MarkerOptions options = new MarkerOptions().position(new LatLng(loc.getLatitude(), loc.getLongitude())).title(item.getfullname());
								options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_map) ));
								map.addMarker(options);
								// Centers the camera on the marker at zoom level 10.
								map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 10));
							}
							
						}
					});
				}
			}
			@Override
			public void OnError(String messsage, Exception error) {
				// Shows the error message through the activity singleton; closing it leaves this
				// fragment as it is.
				dialog.dismiss();
				MainSmartLockActivity.getInstance().showError(messsage, new CallBackCloseMessage() {
					@Override
					public void OnClose() {
					}
				}); 
			}
		});
	}

	private GoogleMap map = null;
	@Override
	public void onClick(View v) {
		// Only buttonSetPosition is registered with this listener, so other ids are ignored.
		if (v.getId() == R.id.buttonSetPosition) {
			String lat = editTextLatitude.getText().toString();
			String lon = editTextLongitude.getText().toString();
			if ((lat.length() > 0) && (lon.length() > 0)) {
				try {
					// Location.convert accepts decimal degrees or colon-separated degree formats
					// and throws IllegalArgumentException when the text is malformed. The progress
					// dialog is shown only if both strings parse; otherwise the catch prints the
					// stack trace.
					Location.convert(lat);
					Location.convert(lon);
					ProgressDialog dialog = new ProgressDialog(getActivity());
					dialog.setMessage(getString(R.string.please_sync_data));
					dialog.show();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Opened by tapping textView16. It builds a dialog holding a text field, using the activity
	 * singleton as the context for both the builder and the EditText.
	 */
	private void editName() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainSmartLockActivity.getInstance());
		builder.setMessage(R.string.typenewname);
		builder.setTitle(R.string.app_name);
		final EditText edittext = new EditText(MainSmartLockActivity.getInstance());
		builder.setView(edittext);
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String value = edittext.getText().toString();
				
			}
		});
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	
	/**
	 * Replaces this screen with the admin edit screen for the same device, passing back the four
	 * values this fragment received.
	 */
	public void goBack() {
		MainSmartLockActivity.getInstance().showAdminEditKlitronFragment(KlitronID, GroupDetailID, groupID, kname);
	}
	
	
	/**
	 * Both ranges are inclusive. For example, latitude 90 and longitude -180 are accepted, while
	 * latitude 90.5 returns false at the first check.
	 */
	public boolean isValidLatLng(double lat, double lng) {
        if (lat < -90 || lat > 90) {
            return false;
        } else if (lng < -180 || lng > 180) {
            return false;
        }
        return true;
    }
	
}
