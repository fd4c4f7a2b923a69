/*
 * Robolectric shadow that replaces the native methods of NativeMethods with recorders, appending
 * one string per call to a shared list so tests can assert which native calls happened and in what
 * order.
 */
package com.evvolia;

import com.evvolia.util.NativeMethods;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Plays the native game's side: records each call that reaches it, in order. */
@Implements(NativeMethods.class)
public class ShadowNativeMethods {
	/**
	 * Static and shared with the purchase shadow; tests clear it themselves.
	 */
	public static final List<String> calls = new ArrayList<>();

	@Implementation
	protected static void NativeSetSoundResume() {
		calls.add("NativeSetSoundResume");
	}

	@Implementation
	protected static void NativeSetPause() {
		calls.add("NativeSetPause");
	}

	@Implementation
	protected static void NativeMxPlayGameMessageEnd(String message) {
		// Stored as the raw message with no method prefix, so tests compare whole JSON strings.
		calls.add(message);
	}

	@Implementation
	protected static void NativeContinueGame(boolean b, boolean b2) {
		calls.add("NativeContinueGame:" + b + "," + b2);
	}

	@Implementation
	protected static void NativeGoEnd() {
		calls.add("NativeGoEnd");
	}
}
