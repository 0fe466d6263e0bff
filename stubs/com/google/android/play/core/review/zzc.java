// Stand-in for Play Core's review flow result receiver (com.google.android.play:review): any result
// completes the flow's task.
package com.google.android.play.core.review;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import tasks.PlayTaskSource;

public class zzc extends ResultReceiver {
    private final PlayTaskSource<Object> source;

    @SuppressWarnings("unchecked")
    public zzc(Handler handler, PlayTaskSource<?> source) {
        super(handler);
        this.source = (PlayTaskSource<Object>) source;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        source.task.setResult(null);
    }
}
