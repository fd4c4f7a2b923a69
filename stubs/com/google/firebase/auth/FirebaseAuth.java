/*
 * Stand-in for Firebase Auth's FirebaseAuth: a Play Games credential with a code signs in the user
 * whose uid is derived from that code (same code, same user); no code fails the sign-in.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
	private static final FirebaseAuth instance = new FirebaseAuth();
	private FirebaseUser currentUser;

	public static FirebaseAuth getInstance() {
		return instance;
	}

	public Task<AuthResult> signInWithCredential(AuthCredential credential) {
		if (credential.code == null || credential.code.isEmpty()) {
			return new Task<>(null, new Exception("The supplied auth credential is malformed."));
		}
		byte[] code = credential.code.getBytes(StandardCharsets.UTF_8);
		currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(code).toString().replace("-", ""));
		return new Task<>(new AuthResult(), null);
	}

	public FirebaseUser getCurrentUser() {
		return currentUser;
	}

	public void signOut() {
		currentUser = null;
	}
}
