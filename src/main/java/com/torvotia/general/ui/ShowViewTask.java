/*
 * Keeps the view until run, then hands it to NativeSplashActivity.showView on whatever thread runs
 * it.
 */
package com.torvotia.general.ui;

import android.view.View;

/**
 * NativeSplashActivity's delayed task: shows the back button.
 */
public final class ShowViewTask implements Runnable {
    private final View view;

    public ShowViewTask(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        NativeSplashActivity.showView(view);
    }
}
