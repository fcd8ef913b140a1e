package com.telbero.android.lib.view.custom.dialog;

/**
 * Told how the {@link ServerConfigDialog} was left.
 */
public interface NavigationListener {
    void onConfigCompleted(ServerConfigDialog dialog);

    void onConfigCanceled(ServerConfigDialog dialog);
}
