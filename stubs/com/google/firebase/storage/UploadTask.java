/*
 * Stand-in for Firebase Storage's UploadTask: the upload is done when the task is made; progress
 * is reported once and it never pauses.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
	public static class TaskSnapshot {
		private final long totalByteCount;

		TaskSnapshot(long totalByteCount) {
			this.totalByteCount = totalByteCount;
		}

		public long getTotalByteCount() {
			return totalByteCount;
		}
	}

	UploadTask(TaskSnapshot snapshot) {
		super(snapshot, null);
	}

	public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
		listener.onProgress(getResult());
		return this;
	}

	public UploadTask addOnPausedListener(OnPausedListener<? super TaskSnapshot> listener) {
		return this;
	}
}
