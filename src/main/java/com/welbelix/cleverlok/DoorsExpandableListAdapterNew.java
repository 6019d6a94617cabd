/*
 * Feeds an expandable list with three fixed groups, dispatching on groupPosition 0, 1 and 2. Group
 * 0 holds the user's doors, read from the latch database. Group 1 holds Application.adminOnlyList.
 * Group 2 holds the items of Application.getInstance().adminGroupList(). The constructor loads two
 * lists: Latchs, which is displayed, and mStringFilterList, the full source that ValueFilter
 * searches. Publishing a filter result replaces Latchs and notifies the list, so later count,
 * child and row calls for group 0 see only the matches. Door rows are bound by initKlitron and
 * admin-group rows by initGroup.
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
import com.welbelix.utils.Utils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DoorsExpandableListAdapterNew  extends BaseExpandableListAdapter implements Filterable {	
	/**
	 * Rows currently shown in group 0; every group-0 method indexes this list, so it changes
	 * whenever a filter result is published.
	 */
	public  List<LatchListItem> Latchs = null;  
	private Context context;
	private ValueFilter valueFilter;
	/**
	 * Unfiltered copy of the doors that filtering always starts from; it is filled by its own
	 * database call in readdatabase.
	 */
	private List<LatchListItem> mStringFilterList;
	/**
	 * When true, door rows show a removal key in the firmware icon slot, and the NFC and
	 * firmware-update indicators are left out.
	 */
	private Boolean deletemode = false;
	public DoorsExpandableListAdapterNew(Context context,Boolean deletemode) {  
		this.context = context;  
		this.deletemode=deletemode;
		// Must run before the list asks for counts or views, because the group-0 methods
		// dereference Latchs without a null check.
		readdatabase();		
	} 
	

	 
	@Override
	public Filter getFilter() {
		// Created on first request and reused afterwards, so every caller shares one filter.
		if (valueFilter == null) {
			valueFilter = new ValueFilter(this);
		}

		return valueFilter;
	}
	/**
	 * The group count stays at three to match the positions the other methods dispatch on; an
	 * empty admin group is hidden in getGroupView, not removed.
	 */
	@Override
	public int getGroupCount() {
		int count = 0;
		
		count = 1; //my locks  
		count = Latchs.size()>0 ? count + 1 : count;
		
		if(Application.adminOnlyList!=null)
		 count=count+Application.adminOnlyList.size();
		
		if(Application.getInstance().adminGroupList()!=null)
		 count=count+Application.getInstance().adminGroupList().items.size();
		
		// fixed groups: doors, admin locks, admin groups
		return  3;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// Positions other than 0..2 get zero children. Groups 1 and 2 read Application state
		// directly, so that state must be set before the list is shown.
		int res = 0;
		
		if (groupPosition == 0)
			res = Latchs.size();
		else if (groupPosition == 1)
		{
			res = Application.adminOnlyList.size();		    
		}
		else if (groupPosition == 2)
		{
			res = Application.getInstance().adminGroupList().items.size();		    
		}
		
		return res;
	}
	@Override
	public Object getGroup(int groupPosition) {
		 
		// Groups 0 and 1 return their whole lists, while group 2 returns the group-list object
		// rather than its items; any other position returns null.
		Object res = null;
		
		if (groupPosition == 0)
			res = Latchs;
		else if (groupPosition == 1)
		{
			res = Application.adminOnlyList;		    
		}
		else if (groupPosition == 2)
		{
			res = Application.getInstance().adminGroupList();		    
		}
		
		return res;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition must be below getChildrenCount for the same group, or the list get throws;
		// unknown groups give null.
		Object res = null;
		
		
		if (groupPosition == 0)
			res = Latchs.get(childPosition);
		else if (groupPosition == 1)
		{
			res = Application.adminOnlyList.get(childPosition);		    
		}
		else if (groupPosition == 2)
		{
			res = Application.getInstance().adminGroupList().items.get(childPosition);		    
		}
		
		return res;		
		
	}
	@Override
	public long getGroupId(int groupPosition) {		 
		// Ids are plain positions, so they move whenever filtering replaces Latchs, which is
		// consistent with hasStableIds returning false.
		return groupPosition;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {		 
		// Only the child position is used, so children at the same index in different groups get
		// the same id.
		return childPosition;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		// The framework passes its expanded flag in the second parameter; expanded shows arrowdown
		// and collapsed shows arrowup.
		View rowView = convertView;		
		LayoutInflater inflater;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		
		
		if (groupPosition == 0)
		{
			rowView = inflater.inflate(R.layout.doors_group_myklitrons, null);
			ImageView logoimage = (ImageView) rowView.findViewById(R.id.imageViewlogo);
			logoimage.setImageResource(R.drawable.doors);
			ImageView indimage = (ImageView) rowView.findViewById(R.id.indimageView);
			if(isLastChild)
				indimage.setImageResource(R.drawable.arrowdown);
			else
			 indimage.setImageResource(R.drawable.arrowup);	
			TextView txtTitle = (TextView) rowView.findViewById(R.id.txtViewTitle);
			txtTitle.setText(R.string.doors);
		}
		else  if (groupPosition == 1)
			{
				rowView = inflater.inflate(R.layout.doors_group_myadminklitron, null);
				// GONE hides the admin-only header while its list is empty, but the group still
				// holds position 1.
				if(Application.adminOnlyList.size()==0)
					rowView.setVisibility(View.GONE);
			}
			else  if (groupPosition == 2)
			{	
				// Reuses the group-0 header layout with a different logo and title; the image
				// lookups are null-checked here but not in group 0.
				rowView = inflater.inflate(R.layout.doors_group_myklitrons, null);
				ImageView logoimage = (ImageView) rowView.findViewById(R.id.imageViewlogo);
				if(logoimage!=null)
				{
					logoimage.setImageResource(R.drawable.group);
				}
				ImageView indimage = (ImageView) rowView.findViewById(R.id.indimageView);
				if(indimage!=null)
				{
					if(isLastChild)
						indimage.setImageResource(R.drawable.arrowdown);
					else
					 indimage.setImageResource(R.drawable.arrowup);	
				}
				TextView txtTitle = (TextView) rowView.findViewById(R.id.txtViewTitle);
				txtTitle.setText(R.string.groupheaderadmin);
				// Hidden like group 1 when there are no admin groups.
				if(Application.getInstance().adminGroupList().items.size()==0)
					rowView.setVisibility(View.GONE);
			}
		
		
			
		
		return rowView;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		View rowView = convertView;		
		LayoutInflater inflater;		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (groupPosition == 0)
		{
			rowView = inflater.inflate(R.layout.doors_row, null);
			// childPosition indexes the filtered Latchs, not the full list.
			initKlitron(rowView, childPosition);
		}
		else  if (groupPosition == 1)
		{
			rowView = inflater.inflate(R.layout.doors_row, null);
		}
		else  if (groupPosition == 2)
		{
			rowView = inflater.inflate(R.layout.doors_group_admingroup, null);
			initGroup(rowView, childPosition);
		}
		
		return rowView;
	}
	
	private void readdatabase()
	{
		// The data source is constructed before the static reads and is not kept; the two
		// getAllActiveLatchsnew calls that follow fill both fields, one call each.
		new LatchesDataSource(MainSmartLockActivity.getInstance());
		  Latchs  =  LatchesDataSource.getAllActiveLatchsnew();
		  mStringFilterList=LatchesDataSource.getAllActiveLatchsnew();
	}
	private void initGroup(View rowView, int index)
	{
		// VendorName is lowercased without a null check, so a group with vtype 0 must have a
		// vendor name.
		KlitronGroups gp =	Application.getInstance().adminGroupList().items.get(index);
		
		TextView txtTitle = (TextView) rowView.findViewById(R.id.txtViewTitle);		
		TextView txtDescription = (TextView) rowView.findViewById(R.id.textViewVendor);
		txtTitle.setText(gp.GroupName);		
		txtDescription.setText(gp.VendorName);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.imgViewLogo);
	
		if(gp.vtype==0)
		{
			// Case-insensitive substring test: a vendor "Digea Hotels" becomes "digea hotels" and
			// picks the digeas image. A vtype other than 0 or 1 leaves the background untouched.
			if(gp.VendorName.toLowerCase().contains("digea"))
			{
			 imageView.setBackgroundResource(R.drawable.digeas);
			}
			else
			 imageView.setBackgroundResource(R.drawable.group);
		} 
		else
		if(gp.vtype==1)
			imageView.setBackgroundResource(R.drawable.booking);
	}
	private void initKlitron(View rowView, int index)
	{
			LatchListItem item =  Latchs.get(index);			
		
			rowView.getId();
			
			ImageView imageView = (ImageView) rowView.findViewById(R.id.imgViewLogo);
			TextView txtTitle = (TextView) rowView.findViewById(R.id.txtViewTitle);			
			TextView txtDescription = (TextView) rowView.findViewById(R.id.txtViewDescription);
			String latchcloudid = item.CloudID_;
			String groupid = item.groupID;		
			String groupname=item.groupName;
			int instcode = item.instcode;
			
			
			txtTitle.setText(item.uName);	
			txtDescription.setText(item.Name);
			
			ImageView firmwareImageView = (ImageView) rowView.findViewById(R.id.firmwareImageView);
			ImageView remoteImageView = (ImageView) rowView.findViewById(R.id.remoteImageView);
			ImageView nfcImageView = (ImageView) rowView.findViewById(R.id.nfcImageView);
			// NFC starts invisible and is only shown outside delete mode for items with a serial.
			nfcImageView.setVisibility(View.INVISIBLE);
			ImageView butteryImageView = (ImageView) rowView.findViewById(R.id.butteryImageView);
			TextView textViewBatteryAd = (TextView) rowView.findViewById(R.id.textViewBatteryAd);
			// A reading below 0.1 counts as absent, so both the gauge and the percentage text are
			// hidden.
			if(item.battery<0.1)
			{
				butteryImageView.setVisibility(View.INVISIBLE);
				textViewBatteryAd.setVisibility(View.INVISIBLE);
			}
			else
			{
				textViewBatteryAd.setText(Utils.BatteryPercent(item.battery));
				// battery01 is the default, kept for readings of 6.25 and above. For example, 5.7
				// fails the tests for below 5, 5.15 and 5.53, then passes the test for below 5.92,
				// giving battery04.
				butteryImageView.setBackgroundResource(R.drawable.battery01);
				
				// battery voltage thresholds select the gauge image
				if(item.battery < 5)
				{
					butteryImageView.setBackgroundResource(R.drawable.battery07);
				}
				else
				if(item.battery < 5.15)
				{
					butteryImageView.setBackgroundResource(R.drawable.battery06);
				}
				else
					if(item.battery < 5.53)
					{
						butteryImageView.setBackgroundResource(R.drawable.battery05);
						
					}
				else
				if(item.battery < 5.92)
					{
						butteryImageView.setBackgroundResource(R.drawable.battery04);
				
					}
				else
					if(item.battery < 6.085)
					{
						butteryImageView.setBackgroundResource(R.drawable.battery03);
						
					}
				else
					if(item.battery < 6.25)
					{
						butteryImageView.setBackgroundResource(R.drawable.battery02);
						 
					}
				
			}
			ImageView timelimitImageView = (ImageView) rowView.findViewById(R.id.timelimitimageView);
			// All time-limit views start hidden and are shown again only for role 1 items with a
			// time limit.
			timelimitImageView.setVisibility(View.INVISIBLE);
			LinearLayout timeLimitLayout = (LinearLayout) rowView.findViewById(R.id.timelimitlayout);
			timeLimitLayout.setVisibility(View.GONE);
			
			LinearLayout timeLimitLayoutWeek = (LinearLayout) rowView.findViewById(R.id.timelimitlayoutweek);
			LinearLayout timeLimitLayoutExp = (LinearLayout) rowView.findViewById(R.id.timelimitlayoutexp);
		
			TextView textViewDay1 = (TextView) rowView.findViewById(R.id.textViewDay1);			
			TextView textViewDay2 = (TextView) rowView.findViewById(R.id.textViewDay2);
			TextView textViewDay3 = (TextView) rowView.findViewById(R.id.textViewDay3);
			TextView textViewDay4 = (TextView) rowView.findViewById(R.id.textViewDay4);
			TextView textViewDay5 = (TextView) rowView.findViewById(R.id.textViewDay5);
			TextView textViewDay6 = (TextView) rowView.findViewById(R.id.textViewDay6);
			TextView textViewDay7 = (TextView) rowView.findViewById(R.id.textViewDay7);		
			TextView textViewVendorName = (TextView) rowView.findViewById(R.id.textViewVendorName);
			
			
			
			TextView textViewdatetime = (TextView) rowView.findViewById(R.id.textViewdatetime);	
			TextView textViewFromTime = (TextView) rowView.findViewById(R.id.textViewFromTime);
			TextView textViewToTime = (TextView) rowView.findViewById(R.id.textViewToTime);
			
			DateFormatSymbols symbols = DateFormatSymbols.getInstance(Locale
					.getDefault());
			// Short weekday names are indexed from 1 = Sunday, and index 0 is unused. The labels
			// therefore run Monday (2) through Saturday (7) on Day1..Day6, with Sunday (1) on
			// Day7.
			String weekdays[] = symbols.getShortWeekdays();
			
			textViewDay1.setText(weekdays[2]);
			textViewDay2.setText(weekdays[3]);
			textViewDay3.setText(weekdays[4]);
			textViewDay4.setText(weekdays[5]);
			textViewDay5.setText(weekdays[6]);
			textViewDay6.setText(weekdays[7]);
			textViewDay7.setText(weekdays[1]);
			
			
			// Every day label starts GONE; daily mode then reveals only the days that are enabled.
			textViewDay1.setVisibility(View.GONE);
			textViewDay2.setVisibility(View.GONE);
			textViewDay3.setVisibility(View.GONE);
			textViewDay4.setVisibility(View.GONE);
			textViewDay5.setVisibility(View.GONE);
			textViewDay6.setVisibility(View.GONE);
			textViewDay7.setVisibility(View.GONE);
			
			if(item.vName!=null && item.vName.length()>0)
			{
				textViewVendorName.setText(item.vName);
				textViewVendorName.setVisibility(View.VISIBLE);
			}
			else
				textViewVendorName.setVisibility(View.GONE);
			
			ImageView accessImageView = (ImageView) rowView.findViewById(R.id.accessImageView);
			
			// The access icon appears only when the item reports no access.
			accessImageView.setVisibility(View.INVISIBLE);
			if(!item.hasAccess())
			{
				accessImageView.setVisibility(View.VISIBLE);	 					
			}
			
			if(item.role==1)
			{
				
				 
				if(item.getUserTimeLimit() != null)
				{
				
					if(	item.getUserTimeLimit().mainselection!=0)
					{
						
							
						// Selection 1 shows a date range and keeps the week labels hidden.
						// Selection 2 shows the selected days and a time window. Any other nonzero
						// value leaves every time-limit view hidden.
						switch(item.getUserTimeLimit().mainselection)
						{
						case 1://expiration
							
							timeLimitLayoutWeek.setVisibility(View.GONE);
							timeLimitLayout.setVisibility(View.VISIBLE);
							textViewdatetime.setText(R.string.accessdays);
							// The "From" and "To" prefixes are fixed English text, unlike the
							// title, which comes from string resources.
							textViewFromTime.setText("From " +item.getUserTimeLimit().fromDateTimeStr());
							textViewToTime.setText("To " +item.getUserTimeLimit().toDateTimeStr());
							timeLimitLayoutExp.setVisibility(View.VISIBLE);
							timelimitImageView.setVisibility(View.VISIBLE);
							break;
						case 2://daily
							
							
							textViewdatetime.setText(R.string.accesstime);
							timelimitImageView.setVisibility(View.VISIBLE);							
							if(item.getUserTimeLimit().Monday)
								textViewDay1.setVisibility(View.VISIBLE);	
							if(item.getUserTimeLimit().Tuesday)
								textViewDay2.setVisibility(View.VISIBLE);
							if(item.getUserTimeLimit().Wednesday)
								textViewDay3.setVisibility(View.VISIBLE);
							if(item.getUserTimeLimit().Thursday)
								textViewDay4.setVisibility(View.VISIBLE);
							if(item.getUserTimeLimit().Friday)
								textViewDay5.setVisibility(View.VISIBLE);
							if(item.getUserTimeLimit().Saturday)
								textViewDay6.setVisibility(View.VISIBLE);
							if(item.getUserTimeLimit().Sunday)
								textViewDay7.setVisibility(View.VISIBLE);
							textViewFromTime.setText("From " +item.getUserTimeLimit().fromTimeStr());
							textViewToTime.setText("To " +item.getUserTimeLimit().toTimeStr());
							timeLimitLayoutWeek.setVisibility(View.VISIBLE);
							timeLimitLayout.setVisibility(View.VISIBLE);
							
							break;
						}
					}				
				}
			}
			
			
			
			remoteImageView.setVisibility(View.GONE);
	       // The number is trimmed first, so a value of spaces only keeps the remote icon hidden.
	       if(item.remotePhoneNumber!=null && item.remotePhoneNumber.trim().length()!=0)
	          {
	        	    remoteImageView.setVisibility(View.VISIBLE);
	       }
	       
	       
	       firmwareImageView.setVisibility(View.GONE); 
  	    
    	   if(deletemode)
    	   {
    		   // In delete mode the firmware view is reused as the removal marker, and the
    		   // firmware-update check is skipped.
    		   firmwareImageView.setImageResource(R.drawable.keygreyminsmall);
    		   firmwareImageView.setVisibility(View.VISIBLE);
    	   }
    	   else
    	   {
    		   //set NFC
 		       if(item.NFCsn!=null  && item.NFCsn.length()>0)
 		       {
 		    	   
 		    	   nfcImageView.setVisibility(View.VISIBLE);
 		    	  nfcImageView.setImageResource(R.drawable.nfcimage);
 		       }
           
	        //process firmware
	        firmwareImageView.setImageResource(R.drawable.firmwaredownload);
	        // The firmware icon is shown only when the item reports an available update for this
	        // context.
	        if(item.hasUpdateFirmware(context))
	        	firmwareImageView.setVisibility(View.VISIBLE); 
	        else
	        	firmwareImageView.setVisibility(View.GONE); 
    	   }
	        
			// Logo choice for grouped items. instcode 2 or 3 gives the grey key. Otherwise role 1
			// gives guestkey and other roles give keygroup. Then vType 1 switches any role to the
			// hotel image, so role 1 with vType 1 ends on hotelsimple.
			if(item.isInGroup())
         	{
         		
         		if(instcode==2 || instcode==3)
         			imageView.setBackgroundResource(R.drawable.keygreysmall);
         		else
         		{
         			if(item.role==1)
         			{
         				
         					imageView.setBackgroundResource(R.drawable.guestkey);
         				
         				if(item.vType==1) //Hotel
         					imageView.setBackgroundResource(R.drawable.hotelsimple);
         			}
	         		else
	         		{
	         			imageView.setBackgroundResource(R.drawable.keygroup);
	         		}
         			if(item.vType==1) //Hotel
     					imageView.setBackgroundResource(R.drawable.hotelsimple);
	         			
         		}
         	}
			else			
			{
				// A null group id becomes empty, so the length test below works.
				if(groupid == null)
					groupid ="";
         		// Ungrouped items that still carry a group id: admins get the admin icon. Others
         		// get keygroup only with a cloud id and an instcode other than 2 or 3, and get the
         		// grey key otherwise.
         		if(groupid.length()!=0  )
         		{
         			if(item.isAdmin())
			         	imageView.setBackgroundResource(R.drawable.adminsmall);	
         			else
         			{
         				
         				if(latchcloudid != null && !latchcloudid.isEmpty() && instcode != 2 && instcode != 3)
         					imageView.setBackgroundResource(R.drawable.keygroup);
         				else
         					imageView.setBackgroundResource(R.drawable.keygreysmall);	
         				
         			}
         		}
         		else if(item.isAdmin()) 
         		{
   			         	imageView.setBackgroundResource(R.drawable.adminsmall);	
         	    	 }
         		else
         		{
         			// With no group id and no admin role: a cloud id plus an instcode other than 2
         			// or 3 gives guestkey for role 1 and the green key otherwise. For example,
         			// instcode 3 with a cloud id falls to the grey key.
         			if(latchcloudid != null && !latchcloudid.isEmpty() && instcode != 2 && instcode != 3)
         			{
         				if(item.role==1)
         					imageView.setBackgroundResource(R.drawable.guestkey);
         				else
         					imageView.setBackgroundResource(R.drawable.keygreensmall);
         			}
         			else
         				imageView.setBackgroundResource(R.drawable.keygreysmall);	
         		}
     		}
			
	}
	
	private class ValueFilter extends Filter {
		private DoorsExpandableListAdapterNew stateadapter;
		  public ValueFilter(DoorsExpandableListAdapterNew StateAdapter) {
		       this.stateadapter=StateAdapter;
		    }

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// The match is a case-insensitive substring test on Key(): constraint "fr" matches a
			// key "Front Door" because "FRONT DOOR" contains "FR". A null or empty constraint
			// returns the full list.
			if (constraint != null && constraint.length() > 0) {
				ArrayList<LatchListItem> filterList = new ArrayList<LatchListItem>();
				for (int i = 0; i < mStringFilterList.size(); i++) {
					if ( (mStringFilterList.get(i).Key().toUpperCase() )
							.contains(constraint.toString().toUpperCase())) {
						filterList.add(mStringFilterList.get(i));
					}
				}
				results.count = filterList.size();
				results.values = filterList;
			} else {
				results.count = mStringFilterList.size();
				results.values = mStringFilterList;
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs after performFiltering. With an empty constraint, Latchs becomes the same list
			// object as mStringFilterList; the notification then refreshes counts and rows.
			Latchs = (ArrayList<LatchListItem>) results.values;
			notifyDataSetChanged();
		}
	}
	 
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		// Every child row, in every group, reports itself selectable.
		return true;
	}
	
}
