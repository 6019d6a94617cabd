/*
 * Shows Klitron locks as markers on a Google map, taken either from the local latch database (type
 * 0) or from the Azure backend for one group (type 1). Creating the view starts a Klitron sync,
 * whose OnEnd calls refreshMap. refreshMap shows a wait dialog if a sync is still running;
 * otherwise it requests the map and adds markers. Each marker is stored in one of two marker maps,
 * which the info window adapter and click listener read to show a name and open the matching edit
 * screen. The camera then fits all markers or zooms on a single one.
 */
package com.welbelix.cleverlok;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.groupKlitron;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;

import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass showing Klitrons on a map.
 * Use the {@link MapFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class MapFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Assigned at the end of refreshMap to the child map fragment found under R.id.mapv.
     */
    SupportMapFragment mapFragment;
    private GoogleMap map;
    private String mParam1;
    private String mParam2;
    /**
     * 0 draws local latches, 1 draws the Klitrons of Groupid; any other value adds no markers.
     */
    private int typemap;
    /**
     * Null when no "id" argument was given; goBack treats null or empty as "no group".
     */
    private String Groupid;
    /**
     * Defaults to "" in onCreate and is passed on to the admin edit screen when a group marker is
     * opened.
     */
    private String kname;
    /**
     * Wait dialog from startWait. It is null whenever no dialog is showing, which keeps startWait
     * from stacking dialogs.
     */
    private ProgressDialog dialog;
    private OnFragmentInteractionListener mListener;
    /**
     * Rebuilt and reconnected on every map refresh; onStart and onStop connect and disconnect
     * whichever client is current.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Stays null until a type 0 refresh. The info window code checks this map first, and because
     * typemap is fixed per instance, only one of the two maps is ever filled.
     */
    private HashMap<Marker, LatchListItem> eventMarkerMap = null;
    /**
     * Filled only in the type 1 backend callback, mapping each group marker to its groupKlitron.
     */
    private HashMap<Marker, groupKlitron> eventMarkerMapGroup = null;

    public MapFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type   0 for the local Klitrons, 1 for the Klitrons of a group.
     * @param param1 Group id.
     * @param kname  Klitron name.
     * @return A new instance of fragment MapFragment.
     */
    public static MapFragment newInstance(int type, String param1, String kname) {
        // Arguments go into the fragment's Bundle so that they can be read again in onCreate.
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putInt("Type", type);

        args.putString("id", param1);
        args.putString("kname", kname);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Groupid = getArguments().getString("id");
            // getInt returns 0 when "Type" is absent, which selects the local latch map.
            typemap = getArguments().getInt("Type");
            kname = getArguments().getString("kname", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_map, container, false);

        // Only OnEnd has a body; the other sync callbacks do nothing.
        Application.CallBackSyncKlitrons cb;
        cb = new Application.CallBackSyncKlitrons() {

            @Override
            public void onNotnetwork() {

            }

            @Override
            public void OnStart() {

            }

            @Override
            public void OnProgress() {

            }

            @Override
            public void OnNotUserID() {

            }

            @Override
            public void OnNotActivate() {

            }

            // Only OnEnd fills the map, while it is still shown. The other sync outcomes leave it without markers.
            @Override
            public void OnEnd() {
                if (isAdded()) refreshMap();
            }
        };

        // The map is not drawn here. It is drawn when the sync calls OnEnd, or when refreshMap is
        // called from outside.
        Application.getInstance().syncKlitrons(cb);

        return v;
    }

    public void refreshMap() {

        // While a sync is running, refreshMap only shows the wait dialog. The map is drawn on a
        // later refresh.
        if (!Application.getInstance().isSyncKlitronsing()) {

            // This local variable shadows the field of the same name. The field is set after the
            // async request at the end of this branch.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.mapv);
            // The map object arrives in a callback, so all marker, camera and listener setup
            // happens in onMapReady.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                    // The bounds builder, numMarkers and pointLatLng gather the local markers for
                    // the camera step after both branches.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    int numMarkers = 0;
                    LatLng pointLatLng = null;

                    if (typemap == 0) {
                        LatchesDataSource dbHelper = new LatchesDataSource(MainSmartLockActivity.getInstance());

                        // The database is opened only long enough to read every latch row, and is
                        // closed before any marker is drawn.
                        dbHelper.open();
                        final List<LatchListItem> eventPinPoints = dbHelper.getAllLatchs();
                        dbHelper.close();
                        // A new marker map and map.clear() together keep the lookup in step with
                        // the markers on screen after a refresh.
                        eventMarkerMap = new HashMap<Marker, LatchListItem>();
                        // Each refresh draws the markers anew: the map's own sync and the activity both refresh it.
                        map.clear();
                        if (eventPinPoints.size() > 0) {

                            for (LatchListItem pointLocData : eventPinPoints) {
                                // A coordinate of exactly 0.0 on either axis counts as "no
                                // location". A real position on the equator or the prime meridian
                                // is therefore skipped.
                                if ((pointLocData.Latitude != 0.0) && (pointLocData.Longitude !=0.0)) {
                                    ++numMarkers;
                                    // The Location is named after the Klitron and only carries the
                                    // coordinates used to build the marker.
                                    Location pinPointLocation = new Location(pointLocData.uName);

                                    pinPointLocation.setLatitude(pointLocData.Latitude);
                                    pinPointLocation.setLongitude(pointLocData.Longitude);
                                    {
                                        MarkerOptions options = new MarkerOptions()
                                                .position(new LatLng(pinPointLocation.getLatitude(), pinPointLocation.getLongitude())).title(pointLocData.uName);
                                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.kmap);
                                        // The marker icon is drawn at half size with integer
                                        // truncation; for example, a 75×75 px drawable becomes
                                        // 37×37.
                                        int w = (int) (icon.getWidth() * 0.5);
                                        int h = (int) (icon.getHeight() * 0.5);
                                        Bitmap b = Bitmap.createScaledBitmap(icon, w, h, true);
                                        options.icon(BitmapDescriptorFactory.fromBitmap(b));
                                        Marker marker = map.addMarker(options);
                                        eventMarkerMap.put(marker, pointLocData);
                                        builder.include(options.getPosition());
                                        // Holds the last located latch; the camera step uses it
                                        // only when exactly one marker was added.
                                        pointLatLng = new LatLng(pinPointLocation.getLatitude(), pinPointLocation.getLongitude());
                                    }
                                }
                            }

                        }
                    } else {
                        if (typemap == 1) {
                            // Shown while the group's Klitrons load, and dismissed in both
                            // OnGetGroups and OnError.
                            ProgressDialog dialogP = new ProgressDialog(getActivity());
                            dialogP.setMessage(getString(R.string.please_sync_Klitrons));
                            dialogP.show();
                            AzureLib.getInstance().getGroupKlitron(Groupid, "", "", new AzureLib.CallBackGroupKlitron() {
                                @Override
                                public void OnGetGroups(List<groupKlitron> kGroups) {

                                    dialogP.dismiss();
                                    // Nothing is drawn once the fragment is detached, since
                                    // getResources below needs an attached fragment.
                                    if (!isAdded()) return;
                                    // This builder and numMarkers are local to the callback and
                                    // shadow the outer ones, so group markers never reach the
                                    // camera step after the branch. With one located group
                                    // Klitron, the camera does not move.
                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    eventMarkerMapGroup = new HashMap<Marker, groupKlitron>();
                                    map.clear();
                                    int numMarkers = 0;
                                    for (groupKlitron i : kGroups) {
                                        if ((i.locationlatitude != 0.0) && (i.locationlongitude !=0.0)) {
                                            Location pinPointLocation = new Location(i.getfullname());

                                            ++numMarkers;


                                            pinPointLocation.setLatitude(i.locationlatitude);
                                            pinPointLocation.setLongitude(i.locationlongitude);
                                            MarkerOptions options = new MarkerOptions()
                                                    .position(new LatLng(pinPointLocation.getLatitude(), pinPointLocation.getLongitude())).title(i.getfullname());
                                            // Group markers use the ic_map drawable at full size;
                                            // local markers use a half-size kmap icon.
                                            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map);
                                            options.icon(BitmapDescriptorFactory.fromBitmap(icon));
                                            Marker marker = map.addMarker(options);
                                            eventMarkerMapGroup.put(marker, i);
                                            builder.include(options.getPosition());
                                        }
                                    }
                                    if (numMarkers > 1) {
                                        final LatLngBounds bounds = builder.build();
                                        // The bounds are fitted with a 100 px margin; the local
                                        // path below uses the same margin.
                                        final int padding = 100; // offset from edges of the map in pixels
                                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                                        googleMap.animateCamera(cu);
                                    }
                                }

                                @Override
                                public void OnError(String msg, Exception exception) {
                                    dialogP.dismiss();
                                }

                            });
                        }
                    }


                    // For type 1 the outer numMarkers is still 0 here, because group markers are
                    // added later in the backend callback. This step therefore only moves the
                    // camera for local latches.
                    if (numMarkers > 1) {

                        final LatLngBounds bounds = builder.build();
                        final int padding = 100; // offset from edges of the map in pixels
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

                        googleMap.animateCamera(cu);
                    } else if (numMarkers == 1 && pointLatLng != null) {
                        // The camera zooms on a single marker at a level derived from the screen
                        // width in pixels.
                        Display display = MainSmartLockActivity.getInstance().
                                getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int width = size.x;

                        int zoomLevel = calculateZoomLevel(width);

                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pointLatLng, zoomLevel));
                    }


                    // The adapter reads the marker maps each time a window opens, so group markers
                    // added later by the async callback are also found.
                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoWindow(Marker marker) {

                            if (eventMarkerMap != null) {
                                final LatchListItem kli = eventMarkerMap.get(marker);
                            } else if (eventMarkerMapGroup != null) {
                                final groupKlitron i = eventMarkerMapGroup.get(marker);

                            }
                            // Returning null leaves the default window frame, so the Maps API asks
                            // getInfoContents for the content.
                            return null;
                        }

                        @Override
                        public View getInfoContents(Marker marker) {

                            // A new view is inflated for every window shown, with no parent.
                            View infoWindow = MainSmartLockActivity.getInstance().getLayoutInflater()
                                    .inflate(R.layout.mapinfolayout, null);

                            if (eventMarkerMap != null) {
                                final LatchListItem kli = eventMarkerMap.get(marker);


                                if (kli != null) {
                                    LatLng position = marker.getPosition();
                                    TextView tvLat = (TextView) infoWindow
                                            .findViewById(R.id.tv_lat);
                                    TextView tvLng = (TextView) infoWindow
                                            .findViewById(R.id.tv_lng);

                                    TextView tvName = (TextView) infoWindow
                                            .findViewById(R.id.klitronnametextView);
                                    tvName.setText(kli.uName);
                                    // Local latches show only their name; the coordinate fields
                                    // are blanked.
                                    tvLat.setText("");
                                    tvLng.setText("");

                                    infoWindow.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (kli != null)
                                                MainSmartLockActivity.getInstance().showEditKlitronFragment(kli.ID);
                                        }

                                    });
                                }

                            } else if (eventMarkerMapGroup != null) {

                                final groupKlitron i = eventMarkerMapGroup.get(marker);
                                if (i != null) {
                                    LatLng position = marker.getPosition();
                                    TextView tvLat = (TextView) infoWindow
                                            .findViewById(R.id.tv_lat);
                                    TextView tvLng = (TextView) infoWindow
                                            .findViewById(R.id.tv_lng);

                                    TextView tvName = (TextView) infoWindow
                                            .findViewById(R.id.klitronnametextView);
                                    // Group entries show name, not getfullname() as the marker
                                    // title does, followed by each coordinate appended directly to
                                    // its label string.
                                    tvName.setText(i.name);
                                    // Add location snippet
                                    tvLat.setText(getString(R.string.latitude) + position.latitude);
                                    tvLng.setText(getString(R.string.longitude) + position.longitude);

                                    infoWindow.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MainSmartLockActivity.getInstance().showAdminEditKlitronFragment(i.KlitronID, "", i.GroupID, kname);
                                        }

                                    });
                                }
                            }

                            return infoWindow;

                        }
                    });


                    // Tapping an info window opens the matching edit screen. Local latches open by
                    // ID; group Klitrons open the admin editor with KlitronID, GroupID and kname.
                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            if (eventMarkerMap != null) {
                                LatchListItem eventMapAtt = eventMarkerMap.get(marker);
                                if (eventMapAtt != null)
                                    MainSmartLockActivity.getInstance().showEditKlitronFragment(eventMapAtt.ID);
                            } else if (eventMarkerMapGroup != null) {

                                groupKlitron eventMapAtt = eventMarkerMapGroup.get(marker);
                                if (eventMapAtt != null)
                                    MainSmartLockActivity.getInstance().showAdminEditKlitronFragment(eventMapAtt.KlitronID, "", eventMapAtt.GroupID, kname);
                            }
                        }
                    });


                    // Any previous client is disconnected before a new one is built, so repeated
                    // refreshes leave only the newest one connected.
                    if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
                    buildGoogleApiClient();
                    mGoogleApiClient.connect();


                    // Without fine or coarse location permission, the return skips only the
                    // my-location layer, since every other step is already done.
                    if (ActivityCompat.checkSelfPermission(MainSmartLockActivity.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(MainSmartLockActivity.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    map.setMyLocationEnabled(true);

                }
            });

            mapFragment = ((SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.mapv));
        } else {
            // refreshMap does not close this dialog; only stoptWait dismisses it.
            startWait();
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }




    // Build a Google Api Client with access to basic location and maps use.
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(
                MainSmartLockActivity.getInstance()).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API)
                .build();
    }

    /**
     * Connection outcomes are ignored; markers and the camera do not depend on the client.
     */
    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
    }

    @Override
    public void onConnectionSuspended(int arg0) {
    }

    @Override
    public void onConnected(Bundle arg0) {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Shows the sync wait dialog only if none is showing, so repeated calls create one dialog at
     * most.
     */
    public void startWait() {

        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.please_sync_Klitrons));
            dialog.show();
        }
    }

    public void stoptWait() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field lets the next startWait show a new dialog.
            dialog = null;
        }
    }

    /**
     * A non-empty group id returns to that group's Klitron list; otherwise the doors screen is
     * shown.
     */
    public void goBack() {
        if (Groupid != null && Groupid.length() > 0)
            MainSmartLockActivity.getInstance().showGroupKltrons(Groupid, "");
        else
            MainSmartLockActivity.getInstance().showDoorsFragment();
    }

    /**
     * Starts at zoom 0 and halves meters per pixel for each level until the screen width covers at
     * most 2000 m. For example, with 1080 px, 156,543 m/px is halved 17 times to about 1.19 m/px
     * (about 1,290 m across), giving zoom 17.
     */
    private int calculateZoomLevel(int screenWidth) {
        double equatorLength = 40075004; // in meters
        double widthInPixels = screenWidth;
        // At zoom 0 the 256 px world tile spans the equator, so this is meters per pixel at zoom
        // 0. Latitude is not taken into account.
        double metersPerPixel = equatorLength / 256;
        int zoomLevel = 0;
        // A width of 0 or less never enters the loop and returns zoom 0.
        while ((metersPerPixel * widthInPixels) > 2000) {
            metersPerPixel /= 2;
            ++zoomLevel;
        }
        return zoomLevel;
    }

    /**
     * Callback contract for a host that wants URIs passed on through onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
