/* Stand-in for Firebase Auth's PlayGamesAuthProvider: wraps a server auth code in a credential. */
package com.google.firebase.auth;

public class PlayGamesAuthProvider {
	public static AuthCredential getCredential(String serverAuthCode) {
		return new AuthCredential(serverAuthCode);
	}
}
