/*
 * Stand-in for Google Sign-In's GoogleSignInAccount: one object per account name, so the same
 * account always comes back as the same object.
 */
package com.google.android.gms.auth.api.signin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleSignInAccount {
	private static final Map<String, GoogleSignInAccount> accounts = new HashMap<>();

	private final String name;

	private GoogleSignInAccount(String name) {
		this.name = name;
	}

	static synchronized GoogleSignInAccount of(String name) {
		GoogleSignInAccount account = accounts.get(name);
		if (account == null) {
			account = new GoogleSignInAccount(name);
			accounts.put(name, account);
		}
		return account;
	}

	public String getEmail() {
		return name;
	}

	// Same code for the same account, a different one for another account
	public String getServerAuthCode() {
		// This is never null, unlike the library without requestServerAuthCode.
		return UUID.nameUUIDFromBytes(("authcode:" + name).getBytes()).toString();
	}
}
