/*
 * Edits either the name or the intro of a book, chosen by the type passed to newInstance: 1 for
 * the name with a 20-character limit, 2 for the intro with a 1000-character limit. onAttach finds
 * the BookSetupAction host, trying the parent fragment before the Activity. init reads the current
 * book from it, sets the limit and fills the field. A counter shows typed length against the
 * limit, and OK hands the text back to the host through modifyName or modifyIntro before closing.
 */
package com.weldalin.mogu.mvp.view.bookshelf.book;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.data.vo.BookVo;
import com.weldalin.mogu.tool.util.EditTextUtil;
import com.weldalin.mogu.tool.util.SimpleTextWatcher;
import com.weldalin.mogu.tool.util.Views;

import java.util.Locale;

/**
 * 图书设置 - 修改图书信息
 **/
public class BookSetupEditDialog extends BaseDialog<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object> implements View.OnClickListener {

    /**
     * Type 1 edits the name and 2 the intro; 0, which getInt also returns when the key is missing,
     * makes onCreate close the dialog.
     */
    public static BookSetupEditDialog newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);

        BookSetupEditDialog fragment = new BookSetupEditDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Host that supplies the book and receives the edited text; set in onAttach and cleared in
     * onDetach.
     */
    private BookSetupAction mAction;
    private EditText mInputView;
    private TextView mLengthView;
    private TextView mOkView;

    private int mType;
    /**
     * Stays 0 until init sets it from mType.
     */
    private int mMaxLength;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = requireArguments().getInt("type");
        if (mType == 0) dismissAllowingStateLoss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        // The parent fragment wins when both it and the Activity implement BookSetupAction; if
        // neither does, mAction stays null.
        if (parent instanceof BookSetupAction) {
            mAction = (BookSetupAction) parent;
        } else if (context instanceof BookSetupAction) {
            mAction = (BookSetupAction) context;
        }
    }

    @Override
    public void initView(Context context, View contentView) {
        // Tapping the root view closes the dialog; child views with their own listeners, such as
        // OK, handle their own clicks.
        contentView.setOnClickListener(v -> dismissAllowingStateLoss());
        mInputView = EditTextUtil.showSoftKeyboard((EditText) contentView.findViewById(R.id.input));
        mLengthView = contentView.findViewById(R.id.length);
        mOkView = contentView.findViewById(R.id.ok);
        mOkView.setOnClickListener(this);
        mInputView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mOkView.setEnabled(s.length() >= 0 && s.length() <= mMaxLength);
                // Counter reads typed length over limit, e.g. a 5-character name shows 5/20.
                mLengthView.setText(String.format(Locale.ENGLISH, "%d/%d", s.length(), mMaxLength));
            }
        });
    }

    @Override
    public void init(Object params, Throwable data) {
        // Closes straight away when the host has no book to edit.
        BookVo book = mAction.getBook();
        if (book == null) {
            dismissAllowingStateLoss();
            return;
        }
        if (mType == 1) {
            // The limit is set before setText, so the watcher fired by setText already uses it,
            // e.g. a 12-character name shows 12/20.
            mMaxLength = 20;
            mInputView.setHint("请输入名称");
            mInputView.setText(book.getName());
        } else if (mType == 2) {
            mMaxLength = 1000;
            mInputView.setHint("请输入简介");
            mInputView.setText(book.getIntro());
        }
    }

    @Override
    public void onClick(View v) {
        if (Views.isFastDoubleClick(v)) return;
        if (v.getId() == R.id.ok) {
            clickOk();
        } else {
            dismissAllowingStateLoss();
        }
    }

    private void clickOk() {
        final String text = mInputView.getText().toString();
        if (mType == 1) {
            // The text is passed exactly as typed, with no trimming; the dialog then closes
            // whatever mType is.
            mAction.modifyName(text);
        } else if (mType == 2) {
            mAction.modifyIntro(text);
        }
        dismissAllowingStateLoss();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the dialog keeps no reference to the host after detaching.
        mAction = null;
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
        return R.layout.dialog_book_setup_edit;
    }
}
