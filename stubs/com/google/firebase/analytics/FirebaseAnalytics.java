/*
 * Stand-in for Firebase Analytics: what is sent is kept, in order, in the test-facing list "sent".
 * Kinds: "event" (name, params), "user_property" (name = key, params "value"), "screen"
 * (name = screen name, params "screen_class").
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
	public static final class Sent {
		public final String kind;
		public final String name;
		public final Bundle params;

		Sent(String kind, String name, Bundle params) {
			this.kind = kind;
			this.name = name;
			this.params = params;
		}
	}

	public static final List<Sent> sent = new ArrayList<>();
	private static FirebaseAnalytics instance;

	public static FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		sent.add(new Sent("event", name, new Bundle(params)));
	}

	public void setUserProperty(String name, String value) {
		Bundle params = new Bundle();
		params.putString("value", value);
		sent.add(new Sent("user_property", name, params));
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		Bundle params = new Bundle();
		params.putString("screen_class", screenClassOverride);
		sent.add(new Sent("screen", screenName, params));
	}
}
