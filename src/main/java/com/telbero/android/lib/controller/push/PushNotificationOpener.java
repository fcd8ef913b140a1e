package com.telbero.android.lib.controller.push;

import android.net.Uri;

import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Opens the page of a push notification in the activity's push overlay.
 */
public class PushNotificationOpener {
    private SGActivityAbstract activity;

    public void setActivity(SGActivityAbstract activity) {
        this.activity = activity;
    }

    public void openNotification(String notificationId) {
        this.activity.showInterjection("/push/" + Uri.encode(notificationId));
    }
}
