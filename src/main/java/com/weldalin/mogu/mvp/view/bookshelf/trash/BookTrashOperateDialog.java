/*
 * Shows a titled action sheet for one trashed book and reports which action the user picked.
 * newInstance stores the book name in the arguments bundle. onAttach reads it back before initView
 * builds the title from it. onClick forwards a recover or delete tap to the Callback given through
 * setCallback, and every accepted tap, close included, dismisses the dialog.
 */
package com.weldalin.mogu.mvp.view.bookshelf.trash;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.tool.util.Views;

/**
 * 回收站操作
 */
public class BookTrashOperateDialog extends BaseDialog<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object>
        implements View.OnClickListener {

    /**
     * The name is stored under the key "name", the same key onAttach reads, so the dialog gets it
     * without a setter.
     */
    public static BookTrashOperateDialog newInstance(String name) {
        Bundle args = new Bundle();
        args.putString("name", name);

        BookTrashOperateDialog dialog = new BookTrashOperateDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public interface Callback {
        void clickRecover();
        void clickDelete();
    }

    private String mName;
    /**
     * Held only in this field, not in the arguments, and called without a null check, so
     * setCallback must run before any recover or delete tap.
     */
    private Callback mCallback;

    public BookTrashOperateDialog setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Read here, before initView runs, so the title text already contains the name when it is
        // built.
        mName = requireArguments().getString("name");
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
        return R.layout.dialog_book_trash_operate;
    }

    @Override
    public void initView(Context context, View view) {
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.recover).setOnClickListener(this);
        view.findViewById(R.id.delete).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setText("对《" + mName + "》进行以下操作");
    }

    @Override
    public void onClick(View view) {
        // A tap judged a fast double click is dropped entirely: no callback and no dismiss.
        if (Views.isFastDoubleClick(view)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.recover) {
            mCallback.clickRecover();
        } else if (id == R.id.delete) {
            mCallback.clickDelete();
        }
        // Also reached for the close button, which matches neither branch and so only dismisses.
        dismissAllowingStateLoss();
    }
}
