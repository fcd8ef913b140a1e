package com.telbero.android.view;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telbero.android.app.ControllerFactory;
import com.telbero.android.app11138.R;
import com.telbero.android.lib.controller.ActivityLifecycleTracker;
import com.telbero.android.lib.controller.layout.LayoutCallbacks;
import com.telbero.android.lib.view.custom.container.SGSplashScreenContainer;
import com.telbero.android.lib.view.custom.dialog.ServerConfigDialog;
import com.telbero.android.lib.view.custom.layer.SGInterjectionOverlay;

/**
 * The tablet version of the main activity. See {@link SGActivitySmartphone} for basic description.
 */
public class SGActivityTablet extends SGActivityMain implements LayoutCallbacks {
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate sets up crash handling, logging and config before the tablet layout is
        // inflated.
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.a_tablet_main_layout);

        // Same fields as in SGActivitySmartphone, filled from the tablet layout ids before
        // setupLayout.
        this.mainContentLayout = (FrameLayout) this.findViewById(R.id.flMainContentTablet);
        this.navigationBarLayout = (FrameLayout) this.findViewById(R.id.flNavigationBarTablet);
        this.menuBarLayout = (FrameLayout) this.findViewById(R.id.flMenuBarTablet);
        this.scannerLayout = (FrameLayout) this.findViewById(R.id.flScannerTablet);
        this.navigationBarAndContentContainer = (ViewGroup) this.findViewById(R.id.navigationBarAndContentContainerTablet);
        this.splashScreenContainer = (SGSplashScreenContainer) this.findViewById(R.id.sgSplashScreenContainerTablet);
        this.pushOverlayContainer = (SGInterjectionOverlay) this.findViewById(R.id.sgPushOverlayContainerTablet);

        super.setupLayout();

        // Runs after setupLayout, on the launch intent. Later intents go through onNewIntent.
        this.checkPushMessage();

        // take care of deep links
        this.handleDeepLink();

        this.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));

        if (this.isDebugMode()) {
            // Show a popup to edit the api server & application identifier in debug mode.
            // But only if it is the first launch or the preference is set.

            if (ControllerFactory.getSettings().getInt("show_server_config_dialog", 1) == 1 && savedInstanceState == null) {
                // Shown only on a fresh start while the setting is 1, its default. Startup then
                // continues in onConfigCompleted.
                ServerConfigDialog serverConfigDialog = new ServerConfigDialog();
                serverConfigDialog.show(this.getSupportFragmentManager(), "SGServerConfigDialog");
            } else if (this.getSupportFragmentManager().findFragmentByTag("SGServerConfigDialog") == null) {
                // Keys that were never stored yield empty strings here. A dialog restored after a
                // rotation still ends in onConfigCompleted instead.
                ServerConfigDialog.setApiServerUrl(this, ControllerFactory.getSettings().getString("sg_api_server_url", ""));
                ServerConfigDialog.setAppIdentifier(ControllerFactory.getSettings().getString("sg_app_identifier", ""));
                this.updateAppVersion();
            }
        } else {
            // In a release build we don't need the ServerConfigDialog since
            // everything is preconfigured. So we can start loading the layout.
            this.updateAppVersion();
        }
    }
}
