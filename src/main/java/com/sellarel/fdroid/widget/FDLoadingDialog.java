package com.sellarel.fdroid.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with an optional message.
 */
public class FDLoadingDialog extends Dialog {

    public FDLoadingDialog(Activity activity, int theme, String msg) {
        super(activity, theme);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(activity));
        if (msg != null) {
            TextView text = new TextView(activity);
            text.setText(msg);
            layout.addView(text);
        }
        setContentView(layout);
    }
}
