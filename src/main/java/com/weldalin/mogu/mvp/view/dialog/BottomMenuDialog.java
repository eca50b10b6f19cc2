/*
 * Builds a bottom menu at run time from an array of MenuItem and hands the tapped view to a single
 * click listener. show calls setMenu to store the items and listener in fields. initView then
 * creates, for each item in array order, a vertical column holding a tinted icon on a shared
 * background and a bold label. onClick forwards every accepted tap, including the close button's,
 * and then dismisses the dialog.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.mvp.model.kit.SkinManager;
import com.weldalin.mogu.tool.util.DrawableKit;
import com.weldalin.mogu.tool.util.SizeKit;
import com.weldalin.mogu.tool.util.Views;

/**
 * 底部菜单
 */
public class BottomMenuDialog extends BaseDialog<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object>
        implements View.OnClickListener {

    /**
     * id becomes the view id of the created item, so the listener tells items apart with
     * view.getId(). icon is a drawable resource id loaded through SkinManager.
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

    public static void show(FragmentManager manager, MenuItem[] menuItems, View.OnClickListener onClickListener) {
        new BottomMenuDialog().setMenu(menuItems, onClickListener).show(manager);
    }

    /**
     * Must run before initView, which iterates mMenuItems without a null check. The values are
     * kept only in fields, not in the arguments.
     */
    public BottomMenuDialog setMenu(MenuItem[] menuItems, View.OnClickListener onClickListener) {
        mMenuItems = menuItems;
        mOnClickListener = onClickListener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notSaveInstanceState(savedInstanceState);
    }

    private MenuItem[] mMenuItems;
    private View.OnClickListener mOnClickListener;

    @Override
    public int layoutResId() {
        return R.layout.dialog_bottom_menu;
    }

    @Override
    protected int getAnim() {
        return R.style.DialogAnimation_FromBottom;
    }

    @Override
    public void initView(Context context, View view) {
        view.findViewById(R.id.close).setOnClickListener(this);
        ViewGroup list = view.findViewById(R.id.list);

        int titleColor = SkinManager.getColor(context, R.color._title);
        int dialogMenuTextColor = SkinManager.getColor(context, R.color._dialogMenuText);
        int dialogMenuBgColor = SkinManager.getColor(context, R.color._dialogMenuBg);
        int iconSize = SizeKit.dp2px(56);
        // One background drawable is built here and set on every icon in the loop.
        Drawable iconBg = DrawableKit.bg(iconSize, dialogMenuBgColor);

        for (MenuItem menuItem : mMenuItems) {
            LinearLayout item = new LinearLayout(context);
            // Items that share an id cannot be told apart by the listener.
            item.setId(menuItem.id);
            item.setOnClickListener(this);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);

            ImageView icon = new ImageView(context);
            icon.setBackground(iconBg);
            icon.setImageDrawable(SkinManager.getDrawable(context, menuItem.icon));
            icon.setImageTintList(DrawableKit.colorSelectable(titleColor));
            // The icon is a 56 dp square placed 16 dp below the top of its item.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            iconParams.topMargin = SizeKit.dp16;
            item.addView(icon, iconParams);

            TextView name = new TextView(context);
            name.setText(menuItem.name);
            name.setGravity(Gravity.CENTER);
            name.setTextColor(dialogMenuTextColor);
            name.setTextSize(10);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameParams.topMargin = SizeKit.dp8;
            item.addView(name, nameParams);

            // Each item gets match-parent width and a height of 106 dp, and items are added in the
            // order of the array.
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeKit.dp2px(106)));
        }
    }

    @Override
    public void onClick(View view) {
        if (Views.isFastDoubleClick(view)) {
            return;
        }

        // The close button is forwarded as well, so the listener also receives taps whose id is
        // R.id.close.
        if (mOnClickListener != null)
            mOnClickListener.onClick(view);

        // Dismisses after every accepted tap, even when no listener is set.
        dismissAllowingStateLoss();
    }
}
