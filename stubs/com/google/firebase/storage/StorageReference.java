/* Stand-in for Firebase Storage's StorageReference: a path in a bucket; uploads and downloads there. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class StorageReference {
	private final FirebaseStorage storage;
	private final String path;

	StorageReference(FirebaseStorage storage, String path) {
		this.storage = storage;
		this.path = path;
	}

	public StorageReference child(String pathString) {
		return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
	}

	/**
	 * This stub stores the object at once, whereas the real upload finishes later.
	 */
	public UploadTask putBytes(byte[] bytes) {
		storage.objects.put(path, bytes.clone());
		return new UploadTask(new UploadTask.TaskSnapshot(bytes.length));
	}

	/**
	 * This stub also completes at once.
	 */
	public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
		byte[] bytes = storage.objects.get(path);
		if (bytes == null) {
			return new Task<>(null, new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND,
					"Object does not exist at location."));
		}
		if (bytes.length > maxDownloadSizeBytes) {
			return new Task<>(null, new StorageException(StorageException.ERROR_UNKNOWN,
					"Object is larger than the maximum download size."));
		}
		return new Task<>(bytes.clone(), null);
	}
}
