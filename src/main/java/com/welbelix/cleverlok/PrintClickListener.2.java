package com.welbelix.cleverlok;

import android.view.View;

import androidx.print.PrintHelper;

class PrintClickListener implements View.OnClickListener {
    final KlitronFullCallback callback;

    PrintClickListener(KlitronFullCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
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
