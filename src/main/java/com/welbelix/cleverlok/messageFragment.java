/*
 * Displays a main message, a description and an optional progress bar, with the action button
 * always hidden. Starting values come from the newInstance arguments. SetMessage stores new text
 * for a later onCreateView and also updates live views. startprogress and stopprogress do nothing
 * until the view exists.
 */
package com.welbelix.cleverlok;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class messageFragment extends Fragment {

    TextView txtview=null;
    TextView txtdesc=null;
    ProgressBar progressBarmsg=null;
    Button Actionbutton=null;
    private String msg="";
    private String descr="";
    private boolean progressBarEnable=false;

    public static final  messageFragment newInstance (String msg,String descr,boolean progressBarEnable)
    {

        messageFragment messagef=new messageFragment();
        // Capacity 3 matches the three keys stored.
        Bundle arguments=new  Bundle(3);
        arguments.putString("msg",msg);
        arguments.putString("descr",descr);
        arguments.putBoolean("progressBarEnable",progressBarEnable);
        messagef.setArguments(arguments);
        return messagef;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes creation through newInstance; without arguments, getArguments() is null and this
        // throws.
        msg=getArguments().getString("msg");
        descr=getArguments().getString("descr");
        progressBarEnable=getArguments().getBoolean("progressBarEnable");
    }

    public void startprogress()
    {
        if (progressBarmsg!=null) {
            progressBarmsg.animate().start();
            progressBarmsg.setVisibility(ProgressBar.VISIBLE);
        }

    }

    public void stopprogress()
    {
        if (progressBarmsg!=null) {
            progressBarmsg.animate().cancel();
            progressBarmsg.setVisibility(ProgressBar.INVISIBLE);
        }

    }

    /**
     * The stored values are reapplied if onCreateView runs later, so a message set before the view
     * exists is not lost.
     */
    public void SetMessage(String msgbody,String msgdescr)
    {
        msg=msgbody;
        descr=msgdescr;
        if (txtview!=null)
            txtview.setText(msg);
        if (txtdesc!=null)
            txtdesc.setText(descr);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.messagefragment, container,  false);

        txtview=(TextView)   view.findViewById(R.id.messagetextView);
        txtdesc=(TextView) view.findViewById(R.id.descrtextView);
        progressBarmsg = (ProgressBar) view.findViewById(R.id.progressBarmsg);
        Actionbutton=(Button)view.findViewById(R.id.actionbutton);
        Actionbutton.setVisibility(View.GONE);



        // The initial progress bar state comes from the argument; INVISIBLE keeps the bar's space
        // in the layout.
        if (progressBarEnable) {
            progressBarmsg.animate().start();
            progressBarmsg.setVisibility(ProgressBar.VISIBLE);
        }
        else
        {
            progressBarmsg.setVisibility(ProgressBar.INVISIBLE);
        }

        txtview.setText(msg);
        txtdesc.setText(descr);

        return view;
    }

}
