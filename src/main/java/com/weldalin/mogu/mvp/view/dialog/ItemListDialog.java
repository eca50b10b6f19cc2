/*
 * Shows a bottom list of text rows, one per string in the arguments, plus a cancel view from the
 * layout. onCreate caches the strings through getItems, and initView builds one row per string,
 * tagged with its index. A row click passes that index and string to the listener. The listener
 * comes from setListener or, on attach, from the parent fragment or host context, and it is
 * cleared on detach.
 */
package com.weldalin.mogu.mvp.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.mvp.model.kit.Skins;
import com.weldalin.mogu.tool.util.SizeKit;
import com.weldalin.mogu.tool.util.Views;

public class ItemListDialog extends BaseDialog<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object>
        implements View.OnClickListener {

    private OnClickItemListener mListener;
    private String[] mItems;

    @NonNull
    public static ItemListDialog newInstance(String... items) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("list", items);

        ItemListDialog dialog = new ItemListDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because initView and onClick both index this array. A subclass can change
        // where the strings come from by overriding getItems.
        mItems = getItems();
    }

    public ItemListDialog setListener(OnClickItemListener listener) {
        mListener = listener;
        return this;
    }

    protected String[] getItems() {
        return requireArguments().getStringArray("list");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A parent fragment or host context that implements the listener replaces one given to
        // setListener. If neither implements it, the one from setListener is kept.
        Fragment callback = getParentFragment();
        if (callback instanceof OnClickItemListener) {
            mListener = (OnClickItemListener) callback;
        }
        else if (context instanceof OnClickItemListener) {
            mListener = (OnClickItemListener) context;
        }
    }
    
    @Override
    protected int getAnim() {
        return R.style.DialogAnimation_FromBottom;
    }

    @Override
    public int getTheme() {
        return R.style.BaseDialog;
    }

    @Override
    public int layoutResId() {
        return R.layout.dialog_item_list;
    }

    @Override
    public void initView(Context context, View view) {
        ViewGroup frameLayout = view.findViewById(R.id.list);

        frameLayout.findViewById(R.id.cancel).setOnClickListener(this);

        int height = SizeKit.dp2px(49);
        for (int i = 0; i < mItems.length; i++) {
            TextView textView = new TextView(context);
            textView.setTextSize(13);
            textView.setTextColor(Skins.getTitle());
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText(mItems[i]);
            textView.setBackgroundColor(Color.WHITE);
            textView.setOnClickListener(this);
            // The boxed index in the tag is the only link from a row back to its position in
            // mItems.
            textView.setTag(i);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.bottomMargin = SizeKit.dp1;
            // Inserting at index i places the rows ahead of any children the container already
            // holds from the layout.
            frameLayout.addView(textView, i, layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        if (Views.isFastDoubleClick(v)) {
            return;
        }
        // The cancel view always dismisses. An item click acts and dismisses only when a listener
        // is present; otherwise the dialog stays open.
        if (v.getId() == R.id.cancel) {
            dismissAllowingStateLoss();
        }
        else if (mListener != null) {
            mListener.onClickItem((Integer) v.getTag(), mItems[(Integer) v.getTag()]);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A listener given to setListener is lost here. A reattached dialog gets a listener back
        // only from its parent fragment or context.
        mListener = null;
    }


    /** 逻辑层回调 */
    public interface OnClickItemListener {
        void onClickItem(int position, String value);
    }
}
