/*
 * Stand-in for Firebase Storage's FirebaseStorage: the cloud-save server, one in-memory store of
 * objects by path per bucket URL, kept for the life of the JVM.
 */
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
	private static final Map<String, FirebaseStorage> buckets = new HashMap<>();
	final Map<String, byte[]> objects = new HashMap<>();

	public static FirebaseStorage getInstance(String bucketUrl) {
		return buckets.computeIfAbsent(bucketUrl, url -> new FirebaseStorage());
	}

	public StorageReference getReference() {
		return new StorageReference(this, "");
	}
}
