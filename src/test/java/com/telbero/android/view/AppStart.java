/*
 * Runs the app's start under Robolectric. It builds the startup page, takes the activity that page
 * launches and builds it with the same intent. It then prints which activity started, the first
 * content URL, whether the splash screen is gone and whether the server config dialog is showing.
 * It asserts nothing; the printed line is the result.
 */
package com.telbero.android.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The start, with Robolectric as the host: {@code mvn -B test -Dtest=AppStart}. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void phone() throws Exception {
        start("phone");
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreen() throws Exception {
        start("large screen");
    }

    @SuppressWarnings("unchecked")
    private static void start(String screen) throws Exception {
        Activity startupPage = Robolectric.buildActivity(SGStartupPage.class).setup().get();
        Intent started = shadowOf(startupPage).getNextStartedActivity();
        // The class comes from the launched intent, so each screen size follows the startup page's
        // own choice of main activity.
        Class<? extends Activity> mainClass = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(mainClass, started).setup().get();

        WebView contentView = ReflectionHelpers.getField(main, "contentView");
        String url = shadowOf(contentView).getLastLoadedUrl();
        // Without a loaded URL the content has not started, so the splash screen is left as it is
        // and reported as showing.
        if (url != null) { // a device's WebView reports the finished page by itself
            shadowOf(contentView).getWebViewClient().onPageFinished(contentView, url);
        }
        View splashScreen = ReflectionHelpers.getField(main, "splashScreenContainer");
        // The dialog is found by its fragment tag, "SGServerConfigDialog".
        boolean configDialog = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("SGServerConfigDialog") != null;
        System.out.println(screen + ": started " + mainClass.getSimpleName() + ", content " + url
                + ", splash screen " + (splashScreen.getVisibility() == View.VISIBLE ? "showing" : "gone")
                + (configDialog ? ", server config dialog showing (debug build)" : ""));
    }
}
