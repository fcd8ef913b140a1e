package com.telbero.android.app;

import android.app.Application;

/**
 * The application of this app. Hands itself to the {@link ControllerFactory} on start.
 */
public class SGApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ControllerFactory.setContext(this);
    }
}
