package com.telbero.android.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.telbero.android.app11138.R;

/**
 * An activity that decides which layout mode (smartphone or tablet) to use.
 * Checks screen size, API level and the tablet flag, disables one of
 * {@link SGActivitySmartphone} and {@link SGActivityTablet} and launches the
 * other one.
 */
public class SGStartupPage extends Activity {
	/**
	 * Enables or disables the given {@code activityClass}; a disabled activity can no longer be
	 * launched.
	 * 
	 * @param context
	 *            the application {@link Context}.
	 * @param activityClass
	 *            the class of the activity to enable or disable.
	 * @param enabled
	 *            whether the activity is enabled.
	 */
	private void setActivityEnabled(Context context, Class<? extends Activity> activityClass, boolean enabled) {
		// The state persists across launches, so the activity to start is enabled again each time.
		// DONT_KILL_APP keeps the current process running.
		if (context != null && activityClass != null) {
			PackageManager pm = context.getPackageManager();
			
			pm.setComponentEnabledSetting(new ComponentName(context, activityClass), enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
	}
	
	private static boolean isSdkAtLeast(int sdkVersionCode) {
		return Build.VERSION.SDK_INT >= sdkVersionCode;
	}
	
	private boolean isScreenLayoutAtLeast(final int sizeLayoutId) {
		return (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= sizeLayoutId;
	}
	
	private static boolean isHoneycombOrLater() {
		return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB);
	}
	
	private boolean isLargeScreen() {
		return isScreenLayoutAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	
	/**
	 * Disables {@link SGActivitySmartphone} and starts {@link SGActivityTablet}.
	 */
	public void launchTabletLayout() {
		// Used when the tablet test passes: the smartphone activity is disabled and the tablet
		// activity is started.
		this.setActivityEnabled(this, SGActivitySmartphone.class, false);
		this.setActivityEnabled(this, SGActivityTablet.class, true);
		
		Intent startIntent = new Intent(this.getBaseContext(), SGActivityTablet.class);
		this.startIntent(startIntent, null);
	}
	
	/**
	 * Starts a new activity specified by the given {@link Intent}.
	 * 
	 * @param startIntent
	 *            the {@link Intent}.
	 * @param extras
	 *            a {@link Bundle} of extras containing data to send to the new activity.
	 */
	protected void startIntent(Intent startIntent, Bundle extras) {
		if (startIntent != null) {
			if (extras != null) {
				startIntent.putExtras(extras);
			}
			
			// finish() right after starting removes this page from the back stack, so Back does
			// not return to it.
			this.startActivityForResult(startIntent, 0);
			this.finish();
		}
	}
	
	/**
	 * Disables {@link SGActivityTablet} and starts {@link SGActivitySmartphone}.
	 */
	public void launchSmartphoneLayout() {
		// Used when the tablet test fails: the tablet activity is disabled and the smartphone
		// activity is started.
		this.setActivityEnabled(this, SGActivityTablet.class, false);
		this.setActivityEnabled(this, SGActivitySmartphone.class, true);
		
		Intent startIntent = new Intent(this.getBaseContext(), SGActivitySmartphone.class);
		this.startIntent(startIntent, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Decide based on screen size and UI settings which layout to start.
		final boolean isTabletApp = (this.isLargeScreen() && isHoneycombOrLater() && this.getResources().getBoolean(R.bool.isTabletApp));
		
		// Same test as GcmIntentService.configureTabletMode, so notifications open the activity
		// left enabled here. A true result leads to SGActivityTablet.
		if (isTabletApp) {
			this.launchTabletLayout();
		} else {
			this.launchSmartphoneLayout();
		}
	}
}
