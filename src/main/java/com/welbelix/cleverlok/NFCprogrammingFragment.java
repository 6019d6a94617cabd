/*
 * Collects a guest card's fields as text and hands them to the card-writing code as ASCII bytes,
 * with isReady as the flag between the two sides. The Ready button sets the flag, and the write
 * and read callbacks report progress in the status line. Each error and a successful read-back
 * clear the flag, while a successful write leaves it set. The getters and callbacks use views
 * bound in onCreateView, so they work only after it has run.
 */
package com.welbelix.cleverlok;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.nio.charset.StandardCharsets;

/**
 * The screen a guest's door card is written from: the card's fields are typed here, Ready arms
 * it, and the next card held to the phone is written and read back.
 */
public class NFCprogrammingFragment extends Fragment {

    /**
     * Set only by the Ready button and cleared by onWriteError, onReadSuccess and onReadError, but
     * not by onWriteSuccess.
     */
    public boolean isReady = false;
    private EditText door1, door2, name, dateFrom, dateTo, user, guest;
    private TextView status;

    public static NFCprogrammingFragment newInstance() {
        return new NFCprogrammingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nfcprogramming, container, false);
        door1 = view.findViewById(R.id.editTextDoor1);
        door2 = view.findViewById(R.id.editTextDoor2);
        name = view.findViewById(R.id.editTextName);
        dateFrom = view.findViewById(R.id.editTextFrom);
        dateTo = view.findViewById(R.id.editTextTo);
        user = view.findViewById(R.id.editTextUser);
        guest = view.findViewById(R.id.editTextGuest);
        status = view.findViewById(R.id.textViewStatus);
        view.findViewById(R.id.buttonReady).setOnClickListener(v -> {
            isReady = true;
            status.setText(R.string.nfc_hold_card);
        });
        return view;
    }

    /**
     * Trims the text and encodes it as US-ASCII, so each character gives one byte; a character
     * outside ASCII becomes the charset's replacement byte.
     */
    private static byte[] bytes(EditText field) {
        return field.getText().toString().trim().getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Any number other than 1 selects the second door field, so 0 or 3 both give door2.
     */
    public byte[] getDoorID(int number) {
        return bytes(number == 1 ? door1 : door2);
    }

    public byte[] getKlitronName() {
        return bytes(name);
    }

    public byte[] getDateFrom() {
        return bytes(dateFrom);
    }

    public byte[] getDateTo() {
        return bytes(dateTo);
    }

    public byte[] getUserID() {
        return bytes(user);
    }

    public byte[] getGuestID() {
        return bytes(guest);
    }

    public void onWriteSuccess() {
        status.setText(R.string.nfc_written);
    }

    public void onWriteError(String error) {
        isReady = false;
        status.setText(error);
    }

    public void onReadSuccess() {
        isReady = false;
        status.setText(R.string.nfc_verified);
    }

    public void onReadError(String error) {
        isReady = false;
        status.setText(error);
    }
}
