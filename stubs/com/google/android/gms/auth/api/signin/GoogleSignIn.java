/*
 * Stand-in for Google Sign-In's GoogleSignIn: the account picker's answer signs in; the last
 * signed-in account name is kept in the app's preferences.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
	private static final String KEY = "account";
	static Context appContext;

	/**
	 * Options are ignored; getClient must run first, since setLast and silentSignIn use the
	 * context saved here, while the real GoogleSignIn needs no such order.
	 */
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		appContext = activity.getApplicationContext();
		return new GoogleSignInClient();
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		String name = prefs(context).getString(KEY, null);
		return name == null ? null : GoogleSignInAccount.of(name);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		if (name == null || name.isEmpty()) {
			return new Task<>(null, new ApiException(12501, "Sign-in cancelled"));
		}
		setLast(name);
		return new Task<>(GoogleSignInAccount.of(name), null);
	}

	static void setLast(String name) {
		SharedPreferences.Editor editor = prefs(appContext).edit();
		if (name == null) {
			editor.remove(KEY);
		} else {
			editor.putString(KEY, name);
		}
		editor.commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences("gms_signin_standin", Context.MODE_PRIVATE);
	}
}
