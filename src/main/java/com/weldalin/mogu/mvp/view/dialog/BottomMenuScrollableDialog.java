/*
 * Shows a bottom sheet with a title, a close button and a horizontal row of icon-and-label buttons
 * built in code from MenuItem entries. The static show method or the chained setters must fill the
 * title, items and listener before initView runs, because these live only in fields and not in
 * arguments. Every click, on an item or on the close button, is first passed to the caller's
 * listener and then dismisses the dialog. The listener tells the views apart by id.
 */
package com.weldalin.mogu.mvp.view.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.mvp.model.kit.SkinManager;
import com.weldalin.mogu.tool.util.DrawableKit;
import com.weldalin.mogu.tool.util.SizeKit;
import com.weldalin.mogu.tool.util.Views;

public class BottomMenuScrollableDialog
        extends BaseDialog<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object>
        implements View.OnClickListener {
    private String mTitle = "选项";
    /**
     * Must be non-null when initView runs, because its length drives the item loop.
     */
    private MenuItem[] mMenuItems;
    private View.OnClickListener mOnClickListener;
    
    public static void show(FragmentManager fm, String title, MenuItem[] items, View.OnClickListener listener) {
        new BottomMenuScrollableDialog()
                .setTitle(title)
                .setMenu(items, listener)
                .show(fm);
    }

    public BottomMenuScrollableDialog setTitle(String title) {
        mTitle = title;
        return this;
    }
    
    public BottomMenuScrollableDialog setMenu(MenuItem[] items, View.OnClickListener listener) {
        mMenuItems = items;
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
        return R.layout.dialog_bottom_menu_scrollable;
    }

    @Override
    public void initView(Context context, View view) {
        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(mTitle);
        // The close button shares this handler, so the caller's listener also receives it and sees
        // R.id.close as the view id.
        view.findViewById(R.id.close).setOnClickListener(this);

        ViewGroup list = view.findViewById(R.id.list);
        // Items go into the first child of the list container, not into the list itself. The
        // layout must keep that child a ViewGroup.
        ViewGroup frontLayer = (ViewGroup) list.getChildAt(0);

        int titleColor = SkinManager.getColor(context, R.color._title);
        int descColor = SkinManager.getColor(context, R.color._dialogMenuText);
        int iconBg = SkinManager.getColor(context, R.color._dialogMenuBg);
        int itemSize = SizeKit.dp2px(56);
        // The background drawable is built once, before the loop, and set on every icon view. It
        // is sized to the 56dp icon square.
        Drawable itemBg = DrawableKit.bg(itemSize, iconBg);
        for (int i = 0; i < mMenuItems.length; i++) {
            MenuItem item = mMenuItems[i];
            LinearLayout itemLayout = new LinearLayout(context);
            // The view id is the item's id, which is how the shared listener knows which entry was
            // tapped.
            itemLayout.setId(item.id);
            itemLayout.setOnClickListener(this);
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            // 图标
            ImageView iconView = new ImageView(context);
            iconView.setBackground(itemBg);
            iconView.setImageDrawable(SkinManager.getDrawable(context, item.icon));
            iconView.setImageTintList(DrawableKit.colorSelectable(titleColor));
            ViewGroup.MarginLayoutParams iconLayoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
            iconLayoutParams.topMargin = SizeKit.dp16;
            itemLayout.addView(iconView, iconLayoutParams);

            // 描述文字
            TextView descView = new TextView(context);
            descView.setText(item.name);
            descView.setGravity(Gravity.CENTER);
            descView.setTextColor(descColor);
            descView.setTextSize(10);
            descView.setTypeface(Typeface.DEFAULT_BOLD);
            ViewGroup.MarginLayoutParams descLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            descLayoutParams.topMargin = SizeKit.dp8;
            itemLayout.addView(descView, descLayoutParams);

            // 选项间距，首尾两项外侧留更大边距
            ViewGroup.MarginLayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The first item gets 22dp on its left and 12dp on its right, the last item gets the
            // mirror, and middle items get 12dp on both sides. With a single item only the first
            // branch runs, so it gets 22dp left and 12dp right.
            if (i == 0) {
                itemLayoutParams.leftMargin = SizeKit.dp2px(22);
                itemLayoutParams.rightMargin = SizeKit.dp12;
            }
            else if (i == mMenuItems.length - 1) {
                itemLayoutParams.leftMargin = SizeKit.dp12;
                itemLayoutParams.rightMargin = SizeKit.dp2px(22);
            }
            else {
                itemLayoutParams.leftMargin = SizeKit.dp12;
                itemLayoutParams.rightMargin = SizeKit.dp12;
            }
            frontLayer.addView(itemLayout, itemLayoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        // When Views.isFastDoubleClick reports true, the click is dropped: the listener does not
        // run and the dialog stays open.
        if (Views.isFastDoubleClick(v)) {
            return;
        }
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
        // Runs after the listener returns. The state-loss variant is used so dismissal still goes
        // ahead if state was already saved.
        dismissAllowingStateLoss();
    }


    @Override
    protected int getAnim() {
        return R.style.DialogAnimation_FromBottom;
    }


    /**
     * Holder for one menu entry. id becomes the view id, icon is a drawable resource looked up
     * through SkinManager, and name is the label text.
     */
    public static class MenuItem {
        public int id;
        public int icon;
        public String name;

        public MenuItem(int id, int icon, String name) {
            this.id = id;
            this.icon = icon;
            this.name = name;
        }
    }
}
