/*
 * Shows a modal dialog that asks for a duration in hours and minutes. The listener supplies the
 * starting values, each asked for with 0, and receives the parsed values when OK is pressed with
 * valid input. setCallBackDurationDialogFragment must be called before the dialog is created for
 * the fields to be filled in. Without a listener, OK only closes the dialog.
 */
package com.welbelix.cleverlok;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class DurationDialogFragment extends DialogFragment
{
	public interface OnCallBackDurationDialogFragment
	{
		int onTimeGetHours(int access);
		int onTimeGetMinutes(int access);
		void onGetValues(int hours,int minutes);
		
	}
	/**
	 * This field is not kept in saved state, so it is null again if the system recreates the
	 * fragment.
	 */
	private OnCallBackDurationDialogFragment listener = null;
	private EditText hourredittext;
	private EditText minedittext;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Inflate the dialog layout
		LayoutInflater inflater = requireActivity().getLayoutInflater();

		View v = inflater.inflate(R.layout.dialog_duration, null);

		hourredittext = (EditText)v.findViewById(R.id.hourredittext);
		minedittext = (EditText)v.findViewById(R.id.minedittext);
		if (listener != null)
		{
			hourredittext.setText(String.valueOf(listener.onTimeGetHours(0)));
			minedittext.setText(String.valueOf(listener.onTimeGetMinutes(0)));
			
		}
		
		// Both the builder and the fragment are made non-cancelable, so back presses and outside
		// taps do not close the dialog; only its buttons do.
		builder.setCancelable(false);
		setCancelable(false);

		builder.setView(v)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				if (listener != null)
				{
					String hour = hourredittext.getText().toString();
					String mine = minedittext.getText().toString();
					// isDigitsOnly accepts an empty string and rejects a sign, so empty fields are
					// caught by the length check. A digit string beyond int range makes parseInt
					// throw, and the input is then ignored.
					if (TextUtils.isDigitsOnly(hour) && TextUtils.isDigitsOnly(mine))
					{
						// For example, "2" and "30" give onGetValues(2, 30), while "12" with an
						// empty minutes field closes the dialog without a callback.
						if (hour.length() > 0 && mine.length() > 0)
						{
							int hours;
							int minutes;
							try
							{
								hours = Integer.parseInt(hour);
								minutes = Integer.parseInt(mine);
							}
							catch (NumberFormatException e)
							{
								return;
							}
							listener.onGetValues(hours, minutes);
						}
					}
				}
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Closes the dialog without notifying the listener.
				DurationDialogFragment.this.getDialog().cancel();
			}
		});
		
		return builder.create();
	}

	public void setCallBackDurationDialogFragment(OnCallBackDurationDialogFragment onCallBackDurationDialogFragment)
	{
		this.listener = onCallBackDurationDialogFragment;

	}

}
