/*
 * Dialog for setting a lock's display name, latitude and longitude before adding it to a group.
 * newInstance packs the ids and starting values into arguments, and onCreate reads them back.
 * onCreateView builds the view, and findViews prefills the fields and routes both buttons to
 * onClick. OK parses the coordinates, closes the dialog and asks the activity to add the lock to
 * the group; Cancel closes it and returns to the group's lock list.
 */
package com.welbelix.cleverlok;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class klitronBaseProperiesDialog extends DialogFragment implements
        View.OnClickListener {
    String klitronid;
    String name;
    double locationlatitude;
    double locationlongitude;
    String groupID;

    private TextView textView19;
    private EditText editText2;
    private TextView textView20;
    private TextView textView23;
    private EditText editTextLatitude;
    private TextView textView24;
    private EditText editTextLongitude;
    private Button buttonOK;
    private Button buttonCancel;

    /**
     * Argument keys here must match those read in onCreate.
     */
    static klitronBaseProperiesDialog newInstance(String groupid, String klitronid, String name,
                                                  double latitude, double longitude) {
        klitronBaseProperiesDialog f = new klitronBaseProperiesDialog();
        Bundle args = new Bundle();
        args.putString("klitronid", klitronid);
        args.putString("name", name);
        args.putString("groupID", groupid);
        args.putDouble("locationlatitude",latitude);
        args.putDouble("locationlongitude",longitude);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            klitronid = getArguments().getString("klitronid");
            name = getArguments().getString("name");
            // A missing coordinate key reads as 0.0.
            locationlatitude = getArguments().getDouble("locationlatitude");
            locationlongitude= getArguments().getDouble("locationlongitude");
            groupID= getArguments().getString("groupID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.klitronbaseproperiesdialog, container,
                false);

        getDialog().setTitle(R.string.app_name);

        // Do all the stuff to initialize your custom view

        findViews(view);

        return view;
    }

    private void findViews(View view) {
        textView19 = (TextView) view.findViewById(R.id.textView19);
        editText2 = (EditText) view.findViewById(R.id.editText2);
        textView20 = (TextView) view.findViewById(R.id.textView20);
        textView23 = (TextView) view.findViewById(R.id.textView23);
        editTextLatitude = (EditText) view.findViewById(R.id.editTextLatitude);
        textView24 = (TextView) view.findViewById(R.id.textView24);
        editTextLongitude = (EditText) view.findViewById(R.id.editTextLongitude);
        buttonOK = (Button) view.findViewById(R.id.buttonOK);
        buttonCancel = (Button) view.findViewById(R.id.buttonCancel);

        // One listener serves both buttons, and onClick tells them apart by reference.
        buttonOK.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);

        // Fields start from the argument values; String.valueOf(51.5) shows "51.5".
        editText2.setText(name);
        double d = locationlatitude;
        editTextLatitude.setText(String.valueOf(d));
        d=locationlongitude;
        editTextLongitude.setText(String.valueOf(d));
    }

    @Override
    public void onClick(View v) {

        if (v == buttonOK) {

            double latit;
            double longit;
            try {
                // Commas become dots, so "51,5" parses as 51.5. Text that still fails to parse
                // returns early and leaves the dialog open with no message.
                latit=Double.parseDouble(editTextLatitude.getText().toString().replace(',','.'));
                longit=Double.parseDouble(editTextLongitude.getText().toString().replace(',','.'));
            } catch (NumberFormatException e) {
                return;
            }

                // Dismiss the dialog
                this.getDialog().dismiss();
                // The name comes from the edited text field, not from the original argument.
                MainSmartLockActivity.getInstance().AddKlitronInGroup(groupID,klitronid,editText2.getText().toString(),latit, longit);




        } else if (v == buttonCancel) {

            // Dismiss the dialog
            this.getDialog().dismiss();

            // Cancel returns to the group's lock list with an empty second argument.
            MainSmartLockActivity.getInstance().showGroupKltrons(groupID,"");



        }
    }
}
