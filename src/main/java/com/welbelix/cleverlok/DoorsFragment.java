/*
 * Lists the doors stored in the local database and lets a logged-in user add one by barcode scan,
 * open one for editing, or mark several and delete them through cloud calls. onCreateView wires
 * the buttons and calls startdb, which rebuilds the cursor and adapter from LatchesDataSource.
 * Every change to mode or DeleteList is followed by startdb so the row icons are redrawn. The
 * state shared by the listeners is mode, DeleteList and the cursor Curs that row taps read from.
 * setNetwork runs last in onCreateView, so its enabled states override the login-based and
 * list-based ones set before it.
 */
package com.welbelix.cleverlok;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.lib.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class DoorsFragment extends Fragment
{
	/**
	 * stoptWait refreshes the list only while this is non-null.
	 */
	private ProgressDialog dialog;
	Button AddButton = null;
	Button EditButton = null;
	Button DeleteButton = null;
	Button MapButton = null;
	Button RefreshButton = null;
	ListView list = null;
	LatchesDataSource datasource = null;
	/**
	 * Cursor behind the adapter. It is replaced on each startdb call, and row taps move it to the
	 * tapped position to read that row.
	 */
	Cursor Curs;
	SimpleCursorAdapter dataAdapter = null;
	/**
	 * Decides how the row icons are drawn and what a row tap does: in Delete a tap toggles a mark,
	 * in the other modes it opens the edit screen.
	 */
	public enum Tmode { Normal, Edit,Delete };
	Tmode mode = Tmode.Normal;
	/**
	 * Holds the _id values of rows marked for deletion. The values are boxed Longs, so lookups and
	 * removals must pass a long or Long, not an int.
	 */
	List<Long> DeleteList = new ArrayList<Long>();

	public DoorsFragment()
	{
	}

	public static final DoorsFragment newInstance()
	{
		DoorsFragment f = new DoorsFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		View rootView = inflater.inflate(R.layout.door_list, container, false);
		
		MainSmartLockActivity.getInstance().setTitle(getString(R.string.doors));
		// Each new view starts in Normal mode, so the icons and taps begin in their default
		// behaviour.
		mode = Tmode.Normal;

		AddButton = (Button)rootView.findViewById( R.id.AddLatchbutton );
		AddButton.setOnClickListener(AddButtonListener);
		AddButton.setText(R.string.Addstr);

		EditButton = (Button)rootView.findViewById( R.id.EditLatchbutton );
		EditButton.setOnClickListener(EditButtonListener);
		EditButton.setText(R.string.Editstr);

		MapButton = (Button)rootView.findViewById( R.id.mapbutton );
		MapButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// When logged out, a message is shown and the login screen opens with request code
				// 101 once it is closed. When logged in, the map opens with 0 and an empty string.
				if (!Application.isLogined()) MainSmartLockActivity.getInstance().showMessageOk("",getString(R.string.youmustloginfirst),new MainSmartLockActivity.CallBackCloseMessage()
				{
					@Override
					public void OnClose()
					{
					
							MainSmartLockActivity.getInstance().showLogin(101);
						
					}
				});
					else  MainSmartLockActivity.getInstance().showMap(0, "");
			}
		});

		DeleteButton = (Button)rootView.findViewById( R.id.DeleteLatchbutton );
		LinearLayout buttonsll = (LinearLayout)rootView.findViewById( R.id.linearLayout1 );
		DeleteButton.setOnClickListener(DeleteButtonListener);

		// Both branches leave Map and Add enabled and clickable and differ only in alpha.
		// Logged-out users can still tap them and get the login prompt from their listeners.
		if (Application.isLogined())
		{
			MapButton.setEnabled(true);
			AddButton.setEnabled(true);

			MapButton.setAlpha(1.0f);
			MapButton.setClickable(true);
			AddButton.setAlpha(1.0f);
			AddButton.setClickable(true);
		}else{
			MapButton.setEnabled(true);
			AddButton.setEnabled(true);

			MapButton.setAlpha(0.5f);
			MapButton.setClickable(true);
			AddButton.setAlpha(0.5f);
			AddButton.setClickable(true);
		}
		DeleteButton.setText(R.string.Deletestr);
		// GONE, set after INVISIBLE, is what takes effect. The button is shown again only when
		// logged in.
		DeleteButton.setVisibility(View.INVISIBLE);
		DeleteButton.setVisibility(View.GONE);
		if (Application.isLogined())
			DeleteButton.setVisibility(View.VISIBLE);
		EditButton.setVisibility(View.INVISIBLE);

		boolean isLoged = Application.isLogined();

		// The list must be found before startdb, which sets its adapter and click listener.
		list = ( ListView )rootView.findViewById( R.id.list );

		startdb();

		RefreshButton = (Button)rootView.findViewById( R.id.buttonRefresh );
		RefreshButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Every sync callback below is empty, so nothing in this listener stops the
				// progress. The next startdb call does.
				MainSmartLockActivity.getInstance().StartProgress("");
				Application.getInstance().syncKlitrons(new Application.CallBackSyncKlitrons()
				{
					@Override
					public void OnStart()
					{
					}
					@Override
					public void OnProgress()
					{
					}
					@Override
					public void OnEnd()
					{
					}

					@Override
					public void OnNotUserID()
					{
					}
					@Override
					public void OnNotActivate()
					{
					}
					@Override
					public void onNotnetwork()
					{
					}
				});			}
		});

		boolean issetNetworkOn = false;
		// A non-zero status is treated as connected.
		if (NetworkUtil.getConnectivityStatus(getActivity()) != 0)
			issetNetworkOn = true;
		setNetwork(issetNetworkOn);
		
		return rootView;
	}

	AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener()
	{
		// The tapped row's id is kept in a field so that the confirmation dialog's positive
		// button, which runs later, can read it.
		long rowId;
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
		{
			Curs.moveToPosition(position);
			rowId = Curs.getInt(Curs.getColumnIndexOrThrow("_id"));
			String str = Curs.getString(Curs.getColumnIndexOrThrow("Name"));
			// In Delete mode, tapping an unmarked row asks for confirmation before marking it, and
			// tapping a marked row unmarks it without asking.
			if (mode == Tmode.Delete)
			{
				if (!DeleteList.contains(rowId))
				{
					new AlertDialog.Builder(parent.getContext())
						.setTitle("Remove '" + str + "'")
						.setMessage(getString(R.string.doyouwanttodeletedoor) + " '" + str + "' ?")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								DeleteList.add(rowId);
								DeleteButton.setText("Do it! (" + String.valueOf(DeleteList.size()) + ")");

								// The list is never empty right after an add, so the label always
								// ends as "Do it!" here.
								if (!DeleteList.isEmpty())
									DeleteButton.setText("Do it!");
								else
									DeleteButton.setText(R.string.Deletestr);
								// Rebuilds the list so the newly marked row shows the delete icon.
								startdb();
							}})
						.setNegativeButton(R.string.no, null)
						.show();
				}else{
					// The cast selects remove(Object). Without it, remove(int) would treat the id
					// as an index into the list.
					DeleteList.remove((Long)rowId);
					startdb();
				}
			}else
			{
				String code = Curs.getString(Curs.getColumnIndexOrThrow("Code"));
				String key = Curs.getString(Curs.getColumnIndexOrThrow("Key"));
				String CloudID = Curs.getString(Curs.getColumnIndexOrThrow("CloudID"));
				int status = Curs.getInt(Curs.getColumnIndexOrThrow("UserStatus"));
				// Only the row id is passed to the edit screen.
				MainSmartLockActivity.getInstance().showEditKlitronFragment(rowId);
			}
		}
	};

	View.OnClickListener AddButtonListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			// Scanning a barcode is how a door is added. When logged out, the same
			// message-then-login flow as the Map button is used.
			if (!Application.isLogined()) 
				{
				MainSmartLockActivity.getInstance().showMessageOk("",getString(R.string.youmustloginfirst),new MainSmartLockActivity.CallBackCloseMessage()
					{
						@Override
						public void OnClose()
						{
						MainSmartLockActivity.getInstance().showLogin(101);
						}
					});
				}
				else  MainSmartLockActivity.getInstance().showBarcodeScann();
		}
	};

	View.OnClickListener EditButtonListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			if (!Application.isLogined())
			{
				MainSmartLockActivity.getInstance().showLogin(1);

			} else
			{
				// Clears any marks and redraws the list with the Edit-mode icon on every row.
				mode = Tmode.Edit;
				DeleteList.clear();
				startdb();
			}
		}
	};

	View.OnClickListener DeleteButtonListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			// The first tap in another mode enters Delete mode. A tap while in Delete mode sends a
			// delete request for each marked row and returns to Normal.
			if (!Application.isLogined()) MainSmartLockActivity.getInstance().showLogin(1);
			else
				if (mode == Tmode.Delete)
				{
					// Rows with no CloudID are skipped, so they stay in the local database.
					for (int i = 0; i < DeleteList.size(); i++)
					{
						long rowID = DeleteList.get(i);
						// The datasource is opened and closed around each lookup to get the row's
						// CloudID.
						datasource.open();
						final String CloudID = datasource.getKlitronCloudID(rowID);
						datasource.close();
						if (CloudID == null || CloudID.isEmpty()) continue;
						// Both callbacks remove the local row and redraw the list. The error path
						// deletes by the CloudID sent, and the completed path deletes by the id
						// returned and then sends an email for the CloudID.
						AzureLib.getInstance().Activeklitroninstalled(CloudID, 2, new AzureLib.CallBackDeleteUser()
						{
							@Override
							public void onGetError(String error)
							{
										// Besides deleting the row, the error path resets the
										// buttons, mode and marks, just as the code after the loop
										// does.
										datasource.open();
										DeleteButton.setText(R.string.Deletestr);
										mode = Tmode.Normal;
										EditButton.setEnabled(true);
										AddButton.setEnabled(true);
										DeleteList.clear();
										datasource.delete(CloudID);
										datasource.close();
										startdb();
							}
						
							@Override
							public void OnGetCompleted(final String id)
							{
										datasource.open();
										datasource.delete(id);
										datasource.close();
										AzureLib.getInstance().SendEmail(CloudID,"",false);
										startdb();
							}
							@Override
							public void onNotnetwork() {
								
							}
						});
					}
	
					// Runs as soon as the requests are queued. DeleteList is cleared here as well
					// as in the error callback.
					DeleteButton.setText(R.string.Deletestr);
					mode = Tmode.Normal;
					EditButton.setEnabled(true);
					AddButton.setEnabled(true);
					DeleteList.clear();
	
				}else
				{
					// Edit and Add are disabled while marking so that mode cannot be switched
					// mid-selection.
					mode = Tmode.Delete;
					DeleteButton.setText("Do it!");
					EditButton.setEnabled(false);
					AddButton.setEnabled(false);
	
				}
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();

		// Both receivers are registered here and unregistered in onPause, so they only receive
		// broadcasts while the fragment is resumed. Each of them only logs.
		IntentFilter filter = new IntentFilter(AzureLib.AzoureGetKeyAction);
		LocalBroadcastManager.getInstance(MainSmartLockActivity.getInstance()).registerReceiver(onGetKey, filter);

		IntentFilter filter2 = new IntentFilter(AzureLib.AzoureErrorAction);
		LocalBroadcastManager.getInstance(MainSmartLockActivity.getInstance()).registerReceiver(onGetError, filter2);

	}

	@Override
	public void onPause()
	{
		super.onPause();

		LocalBroadcastManager.getInstance(MainSmartLockActivity.getInstance()).unregisterReceiver(onGetKey);
		LocalBroadcastManager.getInstance(MainSmartLockActivity.getInstance()).unregisterReceiver(onGetError);

	}
	private BroadcastReceiver onGetKey = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d("doorsdbg", "onReceive called");
		}
	};
	private BroadcastReceiver onGetError = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d("doorsdbg", "onReceive called");
		}
	};
	/**
	 * Public entry point for reloading the list from the database.
	 */
	public void refreshTable()
	 {
		 startdb();
	 }
	
	/**
	 * Opens a new datasource, cursor and adapter on every call, and closes the progress started by
	 * Refresh. Any exception is logged and leaves the list as it was.
	 */
	private void startdb()
	{
		
		{
			MainSmartLockActivity.getInstance().StopProgress();
			Application.getInstance().isSyncKlitronsing();

			try
			{
				datasource = new LatchesDataSource(getActivity());
				if (datasource != null)
				{
					datasource.open();
					// The old cursor is kept until the new adapter is in place and only then
					// closed, so the list is never bound to a closed cursor.
					Cursor oldCurs = Curs;
					Curs = datasource.getAllItems();
					List<String> allComments = datasource.getAllUsersNames();
					// Maps UName to the title, Name to the description and MD to the logo view.
					// The view binder below takes over the logo.
					String[] nameCol = new String[]
							{ "UName","Name", "MD" };

					int[] rowID = new int[]
							{ R.id.txtViewTitle,R.id.txtViewDescription, R.id.imgViewLogo };

					dataAdapter = new SimpleCursorAdapter(getActivity(), R.layout.doors_row, Curs, nameCol, rowID, 0);
					dataAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
					{
						@Override
						public boolean setViewValue(View view, Cursor cursor, int columnIndex)
						{
							// Only the logo view is handled here. Returning false for every other
							// view lets the adapter bind its text as usual.
							switch (view.getId())
							{
							case R.id.imgViewLogo:
								if (mode == Tmode.Normal)
								{
									ImageView image = (ImageView)view;
									// Column indexes are taken from Curs while values are read
									// from cursor. The adapter was built on Curs, so both are the
									// same cursor.
									String cloudID = cursor.getString(Curs.getColumnIndexOrThrow("CloudID"));
									String groupID = cursor.getString(Curs.getColumnIndexOrThrow("GroupID"));
									String groupName = cursor.getString(Curs.getColumnIndexOrThrow("GroupName"));
									// A null GroupID is treated like an empty one, meaning the
									// door is not in a group.
									if (groupID == null) groupID = ""; 
									int status = cursor.getInt(Curs.getColumnIndexOrThrow("UserStatus"));
									
									String adminID = Application.bufferGet("adminklitronid");
									String klitronid = cursor.getString(Curs.getColumnIndexOrThrow("LatchID"));
									
									// The admin door gets the admin icon first. Otherwise a door
									// with a non-empty CloudID and a status other than 2 gets the
									// group icon if grouped, or the green icon if not; every other
									// door gets the grey icon. For example, GroupID null, CloudID
									// "abc" and status 1 gives keygreensmall.
									if (adminID.equals(klitronid))
									{
										image.setBackgroundResource(R.drawable.adminsmall);	
									}else
									if (groupID.length() != 0)
									{
										if (cloudID != null && !cloudID.isEmpty() &&
												status != 2)
										image.setBackgroundResource(R.drawable.keygroup);
										else
											image.setBackgroundResource(R.drawable.keygreysmall);
										
									}
									else
										if (cloudID != null && !cloudID.isEmpty() &&
										status != 2)
										image.setBackgroundResource(R.drawable.keygreensmall);
										else
										image.setBackgroundResource(R.drawable.keygreysmall);
									return true;
								}else if (mode == Tmode.Delete)
								{
									ImageView image = (ImageView)view;
	
									// The int id is widened to long so that it matches the Long
									// values in DeleteList.
									int rowID = cursor.getInt(Curs.getColumnIndexOrThrow("_id"));
									// DeleteList holds Long ids
									if (DeleteList.contains((long) rowID))
									{
										image.setImageResource(android.R.drawable.ic_delete);
									}else
									{
										image.setImageResource(R.drawable.ic_simplekey);
										// This call replaces the previous one, so unmarked rows
										// show ic_quest.
										image.setImageResource(R.drawable.ic_quest);
	
									}
									return true;
								}else
								{
									ImageView image = (ImageView)view;
									// Edit mode shows the same info icon on every row.
									image.setImageResource(android.R.drawable.ic_dialog_info);
									return true;
	
								}
							}
							return false;
						}
					});
					list.setAdapter(dataAdapter);
					if (oldCurs != null && oldCurs != Curs) oldCurs.close();
					list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					list.setOnItemClickListener(itemlistener);

					// Edit and Delete are enabled only when getAllUsersNames returns at least one
					// entry. This runs again on every refresh, after setNetwork has run.
					if (allComments.size() != 0)
					{
						EditButton.setEnabled(true);
						DeleteButton.setEnabled(true);
					} else
					{
						{
							EditButton.setEnabled(false);
							DeleteButton.setEnabled(false);
						}
					}
					datasource.close();
				}
			} catch (Exception ex)
			{
				// On failure the error is logged and the datasource closed. The list keeps
				// whatever adapter it had.
				Log.e("doorsdbg", "startdb failed", ex);
				if (datasource != null) datasource.close();
			}
		}

	}

	public void startWait()
	{
		// Posts an empty task to the UI thread.
		MainSmartLockActivity.getInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
			}
		});
	}

	public void stoptWait()
	{
		// The refresh is posted to the UI thread, so this method may be called from a background
		// callback.
		MainSmartLockActivity.getInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (dialog != null)
				{
					refreshTable();
				}
			}
		});
	}

	/**
	 * true makes all five buttons enabled, opaque and clickable. false disables them, sets them to
	 * half alpha and makes them unclickable.
	 */
	public void setNetwork(boolean set)
	{
		MapButton.setEnabled(set);
		AddButton.setEnabled(set);
		EditButton.setEnabled(set);
		DeleteButton.setEnabled(set);
		RefreshButton.setEnabled(set);

		if (set == true)
		{
			MapButton.setAlpha(1.0f);
			MapButton.setClickable(true);
			AddButton.setAlpha(1.0f);
			AddButton.setClickable(true);
			EditButton.setAlpha(1.0f);
			EditButton.setClickable(true);
			DeleteButton.setAlpha(1.0f);
			DeleteButton.setClickable(true);
			RefreshButton.setAlpha(1.0f);
			RefreshButton.setClickable(true);
		} else
		{
			MapButton.setAlpha(0.5f);
			MapButton.setClickable(false);
			AddButton.setAlpha(0.5f);
			AddButton.setClickable(false);
			EditButton.setAlpha(0.5f);
			EditButton.setClickable(false);
			DeleteButton.setAlpha(0.5f);
			DeleteButton.setClickable(false);
			RefreshButton.setAlpha(0.5f);
			RefreshButton.setClickable(false);
		}
	}

}
