// Stand-in for Play Core's dialog wrapper activity (com.google.android.play:core-common): it sends the
// confirmation intent, reports the result to the result receiver and finishes.
package com.google.android.play.core.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;
import android.os.ResultReceiver;

public class PlayCoreDialogWrapperActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PendingIntent confirmation = getIntent().getParcelableExtra("confirmation_intent");
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        int resultCode = RESULT_OK;
        try {
            // Reports at once rather than waiting for the dialog's result as the real activity
            // does.
            confirmation.send();
        } catch (PendingIntent.CanceledException e) {
            resultCode = RESULT_CANCELED;
        }
        receiver.send(resultCode, new Bundle());
        finish();
    }
}
