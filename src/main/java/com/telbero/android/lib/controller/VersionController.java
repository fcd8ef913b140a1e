package com.telbero.android.lib.controller;

import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Starts the app's content once the app version is known.
 */
public class VersionController {
    private SGActivityAbstract activity;

    public void setActivity(SGActivityAbstract activity) {
        this.activity = activity;
    }

    /**
     * Starts the content of the activity with the given version; a null version sends none.
     */
    public void setAppVersion(String appVersion) {
        this.activity.startContent(appVersion);
    }
}
