/*
 * Shows hotel groups in a RecyclerView using the staff card layout. Each holder relabels the
 * card's captions once for a group name and an admin name and hides two images the layout has.
 * Binding sets the group's full name, an icon chosen by isLock, and the admin name row when there
 * is one. A click on a card passes the group currently bound to the listener with no condition.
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

import com.welbelix.klitron.classes.HotelGroup;

import java.util.List;

class HotelGroupAdapter extends  RecyclerView.Adapter<HotelGroupAdapter.HotelGroupViewHolder>{

    private Context Context;

    private List<HotelGroup> groups;

    /**
     * Every holder calls this one listener from its card's click handler.
     */
    private RecyclerViewItemListener listener;

    public interface RecyclerViewItemListener{
        public void onItemClicked(HotelGroup item);
    }

    public HotelGroupAdapter( Context context, List<HotelGroup> groups, RecyclerViewItemListener listener) {
        this.groups = groups;
        Context = context;
        this.listener = listener;
    }


    @Override
    public HotelGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /* This gets a LayoutInflater instance from the context */
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layoutIdForListItem;
        // The staff card layout is reused for groups, and the holder constructor swaps its
        // captions for group captions.
        layoutIdForListItem = R.layout.staffcard;

            View view = inflater.inflate(layoutIdForListItem, parent, false);
        HotelGroupViewHolder viewHolder = new HotelGroupViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HotelGroupViewHolder holder, int position) {
        HotelGroup item = groups.get(position);

        holder.setItem(item);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public class HotelGroupViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView  klitronametextview;
        private ImageView thumbnail;
        private ImageView checkImage;
        private ImageView testimage;
        private final TextView textViewtitle;
        private final TextView textViewemail ;
        private CardView card_view;
        private RelativeLayout mainlayout;

        private HotelGroup item;

        public HotelGroupViewHolder(View view) {
            super(view);
            textViewtitle = view.findViewById(R.id.textViewtitle);
            textViewemail = view.findViewById(R.id.textViewemail);

            // The captions are the same for every group, so they are set once per holder and not
            // on each bind.
            textViewtitle.setText(R.string.groupname);
            textViewemail.setText(R.string.adminname);

            checkImage =  view.findViewById(R.id.checkImage);
            title =  view.findViewById(R.id.title);
            klitronametextview =  view.findViewById(R.id.klitronametextview);
            thumbnail =  view.findViewById(R.id.thumbnail);
            view.setSelected(true);

            card_view =  view.findViewById(R.id.card_view);
            testimage =  view.findViewById(R.id.testimage);


            // setItem never shows these two images again, so they stay hidden for the holder's
            // whole life.
            testimage.setVisibility(View.GONE);
            checkImage.setVisibility(View.GONE);

            mainlayout = view.findViewById(R.id.mainlayout);

            // The listener reads the item field at click time, so it forwards whichever group was
            // bound last.
            mainlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        listener.onItemClicked(item);
                }
            });

        }

        public void setItem(HotelGroup item){
            this.item = item;
            title.setText(item.getFullName());
            // Only the second setImageResource in each branch takes effect, so locked groups show
            // hotelstaffvadmin and the others show hotelstaffgadmin.
            if (item.isLock()) {
                thumbnail.setImageResource(R.drawable.admin);
                thumbnail.setImageResource(R.drawable.hotelstaffvadmin);
            } else {
                thumbnail.setImageResource(R.drawable.admingroup);
                thumbnail.setImageResource(R.drawable.hotelstaffgadmin);
            }


            // A non-blank admin name shows with the groupback background. Otherwise the admin
            // caption and name are hidden. Each branch undoes the other, so a reused holder
            // keeps nothing from its previous group.
            if ((this.item.getAdminFullname() != null) && (this.item.getAdminFullname().trim().length() > 0)) {
                klitronametextview.setText(this.item.getAdminFullname());
                thumbnail.setBackgroundResource(R.drawable.groupback);
                textViewemail.setVisibility(View.VISIBLE);
                klitronametextview.setVisibility(View.VISIBLE);
            }else{
                // Passing 0 removes the groupback background that a previous group with an admin
                // may have set on this holder.
                thumbnail.setBackgroundResource(0);
                textViewemail.setVisibility(View.GONE);
                klitronametextview.setVisibility(View.GONE);
            }

        }


    }

}
