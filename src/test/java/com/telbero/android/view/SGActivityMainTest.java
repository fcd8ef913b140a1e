/*
 * Robolectric tests drive the main activity through its setup, incoming intents and the server
 * configuration dialog, then check which URL and headers its WebViews last loaded. Private fields
 * of the activity and the Application are read by reflection. WebView state comes from Robolectric
 * shadows. Each test builds its own activity, and resetProcessState clears the process-wide
 * settings afterwards. The dialog helpers idle the main looper after each click so that posted
 * work finishes before any assertion.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.telbero.android.app.ControllerFactory;
import com.telbero.android.app11138.R;
import com.telbero.android.lib.controller.ActivityLifecycleTracker;
import com.telbero.android.lib.controller.CrashReporter;
import com.telbero.android.lib.view.custom.dialog.ServerConfigDialog;
import com.telbero.android.lib.view.custom.layer.SGInterjectionOverlay;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SGActivityMainTest {
    private static final String BASE = "https://api.appvendor.example/apps/11138";

    /**
     * Runs after every test because confirmed dialog values and the installed crash handler are
     * process-wide and would otherwise carry into the next test.
     */
    @After
    public void resetProcessState() {
        ServerConfigDialog.setApiServerUrl(RuntimeEnvironment.getApplication(), null);
        ServerConfigDialog.setAppIdentifier(null);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * The return type is inferred at the call site, so assigning the field to the wrong type
     * throws ClassCastException there. Calls pass both activities and the Application.
     */
    private static <T> T field(Object activity, String name) {
        return ReflectionHelpers.getField(activity, name);
    }

    private static String loadedUrl(SGActivityMain activity) {
        return shadowOf((WebView) field(activity, "contentView")).getLastLoadedUrl();
    }

    /**
     * Inspects the framework Application's own callback list, so a test can see an
     * ActivityLifecycleTracker registered during setup and removed on destroy.
     */
    private static boolean hasTracker(SGActivityMain activity) {
        List<?> callbacks = field(activity.getApplication(), "mActivityLifecycleCallbacks");
        return callbacks.stream().anyMatch(callback -> callback instanceof ActivityLifecycleTracker);
    }

    @Test
    public void mainScreenLoadsStartPageThenHidesSplashScreen() {
        // Both layout subclasses share SGActivityMain, so each must pass the same checks.
        for (Class<? extends SGActivityMain> layout : List.of(SGActivitySmartphone.class, SGActivityTablet.class)) {
            ActivityController<? extends SGActivityMain> controller = Robolectric.buildActivity(layout).setup();
            SGActivityMain activity = controller.get();
            // The field name is the assertion message, so a failure names the view that was not
            // bound.
            for (String view : "mainContentLayout navigationBarLayout menuBarLayout scannerLayout navigationBarAndContentContainer".split(" ")) {
                assertNotNull(view, field(activity, view));
            }
            WebView content = field(activity, "contentView");
            // Without extras or a link, the start page is BASE + "/".
            assertEquals(BASE + "/", loadedUrl(activity));
            Map<String, String> headers = shadowOf(content).getLastAdditionalHttpHeaders();
            assertEquals(activity.getString(R.string.serverApiKey), headers.get("X-Api-Key"));
            assertEquals(activity.getString(R.string.codeBase), headers.get("X-Code-Base"));
            assertEquals("1.0", headers.get("X-App-Version"));

            View splashScreen = field(activity, "splashScreenContainer");
            assertEquals(View.VISIBLE, splashScreen.getVisibility());
            // Robolectric loads no real pages, so the test calls onPageFinished itself. The splash
            // screen must stay visible until this callback runs.
            shadowOf(content).getWebViewClient().onPageFinished(content, BASE + "/");
            assertEquals(View.GONE, splashScreen.getVisibility());

            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
            assertTrue(hasTracker(activity));
            // Pause and stop come first so that destroy follows the normal lifecycle order.
            controller.pause().stop().destroy();
            assertFalse(hasTracker(activity));
        }
    }

    @Test
    public void pushMessageOpensOnceInOverlayThatBackHides() {
        // The extra's value is a page id that is loaded under /push/.
        Intent push = new Intent().putExtra("telbero", "news-7");
        ActivityController<SGActivitySmartphone> controller = Robolectric.buildActivity(SGActivitySmartphone.class, push).setup();
        SGActivityMain activity = controller.get();
        SGInterjectionOverlay overlay = field(activity, "pushOverlayContainer");
        // The overlay's first child is the WebView that shows the pushed page.
        WebView page = (WebView) overlay.getChildAt(0);
        assertTrue(overlay.isShowing());
        assertEquals(BASE + "/push/news-7", shadowOf(page).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.serverApiKey), shadowOf(page).getLastAdditionalHttpHeaders().get("X-Api-Key"));

        // While the overlay is showing, back only hides it and does not finish the activity.
        activity.onBackPressed();
        assertFalse(overlay.isShowing());
        assertFalse(activity.isFinishing());

        // The id is URL-encoded, so "news 8" becomes "news%208".
        controller.newIntent(new Intent().putExtra("telbero", "news 8"));
        assertTrue(overlay.isShowing());
        assertEquals(BASE + "/push/news%208", shadowOf(page).getLastLoadedUrl());
        overlay.hide();
        // Delivering an id that was already shown does not reopen the overlay, even after it was
        // hidden.
        controller.newIntent(new Intent().putExtra("telbero", "news 8"));
        assertFalse(overlay.isShowing());
    }

    @Test
    public void deepLinkLoadsItsPageFirstAndOnNewIntent() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("telbero11138://product/42?size=m"));
        // The manifest must route this custom-scheme link to exactly two activities.
        assertEquals(2, RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0).size());
        ActivityController<SGActivitySmartphone> controller = Robolectric.buildActivity(SGActivitySmartphone.class, link).setup();
        // Everything after the scheme is appended to BASE: "product/42?size=m" becomes BASE +
        // "/product/42?size=m".
        assertEquals(BASE + "/product/42?size=m", loadedUrl(controller.get()));

        // A link with nothing after the scheme goes back to the start page.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("telbero11138://")));
        assertEquals(BASE + "/", loadedUrl(controller.get()));
        // Unlike a repeated push id, a repeated deep link is loaded again.
        controller.newIntent(link);
        assertEquals(BASE + "/product/42?size=m", loadedUrl(controller.get()));
    }

    /** Shows the dialog on the activity the way its onCreate does in a debug build. */
    private static AlertDialog showServerConfigDialog(SGActivityMain activity) {
        new ServerConfigDialog().show(activity.getSupportFragmentManager(), "SGServerConfigDialog");
        // Without this call the fragment transaction stays pending, and getLatestDialog would not
        // yet return the dialog.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Fills both fields, then presses OK. Idling the looper lets the posted reload and settings
     * writes finish first.
     */
    private static void confirm(AlertDialog dialog, String apiServerUrl, String appIdentifier) {
        ((EditText) dialog.findViewById(R.id.etApiServerUrl)).setText(apiServerUrl);
        ((EditText) dialog.findViewById(R.id.etAppIdentifier)).setText(appIdentifier);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void serverConfigDialogStartsAppOnNewValues() {
        SGActivityMain activity = Robolectric.buildActivity(SGActivitySmartphone.class).setup().get();
        AlertDialog dialog = showServerConfigDialog(activity);
        assertEquals("https://api.appvendor.example/apps", ((EditText) dialog.findViewById(R.id.etApiServerUrl)).getText().toString());
        dialog.findViewById(R.id.cbShowServerConfigDialog).performClick();
        confirm(dialog, "https://staging.example/apps", "42");

        assertEquals("https://staging.example/apps/42/", loadedUrl(activity));
        SharedPreferences settings = ControllerFactory.getSettings();
        assertEquals("https://staging.example/apps", settings.getString("sg_api_server_url", null));
        assertEquals("42", settings.getString("sg_app_identifier", null));
        // The default of 1 makes the assertion fail if the key was never written.
        assertEquals(0, settings.getInt("show_server_config_dialog", 1));

        // Confirming empty fields falls back to the defaults, so BASE + "/" is loaded again.
        confirm(showServerConfigDialog(activity), "", "");
        assertEquals(BASE + "/", loadedUrl(activity));
    }

    @Test
    public void cancelingServerConfigDialogFinishesActivity() {
        SGActivityMain activity = Robolectric.buildActivity(SGActivitySmartphone.class).setup().get();
        // Cancel finishes the activity instead of starting the app.
        showServerConfigDialog(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(SGActivitySmartphone.class).setup().get();
        // Dismissing the dialog with back has the same effect as Cancel.
        showServerConfigDialog(activity).onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
