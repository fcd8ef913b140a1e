package com.telbero.android.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telbero.android.app11138.R;
import com.telbero.android.lib.push.PushMessageListener;
import com.telbero.android.view.SGActivitySmartphone;
import com.telbero.android.view.SGActivityTablet;

/**
 * This {@link IntentService} does the actual handling of the GCM message.
 * {@link GcmBroadcastReceiver} holds a partial wake lock for this service
 * while the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService implements PushMessageListener {

    /**
     * Fetched again on every showNotification call.
     */
    private NotificationManager notificationManager;

    /**
     * Set by configureTabletMode right before each notification is built. It decides which main
     * activity the notification opens.
     */
    private boolean isTablet;

    protected String logTag = this.getClass().getSimpleName();

    /**
     * Constructor
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Check if we are on a device with a large screen and if the application
     * has enabled a dedicated tablet UI.
     */
    private void configureTabletMode() {

        // Is it a tablet device with the userinterface enabled?
        // => Large screen size + API level >= 11 + config flag is set true.

        if (this.isLargeScreen() && isHoneycombOrLater() && this.getResources().getBoolean(R.bool.isTabletApp)) {
            // This must stay the same test as in SGStartupPage.onCreate, so the notification
            // targets the activity that startup left enabled.
            this.isTablet = true;
        } else {
            this.isTablet = false;
        }
    }

    /**
     * Simply display the notification with the intent.
     * 
     * @param intentExtras
     *            the extras of the received push message.
     */
    @SuppressWarnings({ "deprecation", "unused" })
    private void showNotification(Bundle intentExtras) {

        this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // NOTE Each notification must have a different unique notificationId
        // (!)

        String notificationId = intentExtras.getString("telbero");

        // Without a "telbero" id nothing is shown. The id also serves as the notification tag,
        // and its hashCode is used as the request code.
        if (notificationId != null) {

            NotificationCompat.Builder builder;
            String messageTitle = intentExtras.getString("title");
            String messageBody = intentExtras.getString("text");

            Intent intent = null;
            Bundle extras = new Bundle();
            // Only the id is forwarded. SGActivityMain.checkPushMessage reads it back under the
            // same "telbero" key.
            extras.putString("telbero", notificationId);

            Log.i(this.logTag, "building notification with notificationId: " + notificationId);

            if (this.isTablet) {
                intent = new Intent(this, SGActivityTablet.class);
            } else {
                intent = new Intent(this, SGActivitySmartphone.class);
            }

            intent.putExtras(extras);
            // SINGLE_TOP with CLEAR_TOP reuses a running main activity. That activity then gets
            // the id through onNewIntent instead of onCreate.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Use a static int based on the notification id to identify the
            // PendingIntent.
            PendingIntent pIntent = PendingIntent.getActivity(this, notificationId.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT
                    | PendingIntent.FLAG_UPDATE_CURRENT);
            builder = new NotificationCompat.Builder(this).setContentTitle(messageTitle).setContentText(messageBody).setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.telbero_icon));

            // KITKAT (API 19) and lower get the full app icon. API 20 and up get the cart icon.
            if (isPreLollipop()) {
                builder.setSmallIcon(R.drawable.telbero_icon);
            } else {
                builder.setSmallIcon(R.drawable.push_shopping_cart_icon);
            }

            builder.setContentIntent(pIntent);
            Notification newNotification = builder.build();
            // Tag plus hashCode as id means a second push with the same id replaces the earlier
            // notification instead of adding one. Two different ids whose hashes collide still
            // differ by tag.
            this.notificationManager.notify(notificationId, notificationId.hashCode(), newNotification);
        } else {
            Log.w(this.logTag, "can not perform sendNotificationTest() => notificationId is null.");
        }
    }
    
    private static boolean isSdkAtLeast(int sdkVersionCode) {
		return Build.VERSION.SDK_INT >= sdkVersionCode;
	}
	
	private static boolean isPreLollipop() {
		// True for API 19 and below, so API 20 already counts as not pre-Lollipop here.
		return Build.VERSION_CODES.KITKAT >= Build.VERSION.SDK_INT;
	}
	
	private boolean isScreenLayoutAtLeast(final int sizeLayoutId) {
		// Keeps only the size bits. The size constants rise with screen size, so ">= LARGE" also
		// accepts XLARGE.
		return (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= sizeLayoutId;
	}
	
	private static boolean isHoneycombOrLater() {
		return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB);
	}
	
	private boolean isLargeScreen() {
		return isScreenLayoutAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {

        Log.i(this.logTag, "GCMIntentService - onHandleIntent");

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Only MESSAGE_TYPE_MESSAGE produces a notification. Error and deleted types are only
        // logged, and any other type is ignored.
        if (!extras.isEmpty()) { // Check if we have got a message
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.e(this.logTag, "PushMessageType : Error");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.i(this.logTag, "PushMessageType : Deleted");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(this.logTag, "It is regular message type. Send notification...");

                // Tablet mode is re-evaluated for every message, before the target activity is
                // chosen.
                this.configureTabletMode();
                this.showNotification(extras);
            }
        }
        // Runs on every path through this method, so the wake lock from GcmBroadcastReceiver is
        // released even when no notification is shown.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
