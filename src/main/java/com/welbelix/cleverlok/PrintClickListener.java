package com.welbelix.cleverlok;

import android.view.View;

import androidx.print.PrintHelper;

/**
 * Prints the fragment's barcode only when the system supports printing; otherwise a message is
 * shown.
 */
class PrintClickListener implements View.OnClickListener {

    PrintClickListener(final KlitronLoadCallback  cb)
    {
        callBack=cb;
    }
    final KlitronLoadCallback callBack;
    @Override
    public void onClick(View v)
    {
        PrintHelper h=new PrintHelper(MainSmartLockActivity.getInstance());
        if( h.systemSupportsPrint()) {
            callBack.fragment.print();
        }else {
            MainSmartLockActivity.getInstance().showMessageOk("",callBack.fragment.getString(R.string.thesystemdosentsupportsprinting));

        }

    }

}
