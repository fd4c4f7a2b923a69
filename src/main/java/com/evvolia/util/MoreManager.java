package com.evvolia.util;

import android.app.Activity;

/**
 * Keeps the more-games settings: the platform's package key, the image format, the kind of list and
 * the country it is for.
 */
public class MoreManager {
	public Activity activity;
	public String packageKey;
	public String imageFormat;
	public int kind;
	public String country;

	/**
	 * Stores the values as given; nothing is checked or derived.
	 */
	public void init(Activity activity, String packageKey, String imageFormat, int kind, String country) {
		this.activity = activity;
		this.packageKey = packageKey;
		this.imageFormat = imageFormat;
		this.kind = kind;
		this.country = country;
	}
}
