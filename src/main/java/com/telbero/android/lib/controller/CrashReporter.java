/*
 * Reports an uncaught exception by posting the package name and the URL-encoded stack trace
 * through ErrorLogger.post to the report URL. It then passes the exception to the handler that was
 * the default when the single shared instance was built. The URL is set on that instance after
 * getInstance returns it.
 */
package com.telbero.android.lib.controller;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

/**
 * Posts the stack trace of an uncaught exception to the report URL, then hands the crash to the
 * handler that was the default when this reporter was created.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static CrashReporter instance;

    private final String packageName;
    private final Thread.UncaughtExceptionHandler previousHandler;
    private String reportUrl;

    private CrashReporter(Context context) {
        this.packageName = context.getPackageName();
        // Read only when the single instance is built, so later getInstance calls never replace
        // it, even after this reporter has become the default.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized CrashReporter getInstance(Context context) {
        if (instance == null) {
            instance = new CrashReporter(context);
        }
        return instance;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Copied into locals because the lambda needs effectively final values.
        final String url = this.reportUrl;
        final String body = "app=" + Uri.encode(this.packageName) + "&report=" + Uri.encode(Log.getStackTraceString(ex));
        Thread sender = new Thread(() -> ErrorLogger.post(url, body));
        sender.start();
        try {
            // Waits at most 3000 ms, so an unreachable server delays the hand-on by no more than
            // that; a slower post keeps running on its own thread.
            sender.join(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Null when there was no default handler at construction, and then the crash goes no
        // further.
        if (this.previousHandler != null) {
            this.previousHandler.uncaughtException(thread, ex);
        }
    }
}
