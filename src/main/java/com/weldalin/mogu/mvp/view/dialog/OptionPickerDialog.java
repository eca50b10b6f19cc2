/*
 * Shows a bottom wheel for picking one string from a list, starting at a given position. show is
 * the only way to configure it, and it stores the options, start position and callback in fields
 * rather than arguments. initView binds the wheel to the list. Tapping the ok button passes the
 * wheel's current string to the callback and dismisses.
 */
package com.weldalin.mogu.mvp.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.tool.util.Views;

import java.util.List;

public class OptionPickerDialog extends BaseDialog<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object>
        implements View.OnClickListener {
    private List<String> mOptions;
    private int mPosition;
    private Callback mCallback;

    private WheelView mWheelView;

    public static void show(FragmentManager fm, List<String> options, int position, Callback callback) {
        new OptionPickerDialog().setConfig(options, position, callback).show(fm);
    }

    /**
     * Private, so configuration happens only through show.
     */
    private OptionPickerDialog setConfig(List<String> options, int position, Callback callback) {
        mOptions = options;
        mPosition = position;
        mCallback = callback;
        return this;
    }

    @Override
    public void init(Object argument, Throwable throwable) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notSaveInstanceState(savedInstanceState);
    }

    @Override
    public int layoutResId() {
        return R.layout.dialog_option_picker;
    }

    @Override
    public void initView(final Context context, View view) {
        ViewGroup layout = (ViewGroup) view;
        // The layout's first child must be the ok button and its second the WheelView. The child
        // order in that layout has to match.
        View ok = layout.getChildAt(0);
        ok.setOnClickListener(this);

        mWheelView = (WheelView) layout.getChildAt(1);
        // The adapter reads mOptions on every call rather than copying it.
        mWheelView.setAdapter(new WheelAdapter<String>() {
            @Override
            public int getItemsCount() {
                return mOptions.size();
            }

            @Override
            public String getItem(int i) {
                return mOptions.get(i);
            }

            @Override
            public int indexOf(String s) {
                return mOptions.indexOf(s);
            }
        });// 设置适配器
        // mPosition is used as the starting index exactly as passed, with no bounds check in this
        // class.
        mWheelView.setCurrentItem(mPosition);// 初始化时显示的数据
        mWheelView.setCyclic(false);// 是否可循环滚动
        mWheelView.setTextSize(15);
        mWheelView.setTypeface(Typeface.DEFAULT_BOLD);// 设置字体加粗
        mWheelView.setDividerColor(Color.parseColor("#F5F7FA")); // 中线颜色
        mWheelView.setTextColorOut(Color.parseColor("#A8ABB1")); // 非选中项文字颜色
        mWheelView.setTextColorCenter(Color.parseColor("#242A39"));// 选中项文字颜色
    }

    @Override
    public void onClick(View v) {
        if (Views.isFastDoubleClick(v)) {
            return;
        }
        // Only the ok view leads to the callback. Any other view using this handler just
        // dismisses.
        if (v.getId() == R.id.ok) {
            clickOk();
        }
        else {
            dismissAllowingStateLoss();
        }
    }

    private void clickOk() {
        if (mCallback != null) {
            // The wheel's current index picks the string from mOptions. The callback runs before
            // dismissal and is skipped when it is null.
            mCallback.onPickOption(mOptions.get(mWheelView.getCurrentItem()));
        }
        dismissAllowingStateLoss();
    }

    @Override
    protected int getAnim() {
        return R.style.DialogAnimation_FromBottom;
    }

    public interface Callback {
        void onPickOption(String option);
    }
}
