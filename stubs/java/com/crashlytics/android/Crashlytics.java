// Stand-in for the Crashlytics crash reporter (a remote service): reports go to the device log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal exception reported", throwable);
    }
}
