// Stand-in for Play Core's ReviewInfo (com.google.android.play:review), with its obfuscated accessors.
package com.google.android.play.core.review;

import android.app.PendingIntent;

public class ReviewInfo {
    private final PendingIntent confirmationIntent;
    private final boolean noOp;

    public ReviewInfo(PendingIntent confirmationIntent, boolean noOp) {
        this.confirmationIntent = confirmationIntent;
        this.noOp = noOp;
    }

    /** The confirmation intent that the wrapper activity launches. */
    public PendingIntent e() {
        return confirmationIntent;
    }

    /** True when the flow needs no dialog. */
    public boolean f() {
        return noOp;
    }
}
