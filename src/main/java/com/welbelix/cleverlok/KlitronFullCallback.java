/*
 * Applies the result of a klitron lookup to a settings dialog. On success it fills the name,
 * password and phone fields and enables them along with the dialog's root view. On not-found, no
 * network or error, it dismisses the dialog, and it shows a message for the not-found and error
 * cases. The activity's progress indicator is stopped on each of the four outcomes.
 */
package com.welbelix.cleverlok;

import com.welbelix.Azure.AzureLib;

class KlitronFullCallback implements AzureLib.CallKlitronfull {
    final settingsKlitrownSimpleDialog dialog;

    KlitronFullCallback(settingsKlitrownSimpleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void OnFindKlitron(AzureLib.klitrons klitron) {
        // These fields are package-private in the dialog so this callback can write them directly.
        dialog.editText2.setText(klitron.GLBname);
        dialog.editTextPassword.setText(klitron.password);
        dialog.editText2.setEnabled(true);
        dialog.editTextPassword.setEnabled(true);
        dialog.editTextPassword2.setEnabled(true);
        dialog.phoneEditText.setText(klitron.phoneNumber);
        dialog.view.setEnabled(true);
        String tag = klitron.tag;
        dialog.isAdmin.booleanValue();
        MainSmartLockActivity.getInstance().StopProgress();
    }

    @Override
    public void OnNotFindKlitron() {
        MainSmartLockActivity.getInstance().StopProgress();
        MainSmartLockActivity.getInstance().showMessageOk("", dialog.getString(R.string.klitronnotfound));
        dialog.getDialog().dismiss();
    }

    @Override
    public void onNotnetwork() {
        MainSmartLockActivity.getInstance().StopProgress();
        dialog.getDialog().dismiss();
    }

    @Override
    public void OnError(String message, Exception exception) {
        MainSmartLockActivity.getInstance().StopProgress();
        MainSmartLockActivity.getInstance().showMessageOk("", message);
        dialog.getDialog().dismiss();
    }
}
