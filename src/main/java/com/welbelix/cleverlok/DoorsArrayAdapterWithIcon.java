/*
 * Adapter for a dialog list of LatchListItem rows. Each row shows the item's uName in white with a
 * key icon chosen from its group, admin, cloud ID, install code and role fields. getCount and
 * getItem read the klitrons list rather than the superclass's copy, so whatever list klitrons
 * points to is what appears. The filter copies klitrons once when first created. Each search then
 * scans that copy by Key() without regard to case and swaps klitrons for the matches.
 */
package com.welbelix.cleverlok;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welbelix.klitron.classes.WrappedDrawable;
import com.welbelix.klitron.database.LatchListItem;

import java.util.ArrayList;
import java.util.List;

public class DoorsArrayAdapterWithIcon  extends ArrayAdapter<LatchListItem>   implements Filterable
{
    /**
     * Created lazily by getFilter; its constructor also fills mStringFilterList.
     */
    private ValueFilter valueFilter;
    /**
     * Copy of klitrons taken when the filter is first created; every filter run searches this
     * copy, not the list currently displayed.
     */
    private List<LatchListItem> mStringFilterList;

    /**
     * Read in getView only when klitrons is null.
     */
    private List<Integer> images = null;
    /**
     * List currently shown; starts as the constructor argument and is replaced by each filter
     * result.
     */
    List<LatchListItem> klitrons = null;
    Context context;

    public DoorsArrayAdapterWithIcon(Context context, List<LatchListItem> _klitron_list)
    {

        super(context, R.layout.select_dialog_item_klitron, _klitron_list);
        klitrons = _klitron_list;
        images = null;
        this.context = context;
    }

    @Override
    public Filter getFilter()
    {
        if (valueFilter == null)
        {
            valueFilter = new ValueFilter(this);
        }
        return valueFilter;
    }
    private class ValueFilter extends Filter  {
        private DoorsArrayAdapterWithIcon stateadapter;

        public ValueFilter(DoorsArrayAdapterWithIcon stateadapter1)
        {
            stateadapter = stateadapter1;
            mStringFilterList = new ArrayList<>();
            synchronized (this)
            {
                mStringFilterList.addAll(stateadapter.klitrons);
            }
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the whole snapshot, restoring the full list.
            if (constraint != null && constraint.length() > 0)
            {
                ArrayList<LatchListItem> filterList = new ArrayList<LatchListItem>();
                for (int i = 0; i < mStringFilterList.size(); i++)  {
                    // Both sides are uppercased, so matching ignores case; for example the
                    // constraint "fro" matches a Key of "Front Door".
                    if (mStringFilterList.get(i).Key().toUpperCase().contains(constraint.toString().toUpperCase()))
                    {
                        filterList.add(mStringFilterList.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            }
            else
            {
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Both filter branches return an ArrayList, so this cast holds. Swapping the reference
            // changes what getCount and getItem return.
            stateadapter.klitrons = (ArrayList<LatchListItem>) results.values;
            stateadapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return klitrons.size();
    }

    @Override
    public LatchListItem getItem(int positiom)
    {
        return klitrons.get(positiom);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The superclass inflates the row layout and fills text1 from getItem; the text is then
        // replaced by uName below.
        final View v = super.getView(position, convertView, parent);
        // 12 dp converted to pixels for the gap between icon and text; at density 2.0 this is 24
        // px.
        final int miCol = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        final TextView tv = (TextView) v.findViewById(android.R.id.text1);
        if (klitrons != null)
        {
            final LatchListItem item = klitrons.get(position);
            tv.setText(item.uName);
            tv.setTextColor(MainSmartLockActivity.getInstance().getResources().getColor(R.color.white));
            String cloudId = item.CloudID_;
            int iRes = 0;
            // Icon choice, traced: an item that is not in a group, has no groupID, is not an
            // admin, has a non-empty cloud ID, has instcode 1 and has role 1 gets guestkey.
            if (!item.isInGroup())
            {
                String groupID = item.groupID == null ? "" : item.groupID;
                if (groupID.length() == 0) {
                    if (item.isAdmin()) {
                        iRes = R.drawable.adminsmall;
                    } else {
                        // No cloud ID, or instcode 2 or 3, gives the grey key before role is
                        // considered.
                        if (cloudId == null || cloudId.isEmpty() || item.instcode == 2 || item.instcode == 3)
                            iRes = R.drawable.keygreysmall;
                        else {
                            if (item.role == 1)
                                iRes = R.drawable.guestkey;
                            else
                                iRes = R.drawable.keygreensmall;
                        }
                    }
                }
                else
                {
                    // When a groupID is set but the item is not in a group, the order is admin
                    // first, then grey key, then group key; role is not checked here.
                    if (item.isAdmin())
                        iRes = R.drawable.adminsmall;
                    else if (cloudId == null || cloudId.isEmpty() || item.instcode == 2 || item.instcode == 3)
                        iRes = R.drawable.keygreysmall;
                    else
                        iRes = R.drawable.keygroup;
                }
            }
            else

            {
                // For items in a group, admin status is not checked: instcode 2 or 3 gives grey,
                // role 1 gives the guest key, and anything else gives the group key.
                if (item.instcode == 2 || item.instcode == 3)
                    iRes = R.drawable.keygreysmall;
                else
                if (item.role == 1)
                    iRes = R.drawable.guestkey;
                else
                    iRes = R.drawable.keygroup;
            }

            if (iRes != 0)
            {
                final Drawable img = MainSmartLockActivity.getInstance().getResources().getDrawable(iRes);
                Drawable wrappedDrawable_ = new WrappedDrawable(img);
                wrappedDrawable_.setBounds(0, 0, 64, 64);
                // The relative setter, available from API 17, places the icon at the start side,
                // which is the right side in right-to-left layouts; older versions always put it
                // on the left.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    tv.setCompoundDrawablesRelativeWithIntrinsicBounds(wrappedDrawable_, null, null, null);
                } else
                {
                    tv.setCompoundDrawablesWithIntrinsicBounds(wrappedDrawable_, null, null, null);
                }
            }

            final Rect touchRect = new Rect();
            tv.refreshDrawableState();

        }
        else
        if (images != null)
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(images.get(position), 0, 0, 0);
            } else
            {
                tv.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
            }
        }
        // Padding is applied on every path, including rows left without an icon.
        tv.setCompoundDrawablePadding(miCol);

        return v;
    }
}
