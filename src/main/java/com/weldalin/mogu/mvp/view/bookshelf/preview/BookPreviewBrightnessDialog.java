/*
 * Shows a popup whose seek bar tracks the hosting activity's window brightness as a fraction of
 * the bar's maximum. On creation the bar is placed from the current brightness. Each later
 * progress change is turned back into a fraction, applied to the activity and stored in AppCache
 * under the key BookPreviewBrightness.
 */
package com.weldalin.mogu.mvp.view.bookshelf.preview;

import android.app.Activity;
import android.content.Context;
import android.widget.SeekBar;

import com.sellarel.view.rsb.RangeSeekBar;
import com.lxj.xpopup.impl.PartShadowPopupView;
import com.weldalin.mogu.R;
import com.weldalin.mogu.mvp.model.cache.AppCache;
import com.weldalin.mogu.tool.util.Brightness;

public class BookPreviewBrightnessDialog extends PartShadowPopupView {
    public BookPreviewBrightnessDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        RangeSeekBar seekBar = findViewById(R.id.seek);
        // Brightness is read as a fraction and scaled to the bar range, so 0.4 with a max of 100
        // gives progress 40. The cast requires the popup's context to be an Activity.
        seekBar.setProgress((int) (Brightness.getActivityBrightness((Activity) getContext()) * seekBar.getMax()));
        // The listener is registered only after the initial setProgress, so placing the bar does
        // not call this listener or write brightness back.
        seekBar.setOnSeekBarChangeListener(new RangeSeekBar.SimpleSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Float division is required here; integer division would give 0 for every
                // position below max. For example, progress 25 of 100 gives 0.25.
                float percent = progress / (float) seekBar.getMax();
                setBrightness(percent);
            }
        });
    }

    /**
     * Applying and storing happen in one place, so the cached value is the last fraction this
     * dialog applied.
     */
    private void setBrightness(float percent) {
        Brightness.setActivityBrightness((Activity) getContext(), percent);
        AppCache.putFloat("BookPreviewBrightness", percent);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_book_preview_brightness;
    }
}
