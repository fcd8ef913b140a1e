/*
 * Tests the push path under Robolectric. A message with the GCM receive action is sent as an
 * ordered broadcast, the receiver must start GcmIntentService, the service is run on the started
 * intent, and the wake lock must be released afterwards. Each message must yield one notification,
 * keyed by its id as tag and the id's hash code as number. It carries the title and text from the
 * extras and opens the phone activity, or on a large screen the tablet one, with the id as an
 * extra.
 */
package com.telbero.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.telbero.android.view.SGActivitySmartphone;
import com.telbero.android.view.SGActivityTablet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = this.app.getSystemService(NotificationManager.class);

    private static Intent message(String id, String title) {
        // The text is always the title plus " text", so the assertions can derive both from the
        // title alone.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("telbero", id).putExtra("title", title).putExtra("text", title + " text");
    }

    /** Delivers the message as GCM does and runs the service that the receiver starts. */
    private void receive(Intent message) {
        // The package name is added as the category and the broadcast is ordered, matching how GCM
        // delivers and letting the receiver set a result code.
        this.app.sendOrderedBroadcast(message.addCategory(this.app.getPackageName()), null);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(this.app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work synchronously, so the notification exists when this
        // returns.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        // The wake lock taken by startWakefulService must be released once the service has
        // finished.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private Notification assertOneNotification(String id, String title, Class<?> opens) {
        assertEquals(1, shadowOf(this.notifications).size());
        // Looked up by the tag and number the service is expected to use, so a notification posted
        // under another key is not found.
        Notification notification = shadowOf(this.notifications).getNotification(id, id.hashCode());
        assertEquals(title, shadowOf(notification).getContentTitle());
        assertEquals(title + " text", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(opens.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("telbero"));
        return notification;
    }

    @Test
    public void pushMessageBecomesNotificationThatOpensMainActivity() {
        this.receive(message("sale-1", "Sale"));
        this.assertOneNotification("sale-1", "Sale", SGActivitySmartphone.class);
        // The same id again still leaves one notification, now with the new title, so a repeat
        // replaces rather than adds.
        this.receive(message("sale-1", "Sale ends"));
        this.assertOneNotification("sale-1", "Sale ends", SGActivitySmartphone.class);
    }

    @Test
    @Config(qualifiers = "large")
    public void onLargeScreenNotificationOpensTabletActivity() {
        this.receive(message("sale-2", "Sale"));
        this.assertOneNotification("sale-2", "Sale", SGActivityTablet.class);
    }

    @Test
    public void messagesWithoutIdOrOfOtherTypesPostNothing() {
        // A missing id, a send_error and a deleted_messages message each must post nothing.
        this.receive(message(null, "No id"));
        this.receive(message("sale-3", "Error").putExtra("message_type", "send_error"));
        this.receive(message("sale-3", "Deleted").putExtra("message_type", "deleted_messages"));
        assertEquals(0, shadowOf(this.notifications).size());
    }
}
