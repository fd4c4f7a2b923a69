/* Stand-in for Google Mobile Ads' AdValue: an ad earns 1 micro-USD per dp² it covers, estimated. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdValue {
	private final long valueMicros;

	private AdValue(long valueMicros) {
		this.valueMicros = valueMicros;
	}

	static AdValue of(AdSize size) {
		return new AdValue((long) size.width * size.height);
	}

	public static AdValue ofScreen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return of(new AdSize((int) (dm.widthPixels / dm.density), (int) (dm.heightPixels / dm.density)));
	}

	public long getValueMicros() {
		return valueMicros;
	}

	public String getCurrencyCode() {
		return "USD";
	}

	public int getPrecisionType() {
		return 1;
	}
}
