/*
 * Loads the systemInfo native library when the class initializes; both getters delegate directly
 * to native functions.
 */
package com.draratro.motionshot.Util;

public class SystemInfo {
	static {
		System.loadLibrary("systemInfo");
	}
	private static native String nGetName();
	private static native boolean nGetNeonSupported();
	
	public static String getName() { return nGetName(); }	
	public static boolean isNeonSupported() { return nGetNeonSupported(); }	
}
