package com.telbero.android.lib.view.custom.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * A layer above the content that shows a page, such as the one of a push message, in its own
 * {@link WebView}.
 */
public class SGInterjectionOverlay extends FrameLayout {
    private final WebView webView;

    public SGInterjectionOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.webView = new WebView(context);
        this.addView(this.webView);
    }

    public void show(String url, Map<String, String> headers) {
        this.webView.loadUrl(url, headers);
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    public boolean isShowing() {
        return this.getVisibility() == VISIBLE;
    }
}
