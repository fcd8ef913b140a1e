package com.telbero.android.lib.controller.layout;

/**
 * Told when the layout's content has loaded.
 */
public interface LayoutCallbacks {
    void onLayoutLoaded();
}
