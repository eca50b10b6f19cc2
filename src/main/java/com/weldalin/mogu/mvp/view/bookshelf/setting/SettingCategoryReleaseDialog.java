/*
 * A dialog that lists a book's setting categories except the given one, lets the user pick one,
 * and then calls SettingManager.releaseCategory with the given category id and the picked id. init
 * builds the list on an IO task and shows it through an FAdapter. The list's delegate reports a
 * pick through selectCategory, which stores it and enables confirm. Confirm runs the release and a
 * contents-refresh event on an IO task and dismisses the dialog while it is active. Cancel
 * dismisses it directly.
 */
package com.weldalin.mogu.mvp.view.bookshelf.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
import com.weldalin.mogu.data.vo.SettingCategoryReleaseVo;
import com.weldalin.mogu.data.vo.SettingSortVo;
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter;
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.SettingCategoryReleaseDelegate;
import com.weldalin.mogu.mvp.model.db.manage.reality.SettingManager;
import com.weldalin.mogu.mvp.model.kit.Skins;
import com.weldalin.mogu.tool.util.DrawableKit;
import com.weldalin.mogu.tool.util.SizeKit;
import com.weldalin.mogu.tool.util.Views;

import java.util.ArrayList;
import java.util.List;

public class SettingCategoryReleaseDialog extends BaseDialog<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object> implements View.OnClickListener, SettingCategoryReleaseAction {
    private long mBookId;
    private long mCategoryId;
    /**
     * Set only through selectCategory, from the list delegate. clickOk reads its id, so a release
     * depends on a pick having been made first.
     */
    private SettingCategoryReleaseVo mSelectCategory;
    private FAdapter<SettingCategoryReleaseVo> mAdapter;
    private TextView mConfirmView;

    /**
     * Stores both ids in the arguments and returns the instance for the caller to show.
     */
    public static SettingCategoryReleaseDialog newInstance(long bookId, long categoryId) {
        Bundle args = new Bundle();
        args.putLong("bookId", bookId);
        args.putLong("categoryId", categoryId);
        SettingCategoryReleaseDialog dialog = new SettingCategoryReleaseDialog();
        dialog.setArguments(args);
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
        // No default is passed, so a missing key reads as 0, following Bundle.getLong.
        mBookId = requireArguments().getLong("bookId");
        mCategoryId = requireArguments().getLong("categoryId");
    }

    @Override
    public void initView(Context context, View view) {
        // The title's parent is treated as the dialog's container and given a skin-coloured
        // background built with DrawableKit.
        View containerView = (View) view.findViewById(R.id.title).getParent();
        containerView.setBackground(DrawableKit.bg(SizeKit.dp16, Skins.getBackground1()));

        view.findViewById(R.id.cancel).setOnClickListener(this);
        mConfirmView = view.findViewById(R.id.confirm);
        mConfirmView.setOnClickListener(this);

        mAdapter = new FAdapter<>();
        mAdapter.register(SettingCategoryReleaseVo.class, new SettingCategoryReleaseDelegate(this));
        RecyclerView recyclerView = view.findViewById(R.id.rv);
        // Item animations are turned off, so the full rebind after notifyDataSetChanged happens
        // without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setBackground(DrawableKit.bg(SizeKit.dp6, Skins.color(R.color._dialogOptionBg)));
    }

    @Override
    public void init(Object o, Throwable e) {
        new FastTask<List<SettingCategoryReleaseVo>>() {
            @Override
            public List<SettingCategoryReleaseVo> task() {
                List<SettingSortVo> sorts = SettingManager.INSTANCE.getCategorySort(mBookId);
                // Rows keep the stored sort order with the released category skipped. For example,
                // ids 1 to 5 with mCategoryId 3 give rows 1, 2, 4 and 5.
                List<SettingCategoryReleaseVo> vos = new ArrayList<>(sorts.size());
                for (SettingSortVo sort : sorts) {
                    if (sort.getId() == mCategoryId)
                        continue;

                    vos.add(new SettingCategoryReleaseVo(sort.getId(), sort.getName()));
                }
                return vos;
            }
        }.runIO(new FastTask.Result<List<SettingCategoryReleaseVo>>() {
            @Override
            public void success(List<SettingCategoryReleaseVo> vos) {
                // The list is replaced as a whole and the adapter is told that everything changed,
                // but only while the dialog is still active.
                if (isActive()) {
                    mAdapter.setList(vos);
                    mAdapter.notifyDataSetChanged();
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

    @Override
    public void onClick(View v) {
        if (Views.isFastDoubleClick(v))
            return;

        if (v.getId() == R.id.confirm) {
            clickOk();
            return;
        }
        // Any tap other than confirm, that is the cancel button, closes the dialog without
        // releasing anything.
        dismissAllowingStateLoss();
    }

    private void clickOk() {
        new FastTask<Ignore>() {
            @Override
            public Ignore task() {
                // Moves from mCategoryId to the chosen category's id. The refresh event follows
                // only if releaseCategory returns without throwing.
                SettingManager.INSTANCE.releaseCategory(mCategoryId, mSelectCategory.getId());
                Events.postSettingContentsRefresh();
                return Ignore.instance;
            }
        }.runIO(new FastTask.Result<Ignore>() {
            @Override
            public void success(Ignore o) {
                if (isActive()) {
                    dismissAllowingStateLoss();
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

    @Override
    public void selectCategory(SettingCategoryReleaseVo vo) {
        mSelectCategory = vo;
        mConfirmView.setEnabled(true);
    }

    @Override
    public int layoutResId() {
        return R.layout.dialog_setting_category_release;
    }
}
