/*
 * Robolectric tests check that the startup page starts the phone or tablet main activity to match
 * the screen size. In each case it disables the other activity's component and finishes itself.
 * The third test runs a launch on a normal screen first and then switches to a large screen. The
 * later launch must still start the tablet activity, even though the earlier launch disabled it.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SGStartupPageTest {
    @Test
    public void phoneStartsSmartphoneLayout() {
        assertLaunches(SGActivitySmartphone.class, SGActivityTablet.class);
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenStartsTabletLayout() {
        assertLaunches(SGActivityTablet.class, SGActivitySmartphone.class);
    }

    @Test
    public void laterLaunchOnLargeScreenStartsEnabledTabletLayout() {
        Robolectric.buildActivity(SGStartupPage.class).setup();
        // "+large" adds to the current qualifiers instead of replacing them.
        RuntimeEnvironment.setQualifiers("+large");
        assertLaunches(SGActivityTablet.class, SGActivitySmartphone.class);
    }

    private static void assertLaunches(Class<?> started, Class<?> disabled) {
        Activity page = Robolectric.buildActivity(SGStartupPage.class).setup().get();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(started.getName(), next.getComponent().getClassName());
        // A non-null resolve shows that the started component is enabled, which covers a
        // re-enabled tablet activity.
        assertNotNull(page.getPackageManager().resolveActivity(next, 0));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                page.getPackageManager().getComponentEnabledSetting(new ComponentName(page, disabled.getName())));
        assertTrue(page.isFinishing());
    }
}
