/* Stand-in for Google Sign-In's GoogleSignInOptions: keeps the server client id asked for. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	/**
	 * This stub carries only a null server client id, no sign-in scopes.
	 */
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null);

	final String serverClientId;

	GoogleSignInOptions(String serverClientId) {
		this.serverClientId = serverClientId;
	}

	public static class Builder {
		private String serverClientId;

		public Builder(GoogleSignInOptions options) {
			serverClientId = options.serverClientId;
		}

		public Builder requestServerAuthCode(String serverClientId) {
			this.serverClientId = serverClientId;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(serverClientId);
		}
	}
}
