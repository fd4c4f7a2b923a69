/* Stand-in for Google Sign-In's GoogleSignInClient: picker intent, silent sign-in, sign-out. */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	GoogleSignInClient() {
	}

	// The system account picker for Google accounts; it answers with KEY_ACCOUNT_NAME
	public Intent getSignInIntent() {
		return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(GoogleSignIn.appContext);
		if (account == null) {
			return new Task<>(null, new ApiException(4, "Sign-in required"));
		}
		return new Task<>(account, null);
	}

	public Task<Void> signOut() {
		GoogleSignIn.setLast(null);
		return new Task<>(null, null);
	}
}
