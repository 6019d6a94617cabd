/*
 * Lists the klitrons of one group, with a search box that filters them, a map button, and a dialog
 * that adds a user by e-mail. onCreateView builds the UI, shows a progress dialog and asks
 * getGroupKlitron for the group's items. Only when those items arrive is the adapter created, the
 * map button shown and item clicks wired. groupVtype comes from the arguments and hides the
 * header, title and add-user button when it is 1. It is then overwritten by the first item's
 * vtype, and goBack reads that updated value. Navigation goes through the MainSmartLockActivity
 * singleton.
 */
package com.welbelix.cleverlok;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.groupKlitron;

import java.util.List;

public class GroupsKlitronSUFragment extends Fragment {
    /**
     * Null until getGroupKlitron returns, which is why the text watcher checks it before
     * filtering.
     */
    GroupsKlitronSUAdapter adapter;
    /**
     * Argument keys for the group id and name. groupVtype uses the literal key "groupVtype" in
     * both newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "id";
    private static final String ARG_PARAM2 = "name";

    private String groupid;
    private String name;
    private int groupVtype;


    private EditText editTextSearch;
    private LinearLayout searchlayout;
    public GroupsKlitronSUFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *

     * @return A new instance of fragment GroupsKlitronSUFragment.
     */
    public static GroupsKlitronSUFragment newInstance(String groupid, String name,int groupVtype) {
        GroupsKlitronSUFragment fragment = new GroupsKlitronSUFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, groupid);
        args.putString(ARG_PARAM2, name);
        args.putInt ("groupVtype", groupVtype);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupid = getArguments().getString(ARG_PARAM1);
            name = getArguments().getString(ARG_PARAM2);
            // getInt gives 0 when the key is absent, so a missing type behaves as a group other
            // than type 1.
            groupVtype = getArguments().getInt("groupVtype");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_groups_klitron_su, container, false);
        ListView lv=v.findViewById(R.id.klitronsInGroupListView);
        final Button mapbutton=v.findViewById(R.id.buttonmap);

        searchlayout=v.findViewById(R.id.searchlayout);
        editTextSearch=v.findViewById(R.id.editTextSearch);
        editTextSearch.setText("");
        // Returning false from this and the key listener leaves editor actions and key presses to
        // default handling. Filtering is driven only by the text watcher.
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                return false;
            }
        });
        editTextSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                return false;
            }
        });
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text, empty or not, is passed to the filter, which matches it against each
                // klitron's Key().
                if (adapter!=null)
                    adapter.getFilter().filter(s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final TextView textViewTitle=v.findViewById(R.id.textViewTitle);
        textViewTitle.setText(name);
        // Titles the framework action bar when the activity has one, and otherwise the support
        // action bar of the main activity.
        if (getActivity().getActionBar()!=null)
            getActivity().getActionBar().setTitle(name);
        else
            MainSmartLockActivity.getInstance().getSupportActionBar().setTitle(name);


        // Hidden until the group's items have loaded.
        mapbutton.setVisibility(View.INVISIBLE);
        lv.setVisibility(View.VISIBLE);
        // Dismissed in both OnGetGroups and OnError.
        final ProgressDialog progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        final ImageButton addUsersImageButton=v.findViewById(R.id.imageButtonAddUsers);
        addUsersImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addUser();
            }
        });

        // Uses the argument value. The later update from the loaded items does not re-run this
        // hiding.
        if (this.groupVtype==1){
            LinearLayout headerLayout = v.findViewById(R.id.headerLayout);
            headerLayout.setVisibility(View.GONE);
            textViewTitle.setVisibility(View.GONE);
            addUsersImageButton.setVisibility(View.GONE);
        }
        final Button addbutton=v.findViewById(R.id.addKlitronbutton);
        addbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainSmartLockActivity.getInstance().showScanBarcodeforAdminSU(groupid);
            }
        });
        // The click listener above stays attached, but the button is removed from the layout right
        // away.
        addbutton.setVisibility(View.GONE);
        // The reply comes back through the callback after onCreateView has returned, so nothing
        // below this call uses the items.
        AzureLib.getInstance().getGroupKlitron(groupid,"","", new AzureLib.CallBackGroupKlitron() {
            @Override
            public void OnGetGroups(final List<groupKlitron> groups) {
                progressDialog.dismiss();
                // The first item's vtype becomes the fragment's type. An empty list keeps the
                // value from the arguments.
                if (groups.size()>0)
                    GroupsKlitronSUFragment.this.groupVtype = groups.get(0).vtype;

                // groups becomes the adapter's Latchs, so the filter's copy is taken from it on
                // the first search.
                adapter =
                        new GroupsKlitronSUAdapter(
                                getContext(),
                                R.layout.group_klitron_su_adapter,
                                groups);
                // Set from the callback: lv is captured from onCreateView, and the adapter
                // replaces the empty list view.
                lv.setAdapter(adapter);
                mapbutton.setVisibility(View.VISIBLE);
                mapbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainSmartLockActivity.getInstance().showMap(1,groupid);

                    }
                });
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // getItemAtPosition goes through the adapter's getItem. After a search,
                        // the position therefore maps into the filtered list, not into groups.
                        groupKlitron k = (groupKlitron) adapterView.getItemAtPosition(i);
                        // Passes this fragment's groupid, whereas the selection listener below
                        // passes the item's own GroupID.
                        MainSmartLockActivity.getInstance().showAdminEditKlitronFragment(k.KlitronID, k.id, groupid,name);

                    }
                });
                lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        groupKlitron k = (groupKlitron) adapterView.getItemAtPosition(i);
                        MainSmartLockActivity.getInstance().showAdminEditKlitronFragment(k.KlitronID, k.id, k.GroupID,name);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            }

            @Override
            public void OnError(String msg, Exception e) {
                progressDialog.dismiss();
                // The fragment may be detached when the reply arrives, and the toast is skipped in
                // that case.
                if (getContext()!=null)
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

            }
        });


        return v;
    }
    /**
     * Opens a dialog asking for an e-mail address and turns it into an account id via
     * getaccountID. If an id comes back, it opens the screen that adds that account to this group.
     */
    private  void addUser(){
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        final View promptView = layoutInflater.inflate(R.layout.getusercredencial, null);

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getContext());
        alertDialogBuilder.setView(promptView);
        final TextView textView=promptView.findViewById(R.id.textView1);
        final EditText email = promptView.findViewById(R.id.editTextUEmail);
        final CheckBox checkBox=promptView.findViewById(R.id.checkBoxUserGetEmail);

        // Only the e-mail text is read from this dialog; the second and third sections of the
        // layout are hidden.
        LinearLayout secondLayout=promptView.findViewById(R.id.secodlayout);
        secondLayout.setVisibility(View.GONE);
        LinearLayout thirdLayout=promptView.findViewById(R.id.thirdlayout);
        thirdLayout.setVisibility(View.GONE);
        // With setCancelable(false), back or an outside tap cannot close the dialog, so only the
        // two buttons do.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // The text is sent exactly as typed, and the lookup decides whether it
                        // names an account.
                        final String emailstr=email.getText().toString();
                        final ProgressDialog progressDialog= new ProgressDialog(getActivity());
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.show();

                        // resolve the e-mail to an account id before adding the user
                        AzureLib.getInstance().getaccountID(emailstr, new AzureLib.CallBackRegisterUser() {
                            @Override
                            public void onNotnetwork() {
                                progressDialog.dismiss();
                                if (getContext()!=null)
                                    Toast.makeText(getContext(), "No network connection", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void OnGetKey(String key) {
                                progressDialog.dismiss();
                                // A null or empty key ends quietly once the progress dialog is
                                // dismissed, with no message shown.
                                if (key!=null && key.length()>0)
                                    MainSmartLockActivity.getInstance().showKLitronGrouptoAddUser(groupid,key);
                            }

                            @Override
                            public void onGetError(String msg) {
                                progressDialog.dismiss();
                                if (getContext()!=null)
                                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();


    }


    /**
     * Uses groupVtype as last updated by the loaded items. A value of 1 returns to showHotelGroups
     * with an empty string, and any other value returns to the doors screen.
     */
    public void goBack(){
        if (this.groupVtype==1){
            MainSmartLockActivity.getInstance().showHotelGroups("");
        }
        else{
            MainSmartLockActivity.getInstance().showDoorsFragment();
        }
    }
}
