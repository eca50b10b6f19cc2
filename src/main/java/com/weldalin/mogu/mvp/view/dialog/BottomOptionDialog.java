/*
 * Shows a bottom sheet of full-width text rows built in code: an optional title, one row per
 * OptionItem and a closing row. The configuration lives only in fields set by setOption, so one of
 * the show overloads or setOption must run before initView. Any row click, including the closing
 * row, goes to the caller's listener and then dismisses the dialog.
 */
package com.weldalin.mogu.mvp.view.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.mvp.model.kit.SkinManager;
import com.weldalin.mogu.tool.util.SizeKit;
import com.weldalin.mogu.tool.util.Views;

public class BottomOptionDialog extends BaseDialog<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object>
        implements View.OnClickListener {
    private String mTitle;
    private OptionItem[] mOptionItems;
    private View.OnClickListener mOnClickListener;
    
    public static void show(FragmentManager fm, String title, OptionItem[] items, View.OnClickListener listener) {
        new BottomOptionDialog()
                .setOption(title, items, listener)
                .show(fm);
    }

    /**
     * Same as the other overload but with a null title, so no header row or header divider is
     * drawn.
     */
    public static void show(FragmentManager fm, OptionItem[] items, View.OnClickListener listener) {
        new BottomOptionDialog()
                .setOption(null, items, listener)
                .show(fm);
    }

    public BottomOptionDialog setOption(String title, OptionItem[] items, View.OnClickListener listener) {
        mTitle = title;
        mOptionItems = items;
        mOnClickListener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notSaveInstanceState(savedInstanceState);
    }

    @Override
    public int layoutResId() {
        return R.layout.dialog_bottom_option;
    }

    @Override
    public void initView(Context context, View view) {
        ViewGroup list = view.findViewById(R.id.list);

        int lineColor = SkinManager.getColor(context, R.color._line1);
        // Only a null title skips the header row and its divider. An empty string still draws
        // both.
        if (mTitle != null) {
            TextView titleView = new TextView(context);
            titleView.setText(mTitle);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(SkinManager.getColor(context, R.color._explain1));
            titleView.setTextSize(13);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            list.addView(titleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeKit.dp2px(56)));

            View line = new View(context);
            line.setBackgroundColor(lineColor);
            list.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeKit.dp1));
        }

        int defTitleColor = SkinManager.getColor(context, R.color._title);
        for (OptionItem item : mOptionItems) {
            TextView optionView = new TextView(context);
            optionView.setId(item.id);
            optionView.setText(item.name);
            optionView.setGravity(Gravity.CENTER);
            // textColor is a boxed Integer so that null can mean unset. In that case the skin's
            // title color is used.
            optionView.setTextColor(item.textColor != null ? item.textColor : defTitleColor);
            optionView.setTextSize(15);
            optionView.setTypeface(Typeface.DEFAULT_BOLD);
            optionView.setOnClickListener(this);
            // A disabled TextView does not fire its click listener, so this row stays visible but
            // never reaches onClick.
            if(item.disable) {
                optionView.setEnabled(false);
            }
            list.addView(optionView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeKit.dp2px(56)));

            // Each option is followed by a 1dp divider. The last option therefore sits above the
            // closing row with one divider between them.
            View line = new View(context);
            line.setBackgroundColor(lineColor);
            list.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeKit.dp1));
        }

        // The closing row gets no id, so the listener receives it with View.NO_ID and has to tell
        // it apart from the options by that.
        TextView cancelView = new TextView(context);
        cancelView.setText("关 闭");
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setTextColor(defTitleColor);
        cancelView.setTextSize(15);
        cancelView.setTypeface(Typeface.DEFAULT_BOLD);
        cancelView.setOnClickListener(this);
        list.addView(cancelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeKit.dp2px(56)));
    }

    @Override
    public void onClick(View v) {
        // A repeat tap reported by Views.isFastDoubleClick is dropped: the listener is not called
        // and the dialog is not dismissed.
        if (Views.isFastDoubleClick(v)) {
            return;
        }
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
        dismissAllowingStateLoss();
    }


    @Override
    protected int getAnim() {
        return R.style.DialogAnimation_FromBottom;
    }


    /**
     * Data for one row. id becomes the view id, a non-null textColor overrides the default color,
     * and disable makes the row unclickable. textColor() and disable() return this, so they can be
     * chained after the two-argument constructor.
     */
    public static class OptionItem {
        public int id;
        public String name;
        public Integer textColor;
        public boolean disable;

        public OptionItem(int id, String name) {
            this.id = id;
            this.name = name;
        }
        public OptionItem(int id, String name, int textColor) {
            this.id = id;
            this.name = name;
            this.textColor = textColor;
        }
        public OptionItem textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }
        public OptionItem disable() {
            this.disable = true;
            return this;
        }
    }
}
