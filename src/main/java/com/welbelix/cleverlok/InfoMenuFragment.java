/*
 * A menu screen for one lock entry, which comes either from the local latches store by row id or,
 * when there is no local row, from a group id plus a klitronid whose record is fetched through
 * AzureLib. onCreate resolves the entry from the arguments, onCreateView binds the buttons, and
 * showData then fills klitronBuffer remotely when needed before showData_ sets each button's
 * visibility, enabled state and alpha. The click handlers route to MainSmartLockActivity screens,
 * using row-id overloads for local entries and group overloads otherwise. Bluetooth, network and
 * location callbacks re-run the Info button and indicator logic, with the Info button re-enabled
 * after a 5 second delay. The NFC path writes a hex dump to a tag and records the serial either
 * locally or against the group entry.
 */
package com.welbelix.cleverlok;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.KlitronGroups;
import com.welbelix.klitron.classes.Klitronnfc;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.utils.Log;
import com.welbelix.lib.NetworkUtil;

@SuppressWarnings("ConstantConditions")
public class InfoMenuFragment extends Fragment implements View.OnClickListener{


	/**
	 * Bundle key under which newInstance stores the row id and onCreate reads it back; the other
	 * arguments use literal keys, which must match on both sides.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Local row id of the lock, or -1 when none was given. A Rowid of -1 together with a non-empty
	 * klitronid is the test for a remote group entry in onClick, setbuttonInfo and
	 * enableInfobutton.
	 */
	private long Rowid;
	private String klitronid;
	private String GroupDetailID;
	private String GroupID;
	String kname;
	/**
	 * Starts empty so that showDialog and showKlitronCloudSetting receive "" when no local row
	 * supplies CloudID_.
	 */
	private String cloudid = "";
	/**
	 * Set only in onCreate: true when Application's admin list has an entry for the local row's
	 * klitronID. It is passed on to the cloud settings screen.
	 */
	private Boolean isAdmin;

	private Button buttonInfo;
	private Button buttonSettings;
	private Button buttonHistory;
	private Button buttonUserEmail;
	private Button buttonBack;
	private Button buttonChartbattery;
	private Button buttonUser;
	private Button buttonFob;
	private Button buttonSMS;
	private Button buttonNFC;
	private Button buttonManageSMS;
	private Button buttonemotecontrolhelp;




	/**
	 * Null when no local row was found; most handlers branch on this to choose between local and
	 * group behaviour.
	 */
	LatchListItem LatchItem = null;
	/**
	 * Filled only when a non-empty GroupID resolves through Application.getKlitronGroups; goBack
	 * uses it to return to the group list.
	 */
	KlitronGroups klitronGroups = null;

	/**
	 * Packs the five values into the fragment arguments. Note the key "groupid" is lowercase; for
	 * example newInstance(-1, "K1", "D7", "G3", "Door") produces a group entry with no local row.
	 */
	public static InfoMenuFragment newInstance(long Rowid, String param2, String GroupDetailID,  String GroupID, String kname ) {
		InfoMenuFragment fragment = new InfoMenuFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_PARAM1, Rowid);
		args.putString("klitronid",param2);
		args.putString("GroupDetailID",GroupDetailID);
		args.putString("groupid",GroupID);
		args.putString("kname",kname);
		fragment.setArguments(args);
		return fragment;
	}

	public InfoMenuFragment() {
		// Required empty public constructor
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reset before argument parsing, so isAdmin is false whenever no admin-listed local row is
		// found.
		isAdmin = false;
		if (getArguments() != null) {
			if (getArguments() != null) {
				// The defaults -1 and "" mean missing arguments never leave these fields null once
				// a Bundle exists.
				Rowid = getArguments().getLong(ARG_PARAM1, -1);
				klitronid = getArguments().getString("klitronid", "");
				GroupDetailID = getArguments().getString("GroupDetailID", "");
				GroupID = getArguments().getString("groupid", "");
				kname = getArguments().getString("kname", "");
			}

			// Only a real row id triggers the local lookup. The store is opened and closed around
			// the single getLatchbyID call.
			if (Rowid > -1){
				LatchesDataSource latchesDataSource= new LatchesDataSource(MainSmartLockActivity.getInstance());
				latchesDataSource.open();
				LatchItem = latchesDataSource.getLatchbyID(Rowid);
				latchesDataSource.close();

				if (LatchItem != null){

					// Values from the stored row replace the klitronid and kname passed in the
					// arguments.
					klitronid = LatchItem.klitronID;
					cloudid = LatchItem.CloudID_;
					kname = LatchItem.uName;
					// A non-null result from containtoAdminList is taken to mean the current user
					// administers this lock.
					if (Application.getInstance().containtoAdminList(LatchItem.klitronID) != null){
						isAdmin = true;
					}
				}
			}

			if (GroupID != null){
				if (GroupID.length() > 0) {
					klitronGroups = Application.getKlitronGroups(GroupID);
				}
			}

			// With neither a local row nor a resolved group there is nothing to show, so the
			// activity is asked to switch to the doors list.
			if (klitronGroups == null && LatchItem == null){
				MainSmartLockActivity.getInstance().showDoorsFragment();
			}

		}





	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The button fields are assigned before showData runs at the end of this method, because
		// showData_ dereferences them directly.
		View view = inflater.inflate(R.layout.fragment_info_menu, container, false);

		buttonInfo = (Button) view.findViewById(R.id.buttoninfo);
		buttonSettings = (Button) view.findViewById(R.id.buttonsettings);
		buttonHistory = (Button) view.findViewById(R.id.buttonhistory);
		buttonUserEmail = (Button) view.findViewById(R.id.buttonuseremail );
		buttonBack = (Button) view.findViewById(R.id.buttonback );
		buttonChartbattery = (Button) view.findViewById(R.id.buttonchartbattery);
		buttonUser = (Button) view.findViewById(R.id.buttonuser);
		buttonFob =  (Button) view.findViewById(R.id.buttonfob);
		buttonSMS=  (Button) view.findViewById(R.id.buttonSMS);
		buttonNFC=  (Button) view.findViewById(R.id.buttonNFC);

		buttonManageSMS=  (Button) view.findViewById(R.id.buttonManageSMS);
		// Hidden from the start; showData_ decides its final state.
		buttonManageSMS.setVisibility(View.INVISIBLE);





		imagelocationView = (ImageView) view.findViewById(R.id.imagelocation);
		progressBarInfoWait = (ProgressBar) view.findViewById(R.id.progressBarInfoWait);
		imagebleView = (ImageView) view.findViewById(R.id.imageBLEView);

		buttonChartbattery.setOnClickListener(this);
		// The remote-control help button and the battery chart use this fragment as listener. The
		// fob, SMS and NFC buttons get their own anonymous listeners in showData_.
		buttonemotecontrolhelp = (Button) view.findViewById(R.id.buttonemotecontrolhelp);
		buttonemotecontrolhelp.setOnClickListener(this);


		view.findViewById(R.id.buttoninfo).setOnClickListener(this);
		view.findViewById(R.id.buttonsettings).setOnClickListener(this);
		view.findViewById(R.id.buttonhistory).setOnClickListener(this);
		view.findViewById(R.id.buttonuseremail).setOnClickListener(this);
		view.findViewById(R.id.buttonback).setOnClickListener(this);


		view.findViewById(R.id.buttonuser).setOnClickListener(this);


		// Looks up the same view as buttonBack and hides it, so the menu shows no back button;
		// goBack is the public way back.
		Button buttonCancel = (Button) view.findViewById(R.id.buttonback );
		buttonCancel.setVisibility(View.GONE);

		showData();

		return view;
	}



	/**
	 * Remote record for an entry with no local row, filled by showData. Its presence shows the
	 * Settings button, hides SMS and remote help, and enables addTempLock.
	 */
	AzureLib.klitrons  klitronBuffer;
	ProgressBar progressBarInfoWait;
	/**
	 * When arguments exist, klitronid and GroupID are never null, so the remote fetch runs exactly
	 * when LatchItem is null. A local entry goes straight to showData_ without any network call.
	 */
	private void showData() {


		if (klitronid != null && GroupID != null && LatchItem == null){

			// Non-cancelable wait dialog, so the user cannot act on the half-configured menu while
			// the fetch runs.
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setMessage( getString(R.string.please_wait) );
			dialog.setCancelable(false);
			dialog.show();

			// Only OnFindKlitron calls showData_. On not-found, error or no network the dialog is
			// dismissed and the buttons keep their layout defaults.
			AzureLib.getInstance().getKlitron(klitronid, new AzureLib.CallKlitronfull() {
				@Override
				public void OnFindKlitron(AzureLib.klitrons klitron) {

					if (klitron != null){
						klitronBuffer = klitron;
						dialog.dismiss();
					}
					showData_();

				}

				@Override
				public void OnNotFindKlitron() {

					dialog.dismiss();


				}

				@Override
				public void OnError(String message, Exception exception) {

					dialog.dismiss();
				}

				@Override
				public void onNotnetwork() {
					dialog.dismiss();
				}
			});

		}else{
			showData_();
		}








	}

	/**
	 * Inserts a temporary local row built from klitronBuffer, with 0.0 coordinates, an empty
	 * string, and the name prefixed "Temp_" (name "Front" becomes "Temp_Front"). The row is stored
	 * in latchBuffer and handed to OnCompleted. OnError receives null when there is no buffer or
	 * the insert returns null, and receives the exception when one is thrown.
	 */
	private void addTempLock(CallBackaddTempLock callBackaddTempLock){


		if (klitronBuffer != null){


			try {

				LatchesDataSource latchesDataSource= new LatchesDataSource(this.getContext());
				latchesDataSource.open();

				latchBuffer = latchesDataSource.addLatch(

						klitronBuffer.tag,
						klitronBuffer.kkey,
						klitronBuffer.name,
						klitronBuffer.Id,
						0.0,
						0.0,
						"",
						klitronBuffer.Id,
						"Temp_" + klitronBuffer.name,
						1,
						true);

				// Closed before the callback runs, so callbacks that open the store themselves do
				// not overlap this one.
				latchesDataSource.close();

				if (latchBuffer != null){
					callBackaddTempLock.OnCompleted(latchBuffer);
				}else{
					callBackaddTempLock.OnError(null);
				}

			}catch (Exception ex){
				callBackaddTempLock.OnError(ex);
			}



		}else{
			callBackaddTempLock.OnError(null);
		}

	}

	/**
	 * For a remote entry, creates the temporary row and then opens the info editor on its new ID.
	 * Info is dimmed and the spinner shown until enableInfobutton restores them. Nothing happens
	 * unless Bluetooth status is disconnected, and insert errors are ignored.
	 */
	private void connectByTempLatch(){

		if (klitronBuffer != null){

			addTempLock(new CallBackaddTempLock() {
				@Override
				public void OnCompleted(LatchListItem resultLatchItem) {
					if (klitronBuffer != null){
						if (resultLatchItem != null){
							if (Application.getInstance().getBlutoothStatus() == Application.Tbluetoothsatsus.disconnected){
								buttonInfo.setEnabled(false);
								buttonInfo.setAlpha(0.5f);
								MainSmartLockActivity.getInstance().showEditKlitronInfoFragment( resultLatchItem.ID );
								progressBarInfoWait.setVisibility(View.VISIBLE);
							}

						}
					}

				}

				@Override
				public void OnError(Exception ex) {

				}
			});

		}
	}

	/**
	 * Sets the final visibility, enabled state and alpha of each button from the login state, the
	 * local row, GroupID, klitronBuffer and Application flags. Later steps in this method
	 * overwrite earlier ones, so the order matters.
	 */
	private void showData_() {

		if (Application.getInstance().isRegisterUser() == false) {
			buttonNFC.setVisibility(View.INVISIBLE);
		}

		// Each indicator image is shown only while its condition is unmet: GPS off, or Bluetooth
		// not in BLEon.
		if (Application.isGpsEnabled(MainSmartLockActivity.getInstance()) ){
			imagelocationView.setVisibility(View.INVISIBLE);
		}

		if (Application.bluetoothActive == Application.TbluetoothActive.BLEon){
			imagebleView.setVisibility(View.INVISIBLE);
		}else{
			imagebleView.setVisibility(View.VISIBLE);
		}





		// Fob access for a local row requires admin rights and login. A non-empty GroupID opens
		// the group variant without those checks, and every other case shows a permission message.
		buttonFob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (LatchItem != null && LatchItem.isAdmin()) {
					if (Application.isLogined() ) {
						MainSmartLockActivity.getInstance().showEditKlitronFobFragment(LatchItem.ID);
					}else {
						String message = getActivity().getString(R.string.pleasesignintocompleteoperation);
						MainSmartLockActivity.getInstance().showMessageOk("", message, new MainSmartLockActivity.CallBackCloseMessage() {
							@Override
							public void OnClose() {

							}
						});

					}
				}
				else if (GroupID != null){
					if (GroupID.length() > 0) {
						MainSmartLockActivity.getInstance().showEditKlitronFobFragment(klitronid, GroupDetailID, GroupID, kname, false);
					}else{
						String message = getActivity().getString(R.string.Youarenotpermittedtoperformthisoperation);
						MainSmartLockActivity.getInstance().showMessageOk("", message, new MainSmartLockActivity.CallBackCloseMessage() {
							@Override
							public void OnClose() {

							}
						});
					}
				}else {
					String message = getActivity().getString(R.string.Youarenotpermittedtoperformthisoperation);
					MainSmartLockActivity.getInstance().showMessageOk("", message, new MainSmartLockActivity.CallBackCloseMessage() {
						@Override
						public void OnClose() {

						}
					});

				}

			}
		});



		if (LatchItem != null) {
			buttonInfo.setVisibility(View.VISIBLE);
		}else{
			if (klitronBuffer != null){
				buttonSettings.setVisibility(View.VISIBLE);
			}else{
				buttonSettings.setVisibility(View.INVISIBLE);
			}

			buttonSettings.setVisibility(View.INVISIBLE);
		}


		if (GroupID != null){
			if (GroupID.length() > 0){

			}
		}

		// Admins of a local row always get a visible Settings button, whatever was set above.
		if (LatchItem != null && LatchItem.isAdmin()) {
			buttonSettings.setVisibility(View.VISIBLE);
		}

		if (GroupID != null){
			if (GroupID.length() > 0){
				buttonSettings.setVisibility(View.VISIBLE);
				buttonSettings.setVisibility(View.INVISIBLE);
				if (klitronBuffer != null){
					buttonSettings.setVisibility(View.VISIBLE);
				}else{
					buttonSettings.setVisibility(View.INVISIBLE);
				}

				buttonSettings.setVisibility(View.INVISIBLE);
				// Group entries relabel the Info button as the cloud setting entry; its click goes
				// to showAdminGroupKlitronInfo.
				buttonInfo.setText(R.string.cloudsetting);
			}
		}



		// The battery chart button is hidden here although its click case exists in onClick.
		buttonChartbattery.setVisibility(View.GONE);


		if (kname != null){
			if (kname.length() > 0){
				MainSmartLockActivity.getInstance().setTitle(kname);
			}
		}

		progressBarInfoWait.setVisibility(View.VISIBLE);
		progressBarInfoWait.setVisibility(View.GONE);
		// A connectivity status of 0 is treated as offline, which disables and dims the
		// network-dependent buttons.
		setNetwork( NetworkUtil.getConnectivityStatus(getActivity()) != 0 );


		// Runs before the branch below, so the NFC settings made there take precedence over those
		// from showAdminItems.
		setbuttonInfo();

		showAdminItems();

		// In scan-after-disconnect mode the whole menu is hidden. The delayed task in
		// enableInfobutton may then open the info screen directly.
		if (Application.getInstance().scanAfterDisconnect){

			buttonInfo.setVisibility(View.GONE);
			buttonSettings.setVisibility(View.GONE);
			buttonHistory.setVisibility(View.GONE);
			buttonUserEmail.setVisibility(View.GONE);
			buttonBack.setVisibility(View.GONE);
			buttonChartbattery.setVisibility(View.GONE);
			buttonUser.setVisibility(View.GONE);
			buttonFob.setVisibility(View.GONE);
			buttonSMS.setVisibility(View.GONE);
			buttonNFC.setVisibility(View.GONE);
			buttonemotecontrolhelp.setVisibility(View.GONE);


		}else {

			if (LatchItem != null){

				// Remote SMS is usable only when both the remote and the send phone numbers are
				// non-empty. For example, a remote number "123" with an empty send number leaves
				// the button dimmed.
				if (LatchItem.remotePhoneNumber != null && LatchItem.remotePhoneNumber.length() > 0
						&& LatchItem.sendPhoneNumber != null && LatchItem.sendPhoneNumber.length() > 0){

					buttonSMS.setEnabled(true);
					buttonSMS.setAlpha(1.0f);

				}else{
					buttonSMS.setEnabled(false);
					buttonSMS.setAlpha(0.5f);
				}

			}


			// Enabled state requires an admin local row and login. Visibility is then set by
			// isSettingDevice alone, which can show the button even for an unregistered user or an
			// entry with no local row.
			if (LatchItem == null){
				buttonNFC.setVisibility(View.INVISIBLE);
			}else if (LatchItem.isAdmin() == true && Application.isLogined() == true){
				buttonNFC.setAlpha(1.0f);
				buttonNFC.setEnabled(true);
			}else{
				buttonNFC.setAlpha(0.5f);
				buttonNFC.setEnabled(false);
			}



			if (Application.getInstance().isSettingDevice()){
				buttonNFC.setVisibility(View.VISIBLE);
			}else{
				buttonNFC.setVisibility(View.INVISIBLE);
			}

		}

		// Entries backed only by the remote record get no SMS or remote-help buttons.
		if (klitronBuffer != null){
			buttonSMS.setVisibility(View.INVISIBLE);
			buttonemotecontrolhelp.setVisibility(View.INVISIBLE);
		}

		// When a local row exists and the user is logged in, the button is disabled for 5000 ms to
		// absorb repeated taps before sendSMSMessage starts the request.
		buttonSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (LatchItem != null){
					if (Application.isLogined() ) {
						buttonSMS.setAlpha(0.5f);
						buttonSMS.setEnabled(false);
						// The no-argument Handler binds to the current thread's looper. Here that
						// is the UI thread, so the delayed re-enable can touch views.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								buttonSMS.setAlpha(1.0f);
								buttonSMS.setEnabled(true);
							}
						}, 5000);
						sendSMSMessage();
					}else {
						String message = getActivity().getString(R.string.pleasesignintocompleteoperation);
						MainSmartLockActivity.getInstance().showMessageOk("", message, new MainSmartLockActivity.CallBackCloseMessage() {
							@Override
							public void OnClose() {

							}
						});

					}
				}

			}
		});







		buttonNFC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {



				// For entries with no local row this passes -1 as the row id.
				MainSmartLockActivity.getInstance().showRegisteredCards(Rowid);

			}
		});




		buttonManageSMS.setVisibility(View.INVISIBLE);
		buttonManageSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Login and admin are checked again at click time, because either may have changed
				// since the button state was set.
				if (LatchItem.isAdmin() == true && Application.isLogined() == true) {
					MainSmartLockActivity.getInstance().showSMSManagment(Rowid, klitronid, GroupDetailID, GroupID, kname);
				}

			}
		});



		if (LatchItem == null){
			buttonManageSMS.setVisibility(View.INVISIBLE);
		}else{

			// Manage SMS is enabled only for logged-in admins of a local row that has a remote
			// phone number; everyone else sees it dimmed.
			if (LatchItem.isAdmin() == true && Application.isLogined() == true){

				if (LatchItem.remotePhoneNumber != null && LatchItem.remotePhoneNumber.length() > 0){
					buttonManageSMS.setEnabled(true);
					buttonManageSMS.setAlpha(1.0f);
				}else{
					buttonManageSMS.setEnabled(false);
					buttonManageSMS.setAlpha(0.5f);
				}

			}else{
				buttonManageSMS.setAlpha(0.5f);
				buttonManageSMS.setEnabled(false);
			}


			// Outside scan-after-disconnect mode, a local row gets the SMS and remote-control help
			// buttons shown.
			if (Application.getInstance().scanAfterDisconnect == false) {
				buttonManageSMS.setVisibility(View.VISIBLE);
				buttonSMS.setVisibility(View.VISIBLE);
				buttonManageSMS.setVisibility(View.INVISIBLE);
				buttonemotecontrolhelp.setVisibility(View.VISIBLE);
			}

		}









	}



	@Override
	public void onStop(){
		super.onStop();


	}



	/**
	 * A non-admin whose local row has instcode 2 gets no reaction from any button routed through
	 * this listener. The anonymous fob, SMS and NFC listeners are not affected.
	 */
	@Override
	public void onClick(View v) {


		if (LatchItem != null){
			if (LatchItem.isAdmin() == false && LatchItem.instcode == 2) {
				return;
			}
		}


		switch (v.getId()){
			case R.id.buttoninfo:
				// A remote group entry, meaning Rowid -1 with a non-empty klitronid, opens the
				// group info screen; all other entries use showInfo.
				if (Rowid == -1 && klitronid != null){
					if (klitronid.length() > 0) {
						MainSmartLockActivity.getInstance().showAdminGroupKlitronInfo(klitronid, GroupDetailID, GroupID, kname);
					}else{
						showInfo();
					}
				}else{
					showInfo();
				}
				break;
			case R.id.buttonsettings:

				if (LatchItem != null) {

					// In-group local rows are blocked with a fixed message before any login check.
					if ( LatchItem.isInGroup() ){
						MainSmartLockActivity.getInstance().showMessageOk("","This lock is managed only by the administrator.");
					}else{

						if (Application.getInstance().isLogined() ) {
							if (LatchItem.isAdmin() == false) {
								// Non-admins get the settings dialog and the cloud setting screen
								// together; admins get only the screen.
								showDialog(klitronid, LatchItem.isAdmin());
								MainSmartLockActivity.getInstance().showKlitronCloudSetting(Rowid, klitronid, cloudid, GroupID, isAdmin, kname, GroupDetailID);
							}else {
								MainSmartLockActivity.getInstance().showKlitronCloudSetting(Rowid, klitronid, cloudid, GroupID, isAdmin, kname, GroupDetailID);
							}
						}else {
							String message = getActivity().getString(R.string.pleasesignintocompleteoperation);
							MainSmartLockActivity.getInstance().showMessageOk("", message, new MainSmartLockActivity.CallBackCloseMessage() {
								@Override
								public void OnClose() {

								}
							});

						}

					}

				}
				// Runs independently of the local branch, so an entry with both a local row and a
				// GroupID can also start the temporary-row flow.
				if (GroupID != null && GroupID.length() > 0){
					connectByTempLatch();
				}

				break;
			case R.id.buttonhistory:
				// History, e-mail receivers and users share one pattern: local rows open by Rowid,
				// group entries by their ids, and otherwise nothing happens.
				if ( LatchItem != null) {
					MainSmartLockActivity.getInstance().showHistroryFragment(Rowid  );

				}else{
					if (GroupID != null){
						if (GroupID.length() > 0) {
							MainSmartLockActivity.getInstance().showHistroryFragment(klitronid, GroupDetailID, GroupID, kname, "");
						}
					}
				}

				break;
			case  R.id.buttonuseremail:
				if ( LatchItem != null) {
					MainSmartLockActivity.getInstance().showEmailReceiversFragment(Rowid);
				}else{
					if (GroupID != null){
						if (GroupID.length() > 0) {
							MainSmartLockActivity.getInstance().showEmailReceiversFragment(klitronid, GroupDetailID, GroupID, kname);
						}
					}
				}
				break;
			case  R.id.buttonback:
				// Admin logins return to the admin screen, everyone else to the doors list.
				if (Application.getInstance().isLoginedAsAdmin() == true){
					MainSmartLockActivity.getInstance().ShowAdminFragment();
				}else {
					MainSmartLockActivity.getInstance().showDoorsFragment();
				}

				break;
			case R.id.buttonuser:

				if ( LatchItem != null) {
					MainSmartLockActivity.getInstance().showUsersFragment(Rowid);
				}else{
					if (GroupID != null){
						if (GroupID.length() > 0) {
							MainSmartLockActivity.getInstance().showUsersFragment(klitronid, GroupDetailID, GroupID, kname);
						}
					}

				}
				break;


			case R.id.buttonchartbattery:
				// Uses the klitronid overload only for remote group entries; an empty klitronid
				// falls back to Rowid.
				if (Rowid == -1 && klitronid != null){
					if (klitronid.length() > 0) {
						MainSmartLockActivity.getInstance().showChartBattery(klitronid);
					}else{
						MainSmartLockActivity.getInstance().showChartBattery(Rowid);
					}
				}else{
					MainSmartLockActivity.getInstance().showChartBattery(Rowid);
				}
				break;
			case R.id.buttonfob:
				MainSmartLockActivity.getInstance().showEditKlitronFobFragment(LatchItem.ID);
				break;
			case R.id.buttonemotecontrolhelp:
				MainSmartLockActivity.getInstance().showAirRemoteControllhelpPDF();
				break;
		}

	}

	/**
	 * Opens the info editor for a local row only while Bluetooth is disconnected. The Info button
	 * stays dimmed and the spinner visible until enableInfobutton's delayed task restores them.
	 */
	private void showInfo() {
		if (LatchItem != null) {

			if (Application.getInstance().getBlutoothStatus() == Application.Tbluetoothsatsus.disconnected) {
				buttonInfo.setEnabled(false);
				buttonInfo.setAlpha(0.5f);
				MainSmartLockActivity.getInstance().showEditKlitronInfoFragment(LatchItem.ID);
				progressBarInfoWait.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Returns to the group list when a group was resolved, else to the doors list for local rows,
	 * else to the open screen.
	 */
	public void goBack(){
		if (klitronGroups != null){
			MainSmartLockActivity.getInstance().showGroupKltrons(GroupID, "");
		}else if (LatchItem != null){
			MainSmartLockActivity.getInstance().showDoorsFragment();
		}else{
			MainSmartLockActivity.getInstance().ShowOpenFragment();
		}
	}


	/**
	 * Removes any previous "dialog" fragment in the same transaction, so at most one copy exists.
	 * It adds the transaction to the back stack and shows a non-cancelable settings dialog. The
	 * isAdmin parameter hides the field of the same name.
	 */
	void showDialog(String klitronid, Boolean isAdmin) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.
		DialogFragment newFragment = settingsKlitrownSimpleDialog.newInstance(klitronid, cloudid, isAdmin );
		newFragment.setCancelable(false);
		newFragment.show(ft, "dialog");
	}

	/**
	 * Toggles the network-dependent buttons together. Offline, Info stays usable only while
	 * Bluetooth is disconnected; online it is re-enabled through the 5 second delay.
	 */
	public void setNetwork(boolean onOff){

		buttonSettings.setEnabled(onOff);
		buttonSettings.setClickable(onOff);
		buttonHistory.setEnabled(onOff);
		buttonHistory.setClickable(onOff);
		buttonUserEmail.setEnabled(onOff);
		buttonUserEmail.setClickable(onOff);
		buttonChartbattery.setEnabled(onOff);
		buttonChartbattery.setClickable(onOff);
		buttonUser.setEnabled(onOff);
		buttonUser.setClickable(onOff);


		if ( onOff){
			enableInfobutton();


			buttonSettings.setAlpha( 1.0f );
			buttonHistory.setAlpha( 1.0f );
			buttonUserEmail.setAlpha( 1.0f );
			buttonChartbattery.setAlpha( 1.0f );
			buttonUser.setAlpha( 1.0f );

			progressBarInfoWait.setVisibility(View.INVISIBLE);
		}else{

			if ( Application.getInstance().getBlutoothStatus() != Application.Tbluetoothsatsus.disconnected) {
				buttonInfo.setEnabled(false);
				buttonInfo.setAlpha(0.5f);
			}else{
				enableInfobutton();
			}

			buttonSettings.setAlpha( 0.5f );
			buttonHistory.setAlpha( 0.5f );
			buttonUserEmail.setAlpha( 0.5f );
			buttonChartbattery.setAlpha( 0.5f );
			buttonUser.setAlpha( 0.5f );
		}
	}

	/**
	 * The connected flag is not used; state is re-read from Application in setbuttonInfo.
	 */
	public void onGattStatusChanged(boolean connected) {

		setbuttonInfo();
	}

	/**
	 * Remote group entries are skipped here. For the rest, Info is disabled with the spinner while
	 * Bluetooth is in any state other than disconnected, and re-enabled after the delay once
	 * disconnected. The null check covers calls that arrive before onCreateView.
	 */
	private void setbuttonInfo(){

		if (Rowid == -1 && klitronid != null){
			if (klitronid.length() > 0) {
				return;
			}
		}

		if (buttonInfo != null) {
			if (Application.getInstance().getBlutoothStatus() != Application.Tbluetoothsatsus.disconnected) {
				buttonInfo.setEnabled(false);
				buttonInfo.setAlpha(0.5f);
				progressBarInfoWait.setVisibility(View.VISIBLE);
			} else {
				enableInfobutton();
			}
		}


	}

	/**
	 * setbuttonInfo returns early for remote group entries, so those are re-enabled explicitly on
	 * disconnect.
	 */
	public void BlutoothStatusChanged(Application.Tbluetoothsatsus oldBluetoothStatus, Application.Tbluetoothsatsus newBluetoothStatus ) {

		setbuttonInfo();

		if ( newBluetoothStatus == Application.Tbluetoothsatsus.disconnected){
			if (buttonInfo != null && Rowid == -1 && klitronid != null && klitronid.length() > 0) {
				enableInfobutton();
			}
		}

		if ( newBluetoothStatus == Application.Tbluetoothsatsus.disconnected){

			// A non-null latchBuffer means addTempLock created a temporary row, so temporary rows
			// are removed once the connection drops.
			if (latchBuffer != null){

				LatchesDataSource latchesDataSource= new LatchesDataSource(this.getContext());
				latchesDataSource.deleteTempLaches();
			}


		}

	}

	/**
	 * Each call posts its own task after 5000 ms, so several quick calls produce several runs. The
	 * task touches views directly and therefore assumes the view still exists.
	 */
	private void enableInfobutton(){
		Log.d("Connectdstatus", "Info enableInfobutton A");

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				buttonInfo.setEnabled(true);
				buttonInfo.setAlpha(1.0f);
				Log.d("Connectdstatus", "Info enableInfobutton B");

				progressBarInfoWait.setVisibility(View.INVISIBLE);

				if (Application.getInstance().scanAfterDisconnect == true) {
					// The negation of the remote-group test: only entries with a local row or no
					// klitronid reopen the info screen in scan-after-disconnect mode.
					if (Rowid != -1 || klitronid == null || klitronid.length() <= 0) {
						showInfo();
					}

				}

			}
		}, 5000);
	}

	/**
	 * May return null when the entry has no local row.
	 */
	public LatchListItem getKlitron(){
		return LatchItem;
	}

	/**
	 * A null intent or a resultCode of -1 fails at once. Result code 2 also writes hexdump to the
	 * tag from the intent; that write's outcome is ignored and the store step does not wait for
	 * it. Any other accepted code, such as 1, skips the write and only stores the serial.
	 */
	public void storeNFCSerialNumber(String
											 hexdump, Intent intent, final int resultCode, final AzureLib.CallBackAssignNFC callBackAssignNFC) {


		if (intent != null && resultCode != -1){

			if (resultCode == 2) {

				Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				MifareUltralight.get(tagFromIntent);
				Klitronnfc klitronnfc = new Klitronnfc();

				klitronnfc.WriteTextTag(hexdump, tagFromIntent, new Klitronnfc.CallBackWrite() {
					@Override
					public void OnError(String message, Exception exception) {

					}

					@Override
					public void OnSeccess() {

					}
				});


			}

		}else{

			callBackAssignNFC.onError();
			return;

		}

		// Local rows store the serial through the latches store; other entries go straight to the
		// group update for klitronid.
		if (LatchItem != null) {

			storeNFCSerialNumber_(hexdump, new AzureLib.CallBackAssignNFC() {
				@Override
				public void onSuccess() {
					callBackAssignNFC.onSuccess();
				}

				@Override
				public void onError() {
					callBackAssignNFC.onError();
				}
			});
		}else {

			storeNFCGroupSerialNumber_(hexdump, klitronid, new AzureLib.CallBackAssignNFC() {
				@Override
				public void onSuccess() {
					callBackAssignNFC.onSuccess();
				}

				@Override
				public void onError() {
					callBackAssignNFC.onError();
				}
			});
		}



	}

	/**
	 * Reports success only on OnUpdated; both the no-admin case and errors become onError.
	 */
	public void storeNFCGroupSerialNumber_(String
											 hexdump, String klitronid, AzureLib.CallBackAssignNFC callBackAssignNFC) {
		AzureLib.getInstance().updateNFC(klitronid, true, hexdump, new AzureLib.CallBackUpdateNFC() {
			@Override
			public void OnUpdated() {
				callBackAssignNFC.onSuccess();
			}

			@Override
			public void OnNoAdmin() {
				callBackAssignNFC.onError();
			}

			@Override
			public void OnError(Exception ex) {
				callBackAssignNFC.onError();
			}
		});
	}

	/**
	 * Temporary row created by addTempLock; BlutoothStatusChanged checks it to decide whether to
	 * delete temporary rows.
	 */
	LatchListItem latchBuffer;
	/**
	 * Stores the serial with spaces removed, so "04 A1 B2" becomes "04A1B2", while updateNFC
	 * receives the original string. Success is reported before the update is sent, and the
	 * update's results are ignored. Without a local row nothing happens and the callback is never
	 * called.
	 */
	public void storeNFCSerialNumber_(String
											 hexdump, final AzureLib.CallBackAssignNFC callBackAssignNFC) {


		if (LatchItem != null) {

			LatchesDataSource latchesDataSource = new LatchesDataSource(MainSmartLockActivity.getInstance());
			latchesDataSource.storeNFC(LatchItem, hexdump.replace(" ", ""),  new LatchesDataSource.CallBackCompletedProccess() {
				@Override
				public void OnError(Exception ex) {
					if (callBackAssignNFC != null) {
						callBackAssignNFC.onError();
					}
				}
				@Override
				public void OnCompleted() {
					if (callBackAssignNFC != null) {
						callBackAssignNFC.onSuccess();
						AzureLib.getInstance().updateNFC(LatchItem.klitronID, false, hexdump, new AzureLib.CallBackUpdateNFC() {
							@Override
							public void OnUpdated() {

							}

							@Override
							public void OnNoAdmin() {

							}

							@Override
							public void OnError(Exception ex) {

							}
						});
					}
				}
			});





		}



	}



	/**
	 * Indicator images for location and Bluetooth, assigned in onCreateView and toggled by the
	 * status callbacks.
	 */
	private ImageView imagelocationView = null;
	private ImageView imagebleView = null;








	/**
	 * For logged-in users with a local row, sets NFC and manage-SMS state from admin rights and
	 * the remote phone number, and dims fob for non-admins. The fob button stays enabled, so its
	 * click listener makes the final permission check.
	 */
	public void showAdminItems(){

		if (Application.getInstance().isLogined() != false) {

			if (LatchItem != null) {


				if (LatchItem.isAdmin() == true && Application.isLogined() == true) {



					buttonNFC.setAlpha(1.0f);
					buttonNFC.setEnabled(true);

					if (LatchItem.remotePhoneNumber != null && LatchItem.remotePhoneNumber.length() > 0) {
						buttonManageSMS.setEnabled(true);
						buttonManageSMS.setAlpha(1.0f);
					} else {
						buttonManageSMS.setEnabled(false);
						buttonManageSMS.setAlpha(0.5f);
					}

				}else {
					buttonNFC.setAlpha(0.5f);
					buttonNFC.setEnabled(false);
					buttonManageSMS.setAlpha(0.5f);
					buttonManageSMS.setEnabled(false);
				}



				if (LatchItem != null && LatchItem.isAdmin()) {
					buttonFob.setAlpha(1.0f);
				}else {
					buttonFob.setAlpha(0.5f);
				}




			}


		}else {
			buttonFob.setAlpha(0.5f);
		}

	}


	/**
	 * The state argument is not read. The Bluetooth icon hides only when BLE is on and checkGPS
	 * returns true.
	 */
	public void showBLEstate(int bluetoothState){


		if (Application.bluetoothActive == Application.TbluetoothActive.BLEon){
			if(MainSmartLockActivity.getInstance().checkGPS()){
				imagebleView.setVisibility(View.INVISIBLE);
			}else{
				imagebleView.setVisibility(View.VISIBLE);
			}
		}else{
			imagebleView.setVisibility(View.VISIBLE);
		}
	}

	public void LocationStatusChanged( Boolean isEnabled) {


		if (isEnabled){

			imagelocationView.setVisibility(View.INVISIBLE);

		}else{

			imagelocationView.setVisibility(View.VISIBLE);
		}

	}




	public void setBlutoothUnlock(){ }

	/**
	 * Both the login and the local row must hold before the remote command is attempted. Each
	 * other case shows a permission message.
	 */
	private void sendSMSMessage() {


		if (Application.getInstance().isLogined() != false) {

			if (LatchItem != null) {


				if (Application.getInstance().isLogined() != false ) {
					checkIfUserHasPermission();
				}else {

					String message = getActivity().getString(R.string.pleasesignintocompleteoperation);
					MainSmartLockActivity.getInstance().showMessageOk("", message, new MainSmartLockActivity.CallBackCloseMessage() {
						@Override
						public void OnClose() {

						}
					});
				}

			} else {



				String message = getActivity().getString(R.string.Youarenotpermittedtoperformthisoperation);

				MainSmartLockActivity.getInstance().showMessageOk("", message, new MainSmartLockActivity.CallBackCloseMessage() {
					@Override
					public void OnClose() {

					}
				});




			}
		}else{

			String message = getActivity().getString(R.string.Youarenotpermittedtoperformthisoperation);

			MainSmartLockActivity.getInstance().showMessageOk("", message, new MainSmartLockActivity.CallBackCloseMessage() {
				@Override
				public void OnClose() {

				}
			});


		}
	}

	/**
	 * Requires a non-empty send phone number, then sends the remote unlock command for
	 * LatchItem.Name behind a wait dialog. Returns true once the request is started, not once it
	 * succeeds, and false after showing the empty-number message.
	 */
	private boolean checkIfUserHasPermission(){
		Boolean result = false;


		if (LatchItem.sendPhoneNumber != null){
			if (LatchItem.sendPhoneNumber.length() > 0) {

				ProgressDialog dialog;
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage( getString(R.string.please_wait) );
				dialog.setCancelable(false);
				dialog.show();



				AzureLib.getInstance().sendUnlockRemoteCommand(LatchItem.Name, new AzureLib.CallBackRemoteCommad() {
					@Override
					public void OnSuccess(int resultMessageCode) {

						dialog.dismiss();
						// Maps result codes to messages: 0 sent, 1 not sent, 2 and 3 receive mode
						// off, 4 no permission. Any other code just closes the dialog.
						switch (resultMessageCode){
							case 4:
								MainSmartLockActivity.getInstance().ShowPrettyDialogMessageOK(
										"",
										MainSmartLockActivity.getInstance().getString(R.string.youdonothaveremindedpermissions),
										new MainSmartLockActivity.CallBackCloseMessage() {
											@Override
											public void OnClose() {

											}
										});
								break;
							case 3:
								MainSmartLockActivity.getInstance().ShowPrettyDialogMessageOK(
										"",
										MainSmartLockActivity.getInstance().getString(R.string.theremotedevicereceivemodeisnotturnedon),
										new MainSmartLockActivity.CallBackCloseMessage() {
											@Override
											public void OnClose() {

											}
										});
								break;
							case 2:
								MainSmartLockActivity.getInstance().ShowPrettyDialogMessageOK(
										"",
										MainSmartLockActivity.getInstance().getString(R.string.theremotedevicereceivemodeisnotturnedon),
										new MainSmartLockActivity.CallBackCloseMessage() {
											@Override
											public void OnClose() {

											}
										});

								break;
							case 1:
								MainSmartLockActivity.getInstance().ShowPrettyDialogMessageOK(
										"",
										MainSmartLockActivity.getInstance().getString(R.string.theremotecommandwasnotsuccessfullysent),
										new MainSmartLockActivity.CallBackCloseMessage() {
											@Override
											public void OnClose() {

											}
										});

								break;
							case 0:
								MainSmartLockActivity.getInstance().ShowPrettyDialogMessageOK(
										"",
										MainSmartLockActivity.getInstance().getString(R.string.theremotecommandwassentsuccessfully),
										new MainSmartLockActivity.CallBackCloseMessage() {
											@Override
											public void OnClose() {

											}
										});
								break;



						}

					}

					@Override
					public void OnError(String message, Exception ex) {

						dialog.dismiss();


						MainSmartLockActivity.getInstance().ShowPrettyDialogMessageOK(
								"",
								MainSmartLockActivity.getInstance().getString(R.string.thisserviceisdownatthemoment),
								new MainSmartLockActivity.CallBackCloseMessage() {
									@Override
									public void OnClose() {

									}
								});




					}
				});


				return true;

			}else{

				String message = getActivity().getString(R.string.thePhoneNumberisEmpty);
				MainSmartLockActivity.getInstance().showMessageOk("", message, new MainSmartLockActivity.CallBackCloseMessage() {
					@Override
					public void OnClose() {

					}
				});

			}
		}else{

			String message = getActivity().getString(R.string.thePhoneNumberisEmpty);
			MainSmartLockActivity.getInstance().showMessageOk("", message, new MainSmartLockActivity.CallBackCloseMessage() {
				@Override
				public void OnClose() {

				}
			});

		}

		return result;
	}

	/**
	 * Result of addTempLock. OnError receives null when there was no exception, such as a missing
	 * buffer or a null insert result.
	 */
	public interface CallBackaddTempLock{
		void OnCompleted(LatchListItem latchListItem);
		void OnError(Exception ex);
	}


}
