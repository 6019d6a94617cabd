/*
 * Lists the NFC cards registered for one latch and lets the user delete them or register new ones.
 * onCreate loads the latch from the local LatchesDataSource by the id in the arguments. showCards
 * then asks AzureLib for that latch's cards and puts them in a CardsViewAdapter. The delete button
 * switches the shared mode between Normal and Delete and reloads. In Delete mode a tap asks for
 * confirmation before calling AzureLib to delete the card, and an NFC intent passed to onNewIntent
 * registers a card, after which the list is fetched again.
 */
package com.welbelix.cleverlok;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.KlitronGroups;
import com.welbelix.klitron.classes.nfccart;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;

import java.util.List;

public class nfccartRegisterdFragment extends Fragment {


    ListView cardListView;
    FloatingActionButton carddelete;
    FloatingActionButton cardadd;


    private LatchListItem LatchItem = null;
    private KlitronGroups klitronGroups = null;
    String GroupID = null;

    /**
     * Normal or Delete in this code; it decides whether the adapter is built in delete form and
     * whether a tapped card is offered for deletion.
     */
    private Tmode mode = Tmode.Normal;
    Boolean getnameaction = false;
    /**
     * The id goes into the arguments under "id"; onCreate treats a missing id or -1 as no latch.
     */
    public static nfccartRegisterdFragment newInstance(Long id) {

        nfccartRegisterdFragment f = new nfccartRegisterdFragment();

        // Supply parameters as an argument.
        Bundle args = new Bundle();
        args.putLong("id", id);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays -1 without arguments, so only an id of 0 or more triggers the database lookup.
        long id=-1;
        if (getArguments() != null) {
            id = getArguments().getLong("id");
        }

        if (id > -1) {
            // The data source is opened for this one lookup and closed again right after it.
            LatchesDataSource db = new LatchesDataSource(MainSmartLockActivity.getInstance());
            db.open();
            LatchItem = db.getLatchbyID(id);
            db.close();
            if (LatchItem != null) {
                String klitronID = LatchItem.klitronID;
                String uName = LatchItem.uName;
            }
        }
        if (GroupID != null && GroupID.length() > 0) {
            klitronGroups = Application.getKlitronGroups(GroupID);
        }

        // Without a latch the fragment switches to the doors screen and returns before showCards,
        // which needs LatchItem.klitronID.
        if (klitronGroups == null && LatchItem == null) {
            MainSmartLockActivity.getInstance().showDoorsFragment();
            return;
        }
        showCards();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nfccart_registerd, container, false);
        cardListView = (ListView) view.findViewById(R.id.cardListView);
        carddelete = (FloatingActionButton) view.findViewById(R.id.carddelete);
        carddelete.setOnClickListener(v -> {
            // Toggles between Normal and Delete and fetches the list again so the new adapter is
            // built with the new delete flag.
            mode = mode == Tmode.Delete ? Tmode.Normal : Tmode.Delete;
            showCards();
        });
        cardadd = (FloatingActionButton) view.findViewById(R.id.cardadd);
        cardadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }

    List<nfccart> cards;

    private void showCards() {
        // The progress dialog stays up until AzureLib calls back through either OnGetCards or
        // OnError, and both paths dismiss it.
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait)); // Setting Message
        progressDialog.show();
        setEnable(false);
        // Cards are requested by the latch's klitronID, not by its local database ID.
        AzureLib.getInstance().getRegisterNFCCard(this.LatchItem.klitronID, new AzureLib.CallBackCards() {
            @Override
            public void OnGetCards(List<nfccart> list) {
                setEnable(true);
                progressDialog.dismiss();

                cards = list;
                // The last constructor argument tells the adapter whether to show the list in
                // delete form.
                CardsViewAdapter adapter = new CardsViewAdapter(getActivity(),
                        R.layout.cardadapter,
                        list, mode == Tmode.Delete);
                cardListView.setAdapter(adapter);
                cardListView.setVisibility(View.VISIBLE);
                cards = list;
                // For a user who is not admin, an empty list shows a message and then goBack
                // returns to the latch edit screen; admins just see the empty list.
                if (!nfccartRegisterdFragment.this.LatchItem.isAdmin())
                {
                    if (list.size() == 0) {
                        MainSmartLockActivity.getInstance().showMessageOk("", getString(R.string.nocards), new MainSmartLockActivity.CallBackCloseMessage() {
                            @Override
                            public void OnClose() {
                                goBack();
                            }
                        });
                    }
                }

                cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        // position indexes cards, which holds the same list the adapter was built
                        // from.
                        nfccart cart = cards.get(position);
                        if (cart != null) {
                            // Taps in Normal mode do nothing.
                            if (mode == Tmode.Delete)//Only For this mode
                                deleteCard_(cart);
                        }
                    }
                });
            }

            @Override
            public void OnError(String s, Exception ex) {
                setEnable(true);
                progressDialog.dismiss();
                // A failed load shows only a message; the list keeps whatever adapter it had
                // before.
                MainSmartLockActivity.getInstance().showNetworkMessage("Error. Please try agian!", "", 10000, new MainSmartLockActivity.CallBackNetworkMessage() {
                    @Override
                    public void OnCompleted() {

                    }
                });
            }
        });

    }


    /**
     * Deletion needs a logged-in user; otherwise a login message is shown and nothing else
     * happens. The confirmation dialog shows cart.klitronid, and only OK goes on to deleteCart.
     */
    private void deleteCard_(nfccart cart) {
        if (Application.isLogined())
        {
        getnameaction = true;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("carts");
        alertDialog.setMessage("Delete Cart: " + cart.klitronid);
        alertDialog.setIcon(R.drawable.nfccard);
        alertDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCart(cart);
                    }
                });
        alertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
        }
        else
        {
            String message = getActivity().getString(R.string.youmustloginfirst);
            MainSmartLockActivity.getInstance().showMessageOk("", message, new MainSmartLockActivity.CallBackCloseMessage() {
                @Override
                public void OnClose() {

                }
            });
        }
    }

    private void deleteCart(nfccart cart) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait)); // Setting Message
        progressDialog.show();
        setEnable(false);
        // The card is deleted by its nfcid, not by the klitronid shown in the confirmation.
        AzureLib.getInstance().deleteRegisterNFCCard(cart.nfcid, new AzureLib.CallBackString() {
            @Override
            public void OnReturnString(String s) {
                setEnable(true);
                progressDialog.dismiss();
                // Success returns to Normal mode. On error the mode is kept so the user can tap
                // again, and both paths reload the list.
                mode = Tmode.Normal;

                showCards();
            }

            @Override
            public void OnError(String s, Exception ex) {
                setEnable(true);
                progressDialog.dismiss();
                showCards();
            }
        });
    }

    private void setEnable(Boolean enable) {
        MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enable.booleanValue();
            }
        });
    }


    public enum Tmode {
        Normal,
        Edit,
        Delete

    }

    /**
     * Hands the intent to nfccart.register with the latch's klitronID, so LatchItem must already
     * be loaded. Success reloads the list so the new card appears; failure shows a network
     * message.
     */
    public void onNewIntent(Intent intent) {

        nfccart cert = new nfccart();
        cert.register(intent, LatchItem.klitronID, true, new AzureLib.CallBackString() {
            @Override
            public void OnReturnString(String s) {
                showCards();
            }

            @Override
            public void OnError(String s, Exception ex) {
                MainSmartLockActivity.getInstance().showNetworkMessage("Error. Please try agian!", "", 10000, new MainSmartLockActivity.CallBackNetworkMessage() {
                    @Override
                    public void OnCompleted() {

                    }
                });
            }
        });
    }

    /**
     * Returns to the edit screen of this latch by its local ID, and does nothing when no latch was
     * loaded.
     */
    public void goBack() {
        if (LatchItem != null)
            MainSmartLockActivity.getInstance().showEditKlitronFragment(LatchItem.ID);

    }
}
