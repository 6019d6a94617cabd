/*
 * Shows the text passed in the "Menu" argument in a single TextView of its layout.
 */
package com.welbelix.cleverlok;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class Menudetailfragment extends Fragment {
	TextView text;



	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_menudetailfragment, container, false);

		// The fragment must be created with arguments, or this line fails. A missing "Menu" key
		// yields null, and the TextView then shows empty text.
		String t = this.getArguments().getString("Menu");

		text = (TextView) rootView.findViewById(R.id.detail);
		text.setText(t);
		return rootView;
	}
}
