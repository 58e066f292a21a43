/*
 * Static logging front end. info and debug reach LogWriter only while enabled. The String error
 * overloads always go to LogWriter, and any failure there is caught and printed. The
 * Object-varargs forms join their parts into one string for DebugLog.
 */
package com.talsaro.sport.health.base.log;

public class LogHelper {

	private static boolean enabled = true;
	private static ErrorHandler errorHandler;

	public static void debug(String tag, String message) {

		if (!enabled)
			return;

		LogWriter.debug(tag, message);
	}

	public static void error(String tag, String message) {
		try {
			LogWriter.error(tag, message);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void error(String tag, String message, Throwable e) {
		try {
			LogWriter.error(tag, message, e);
		}catch (Throwable ex){
			ex.printStackTrace();
		}
	}

	public static void errorWithCause(String tag, String message,
			String cause) {

		try{
			LogWriter.errorWithSuffix(tag, message, cause);
		}catch (Throwable ex){
			ex.printStackTrace();
		}

	}

	/**
	 * A call with exactly one String after the tag binds to the two-String overload instead. Parts
	 * are joined with no separator, so ("a", 1, null) gives "a1null".
	 */
	public static void error(String tag, Object... msgs) {
		if (enabled) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < msgs.length; i++) {
				sb.append(msgs[i]);
			}
            DebugLog.error(tag, sb.toString());
		}

	}

	public static void logError(String tag, Object... msgs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < msgs.length; i++) {
			sb.append(msgs[i]);
		}

		// Resolves to error(String, String), so the message goes to the log file as well as to
		// DebugLog.
		error(tag, sb.toString());

		if (enabled) {
            DebugLog.error(tag, sb.toString());
		}
	}

	public static void info(String tag, String message) {

		if (!enabled)
			return;

		LogWriter.info(tag, message);
	}

	public interface ErrorHandler {
		void onError(Throwable e);
	}

	public static void reportError(Throwable e) {

		// With no handler set, the Throwable is dropped.
		if (errorHandler != null) {

			errorHandler.onError(e);
		}
	}

}
