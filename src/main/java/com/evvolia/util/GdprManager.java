/*
 * Returns at once when the "answered" flag is already set; otherwise it shows a dialog that closes
 * only through a button, and both buttons share one listener that records the answer.
 */
package com.evvolia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.evvolia.mahjongking2.R;

/**
 * Asks once for consent to personalised ads; the answer is kept in the "gdpr" preferences and not
 * asked again.
 */
public class GdprManager {
	public void init(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences("gdpr", Activity.MODE_PRIVATE);
		if (prefs.getBoolean("answered", false)) {
			return;
		}

		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The button id tells the answers apart: positive stores consent true and negative
				// false, and commit writes both values synchronously.
				prefs.edit().putBoolean("answered", true)
						.putBoolean("consent", which == DialogInterface.BUTTON_POSITIVE).commit();
			}
		};

		new AlertDialog.Builder(activity)
				.setTitle(R.string.gdpr_title)
				.setMessage(R.string.gdpr_message)
				.setCancelable(false)
				.setPositiveButton(R.string.gdpr_yes, answer)
				.setNegativeButton(R.string.gdpr_no, answer)
				.show();
	}
}
