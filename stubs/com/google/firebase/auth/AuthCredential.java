/* Stand-in for Firebase Auth's AuthCredential: carries the Play Games server auth code. */
package com.google.firebase.auth;

public class AuthCredential {
	final String code;

	AuthCredential(String code) {
		this.code = code;
	}
}
