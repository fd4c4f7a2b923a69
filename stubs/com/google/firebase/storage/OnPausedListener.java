/* Stand-in for Firebase Storage's OnPausedListener. */
package com.google.firebase.storage;

public interface OnPausedListener<T> {
	void onPaused(T snapshot);
}
