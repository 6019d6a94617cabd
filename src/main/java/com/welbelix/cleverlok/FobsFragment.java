/*
 * Shows the key fobs of one lock with their battery levels. It works out which lock from its
 * arguments and asks the server for that lock's users through AzureLib while the main activity
 * shows progress. It then keeps only the fob accounts and hands them to a FobsViewAdapter.
 */
package com.welbelix.cleverlok;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.Fob;
import com.welbelix.klitron.classes.klitronInstalledext;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The key fobs of a lock: the lock's users whose account is a fob (account type 2), with their
 * batteries.
 */
public class FobsFragment extends Fragment {

    private static final int FOB_ACCOUNT = 2;

    public static FobsFragment newInstance(Long rowId, String klitronId) {
        FobsFragment fragment = new FobsFragment();
        Bundle args = new Bundle();
        args.putLong("rowID", rowId);
        args.putString("klitronid", klitronId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fobs, container, false);
        final ListView list = view.findViewById(R.id.fobsListView);
        String klitronId = getArguments().getString("klitronid", "");
        long rowId = getArguments().getLong("rowID", -1);
        // A row id other than -1 takes precedence over the passed lock id: the lock id is read
        // from that stored row instead, and a row that is not found leaves the id empty.
        if (rowId != -1) {
            LatchesDataSource dataSource = new LatchesDataSource(getActivity());
            LatchListItem item = dataSource.getLatchbyID(rowId);
            dataSource.close();
            klitronId = item == null ? "" : item.klitronID;
        }
        // Each of the three callbacks below stops this progress again, whatever the outcome.
        MainSmartLockActivity.getInstance().StartProgress("");
        AzureLib.getInstance().GetAdminKlitrons("", klitronId, new AzureLib.CallBackKlitroninstalledExt() {
            @Override
            public void OnGetklitroninstalled(List<klitronInstalledext> users) {
                // Progress is stopped before the isAdded check so that it ends even when the
                // fragment has gone away in the meantime.
                MainSmartLockActivity.getInstance().StopProgress();
                // The answer can arrive after the fragment is detached, when getActivity would
                // give no context to build the adapter with.
                if (!isAdded()) return;
                List<Fob> fobs = new ArrayList<Fob>();
                for (klitronInstalledext user : users) {
                    // Only fob accounts are kept, and each one becomes a Fob holding just its
                    // display name and battery.
                    if (user.accounttype == FOB_ACCOUNT) {
                        Fob fob = new Fob();
                        fob.uname = user.getDisplayName();
                        fob.battery = user.battery;
                        fobs.add(fob);
                    }
                }
                list.setAdapter(new FobsViewAdapter(getActivity(), R.layout.fobadapter, fobs, false));
            }

            @Override
            public void OnError(String message, Exception exception) {
                MainSmartLockActivity.getInstance().StopProgress();
                MainSmartLockActivity.getInstance().showError(message, null);
            }

            @Override
            public void onNotnetwork() {
                MainSmartLockActivity.getInstance().StopProgress();
                // A missing network is shown as a plain message rather than as an error.
                MainSmartLockActivity.getInstance().showMessageOk("", MainSmartLockActivity.getInstance().getString(R.string.internetconnectionreq));
            }
        });
        return view;
    }
}
