/*
 * Dialog that shows only an indeterminate progress spinner, tinted with a fixed colour, over the
 * bg_dialog window background.
 */
package com.torvotia.general.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.torvotia.general.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#00beb3")));
        progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
        setContentView(progressBar);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Setting this in onStart, each time the dialog starts, stops both the back key and
        // outside touches from dismissing it.
        setCancelable(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        }
    }
}
