// Stand-in for the maker's exception logger: writes to the Android log.
package com.medio.catchexception;

import android.util.Log;

public class CatchException {
    private static final String TAG = "CatchException";

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
