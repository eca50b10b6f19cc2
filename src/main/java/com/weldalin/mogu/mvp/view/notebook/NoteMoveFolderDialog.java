/*
 * Lists the folders a set of notes can be moved into, shown with a bottom slide animation. The
 * arguments carry the current folder id and the note ids, which are read in onCreate. init asks
 * the presenter for folders, and showNoteMoveFolder fills the adapter, whose delegate receives
 * this dialog as its NoteMoveFolderAction. Picking a folder asks the presenter to move the notes,
 * and cbNoteMoveFolder then passes the group id to the callback and closes. Picking the entry with
 * id -1 hands over to NoteMoveCreateFolderTask and closes. The callback lives only in memory, so a
 * restored dialog dismisses itself.
 */
package com.weldalin.mogu.mvp.view.notebook;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.data.vo.NoteMoveFolderVo;
import com.weldalin.mogu.data.vo.Vo;
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter;
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.NoteMoveFolderDelegate;
import com.weldalin.mogu.mvp.presenter.notebook.NoteMoveFolderContract;
import com.weldalin.mogu.mvp.presenter.notebook.NoteMoveFolderPresenter;
import com.weldalin.mogu.tool.util.Views;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 移动笔记到文件夹对话框
 */
public class NoteMoveFolderDialog extends BaseDialog<NoteMoveFolderContract.View, NoteMoveFolderContract.Presenter, Object> implements NoteMoveFolderAction, NoteMoveFolderContract.View, View.OnClickListener {
    private FAdapter<Vo> mAdapter;
    /**
     * Holds the folder the notes are in now, exposed through getSelectGroupId.
     */
    private long mFolderId;
    private long[] mNoteIds;
    
    /**
     * With no note ids, the varargs produce an empty array rather than null.
     */
    public static NoteMoveFolderDialog newInstance(long currentGroupId, long... noteIds) {
        Bundle bundle = new Bundle();
        bundle.putLong("folderId", currentGroupId);
        bundle.putLongArray("noteIds", noteIds);
        NoteMoveFolderDialog dialog = new NoteMoveFolderDialog();
        dialog.setArguments(bundle);
        return dialog;
    }
    
    /**
     * Not saved with the state, which is why onCreate closes restored instances.
     */
    private Function1<Long, Unit> mCallback;

    public NoteMoveFolderDialog setCallback(Function1<Long, Unit> callback) {
        mCallback = callback;
        return this;
    }

    @Override
    public NoteMoveFolderContract.Presenter initPresenter() {
        return new NoteMoveFolderPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the callback is gone, so the dialog closes; the arguments are still
        // read below, so the fields are set either way.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
        // Throws if the dialog was created without arguments, so newInstance must be used.
        Bundle args = requireArguments();
        mFolderId = args.getLong("folderId");
        mNoteIds = args.getLongArray("noteIds");
    }

    @Override
    public void initView(Context context, View view) {
        view.findViewById(R.id.close).setOnClickListener(this);
        
        mAdapter = new FAdapter<>();
        mAdapter.register(NoteMoveFolderVo.class, new NoteMoveFolderDelegate(this));
        RecyclerView rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(mAdapter);
    }

    @Override
    public void init(Object object, Throwable e) {
        refresh();
    }

    private void refresh() {
        mPresenter.getNoteMoveFolder();
    }

    @Override
    public void onClick(View v) {
        if (Views.isFastDoubleClick(v)) return;
        dismissAllowingStateLoss();
    }

    @Override
    public long getSelectGroupId() {
        return mFolderId;
    }

    @Override
    public void setSelectGroup(NoteMoveFolderVo folder) {
        // -1 表示新建文件夹
        if (folder.getFolderId() == -1L) {
            // The task gets the activity's fragment manager because this dialog closes right away.
            // The lambda reads mCallback only when the new group id arrives.
            new NoteMoveCreateFolderTask(requireActivity(), requireActivity().getSupportFragmentManager(), groupId -> {
                if (mCallback != null) mCallback.invoke(groupId);
                return Unit.INSTANCE;
            }, mNoteIds);
            dismissAllowingStateLoss();
        } else {
            mPresenter.noteMoveFolder(mNoteIds, folder.getFolderId());
        }
    }

    @Override
    public void showNoteMoveFolder(List<NoteMoveFolderVo> list) {
        // Replaces the whole list and rebinds every row.
        mAdapter.setList(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void cbNoteMoveFolder(long groupId) {
        // Gets the destination group id from the presenter after a move; the callback may be
        // absent.
        if (mCallback != null) mCallback.invoke(groupId);
        dismissAllowingStateLoss();
    }

    @Override
    protected int getAnim() {
        // Style resource that makes the dialog slide in from the bottom.
        return R.style.DialogAnimation_FromBottom;
    }

    @Override
    public int getTheme() {
        return R.style.BaseDialog;
    }

    @LayoutRes
    @Override
    public int layoutResId() {
        return R.layout.dialog_note_move_folder;
    }
}
