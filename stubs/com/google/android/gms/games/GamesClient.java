/* Stand-in for Play Games' GamesClient: keeps where the popups are to be shown. */
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
	View popupView;
	int popupGravity;

	GamesClient() {
	}

	public void setViewForPopups(View view) {
		popupView = view;
	}

	public void setGravityForPopups(int gravity) {
		popupGravity = gravity;
	}
}
