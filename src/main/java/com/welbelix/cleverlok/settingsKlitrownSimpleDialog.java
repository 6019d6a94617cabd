/*
 * Dialog fragment for viewing and editing a klitron's settings. It reads the klitron id, cloud id
 * and admin flag from its arguments, disables its inputs, and fires two asynchronous requests: one
 * for the user's email-notification state and one for the klitron's name, phone and ICCID. Each
 * reply sets its own flag, and whichever of the two arrives second stops the progress and enables
 * editing if the user is logged in. On OK it saves the email-receiver choice and the
 * name/password/phone update in parallel. The ICCID is drawn as a CODE_128 barcode, which print()
 * scales and sends to the print helper.
 */
package com.welbelix.cleverlok;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.print.PrintHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.welbelix.utils.Log;
import com.welbelix.Azure.AzureLib;

import java.util.EnumMap;
import java.util.Map;

public class settingsKlitrownSimpleDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Package-private so KlitronFullCallback can fill and enable these fields.
     */
    EditText editText2,editTextPassword,editTextPassword2,phoneEditText;
    /**
     * Filled from the arguments in onCreateView. klitronid keys the email-receiver calls, cloudid
     * keys the name lookup, and the update call takes both.
     */
    private String klitronid,cloudid;
    /**
     * Set only from the arguments. onCreateView unboxes it, so the fragment must be created
     * through newInstance so that arguments exist.
     */
    Boolean isAdmin;
    Switch  switchEmail;
    private Button buttonOK, buttonCancel,printButton;
    /**
     * Root of the inflated layout, kept so KlitronFullCallback can re-enable it.
     */
    View view;
    LinearLayout linearLayoutPass,linearLayoutGeog,phoneLayout;
    private LinearLayout notificationlayout,barcodeLayout;
    // Rname/Remail: both loading requests answered; Sname/Semail: both save requests answered
    Boolean Rname =false,Remail=false,Sname=false,Semail=false;
    private TextView textView20, textView23,textView24,textViewpassword,textView19;
    TextView phoneTextView;
    private EditText editTextLatitude,editTextLongitude;
    private ImageView barcodeImageView;
    private  ProgressBar progressbar;
    /**
     * Opaque ARGB colours, one per barcode module, used in encodeAsBitmap.
     */
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

     /**
      * Puts the three values in the argument bundle so they survive fragment recreation;
      * onCreateView reads them back under the same keys.
      */
     static settingsKlitrownSimpleDialog newInstance(String id, String cloudid, Boolean isadmin) {
         settingsKlitrownSimpleDialog f = new settingsKlitrownSimpleDialog();

        Bundle args = new Bundle();
        args.putString("klitronid", id);
        args.putString("cloudid", cloudid);
        args.putBoolean("isAdmin", isadmin);

        f.setArguments(args);

        return f;
    }
    /**
     * Empty public constructor, which the fragment framework needs to re-create the dialog.
     */
    public settingsKlitrownSimpleDialog(){
    }
    /**
     * Builds the view in a locked state and starts both loads. The inputs become editable only
     * after the replies arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settingsklitrownsimplesdialog, container, false);

        getDialog().setTitle("Klitron");
        if (getArguments()!=null){
            klitronid= getArguments().getString("klitronid");
            cloudid= getArguments().getString("cloudid");
            isAdmin= getArguments().getBoolean("isAdmin");

        }
        // Must run before the lines below, which use the edit texts and barcodeLayout that
        // findViews assigns.
        findViews(v);
        notificationlayout=v.findViewById(R.id.notificationLayout);
        progressbar=v.findViewById(R.id.progressBar2);
        progressbar.setVisibility(View.GONE);
        phoneLayout=v.findViewById(R.id.phoneLayout);
        phoneTextView=v.findViewById(R.id.phoneTextView);
        phoneEditText=v.findViewById(R.id.phoneEditText);
        // The phone section is shown only to admins.
        if (!isAdmin){
            phoneLayout.setVisibility(View.GONE);
        }else{
            phoneLayout.setVisibility(View.VISIBLE);
        }
        linearLayoutPass= v.findViewById(R.id.linearLayoutPass);
        // The password section stays hidden here, and onClick uses its visibility to decide
        // whether a password is sent.
        linearLayoutPass.setVisibility(View.GONE);
        linearLayoutGeog= v.findViewById(R.id.linearLayoutGeog);
        linearLayoutGeog.setVisibility(View.GONE);

        // Editing starts disabled and is turned on only when both load replies are in.
        editText2.setEnabled(false);
        editTextPassword.setEnabled(false);
        editTextPassword2.setEnabled(false);



        editTextLongitude.setEnabled(false);
        editTextLatitude.setEnabled(false);


        switchEmail=v.findViewById(R.id.switchEmail);
        switchEmail.setEnabled(false);

        v.setEnabled(false);
        barcodeLayout.setVerticalGravity(View.GONE);

        view=v;

        if (isAdmin){



        }
        progressbar.setVisibility(View.VISIBLE);
        // onCreateActionMode returns false, which tells the framework to abort starting the action
        // mode.
        progressbar.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        // The activity-wide progress is stopped by whichever load reply arrives second, or by any
        // failure callback.
        MainSmartLockActivity.getInstance().StartProgress(getString(R.string.please_wait));
        // Asks whether this user receives email for the klitron; a non-null, non-empty key means
        // yes.
        AzureLib.getInstance().getEmaiEnable(klitronid, Application.getUsername(), new AzureLib.CallBackGetID() {
            @Override
            public void OnGetKey(String key) {
                // Only this request's callbacks hide the inline progress bar; the name lookup
                // never touches it.
                progressbar.setVisibility(View.GONE);
                if ((key!=null)&&(key.length()>0)){
                    switchEmail.setChecked(true);
                }else{
                    switchEmail.setChecked(false);
                }


                // Marks the email load as done. When this reply completes the pair, it also
                // enables the phone fields, while the matching branch in the name reply enables
                // only the switch and the name.
                Remail=true;
                if ((Remail)&&(Rname)){
                    MainSmartLockActivity.getInstance().StopProgress();
                    if (Application.getInstance().isLogined()){
                        switchEmail.setEnabled(true);
                        editText2.setEnabled(true);
                        phoneLayout.setEnabled(true);
                        phoneEditText.setEnabled(true);

                    }else{
                        switchEmail.setEnabled(false);
                        editText2.setEnabled(false);
                        phoneEditText.setEnabled(false);
                    }
                }

            }

            @Override
            public void onNotnetwork() {
               progressbar.setVisibility(View.GONE);
               MainSmartLockActivity.getInstance().StopProgress();
               // Guarded because the reply can arrive after the dialog is already gone.
               if (getDialog()!=null){
                   getDialog().dismiss();
               }

            }

            @Override
            public void onGetError(String e) {
                progressbar.setVisibility(View.GONE);
                MainSmartLockActivity.getInstance().StopProgress();
                MainSmartLockActivity.getInstance().showMessageOk("",e);
                if (getDialog()!=null){
                    getDialog().dismiss();
                }

            }
        });


        barcodeLayout.setVisibility(View.GONE);
        // Fetches the klitron's name, phone and ICCID by cloud id; the ICCID becomes the barcode
        // image.
        AzureLib.getInstance().getKlitronNameUser(cloudid,new AzureLib.CallInfoInstallString() {
            @Override
            public void OnError(String s, Exception e) {
                MainSmartLockActivity.getInstance().StopProgress();
                MainSmartLockActivity.getInstance().showMessageOk("",s);
                if (getDialog()!=null){
                    getDialog().dismiss();
                }
            }

            @Override
            public void onNotnetwork() {
                MainSmartLockActivity.getInstance().StopProgress();
                if (getDialog()!=null){
                    getDialog().dismiss();
                }
            }

            @Override
            public void OnFindKlitron(String e, String em, String phone, String code, int type, String iccid, String version) {
                // Marks the name load as done; only if the email reply is already in does this
                // branch stop progress.
                Rname=true;
                if ((Remail)&&(Rname)){
                    MainSmartLockActivity.getInstance().StopProgress();
                    if (Application.getInstance().isLogined()){
                        switchEmail.setEnabled(true);
                        editText2.setEnabled(true);
                    }else{
                        switchEmail.setEnabled(false);
                        editText2.setEnabled(false);
                    }
                }
                // The fields are filled on every success, even while the email reply is still
                // pending.
                editText2.setText(e);

                phoneEditText.setText(phone);
                try {
                    // Renders a 400×200 CODE_128 bitmap. encodeAsBitmap returns null for a null
                    // ICCID, which leaves the image empty.
                    barcodeImageView.setImageBitmap(encodeAsBitmap(iccid, BarcodeFormat.CODE_128, 400, 200));
                } catch (WriterException ex) {
                    Log.e("settingsKlitrownSimpleDialog", ex.getMessage());
                }
            }
        });

        return v;
    }

    /**
     * Binds the child views and wires the buttons. OK is disabled and dimmed to half opacity when
     * the user is not logged in.
     */
    private void findViews(View v) {

        textView19 =  v.findViewById(R.id.textView19);
        editText2 =  v.findViewById(R.id.editText2);
        textViewpassword =  v.findViewById(R.id.textViewpassword);
        editTextPassword =  v.findViewById(R.id.editTextPassword);
        editTextPassword2 =  v.findViewById(R.id.editTextPassword2);



        barcodeImageView=v.findViewById(R.id.barcodeImageView);

        textView20 =  v.findViewById(R.id.textView20);
        textView23 =  v.findViewById(R.id.textView23);
        editTextLatitude =  v.findViewById(R.id.editTextLatitude);
        textView24 =  v.findViewById(R.id.textView24);
        editTextLongitude =  v.findViewById(R.id.editTextLongitude);
        buttonOK =  v.findViewById(R.id.buttonOK);
        buttonCancel =  v.findViewById(R.id.buttonCancel);

        if (Application.getInstance().isLogined()==false){
            MainSmartLockActivity.getInstance().showNetworkMessage(getString(R.string.youmustloginfirst),"",8000,null);
            buttonOK.setEnabled(false);
            buttonOK.setAlpha(0.5f);
        }else{
            buttonOK.setEnabled(true);
            buttonOK.setAlpha(1f);
        }

        buttonOK.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);



        printButton=v.findViewById(R.id.printButton);
        // Printing goes through PrintClickListener, which receives a KlitronFullCallback bound to
        // this dialog.
        printButton.setOnClickListener(new PrintClickListener(new KlitronFullCallback(this)));

        // Assigned here; onCreateView touches barcodeLayout only after findViews returns.
        barcodeLayout=v. findViewById(R.id.barcodeLayout);


    }




    @Override
    public void onClick(View view) {
        if (view==buttonOK){
            String groupName=editText2.getText().toString().trim();
            String password = editTextPassword.getText().toString().trim();
            String password2 = editTextPassword2.getText().toString().trim();
            // A password is checked for a match only while the password section is visible. With
            // the section hidden, as onCreateView leaves it, the password goes out empty.
            if (linearLayoutPass.getVisibility()==View.VISIBLE){
                if (password2.equals(password)==false) {
                    MainSmartLockActivity.getInstance().showMessageOk("","");
                    return;
                }
            }else{
                password="";
            }

                // Both save flags are reset so the success message waits for the two new replies.
                Sname = false;
                Semail=false;
                MainSmartLockActivity.getInstance().StartProgress(getString(R.string.please_wait));
                // With the switch on, this user is registered as an email receiver; with it off,
                // the registration is deleted.
                if (switchEmail.isChecked()){
                    AzureLib.getInstance().InsertUsertEmailReceiver(klitronid, Application.getUsername(), new AzureLib.CallBackRegisterUser() {
                        @Override
                        public void onGetError(String s) {
                            MainSmartLockActivity.getInstance().StopProgress();
                            if (getDialog()!=null){
                                getDialog().dismiss();
                            }
                        }

                        @Override
                        public void OnGetKey(String key) {

                            Semail=true;
                            // Only the reply that completes the pair shows the "updated" message.
                            if ((Sname)&&(Semail)) {
                                MainSmartLockActivity.getInstance().StopProgress();
                                MainSmartLockActivity.getInstance()     .showMessageOk("", MainSmartLockActivity.getInstance().getString(R.string.nameandpasswordupdated));
                            }

                        }

                        @Override
                        public void onNotnetwork() {
                            MainSmartLockActivity.getInstance().StopProgress();
                            if (getDialog()!=null){
                                getDialog().dismiss();
                            }
                        }
                    });

                }else{
                    AzureLib.getInstance().deleteEmailReceiver(klitronid, Application.getUsername(), new AzureLib.CallBackExecCompleted() {
                        @Override
                        public void OnError(Exception e) {
                            MainSmartLockActivity.getInstance().StopProgress();
                            if (getDialog()!=null){
                                getDialog().dismiss();
                            }
                        }

                        @Override
                        public void OnCompleted() {
                            Semail=true;
                            if ((Sname)&&(Semail)) {
                                MainSmartLockActivity.getInstance().StopProgress();
                                MainSmartLockActivity.getInstance().showMessageOk("", MainSmartLockActivity.getInstance().getString(R.string.nameandpasswordupdated));
                            }
                        }

                        @Override
                        public void onNotnetwork() {
                            if (getDialog()!=null){
                                getDialog().dismiss();
                            }
                        }
                    });
                }
            String phone =phoneEditText.getText().toString().trim();
            if (phone.length()==0){

            }
                // Sent regardless of the email request, with the trimmed name, the password chosen
                // above, the phone and the device notification id.
                AzureLib.getInstance().updateKlitronAdminNamePassword(cloudid, klitronid, groupName,password, Application.getUserID(),phone,"", 0, Application.getInstance().getDeviceNotificationID(), new AzureLib.CallBackUpdateAccount() {
                    @Override
                    public void OnAddKlitronInGroup(String accountname, boolean isAdmin) {
                        // On success the dialog is dismissed first. Progress is stopped and the
                        // doors view shown only when the admin message is closed.
                        if (getDialog()!=null){
                            getDialog().dismiss();
                        }
                        // Setting Sname lets a later email reply show the "updated" message.
                        Sname=true;
                        if (Sname) {

                            if (Semail) {

                            }
                        }
                        MainSmartLockActivity.getInstance().ShowPrettyDialogMessageOK("", MainSmartLockActivity.getInstance().getString(R.string.adminmessage), new MainSmartLockActivity.CallBackCloseMessage() {
                            @Override
                            public void OnClose() {
                                MainSmartLockActivity.getInstance().StopProgress();
                                MainSmartLockActivity.getInstance().showDoorsFragment();
                            }
                        });

                    }

                    @Override
                    public void OnError(String s, Exception e) {
                        MainSmartLockActivity.getInstance().StopProgress();
                        if (getDialog()!=null){
                            getDialog().dismiss();
                        }
                    }

                    @Override
                    public void OnAddNotfoundRemoteUser(String accountname) {

                    }


                    @Override
                    public void onNotnetwork() {
                        MainSmartLockActivity.getInstance().StopProgress();
                        if (getDialog()!=null){
                            getDialog().dismiss();
                        }
                    }
                });


        }else if (view==buttonCancel){
            // Cancel sends no requests; it only closes the dialog and stops any running progress.
            this.getDialog().dismiss();
            MainSmartLockActivity.getInstance().StopProgress();
        }



    }


    /**
     * Renders contents as a barcode bitmap through ZXing. It returns null for null contents or
     * when the writer throws IllegalArgumentException; a WriterException propagates to the caller.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        if (contents == null) {
            return null;
        }
        // Hints stay null for Latin-1 content, so the writer uses its default; a character set is
        // passed only when guessAppropriateEncoding returns one.
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contents, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        // Rows are copied into a flat array at index y*width+x; for a width of 400, module (3, 2)
        // lands at 2*400+3 = 803.
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        // ARGB_8888 keeps the opaque 0xFF alpha of BLACK and WHITE.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
    /**
     * Returns UTF-8 as soon as any character is above 0xFF, since it cannot fit one ISO-8859-1
     * byte. For example, 'A' (0x41) passes but 'Ж' (0x416) returns UTF-8. Empty or all-Latin-1
     * input returns null.
     */
    private  static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }


    /**
     * Prints the barcode currently shown, scaled to at most 100 pixels on its longer side and
     * fitted to the page. The cast needs the image to hold a BitmapDrawable, as setImageBitmap
     * provides, so a barcode must be set first.
     */
    final void print() {

        PrintHelper photoPrinter = new PrintHelper(MainSmartLockActivity.getInstance());
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        Bitmap bitmap = scaleDown(((BitmapDrawable) barcodeImageView.getDrawable()).getBitmap(), 100,true);
        photoPrinter.printBitmap(getString(R.string.printbBarcode), bitmap);
    }

    /**
     * Scales proportionally so the longer side equals maxImageSize, using the smaller of the two
     * side ratios. For a 400×200 image and 100, the ratio is min(0.25, 0.5) = 0.25, giving 100×50.
     * Smaller images are scaled up, because the ratio exceeds 1.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }



}
