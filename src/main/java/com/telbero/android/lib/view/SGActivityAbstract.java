package com.telbero.android.lib.view;

import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.telbero.android.lib.controller.ErrorLogger;
import com.telbero.android.lib.controller.VersionController;
import com.telbero.android.lib.controller.layout.LayoutCallbacks;
import com.telbero.android.lib.view.custom.container.SGSplashScreenContainer;
import com.telbero.android.lib.view.custom.dialog.ServerConfigDialog;
import com.telbero.android.lib.view.custom.layer.SGInterjectionOverlay;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the main activities: keeps the app's config, puts the content view (a {@link WebView})
 * into the main content layout and loads the app's pages from the API server into it.
 */
public abstract class SGActivityAbstract extends FragmentActivity implements LayoutCallbacks {
    protected String logTag = this.getClass().getSimpleName();
    protected ErrorLogger errorLogger;
    protected Thread.UncaughtExceptionHandler crashReporter;
    protected VersionController versionController;

    protected FrameLayout mainContentLayout;
    protected FrameLayout navigationBarLayout;
    protected FrameLayout menuBarLayout;
    protected FrameLayout scannerLayout;
    protected ViewGroup navigationBarAndContentContainer;
    protected SGSplashScreenContainer splashScreenContainer;
    protected SGInterjectionOverlay pushOverlayContainer;

    private String serverApiKey;
    private String contentAuthority;
    private String codeBase;
    private boolean isDebugMode;
    private boolean isTabletApp;
    private String appIdentifier;
    private String apiUrl;

    private WebView contentView;
    private String appVersion;
    private boolean isStarted;
    /**
     * The page that the start loads; a deep link that arrives before the start replaces it.
     */
    private String firstPath = "/";

    protected void initConfig(String serverApiKey, String contentAuthority, String codeBase, boolean isDebugMode, boolean isTabletApp, String appIdentifier, String apiUrl) {
        this.serverApiKey = serverApiKey;
        this.contentAuthority = contentAuthority;
        this.codeBase = codeBase;
        this.isDebugMode = isDebugMode;
        this.isTabletApp = isTabletApp;
        this.appIdentifier = appIdentifier;
        this.apiUrl = apiUrl;
    }

    protected boolean isDebugMode() {
        return this.isDebugMode;
    }

    protected boolean isLargeScreen() {
        return (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    protected static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * @return the API server URL set in the {@link ServerConfigDialog}, else the configured one.
     */
    public String getApiServerUrl() {
        String url = ServerConfigDialog.getApiServerUrl();
        return TextUtils.isEmpty(url) ? this.apiUrl : url;
    }

    /**
     * @return the app identifier set in the {@link ServerConfigDialog}, else the configured one.
     */
    public String getAppIdentifier() {
        String identifier = ServerConfigDialog.getAppIdentifier();
        return TextUtils.isEmpty(identifier) ? this.appIdentifier : identifier;
    }

    private String getContentUrl(String path) {
        return this.getApiServerUrl() + "/" + this.getAppIdentifier() + path;
    }

    private Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Api-Key", this.serverApiKey);
        headers.put("X-Code-Base", this.codeBase);
        if (this.appVersion != null) {
            headers.put("X-App-Version", this.appVersion);
        }
        return headers;
    }

    /**
     * Puts the content view into the main content layout.
     */
    protected void setupLayout() {
        this.contentView = new WebView(this);
        this.contentView.getSettings().setJavaScriptEnabled(true);
        this.contentView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                SGActivityAbstract.this.onLayoutLoaded();
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                SGActivityAbstract.this.errorLogger.log(Log.ERROR, SGActivityAbstract.this.logTag, "loading " + failingUrl + " failed: " + errorCode + " " + description);
            }
        });
        this.mainContentLayout.addView(this.contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Starts the app with the given version: loads the first page into the content view.
     */
    public void startContent(String appVersion) {
        this.appVersion = appVersion;
        this.isStarted = true;
        this.loadContent(this.firstPath);
    }

    /**
     * Loads the page into the content view, or makes it the first page if the app has not started.
     */
    public void loadContent(String path) {
        if (this.isStarted) {
            this.contentView.loadUrl(this.getContentUrl(path), this.getHeaders());
        } else {
            this.firstPath = path;
        }
    }

    /**
     * Shows the page in the push overlay.
     */
    public void showInterjection(String path) {
        this.pushOverlayContainer.show(this.getContentUrl(path), this.getHeaders());
    }

    @Override
    public void onLayoutLoaded() {
        this.splashScreenContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (this.pushOverlayContainer != null && this.pushOverlayContainer.isShowing()) {
            this.pushOverlayContainer.hide();
        } else {
            super.onBackPressed();
        }
    }
}
