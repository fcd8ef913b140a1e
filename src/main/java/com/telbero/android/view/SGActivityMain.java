package com.telbero.android.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telbero.android.app.ControllerFactory;
import com.telbero.android.app11138.R;
import com.telbero.android.controller.provider.SGClientContentProvider;
import com.telbero.android.lib.controller.CrashReporter;
import com.telbero.android.lib.controller.ErrorLogger;
import com.telbero.android.lib.controller.deeplink.DeepLinkHandler;
import com.telbero.android.lib.controller.push.PushNotificationOpener;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.dialog.NavigationListener;
import com.telbero.android.lib.view.custom.dialog.ServerConfigDialog;

/**
 * Main Activity of the application framework. Implements the lifecycle methods and controls
 * interaction with the corresponding controllers.
 */

public class SGActivityMain extends SGActivityAbstract implements NavigationListener {
    /**
     * ID of the last opened notification to avoid application wide opening of notifications for the same message
     * repeatedly.
     */
    private static String lastOpenedNotificationId;

    /**
     * Initialize error logging (make an instance of ErrorLogger and assign it to a variable)
     */
    private void initErrorLogging() {
        // Use the error logger
        this.errorLogger = ErrorLogger.getInstance(this);
        this.errorLogger.setLogUrl("https://api.appvendor.example/applog/error");

        // Use log level "Error"
        this.errorLogger.setLogLevel(Log.ERROR);
    }

    /**
     * Initialize the crash handler that reports crashes. Disabled in debug mode.
     */
    private void initCrashHandler() {
        // In debug mode the default uncaught exception handler is left unchanged.
        if (!this.isDebugMode()) {
            this.crashReporter = CrashReporter.getInstance(this);
            ((CrashReporter) this.crashReporter).setReportUrl("https://api.appvendor.example/applog/crash");
            // This replaces the process-wide default handler, so it covers crashes on every
            // thread, not only in this activity.
            Thread.setDefaultUncaughtExceptionHandler(this.crashReporter);
        }
    }

    /**
     * Load application config for modules using resources.
     */
    private void loadConfig() {
        // Determine if we are on a device with a large screen (tablet) and whether
        // the tablet UI flag is set.

        boolean isTabletApp = (this.isLargeScreen() && isHoneycombOrLater() && this.getResources().getBoolean(R.bool.isTabletApp));
        boolean isDebugMode = this.getResources().getBoolean(R.bool.debug);
        String codeBase = this.getResources().getString(R.string.codeBase);
        String serverApiKey = this.getResources().getString(R.string.serverApiKey);
        String appIdentifier = this.getResources().getString(R.string.appIdentifier);
        String apiUrl = this.getResources().getString(R.string.apiUrl);

        // Called from onCreate before super.onCreate, so this config is already set when the base
        // class onCreate runs.
        this.initConfig(serverApiKey, SGClientContentProvider.getAuthority(), codeBase, isDebugMode, isTabletApp, appIdentifier, apiUrl);
    }

    /**
     * Opens the push notification with the given id.
     *
     * @param notificationId
     *            the id of the notification.
     */
    public void openPushNotification(String notificationId) {
        PushNotificationOpener pushNotificationController = ControllerFactory.getPushNotificationOpener();
        pushNotificationController.setActivity(this);
        pushNotificationController.openNotification(notificationId);
    }

    /**
     * Check if a notification event is waiting in the intent and open it, unless it was opened before.
     * 
     * @return <code>true</code>, if a push notification was found and opened, else <code>false</code>
     */
    protected boolean checkPushMessage() {
        boolean isPushNotification = false;
        Bundle intentExtras = this.getIntent().getExtras();
        if (intentExtras != null) {

            String notificationId = intentExtras.getString("telbero");
            if (notificationId != null) {

                // The id is static and outlives this instance. A recreated activity that receives
                // the same launch intent again does not reopen the same push. A different id
                // always opens.
                if (lastOpenedNotificationId != null && notificationId.equals(lastOpenedNotificationId)) {
                    Log.i(this.logTag, "checkPushMessage => notification with id: " + notificationId + " was already opened.");
                } else {
                    isPushNotification = true;
                    if (this.isDebugMode()) {

                        Toast.makeText(this, "checkPushMessage => open push notification with notificationId: " + notificationId, Toast.LENGTH_LONG).show();
                    }

                    Log.d(this.logTag, "checkPushMessage => open push notification with notificationId: " + notificationId);

                    // Remember last opened notification to avoid double opening
                    lastOpenedNotificationId = notificationId;
                    // The id is stored before opening, so a repeat is blocked even if opening does
                    // not complete.
                    this.openPushNotification(notificationId);
                }
            } else {
                Log.w(this.logTag, "checkPushMessage => no notification found with id: " + notificationId);
            }
        } else {
            Log.i(this.logTag, "checkPushMessage => no notification found.");
        }
        return isPushNotification;
    }

    /**
     * Check if the app was opened via deep link. In that case we handle it.
     */
    protected void handleDeepLink() {
        Intent intent = this.getIntent();

        if (intent != null) {

            Uri deepLinkData = intent.getData();

            // Only intents carrying a data URI count as deep links. Notification intents from
            // GcmIntentService carry only extras.
            if (deepLinkData != null) {
                DeepLinkHandler handler = ControllerFactory.getDeepLinkHandler();
                handler.setActivity(this);
                handler.handle(deepLinkData);
            }

        }
    }

    /**
     * Reads the version name of the app and passes it to the version controller.
     */
    protected void updateAppVersion() {

        // Stays null if the package lookup fails, and null is then passed on to the version
        // controller.
        String appVersion = null;
        try {
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Created once, then reused by later calls such as the one from onConfigCompleted.
        if (this.versionController == null) {
            this.versionController = ControllerFactory.getVersionController();
            this.versionController.setActivity(this);
        }
        if (this.versionController != null) {
            this.versionController.setAppVersion(appVersion);
        }
    }

    /**
     * The {@link ServerConfigDialog} is finished. Start app with the updated config.
     *
     * @param dialog
     *            - The {@link ServerConfigDialog}.
     */
    @Override
    public void onConfigCompleted(ServerConfigDialog dialog) {
        // When the server config dialog is shown, onCreate skips updateAppVersion and startup
        // continues here.
        this.updateAppVersion();
    }

    /**
     * The {@link ServerConfigDialog} was canceled. Close main activity.
     * 
     * @param dialog
     *            - The {@link ServerConfigDialog}.
     */
    @Override
    public void onConfigCanceled(ServerConfigDialog dialog) {
        // Cancelling the server config leaves the activity through the normal Back behavior.
        this.onBackPressed();
    }

    /**
     * This method is called when the activity is started. Initialize the crash handler, error logging and config.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The config is loaded first, so the crash handler knows whether this is a debug build.
        // Logging and config are both ready before super.onCreate.
        this.loadConfig();
        this.initCrashHandler();
        this.initErrorLogging();
        super.onCreate(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles starting an activity multiple times from push notifications. Set received intent and handle
     * notification or deep link.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is set as the current intent of this activity
        Log.i(this.logTag, "call onNewIntent with intent: " + intent);

        super.onNewIntent(intent);
        // Without setIntent, getIntent() keeps returning the first launch intent. The checks below
        // would then read the old extras.
        this.setIntent(intent);

        // A new intent carrying the same id as the last opened one is ignored by checkPushMessage.
        this.checkPushMessage();

        // take care of deep links
        this.handleDeepLink();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
