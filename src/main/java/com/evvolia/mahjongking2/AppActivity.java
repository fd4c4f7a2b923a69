/*
 * Runs the game's Android activity: the native library loads with the class, then onCreate
 * registers the instance in static fields and starts analytics, billing, the wake lock, the mute
 * state and the consent and promotion managers. Lifecycle callbacks fan out in turn to the ad
 * objects held by JniMethods, to the multiplayer listener and to the native layer. Billing results
 * come back as JSON strings: prices go to the listener, and completed purchases go to the native
 * side along with a stored no-ad flag. While the keyguard shows, sound waits for the unlock
 * broadcast, and bPauseContinue marks that the receiver is registered.
 */
package com.evvolia.mahjongking2;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.evvolia.payment.PaymentManager;
import com.evvolia.payment.PurchaseListener;
import com.evvolia.util.AgreeManager;
import com.evvolia.util.CrossManager;
import com.evvolia.util.GdprManager;
import com.evvolia.util.JniMethods;
import com.evvolia.util.MoreManager;
import com.evvolia.util.NativeMethods;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the native game and wires billing, ads, wake lock and sound around the
 * activity lifecycle; the static activity field is set only in onCreate when this is the task
 * root, and any other instance finishes at once.
 */
public class AppActivity extends Cocos2dxActivity {
	private static final String TAG = "AppActivity";

	public static final boolean DEBUG_ON = false;

	public static AppActivity activity;

	protected static Handler handler;

	public static final int RESULT_FAIL = 0;
	public static final int RESULT_SUCCESS = 1;

	CallbackManager callbackManager;

	public PowerManager pm;
	public PowerManager.WakeLock lock = null;

	public AgreeManager agrManager;
	public GdprManager gdprManager;
	public CrossManager crossManager;

	public MoreManager moreManager;

	public MxPlayGameMultiListener mxPlayGameMultiListener;

	public boolean bfirst = true;

	public static void igaworksendsession() {
	}

	static {
		try {
			// The library is loaded once, when the class is initialized, before onCreate runs for
			// any instance.
			System.loadLibrary("MyGame");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		mxPlayGameMultiListener.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

		mxPlayGameMultiListener.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		// Ads are paused before super.onPause and resumed after super.onResume, and each ad object
		// is null-checked because either may be null.
		if (JniMethods.mxAdmob != null) {
			JniMethods.mxAdmob.pause();
		}

		if (JniMethods.mxAdmobReward != null) {
			JniMethods.mxAdmobReward.pause();
		}

		super.onPause();

		mxPlayGameMultiListener.onPause();

		// The wake lock is not reference-counted (set in onCreate), so this one release drops it
		// even though both onCreate and onResume acquired it.
		if (lock != null) {
			lock.release();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (JniMethods.mxAdmob != null) {
			JniMethods.mxAdmob.resume();
		}

		if (JniMethods.mxAdmobReward != null) {
			JniMethods.mxAdmobReward.resume();
		}

		// Relies on lock having been created in onCreate.
		lock.acquire();
		mxPlayGameMultiListener.onResume();

		if (bfirst) {
			bfirst = false;
		}

		// While the screen is still locked, resume sound only once the user unlocks it
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		if (km.inKeyguardRestrictedInputMode()) {
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
			registerReceiver(unlockdone, intentFilter);
			// bPauseContinue records that unlockdone is registered, so that the receiver itself
			// and onDestroy know they must unregister it.
			bPauseContinue = true;
		} else {
			bPauseContinue = false;
			NativeMethods.NativeSetSoundResume();
		}

		JniMethods.refresh_plusBtn();

		// Gives input focus back to the GL view so that key events reach the game after resuming.
		if (getCurrentFocus() != Cocos2dxGLSurfaceView.getInstance())
			Cocos2dxGLSurfaceView.getInstance().requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// The power key pauses the native game and is consumed, so the default handling is
			// skipped.
			case KeyEvent.KEYCODE_POWER:
				NativeMethods.NativeSetPause();
				return true;

			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// A second instance, finished in onCreate, set nothing up: what is shared is the first's.
		if (activity != this) {
			super.onDestroy();
			return;
		}

		// Unregisters only if onResume left the receiver registered, since unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		if (bPauseContinue) {
			unregisterReceiver(unlockdone);
			bPauseContinue = false;
		}

		// PaymentManager is torn down only once its initialized flag is set.
		if (PaymentManager.bInitialized)
			PaymentManager.getInstance(AppActivity.activity).destroy();

		if (JniMethods.mxAdmob != null) {
			JniMethods.mxAdmob.destroy();
		}

		if (JniMethods.mxAdmobReward != null) {
			JniMethods.mxAdmobReward.destroy();
		}

		if (lock != null) {
			lock.release();
		}

		super.onDestroy();
	}

	public boolean bKor;

	public boolean bPauseContinue;


	@SuppressLint("InvalidWakeLockTag")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A second instance that is not the task root finishes at once and skips all setup, dropping
		// the user back into the running first instance.
		if (!isTaskRoot()) {
			finish();
			return;
		}

		activity = this;
		JniMethods.activity = this;

		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(getApplication());

		JniMethods.initFirebase();

		// bKor is true when the country code is "kr" in any letter case.
		bKor = JniMethods.getCountry().equalsIgnoreCase("kr");

		bPauseContinue = false;

		handler = new Handler();

		mxPlayGameMultiListener = new MxPlayGameMultiListener(this);

		callbackManager = CallbackManager.Factory.create();

		// Billing starts with three callbacks: finishing setup queries existing purchases, product
		// details become a price table for the game, and completed purchases are reported to the
		// native side.
		PaymentManager.getInstance(activity)
				.initialize(
						new BillingClientStateListener() {
							@Override
							public void onBillingSetupFinished(BillingResult billingResult) {
								PaymentManager.getInstance(AppActivity.activity).queryPurchases();
							}

							@Override
							public void onBillingServiceDisconnected() {

							}
						},
						new ProductDetailsResponseListener() {
							@Override
							public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
								// A non-OK response or a null list sends nothing to the listener.
								if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
									return;
								if (productDetailsList == null)
									return;

								// Maps each product id to its formatted price, for one-time in-app
								// products that have an offer only; a product that throws is
								// skipped. Example: products a and b priced "$0.99" and "$1.99"
								// give {"a":"$0.99","b":"$1.99"}.
								JSONObject object = new JSONObject();
								for (ProductDetails detail_item : productDetailsList) {
									try {
										if (detail_item.getProductType().equals(BillingClient.ProductType.INAPP)) {
											if (detail_item.getOneTimePurchaseOfferDetails() != null) {
												object.put(detail_item.getProductId(), detail_item.getOneTimePurchaseOfferDetails().getFormattedPrice());
											}
										}
									} catch (Exception e) {
									}
								}
								mxPlayGameMultiListener.setItemPriceData(object.toString());
							}
						},
						new PurchaseListener() {

							@Override
							public void onSuccess(Purchase purchase) {
								// Makes one native call per product id in the purchase, each with
								// JSON such as {"result":"success","pid":"a"}.
								for (String pid : purchase.getProducts()) {
									JSONObject object = new JSONObject();
									try {
										object.put("result", "success");
										object.put("pid", pid);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									PaymentManager.NativeonPurchasedEnd(object.toString());
								}

								// save data
								SharedPreferences.Editor editor = AppActivity.activity.getSharedPreferences("nad", Context.MODE_PRIVATE).edit();
								// Any successful purchase sets the no-ad flag, both in the "nad"
								// preferences and in JniMethods.bNoAd; commit writes
								// synchronously.
								editor.putBoolean("bnad", true);
								JniMethods.bNoAd = true;
								editor.commit();

								try {

									// Looks up each purchased id in the cached product list to
									// report revenue, and the inner break stops at the first match
									// for that id.
									if (PaymentManager.getInstance(AppActivity.activity).mSkuDetailsList_item != null) {
										for (String pid : purchase.getProducts()) {
											for (int i = 0; i < PaymentManager.getInstance(AppActivity.activity).mSkuDetailsList_item.size(); i++) {
												ProductDetails detail_item = PaymentManager.getInstance(AppActivity.activity).mSkuDetailsList_item.get(i);

												if (detail_item.getProductType().equals(BillingClient.ProductType.INAPP)) {
													if (detail_item.getOneTimePurchaseOfferDetails() != null && detail_item.getProductId().equals(pid)) {
														// 특정 금액만큼 생기는 이벤트를 tracking 하고 싶은 경우
														long priceAmountMicros = detail_item.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
														String currencyCode = detail_item.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
														AppEventsLogger logger = AppEventsLogger.newLogger(AppActivity.activity);
														// Scaling the micros by 6 decimal places gives the
														// price, so 1990000 micros becomes 1.990000 in the
														// product's currency.
														logger.logPurchase(BigDecimal.valueOf(priceAmountMicros, 6), Currency.getInstance(currencyCode));
														break;
													}
												}
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail() {

							}
						});

		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps both the screen and the CPU on, and with reference counting off,
		// repeated acquire calls need only one release.
		lock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "global");
		lock.setReferenceCounted(false);
		lock.acquire();

		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);

		int ringermode = am.getRingerMode();
		// Silent and vibrate both mute the game, while any other ringer mode than the three listed
		// leaves bMute as it was.
		switch (ringermode) {
			case AudioManager.RINGER_MODE_SILENT:
				JniMethods.bMute = true;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				JniMethods.bMute = true;
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				JniMethods.bMute = false;
				break;
		}

		gdprManager = new GdprManager();
		gdprManager.init(this);

		agrManager = new AgreeManager();
		agrManager.init(this);

		crossManager = new CrossManager();
		// Failures in cross-promotion setup are swallowed so that they cannot stop onCreate.
		try {
			crossManager.init(this, "AOS_PACKAGE", "webp", "720", 1);
		} catch (Exception e) {
		}

		// MoreManager is built on the GL thread and only when a GL surface view exists; otherwise
		// moreManager stays null.
		if (getGLSurfaceView() != null) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					moreManager = new MoreManager();
					try {
						moreManager.init(activity, "AOS_PACKAGE", "webp", 1, CrossManager.cross_getCountry());
					} catch (Exception e) {
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(final int requestCode,
									final int resultCode, final Intent data) {
		// Results go to the multiplayer listener, then JniMethods, then the Facebook callback
		// manager, in that order.
		super.onActivityResult(requestCode, resultCode, data);

		mxPlayGameMultiListener.onActivityResult(requestCode, resultCode, data);

		JniMethods.onActivityResult(requestCode, resultCode, data);

		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Static bridge for callers that have no instance; it needs onCreate to have set activity and
	 * its listener.
	 */
	public static String mxPlayGameMessage(String message) {
		return activity.mxPlayGameMultiListener.mxPlayGameMessage(message);
	}

	BroadcastReceiver	unlockdone = new BroadcastReceiver() {
		public static final String present = Intent.ACTION_USER_PRESENT;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores any other action, and unregistering here and clearing the flag keeps
			// onDestroy from unregistering a second time.
			if (!intent.getAction().equals(present)) {
				return;
			}
			if (bPauseContinue) {
				unregisterReceiver(unlockdone);
				bPauseContinue = false;
				NativeMethods.NativeSetSoundResume();
			}
		}
	};
}
