/*
 * A fragment that keeps a klitron id and a user id from its arguments and shows a list layout with
 * a floating add button. Unlike UserLimitFragment.newInstance, the arguments are not swapped:
 * param1 is stored as klitronid and param2 as userid.
 */
package com.welbelix.cleverlok;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class UserLimitedList extends Fragment {

    private static final String ARG_PARAM1 = "klitronid";
    private static final String ARG_PARAM2 = "userid";
    private String klitronid;
    private String userid;
    public static UserLimitedList newInstance(String param1, String param2) {
        UserLimitedList fragment = new UserLimitedList();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public UserLimitedList() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            klitronid = getArguments().getString(ARG_PARAM1);
            userid = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =  inflater.inflate(R.layout.fragment_user_limited_list, container, false);
        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fabadd);
        // The listener body is empty, so a tap on the add button changes nothing.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });
        return v;
    }
}
