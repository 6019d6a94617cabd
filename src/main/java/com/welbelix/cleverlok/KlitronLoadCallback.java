/*
 * Receives a full lock record from AzureLib for a CloudSettingsFragment and writes it into that
 * fragment's fields: the name, password, remote account and remote switch, plus the NFC row passed
 * in at construction. A successful reply enables the name and password fields and the stored view,
 * then stops the progress. Network loss, a lock not found or an error stop the progress, show a
 * message where the reply carries one, and return through the fragment's _goBack. The fragment
 * also uses this callback to reach print() from PrintClickListener.
 */
package com.welbelix.cleverlok;

import android.view.View;
import android.widget.LinearLayout;

import com.welbelix.Azure.AzureLib;

class KlitronLoadCallback implements AzureLib.CallKlitronfull {

    KlitronLoadCallback(final CloudSettingsFragment fragment,LinearLayout nfcLayout)
    {
        this.fragment=fragment;
        this.nfcLayout=nfcLayout;
    }
    final CloudSettingsFragment fragment;
    final LinearLayout nfcLayout;

    @Override
    public void onNotnetwork() {
        MainSmartLockActivity.getInstance().StopProgress();
        fragment._goBack();

    }

    @Override
    public void OnFindKlitron(AzureLib.klitrons klitrons) {
        fragment.editText2.setText(klitrons.GLBname);
        fragment.editTextPassword.setText(klitrons.password);
        fragment.editText2.setEnabled(true);
        fragment.editTextPassword.setEnabled(true);
        fragment.editTextPassword2.setEnabled(true);
        fragment.editTextremoteaccount.setText(klitrons.remoteuserEmail);

        // A non-empty phone number means remote commands are on, so both the switch and the remote
        // account row follow it.
        if(klitrons.phoneNumber!=null && klitrons.phoneNumber.length()>0)
        {
            fragment.switchRemote.setChecked(true);

            fragment.remoteuserlayout.setVisibility(View.VISIBLE);

        }else
        {
            fragment.switchRemote.setChecked(false);

            fragment.remoteuserlayout.setVisibility(View.GONE);
        }
        fragment.view.setEnabled(true);
        String source = klitrons.tag;

        if(klitrons.NFCsn!=null && klitrons.NFCsn.length()>0) {
            nfcLayout.setVisibility(View.VISIBLE);
        }

        fragment.isAdmin.booleanValue();

        MainSmartLockActivity.getInstance().StopProgress();


    }

    @Override
    public void OnNotFindKlitron() {
        MainSmartLockActivity.getInstance().StopProgress();
        MainSmartLockActivity.getInstance().showMessageOk("",fragment.getString(R.string.klitronnotfound));
        fragment._goBack();

    }

    @Override
    public void OnError(String error, Exception ex) {
        MainSmartLockActivity.getInstance().StopProgress();
        MainSmartLockActivity.getInstance().showMessageOk("",error);
        fragment._goBack();

    }


}
