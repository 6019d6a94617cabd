/*
 * Shows one card per booking status in a RecyclerView, with the latch name as its title and an
 * image marking it available or reserved. Each holder keeps the item last bound to it, and the
 * card's click handler reads that field when clicked. The click reaches the listener only when the
 * item has status 1 and canBooking is true, the same case that shows the available image.
 */
package com.welbelix.cleverlok;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.welbelix.klitron.classes.HotelBookingStatus;

import java.util.List;

public class HotelBookingSatusAdapter extends RecyclerView.Adapter<HotelBookingSatusAdapter.BookingStatusViewHolder> {
    private Context Context;

    private List<HotelBookingStatus> list;

    Boolean showlong;

    private RecyclerViewItemListener listener;


    /**
     * Constructor for HotelBookingSatusAdapter that accepts a list of booking statuses to show
     *
     * @param context Used to talk to the UI and app resources
     */
    public HotelBookingSatusAdapter( Context context, List<HotelBookingStatus> list,Boolean showlong,  RecyclerViewItemListener listener) {
        this.list = list;
        Context = context;
        this.listener = listener;
        this.showlong = showlong;
  }

    /**
     * Receives card clicks, but only for items that setItem would mark as available.
     */
    public interface RecyclerViewItemListener{
        public void onItemClicked(HotelBookingStatus item);
    }

    @Override
    public BookingStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        /* This gets a LayoutInflater instance from the context */
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layoutIdForListItem;
        layoutIdForListItem = R.layout.hotelbookingstatuscard;

        // The parent is passed for layout parameters with attachToRoot false, because RecyclerView
        // adds the item view itself.
        View view = inflater.inflate(layoutIdForListItem, parent, false);
        BookingStatusViewHolder viewHolder = new BookingStatusViewHolder(view);

        return viewHolder;
    }




    @Override
    public void onBindViewHolder(BookingStatusViewHolder holder, int position) {

        HotelBookingStatus item = list.get(position);
        holder.setItem(item);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * An inner, non-static class, so each holder reaches the adapter's listener and showlong
     * fields.
     */
    public class BookingStatusViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        private ImageView thumbnail;
        private ImageView checkImage;
        private final TextView textViewtitle;
        private CardView card_view;
        private RelativeLayout mainlayout;
        private HotelBookingStatus item;

        public BookingStatusViewHolder(View view) {
            super(view);
            textViewtitle = view.findViewById(R.id.textViewtitle);
            checkImage =  view.findViewById(R.id.checkImage);
            title =  view.findViewById(R.id.title);
            thumbnail =  view.findViewById(R.id.thumbnail);
            view.setSelected(true);

            card_view =  view.findViewById(R.id.card_view);
            if(showlong){
            }
            mainlayout = view.findViewById(R.id.mainlayout);

            // The listener is attached once per holder and reads the item field at click time, so
            // it always acts on the item bound most recently.
            mainlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(item.status == 1 && item.canBooking)
                        listener.onItemClicked(item);
                }
            });

        }


        /**
         * Status 1 with canBooking shows the available image, and every other combination shows
         * the reserved one. Each branch sets the image, so a reused holder never keeps its
         * previous item's image.
         */
        public void setItem(HotelBookingStatus item){

            this.item = item;

            title.setText(item.klitronname);
            if(this.item.status == 1){
                if(!this.item.canBooking){
                    checkImage.setImageResource(R.drawable.reserved);
                }else{
                    checkImage.setImageResource(R.drawable.avaliable);

                }

            }else{
                checkImage.setImageResource(R.drawable.reserved);
            }

        }

    }

}
