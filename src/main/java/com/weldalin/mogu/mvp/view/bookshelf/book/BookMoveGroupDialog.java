/*
 * Shows the list of bookshelf groups and moves the given books into the one the user picks. The
 * arguments carry the current group id and the book ids. initView builds a RecyclerView whose
 * adapter renders BookMoveGroup items through BookMoveGroupDelegate, given this dialog as its
 * BookMoveGroupAction. init asks the presenter for the groups, which arrive in showBookMoveGroup.
 * A real group sends the books to the presenter, whose reply through bookMoveGroup notifies the
 * Callback and closes the dialog, while the entry with id -1 hands off to group creation.
 */
package com.weldalin.mogu.mvp.view.bookshelf.book;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.data.vo.BookMoveGroup;
import com.weldalin.mogu.data.vo.Vo;
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter;
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.BookMoveGroupDelegate;
import com.weldalin.mogu.mvp.presenter.bookshelf.book.BookMoveGroupContract;
import com.weldalin.mogu.mvp.presenter.bookshelf.book.BookMoveGroupPresenter;
import com.weldalin.mogu.tool.util.Views;

import java.util.List;

/**
 * 移至分组
 **/
public class BookMoveGroupDialog extends BaseDialog<BookMoveGroupContract.View, BookMoveGroupContract.Presenter, Object> implements
        BookMoveGroupAction,
        BookMoveGroupContract.View,
        View.OnClickListener {

    /**
     * groupId is the group the books are in now; it is not used to move anything and is only
     * exposed through getSelectGroupId.
     */
    public static BookMoveGroupDialog newInstance(long groupId, long... bookIds) {
        Bundle args = new Bundle();
        args.putLong("groupId", groupId);
        args.putLongArray("bookIds", bookIds);

        BookMoveGroupDialog fragment = new BookMoveGroupDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private long mGroupId;
    private long[] mBookIds;
    /**
     * Built in initView; only BookMoveGroup items have a registered delegate.
     */
    private FAdapter<Vo> mAdapter;
    private Callback mCallback;

    @Override
    public BookMoveGroupContract.Presenter initPresenter() {
        return new BookMoveGroupPresenter();
    }

    public BookMoveGroupDialog setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog recreated from saved state closes itself at once, since mCallback, set only
        // through setCallback, would be null in the new instance.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
        mGroupId = requireArguments().getLong("groupId");
        mBookIds = requireArguments().getLongArray("bookIds");
    }

    @Override
    public void initView(Context context, View contentView) {
        contentView.findViewById(R.id.close).setOnClickListener(this);
        mAdapter = new FAdapter<>();
        // The delegate gets this dialog as the BookMoveGroupAction it talks to, giving it
        // getSelectGroupId and setSelectGroup.
        mAdapter.register(BookMoveGroup.class, new BookMoveGroupDelegate(this));
        RecyclerView rv = contentView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(mAdapter);
    }

    @Override
    public void init(Object params, Throwable data) {
        // Each init reloads the group list from the presenter; the result comes back through
        // showBookMoveGroup.
        refresh();
    }

    /** 刷新数据 */
    private void refresh() {
        mPresenter.getBookMoveGroup();
    }

    @Override
    public void onClick(View v) {
        if (Views.isFastDoubleClick(v)) return;
        // 目前只支持关闭窗口
        dismissAllowingStateLoss();
    }


    @Override
    public long getSelectGroupId() {
        // Returns the group id passed to newInstance, unchanged for the life of the dialog.
        return mGroupId;
    }

    @Override
    public void setSelectGroup(BookMoveGroup group) {
        // -1 表示新建分组的选项
        if (group.getGroupId() == -1L) {
            // 创建分组
            if (mCallback != null) mCallback.moveGroupCreate();
            else BookMoveCreateGroupDialog.newInstance(mBookIds).show(requireActivity().getSupportFragmentManager());
            // Without a Callback, the create dialog is opened here with the same book ids on the
            // activity's fragment manager; either way this dialog closes.
            dismissAllowingStateLoss();
        } else {
            // The move is left to the presenter, and this dialog stays open until the presenter
            // calls bookMoveGroup.
            mPresenter.bookMoveGroup(mBookIds, group.getGroupId());
        }
    }

    @Override
    public void showBookMoveGroup(List<BookMoveGroup> moveGroups) {
        // Replaces the whole list and redraws every row.
        mAdapter.setList(moveGroups);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void bookMoveGroup() {
        // The Callback is optional; the dialog closes whether or not one is set.
        if (mCallback != null) mCallback.success();
        dismissAllowingStateLoss();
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
        return R.layout.dialog_book_move_group;
    }

    public interface Callback {
        /** 移动分组成功 */
        void success();
        /**
         * 移动分组需要新建分组。
         * */
        void moveGroupCreate();
    }
}
