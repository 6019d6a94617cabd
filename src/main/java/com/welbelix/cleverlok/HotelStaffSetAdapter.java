/*
 * Binds a list of LatchListItem rows into staff cards whose look and click behaviour depend on one
 * list mode chosen by the caller. The adapter holds the list, the mode, an admin flag and a click
 * listener. Each StaffViewHolder sets its fixed labels once in its constructor from the mode, then
 * setItem fills the texts, thumbnail and check mark for the row it is bound to. A click first
 * notifies the listener and then, in most modes, flips the check mark and copies the result into
 * the item's selected field, so a recycled card shows the right state on its next bind.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welbelix.klitron.database.LatchListItem;

import java.util.List;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

public class HotelStaffSetAdapter extends RecyclerView.Adapter<HotelStaffSetAdapter.StaffViewHolder>{

    private Context Context;
    private List<LatchListItem> latchListItems;
    /**
     * List mode set at construction. It picks the labels in the holder constructor, the branch
     * taken on a click and the layout applied in setItem.
     */
    private HotelKlitronListFragment.TypeOfHotelList typeOfHotelList;
    RecyclerViewItemListener listener;
    /**
     * Read only in the selectKlitronAdmin mode, where any value other than 0 stops a click from
     * toggling selection.
     */
    private int isadmin =0;

    /**
     * The list reference is stored as given, so the caller's later changes to it appear only after
     * the adapter is told to refresh.
     */
    public HotelStaffSetAdapter(Context context, List<LatchListItem> latchListItems,HotelKlitronListFragment.TypeOfHotelList typelist,int isadmin,RecyclerViewItemListener listener) {
        this.latchListItems = latchListItems;
        Context = context;
        this.typeOfHotelList = typelist;
        this.listener =listener;
        this.isadmin = isadmin;
    }

    @Override
    public StaffViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.staffcard, parent, false);
        return new StaffViewHolder(v);
    }

    /**
     * Called with the bound item on every click, in every mode, before any selection change is
     * made.
     */
    public interface RecyclerViewItemListener
    {
        public void onItemClicked(LatchListItem item);
    }


    /**
     * All binding is done by the holder; it gets the adapter's mode so setItem can choose its
     * branch.
     */
    @Override
    public void onBindViewHolder(StaffViewHolder holder, int position) {

        holder.setItem(latchListItems.get(position),typeOfHotelList);

    }

    @Override
    public int getItemCount() {
        return latchListItems.size();
    }

    /**
     * Caches one card's views. RecyclerView reuses holders, so per-row state must come from the
     * item in setItem, not from whatever an earlier row left on the views.
     */
    public class StaffViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView klitronametextview;

        private RelativeLayout mainlayout;
        private final TextView textViewtitle;
        private final TextView textViewemail;

        private LatchListItem item;
        private ImageView thumbnail;
        private CardView card_view;
        private ImageView checkImage;

        private ImageView testimage;

        public StaffViewHolder(final View view) {
            super(view);

            textViewtitle = (TextView)view.findViewById(R.id.textViewtitle);
            textViewemail = (TextView)view.findViewById(R.id.textViewemail);
            checkImage = (ImageView)view.findViewById(R.id.checkImage);
            title = (TextView)view.findViewById(R.id.title);
            klitronametextview = (TextView)view.findViewById(R.id.klitronametextview);
            thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
            view.setSelected(true);

            card_view = (CardView)view.findViewById(R.id.card_view);

            testimage = (ImageView)view.findViewById(R.id.testimage);
            // Both marker images start as GONE. For checkImage this makes the first click's
            // visibility test fail, so the first click on a new card selects it.
            testimage.setVisibility(View.GONE);

            checkImage.setVisibility(View.GONE);

            // These mode-dependent labels are set only once per holder, using the mode the adapter
            // held when the holder was created.
            if (typeOfHotelList == HotelKlitronListFragment.TypeOfHotelList.guesttype){
                textViewtitle.setText(R.string.name);
                textViewemail.setText(R.string.klitronname);
                textViewemail.setVisibility(View.GONE);
                klitronametextview.setVisibility(View.GONE);
            }

            if (typeOfHotelList == HotelKlitronListFragment.TypeOfHotelList.selectKlitronAdmin){
                textViewtitle.setVisibility(View.GONE);
            }

            mainlayout =(RelativeLayout)view.findViewById(R.id.mainlayout);
            mainlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs before the toggle below, so item.selected still holds the
                    // state from before this click.
                    listener.onItemClicked(item);

                    switch (typeOfHotelList)
                    {
                        case selectKlitronAdmin:
                        {
                            // Only non-admins can toggle the selection here
                            if (isadmin == 0)
                            {
                                // Example: a row bound with selected false shows an INVISIBLE
                                // check mark; the click finds it not VISIBLE, sets selected to
                                // true and shows the mark.
                                if (checkImage.getVisibility() == View.VISIBLE){
                                    checkImage.setVisibility(View.INVISIBLE);
                                    item.selected = false;
                                }
                                else{
                                    item.selected = true;
                                    checkImage.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        }
                        case stafftype:
                            thumbnail.setImageResource(R.drawable.useractive);
                            if (checkImage.getVisibility() == View.VISIBLE){
                                checkImage.setVisibility(View.INVISIBLE);
                                item.selected = false;
                            }
                            else{
                                item.selected = true;
                                checkImage.setVisibility(View.VISIBLE);
                            }

                            break;
                        // Room cards toggle only testimage. That state lives on the view, not the
                        // item, and setItem hides it again on each bind.
                        case roomstype:
                            thumbnail.setImageResource(R.drawable.doors);
                            if (testimage.getVisibility() == View.VISIBLE){
                                testimage.setVisibility(View.GONE);

                            }
                            else
                            {
                                testimage.setVisibility(View.VISIBLE);
                            }

                            break;
                        // Klitron cards change no selection. They open a dialog on the main
                        // activity instance whose icon callback does nothing and whose four
                        // buttons each only dismiss it.
                        case klitrontype:
                            thumbnail.setImageResource(R.drawable.appl);

                            final PrettyDialog pDialog = new PrettyDialog(MainSmartLockActivity.getInstance());
                            pDialog.setTitle("Hotel")
                                    .setMessage("Admin")
                                    .setIcon(R.drawable.hotelsimple, R.color.white, new PrettyDialogCallback() {
                                        @Override
                                        public void onClick() {}}).addButton(
                                    "Settings",
                                    R.color.pdlg_color_white,
                                    R.color.pdlg_color_blue,
                                    new PrettyDialogCallback() {
                                        @Override
                                        public void onClick() {
                                            pDialog.dismiss();}}).addButton(
                                    "History",
                                    R.color.pdlg_color_white,
                                    R.color.pdlg_color_green,
                                    new PrettyDialogCallback() {
                                        @Override
                                        public void onClick() {
                                            pDialog.dismiss();
                                        }
                                    }).addButton(
                                    "Fob",

                                    R.color.pdlg_color_white,
                                    R.color.pdlg_color_green,
                                    new PrettyDialogCallback() {
                                        @Override
                                        public void onClick() {
                                            pDialog.dismiss();
                                        }
                                    }).addButton(
                                    MainSmartLockActivity.getInstance().getString(R.string.cancel),
                                    R.color.pdlg_color_white,
                                    R.color.pdlg_color_red,
                                    new PrettyDialogCallback() {
                                        @Override
                                        public void onClick() {
                                            pDialog.dismiss();}}).show();

                            break;
                        case guesttype:
                        {
                            thumbnail.setImageResource(R.drawable.guestuser);
                            if (checkImage.getVisibility() == View.VISIBLE){
                                checkImage.setVisibility(View.INVISIBLE);
                                item.selected = false;
                            }
                            else{
                                item.selected = true;
                                checkImage.setVisibility(View.VISIBLE);
                            }

                            break;
                        }
                        case staffsettings:
                            if (checkImage.getVisibility() == View.VISIBLE){
                                checkImage.setVisibility(View.INVISIBLE);
                                item.selected = false;
                            }
                            else{
                                item.selected = true;
                                checkImage.setVisibility(View.VISIBLE);
                            }

                            break;


                    }

                }
            });

        }

        /**
         * Stores the item for the click handler and writes the mode back into the adapter's own
         * field. It then sets the texts and lets the mode choose the thumbnail and the check mark.
         */
        public void setItem(LatchListItem item, HotelKlitronListFragment.TypeOfHotelList typelist) {

            this.item = item;
            typeOfHotelList = typelist;

            title.setText(this.item.getName());
            klitronametextview.setText(this.item.Name);

            title.setText(this.item.Name);
            klitronametextview.setText(this.item.getName());

            switch (typeOfHotelList)
            {
                // Admin selection mode hides the secondary texts, shows getName() in title and
                // restores the check mark from item.selected.
                case selectKlitronAdmin:
                    textViewemail.setVisibility(View.GONE);
                    klitronametextview.setVisibility(View.GONE);
                    title.setText(this.item.getName());
                    thumbnail.setImageResource(R.drawable.hotelsimple);

                    // INVISIBLE hides the mark but keeps its layout space, unlike the GONE set in
                    // the constructor.
                    if (this.item.selected){
                        checkImage.setVisibility(View.VISIBLE);
                    }
                    else{
                        checkImage.setVisibility(View.INVISIBLE);
                    }

                    break;
                case klitrontype:
                    thumbnail.setImageResource(R.drawable.appl);
                    break;
                case stafftype:

                    thumbnail.setImageResource(R.drawable.useractive);

                    if (this.item.selected){
                        checkImage.setVisibility(View.VISIBLE);
                    }
                    else{
                        checkImage.setVisibility(View.INVISIBLE);
                    }

                    break;
                case guesttype:

                    thumbnail.setImageResource(R.drawable.hotelsimple);

                    if (this.item.selected){
                        checkImage.setVisibility(View.VISIBLE);
                    }
                    else{
                        checkImage.setVisibility(View.INVISIBLE);
                    }
                    break;

                // Room rows always start with testimage hidden, dropping any toggle left on this
                // holder by an earlier row.
                case roomstype:
                    thumbnail.setImageResource(R.drawable.doors);
                    testimage.setVisibility(View.GONE);
                    break;
                // Staff-settings rows hide both header labels, put getName() in title and show the
                // Name field in a 12 sp white text.
                case staffsettings:

                    textViewtitle.setVisibility(View.GONE);
                    textViewemail.setVisibility(View.GONE);
                    title.setText(this.item.getName());
                    klitronametextview.setText(this.item.Name);
                    klitronametextview.setTextSize(12);
                    klitronametextview.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));

                    thumbnail.setImageResource(R.drawable.hotelstaff);
                    thumbnail.setImageResource(R.drawable.hotelsimple);

                    if (this.item.selected){
                        checkImage.setVisibility(View.VISIBLE);
                    }
                    else{
                        checkImage.setVisibility(View.INVISIBLE);
                    }

                    break;
            }

        }
    }
}
