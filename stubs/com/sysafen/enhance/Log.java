// Stand-in for the Enhance framework's log (com.sysafen.enhance.Log): hands on to android.util.Log.
package com.sysafen.enhance;

public class Log {
    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
