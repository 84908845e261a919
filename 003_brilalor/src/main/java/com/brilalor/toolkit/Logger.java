package com.brilalor.toolkit;

/**
 * Leveled log lines: info and warnings to System.out, errors to System.err.
 */
public class Logger {

	public static void logInfo(String s) {
		System.out.println("INFO: " + s);
	}

	public static void logWarn(String s) {
		System.out.println("WARN: " + s);
	}

	public static void logErr(String s) {
		System.err.println("ERROR: " + s);
	}

	public static void logErr(Throwable t) {
		logErr("", t);
	}

	public static void logErr(String s, Throwable t) {
		// A null t prints as "null" after the message and has no stack trace.
		logErr(s + " " + t);
		if (t != null)
			t.printStackTrace();
	}

	/** Logs the error and, when exit is true, ends the program. */
	public static void logErr(String s, Throwable t, boolean exit) {
		logErr(s, t);
		if (exit)
			System.exit(1);
	}

	public static void log(Object o) {
		// Object arrays print element by element, e.g. "[a, b]". Primitive arrays fail the
		// instanceof and print through String.valueOf.
		logInfo(o instanceof Object[] ? java.util.Arrays.toString((Object[]) o) : String.valueOf(o));
	}
}
