package com.telbero.android.lib.view.custom.container;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The splash screen: the app icon centred on a plain background, shown until the content has
 * loaded.
 */
public class SGSplashScreenContainer extends FrameLayout {
    public SGSplashScreenContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundColor(Color.WHITE);
        ImageView icon = new ImageView(context);
        icon.setImageResource(context.getApplicationInfo().icon);
        this.addView(icon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
