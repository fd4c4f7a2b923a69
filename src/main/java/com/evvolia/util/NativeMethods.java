package com.evvolia.util;

/**
 * The Java face of the native game (libMyGame): the calls that Java makes into it.
 */
public class NativeMethods {
	/**
	 * Each call needs libMyGame loaded; tests record them through ShadowNativeMethods.
	 */
	public static native void NativeSetSoundResume();

	public static native void NativeSetPause();

	public static native void NativeMxPlayGameMessageEnd(String message);

	public static native void NativeContinueGame(boolean b, boolean b2);

	public static native void NativeGoEnd();
}
