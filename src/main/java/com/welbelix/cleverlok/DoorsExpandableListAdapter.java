/*
 * Backs an expandable list with three groups: the active latches read from the local database when
 * the adapter is built (group 0), and two lists owned by the Application singleton, an admin-only
 * list (group 1) and an admin group list (group 2), which are re-read on every call. Group 0 rows
 * are filled by initKlitron from Latchs and group 2 rows by initGroup; group 1 rows are inflated
 * with no data bound. The filter narrows only group 0: it matches each latch's Key() against the
 * typed text, starting from the full list in mStringFilterList, and publishResults swaps the match
 * list into Latchs before asking the list to redraw. Every header and row view is inflated fresh,
 * and the passed convertView is replaced rather than reused.
 */
package com.welbelix.cleverlok;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbelix.klitron.classes.KlitronGroups;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.utils.Log;
import com.welbelix.utils.Utils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DoorsExpandableListAdapter extends BaseExpandableListAdapter  implements Filterable {
/**
 * The latch list the filter always starts from, so narrowing the view by one query never loses
 * items for the next query.
 */
private List<LatchListItem> mStringFilterList;
/**
 * The latch list group 0 shows; publishResults replaces it with each filter result.
 */
public List<LatchListItem> Latchs = null;
private ValueFilter valueFilter;
private Context context;
/**
 * Fixed at construction; when true, every latch row shows the remove-key icon instead of the NFC
 * and firmware icons.
 */
private Boolean deletemode = false;

public DoorsExpandableListAdapter(Context context, Boolean deletemode) {
	this.context = context;
	this.deletemode = deletemode;
	// Must run before the list asks for counts, since getGroupCount and getChildrenCount read
	// Latchs.size() and Latchs starts as null.
	readdatabase();
}

@Override
public Filter getFilter() {
	// Created on first request and then reused, so every filter call runs through the same
	// ValueFilter.
	if (valueFilter == null) {
		valueFilter = new ValueFilter(this);
	}
	return valueFilter;
}



@Override
public int getGroupCount() {
	int r = 0;
	if (Latchs.size() == 0) {
		r++;
	} else
		r = 1;
	if (Application.getInstance().adminOnlyList != null)
		if (Application.getInstance().adminOnlyList.size() != 0)
			r++;

	if (Application.getInstance().adminGroupList() != null)
		if (Application.getInstance().adminGroupList().items.size() != 0)
			r++;

	// the three groups are always shown; empty ones hide their header view
	r = 3;

	// Whatever the list sizes, the method returns 3, so all three headers always exist and
	// getGroupView hides the empty ones.
	return r;
}


@Override
public int getChildrenCount(int groupPosition) {
	int r = 0;

	// Group 0 counts the possibly filtered Latchs; groups 1 and 2 read the Application lists live,
	// so changes there show on the next redraw without reloading.
	switch (groupPosition) {
	case 0: // database
		r = Latchs.size();
		break;
	case 1: // admin
		r = Application.getInstance().adminOnlyList.size();
		break;
	case 2: // group
		r = Application.getInstance().adminGroupList().items.size();
		break;
	default:
		break;
	}

	return r;
}

@Override
public Object getGroup(int groupPosition) {
	Object r = null;
	switch (groupPosition) {
	case 0: // database
		// Returns the whole list or container for the group, not one item.
		r = Latchs;
		break;
	case 1: // admin
		r = Application.getInstance().adminOnlyList;
		break;
	case 2: // group
		r = Application.getInstance().adminGroupList();
		break;
	default:
		break;
	}
	return r;
}


@Override
public Object getChild(int groupPosition, int childPosition) {
	Object r = null;
	switch (groupPosition) {
	case 0: // database
		r = Latchs.get(childPosition);
		break;
	case 1: //  admin
		r = Application.getInstance().adminOnlyList.get(childPosition);
		break;
	case 2: //  group
		r = Application.getInstance().adminGroupList().items.get(childPosition);
		break;
	default:
		break;
	}

	return r;
}




@Override
public long getGroupId(int groupPosition) {
	// Ids are plain positions, so group ids are 0, 1 and 2.
	return groupPosition;
}

@Override
public long getChildId(int groupPosition, int childPosition) {
	// Child ids are positions within the group, so child 0 of every group has id 0, and a latch's
	// id follows its position after filtering.
	return childPosition;
}

@Override
public boolean hasStableIds() {
	return true;
}



@Override
public boolean isChildSelectable(int groupPosition, int childPosition) {
	return true;
}




@Override
public View getGroupView(int groupPosition, boolean isExpanded,
                         View convertView, ViewGroup parent) {


	View viewRow;
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);




	// Headers 1 and 2 are set GONE when their list is empty, which is how an empty group hides
	// while the group count stays 3; headers with an indicator show arrowdown when expanded and
	// arrowup when collapsed.
	switch (groupPosition) {
	case 0: // database
		viewRow = inflater.inflate(R.layout.doors_group_myklitrons, null);
		// setup imageview logo
		ImageView imageView = (ImageView) viewRow
				.findViewById(R.id.imageViewlogo);
		imageView.setImageResource(R.drawable.doors);
		// setup indicator image
		ImageView imageViewindicator = (ImageView) viewRow
				.findViewById(R.id.indimageView);
		if (isExpanded) {
			imageViewindicator.setImageResource(R.drawable.arrowdown);
		} else {
			imageViewindicator.setImageResource(R.drawable.arrowup);
		}
		// setup layout title
		TextView txtTitle = (TextView) viewRow.findViewById(R.id.txtViewTitle);
		txtTitle.setText(R.string.doors);
		convertView = viewRow;
		break;
	case 1: // admin
		 // Only visibility is set on this header; its icon and title come from the layout itself.
		 viewRow = inflater.inflate(R.layout.doors_group_myadminklitron, null);
		if (Application.getInstance().adminOnlyList.size() == 0)
			viewRow.setVisibility(View.GONE);
		convertView = viewRow;
		break;
	case 2: // groups
		viewRow = inflater.inflate(R.layout.doors_group_myklitrons, null);
		// setup imageview logo
		ImageView imageView2 = (ImageView) viewRow
				.findViewById(R.id.imageViewlogo);
		if (imageView2 != null) {
			imageView2.setImageResource(R.drawable.group);
		}
		// setup imageview indicator
		ImageView imageViewindicator2 = (ImageView) viewRow
				.findViewById(R.id.indimageView);
		if (imageViewindicator2 != null) {
			if (isExpanded) {
				imageViewindicator2.setImageResource(R.drawable.arrowdown);
			} else {
				imageViewindicator2.setImageResource(R.drawable.arrowup);
			}

		}

		// setup layout title
		TextView txtTitle2 = (TextView) viewRow.findViewById(R.id.txtViewTitle);
		txtTitle2.setText(R.string.groupheaderadmin);
		convertView = viewRow;
		// Checked after the title is set; the view stays in the list but takes no space when the
		// group list is empty.
		if (Application.getInstance().adminGroupList().items.size() == 0) viewRow.setVisibility(View.GONE);
		break;
	default:
		break;
	}

	return convertView;
}


private void readdatabase() {
	// Reads through MainSmartLockActivity's instance, not the adapter's own context, and fetches
	// the active latches twice: once for display and once as the filter's source.
	LatchesDataSource d = new LatchesDataSource(MainSmartLockActivity.getInstance());
	Log.d("updatedreadlaches", "readdatabase");
	Latchs = d.getAllActiveLatchsnew();
	mStringFilterList=d.getAllActiveLatchsnew();
}






@Override
public View getChildView(int groupPosition,int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	View viewRow;
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);




	// Group 0 rows get latch data, group 2 rows get group data, and group 1 rows are the bare
	// doors_row layout.
	switch (groupPosition) {
	case 0: // database

		viewRow = inflater.inflate(R.layout.doors_row, null);

		initKlitron(viewRow, childPosition);
		convertView = viewRow;
		break;
	case 1: // admin
		viewRow = inflater.inflate(R.layout.doors_row, null);

		convertView = viewRow;
		break;
	case 2: // groups
		viewRow = inflater.inflate(R.layout.doors_group_admingroup, null);

		initGroup(viewRow,childPosition);

		convertView = viewRow;
		break;
	default:
		break;
	}

	return convertView;
}

private void  initGroup(View viewRow, int i) {
	// Items in the admin group list are cast to KlitronGroups, so the list must hold only that
	// type.
	KlitronGroups k = (KlitronGroups) Application.getInstance().adminGroupList().items.get(i);
	// title

	TextView txttitle = (TextView) viewRow.findViewById(R.id.txtViewTitle);
	// vendor
	TextView txtvendor = (TextView) viewRow.findViewById(R.id.textViewVendor);
	// name
	txttitle.setText(k.GroupName);
	txtvendor.setText(k.VendorName);
	// icon
	ImageView imageView = (ImageView) viewRow.findViewById(R.id.imgViewLogo);

	// For vtype 0 the icon is chosen by a case-insensitive search for "digea" in the vendor name;
	// vtype 1 gets the booking icon; any other vtype keeps the layout's own background.
	if (k.vtype == 0) {

		if (k.VendorName.toLowerCase().contains("digea"))
			imageView.setBackgroundResource(R.drawable.digeas);

		else
			// normal user
			imageView.setBackgroundResource(R.drawable.group);

	} else
	if (k.vtype == 1)
		imageView.setBackgroundResource(R.drawable.booking);

}





private void  initKlitron(View viewRow, int i) {

	// get all fields

	LatchListItem k = (LatchListItem) Latchs.get(i);

	// The row's view id, read only by the last battery branch.
	int lid = viewRow.getId();


	ImageView imageView = (ImageView) viewRow.findViewById(R.id.imgViewLogo);
	TextView txttitle = (TextView) viewRow.findViewById(R.id.txtViewTitle);
	TextView txtdescr = (TextView) viewRow
			.findViewById(R.id.txtViewDescription);

	// update fields

	String cloudId = k.CloudID_;
	String groupID = k.groupID;
	String groupName = k.groupName;
	int instcode = k.instcode;

	txttitle.setText(k.uName);
	txtdescr.setText(k.Name);

	ImageView firmwareImageView = (ImageView) viewRow
			.findViewById(R.id.firmwareImageView);
	ImageView remoteImageView = (ImageView) viewRow.findViewById(R.id.remoteImageView);
	ImageView nfcImageView = (ImageView) viewRow.findViewById(R.id.nfcImageView);

	// Hidden by default; shown further down only outside delete mode when the latch has an NFC
	// serial.
	nfcImageView.setVisibility(View.INVISIBLE);



	ImageView battery = (ImageView) viewRow
			.findViewById(R.id.butteryImageView);
	TextView batteryad = (TextView) viewRow
			.findViewById(R.id.textViewBatteryAd);
	// A reading below 0.1 counts as no reading and hides both battery views; otherwise the first
	// band the value falls under picks the icon, e.g. 5.3 is not below 5.0 or 5.15 but is below
	// 5.53, giving battery05, and 6.25 or more keeps battery01 from the line above.
	if (k.battery < 0.1) {
		battery.setVisibility(View.INVISIBLE);
		batteryad.setVisibility(View.INVISIBLE);
	} else {
		batteryad.setText(Utils.BatteryPercent(k.battery));
		battery.setBackgroundResource(R.drawable.battery01);
		if (k.battery < 5.0) {
			battery.setBackgroundResource(R.drawable.battery07);
		} else if (k.battery < 5.15) {
			battery.setBackgroundResource(R.drawable.battery06);
		} else if (k.battery < 5.53) {
			battery.setBackgroundResource(R.drawable.battery05);
		} else if (k.battery < 5.92) {
			battery.setBackgroundResource(R.drawable.battery04);
		} else if (k.battery < 6.085) {
			battery.setBackgroundResource(R.drawable.battery03);
		} else if (k.battery < 6.25) {
			battery.setBackgroundResource(R.drawable.battery02);
		} else if (k.battery < 5.0) {
			if (lid == 150002)
				battery.setVisibility(View.INVISIBLE);
			else
				battery.setVisibility(View.INVISIBLE);
		}
	}

	ImageView timelimit = (ImageView) viewRow
			.findViewById(R.id.timelimitimageView);
	// The time-limit icon and layout start hidden and are shown only for a role 1 latch with a
	// time limit set.
	timelimit.setVisibility(View.INVISIBLE);
	LinearLayout ll2 = (LinearLayout) viewRow.findViewById(R.id.timelimitlayout);
	ll2.setVisibility(View.GONE);

	LinearLayout timelimitlayoutweek = (LinearLayout) viewRow.findViewById(R.id.timelimitlayoutweek);
	LinearLayout timelimitlayoutexp = (LinearLayout) viewRow.findViewById(R.id.timelimitlayoutexp);
	
	TextView textViewDay1 = (TextView) viewRow.findViewById(R.id.textViewDay1);
	TextView textViewDay2 = (TextView) viewRow.findViewById(R.id.textViewDay2);
	TextView textViewDay3 = (TextView) viewRow.findViewById(R.id.textViewDay3);
	TextView textViewDay4 = (TextView) viewRow.findViewById(R.id.textViewDay4);
	TextView textViewDay5 = (TextView) viewRow.findViewById(R.id.textViewDay5);
	TextView textViewDay6 = (TextView) viewRow.findViewById(R.id.textViewDay6);
	TextView textViewDay7 = (TextView) viewRow.findViewById(R.id.textViewDay7);

	TextView tvv = (TextView) viewRow.findViewById(R.id.textViewVendorName);

	TextView txtd = (TextView) viewRow.findViewById(R.id.textViewdatetime);
	TextView txt1 = (TextView) viewRow.findViewById(R.id.textViewFromTime);
	TextView txt2 = (TextView) viewRow.findViewById(R.id.textViewToTime);
	
	DateFormatSymbols symbols = DateFormatSymbols.getInstance(Locale.getDefault());
	String[] dayNames = symbols.getShortWeekdays();

	// week starts on Monday; index 1 is Sunday
	textViewDay1.setText(dayNames[2]);
	textViewDay2.setText(dayNames[3]);
	textViewDay3.setText(dayNames[4]);
	textViewDay4.setText(dayNames[5]);
	textViewDay5.setText(dayNames[6]);
	textViewDay6.setText(dayNames[7]);
	textViewDay7.setText(dayNames[1]);

	// All day labels start hidden; the weekly case below reveals only the days the limit allows.
	textViewDay1.setVisibility(View.GONE);
	textViewDay2.setVisibility(View.GONE);
	textViewDay3.setVisibility(View.GONE);
	textViewDay4.setVisibility(View.GONE);
	textViewDay5.setVisibility(View.GONE);
	textViewDay6.setVisibility(View.GONE);
	textViewDay7.setVisibility(View.GONE);
	
	
	// The vendor line takes no space unless the vendor name is non-empty.
	if ((k.vName !=null) && (k.vName.length()>0)) {
		tvv.setText(k.vName);
		tvv.setVisibility(View.VISIBLE);
	} else {
		tvv.setVisibility(View.GONE);
	}
	
	// default
	
	ImageView access = (ImageView) viewRow.findViewById(R.id.accessImageView);
	// Hidden first so a latch with access shows no marker.
	access.setVisibility(View.INVISIBLE);

	// show the marker when there is no access
	if (!k.hasAccess()) {
		access.setVisibility(View.VISIBLE);
	}
	// Only role 1 latches show limits: mainselection 1 shows a from/to date-time range, 2 shows
	// the allowed weekdays with a daily from/to time, and 0 or any other value leaves every
	// time-limit view hidden.
	if (k.role == 1) {
		if (k.getUserTimeLimit()!=null)
			if (k.getUserTimeLimit().mainselection != 0) {
				switch (k.getUserTimeLimit().mainselection) {
				case 1: // exp
					// The expiry case hides the weekly row and leaves every day label hidden.
					timelimitlayoutweek.setVisibility(View.GONE);
					ll2.setVisibility(View.VISIBLE);

					txtd.setText(R.string.accessdays);

					txt1.setText("From "+k.getUserTimeLimit().fromDateTimeStr());
					txt2.setText("To "+k.getUserTimeLimit().toDateTimeStr());

					timelimitlayoutexp.setVisibility(View.VISIBLE);
					timelimit.setVisibility(View.VISIBLE);
					break;
				case 2: // weekly
					txtd.setText(R.string.accesstime);
					timelimit.setVisibility(View.VISIBLE);

					if (k.getUserTimeLimit().Monday) textViewDay1.setVisibility(View.VISIBLE);
					if (k.getUserTimeLimit().Tuesday) textViewDay2.setVisibility(View.VISIBLE);
					if (k.getUserTimeLimit().Wednesday) textViewDay3.setVisibility(View.VISIBLE);
					if (k.getUserTimeLimit().Thursday) textViewDay4.setVisibility(View.VISIBLE);
					if (k.getUserTimeLimit().Friday) textViewDay5.setVisibility(View.VISIBLE);
					if (k.getUserTimeLimit().Saturday) textViewDay6.setVisibility(View.VISIBLE);
					if (k.getUserTimeLimit().Sunday) textViewDay7.setVisibility(View.VISIBLE);

					txt1.setText("From "+k.getUserTimeLimit().fromTimeStr());
					txt2.setText("To "+k.getUserTimeLimit().toTimeStr());

					timelimitlayoutweek.setVisibility(View.VISIBLE);
					ll2.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
	}
	
	// Shown only when the remote phone number is non-blank after trimming, so a number of only
	// spaces keeps it hidden.
	remoteImageView.setVisibility(View.GONE);
	if (k.remotePhoneNumber != null) {
		if (k.remotePhoneNumber.trim().length() != 0) {
			remoteImageView.setVisibility(View.VISIBLE);
		}
	}


	firmwareImageView.setVisibility(View.GONE);
	// Delete mode shows the remove-key icon on every row and skips the NFC and firmware checks.
	if (deletemode) {
		firmwareImageView.setImageResource(R.drawable.keygreyminsmall);
		firmwareImageView.setVisibility(View.VISIBLE);
	} else {
		if (k.NFCsn!=null) {
			if (k.NFCsn.length()>0) {
				nfcImageView.setVisibility(View.VISIBLE);
				nfcImageView.setImageResource(R.drawable.nfcimage);
			}
		}

		firmwareImageView.setImageResource(R.drawable.firmwaredownload);
		// The firmware icon is shown only when hasUpdateFirmware reports an update for this latch.
		if (k.hasUpdateFirmware(context)) {
			firmwareImageView.setVisibility(View.VISIBLE);
		} else {
			firmwareImageView.setVisibility(View.GONE);
		}
	}

	// In a group: instcode 2 or 3 gives the grey key; otherwise role 1 gives the guest key and
	// others the group key, with vType 1 switching either to the hotel icon. Not in a group:
	// admins get the admin icon; others with a non-empty cloud id and instcode other than 2 or 3
	// get the group key if groupID is set, else the guest key for role 1 or the green key; the
	// rest get the grey key.
	if (k.isInGroup()) {
		if ((instcode == 2) || (instcode == 3))
			imageView.setBackgroundResource(R.drawable.keygreysmall);
		else {
			if (k.role == 1) {
				imageView.setBackgroundResource(R.drawable.guestkey);
				if (k.vType == 1)
					imageView.setBackgroundResource(R.drawable.hotelsimple);
			}
			else imageView.setBackgroundResource(R.drawable.keygroup);
			if (k.vType == 1) imageView.setBackgroundResource(R.drawable.hotelsimple);
		}
	} else {
		// A null group id is treated as empty so the length test below cannot throw.
		if (groupID == null) {
			groupID = "";
		}

		if (groupID.length() != 0) {
			if (k.isAdmin()) {
				imageView.setBackgroundResource(R.drawable.adminsmall);
			} else {
				if ((cloudId != null) && (!cloudId.isEmpty())
						&& (instcode != 2) && (instcode != 3)) {
					imageView.setBackgroundResource(R.drawable.keygroup);
				} else {
					imageView.setBackgroundResource(R.drawable.keygreysmall);
				}
			}
		} else {
			if (k.isAdmin()) {
				imageView.setBackgroundResource(R.drawable.adminsmall);
			} else {

				// Example: no group id, not admin, cloud id "x", instcode 1 and role 0 pass this
				// test and get keygreensmall.
				if ((cloudId != null) && (!cloudId.isEmpty())
						&& (instcode != 2) && (instcode != 3)) {
					if (k.role ==1) imageView.setBackgroundResource(R.drawable.guestkey);
					else imageView.setBackgroundResource(R.drawable.keygreensmall);
				} else {
					imageView.setBackgroundResource(R.drawable.keygreysmall);
				}
			}
		}
	}

}


/**
 * Under the Filter contract performFiltering runs off the UI thread and publishResults runs on it,
 * so Latchs is only replaced on the UI thread.
 */
private class  ValueFilter  extends Filter {
	private DoorsExpandableListAdapter stateadapter;

	public ValueFilter(DoorsExpandableListAdapter stateitemsad) {
		super();
		this.stateadapter = stateitemsad;
	}

	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();

		// We implement here the filter logic
		if (constraint == null || constraint.length() == 0) {
			// No filter implemented we return all the list
			results.values = mStringFilterList;
			results.count = mStringFilterList.size();
		} else {
			// We perform filtering operation
			List<LatchListItem> nPlanetList = new ArrayList<LatchListItem>();
			// Keeps latches whose Key() contains the query, ignoring case, in their original
			// order; for example a query of "ab" keeps a key of "xAbc".
			for (int i = 0; i < mStringFilterList.size(); i++) {
				if (mStringFilterList.get(i).Key()
						.toUpperCase()
						.contains(constraint.toString().toUpperCase()))
					nPlanetList.add(mStringFilterList.get(i));
			}

			results.values = nPlanetList;
			results.count = nPlanetList.size();

		}
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint,
	                              FilterResults results) {
		// Now we have to inform the adapter about the new list filtered
		Log.d("updatedreadlaches", "publishResults");
		// An empty query sets Latchs to mStringFilterList itself, so both fields then refer to the
		// same list; only group 0 changes, since the other groups never read Latchs.
		Latchs = (List<LatchListItem>) results.values;
		notifyDataSetChanged();
	}

}






}
