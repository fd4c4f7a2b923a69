package com.evvolia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.evvolia.mahjongking2.R;

/**
 * Asks the player once to agree to the terms of service and privacy policy; the agreement is kept
 * in the "agree" preferences and the dialog does not come again.
 */
public class AgreeManager {
	/**
	 * Does nothing once agreed. The dialog cannot be cancelled, so the agree button is the only
	 * way past it.
	 */
	public void init(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences("agree", Activity.MODE_PRIVATE);
		if (prefs.getBoolean("agreed", false)) {
			return;
		}

		new AlertDialog.Builder(activity)
				.setTitle(R.string.agree_title)
				.setMessage(R.string.agree_message)
				.setCancelable(false)
				.setPositiveButton(R.string.agree_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// commit writes before returning, so the agreement is stored as the dialog
						// closes.
						prefs.edit().putBoolean("agreed", true).commit();
					}
				})
				.show();
	}
}
