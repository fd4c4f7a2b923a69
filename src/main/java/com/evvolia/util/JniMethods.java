/*
 * Bridges the game's native layer to Android services through static methods: ad banners,
 * rectangles, interstitials and reward videos, analytics events, network checks, store and share
 * intents, device identifiers, toasts, dialogs and vibration. All methods share the static
 * activity, the handler, the Firebase analytics instance and the two ad objects. The host must
 * assign activity first, call initFirebase before any paid-impression callback or analytics post
 * can fire, and call init_admob before the ad methods, which otherwise return early. Most UI and
 * intent work is posted to handler, so it runs on that handler's thread rather than on the
 * caller's.
 */
package com.evvolia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.evvolia.mahjongking2.R;
import com.evvolia.payment.PaymentManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class JniMethods {
	/**
	 * Only the plus-one request code is dispatched; every other request code and all result codes
	 * and intent data are ignored.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		case PLUS_ONE_REQUEST_CODE:
			click_plusBtn();
			break;
		default:
			break;
		}
	}

	/**
	 * Assigned only by initFirebase; the paid-event listeners, sendAnalytics, sendUserProperty and
	 * sendScreenname dereference it without a null check, so initFirebase has to run first.
	 */
	private static FirebaseAnalytics mFirebaseAnalytics;
	private final static String TAG = "JniMethods";

	protected static final String PREFS_FILE = "device_id.xml";
	protected static final String PREFS_DEVICE_ID = "device_id";
	public static final boolean DEBUG = false;
	/**
	 * Host activity used as the Context for every service lookup, preference file, intent launch
	 * and dialog; it must be assigned before any method here is called.
	 */
	public static Activity activity;
	public static EvvoliaAdMob mxAdmob;
	public static AdmobReward mxAdmobReward;
	public static boolean isMobileAdsInitializeCalled = false;
	public static final boolean FULLADON = true;

    /**
     * When true, createFullAD and showFullAd skip interstitials; init_admob overwrites it from the
     * stored preference.
     */
    public static boolean bNoAd = false;
    public static boolean bMute = false;

	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that first
	 * initializes this class, and every posted Runnable runs on that thread.
	 */
	public static Handler handler = new Handler();

	// EDIT HERE AFTER BELOW LINE!!
	public static final String AdId = "YOUR_BANNER_AD_UNIT_ID";
	public static final String MidAdId = "YOUR_MIDDLE_AD_UNIT_ID";
	public static final String FullAdID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	private static final String APP_ID = "YOUR_ADMOB_APP_ID";
	private static final String AD_UNIT_REWARD_ID = "YOUR_REWARD_AD_UNIT_ID";

	//Adx
	public static final String ADX_AD_UNIT_ID = "YOUR_ADX_BANNER_AD_UNIT_ID";
	public static final String ADX_MIDAD_UNIT_ID = "YOUR_ADX_MIDDLE_AD_UNIT_ID";
	public static final String ADX_INTERAD_UNIT_ID = "YOUR_ADX_INTERSTITIAL_AD_UNIT_ID";
	private static final String ADX_UNIT_REWARD_ID = "YOUR_ADX_REWARD_AD_UNIT_ID";

	public static final boolean AD_BANNER_ON = true;
	public static final boolean AD_MID_ON = true;
	public static final boolean BANNER_TEST_DEVICE = false;
	/**
	 * Request code matched in onActivityResult to route a returning activity result to
	 * click_plusBtn.
	 */
	private static final int PLUS_ONE_REQUEST_CODE = 19199;
	public final static String GPLUS_ONE_URL = "https://play.google.com/store/apps/details?id=";

	public static void plusBtn_pos(float x, float y, float w, float h, float a,
			float s) {
	}

	public static void plusBtn_visible(boolean b1, boolean b2) {
	}

	public static void refresh_plusBtn() {

	}


    /**
     * Sets up all ad formats once: it loads the no-ad flag, builds the
     * banner/rectangle/interstitial holder and the reward holder, attaches tracking and paid-event
     * listeners, starts the Mobile Ads SDK, and then creates the three non-reward ads.
     */
    public static void init_admob() {
		// The flag is set before any work, so a second call, or a call that threw partway, never
		// builds the ad objects twice.
		if(isMobileAdsInitializeCalled) {
			return;
		}

		isMobileAdsInitializeCalled = true;

		// Reads the persisted no-ad flag, defaulting to false, before createFullAD below checks
		// it.
		final SharedPreferences prefs = activity.getSharedPreferences("nad", Context.MODE_PRIVATE);
		bNoAd = prefs.getBoolean("bnad", false);

		// OpenBidding
		mxAdmob = new EvvoliaAdMob(activity);

		// The impression callbacks of these tracking listeners send a plain event to the Facebook
		// logger, named Banner, Middle, Interstitial or Reward for the reward click.
		mxAdmob.setBannerTrackingListener(new EvvoliaAdMob.MarketTrackingListener() {
			@Override
			public void onAdImpression() {
				Bundle bundle = new Bundle();
				bundle.putString("format", "Banner");
				bundle.putString("network", mxAdmob.getMediationAdapterClassName(AdSize.BANNER));
				AppEventsLogger logger = AppEventsLogger
						.newLogger(JniMethods.activity);
				logger.logEvent("Banner");
			}

			@Override
			public void onAdClicked() {
				Bundle bundle = new Bundle();
				bundle.putString("format", "Banner");
				bundle.putString("network", mxAdmob.getMediationAdapterClassName(AdSize.BANNER));
			}
		});

		mxAdmob.setRectangleTrackingListener(new EvvoliaAdMob.MarketTrackingListener() {
			@Override
			public void onAdImpression() {
				Bundle bundle = new Bundle();
				bundle.putString("format", "MediumRectangle");
				bundle.putString("network", mxAdmob.getMediationAdapterClassName(AdSize.MEDIUM_RECTANGLE));
				AppEventsLogger logger = AppEventsLogger
						.newLogger(JniMethods.activity);
				logger.logEvent("Middle");
			}

			@Override
			public void onAdClicked() {
				Bundle bundle = new Bundle();
				bundle.putString("format", "MediumRectangle");
				bundle.putString("network", mxAdmob.getMediationAdapterClassName(AdSize.MEDIUM_RECTANGLE));
			}
		});

		mxAdmob.setFullTrackingListener(new EvvoliaAdMob.MarketTrackingListener() {
			@Override
			public void onAdImpression() {
				Bundle bundle = new Bundle();
				bundle.putString("format", "Interstitial");
				bundle.putString("network", mxAdmob.getMediationAdapterClassName(AdSize.FULL_BANNER));
				AppEventsLogger logger = AppEventsLogger
						.newLogger(JniMethods.activity);
				logger.logEvent("Interstitial");
			}

			@Override
			public void onAdClicked() {
				Bundle bundle = new Bundle();
				bundle.putString("format", "Interstitial");
				bundle.putString("network", mxAdmob.getMediationAdapterClassName(AdSize.FULL_BANNER));
			}
		});

		// The paid-event listeners forward the ad revenue in micros, the currency, the precision
		// type, the ad unit id and the mediation adapter name to Firebase as paid_ad_impression,
		// so mFirebaseAnalytics must already be set when an ad earns.
		mxAdmob.setBanner_PaidEventListener(new OnPaidEventListener() {
			@Override
			public void onPaidEvent(AdValue adValue) {
				Bundle bundle = new Bundle();
				bundle.putLong("valuemicros", adValue.getValueMicros());
				bundle.putString("currency", adValue.getCurrencyCode());
				bundle.putInt("precision", adValue.getPrecisionType());
				bundle.putString("adunitid", mxAdmob.mAdview.getAdUnitId());
				bundle.putString("network", mxAdmob.getMediationAdapterClassName(AdSize.BANNER));
				mFirebaseAnalytics.logEvent("paid_ad_impression", bundle);
			}
		});

		mxAdmob.setRectangle_PaidEventListener(new OnPaidEventListener() {
			@Override
			public void onPaidEvent(AdValue adValue) {
				Bundle bundle = new Bundle();
				bundle.putLong("valuemicros", adValue.getValueMicros());
				bundle.putString("currency", adValue.getCurrencyCode());
				bundle.putInt("precision", adValue.getPrecisionType());
				bundle.putString("adunitid", mxAdmob.mAdmiddleview.getAdUnitId());
				bundle.putString("network", mxAdmob.getMediationAdapterClassName(AdSize.MEDIUM_RECTANGLE));
				mFirebaseAnalytics.logEvent("paid_ad_impression", bundle);
			}
		});

		mxAdmob.setFull_PaidEventListener(new OnPaidEventListener() {
			@Override
			public void onPaidEvent(AdValue adValue) {
				Bundle bundle = new Bundle();
				bundle.putLong("valuemicros", adValue.getValueMicros());
				bundle.putString("currency", adValue.getCurrencyCode());
				bundle.putInt("precision", adValue.getPrecisionType());
				// When no interstitial view object exists, the unit id configured on the holder is
				// reported instead.
				if(mxAdmob.mFullview != null){
					bundle.putString("adunitid", mxAdmob.mFullview.getAdUnitId());
				}else{
					bundle.putString("adunitid", mxAdmob.mFullAdmobUnitId);
				}
				bundle.putString("network", mxAdmob.getMediationAdapterClassName(AdSize.FULL_BANNER));
				mFirebaseAnalytics.logEvent("paid_ad_impression", bundle);
			}
		});

		// The reward holder takes its unit id directly, and its paid events report that same
		// constant as the ad unit id.
		mxAdmobReward = new AdmobReward(activity, AD_UNIT_REWARD_ID);
		mxAdmobReward.setReward_PaidEventListener(new OnPaidEventListener() {
			@Override
			public void onPaidEvent(AdValue adValue) {
				Bundle bundle = new Bundle();
				bundle.putLong("valuemicros", adValue.getValueMicros());
				bundle.putString("currency", adValue.getCurrencyCode());
				bundle.putInt("precision", adValue.getPrecisionType());
				bundle.putString("adunitid", AD_UNIT_REWARD_ID);
				bundle.putString("network", mxAdmobReward.getMediationAdapterClassName());
				mFirebaseAnalytics.logEvent("paid_ad_impression", bundle);
			}
		});
		mxAdmobReward.setTrackingListener(new AdmobReward.MarketTrackingListener() {
			@Override
			public void onAdImpression() {
				Bundle bundle = new Bundle();
				bundle.putString("format", "RewardVideo");
				bundle.putString("network", mxAdmobReward.getMediationAdapterClassName());
			}

			@Override
			public void onAdClicked() {
				Bundle bundle = new Bundle();
				bundle.putString("format", "RewardVideo");
				bundle.putString("network", mxAdmobReward.getMediationAdapterClassName());
				AppEventsLogger logger = AppEventsLogger
						.newLogger(JniMethods.activity);
				logger.logEvent("Reward");
			}
		});

		// The completion callback logs each adapter's description and latency, then tells both ad
		// holders that initialization is complete.
		MobileAds.initialize(activity,  new OnInitializationCompleteListener() {
			public void onInitializationComplete(InitializationStatus status) {
				Map<String, AdapterStatus> statusMap = status.getAdapterStatusMap();
				for (String adapterClass : statusMap.keySet()) {
					AdapterStatus adapterStatus = statusMap.get(adapterClass);
					Log.d(TAG, String.format(
							"Adapter name: %s, Description: %s, Latency: %d",
							adapterClass, adapterStatus.getDescription(), adapterStatus.getLatency()));
				}
				// Both holders are notified only here, after the SDK reports completion, not when
				// initialize is first called.
				mxAdmob.setOpenBiddingComplete();
				mxAdmobReward.setOpenBiddingComplete();
			}
		});

		// The creation calls run right after initialize returns, before the completion callback
		// has necessarily fired.
		createAd();
		createMidAd();
		createFullAD();
	}

	public static void createAd() {
		// Every ad method below returns early, or returns 0 or false, until init_admob has run, so
		// calls made before setup are silently dropped.
		if(isMobileAdsInitializeCalled==false) return;
		mxAdmob.createBannerAd(AdSize.BANNER, Gravity.TOP|Gravity.CENTER_HORIZONTAL, AdId, 130, 1280);
	}

	public static void showAd(int atmsType) {
		if(isMobileAdsInitializeCalled==false) return;
		mxAdmob.bannerOnlyView(true);
	}

	public static void hideAd() {
		if(isMobileAdsInitializeCalled==false) return;
		mxAdmob.bannerOnlyView(false);
	}

	public static void requestFullAd(){
	}

	public static void requestMidAd(){
	}


	public static void createMidAd() {
		if(isMobileAdsInitializeCalled==false) return;
		mxAdmob.createMiddleAd(AdSize.MEDIUM_RECTANGLE, Gravity.TOP|Gravity.CENTER_HORIZONTAL, MidAdId);
	}

	public static int showMidAd(int atmsType) {
		if(isMobileAdsInitializeCalled==false) return 0;
		mxAdmob.middleOnlyView(true);
		return 0;
	}

	public static void hideMidAd() {
		if(isMobileAdsInitializeCalled==false) return;
		mxAdmob.middleOnlyView(false);
	}

	public static void createFullAD() {
		if(isMobileAdsInitializeCalled==false) return;
        // The interstitial is neither created nor shown while the no-ad flag is set; banner and
        // rectangle calls ignore the flag.
        if(!bNoAd) {
            mxAdmob.createFullAd(FullAdID);
        }
	}

	public static void showFullAd() {
		if(isMobileAdsInitializeCalled==false) return;
        if(!bNoAd) {
            mxAdmob.fullOnlyView();
        }
	}

	public static void showVideoAd() {
		if(isMobileAdsInitializeCalled==false) return;
		mxAdmobReward.showVideoAd();
	}

	/**
	 * Returns false before init_admob; after it, the reward holder decides the answer.
	 */
	public static boolean getAdmobRewardState() {
		if(isMobileAdsInitializeCalled==false) return false;
		return mxAdmobReward.getAdmobRewardState();
	}

	/**
	 * Same check as checkNetSilent, but it also shows a short toast when offline.
	 */
	public static boolean checkNet() {
		if (!checkNetSilent()) {
			makeToast("Please check your network connection and try again.");
			return false;
		}

		return true;
	}

	public static boolean checkNetSilent() {
		ConnectivityManager connMgr;

		connMgr = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		// Returns true only if an active network exists and reports connected; with no active
		// network the result is false.
		boolean connected = (info != null && info.isConnected());

		if (!connected) {
			return false;
		}

		return true;
	}

	/**
	 * Returns the ConnectivityManager type constant for a connected Wi-Fi, mobile or WiMAX
	 * network, checked in that order, and -1 otherwise.
	 */
	public static int getConnectedType() {
		ConnectivityManager connMgr = null;
		connMgr = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
			NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
			if (activeNetwork != null
					&& activeNetwork
					.isAvailable()) {
				// WIFI CONNECT
				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
						&& activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
					return ConnectivityManager.TYPE_WIFI;
				}
				// MOBILE (LTE,3G,EDGE)
				if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE
						&& activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
					return ConnectivityManager.TYPE_MOBILE;
				}
				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX
						&& activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
					return ConnectivityManager.TYPE_WIMAX;
				}
			}
		}

		// Reached when the manager is missing, no network is available, or the active one is
		// another type or not yet connected.
		return -1;
	}

	/**
	 * Only pnum is passed on to the payment manager; sku and kind are not used.
	 */
	public static void purchase(String sku, String pnum, int kind) {
		PaymentManager.getInstance(activity).purchase(pnum);
	}

	public static void confirmPayment(int cnt) {
	}

	public static String getPayment() {
		return "";
	}

	public static String getPhoneNumber() {
		return "";
	}

	/**
	 * With param_json equal to "custom", event_name is logged as is; otherwise only Stage10,
	 * Stage25 and Stage50 map to the standard tutorial, level and achievement events, and any
	 * other name logs nothing. param_json must be non-null whenever event_name is non-null.
	 */
	public static void sendAnalyticsFacebook(final String event_name,
			final String param_json) {
		Log.d(TAG, "send a f : " + event_name);

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (event_name != null) {
					AppEventsLogger logger = AppEventsLogger
							.newLogger(JniMethods.activity);
					Bundle bundle = new Bundle();

					// The custom check comes before the stage names, so "Stage10" with "custom" is
					// logged as a plain event named Stage10.
					if (param_json.equals("custom")) {
						logger.logEvent(event_name);
					} else if (event_name.equals("Stage10")) {
						bundle.putString(
								AppEventsConstants.EVENT_PARAM_CONTENT_ID,
								event_name);
						bundle.putInt(
								AppEventsConstants.EVENT_PARAM_SUCCESS,
								1);

						logger.logEvent(
								AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL,
								bundle);
					} else if (event_name.equals("Stage25")) {
						bundle.putString(
								AppEventsConstants.EVENT_PARAM_LEVEL, event_name);
						logger.logEvent(
								AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,
								bundle);
					} else if (event_name.equals("Stage50")) {
						bundle.putString(
								AppEventsConstants.EVENT_PARAM_DESCRIPTION,
								event_name);
						logger.logEvent(
								AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT,
								bundle);
					}
				}
			}
		});
	}
	/**
	 * Target type for Gson, which fills key and value by field name from each element of the
	 * params array; a missing field stays null.
	 */
	private class AnalyticsParm{
	    String key;
	    String value;
    }

	/**
	 * Expects JSON such as {"params":[{"key":"stage_level","value":"12"}]}, which logs event_name
	 * with stage_level as the long 12. A null param_json logs nothing, even when event_name is
	 * set.
	 */
	public static void sendAnalytics(final String event_name, final String param_json) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (param_json != null) {
					JsonParser parser = new JsonParser();
					// The parse throws if the text is not a JSON object holding a params array,
					// and that exception escapes the posted Runnable.
					JsonArray param_array = parser.parse(param_json).getAsJsonObject().get("params").getAsJsonArray();

					Gson gson = new Gson();
					Bundle bundle = new Bundle();
					for (int i=0; i<param_array.size(); i++) {
						AnalyticsParm param = gson.fromJson(param_array.get(i), AnalyticsParm.class);
						if(param.key != null) {
							// Keys ending in value, level, score or count are sent as longs when
							// their value is a whole number: "12" gives 12, while "1.5" or null
							// is kept as a string.
							if(param.key.endsWith("value") || param.key.endsWith("level") || param.key.endsWith("score") || param.key.endsWith("count")) {
								try {
									bundle.putLong(param.key, Long.valueOf(param.value));
								} catch (NumberFormatException e) {
									bundle.putString(param.key, param.value);
								}
							}else{
								bundle.putString(param.key, param.value);
							}
						}
					}
					// The bundle is still built when event_name is null, but nothing is sent.
					if(event_name != null) {
						mFirebaseAnalytics.logEvent(event_name, bundle);
					}
				}
			}
		});
	}

	/**
	 * Sets a Firebase user property on the handler thread; a null key or value makes it do
	 * nothing.
	 */
	public static void sendUserProperty(final String key, final String value) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (key != null && value != null) {
					mFirebaseAnalytics.setUserProperty(key, value);
				}
			}
		});
	}

	/**
	 * Reports the current screen name for the host activity; a null name is skipped.
	 */
	public static void sendScreenname(final String s) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (s != null) {
					mFirebaseAnalytics.setCurrentScreen(activity, s, null);
				}
			}
		});
	}

	public static void sendTrackerInfo(String category, String action,
			String label, long value) {
	}

	public static void sendTrackerInfo(String category, String action,
			String label, String chuchun, long value) {
	}

	public static void sendTrackerScreenInfo(String screenName) {
	}

	public static void sendPaymentInfo(String orderId, String sku, String price_string, float price, String currency) {
	}

	public static void setSubscribeTopic(final String topic) {
		handler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	public static void setUnsubscribeTopic(final String topic) {
		handler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	// Firebase
	public static void initFirebase(){
		// Must run after activity is set and before any analytics or paid-event path uses
		// mFirebaseAnalytics.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
	}

	/**
	 * Returns true, not false, when at least one installed package name contains any of the four
	 * listed substrings.
	 */
	public static boolean noCheat() {
		boolean bCheat = false;

		PackageManager pm = activity.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);


		// Scans every installed package without stopping at the first match, so the cost grows
		// with the number of installed apps.
		for (int i = 0, max = packages.size(); i < max; i++) {
			if (packages.get(i).packageName.indexOf("com.cih.gamecih2") != -1 ||
					packages.get(i).packageName.indexOf("com.cih.game_cih") != -1 ||
					packages.get(i).packageName.indexOf("cn.maocai.gamekiller") != -1 ||
					packages.get(i).packageName.indexOf("idv.aqua.bulldog") != -1) {
				bCheat = true;
			}
		}

		return bCheat;

	}

	/**
	 * Forwards the flag, with false as the second argument, to the native side on the handler
	 * thread.
	 */
	public static void setContinueGame(final boolean b) {
		JniMethods.handler.post(new Runnable() {
			@Override
			public void run() {
				NativeMethods.NativeContinueGame(b, false);
			}
		});
	}


	public static boolean checkSoundMode() {
		return bMute;
	}

	public static void checkAgree() {
		JniMethods.handler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * Converts pixels to dp by dividing by densityDpi / 160; for example, 300 px at 480 dpi gives
	 * 300 / 3 = 100 dp. A null context or any exception yields 0, and fractions are truncated.
	 */
	public static int getPixelToDp(Context ctx, int pixels) {
		float dp = 0;
		try {
			if (ctx != null) {
				Resources r = ctx.getResources();
				final DisplayMetrics metrics = r.getDisplayMetrics();
				// The divisor is cast to float so that densities below 160, for example 120 giving
				// 0.75, do not truncate to 0.
				dp = pixels / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
			}
		} catch (Exception e) {
		}
		return (int) dp;
	}

	/**
	 * Uses TypedValue to multiply dp by the display density; 50 dp at density 3.0 gives 150 px. A
	 * null context yields 0.
	 */
	public static int getDpToPixel(Context ctx, int dp) {
		float px = 0;
		try {
			if (ctx != null) {
				Resources r = ctx.getResources();
				px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
						r.getDisplayMetrics());
			}
		} catch (Exception e) {
		}
		return (int) px;
	}

	/**
	 * Scales bannerHeightDefault by screen height / smartBannerTop and reports whether the result
	 * is at least the standard banner's height in pixels. Example: 1920 px high, top 1280, default
	 * 130 gives 1.5 × 130 = 195, compared with 50 dp at density 3, which is 150, so the result is
	 * true.
	 */
	public static boolean canSmartBanner(Context ctx, int bannerHeightDefault,
			int smartBannerTop) {
		int ret_height = 0;
		int heightPixels = 0;

		try {
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			heightPixels = dm.heightPixels;
		} catch (Exception e) {
		}
		// If reading the metrics fails, heightPixels stays 0 and the result is false; a
		// smartBannerTop of 0 makes the ratio infinite, which casts to Integer.MAX_VALUE and gives
		// true.
		float base_height = (float) heightPixels
				/ smartBannerTop;
		ret_height = (int) (bannerHeightDefault * base_height);
		return ret_height >= AdSize.BANNER.getHeightInPixels(ctx);
	}


	/**
	 * Performs exactly the same computation and comparison as canSmartBanner.
	 */
	public static boolean canBanner(Context ctx, int bannerHeightDefault,
			int smartBannerTop) {
		int ret_height = 0;
		int heightPixels = 0;

		try {
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			heightPixels = dm.heightPixels;
		} catch (Exception e) {
		}
		float base_height = (float) heightPixels
				/ smartBannerTop;
		ret_height = (int) (bannerHeightDefault * base_height);
		return ret_height >= AdSize.BANNER.getHeightInPixels(ctx);
	}

	/**
	 * Requests a garbage collection, then logs native heap and JVM heap figures in kilobytes; JVM
	 * used memory is total minus free.
	 */
	public static void showHeap() {
		System.gc();  
		
		Double allocated = (double) Runtime.getRuntime().totalMemory()	
				/ 1024;	
		Double available = (double) Runtime.getRuntime().freeMemory()	
				/ 1024;	
		Double total = (double) Runtime.getRuntime().maxMemory()	
				/ 1024;	
		
		Double nativeHeap = (double) Debug.getNativeHeapSize()	
				/ 1024;	
		Double nativeHeapF = (double) Debug.getNativeHeapFreeSize()	
				/ 1024;	
		Double nativeHeapA = (double) Debug.getNativeHeapAllocatedSize()	
				/ 1024;	
		
		Log.d("DEBUG", "nativeHeap: " + nativeHeap);	
		Log.d("DEBUG", "nativeHeapFree: " + nativeHeapF);	
		Log.d("DEBUG", "nativeHeapUsed : " + nativeHeapA);	
		
		Log.d("DEBUG", "------------------------------");	
		Log.d("DEBUG", "Memory used by JVM: " + (allocated-available));	
		Log.d("DEBUG", "freeMemory in JVM: " + available);	
		Log.d("DEBUG", "totalMemory in JVM : " + allocated);	
		Log.d("DEBUG", "maxMemory in JVM: " + total);	
	}

	/**
	 * Opens the product page for aid, then finishes the activity and calls the native end hook,
	 * whether or not the page could be opened.
	 */
	public static void goUpdate(int telkind, String aid) {
		final String fAid = aid;
		handler.post(new Runnable() {
			public void run() {
				try {
					Intent intent = callShop.shopProductGoogle(fAid);
					intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(intent);
				} catch (Exception e) {
					;
				}
				// Runs after the try block, so a failed store launch still ends the activity and
				// the native side.
				activity.finish();
				NativeMethods.NativeGoEnd();
			}
		});
	}

	public static void goEvvolia(int telkind) {
		handler.post(new Runnable() {
			public void run() {
				try {
					Intent intent = callShop.shopSearchGoogle("examplestudio");
					activity.startActivity(intent);
				} catch (Exception e) {
					;
				}
			}
		});
	}

	/**
	 * Chooses the store by telkind: 0 and 4 open the Google product page, 1, 2, 3, 5 and 8 use
	 * other callShop builders, 6 uses the URL or appstore scheme below, and 7 or any other value
	 * does nothing.
	 */
	public static void goMarketApp(int telkind, String aid) {
		final String fAid = aid;
		final int ftelkind = telkind;

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ftelkind == 0) {
					try {
						activity.startActivity(callShop
								.shopProductGoogle(fAid));
					} catch (Exception e) {
						;
					}
				} else if (ftelkind == 1) {
					activity.startActivity(callShop.shopProductSK(activity, fAid));
				} else if (ftelkind == 2) {
					activity.startActivity(callShop.shopProductKT(fAid));
				} else if (ftelkind == 3) {
					activity.startActivity(callShop.shopProductLG(activity,fAid));
				} else if (ftelkind == 4) {
					try {
						activity.startActivity(callShop
								.shopProductGoogle(fAid));
					} catch (Exception e) {
						;
					}
				} else if (ftelkind == 5) {
					activity.startActivity(callShop.shopProductSamsung(activity,fAid));
				} else if (ftelkind == 6) {
					if(fAid.startsWith("http://")) {
					    openUrl(fAid);
                    }
                    else {
                        try {

                            Uri uri = Uri.parse("appstore://store?packageName=" + fAid);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            openUrl("http://m.nstore.naver.com/appstore/web/detail.nhn?originalProductId=" + fAid);
                        }
                    }
				}
				else if (ftelkind == 8) {
					activity.startActivity(callShop.shopProductAmazone(activity, fAid));
				}
			}
		});
	}

	/**
	 * Builds a plain-text share intent with the app name as subject and the app's store link as
	 * text, then shows a chooser titled by the mx_sharevia string.
	 */
	public static void goshare(int telkind) {
		final int ftelkind = telkind;
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT,
							activity.getString(R.string.app_name));
					if (ftelkind == 0) {
						sendIntent
								.putExtra(
										Intent.EXTRA_TEXT,
										"\n\n" + GPLUS_ONE_URL
												+ activity.getPackageName()
												+ "\n");
					} else if (ftelkind == 1) {
						sendIntent
								.putExtra(
										Intent.EXTRA_TEXT,
										"\n\n" + GPLUS_ONE_URL
												+ activity.getPackageName()
												+ "\n");
					} else if (ftelkind == 2) {
						sendIntent
								.putExtra(
										Intent.EXTRA_TEXT,
										"\n\n" + GPLUS_ONE_URL
												+ activity.getPackageName()
												+ "\n");
					} else if (ftelkind == 3) {
						sendIntent
								.putExtra(
										Intent.EXTRA_TEXT,
										"\n\n" + GPLUS_ONE_URL
												+ activity.getPackageName()
												+ "\n");
					} else if (ftelkind == 4) {
						sendIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"\n\n" + GPLUS_ONE_URL
										+ activity.getPackageName()
										+ "\n");
					} else if (ftelkind == 5) {
						sendIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"\n\n" + GPLUS_ONE_URL
										+ activity.getPackageName()
										+ "\n");
					} else if (ftelkind == 6) {
						sendIntent
								.putExtra(
										Intent.EXTRA_TEXT,
                                        "\n\n" + GPLUS_ONE_URL
                                                + activity.getPackageName()
                                                + "\n");
					} else if (ftelkind == 7) {
						sendIntent
						.putExtra(
								Intent.EXTRA_TEXT,
                                "\n\n" + GPLUS_ONE_URL
                                        + activity.getPackageName()
                                        + "\n");
					}
					else if (ftelkind == 8) {
						// telkind 8 is the only kind with a different link; every other value,
						// including unlisted ones, uses the Play store link built from
						// GPLUS_ONE_URL.
						sendIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"\n\nhttp://www.amazon.com/gp/mas/dl/android?p="
										+ activity.getPackageName() + "\n");
					}
					else {
						sendIntent
								.putExtra(
										Intent.EXTRA_TEXT,
										"\n\n" + GPLUS_ONE_URL
												+ activity.getPackageName()
												+ "\n");
					}
					activity.startActivity(Intent.createChooser(sendIntent,
							activity.getString(R.string.mx_sharevia)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void goGoogleEvvolia() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
				    Uri uri = Uri.parse("http://play.google.com/store/apps/dev?id=0000000000000000000");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Opens the channel in the YouTube app when a launch intent exists for its package; otherwise,
	 * or if that app cannot handle the view, it opens the same address through any view handler.
	 */
	public static void goEvvoliaYouTube() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				PackageManager pm = activity.getPackageManager();
				// A null launch intent is taken to mean YouTube is not installed.
				Intent app = pm.getLaunchIntentForPackage("com.google.android.youtube");
				if(app != null){
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setPackage("com.google.android.youtube");
						intent.setData(Uri.parse("https://www.youtube.com/user/examplestudio"));
						
						activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/examplestudio"));
						activity.startActivity(intent);
					}
				} else {
					Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/examplestudio"));
					activity.startActivity(intent);
				}
				
			}
		});
	}

    /**
     * Opens url with a view intent on the handler thread; a parse or launch failure is swallowed.
     */
    public static void openUrl(final String url) {
        handler.post(new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    ;
                }
            }
        });
    }

	/**
	 * Posts an email chooser with the single address email as recipient.
	 */
	public static void kkoCSMailTo(final String email) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle email.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
				activity.startActivity(Intent.createChooser(i, "Send Email"));
			}
		});
	}

	/**
	 * Null or empty text returns before anything is posted, so no blank toast appears;
	 * makeToastLong follows the same rule with the long duration.
	 */
	public static void makeToast(final String s) {
		if(s==null || !(s.length()>0) )
		{
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void makeToastLong(final String s) {
		if(s==null || !(s.length()>0) )
		{
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Returns the MD5 of s's bytes in the platform default charset as 32 lowercase hex characters;
	 * if MD5 is unavailable it logs an error and returns an empty string.
	 */
	public static final String md5(final String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF keeps negative bytes from widening into eight hex digits; the
				// loop pads single digits, so byte 0x0A becomes "0a".
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			Log.e("ADD TEST DEVICE", "ADD TEST DEVICE ERROR!!");
		}
		// Reached only after the NoSuchAlgorithmException path.
		return "";
	}

	public static String getCountry() {
		TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		return  manager.getNetworkCountryIso();
	}

	public static String getLanguage() {
		return Locale.getDefault().toString();
	}

	/**
	 * Returns a UUID string that stays the same across calls, read from the preference file if it
	 * was stored earlier and otherwise derived and stored now.
	 */
	public static String getDeviceUuid() {
		final SharedPreferences prefs = activity.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		final String id = prefs.getString(PREFS_DEVICE_ID, null);

		String android_id;
		UUID uuid;

		if (id != null) {
			// Use the ids previously computed and stored in the prefs file
			uuid = UUID.fromString(id);
		} else {
			// nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID always maps to the
			// same UUID, even if the preference file is cleared.
			android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

			// Use the Android ID unless it's broken, in which case fall back
			// on a random UUID which we store to a prefs file
			try {
				// The one ANDROID_ID value named here is replaced by a random UUID, which then
				// survives only through the stored preference.
				if (!"9774d56d682e549c".equals(android_id)) {
					uuid = UUID.nameUUIDFromBytes(android_id.getBytes("utf8"));
				} else {
					uuid = UUID.randomUUID();
				}
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}

			// Write the value out to the prefs file
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		}

		return uuid.toString();
	}

	/**
	 * Returns the Wi-Fi MAC address with colons removed, so "aa:bb:cc:dd:ee:ff" becomes
	 * "aabbccddeeff"; if the lookup falls back to the UUID, that string is returned unchanged.
	 */
	public static String getDeviceId() {
		String deviceId = getMacAddress(activity);
        deviceId = deviceId.replace(":", "");

        return deviceId;
	}

	/**
	 * Reads the MAC address from the Wi-Fi connection info, falling back to getDeviceUuid when the
	 * lookup throws.
	 */
	public static final String getMacAddress(Context context) {
		String macAddress = null;
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo = wifiManager.getConnectionInfo();
			macAddress = wInfo.getMacAddress();
		} catch (Exception e) {
			//MacAddress 가 취득이 실패하면 UUID로 강제 대체 처리.
			e.printStackTrace();
			macAddress = getDeviceUuid();
		}

		// A null address is returned as an empty string, so callers can call replace without a
		// null check.
		return (macAddress == null)?"":macAddress;
	}

	/**
	 * The context parameter is not used; the lookup always goes through the static activity.
	 */
	public static final String getMacAddressNoColon(Context context) {
		String macAddress = JniMethods.getMacAddress(activity);
		macAddress = macAddress.replace(":", "");
		return macAddress;
	}

	public static void exitProgram() {
		activity.finish();
	}

	public static void vibrate(final long milliseconds) {
		Vibrator vibrator = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	/**
	 * Passes pattern and repeat straight to the Vibrator; a repeat of -1 plays the pattern once,
	 * and an index repeats from that position until cancelVibrate.
	 */
	public static void vibrateWithPattern(final long[] pattern, final int repeat) {
		Vibrator vibrator = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(pattern, repeat);
	}

	public static void cancelVibrate() {
		Vibrator vibrator = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.cancel();
	}

	/**
	 * Shows a dialog with the app name as title, message as body and a single OK button that only
	 * dismisses it; the dialog is built on the handler thread.
	 */
	public static void alert(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.app_name).setMessage(message)
						.setPositiveButton(android.R.string.ok, null).create()
						.show();
			}
		});
	}

	public static void init_plusBtn() {
	}

	public static void click_plusBtn() {
	}

	public static void goWithMob() {
	}

}
