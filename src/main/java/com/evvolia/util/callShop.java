package com.evvolia.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * View intents on each store's product page (or the publisher's search page) for the id given.
 * The KT and LG U+ stores are merged into ONE store, whose web page serves them.
 */
public class callShop {
	/**
	 * pid is put into the URI as given.
	 */
	public static Intent shopProductGoogle(String pid) {
		return view("market://details?id=" + pid);
	}

	public static Intent shopSearchGoogle(String publisher) {
		return view("market://search?q=pub:" + publisher);
	}

	/**
	 * activity is not used; it keeps the signatures alike.
	 */
	public static Intent shopProductSK(Activity activity, String pid) {
		return view("onestore://common/product/" + pid);
	}

	public static Intent shopProductKT(String pid) {
		return view("https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=" + pid);
	}

	/**
	 * LG U+ opens the same ONE store web page as KT.
	 */
	public static Intent shopProductLG(Activity activity, String pid) {
		return shopProductKT(pid);
	}

	public static Intent shopProductSamsung(Activity activity, String pid) {
		return view("samsungapps://ProductDetail/" + pid);
	}

	public static Intent shopProductAmazone(Activity activity, String pid) {
		return view("amzn://apps/android?p=" + pid);
	}

	private static Intent view(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}
}
