package android.support.v4.drawabIe;

import android.util.Log;

import java.util.Locale;

public class DebugLog {
    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void printException(String tag, Throwable e) {
        Log.w(tag, e);
    }

    // Returns what Log.w returns: the number of bytes written.
    public static int printFormat(String tag, String format, Object arg) {
        return Log.w(tag, String.format(Locale.US, format, arg));
    }
}
