/*
 * Logs the lifecycle steps of one activity under that activity's simple class name. The
 * application calls every registered listener for every activity, so each callback is checked
 * against the activity given to the constructor and the others are ignored. When the tracked
 * activity is destroyed, the tracker removes itself from the application's listeners.
 */
package com.telbero.android.lib.controller;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Logs the lifecycle steps of the activity that registers it, and unregisters itself when that
 * activity is destroyed.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private final Activity activity;
    private final String logTag;

    public ActivityLifecycleTracker(Activity activity) {
        this.activity = activity;
        // The tag is fixed once here from the tracked activity, so every line for it logs under
        // the same tag.
        this.logTag = activity.getClass().getSimpleName();
    }

    private void log(Activity activity, String step) {
        // Identity comparison: only the exact instance given to the constructor counts, not
        // another activity of the same class.
        if (activity == this.activity) {
            Log.d(this.logTag, step);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.log(activity, "created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.log(activity, "started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.log(activity, "resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.log(activity, "paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.log(activity, "stopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        this.log(activity, "saving instance state");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        this.log(activity, "destroyed");
        // Unregistering only on the tracked activity's destruction keeps the tracker listening
        // while other activities are created and destroyed.
        if (activity == this.activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }
}
