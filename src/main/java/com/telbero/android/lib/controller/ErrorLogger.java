package com.telbero.android.lib.controller;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Writes log entries to Logcat and posts those at or above the log level to the log URL.
 */
public class ErrorLogger {
    private static ErrorLogger instance;

    private final String packageName;
    private String logUrl;
    private int logLevel = Log.ERROR;

    private ErrorLogger(Context context) {
        this.packageName = context.getPackageName();
    }

    public static synchronized ErrorLogger getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorLogger(context);
        }
        return instance;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * Logs the message; at or above the log level it is also posted on a background thread.
     */
    public void log(int level, String tag, String message) {
        Log.println(level, tag, message);
        if (level >= this.logLevel && this.logUrl != null) {
            final String url = this.logUrl;
            final String body = "app=" + Uri.encode(this.packageName) + "&tag=" + Uri.encode(tag) + "&message=" + Uri.encode(message);
            new Thread(() -> post(url, body)).start();
        }
    }

    /**
     * Posts the form-encoded body to the URL; a failure is only logged.
     */
    static void post(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            if (status >= 400) {
                throw new IOException("HTTP " + status);
            }
        } catch (IOException | RuntimeException e) {
            Log.w("ErrorLogger", "post to " + url + " failed: " + e);
        }
    }
}
