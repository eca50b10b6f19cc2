/*
 * Presents three page-turn options as selectable text views and keeps one of them marked,
 * mirroring the mode reported by the BookPreviewAction. onCreate wires the click listener and sets
 * the starting selection from getSlideMode. onClick moves the selection from mLastSelectView to
 * the tapped option and passes the matching PageMode to the action. Tapping the option that is
 * already selected does nothing, and a tap on any other wired view, the close button, dismisses
 * the popup.
 */
package com.weldalin.mogu.mvp.view.bookshelf.preview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sellarel.reader.PageMode;
import com.lxj.xpopup.impl.PartShadowPopupView;
import com.weldalin.mogu.R;
import com.weldalin.mogu.tool.util.Views;

public class BookPreviewPageTurnDialog extends PartShadowPopupView implements View.OnClickListener {
    private final BookPreviewAction mAction;

    private TextView mOverlapView;
    private TextView mFollowView;
    private TextView mScrollView;
    /**
     * Holds the option that currently shows as selected, so that the next switch can clear it
     * without checking all three views.
     */
    private View mLastSelectView;


    public BookPreviewPageTurnDialog(Context context, BookPreviewAction action) {
        super(context);
        mAction = action;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.close).setOnClickListener(this);
        mOverlapView = findViewById(R.id.overlap);
        mOverlapView.setOnClickListener(this);
        mFollowView = findViewById(R.id.follow);
        mFollowView.setOnClickListener(this);
        mScrollView = findViewById(R.id.scroll);
        mScrollView.setOnClickListener(this);
        // The starting selection comes from the action's current mode and must be set after the
        // views are looked up, because it selects them.
        switch (mAction.getSlideMode()) {
            case COVER:
                mOverlapView.setSelected(true);
                mLastSelectView = mOverlapView;
                break;
            case SLIDE:
                mFollowView.setSelected(true);
                mLastSelectView = mFollowView;
                break;
            case SCROLL:
                mScrollView.setSelected(true);
                mLastSelectView = mScrollView;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that Views.isFastDoubleClick flags are dropped before any selection state changes.
        if (Views.isFastDoubleClick(v)) return;

        int id = v.getId();
        if (id == R.id.overlap) {
            // When the tapped option is already selected nothing happens, so changeSlideMode is
            // called only on a real change. The old view is deselected before the new one is
            // marked, and mLastSelectView is then updated for the next switch.
            if (!v.isSelected()) {
                mLastSelectView.setSelected(false);
                mOverlapView.setSelected(true);
                mLastSelectView = mOverlapView;
                mAction.changeSlideMode(PageMode.COVER);
            }
        }
        else if (id == R.id.follow) {
            if (!v.isSelected()) {
                mLastSelectView.setSelected(false);
                mFollowView.setSelected(true);
                mLastSelectView = mFollowView;
                mAction.changeSlideMode(PageMode.SLIDE);
            }
        }
        else if (id == R.id.scroll) {
            if (!v.isSelected()) {
                mLastSelectView.setSelected(false);
                mScrollView.setSelected(true);
                mLastSelectView = mScrollView;
                mAction.changeSlideMode(PageMode.SCROLL);
            }
        }
        else {
            // Besides the three options, the only view wired to this listener in onCreate is the
            // close button, so it ends up here.
            dismiss();
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_book_preview_page_turn;
    }
}
