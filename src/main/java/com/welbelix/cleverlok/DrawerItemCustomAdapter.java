/*
 * Adapts a fixed array of drawer items to list rows while allowing entries to be hidden without
 * removing them from the array. Visible positions are turned into array indexes by
 * Application.getRealMenuPosition. The hidden flags live in the array returned by
 * Application.VisibleMenuItems, so hide and unHide write to that shared array and then tell the
 * list to redraw. Each row is dimmed and disabled when Application.menuEnable returns false for
 * its index.
 */
package com.welbelix.cleverlok;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DrawerItemCustomAdapter extends ArrayAdapter<ObjectDrawerItem>
{

	Context mContext;
	int layoutResourceId;
	ObjectDrawerItem data[] = null;

	public DrawerItemCustomAdapter(Context mContext, int layoutResourceId, ObjectDrawerItem[] data)
	{

		super(mContext, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// position counts only visible rows, so it is mapped to an index into data before the item
		// and its enabled state are looked up.
		int realPosition = getRealPosition(position);
		LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
		// A new row is inflated on every call, and convertView is not reused.
		View listItem = inflater.inflate(layoutResourceId, parent, false);

		ImageView imageViewIcon = (ImageView)listItem.findViewById(R.id.imageViewIcon);
		TextView textViewName = (TextView)listItem.findViewById(R.id.textViewName);

		ObjectDrawerItem folder = data[realPosition];

		LinearLayout rowLayout = (LinearLayout)listItem.findViewById( R.id.rowLayout );
		if (Application.getInstance().menuEnable(realPosition))
		{
			rowLayout.setEnabled(true);
			rowLayout.setAlpha(1.0f);
		}else
		{
			rowLayout.setEnabled(false);
			rowLayout.setAlpha(0.5f);
		}
		imageViewIcon.setImageResource(folder.icon);
		textViewName.setText(folder.name);

		return listItem;
	}

	@Override
	public int getCount()
	{
		// Only unhidden items are counted. For example, six items with two flagged true give four
		// rows.
		return data.length-getHiddenCount();
	}


	/** Returns the number of hidden items. hidden is a boolean
	 * array with a value true - means hidden.
	 */
	private int getHiddenCount()
	{
		boolean[] hidden = hidden();
		int count = 0;
		// The flags array must be at least as long as data, because the loop indexes it up to
		// data.length - 1.
		for (int i = 0; i < data.length; i++)
		{
			if (hidden[i] == true)
			{
				count++;
			}
		}
		return count;
	}
	public void hide(int position)
	{
		// The flag is set at the real array index, not at the visible position. Both notifications
		// make the list reread getCount and redraw.
		hidden()[getRealPosition(position)] = true;
        notifyDataSetChanged();
        notifyDataSetInvalidated();

	}
	public void unHide(int position)
	{
		hidden()[getRealPosition(position)] = false;
        notifyDataSetChanged();
        notifyDataSetInvalidated();
	}

	private boolean[] hidden()
	{
		return Application.VisibleMenuItems();
	}

	private int getRealPosition(int position)
	{
		return Application.getRealMenuPosition(position);
	}
}
