/*
 * Shows the groups of a super user in a list and lets the user open one group or a map of them.
 * The super user id comes from the arguments. When that id is blank, it is first resolved from the
 * tag through issuperAdmin. If the resolved id differs from the signed-in account, it is confirmed
 * with updateSuperUserID before loading. getSuperUser starts the activity's progress indicator,
 * and each ending branch, either there or in getData's callbacks, stops it. The map button stays
 * hidden until getSuperUserGroup returns a non-null list.
 */
package com.welbelix.cleverlok;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.KlitronGroups;
import com.welbelix.klitron.classes.SuperUserInfo;

import java.util.List;

public class GroupSUFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private ImageButton btn;
    private ListView listView;
    /**
     * Filled from the "superUserID" argument and may be replaced by the id resolved in
     * getSuperUser. It is the id the map button and getData use.
     */
    String superUserID;
    String klitronTag="";

    public GroupSUFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *

     * @return A new instance of fragment GroupSUFragment.
     */
    public static GroupSUFragment newInstance(String SuperUserID, String tag) {
        GroupSUFragment fragment = new GroupSUFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putString("superUserID", SuperUserID);
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            superUserID = getArguments().getString("superUserID");
            klitronTag= getArguments().getString("tag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_group_su, container, false);
        btn=v.findViewById(R.id.mapButton);
        // Hidden until getData has a group list to show on the map.
        btn.setVisibility(View.INVISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 1 with the super user id. The field is read at click time, so it reflects
                // any id resolved after the view was built.
                MainSmartLockActivity.getInstance().showMap(1,superUserID);

            }
        });
        listView= v.findViewById(R.id.groupsList);
        // Loading starts as soon as the view exists. Results arrive later through callbacks that
        // touch btn and listView.
        getSuperUser();
        return v;
    }
    private void getData(){
        AzureLib.getInstance().getSuperUserGroup(superUserID,new AzureLib.CallBackSuperUserGroup() {
            @Override
            public void onNotnetwork() {
                MainSmartLockActivity.getInstance().StopProgress();
            }

            @Override
            public void OnGetGroups(final List<KlitronGroups> km) {
                MainSmartLockActivity.getInstance().StopProgress();
                // km is the super user's group list. A null list leaves the list view and map
                // button untouched, apart from stopping progress.
                if (km != null) {
                    btn.setVisibility(View.VISIBLE);
                    GroupSUAdapter groupSUAdapter = new GroupSUAdapter(
                            getContext(), R.layout.group_su_adapter, km);
                    listView.setAdapter(groupSUAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Positions map straight into km because the adapter was built from
                            // that same list.
                            KlitronGroups k = km.get(i);
                            MainSmartLockActivity.getInstance().showGroupKltrons(k);
                        }
                    });
                    // Selecting an item opens the group the same way a click does.
                    listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            KlitronGroups k = km.get(i);
                            MainSmartLockActivity.getInstance().showGroupKltrons(k);

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            }

            @Override
            public void OnError(String msg, Exception e) {
                MainSmartLockActivity.getInstance().StopProgress();
            }
        });
    }
    private void getSuperUser()
    {
        // Started once here. Every branch below ends either in getData, whose callbacks stop it,
        // or in a direct StopProgress call.
        MainSmartLockActivity.getInstance().StartProgress(getString(R.string.pleasewait));

        // no super user given: look it up from the tag first
        if (this.superUserID.trim().length()==0) {

            // superUserID must be non-null at this point. An empty or all-whitespace id makes the
            // fragment look up the super user by klitronTag.
            AzureLib.getInstance().issuperAdmin(klitronTag, new AzureLib.CallBackissuperAdminCompleted() {
                @Override
                public void onNotnetwork() {
                    MainSmartLockActivity.getInstance().StopProgress();
                }

                @Override
                public void OnCompleted(Boolean issuperuser, final String superuserid_in, List<SuperUserInfo> suInfo) {
                    if (issuperuser) {
                        superUserID=superuserid_in;
                        // When the resolved id is the signed-in account, groups load at once
                        // without the updateSuperUserID call.
                        if (superuserid_in.equals(Application.getAccountUserID())){
                            superUserID = superuserid_in;
                            GroupSUFragment.this.getData();
                        }
                        else
                        AzureLib.getInstance().updateSuperUserID(superuserid_in, new AzureLib.CallBackCompleted() {
                            @Override
                            public void onNotnetwork() {
                                MainSmartLockActivity.getInstance().StopProgress();
                            }

                            @Override
                            public void OnCompleted(Exception e) {
                                // Only a null exception counts as success. In that case the
                                // resolved id is stored and groups are loaded.
                                if (e == null) {
                                    superUserID = superuserid_in;
                                    getData();
                                } else {
                                    MainSmartLockActivity.getInstance().StopProgress();
                                }
                            }
                        });
                    } else {
                        // Not a super user: nothing is loaded and the list stays empty.
                        MainSmartLockActivity.getInstance().StopProgress();
                    }
                }
                    @Override
                    public void OnError (String msg, Exception e){
                        MainSmartLockActivity.getInstance().StopProgress();
                    }
                });
            } else
             {
                // An id was passed in, so groups load directly without the tag lookup.
                getData();
             }
        }

}
