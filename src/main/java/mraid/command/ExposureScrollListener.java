/*
 * Calls controller.g(false) on every scroll change of the ViewTreeObserver it is added to. It does
 * not register itself, so the caller adds and removes it.
 */
package mraid.command;

import android.view.ViewTreeObserver;

import com.pubmatic.sdk.webrendering.mraid.g_2;

/**
 * Tells the creative its exposure again whenever the page scrolls.
 */
public class ExposureScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    public final g_2 controller;

    public ExposureScrollListener(g_2 controller) {
        this.controller = controller;
    }

    @Override
    public void onScrollChanged() {
        controller.g(false);
    }
}
