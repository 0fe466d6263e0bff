package androidx.appcompat.widget;

import android.view.View;

import com.torvotia.general.ui.NativeSplashActivity;

/**
 * NativeSplashActivity's delayed task: shows the back button.
 */
public final class b_2 implements Runnable {
    private final View view;

    public b_2(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        NativeSplashActivity.showView(view);
    }
}
