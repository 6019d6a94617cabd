package com.welbelix.cleverlok;

import android.view.View;

import androidx.print.PrintHelper;

/**
 * Prints the fragment's barcode only when the system supports printing; otherwise a message is
 * shown. Made for the cloud settings screen (KlitronLoadCallback) or the lock settings dialog
 * (KlitronFullCallback).
 */
class PrintClickListener implements View.OnClickListener {

    PrintClickListener(final KlitronLoadCallback  cb)
    {
        callBack=cb;
        callback = null;
    }
    final KlitronLoadCallback callBack;
    final KlitronFullCallback callback;

    PrintClickListener(KlitronFullCallback callback) {
        this.callback = callback;
        callBack = null;
    }

    @Override
    public void onClick(View v)
    {
        if (callBack == null) {
            onClickFull(v);
            return;
        }
        PrintHelper h=new PrintHelper(MainSmartLockActivity.getInstance());
        if( h.systemSupportsPrint()) {
            callBack.fragment.print();
        }else {
            MainSmartLockActivity.getInstance().showMessageOk("",callBack.fragment.getString(R.string.thesystemdosentsupportsprinting));

        }

    }

    private void onClickFull(View view) {
        new PrintHelper(MainSmartLockActivity.getInstance());
        // Calls print() only when the platform reports print support; otherwise it shows a message
        // instead.
        if (PrintHelper.systemSupportsPrint()) {
            callback.dialog.print();
        } else {
            MainSmartLockActivity.getInstance().showMessageOk("", callback.dialog.getString(R.string.thesystemdosentsupportsprinting));
        }
    }

}
