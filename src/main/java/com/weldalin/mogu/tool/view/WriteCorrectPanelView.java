/*
 * Floating correction panel for a flagged word, laid out as a vertical stack whose first child is
 * always a primary row and whose later children are candidate rows. attach adds it to a root
 * layout at a given point, onMeasure records the parent width, and onLayout places the panel with
 * translations, pulling it left when it would pass the parent's right edge. setCorrectUpdate and
 * setCorrectDelete fill the rows. Taps on every row are reported through the one OnEditListener
 * they share.
 */
package com.weldalin.mogu.tool.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldalin.mogu.R;
import com.weldalin.mogu.mvp.model.kit.Skins;
import com.weldalin.mogu.tool.util.DrawableKit;
import com.weldalin.mogu.tool.util.SizeKit;
import com.weldalin.mogu.tool.view.skin.view.SkinImageView;
import com.weldalin.mogu.tool.view.skin.view.SkinTextView;

import java.util.List;

import skin.support.widget.SkinCompatFrameLayout;

/**
 * 写作 - 错误修正面板
 */
public class WriteCorrectPanelView extends LinearLayout {
    private PrimaryEditView mPrimaryEditView;
    private OnEditListener mOnEditListener;
    /**
     * Target position from attach, applied as translations in onLayout and not through layout
     * params.
     */
    private int mAttachX;
    private int mAttachY;
    private int mParentWidth;

    public WriteCorrectPanelView(Context context) {
        super(context);
        init(context);
    }

    public WriteCorrectPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WriteCorrectPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        mPrimaryEditView = new PrimaryEditView(context);
        // Added without requesting layout; the primary row already has layout params from its own
        // constructor, so getLayoutParams is not null here.
        addViewInLayout(mPrimaryEditView, 0, mPrimaryEditView.getLayoutParams());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent must be a ViewGroup; attach ensures this by adding the panel to one.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取parent宽度，防止超出右侧屏幕
        mParentWidth = ((ViewGroup) getParent()).getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Translations are set again on every layout, so new values of mAttachX or mAttachY take
        // effect at the next layout pass. Example: parent 1080 px wide, panel 300 px, attach x 900
        // gives translationX min(780, 900) = 780, which keeps the right edge at 1080.
        super.onLayout(changed, l, t, r, b);
        // 设置Y轴位置
        setTranslationY(mAttachY);
        // 设置mAttachX，防止超出右侧屏幕
        setTranslationX(Math.min(mParentWidth - getWidth(), mAttachX));
    }

    /**
     * 设置状态（修改、删除）监听
     */
    public void setEditListener(OnEditListener listener) {
        // Must be set before any row can be tapped, because the click handlers call the listener
        // without a null check.
        mOnEditListener = listener;
    }

    /**
     * 将当前控件attach到指定layout上
     *
     * @param rootView 要附着的layout
     * @param x        开始渲染x轴位置
     * @param y        开始渲染y轴位置
     */
    public void attach(ViewGroup rootView, int x, int y) {
        // The panel is shifted left by SizeKit.dp4 from the given x; y is used unchanged.
        mAttachX = x - SizeKit.dp4;
        mAttachY = y;
        // Adding the view leads to measure and layout, which apply the stored positions.
        rootView.addView(this, new ViewGroup.LayoutParams(-2, -2));
    }

    /**
     * 设置备选词
     *
     * @param candidateList 第一个为首选词，其余为备选词
     */
    public void setCorrectUpdate(List<String> candidateList) {
        // Index 0 becomes the primary row in update mode; an empty list throws from get(0).
        mPrimaryEditView.setEditText(candidateList.get(0), true);
        // --- 设置其它备选词 ---
        if (candidateList.size() > 1) {
            // 此处我们只移除后面的备选（第1个为首选词）
            while (getChildCount() > 1) {
                // Removing index 1 each pass shrinks the stack until only the primary row is left.
                removeViewAt(1);
            }
            // Each remaining candidate gets a new row, appended below the primary in list order.
            for (int i = 1; i < candidateList.size(); i++) {
                String carry = candidateList.get(i);
                SecondaryEditView v = new SecondaryEditView(getContext());
                v.setEditText(carry);
                addView(v, new MarginLayoutParams(-2, -2));
            }
        }
    }

    /**
     * 将当前错误词设置为删除动作，因此我们并不关心备选（设置修改时会包含）。
     *
     * @param correct 当前错误词（因为一个字符串块因为删除关心的也只有这一个）
     */
    public void setCorrectDelete(String correct) {
        // Switches the primary row to delete mode, which shows the strike line and the delete
        // color; a tap on the word then calls onDelete.
        mPrimaryEditView.setEditText(correct, false);
    }

    /**
     * 正确词修改面板
     * <br>
     * 1、当前面板为具有修改、删除状态的「正确」面板（通常用于第1个位置显示）
     * 2、准备点击功能：
     *  (1) 点击修改：使用修改正确词 --- 【修正】【删除】
     *  (2) 点击删除：删除该段错误词   --- 【删除】
     */
    private class PrimaryEditView extends SkinCompatFrameLayout {
        private final TextView mTextView;
        private final ImageView mIgnoreView;
        private final View mDeleteLineView;

        private String mText;
        // 是否为【修改】| 否则为【删除】
        private boolean mIsUpdate;

        public PrimaryEditView(Context context) {
            super(context);
            setBackgroundResource(R.drawable._icon_correct_panel_bg);

            // Inside a frame that holds the panel background, a RelativeLayout places the word, a
            // line struck across it and the ignore button to its right.
            RelativeLayout layout = new RelativeLayout(context);
            layout.setBackground(DrawableKit.bg(SizeKit.dp4, Skins.color(R.color._light)));

            // 文本
            mTextView = new TextView(context);
            // The id lets the strike line and ignore button below anchor to the text through
            // RelativeLayout rules.
            mTextView.setId(R.id.title);
            mTextView.setTextSize(17);
            mTextView.setTypeface(Typeface.DEFAULT_BOLD);
            mTextView.setTextColor(Skins.color(R.color._title));
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setPadding(SizeKit.dp9, 0, SizeKit.dp9, 0);
            layout.addView(mTextView, new RelativeLayout.LayoutParams(-2, SizeKit.dp2px(32)));

            // 删除线
            mDeleteLineView = new View(context);
            mDeleteLineView.setBackgroundColor(Skins.color(R.color._correctDeleteLine));

            // The line spans the text's width, inset by SizeKit.dp6 on each side, and is centered
            // vertically so it crosses the word.
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(-1, SizeKit.dp4);
            {
                lineParams.leftMargin = SizeKit.dp6;
                lineParams.rightMargin = SizeKit.dp6;
                lineParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.title);
                lineParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.title);
                lineParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            layout.addView(mDeleteLineView, lineParams);

            // 忽略按钮
            mIgnoreView = new SkinImageView(context);
            mIgnoreView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mIgnoreView.setImageResource(R.drawable._icon_error_correct_ignore);

            RelativeLayout.LayoutParams ingoreParams = new RelativeLayout.LayoutParams(SizeKit.dp2px(28), SizeKit.dp2px(32));
            {
                ingoreParams.addRule(RelativeLayout.RIGHT_OF, R.id.title);
            }
            layout.addView(mIgnoreView, ingoreParams);
            // Set inside the constructor so init can pass getLayoutParams to addViewInLayout.
            setLayoutParams(new ViewGroup.LayoutParams(-2, -2));

            // 点击
            mTextView.setOnClickListener(v -> {
                // The action is chosen at tap time from the last setEditText call, and the same
                // stored text is passed for either action.
                if (mIsUpdate) {
                    mOnEditListener.onUpdate(mText);
                } else {
                    mOnEditListener.onDelete(mText);
                }
            });
            // Ignore reports the primary word in both modes.
            mIgnoreView.setOnClickListener(v -> mOnEditListener.onIgnore(mText));
            addViewInLayout(layout, 0, new ViewGroup.LayoutParams(-2, -2));
        }

        /**
         * @param text      设置词语内容
         * @param isUpdate  是否为【修改】动作 | 否则为【删除】动作
         */
        public void setEditText(String text, boolean isUpdate) {
            // Text and mode are stored for the click handler, and the strike line and background
            // color follow the mode.
            mText = text;
            mIsUpdate = isUpdate;
            mTextView.setText(text);
            // 修改、删除动作显示不一样
            int bgColor;
            if (isUpdate) {
                mDeleteLineView.setVisibility(View.GONE);
                bgColor = Skins.color(R.color._correctUpdate);
            } else {
                mDeleteLineView.setVisibility(View.VISIBLE);
                bgColor = Skins.color(R.color._correctDelete);
            }
            mTextView.setBackground(DrawableKit.bg(SizeKit.dp4,  0, SizeKit.dp4, 0, bgColor));
        }
    }

    /**
     * 正确词修改面板（次级）
     * <br>
     * 1、当前面板为修改状态的「正确」面板（通常用于第1个位置之后显示）
     * 2、准备点击功能：
     *      点击修改：使用修改正确词
     */
    private class SecondaryEditView extends SkinCompatFrameLayout {
        private final TextView mTextView;

        private String mText;

        public SecondaryEditView(Context context) {
            super(context);
            setBackgroundResource(R.drawable._icon_correct_panel_bg);

            // 文本
            mTextView = new SkinTextView(context);
            mTextView.setTextSize(17);
            mTextView.setTypeface(Typeface.DEFAULT_BOLD);
            mTextView.setTextColor(Skins.color(R.color._title));
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setPadding(SizeKit.dp9, 0, SizeKit.dp9, 0);
            // Params are set first because addViewInLayout below reads them back.
            mTextView.setLayoutParams(new ViewGroup.LayoutParams(-2, SizeKit.dp2px(32)));
            mTextView.setOnClickListener(v -> {
                // Candidate rows only ever update, passing their own word.
                mOnEditListener.onUpdate(mText);
            });
            mTextView.setBackground(DrawableKit.bg(SizeKit.dp4, Skins.color(R.color._correctUpdate)));
            addViewInLayout(mTextView, 0, mTextView.getLayoutParams());
        }

        /**
         * @param text      设置词语内容
         */
        public void setEditText(String text) {
            mText = text;
            mTextView.setText(text);
        }
    }

    /**
     * Implemented by the caller; every row's tap ends in one of these three calls.
     */
    public interface OnEditListener {
        /**
         * 修改错误
         * @param correct 新修正词
         */
        void onUpdate(String correct);

        /**
         * 删除错误
         * @param correct 当前段的所在的删除错误词
         */
        void onDelete(String correct);

        /**
         * 忽略修改
         * @param correct 当前段的忽略修改词
         */
        void onIgnore(String correct);
    }
}
