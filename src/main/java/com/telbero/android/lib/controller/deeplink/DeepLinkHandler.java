package com.telbero.android.lib.controller.deeplink;

import android.net.Uri;

import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Hands the page that a deep link names to the activity: {@code telbero11138://product/42?size=m}
 * is the page {@code /product/42?size=m}.
 */
public class DeepLinkHandler {
    private SGActivityAbstract activity;

    public void setActivity(SGActivityAbstract activity) {
        this.activity = activity;
    }

    public void handle(Uri deepLink) {
        this.activity.loadContent("/" + deepLink.getEncodedSchemeSpecificPart().replaceFirst("^/+", ""));
    }
}
