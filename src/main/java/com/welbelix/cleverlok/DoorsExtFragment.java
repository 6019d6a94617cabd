/*
 * Shows the user's locks in a three-group expandable list, built from the local latch database and
 * the application's admin lists, and sends taps on them to the edit, settings, group or removal
 * screens. startdb rebuilds the screen from the database: it restyles the buttons by login state,
 * swaps the cursor, creates a new adapter and reattaches the list listeners, so every change of
 * mode or data ends by calling it. The mode field switches between normal and delete handling. In
 * delete mode, taps mark or unmark locks in DeleteList, and pressing delete again sends the marked
 * locks to the cloud library and removes them locally. Several buttons and callbacks start a cloud
 * sync through Application and keep refreshByCommand set while that sync runs.
 */
package com.welbelix.cleverlok;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.KlitronGroups;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.lib.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lock list screen. Its view fields are bound in onCreateView and are used by startdb, setNetwork
 * and the listeners, so none of those may run before the view has been created.
 */
public class DoorsExtFragment extends Fragment {
	/**
	 * Cursor over all local lock rows. startdb closes the previous cursor before it queries a new
	 * one, and the item click listener reads rows from it by list position.
	 */
	Cursor Curs;
	private ProgressDialog dialog;

	/**
	 * Builds the fragment with an empty argument bundle, so getArguments returns a bundle rather
	 * than null.
	 */
	public static DoorsExtFragment newInstance() {
		DoorsExtFragment doorsFragment = new DoorsExtFragment();

		Bundle args = new Bundle();
		doorsFragment.setArguments(args);

		return doorsFragment;
	}
	
	EditText editTextSearch;
	LinearLayout searchlayout;
	 /**
	  * Delete makes list taps mark locks for removal and is the only mode passed to the adapter as
	  * true. The shown handlers test only for Delete, so they treat Edit like Normal.
	  */
	 public enum Tmode { Normal, Edit, Delete};
	 
	 
	/**
	 * True while a sync started from this fragment is running. Each start point sets it, and each
	 * ending sync callback, onAttach and onResume clear it.
	 */
	public boolean refreshByCommand() {
		return refreshByCommand;
	}

	 ImageButton AddButton = null;
	 ImageButton EditButton = null;
	 ImageButton DeleteButton = null;
	 ImageButton MapButton = null;
	 ImageButton RefreshButton = null;
	 ExpandableListView   list = null;
	 
	 FloatingActionButton fabadd_;
	 private FloatingActionButton fabdelete_;
	 private FloatingActionButton fabmap_;
	 private FloatingActionButton fabrefresh_;
	 
	 /**
	  * Backing flag for refreshByCommand(). Although it is a boxed Boolean, it is only ever
	  * assigned true or false, never null.
	  */
	 private Boolean refreshByCommand = false;
	 
	 /**
	  * Created again by every startdb call. Each use opens and closes it around its own queries,
	  * so no caller can count on it being open.
	  */
	 LatchesDataSource datasource = null;

	 /**
	  * Replaced by every startdb call. Group 0 children are read from its Latchs list by child
	  * position, and the search box filters through it.
	  */
	 DoorsExpandableListAdapter   dataAdapter  = null;
	     Tmode mode =  Tmode.Normal ;
	     /**
	      * Row IDs marked for removal in delete mode. contains and remove receive boxed Long
	      * values, so remove deletes by value and never by index.
	      */
	     List<Long> DeleteList = new ArrayList<Long>();
	 
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}
	 
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	 View v = inflater.inflate(R.layout.fragment_doors_ext,container,false);

    MainSmartLockActivity.getInstance().setTitle(getString(R.string.doors));

    	 // Each new view starts in normal mode, even if the fragment was in delete mode when its
    	 // previous view was destroyed.
    	 mode=Tmode.Normal;
    	 
    	 // The search row starts hidden on every new view. Only startdb shows it, once there are
    	 // more than ten names.
    	 searchlayout = (LinearLayout) v.findViewById(R.id.searchlayout);
    	 searchlayout.setVisibility(View.GONE);
       	editTextSearch = (EditText) v.findViewById(R.id.editTextSearch);
       	editTextSearch.setText("");
    	// Returning false from this listener and the key listener leaves editor actions and keys
    	// to default handling, so typing still reaches the text watcher below.
    	editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    	  @Override
    	  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	   return false;
    	  }
    	 });
    	 editTextSearch.setOnKeyListener(new View.OnKeyListener() {
    		  public boolean onKey(View v, int keyCode, KeyEvent event) {
    		   return false;
    		  }
    		 });
       	// Each change refilters the adapter built by the latest startdb call.
       	editTextSearch.addTextChangedListener(new TextWatcher() {            
    	    @Override
    	    public void onTextChanged(CharSequence text, int start, int before, int count) {
    	        // Empty text filters too: clearing the field shows every lock again.
    	        dataAdapter.getFilter().filter(text);
    	    }
    	    @Override
    	    public void beforeTextChanged(CharSequence text, int start, int before, int count) {

    	    }
    	    @Override
    	    public void afterTextChanged(Editable s) {

    	    }
    	   });       	
    	 
    	 
    	 AddButton = (ImageButton) v.findViewById(R.id.AddLatchbutton);
    	 AddButton.setOnClickListener(AddButtonListener);
         EditButton =(ImageButton) v.findViewById(R.id.EditLatchbutton);	
         fabadd_= (FloatingActionButton) v.findViewById(R.id.fabadd);
         fabadd_.setOnClickListener(new View.OnClickListener() {
        	    @Override
        	    public void onClick(View view) {
        	        Snackbar.make(view, "Here's a Snackbar", Snackbar.LENGTH_LONG)
        	                .setAction("Action", null).show();
        	    }
        	});
         fabadd_.setOnClickListener(AddButtonListener);
         
         AddButton.setVisibility(View.INVISIBLE);
        	 
         fabdelete_= (FloatingActionButton) v.findViewById(R.id.fabdelete);
         fabdelete_.setOnClickListener(new View.OnClickListener() {
        	    @Override
        	    public void onClick(View view) {
        	        Snackbar.make(view, "Here's a Snackbar", Snackbar.LENGTH_LONG)
        	                .setAction("Action", null).show();
        	    }
        	});
         fabdelete_.setOnClickListener(DeleteButtonListener);        

         fabmap_= (FloatingActionButton) v.findViewById(R.id.fabmap);    	
         
         
         // Opening the map needs a login. A logged-out user first gets a message, and closing it
         // opens the login screen with request 101.
         fabmap_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v2) {
				if (!Application.isLogined()) {
					MainSmartLockActivity.getInstance().showMessageOk("",
							getString(R.string.youmustloginfirst), new MainSmartLockActivity.CallBackCloseMessage() {
								@Override
								public void OnClose() {
									MainSmartLockActivity.getInstance().showLogin(101);
								}
							});
					return;
				}
				MainSmartLockActivity.getInstance().showMap(0,"");
			}
		});
         
         

         fabrefresh_= (FloatingActionButton) v.findViewById(R.id.fabrefresh);
         fabrefresh_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v2) {
				// The sync starts only when this fragment is the activity's active fragment.
				if (MainSmartLockActivity.getInstance().ActiveFragment instanceof DoorsExtFragment) {
					MainSmartLockActivity.getInstance().StartProgress("");
					refreshByCommand = true;
					// Each ending callback (no network, end, no user ID, not activated) stops the
					// progress started above and clears the flag. OnStart and OnProgress change
					// neither, so the progress stays up until the sync ends one way or another.
					Application.getInstance().syncKlitrons(new Application.CallBackSyncKlitrons() {
						@Override
						public void OnStart() {
						}

						@Override
						public void onNotnetwork() {
							MainSmartLockActivity.getInstance().StopProgress();
							refreshByCommand = false;
						}

						@Override
						public void OnEnd() {
							MainSmartLockActivity.getInstance().StopProgress();
							refreshByCommand = false;
						}

						@Override
						public void OnNotUserID() {
							MainSmartLockActivity.getInstance().StopProgress();
							refreshByCommand = false;
						}

						@Override
						public void OnProgress() {

						}

						@Override
						public void OnNotActivate() {
							MainSmartLockActivity.getInstance().StopProgress();
							refreshByCommand = false;
						}
					});
				}
			}
		});      
         
         // The map image button repeats the map FAB's login check and map call.
         MapButton = (ImageButton)  v.findViewById(R.id.mapbutton);
         MapButton.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				if (!Application.isLogined()) {
					MainSmartLockActivity.getInstance().showMessageOk("",
							getString(R.string.youmustloginfirst), new MainSmartLockActivity.CallBackCloseMessage() {
								@Override
								public void OnClose() {
									MainSmartLockActivity.getInstance().showLogin(101);
								}
							});
					return;
				}
 				MainSmartLockActivity.getInstance().showMap(0,"");	 				
 			}
 		});
 		
         
         
         DeleteButton = (ImageButton) v.findViewById(R.id.DeleteLatchbutton);
         LinearLayout bottomlayout = (LinearLayout) v.findViewById(R.id.linearLayout1);

  		
         EditButton.setOnClickListener(EditButtonListener);
         DeleteButton.setOnClickListener(DeleteButtonListener);
         
         bottomlayout.setVisibility(View.GONE);

		// The hotel button is wired only when userAddInfo.v is above zero. A click acts only when
		// v is exactly 1 and the admin group list has at least one super item.
		if(Application.userAddInfo.v>0) {
				ImageButton hotelbutton = (ImageButton) v.findViewById(R.id.hotelbutton);
				hotelbutton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(Application.userAddInfo.v==1 && Application.getInstance().adminGroupList().superitems.size()>0) {
							// With one super item, its VendorID opens the hotel admin screen
							// directly. With more, a picker lists their names, and the chosen
							// index selects the item at the same index; for example, tapping the
							// third name opens superitems.get(2).
							if(Application.getInstance().adminGroupList().superitems.size()==1) {
								String groupID  = Application.getInstance().adminGroupList().superitems.get(0).VendorID;
								MainSmartLockActivity.getInstance().showHotelAdmin(groupID);
							}
							else {
								AlertDialog.Builder builder = new AlertDialog.Builder(MainSmartLockActivity.getInstance());
								builder.setTitle("Select");
								builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Do nothing but close the dialog
										dialog.dismiss();
									}
								});
								builder.setItems(Application.getInstance().adminGroupList().getCharSequenceSuperNames(),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int id) {
												String groupID  = Application.getInstance().adminGroupList().superitems.get(id).VendorID;
												MainSmartLockActivity.getInstance().showHotelAdmin(groupID);
											}
								});
								// Not cancelable, so back or an outside touch does not close it;
								// it closes only through Cancel or a chosen name.
								builder.setCancelable(false);
								builder.show();
							}
						}
				}
	        }); 
		}
         
         
         Application.getInstance();
		// Both branches enable the buttons and keep them clickable, and only the alpha differs:
		// 0.5 when logged out, 1 when logged in. The click listeners therefore do the login checks
		// themselves.
		if (!Application.isLogined()) {
        	MapButton .setEnabled(true);
        	AddButton.setEnabled(true);
        	MapButton .setAlpha(0.5f);
  		    MapButton .setClickable(true);
        	AddButton.setAlpha(0.5f);
  		    AddButton .setClickable(true);
  		    
  		    DeleteButton.setAlpha(0.5f);
  		    DeleteButton .setClickable(true);

            fabadd_.setEnabled(true);
            fabadd_.setClickable(true);
   	         
         }
   	    else
   	    {
   	        MapButton .setEnabled(true);
    	    AddButton.setEnabled(true);
    	    MapButton .setAlpha(1);;
		    MapButton .setClickable(true);
    	    AddButton.setAlpha(1);
		    AddButton .setClickable(true);
		    
		    DeleteButton.setAlpha(1);
		    DeleteButton .setClickable(true);

            fabadd_.setEnabled(true);
            fabadd_.setClickable(true);

   	     }
        DeleteButton.setVisibility(View.INVISIBLE);
        DeleteButton.setVisibility(View.GONE);
        EditButton.setVisibility(View.INVISIBLE);

        Application.getInstance();
        if(Application.isLogined() && Application.getInstance().hasInternet())
   	    {
            DeleteButton.setVisibility(View.VISIBLE);

   	    }
		 DeleteButton.setVisibility(View.VISIBLE);

        // startdb uses list, searchlayout and the Add, Edit, Delete and Map buttons, all bound
        // above, so this call must not move earlier. It does not touch RefreshButton, which is
        // bound after it.
        list = (ExpandableListView ) v.findViewById(R.id.exlistView);
        startdb();
        
        
		RefreshButton = (ImageButton) v.findViewById(R.id.buttonRefresh);
		RefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainSmartLockActivity.getInstance().StartProgress("");
				refreshByCommand = true;
				Application.getInstance().syncKlitrons(new Application.CallBackSyncKlitrons() {
					@Override
					public void OnStart() {
					}

					@Override
					public void onNotnetwork() {
						MainSmartLockActivity.getInstance().StopProgress();
						refreshByCommand = false;
					}

					@Override
					public void OnEnd() {
						MainSmartLockActivity.getInstance().StopProgress();
						refreshByCommand = false;
					}

					@Override
					public void OnNotUserID() {
						MainSmartLockActivity.getInstance().StopProgress();
						refreshByCommand = false;
					}

					@Override
					public void OnProgress() {

					}

					@Override
					public void OnNotActivate() {
						MainSmartLockActivity.getInstance().StopProgress();
						refreshByCommand = false;
					}
				});
			}
		}); 
		
		
		
	     // setNetwork touches RefreshButton as well, so it has to follow that binding. A
	     // connectivity status of zero counts as offline and dims all five image buttons.
	     this.setNetwork(NetworkUtil.getConnectivityStatus(this.getActivity()) != 0);
		 // Once the list stands on screen, and while it does, so the message goes on the list's own layout, above its buttons.
		 if (Application.getInstance().hasInternet()) v.post(() -> {
			 // The posted action can run after the fragment has been removed, when getActivity
			 // would return null, so it stops here in that case.
			 if (!isAdded()) {
				 return;
			 }
			 MainSmartLockActivity.getInstance().showNetworkMessage(getActivity().getString(R.string.Pressrefreshtogetchanges),
					 getString(R.string.Refresh), 8000, new MainSmartLockActivity.CallBackNetworkMessage() {
						 @Override
						 public void OnCompleted() {
							 // The message's action can fire after the user has moved to another
							 // screen, so the sync runs only if this fragment is still active. Its
							 // callbacks clear the flag and the progress, as in the other refresh
							 // paths.
							 if (MainSmartLockActivity.getInstance().ActiveFragment instanceof DoorsExtFragment) {
								 MainSmartLockActivity.getInstance().StartProgress("");
								 refreshByCommand = true;
								 Application.getInstance().syncKlitrons(new Application.CallBackSyncKlitrons() {
									 @Override
									 public void OnStart() {
									 }

									 @Override
									 public void onNotnetwork() {
										 refreshByCommand = false;
										 MainSmartLockActivity.getInstance().StopProgress();
									 }

									 @Override
									 public void OnEnd() {
										 MainSmartLockActivity.getInstance().StopProgress();
										 refreshByCommand = false;
									 }

									 @Override
									 public void OnNotUserID() {
										 MainSmartLockActivity.getInstance().StopProgress();
										 refreshByCommand = false;
									 }

									 @Override
									 public void OnProgress() {

									 }

									 @Override
									 public void OnNotActivate() {
										 MainSmartLockActivity.getInstance().StopProgress();
										 refreshByCommand = false;
									 }
								 });

							 }

						 }
					 });

		 });
         return v;
      
     }
     
     

 	 @Override
    public void onAttach(Context context) {
        // Each attach starts with the flag cleared, so a value left from an earlier attachment
        // does not carry over.
        Log.d("updatedDoorsFragment", "onAttach");
		 refreshByCommand = false;
	     super.onAttach(context);
	 }
	 
	 @Override
	 	public void onResume() {
	        // Resuming clears the flag again, whatever a sync started earlier left in it.
	        Log.d("updatedDoorsFragment", "onResume");
		 	refreshByCommand = false;
	      super.onResume();
	 }
 	 
 	
     /**
      * Public way to rebuild the list from the database; stoptWait calls it too.
      */
     public void refreshTable() {
         startdb();
     }

	/**
	 * Both receivers only write a debug log line when they get a broadcast.
	 */
	private BroadcastReceiver onGetKey = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("jdoe", "onReceive called");
		}
	};

	private BroadcastReceiver onGetError = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("jdoe", "onReceive called");
		}
	};
    
 	 
 	/**
 	 * Rebuilds the screen from the local database. It runs on every mode change, mark toggle and
 	 * removal result, and each call replaces the data source, the cursor and the adapter and
 	 * registers the list listeners again.
 	 */
 	private  void startdb() {
		Application.getInstance();
		// Same login styling as in onCreateView and showAdminItems: the buttons stay enabled and
		// clickable and are only dimmed to 0.5 when logged out.
		if (!Application.isLogined()) {
        	MapButton .setEnabled(true);
        	AddButton.setEnabled(true);
        	MapButton .setAlpha(0.5f);
  		    MapButton .setClickable(true);
        	AddButton.setAlpha(0.5f);
  		    AddButton .setClickable(true);
  		    
  		    DeleteButton.setAlpha(0.5f);
  		    DeleteButton .setClickable(true);
         }
   	    else
   	    {
   	        MapButton .setEnabled(true);
    	    AddButton.setEnabled(true);
    	    
    	    MapButton .setAlpha(1f);;
		    MapButton .setClickable(true);
    	    AddButton.setAlpha(1f);
		    AddButton .setClickable(true);
		    
		    DeleteButton.setAlpha(1f);
		    DeleteButton .setClickable(true);
	     }
		// Any progress indicator the activity is showing is stopped before the rebuild starts.
		MainSmartLockActivity.getInstance().StopProgress();

		Boolean isleading = Application.getInstance().isSyncKlitronsing();
    	 // Any exception in the rebuild is caught without a message. Steps already done keep their
    	 // effect, and the steps after the failing one do not run.
    	 try {
         	datasource = new LatchesDataSource(getActivity());
             
             if( datasource != null)
             {
             datasource.open();
             
             // The previous cursor is closed before the new query, so the fragment holds one open
             // cursor at a time.
             if (Curs != null)
                 Curs.close();
             Curs =datasource.getAllItems();

            	 List<String> LatchsNames = datasource.getAllUsersNames();

            	 // More than ten names shows the search row: 11 names show it, while 10 leave it
            	 // as it was. Nothing here hides it again.
            	 if(LatchsNames.size()>10)
            		 searchlayout.setVisibility(View.VISIBLE);

                 String[] from = new String[] {"UName","Name","MD" };

                 
                 // The adapter receives true only in delete mode.
                 dataAdapter = new DoorsExpandableListAdapter(getActivity(),mode==Tmode.Delete);
                 Log.d("dataAdapter","Create dataAdapter");
                 list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
							int childPosition, long id) {
						// Group 0 holds the local locks from the adapter, group 1 the
						// application's admin-only list and group 2 the admin groups. Child
						// positions index directly into those lists.
						if (groupPosition == 0) {
                            if (dataAdapter != null) {
							// In delete mode only non-admin locks react; a tap on a lock the user
							// administers does nothing.
							if (mode == Tmode.Delete) {
								LatchListItem i = (LatchListItem) dataAdapter.Latchs.get(childPosition);

								if (i != null && i.isAdmin() == false) {
									final Long ID = i.ID;
									String Name = i.uName;
									// An unmarked lock asks for confirmation first; a tap on a
									// marked lock unmarks it and rebuilds the list.
									if (!DeleteList.contains(ID)) {
										AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
										builder.setTitle("Remove '" + i.uName + "'");
										builder.setMessage(getString(R.string.doyoureallywanttoremove) + " '" + i.uName + "' ?");
										builder.setIcon(android.R.drawable.ic_dialog_alert);
										builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												final ProgressDialog dialog2 = new ProgressDialog(getActivity());
												dialog2.setMessage(getString(R.string.please_wait));
												dialog2.show();
												// Calls the cloud library with the lock's cloud ID
												// and 2, as the delete button does for marked locks.
												// No network or an error only closes the wait dialog
												// and leaves the list unchanged.
												AzureLib.getInstance().Activeklitroninstalled(i.CloudID_, 2, new AzureLib.CallBackDeleteUser() {
													@Override
													public void onNotnetwork() {
														dialog2.dismiss();
													}

													@Override
													public void onGetError(String message) {
														dialog2.dismiss();

													}

													@Override
													public void OnGetCompleted(String cloudidDeleted) {
														dialog2.dismiss();
														// On success a full sync runs, and its ending
														// callbacks stop the progress and clear the flag.
														MainSmartLockActivity.getInstance().StartProgress("");
														refreshByCommand = true;
														Application.getInstance().syncKlitrons(new Application.CallBackSyncKlitrons() {
															@Override
															public void OnStart() {
															}

															@Override
															public void onNotnetwork() {
																MainSmartLockActivity.getInstance().StopProgress();
																refreshByCommand = false;
															}

															@Override
															public void OnEnd() {
																MainSmartLockActivity.getInstance().StopProgress();
																refreshByCommand = false;
															}

															@Override
															public void OnNotUserID() {
																MainSmartLockActivity.getInstance().StopProgress();
																refreshByCommand = false;
															}

															@Override
															public void OnProgress() {

															}

															@Override
															public void OnNotActivate() {
																MainSmartLockActivity.getInstance().StopProgress();
																refreshByCommand = false;
															}
														});
													}
												});
												DeleteList.isEmpty();
											}
										})
												.setNegativeButton(R.string.no, null).show();


									} else {
										DeleteList.remove(ID);
										startdb();
									}

								}
							} else
							{
								LatchListItem i = (LatchListItem) dataAdapter.Latchs.get(childPosition);
								if (i != null)
                                 {
                                     // A role-1 lock the user does not administer is not opened
                                     // for editing: a grouped one only shows a message, and an
                                     // ungrouped one opens the settings dialog. Every other lock
                                     // opens the edit screen by its row ID.
                                     if (i.role == 1 && !i.isAdmin()) {

                                         if (i.isInGroup()) {
                                             MainSmartLockActivity.getInstance().showMessageOk("", "This lock is managed only by the administrator.");
                                         } else {
                                             DoorsExtFragment.this.showDialog(i.klitronID, i.CloudID_);
                                         }
                                         return false;
                                     }
                                     MainSmartLockActivity.getInstance().showEditKlitronFragment(i.ID);
								}
							}
                            }
						}
						else if(groupPosition == 1)
                        {
                            Application.getInstance();
                           AzureLib.klitrons L= Application.adminOnlyList.get(childPosition);
                        }
                        else if(groupPosition == 2)
                        {
                            KlitronGroups i = Application.getInstance().adminGroupList().items.get(childPosition);
                            if(i!=null)
                            {
								// Groups with vtype 1 open the hotel groups screen with an empty
								// argument; other groups open their own lock list.
								if(i.vtype == 1){
									MainSmartLockActivity.getInstance().showHotelGroups("");
								} else {
									MainSmartLockActivity.getInstance().showGroupKltrons(i);
								}
                            }
                        }
						// Reports the click as not consumed.
						return false;
					}

							});

						   
			              list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						        @Override
						        public void onItemSelected(AdapterView<?> parent,
						                View view, int position, long id) {
					        	   if(position==0) {
					        		   datasource.open();
							       datasource.close();
					           }
						        }

						        @Override
						        public void onNothingSelected(AdapterView<?> adapterView) {
						            return;
						        }
						    });   
            	
                 Log.d("updatedDoorsFragment", "setAdapter Begin");
                 list .setAdapter (dataAdapter);
                 Log.d("updatedDoorsFragment", "setAdapter End");
                 // All three groups are expanded again on every rebuild.
                 list.expandGroup(0);
                 list.expandGroup(1);
				 list.expandGroup(2);


                 // Plain item clicks go to itemlistener, which reads from the cursor rather than
                 // the adapter.
                 list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                 list.setOnItemClickListener(itemlistener);

                 // Edit and delete are enabled only when the database holds at least one name.
                 if(LatchsNames.size() != 0)
                 {
                 	EditButton.setEnabled(true);
                 	DeleteButton.setEnabled(true);
                } else  {
                	EditButton.setEnabled(false);
                	DeleteButton.setEnabled(false);
                }
             
             // The data source is closed after the rebuild; listeners reopen it whenever they
             // query it.
             datasource.close();
    	 }
             }
             catch (Exception e) {
             }
             
       	 }

    /**
     * Any fragment already tagged "dialog" is removed in the same transaction, so only one dialog
     * under that tag is shown at a time. Adding the transaction to the back stack lets back undo
     * it. The dialog cannot be cancelled and gets false as its third argument.
     */
    void showDialog( String klitronID , String CloudID){
        Boolean isSoldiersdialog = false;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment obj = settingsKlitrownSimpleDialog.newInstance(klitronID ,CloudID,  isSoldiersdialog);
        obj.setCancelable(false);
        obj.show(ft,"dialog");
    }
    /**
     * Rebuilds the list on the UI thread, but only when the dialog field is set.
     */
    public void stoptWait()
    {
        MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                if (dialog != null)
                    refreshTable();
            }
        });
    }
    
    

 	 
 	/**
 	 * Handles plain item clicks by reading the cursor row at the clicked position, so the cursor
 	 * order must match the list positions.
 	 */
 	AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
        // Kept as a field of the listener, so the confirm dialog's callback uses the row from the
        // latest click.
        long rowId;
	@Override
	 public void onItemClick(AdapterView<?> parent, View view, int position,
	            final long id) {
		Curs.moveToPosition(position);
        rowId = Curs.getInt(Curs.getColumnIndexOrThrow("_id"));
        final  String Name = Curs.getString(Curs.getColumnIndexOrThrow("Name"));
             // In delete mode a tap toggles a mark: an unmarked row is added after confirmation,
             // and a marked row is removed at once. Because the long rowId is boxed to Long,
             // remove deletes by value.
             if(mode==Tmode.Delete) {
           	    if(!DeleteList.contains(rowId))
            	{
          
           	   AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
          	   builder.setTitle( "Remove '" + Name + "'");
          	   builder .setMessage(getString(R.string.doyoureallywanttoremove) + " '" + Name + "' ?");
          	   builder .setIcon(android.R.drawable.ic_dialog_alert);
          	   builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

          		     @Override
          		     public void onClick(DialogInterface dialog, int which) {
             	   DeleteList.add(rowId);
             	   DeleteList.isEmpty();
             	   startdb();
          		     }
                  }).setNegativeButton(R.string.no, null).show();
       	    }
       	    else
       	    {
       	    	DeleteList.remove(rowId);
       	    	refreshTable();
         	 }
            } else               
            {
            	// Outside delete mode the row is loaded by its ID and opened for editing under the
            	// same rule as child clicks; it is skipped when its role is 1 and the user is not
            	// its admin.
            	datasource.open();
            	LatchListItem latch = datasource.getLatchbyID(rowId);
            	datasource.close();
            	if (latch != null && (latch.role != 1 || latch.isAdmin())) {
            		MainSmartLockActivity.getInstance().showEditKlitronFragment(rowId);
            	}
            }
 		}
       
         
	};

	/**
	 * Adding needs a login; a logged-in tap opens the barcode scanner.
	 */
	View.OnClickListener AddButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Application.isLogined()) {
				MainSmartLockActivity.getInstance().showMessageOk("",
						getString(R.string.youmustloginfirst), new MainSmartLockActivity.CallBackCloseMessage() {
							@Override
							public void OnClose() {
								MainSmartLockActivity.getInstance().showLogin(101);
							}
						});
			} else {
				MainSmartLockActivity.getInstance().showBarcodeScann();
			}
		}
	};

	/**
	 * Unlike the other buttons, a logged-out tap here opens login with request 1 straight away,
	 * without a message first.
	 */
	View.OnClickListener EditButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Application.isLogined()) {
				MainSmartLockActivity.getInstance().showLogin(1);
			} else {
				// Edit mode clears any marks and rebuilds; the shown list handlers treat it like
				// normal mode.
				mode = Tmode.Edit;
				DeleteList.clear();
				startdb();
			}
		}
	};

	// toggles delete mode; leaving it removes every marked lock
	View.OnClickListener DeleteButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Application.isLogined()) {
				MainSmartLockActivity.getInstance().showMessageOk("",
						getString(R.string.youmustloginfirst), new MainSmartLockActivity.CallBackCloseMessage() {
							@Override
							public void OnClose() {
								MainSmartLockActivity.getInstance().showLogin(101);
							}
						});
			} else if (mode == Tmode.Delete) {
				// Each marked ID's cloud ID is read from the database. Rows with a null or empty
				// cloud ID are skipped and are not removed locally.
				for (int i = 0; i < DeleteList.size(); i++) {
					long ID = DeleteList.get(i);
					datasource.open();
					final String CloudID = datasource.getKlitronCloudID(ID);
					datasource.close();
					if (CloudID != null && !CloudID.isEmpty()) {
						// Each callback removes the local row. No network and an error delete it
						// by the cloud ID read here, reset the mode and clear the marks. Success
						// deletes it by the ID the service returns, calls SendEmail with the cloud
						// ID and rebuilds.
						AzureLib.getInstance().Activeklitroninstalled(CloudID, 2, new AzureLib.CallBackDeleteUser() {
							@Override
							public void onNotnetwork() {
								datasource.open();
								mode = Tmode.Normal;
								EditButton.setEnabled(true);
								AddButton.setEnabled(true);
								DeleteList.clear();
								datasource.delete(CloudID);
								datasource.close();
								startdb();
							}

							@Override
							public void onGetError(String message) {
								datasource.open();
								mode = Tmode.Normal;
								EditButton.setEnabled(true);
								AddButton.setEnabled(true);
								DeleteList.clear();
								datasource.delete(CloudID);
								datasource.close();
								startdb();
							}

							@Override
							public void OnGetCompleted(String cloudidDeleted) {
								datasource.open();
								datasource.delete(cloudidDeleted);
								datasource.close();
								AzureLib.getInstance().SendEmail(CloudID, "", false);
								startdb();
							}
						});
					}
				}
				// This reset runs right after the requests are made, without waiting for their
				// callbacks, which rebuild the list again when they run.
				mode = Tmode.Normal;
				AddButton.setEnabled(true);
				AddButton.setVisibility(View.VISIBLE);
				DeleteButton.setImageResource(R.drawable.keygreyminsmall);
				RefreshButton.setVisibility(View.VISIBLE);
				MapButton.setVisibility(View.VISIBLE);
				fabdelete_.setImageResource(R.drawable.keygreyminsmall);
				fabdelete_.setVisibility(View.VISIBLE);
				fabmap_.setVisibility(View.VISIBLE);
				fabadd_.setVisibility(View.VISIBLE);
				fabrefresh_.setVisibility(View.VISIBLE);
				startdb();
			} else {
				// Entering delete mode swaps the delete icon, disables edit and add, hides the
				// other controls and rebuilds, so the new adapter gets the delete flag.
				mode = Tmode.Delete;
				DeleteButton.setImageResource(R.drawable.keyminussmall);
				EditButton.setEnabled(false);
				AddButton.setEnabled(false);
				EditButton.setVisibility(View.GONE);
				AddButton.setVisibility(View.INVISIBLE);
				RefreshButton.setVisibility(View.INVISIBLE);
				MapButton.setVisibility(View.INVISIBLE);
				fabdelete_.setImageResource(R.drawable.keyminussmall);
				fabmap_.setVisibility(View.INVISIBLE);
				fabadd_.setVisibility(View.INVISIBLE);
				fabrefresh_.setVisibility(View.INVISIBLE);
				startdb();
			}
		}
	};

public void startWait() {
        MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
            }
        });
     }
/**
 * Starts a sync on request from outside the fragment, showing progress and setting the flag until
 * an ending callback clears both.
 */
public void needRefreshKlitrons() {

	MainSmartLockActivity.getInstance().StartProgress("");
	refreshByCommand = true;
	boolean blocked = Application.getInstance().syncKlitrons(new Application.CallBackSyncKlitrons() {
		@Override
		public void OnStart()
		{
		}

		@Override
		public void onNotnetwork() {
			MainSmartLockActivity.getInstance().StopProgress();
			refreshByCommand = false;
		}

		// On completion this offers a further refresh while internet is available and the list is
		// on screen; taking it runs a new sync with its own progress handling.
		@Override
		public void OnEnd() {
			MainSmartLockActivity.getInstance().StopProgress();
			refreshByCommand = false;
			if (isAdded() && Application.getInstance().hasInternet()) {
				MainSmartLockActivity.getInstance().showNetworkMessage(MainSmartLockActivity.getInstance().getString(R.string.Pressrefreshtogetchanges),
						"Refresh", 8000, new MainSmartLockActivity.CallBackNetworkMessage() {
							@Override
							public void OnCompleted() {
								MainSmartLockActivity.getInstance().StartProgress("");
								refreshByCommand = true;
								Application.getInstance().syncKlitrons(new Application.CallBackSyncKlitrons() {
									@Override
									public void OnStart() {

									}

									@Override
									public void onNotnetwork() {
										MainSmartLockActivity.getInstance().StopProgress();
										refreshByCommand = false;
									}

									@Override
									public void OnEnd() {
										MainSmartLockActivity.getInstance().StopProgress();

										refreshByCommand = false;
									}

									@Override
									public void OnNotUserID() {
										MainSmartLockActivity.getInstance().StopProgress();

										refreshByCommand = false;
									}

									@Override
									public void OnProgress() {

									}

									@Override
									public void OnNotActivate() {
										MainSmartLockActivity.getInstance().StopProgress();

										refreshByCommand = false;
									}
								});


							}
						});
			}

		}

		@Override
		public void OnNotUserID() {
			MainSmartLockActivity.getInstance().StopProgress();
			refreshByCommand = false;
		}

		@Override
		public void OnProgress() {
		}

		@Override
		public void OnNotActivate() {
			MainSmartLockActivity.getInstance().StopProgress();
			refreshByCommand = false;
		}
	});

}

/**
 * Enables or disables all five image buttons together and sets their alpha. Online and logged in,
 * all five get 1. Online and logged out, add, edit and delete are dimmed to 0.5 while map and
 * refresh stay at 1. Offline, all five are dimmed to 0.5.
 */
public void setNetwork(boolean on){
    this.AddButton.setEnabled(on);
    this.EditButton.setEnabled(on);
    this.DeleteButton.setEnabled(on);
    this.MapButton.setEnabled(on);
    this.RefreshButton.setEnabled(on);
    if(on)
        {
        if (Application.isLogined()) {
            this.AddButton.setAlpha(1f);
            this.EditButton.setAlpha(1f);
            this.DeleteButton.setAlpha(1f);
        } else {
            this.AddButton.setAlpha(.5f);
            this.EditButton.setAlpha(.5f);
            this.DeleteButton.setAlpha(.5f);
        }
        this.MapButton.setAlpha(1f);
        this.RefreshButton.setAlpha(1f);
    }
      else {
        this.AddButton.setAlpha(.5f);
        this.EditButton.setAlpha(.5f);
        this.DeleteButton.setAlpha(.5f);
        this.MapButton.setAlpha(.5f);
        this.RefreshButton.setAlpha(.5f);

    }
}

/**
 * Applies again the login styling that startdb also applies: buttons enabled and clickable, with
 * alpha 0.5 when logged out and 1 when logged in.
 */
public void showAdminItems() {
	Application.getInstance();
	if (!Application.isLogined()) {
    	MapButton .setEnabled(true);
    	AddButton.setEnabled(true);
    	MapButton .setAlpha(0.5f);
		    MapButton .setClickable(true);
    	AddButton.setAlpha(0.5f);
		    AddButton .setClickable(true);
		    
		    DeleteButton.setAlpha(0.5f);
		    DeleteButton .setClickable(true);
     }
	    else
	    {
	        MapButton .setEnabled(true);
	        AddButton.setEnabled(true);
	        MapButton .setAlpha(1f);
		    MapButton .setClickable(true);
	        AddButton.setAlpha(1f);
		    AddButton .setClickable(true);
		    
		    DeleteButton.setAlpha(1f);
		    DeleteButton .setClickable(true);
        }
}
	
	/** A lock's NFC sticker held to the phone opens that lock's menu, when the lock is kept here. */
	public void showInfoByNFC(String serial) {
		// The lookup reports through a callback. When no lock is found or an error occurs, the
		// screen stays as it is.
		new LatchesDataSource(getActivity()).findbyNFCsn(serial, new LatchesDataSource.CallBackItem() {
			@Override
			public void OnError(Exception ex) {
			}

			@Override
			public void OnCompleted(LatchListItem item) {
				if (item != null) {
					MainSmartLockActivity.getInstance().showEditKlitronFragment(item.ID);
				}
			}
		});
	}
}
