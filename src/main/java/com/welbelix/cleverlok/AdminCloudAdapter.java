/*
 * Renders each klitronInstalledext user as a list row: display name and email, a status icon
 * picked by instcode, and badge icons for fob, email notification, public, guest, remote access
 * and time limit. Guests with a time limit also get a panel describing their access window.
 * getView reuses recycled row views, so it first resets the badges and the time-limit panel to
 * hidden and then shows only what the item calls for. The notification badge is filled
 * asynchronously by an AzureLib query, and a tag on that image keeps a late reply from landing on
 * a row that now shows a different user.
 */
package com.welbelix.cleverlok;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.klitronInstalledext;

import java.text.DateFormatSymbols;
import java.util.List;
import java.util.Locale;

public class AdminCloudAdapter extends ArrayAdapter<klitronInstalledext>{
    /**
     * Checkbox labels for the public flag and deletion state; the checkbox itself is kept hidden,
     * so these only change its text.
     */
    private static final String PUBLIC = "Public";
    private static final String PRIVATE = "Private";
    private static final String DELETED ="Deleted";
    private static final String WILL_DELETE="Will delete";
    public AdminCloudAdapter(Context context, int resource, List<klitronInstalledext> objects) {
        super(context, resource, objects);


    }

    @Override
    public View getView(int position, View convertView,ViewGroup parent) {
        // A recycled row arrives as convertView; a new one is inflated without a parent.
        if (convertView == null)
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.admin_cloud_adapter,null);
        // A fresh holder on each call: views are looked up again rather than read from the tag set
        // at the end, and the time-limit fields are filled only inside that branch.
        final ViewHolder holder = new ViewHolder();
        final klitronInstalledext item = getItem(position);

        // With a null item the row is returned untouched, still showing whatever a recycled view
        // last held.
        if (item != null)
        {
            holder.imageViewEvent = (ImageView)convertView.findViewById(R.id.imageViewEvent);
            holder.textViewUserEmail = (TextView)convertView.findViewById(R.id.textViewUserEmail);
            holder.textViewUserLocationName = (TextView)convertView.findViewById(R.id.textViewUserLocationName);
            holder.checkBoxPublic = (CheckBox)convertView.findViewById(R.id.checkBoxPublic);
            holder.view1 = convertView.findViewById(R.id.view1);
            holder.checkBoxPublic.setVisibility(View.GONE);
            holder.fobimage = (ImageView) convertView.findViewById(R.id.fobimageView);
            holder.notificationimage = (ImageView) convertView.findViewById(R.id.notificationimageView);
            holder.publicimage = (ImageView) convertView.findViewById(R.id.publicimageView);
            holder.guestimage = (ImageView) convertView.findViewById(R.id.guestimageView);
            holder.timelimitimage = (ImageView) convertView.findViewById(R.id.timelimitimageView);
            holder.remoteimageView = (ImageView) convertView.findViewById(R.id.remoteimageView);
            // Badges are reset first because a recycled row may still show those of the user it
            // held before; INVISIBLE keeps each badge's space, while the time-limit panel is
            // removed with GONE.
            holder.timelimitimage.setVisibility(View.INVISIBLE);
            holder.fobimage.setVisibility(View.INVISIBLE);
            holder.notificationimage.setVisibility(View.INVISIBLE);
            holder.publicimage.setVisibility(View.INVISIBLE);
            holder.guestimage.setVisibility(View.INVISIBLE);
            holder.timelimitlayout = (LinearLayout) convertView.findViewById(R.id.timelimitlayout);
            holder.timelimitlayout.setVisibility(View.GONE);

            // The first text view gets the display name and the second the email, whatever their
            // ids say.
            holder.textViewUserEmail.setText(item.getDisplayName());
            holder.textViewUserLocationName.setText(item.useremail);
            if (item.upublic) {
                holder.checkBoxPublic.setChecked(true);
                holder.checkBoxPublic.setText(PUBLIC);
            }
            else
            {
                holder.checkBoxPublic.setChecked(false);
                holder.checkBoxPublic.setText(PRIVATE);
            }
            // Disabled and hidden, so public status reaches the user only through publicimage
            // further down.
            holder.checkBoxPublic.setEnabled(false);
            holder.checkBoxPublic.setVisibility(View.INVISIBLE);


            // Tagging the image with this item before the async call lets the callback check by
            // identity that the row still shows the same user when the reply comes.
            holder.notificationimage.setTag(item);
            AzureLib.getInstance().getEmaiEnable(item.klitronid, item.useremail, new AzureLib.CallBackGetID() {
                @Override
                public void OnGetKey(String Key) {
                    // If the row was rebound meanwhile, say from user A to user B, A's late reply
                    // finds B as the tag and is dropped.
                    if (holder.notificationimage.getTag() != item) {
                        return;
                    }
                    // A null or empty key shows the notification badge; a non-empty key leaves it
                    // hidden from the reset above.
                    if (Key == null || Key.length() <= 0)
                    {
                        holder.notificationimage.setVisibility(View.VISIBLE);
                    }

                }

                // Errors and lack of network leave the badge hidden.
                @Override
                public void onGetError(String error) {
                }

                @Override
                public void onNotnetwork() {
                }

            });


            // 1 is an active user: the admin icon when isadmin is 1, otherwise useractive, which a
            // guest (roles 1) replaces with guestuser. 2 gives the standby icon and 3 the inactive
            // one; any other instcode leaves the icon and checkbox text as they were.
            switch (item.instcode)
            {
                case 1:
                    if (item.isadmin == 1) {
                        holder.imageViewEvent.setImageResource(R.drawable.user_admin);
                    }
                    else
                    {
                        holder.imageViewEvent.setImageResource(R.drawable.useractive);
                        if (item.roles == 1) {
                            holder.imageViewEvent.setImageResource(R.drawable.guestuser);
                        }
                    }
                    holder.checkBoxPublic.setText("");
                    break;
                case 2:
                    holder.checkBoxPublic.setText(WILL_DELETE);
                    holder.imageViewEvent.setImageResource(R.drawable.userstandby);
                    break;
                case 3:
                    holder.checkBoxPublic.setText(DELETED);
                    holder.imageViewEvent.setImageResource(R.drawable.userinactive);
                    break;
            }
            if (item.accounttype == 2) {
                holder.fobimage.setVisibility(View.VISIBLE);
            }
            // Set in both directions because this badge is not part of the reset above.
            if (item.remoteauthor) {
                holder.remoteimageView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.remoteimageView.setVisibility(View.GONE);
            }
            // Time limits apply only to guests with a non-zero mainselection; values other than 1
            // and 2 show just the clock badge and leave the panel gone.
            if ((item.getUserTimeLimit().mainselection != 0)&&(item.roles == 1)) {

                holder.timelimitimage.setVisibility(View.VISIBLE);
                final LinearLayout timelimitlayoutexp = (LinearLayout) convertView.findViewById(R.id.timelimitlayoutexp);
                // Starts hidden; each branch below shows it again.
                timelimitlayoutexp.setVisibility(View.GONE);
                holder.textViewFromTime = (TextView) convertView.findViewById(R.id.textViewFromTime);
                holder.textViewToTime = (TextView) convertView.findViewById(R.id.textViewToTime);
                holder.timelimitlayoutweek = (LinearLayout) convertView.findViewById(R.id.timelimitlayoutweek);
                holder.timelimitlayoutweek.setVisibility(View.GONE);
                holder.textViewdatetime = (TextView) convertView.findViewById(R.id.textViewdatetime);

                // mainselection 1 is a fixed date range: full date-time bounds under the
                // accessdays label.
                if (item.getUserTimeLimit().mainselection == 1) {
                    holder.textViewFromTime.setText( "From " + item.getUserTimeLimit().fromDateTimeStr());
                    holder.textViewToTime.setText("To " + item.getUserTimeLimit().toDateTimeStr());
                    holder.textViewdatetime.setText(R.string.accessdays);
                    timelimitlayoutexp.setVisibility(View.VISIBLE);

                    holder.timelimitlayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    // mainselection 2 is a weekly schedule: time-of-day bounds plus the chosen
                    // weekdays, under the accesstime label.
                    if (item.getUserTimeLimit().mainselection == 2)
                    {

                        timelimitlayoutexp.setVisibility(View.VISIBLE);
                        holder.textViewdatetime.setText(R.string.accesstime);
                        holder.textViewDay1 = (TextView) convertView.findViewById(R.id.textViewDay1);
                        holder.textViewDay2 = (TextView) convertView.findViewById(R.id.textViewDay2);
                        holder.textViewDay3 = (TextView) convertView.findViewById(R.id.textViewDay3);
                        holder.textViewDay4 = (TextView) convertView.findViewById(R.id.textViewDay4);
                        holder.textViewDay5 = (TextView) convertView.findViewById(R.id.textViewDay5);
                        holder.textViewDay6 = (TextView) convertView.findViewById(R.id.textViewDay6);
                        holder.textViewDay7 = (TextView) convertView.findViewById(R.id.textViewDay7);

                        Locale l = Locale.getDefault();
                        DateFormatSymbols symbols = DateFormatSymbols.getInstance(l);
                        // getShortWeekdays is indexed by the Calendar day constants, 1 for Sunday
                        // through 7 for Saturday.
                        String[] dayNames = symbols.getShortWeekdays();

                        // Indices 2 to 7 put Monday to Saturday in Day1 to Day6, and index 1 puts
                        // Sunday last in Day7, giving a Monday-first week in the default locale's
                        // short names.
                        holder.textViewDay1.setText(dayNames[2]);
                        holder.textViewDay2.setText(dayNames[3]);
                        holder.textViewDay3.setText(dayNames[4]);
                        holder.textViewDay4.setText(dayNames[5]);
                        holder.textViewDay5.setText(dayNames[6]);
                        holder.textViewDay6.setText(dayNames[7]);
                        holder.textViewDay7.setText(dayNames[1]);

                        // All seven days start hidden and each enabled day is then shown, so a day
                        // this item leaves off never keeps visibility from a recycled row.
                        holder.textViewDay1.setVisibility(View.GONE);
                        holder.textViewDay2.setVisibility(View.GONE);
                        holder.textViewDay3.setVisibility(View.GONE);
                        holder.textViewDay4.setVisibility(View.GONE);
                        holder.textViewDay5.setVisibility(View.GONE);
                        holder.textViewDay6.setVisibility(View.GONE);
                        holder.textViewDay7.setVisibility(View.GONE);

                        if (item.getUserTimeLimit().Monday) {
                            holder.textViewDay1.setVisibility(View.VISIBLE);
                        }
                        if (item.getUserTimeLimit().Tuesday) {
                            holder.textViewDay2.setVisibility(View.VISIBLE);
                        }
                        if (item.getUserTimeLimit().Wednesday) {
                            holder.textViewDay3.setVisibility(View.VISIBLE);
                        }
                        if (item.getUserTimeLimit().Thursday) {
                            holder.textViewDay4.setVisibility(View.VISIBLE);
                        }
                        if (item.getUserTimeLimit().Friday) {
                            holder.textViewDay5.setVisibility(View.VISIBLE);
                        }
                        if (item.getUserTimeLimit().Saturday) {
                            holder.textViewDay6.setVisibility(View.VISIBLE);
                        }
                        if (item.getUserTimeLimit().Sunday) {
                            holder.textViewDay7.setVisibility(View.VISIBLE);
                        }
                        // Time-of-day strings here, unlike the full date-time strings used for
                        // mainselection 1.
                        holder.textViewFromTime.setText( "From " + item.getUserTimeLimit().fromTimeStr());
                        holder.textViewToTime.setText("To " + item.getUserTimeLimit().toTimeStr());

                        holder.timelimitlayoutweek.setVisibility(View.VISIBLE);
                        holder.timelimitlayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Public and guest badges are shown last, over the reset done at the start.
            if (item.upublic) {
                holder.publicimage.setVisibility(View.VISIBLE);
            }
            if (item.roles == 1) {
                holder.guestimage.setVisibility(View.VISIBLE);
            }
        }
        // Stores the holder on the row; the next getView for this view still starts from a new
        // holder.
        convertView.setTag(holder);
        return convertView;
    }



    /**
     * Views of one row, found by id in getView; the day and time fields stay null unless the item
     * has a dated or weekly time limit.
     */
    static class ViewHolder {
        ImageView imageViewEvent;
        TextView textViewUserEmail;
        TextView textViewUserLocationName;
        CheckBox checkBoxPublic;
        ImageView fobimage;
        ImageView notificationimage;
        ImageView publicimage;
        ImageView guestimage;
        ImageView timelimitimage;
        ImageView remoteimageView;
        LinearLayout timelimitlayout;
        LinearLayout timelimitlayoutweek;
        TextView textViewFromTime;
        TextView textViewToTime;
        TextView textViewdatetime;
        View view1;

        TextView textViewDay1;
        TextView textViewDay2;
        TextView textViewDay3;
        TextView textViewDay4;
        TextView textViewDay5;
        TextView textViewDay6;
        TextView textViewDay7;
    }


}
