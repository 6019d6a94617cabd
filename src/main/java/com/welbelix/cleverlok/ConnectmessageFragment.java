/*
 * Reuses the messageFragment screen as a connection notice: it stops the progress indicator and
 * sets the title and button to the connect string, with a description saying an internet
 * connection is required.
 */
package com.welbelix.cleverlok;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ConnectmessageFragment  extends messageFragment
{
    public static final ConnectmessageFragment newInstance()
    {
        ConnectmessageFragment f = new ConnectmessageFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        stopprogress();
        Actionbutton.setVisibility(View.VISIBLE);
        txtview.setText(R.string.connect);
        txtdesc.setText(getText(R.string.internetconnectionreq));
        Actionbutton.setText(R.string.connect);
        Actionbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return v;
    }
}
