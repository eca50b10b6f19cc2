/*
 * A bottom input dialog that either creates a setting category for a book or renames an existing
 * one, depending on which factory filled its arguments. showCreate stores only bookId and
 * showModify stores only categoryId, so the missing id reads back as -1 in onCreate, and
 * mCategoryId == -1 means create mode. In edit mode, init loads the category on an IO task and
 * fills the input with its name. OK runs the create or modify call and then posts a
 * contents-refresh event on an IO task, and dismisses the dialog on success. The OK button is
 * enabled only for names of 1 to MAX_NAME_LENGTH characters.
 */
package com.weldalin.mogu.mvp.view.bookshelf.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sellarel.fdroid.bean.Ignore;
import com.sellarel.fdroid.utils.FastTask;
import com.sellarel.fdroid.utils.T;
import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.data.event.Events;
import com.weldalin.mogu.data.po.writer.SettingCategoryPo;
import com.weldalin.mogu.mvp.model.db.manage.reality.SettingManager;
import com.weldalin.mogu.tool.util.EditTextUtil;
import com.weldalin.mogu.tool.util.SimpleTextWatcher;
import com.weldalin.mogu.tool.util.Views;

public class CreateSettingCategoryDialog extends BaseDialog<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object> implements View.OnClickListener {
    /**
     * The same limit is used in the info text and in the OK enable check, so an 11-character name
     * disables OK.
     */
    private static final int MAX_NAME_LENGTH = 10;
    private long mBookId;
    private long mCategoryId;
    private EditText mInputView;
    private TextView mOkView;
    private SettingCategoryPo mOldCategory;

    public static void showCreate(FragmentManager fm, long bookId) {
        Bundle args = new Bundle();
        args.putLong("bookId", bookId);
        CreateSettingCategoryDialog dialog = new CreateSettingCategoryDialog();
        dialog.setArguments(args);
        dialog.show(fm);
    }

    public static void showModify(FragmentManager fm, long categoryId) {
        Bundle args = new Bundle();
        args.putLong("categoryId", categoryId);
        CreateSettingCategoryDialog dialog = new CreateSettingCategoryDialog();
        dialog.setArguments(args);
        dialog.show(fm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ids default to -1 when absent; that sentinel is how every later branch tells create
        // mode from edit mode.
        mBookId = requireArguments().getLong("bookId", -1);
        mCategoryId = requireArguments().getLong("categoryId", -1);
    }

    @Override
    public void initView(Context context, View root) {
        ((TextView) root.findViewById(R.id.title)).setText(mCategoryId == -1 ? "新建设定分类" : "编辑设定分类");
        ((TextView) root.findViewById(R.id.info)).setText("分类名称最多" + MAX_NAME_LENGTH + "个字哦");
        root.findViewById(R.id.cancel).setOnClickListener(this);
        mOkView = root.findViewById(R.id.ok);
        mOkView.setOnClickListener(this);
        mInputView = root.findViewById(R.id.input);
        // The field takes whatever showSoftKeyboard returns, and all later code uses that
        // reference.
        mInputView = EditTextUtil.showSoftKeyboard(mInputView);
        mInputView.setHint("请在此输入分类名称");
        mInputView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Length is counted in the chars of the editable. An empty name or one over the
                // limit disables OK.
                mOkView.setEnabled(s.length() > 0 && s.length() <= MAX_NAME_LENGTH);
            }
        });
    }

    @Override
    public void init(Object o, Throwable e) {
        // Only edit mode needs the stored name; in create mode the input starts empty.
        if (mCategoryId != -1) {
            new FastTask<SettingCategoryPo>() {
                @Override
                public SettingCategoryPo task() {
                    return SettingManager.INSTANCE.getCategory(mCategoryId);
                }
            }.runIO(new FastTask.Result<SettingCategoryPo>() {
                @Override
                public void success(SettingCategoryPo po) {
                    mOldCategory = po;
                    // The result can arrive after the dialog has closed, so the views are touched
                    // only while it is still active.
                    if (isActive()) {
                        EditTextUtil.setText(mInputView, po.name);
                        // OK is set disabled after the old name is filled in, overriding its
                        // earlier state, so the user has to change the text before OK turns on.
                        mOkView.setEnabled(false);
                    }
                }

                @Override
                public void fail(Throwable e, String msg) {
                    if (isActive()) {
                        T.showS(requireContext(), msg);
                    }
                }
            }, this);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps flagged by Views.isFastDoubleClick are ignored before either branch runs.
        if (Views.isFastDoubleClick(v)) return;

        if (v.getId() == R.id.ok) {
            // The text is captured here, before the task starts, so the task body does not read
            // the view.
            clickOk(mInputView.getText().toString());
        }
        else {
            dismissAllowingStateLoss();
        }
    }

    private void clickOk(final String name) {
        new FastTask<Ignore>() {
            @Override
            public Ignore task() {
                // The same -1 test as the title chooses between creating under mBookId and
                // renaming mCategoryId.
                if (mCategoryId == -1) {
                    SettingManager.INSTANCE.createCategory(mBookId, name);
                }
                else {
                    SettingManager.INSTANCE.modifyCategory(mCategoryId, name);
                }
                // The refresh event is posted only after the write returns. If the write throws,
                // this line is never reached.
                Events.postSettingContentsRefresh();
                return Ignore.instance;
            }
        }.runIO(new FastTask.Result<Ignore>() {
            @Override
            public void success(Ignore ignore) {
                dismissAllowingStateLoss();
            }

            @Override
            public void fail(Throwable e, String msg) {
                if (isActive()) {
                    T.showS(requireContext(), msg);
                }
            }
        }, this);
    }

    @Override
    public int getTheme() {
        return R.style.BaseDialog;
    }

    @Override
    public int layoutResId() {
        return R.layout.dialog_bottom_input2;
    }

    @Override
    protected int getAnim() {
        return R.style.DialogAnimation_FromBottom;
    }
}
