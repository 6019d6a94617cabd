/*
 * Binds a HotelGuests collection to guest cards in a RecyclerView, showing name, email, address,
 * phone numbers, booking count and booking duration sum, plus a check mark for activated guests. A
 * flag given to the constructor picks a long view, in which the detail block is shown, or a short
 * view, in which both the detail block and its header are hidden. The caller's listener gets card
 * taps and a notice whenever a guest is bound to a card whose details are visible.
 */
package com.welbelix.cleverlok;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.welbelix.klitron.classes.HotelGuest;
import com.welbelix.klitron.classes.HotelGuests;

public class HotelGuestAdapter extends RecyclerView.Adapter<HotelGuestAdapter.GuestViewHolder> {

    /**
     * Backing collection; item count and positions are read straight from it, so the adapter must
     * be notified of any change made to it.
     */
    private HotelGuests list;
    private Context Context;
    private final RecyclerViewItemListener listener;
    /**
     * Read by each view holder's constructor, so it must be set before the first holder is created
     * and must not be null, since comparing it with true unboxes it; a later change affects only
     * holders created afterwards.
     */
    Boolean showlong;

    public HotelGuestAdapter(Context context, HotelGuests list,Boolean longview, RecyclerViewItemListener listener) {
        this.list = list;
        this.Context = context;
        this.listener = listener;
        this.showlong=longview;
    }

    @Override
    public GuestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.guestcard, parent, false);
        return new GuestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GuestViewHolder holder, final int position) {
        // Binding only hands the guest to the holder; all view updates happen in setItem.
        final HotelGuest item = list.get(position);
        holder.setItem(item);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class GuestViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView klitronametextview;
        private ImageView thumbnail;
        private CardView card_view;
        private HotelGuest item;
        private final LinearLayout infolayout;
        private final TextView textViewTel1;
        private final TextView textViewTel2;
        private final TextView textViewaddress;
        private final TextView textViewBookingdates;
        private final TextView textViewBookingcount;
        private final TextView textViewtitle;
        private final LinearLayout detailslayouttitle;
        private final TextView textViewemail;
        private ImageView checkImage;


        public GuestViewHolder(View view) {
            super(view);
            textViewtitle = (TextView) view.findViewById(R.id.textViewtitle);
            textViewemail=(TextView)view.findViewById(R.id.textViewemail);
            checkImage=(ImageView)view.findViewById(R.id.checkImage);
            title = (TextView) view.findViewById(R.id.title);
            klitronametextview= (TextView) view.findViewById(R.id.klitronametextview);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            view.setSelected(true);
            card_view=(CardView)view.findViewById(R.id.card_view) ;

            infolayout=(LinearLayout)view.findViewById(R.id.infolayout);
            infolayout.setVisibility(View.GONE);
            textViewTel1=(TextView)view.findViewById(R.id.textViewTel1);
            textViewTel2=(TextView)view.findViewById(R.id.textViewTel2);
            textViewaddress=(TextView)view.findViewById(R.id.textViewaddress);
            textViewBookingdates=(TextView)view.findViewById(R.id.textViewBookingdates);
            textViewBookingcount=(TextView)view.findViewById(R.id.textViewBookingcount);
            detailslayouttitle=(LinearLayout)view.findViewById(R.id.detailslayouttitle);
            // The expanded state is fixed once per holder here: the long view shows the details
            // and keeps the header, the short view hides both.
            if (showlong==true){
                infolayout.setVisibility(View.VISIBLE);
            }
            else{
                infolayout.setVisibility(View.GONE);
                detailslayouttitle.setVisibility(View.GONE);
            }

            detailslayouttitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Acts only while the details are hidden: it hides the header, shows the
                    // details and notifies the listener with the bound guest.
                    if (infolayout.getVisibility()!=View.VISIBLE){
                        detailslayouttitle.setVisibility(View.GONE);
                        infolayout.setVisibility(View.VISIBLE);
                        listener.onItemShowDetHotelGuest(item);
                    }

                }
            });

            mainlayout=(RelativeLayout)view.findViewById(R.id.mainlayout);
            mainlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports whichever guest is bound at tap time, since item is reassigned on
                    // every bind.
                    listener.onItemClicked(item);
                }
            });
        }

        private RelativeLayout mainlayout;

        /**
         * Stores the guest for the click handlers before filling the views.
         */
        public void setItem(HotelGuest item) {
            this.item = item;

            title.setText(item.getFullName());
            klitronametextview.setText(this.item.guestemail);

            textViewaddress.setText(item.address);
            // Counts are converted to text first, because setText with an int would be taken as a
            // string resource id.
            textViewBookingcount.setText(Integer.toString(item.numofbooking));
            textViewBookingdates.setText(Integer.toString(item.sumofbookingduration));
            textViewTel1.setText(this.item.tel1);
            textViewTel2.setText(this.item.tel2);
            // With the details visible, every bind notifies the listener again, so a card that
            // scrolls back into view fires it once more.
            if (infolayout.getVisibility()==View.VISIBLE){
                listener.onItemShowDetHotelGuest(this.item);
            }

            // Only activated equal to 0 hides the check mark; any other value shows it.
            if (this.item.activated==0){
                checkImage.setVisibility(View.GONE);
            }else
                checkImage.setVisibility(View.VISIBLE);


        }
    }

    public interface RecyclerViewItemListener {
        void onItemClicked(HotelGuest item);
        void onItemShowDetHotelGuest(HotelGuest item);
    }
}
