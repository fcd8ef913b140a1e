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
 * The main smartphone activity of the application framework. Inherits all logic from super class
 * {@link SGActivityMain} and provides the layout for smartphones. For the tablet layout see class
 * {@link SGActivityTablet}.
 */
public class SGActivitySmartphone extends SGActivityMain implements LayoutCallbacks {
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs SGActivityMain.onCreate, which sets up crash handling, logging and config before
        // the layout is inflated.
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.a_smartphone_main_layout);

        // These fields are filled from the smartphone layout ids before setupLayout is called.
        // SGActivityTablet fills the same fields from its own ids.
        this.mainContentLayout = (FrameLayout) this.findViewById(R.id.flMainContentSmartphone);
        this.navigationBarLayout = (FrameLayout) this.findViewById(R.id.flNavigationBarSmartphone);
        this.menuBarLayout = (FrameLayout) this.findViewById(R.id.flMenuBarSmartphone);
        this.scannerLayout = (FrameLayout) this.findViewById(R.id.flScannerSmartphone);
        this.navigationBarAndContentContainer = (ViewGroup) this.findViewById(R.id.navigationBarAndContentContainerSmartphone);
        this.splashScreenContainer = (SGSplashScreenContainer) this.findViewById(R.id.sgSplashScreenContainerSmartphone);
        this.pushOverlayContainer = (SGInterjectionOverlay) this.findViewById(R.id.sgPushOverlayContainerSmartphone);
        super.setupLayout();

        // Runs after setupLayout, on the intent that launched this activity. Later intents arrive
        // through onNewIntent.
        this.checkPushMessage();

        // take care of deep links
        this.handleDeepLink();

        this.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));

        if (this.isDebugMode()) {
            // Show a popup to edit the api server & application identifier in debug mode.
            // But only if it is the first launch or the preference is set.

            if (ControllerFactory.getSettings().getInt("show_server_config_dialog", 1) == 1 && savedInstanceState == null) {
                // Shown only on a fresh start with no saved state while the setting is 1, which is
                // also its default when never written. updateAppVersion then waits for
                // onConfigCompleted.
                ServerConfigDialog serverConfigDialog = new ServerConfigDialog();
                serverConfigDialog.show(this.getSupportFragmentManager(), "SGServerConfigDialog");
            } else if (this.getSupportFragmentManager().findFragmentByTag("SGServerConfigDialog") == null) {
                // Reuses the stored values. A key that was never saved yields an empty string.
                // A dialog restored after a rotation still ends in onConfigCompleted instead.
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
