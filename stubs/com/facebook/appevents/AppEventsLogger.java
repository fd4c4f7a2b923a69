/*
 * Stand-in for the Facebook SDK's AppEventsLogger: every event sent, the app activation and
 * purchases included, is kept in order in the test-facing list "sent".
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
	public static final class Sent {
		public final String name;
		public final BigDecimal valueToSum;
		public final Bundle params;

		Sent(String name, BigDecimal valueToSum, Bundle params) {
			this.name = name;
			this.valueToSum = valueToSum;
			this.params = params;
		}
	}

	public static final List<Sent> sent = new ArrayList<>();

	public static void activateApp(Application application) {
		sent.add(new Sent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP, null, new Bundle()));
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		sent.add(new Sent(eventName, null, new Bundle()));
	}

	public void logEvent(String eventName, Bundle parameters) {
		// Null parameters throw a NullPointerException in the Bundle copy here, whereas the
		// Facebook SDK accepts null.
		sent.add(new Sent(eventName, null, new Bundle(parameters)));
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
		sent.add(new Sent(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount, params));
	}
}
