/*
 * Loads the native "turbo-dex" library when the class initializes; a() calls the native enable
 * only when java.vm.version starts with "2", returning true on success.
 */
package com.elrozo.turbodex;

public class TurboDex {

	static {
		System.loadLibrary("turbo-dex");
	}

	public static boolean a() {
		if (b()) {
			try {
				nativeEnableTurboDex();
				return true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private static boolean b() {
		String vmVersion = System.getProperty("java.vm.version", "");
		return vmVersion.startsWith("2");
	}

	static native void nativeEnableTurboDex();

	static native void nativeDisableTurboDex();
}
