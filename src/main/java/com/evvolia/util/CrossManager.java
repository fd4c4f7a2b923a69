package com.evvolia.util;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Keeps the cross-promotion settings: the platform's package key, the image format and size, and
 * the kind of promotion.
 */
public class CrossManager {
	public Activity activity;
	public String packageKey;
	public String imageFormat;
	public String imageSize;
	public int kind;

	public void init(Activity activity, String packageKey, String imageFormat, String imageSize, int kind) {
		this.activity = activity;
		this.packageKey = packageKey;
		this.imageFormat = imageFormat;
		this.imageSize = imageSize;
		this.kind = kind;
	}

	/** The network country, or the locale's where the network gives none. */
	public static String cross_getCountry() {
		// A null or empty network country falls back to the default locale's country, which may
		// itself be empty.
		String country = JniMethods.getCountry();
		if (TextUtils.isEmpty(country)) {
			country = Locale.getDefault().getCountry();
		}
		return country;
	}
}
