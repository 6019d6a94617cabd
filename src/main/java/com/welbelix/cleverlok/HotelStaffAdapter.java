/*
 * Binds a list of HotelStaff to grid cards and reports a tap on a card to the listener given to
 * the constructor. Each holder keeps the staff member it last showed, so a click reports the
 * current row even after the card is recycled.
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

import com.welbelix.klitron.classes.HotelStaff;

import java.util.List;

public class HotelStaffAdapter extends RecyclerView.Adapter<HotelStaffAdapter.StaffViewHolder> {

    private Context Context;
    private List<HotelStaff> staffs;
    private RecyclerViewItemListener listener;

    public HotelStaffAdapter(Context context, List<HotelStaff> staffs, RecyclerViewItemListener listener) {
        this.staffs = staffs;
        Context = context;
        this.listener = listener;
    }

    /**
     * Looks up the card's views once per inflated card; setItem refreshes them for each row bound.
     */
    public class StaffViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView klitronametextview;
        private final TextView textViewtitle;
        private final TextView textViewemail;
        private ImageView thumbnail;
        private ImageView testimage;
        private CardView card_view;
        private RelativeLayout mainlayout;
        private HotelStaff item;
        private ImageView checkImage;
        public StaffViewHolder(View view) {
            super(view);
            textViewtitle = view.findViewById(R.id.textViewtitle);
            textViewemail = view.findViewById(R.id.textViewemail);
            checkImage = view.findViewById(R.id.checkImage);
            title = (TextView) view.findViewById(R.id.title);
            klitronametextview = (TextView) view.findViewById(R.id.klitronametextview);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            view.setSelected(true);
            card_view = view.findViewById(R.id.card_view);
            testimage = view.findViewById(R.id.testimage);
            // The test image and the check mark are hidden here, and setItem never shows them.
            testimage.setVisibility(View.GONE);
            checkImage.setVisibility(View.GONE);
            mainlayout = view.findViewById(R.id.mainlayout);
            // Taps on the main layout report the holder's item field, which setItem replaces on
            // every bind, so a recycled card sends the staff member it currently shows.
            mainlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClicked(StaffViewHolder.this.item);
                 }
            });
        }
        /**
         * Icon priority is vendor admin first, then group admin, then plain staff; a member
         * flagged as both kinds of admin gets the vendor admin icon.
         */
        public void setItem(HotelStaff item) {
            this.item = item;
            if (this.item.isVendoradmin) {
                thumbnail.setImageResource(R.drawable.hotelstaffvadmin);
            } else {
                if (this.item.isassignasgroupadmin) {
                    thumbnail.setImageResource(R.drawable.hotelstaffgadmin);
                } else {
                    thumbnail.setImageResource(R.drawable.hotelstaff);
                }
            }
            title.setText(this.item.name);
            // The title line shows the staff name and the second line shows the full name from
            // getFullName.
            klitronametextview.setText(this.item.getFullName());
        }
    }

    @Override
    public StaffViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.staffcard, parent, false);
        return new StaffViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StaffViewHolder holder, int position) {
        holder.setItem(staffs.get(position));
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor is used directly, so it must not be null.
        return staffs.size();
    }

    public interface RecyclerViewItemListener {
        void onItemClicked(HotelStaff item);
    }
}
