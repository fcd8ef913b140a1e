package com.telbero.android.lib.push;

/**
 * Marks the component that handles the app's push messages.
 */
public interface PushMessageListener {
}
