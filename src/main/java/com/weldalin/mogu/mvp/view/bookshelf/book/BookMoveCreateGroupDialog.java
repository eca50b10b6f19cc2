/*
 * Lets the user name a new bookshelf group and moves the given books into it. newInstance stores
 * the book ids in the arguments, and onCreate reads them back. initView wires the cancel and OK
 * buttons and keeps OK enabled only for names of 1 to 20 characters. OK runs clickOk, whose
 * FastTask creates the group, moves the books into it and posts a bookshelf refresh. On success
 * the optional Callback is told, the keyboard is hidden and the dialog closes; on failure a short
 * toast shows the tips text if the dialog is still active.
 */
package com.weldalin.mogu.mvp.view.bookshelf.book;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.fdroid.bean.Ignore;
import com.sellarel.fdroid.utils.FastTask;
import com.sellarel.fdroid.utils.T;
import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.data.event.Events;
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.GroupManager;
import com.weldalin.mogu.tool.util.EditTextUtil;
import com.weldalin.mogu.tool.util.SimpleTextWatcher;
import com.weldalin.mogu.tool.util.Views;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建新分组并移动
 **/
public class BookMoveCreateGroupDialog extends BaseDialog<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object> implements View.OnClickListener {
    /**
     * Upper bound on the group name length, checked in afterTextChanged and matching the limit
     * stated in the info text.
     */
    private static final int MAX_NAME_LENGTH = 20;

    /**
     * Varargs let callers pass one id or an array; the ids travel in the Bundle under "bookIds"
     * and are read back in onCreate.
     */
    public static BookMoveCreateGroupDialog newInstance(long... bookIds) {
        Bundle args = new Bundle();
        args.putLongArray("bookIds", bookIds);

        BookMoveCreateGroupDialog fragment = new BookMoveCreateGroupDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ids of the books to move, read from the arguments in onCreate; clickOk copies them into a
     * List for BookManager.
     */
    private long[] mBookIds;
    /**
     * Optional listener set through setCallback and kept only in this field, not in the arguments;
     * null just skips the notification.
     */
    private Callback mCallback;

    private EditText mInputView;
    private TextView mOkView;


    public BookMoveCreateGroupDialog setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog recreated from saved state closes itself at once, so a restored instance, whose
        // mCallback would be null, never runs a move.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
        mBookIds = requireArguments().getLongArray("bookIds");
    }

    @Override
    public void initView(Context context, View contentView) {
        ((TextView) contentView.findViewById(R.id.title)).setText("移至新建分组");
        ((TextView) contentView.findViewById(R.id.info)).setText("组名最多20个字哦");
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        mOkView = contentView.findViewById(R.id.ok);
        mOkView.setOnClickListener(this);
        mInputView = EditTextUtil.showSoftKeyboard((EditText) contentView.findViewById(R.id.input));
        mInputView.setHint("请在此输入组名");
        mInputView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // OK is enabled only for 1 to 20 characters, so an empty field or a 21-character
                // name disables it; before any typing the button keeps the state the layout gives
                // it.
                mOkView.setEnabled(s.length() > 0 && s.length() <= MAX_NAME_LENGTH);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks reported as rapid repeats are ignored, so a double tap on OK does not run clickOk
        // twice.
        if (Views.isFastDoubleClick(v)) return;
        if (v.getId() == R.id.ok) {
            clickOk(mInputView.getText().toString());
        } else {
            dismissAllowingStateLoss();
        }
    }

    /** 完成分组命名 */
    private void clickOk(final String name) {
        new FastTask<Ignore>() {
            @Override
            public Ignore task() {
                // The group is created first because moveToGroup needs the id it returns.
                long groupId = GroupManager.INSTANCE.createGroup(name);

                // Copies the primitive long array into the boxed List that moveToGroup takes; an
                // empty array gives an empty list.
                List<Long> bookIds = new ArrayList<>(mBookIds.length);
                for (long id : mBookIds) bookIds.add(id);

                BookManager.INSTANCE.moveToGroup(bookIds, groupId);
                // The refresh event is posted inside the task, after the move call has returned.
                Events.postBookshelfRefresh();
                return Ignore.instance;
            }
        }.runIO(new FastTask.Result<Ignore>() {
            @Override
            public void success(Ignore ignore) {
                // The Callback runs before the keyboard is hidden and the dialog dismissed.
                if (mCallback != null) mCallback.success();
                EditTextUtil.hideSoftKeyboard(mInputView);
                dismissAllowingStateLoss();
            }

            @Override
            public void fail(Throwable e, String tips) {
                // requireContext throws when the fragment is not attached, so the toast is shown
                // only while isActive() holds; otherwise the failure is dropped silently.
                if (isActive()) T.showS(requireContext(), tips);
            }
        }, this);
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
        return R.layout.dialog_bottom_input2;
    }

    public interface Callback {
        void success();
    }
}
