/*
 * Dialog that releases one volume of a book, moving its chapters into another volume the user
 * picks from a list. Arguments are read in onAttach. initView builds a RecyclerView whose
 * VolumeReleaseDelegate calls back into selectVolume. init loads the book's volumes on the IO
 * thread and lists every one except the volume being released. Confirm runs the release and
 * BookManager.cleanWriting, posts a chapter-contents refresh and dismisses; selectVolume is what
 * enables confirm.
 */
package com.weldalin.mogu.mvp.view.bookshelf.chapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.fdroid.bean.Ignore;
import com.sellarel.fdroid.utils.FastTask;
import com.sellarel.fdroid.utils.T;
import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.data.event.Events;
import com.weldalin.mogu.data.po.writer.VolumePo;
import com.weldalin.mogu.data.vo.VolumeReleaseVo;
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter;
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.VolumeReleaseDelegate;
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager;
import com.weldalin.mogu.mvp.model.kit.Skins;
import com.weldalin.mogu.tool.util.DrawableKit;
import com.weldalin.mogu.tool.util.SizeKit;
import com.weldalin.mogu.tool.util.Views;

import java.util.ArrayList;
import java.util.List;

/**
 * 卷释放
 * <p/>
 * 释放卷后章节归类到指定卷中
 */
public class VolumeReleaseDialog extends BaseDialog<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object> implements View.OnClickListener, VolumeReleaseAction {
    private long mBookId;
    /**
     * The volume being released; it is left out of the target list so it cannot be picked as its
     * own destination.
     */
    private long mVolumeId;

    private TextView mConfirmView;
    private FAdapter<VolumeReleaseVo> mAdapter;
    /**
     * Target picked in the list; null until selectVolume runs, and clickOk reads its id, so
     * confirm must not run before a pick.
     */
    private VolumeReleaseVo mSelectVolume;

    public static VolumeReleaseDialog newInstance(long bookId, long volumeId) {
        Bundle bundle = new Bundle();
        bundle.putLong("bookId", bookId);
        bundle.putLong("volumeId", volumeId);

        VolumeReleaseDialog dialog = new VolumeReleaseDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // No defaults are given, so absent keys read as 0; newInstance puts both.
        mBookId = requireArguments().getLong("bookId");
        mVolumeId = requireArguments().getLong("volumeId");
    }

    @Override
    public void initView(Context context, View view) {
        // Styles the title's parent container with a background built from SizeKit.dp16 and the
        // current skin's first background colour.
        View parent = (View) ((TextView) view.findViewById(R.id.title)).getParent();
        parent.setBackground(DrawableKit.bg(SizeKit.dp16, Skins.getBackground1()));

        view.findViewById(R.id.cancel).setOnClickListener(this);

        mConfirmView = view.findViewById(R.id.confirm);
        mConfirmView.setOnClickListener(this);

        mAdapter = new FAdapter<>();
        // The delegate receives this dialog as its VolumeReleaseAction, which is how a tapped row
        // reaches selectVolume.
        mAdapter.register(VolumeReleaseVo.class, new VolumeReleaseDelegate(this));

        RecyclerView rv = view.findViewById(R.id.rv);
        rv.setItemAnimator(null);
        rv.setLayoutManager(new LinearLayoutManager(requireContext()));
        rv.setAdapter(mAdapter);
        rv.setBackground(DrawableKit.bg(SizeKit.dp6, Skins.color(R.color._dialogOptionBg)));
    }

    @Override
    public void init(@Nullable Object param, @Nullable Throwable e) {
        new FastTask<List<VolumeReleaseVo>>() {
            @Override
            public List<VolumeReleaseVo> task() {
                // Filtering keeps source order: volumes 3, 7 and 9 with volume 7 being released
                // give a list of 3 and 9.
                List<VolumePo> volumes = VolumeManager.INSTANCE.getVolumeInContents(mBookId, false);
                List<VolumeReleaseVo> releaseVolumes = new ArrayList<>(volumes.size());
                for (VolumePo volume : volumes) {
                    if (volume.id == mVolumeId) continue;// 过滤需要释放的卷
                    releaseVolumes.add(new VolumeReleaseVo(volume.id, volume.name));
                }
                return releaseVolumes;
            }
        }.runIO(new FastTask.Result<List<VolumeReleaseVo>>() {
            @Override
            public void success(List<VolumeReleaseVo> data) {
                // Results that arrive after the dialog is gone are dropped.
                if (isActive()) {
                    mAdapter.setList(data);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(Throwable e, String message) {
                if (isActive()) {
                    T.showS(requireContext(), message);
                }
            }
        }, this);
    }

    @Override
    public void onClick(View v) {
        if (Views.isFastDoubleClick(v)) return;

        if (v.getId() == R.id.confirm) clickOk();
        else dismissAllowingStateLoss();
    }

    private void clickOk() {
        new FastTask<Ignore>() {
            @Override
            public Ignore task() {
                // Steps run in order on one background task: chapters move first, then
                // cleanWriting runs for the released volume, then the refresh is posted; an
                // exception in any step skips the rest and reaches fail.
                VolumeManager.INSTANCE.releaseVolume(mVolumeId, mSelectVolume.getId());
                BookManager.INSTANCE.cleanWriting(mBookId, mVolumeId);
                Events.postChapterContentsRefresh();
                return Ignore.instance;
            }
        }.runIO(new FastTask.Result<Ignore>() {
            @Override
            public void success(Ignore data) {
                if (isActive()) dismissAllowingStateLoss();
            }

            @Override
            public void fail(Throwable e, String message) {
                if (isActive()) T.showS(requireContext(), message);
            }
        }, this);
    }

    @Override
    public void selectVolume(VolumeReleaseVo volume) {
        mSelectVolume = volume;
        // Any row enables confirm; a later tap just replaces the target.
        mConfirmView.setEnabled(true);
    }

    @Override
    public int layoutResId() {
        return R.layout.dialog_volume_release;
    }
}
