package com.telbero.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telbero.android.lib.controller.VersionController;
import com.telbero.android.lib.controller.deeplink.DeepLinkHandler;
import com.telbero.android.lib.controller.push.PushNotificationOpener;

/**
 * Creates the controllers of the app and gives access to its settings.
 */
public class ControllerFactory {
    private static Context context;

    public static void setContext(Context context) {
        ControllerFactory.context = context;
    }

    /**
     * @return the app's default settings, the ones that the server config dialog writes.
     */
    @SuppressWarnings("deprecation")
    public static SharedPreferences getSettings() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static VersionController getVersionController() {
        return new VersionController();
    }

    public static PushNotificationOpener getPushNotificationOpener() {
        return new PushNotificationOpener();
    }

    public static DeepLinkHandler getDeepLinkHandler() {
        return new DeepLinkHandler();
    }
}
