/*
 * Lets the user choose a text size from a fixed list of ten sizes, using a seek bar whose
 * positions are indices into that list. The bar labels each position with its size. Each progress
 * change passes the size at that index to BookPreviewAction.changeTextSize. On creation the bar is
 * moved to the index of the action's current size.
 */
package com.weldalin.mogu.mvp.view.bookshelf.preview;

import android.content.Context;
import android.widget.SeekBar;

import com.sellarel.view.rsb.RangeSeekBar;
import com.lxj.xpopup.impl.PartShadowPopupView;
import com.weldalin.mogu.R;
import com.weldalin.mogu.tool.util.Lists;

import java.util.List;

public class BookPreviewTextSizeDialog extends PartShadowPopupView {
    private final BookPreviewAction mAction;

    public BookPreviewTextSizeDialog(Context context, BookPreviewAction action) {
        super(context);
        mAction = action;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Seek bar positions index this list, so progress 3 gives size 15.
        final List<Integer> sizes = Lists.newList(10, 12, 14, 15, 16, 18, 19, 20, 22, 24);
        RangeSeekBar seekBar = findViewById(R.id.seek);
        // Labels are read from the same list, so the bar's positions must run from 0 to 9 or
        // get(i) goes past the end.
        seekBar.setSeekBarTextCreater(i -> String.valueOf(sizes.get(i)));
        seekBar.setOnSeekBarChangeListener(new RangeSeekBar.SimpleSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int size = sizes.get(progress);
                mAction.changeTextSize(size);
            }
        });
        // The current size is truncated to int before it is matched. A size that is not in the
        // list, such as 13, leaves the bar where the layout put it.
        int currentSize = (int) mAction.getTextSize();
        for (int i = 0; i < sizes.size(); i++) {
            if (sizes.get(i) == currentSize) {
                seekBar.setProgress(i);
                break;
            }
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_book_preview_text_size;
    }
}
