/*
 * Builds one list row per history entry, turning the entry's numeric event code into an icon, an
 * event text and a choice of which info and temperature views show. getView inflates a row or
 * reuses one and looks up its views into instance fields. It then resets what the event switch may
 * change, applies the switch, and picks the battery icon background from voltage thresholds. Last
 * it fills in the zone-shifted date, the latch name read from the database, the temperature and
 * the battery text. After binding, every call hides the battery text and icon again.
 */
package com.welbelix.cleverlok;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbelix.klitron.classes.History;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.utils.BatteryUtils;
import com.welbelix.utils.Utils;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class HistroryListAdapter extends ArrayAdapter<History> {
    /**
     * The view references are instance fields that each getView call with a non-null entry
     * overwrites, so they only ever point at the row bound most recently.
     */
    private TextView textViewKlitronName;
    private TextView textViewDate;
    private TextView textViewEvent;
    private TextView textViewBattery;
    private TextView textViewTemp;
    private TextView textViewuser;


    private ImageView imageViewEvent;
    private ImageView batteryimageview;
    protected ImageView tempImageview;
    private  LinearLayout infolayout;
    private View view1;

    public HistroryListAdapter(Context context, int resource, List<History> objects) {
        super(context,resource, objects);

    }

    /**
     * Maps a voltage linearly onto a percentage: 4.8 gives 0 and 6.5 gives 100, so 5.65 gives
     * (0.85*100)/1.7 = 50. Inputs outside that range give results below 0 or above 100, since
     * nothing clamps them.
     */
    private double calcbatPer(double value){

        return ((value-4.8)*100)/1.7;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Rows are recycled. The info and temperature views are made visible again before the
        // switch, so each code hides only what it needs.
        if(view == null){
            // A new row is inflated only when there is no view to recycle, so every value set
            // below must be set for each row or it shows the previous entry's value.
            view = LayoutInflater.from(getContext()).inflate(R.layout.activity_histrory_list_adapter,null);
        }
        // When the entry is null, all binding is skipped and the row keeps whatever the recycled
        // view last showed.
        History hr = getItem(position);

        if (hr != null) {
            imageViewEvent = view.findViewById(R.id.imageViewEventAd);
            textViewKlitronName = view.findViewById(R.id.textViewKlitronNameAd);
            textViewDate = view.findViewById(R.id.textViewDate);
            textViewEvent = view.findViewById(R.id.textViewEvent);
            textViewBattery = view.findViewById(R.id.textViewBatteryAd);
            textViewTemp = view.findViewById(R.id.textViewTempAd);
            textViewuser=view.findViewById(R.id.textViewuser);
            view1= view.findViewById(R.id.view1);
            // The latch name view is hidden on every row, although its text is still filled from
            // the database further down.
            textViewKlitronName.setVisibility(View.GONE);
            batteryimageview = view.findViewById(R.id.butteryImageView);
            infolayout = view.findViewById(R.id.infoLayout);
            tempImageview = view.findViewById(R.id.tempImageView);
            LinearLayout lineLinearLayout = view.findViewById(R.id.LinearLayout1);

            // The description is the default event text, and most codes replace it. Codes with no
            // case keep this text and show no icon.
            textViewEvent.setText(hr.discr);
            // Codes 31, 33, 35 and 36 replace this with the nickname, and the battery alarm and
            // auto lock codes replace it with fixed labels.
            textViewuser.setText(hr.getUserViewName());
            // Without this, a recycled row would keep the previous entry's icon for codes that set
            // none.
            imageViewEvent.setImageDrawable(null);
            infolayout.setVisibility(View.VISIBLE);
            textViewTemp.setVisibility(View.VISIBLE);
            tempImageview.setVisibility(View.VISIBLE);
            switch (hr.code) {
                case 23:
                    imageViewEvent.setImageResource(R.drawable.userinactive);
                    textViewEvent.setText(parent.getContext().getString(R.string.userdeleted));
                    // Hiding these here is also done for every row at the end of the method, so
                    // only the info layout change is specific to this code.
                    batteryimageview.setVisibility(View.INVISIBLE);
                    textViewBattery.setVisibility(View.INVISIBLE);
                    infolayout.setVisibility(View.GONE);
                break;

                case 21:
                    imageViewEvent.setImageResource(R.drawable.useractive);
                    textViewEvent.setText(parent.getContext().getString(R.string.useradded));
                    batteryimageview.setVisibility(View.INVISIBLE);
                    textViewBattery.setVisibility(View.INVISIBLE);
                    infolayout.setVisibility(View.GONE);
                break;

                case 1:
                    imageViewEvent.setImageResource(R.drawable.lockred);
                    textViewEvent.setText(parent.getContext().getString(R.string.Lock));

                break;
                // Shows the same as code 1, but the temperature text and icon are hidden.
                case 103000:
                    imageViewEvent.setImageResource(R.drawable.lockred);
                    textViewEvent.setText(parent.getContext().getString(R.string.Lock));
                    textViewTemp.setVisibility(View.INVISIBLE);
                    tempImageview.setVisibility(View.INVISIBLE);
                break;
                // Only the icon changes, so the row shows the entry's own description text.
                case 255:
                    imageViewEvent.setImageResource(R.drawable.bugicon);
                    break;
                case 2:
                    imageViewEvent.setImageResource(R.drawable.unlockgreen);
                    textViewEvent.setText(parent.getContext().getString(R.string.Unlock));
                break;
                case 104000:

                    imageViewEvent.setImageResource(R.drawable.unlockgreen);
                    textViewEvent.setText(parent.getContext().getString(R.string.Unlock));

                    textViewTemp.setVisibility(View.INVISIBLE);
                    tempImageview.setVisibility(View.INVISIBLE);
                break;
                case 31:
                    imageViewEvent.setImageResource(R.drawable.fobcontrolplus);
                    // The Lock text is replaced by the next line at once, so the row reads as fob
                    // added. The same happens with fob deleted in code 33.
                    textViewEvent.setText(parent.getContext().getString(R.string.Lock));
                    textViewEvent.setText(parent.getContext().getString(R.string.fobadded));
                    textViewuser.setText(hr.userNickName);
                    infolayout.setVisibility(View.GONE);
                    break;
                case 33:
                    imageViewEvent.setImageResource(R.drawable.fobcontrolminor);
                    textViewEvent.setText(parent.getContext().getString(R.string.Lock));
                    textViewEvent.setText(parent.getContext().getString(R.string.fobdeleted));
                    textViewuser.setText(hr.userNickName);
                    infolayout.setVisibility(View.GONE);
                    break;
                case 35:
                    // Fob codes 35 and 36 show lock and unlock texts with the fob icon and show
                    // the nickname in place of the user view name.
                    imageViewEvent.setImageResource(R.drawable.fobcontrol);
                    textViewEvent.setText(parent.getContext().getString(R.string.Lock));
                    textViewuser.setText(hr.userNickName);
                    infolayout.setVisibility(View.GONE);
                    break;
                case 36:
                    imageViewEvent.setImageResource(R.drawable.fobcontrol);
                    textViewEvent.setText(parent.getContext().getString(R.string.Unlock));
                    textViewuser.setText(hr.userNickName);
                    infolayout.setVisibility(View.GONE);
                    break;
                case 104205:
                    // Both this empty text and the low battery icon are overwritten by the code
                    // 111 lines it falls into, so 104205 rows look the same as 111 rows.
                    textViewEvent.setText("");
                    imageViewEvent.setImageResource(R.drawable.batterylow);
                    // falls through to the battery alarm display
                case 111:
                    // Battery alarm rows put the battery label where the user name would go and
                    // hide the info layout.
                    textViewuser.setText(parent.getContext().getString(R.string.battery));
                    textViewEvent.setText(parent.getContext().getString(R.string.batteryalarm));
                    imageViewEvent.setImageResource(R.drawable.battery0x);
                    infolayout.setVisibility(View.GONE);
                    break;
                // An automatic lock shows the lock icon and text, shows the auto lock label in the
                // user column and hides the temperature.
                case 103207:
                    imageViewEvent.setImageResource(R.drawable.lockred);
                    textViewEvent.setText(parent.getContext().getString(R.string.Lock));
                    textViewuser.setText(R.string.autolock);
                    textViewTemp.setVisibility(View.INVISIBLE);
                    tempImageview.setVisibility(View.INVISIBLE);
                break;
            }
            BatteryUtils.getLevelButtery(hr.battery);
            // battery5x is the default background, kept for voltages of 5.7 and above. The chain
            // below picks the first bound the voltage is under.
            batteryimageview.setBackgroundResource(R.drawable.battery5x);

            // Traced: 5.1 gives battery0x, 5.25 gives battery1x, 5.45 gives battery3x, 5.65 gives
            // battery4x and 6.0 keeps battery5x.
            if(hr.battery < 5.2){
                batteryimageview.setBackgroundResource(R.drawable.battery0x);

            }else
                if(hr.battery < 5.3){
                    batteryimageview.setBackgroundResource(R.drawable.battery1x);

                }else
                    if(hr.battery< 5.4){
                        batteryimageview.setBackgroundResource(R.drawable.battery2x);

                    }else
                        if(hr.battery < 5.5){
                            batteryimageview.setBackgroundResource(R.drawable.battery3x);

                        }else
                            if(hr.battery < 5.7){
                            batteryimageview.setBackgroundResource(R.drawable.battery4x);

                            }else {
                                if(hr.battery < 5){

                                }else
                                    if(hr.battery < 5){

                                }else
                                if(hr.battery > 0 ){

                                }
                                        }

            // The dash shows when the entry has no timestamp.
            String date = "-";
            if (hr.timestamp != null){
                GregorianCalendar c = new GregorianCalendar();
                java.util.TimeZone tz = c.getTimeZone();
                // This is the device zone's offset at that instant in milliseconds. Adding it
                // moves the time, so with an offset of 3600000 the stored instant is shown one
                // hour later before toLocaleString formats it.
                int offset = tz.getOffset(hr.timestamp.getTime());
                Timestamp tNow = new Timestamp(hr.timestamp.getTime());
                long longtime = (hr.timestamp.getTime() + (long) offset);
                tNow.setTime(longtime);
                date= tNow.toLocaleString();
                textViewDate.setText(date);
            }else textViewDate.setText(date);

            if (hr != null){
                // A data source is opened and closed on every row bind to turn the entry's latch
                // id into the latch's name. A missing latch shows a dash.
                LatchesDataSource lds = new LatchesDataSource(MainSmartLockActivity.getInstance());
                lds.open();
                LatchListItem item = lds.getLatchbyLatchID(hr.klitronid);
                if (item != null) {
                    String kn = item.uName;
                    textViewKlitronName.setText(kn);
                }else textViewKlitronName.setText("-");
                lds.close();
            }


            NumberFormat nf = NumberFormat.getInstance();
            if (nf instanceof DecimalFormat) {
                ((DecimalFormat) nf).getDecimalFormatSymbols().getDecimalSeparator();
            }
            // A temperature of -200 or below counts as no reading. User added and user deleted
            // rows never get one. The text is cleared when skipped, so a reused row does not keep
            // its old value.
            if(hr.temp > -200 && hr.code!=21 && hr.code!=23) {
                // A reading of 21.5 shows as "21.5°C ", with the trailing space kept.
                textViewTemp.setText(Double.toString(hr.temp) + "\u00b0C ");
            } else {
                textViewTemp.setText("");
            }


            // A non-empty butterypes string is shown as given. Otherwise the text is built by
            // Utils.BatteryPercent from the voltage. Either way it is set only when the voltage
            // lies strictly between 0.001 and 7.01, so otherwise the text is left as it was.
            if(hr.butterypes!=null && hr.butterypes.length()!=0) {
                if (hr.battery > 0.001 && hr.battery < 7.01)
                    textViewBattery.setText(hr.butterypes);
                }else{
                    if (hr.battery > 0.001 && hr.battery < 7.01)
                textViewBattery.setText(Utils.BatteryPercent(hr.battery));
            }
        }
        // These run after all the binding above for every row, so the battery text and icon stay
        // invisible whatever the event code or voltage.
        textViewBattery.setVisibility(View.INVISIBLE);
        batteryimageview.setVisibility(View.INVISIBLE);
            return view;
    }

    /**
     * Formats epoch milliseconds in the default zone as day, month number, four-digit year and a
     * 12-hour time without an AM or PM marker. Any exception returns "xx".
     */
    private String getDate(long timeStamp){
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy hh:mm:ss");
            Date netDate = (new Date(timeStamp));
            return sdf.format(netDate);
        }
        catch(Exception ex){
            return "xx";
        }
    }

}
