/* Stand-in for Firebase's FirebaseApp: initializeApp gives the one app of the process. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp app;

	public static FirebaseApp initializeApp(Context context) {
		if (app == null) {
			app = new FirebaseApp();
		}
		return app;
	}
}
