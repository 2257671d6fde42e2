/*
 * Stand-in for the Titanium SDK (a host program, served by no registry): its log, written to
 * Android's.
 */
package org.appcelerator.kroll.common;

public final class Log {
    public static int d(String tag, String message) {
        return android.util.Log.d(tag, message);
    }

    public static int i(String tag, String message) {
        return android.util.Log.i(tag, message);
    }

    public static int e(String tag, String message) {
        return android.util.Log.e(tag, message);
    }
}
