package com.lorvinor.CrashingReport;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;

/** Reports an uncaught exception, then hands it on to the handler that was installed before. */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionHandler(Activity activity) {
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Crashlytics.logException(throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
