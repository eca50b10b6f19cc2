/*
 * Dialog that either creates a volume in a book or edits an existing volume's name and intro, and
 * the factory used decides which. A "volumeId" argument other than -1 means edit mode: init loads
 * that volume on the IO thread and fills the two fields. Otherwise it creates a volume at an
 * optional anchor. Text watchers and checkOkStatus keep OK enabled only while both lengths fit.
 * clickOk writes through VolumeManager on the IO thread, posts a chapter-contents refresh and
 * dismisses on success.
 */
package com.weldalin.mogu.mvp.view.bookshelf.chapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sellarel.fdroid.bean.Ignore;
import com.sellarel.fdroid.utils.FastTask;
import com.sellarel.fdroid.utils.T;
import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.data.event.Events;
import com.weldalin.mogu.data.po.writer.VolumePo;
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager;
import com.weldalin.mogu.tool.util.SimpleTextWatcher;
import com.weldalin.mogu.tool.util.Values;
import com.weldalin.mogu.tool.util.Views;

/**
 * 创建或编辑卷
 */
public class CreateVolumeDialog extends BaseDialog<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object> implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Limits are counted as EditText characters; checkOkStatus enforces both and onFocusChange
     * shows them as hints.
     */
    private static final int MAX_NAME_LENGTH = 20;
    private static final int MAX_INTRO_LENGTH = 500;

    private long mBookId;
    private long mAnchorVolumeId;
    /**
     * Stays -1 with the create factory, which puts no "volumeId" key; any other value switches the
     * title, init and clickOk to edit mode.
     */
    private long mVolumeId;

    private TextView mOkView;
    private EditText mNameView;
    private EditText mIntroView;
    private TextView mInfoView;
    private TextView mLengthView;

    /**
     * Filled by init in edit mode; it stays null in create mode or if OK is pressed before the
     * load returns, and then clickOk passes the raw text.
     */
    @Nullable
    private VolumePo mOldVolume;

    public static CreateVolumeDialog newInstance(long bookId, long anchorVolumeId, boolean append) {
        Bundle bundle = new Bundle();
        bundle.putLong("bookId", bookId);
        // The sign carries the mode: appending after volume 5 stores -5, inserting at volume 5
        // stores 5. Appending after volume 1 stores -1, the same as the missing-anchor default, so
        // the flag is also stored for clickOk.
        bundle.putLong("anchorVolumeId", append ? -anchorVolumeId : anchorVolumeId);
        bundle.putBoolean("append", append);

        CreateVolumeDialog dialog = new CreateVolumeDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public static CreateVolumeDialog newInstance(long volumeId) {
        Bundle bundle = new Bundle();
        bundle.putLong("volumeId", volumeId);

        CreateVolumeDialog dialog = new CreateVolumeDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Absent keys read as -1, so each factory leaves the other mode's fields at -1.
        mBookId = requireArguments().getLong("bookId", -1);
        mAnchorVolumeId = requireArguments().getLong("anchorVolumeId", -1);
        mVolumeId = requireArguments().getLong("volumeId", -1);
    }

    @Override
    public void initView(Context context, View view) {
        ((TextView) view.findViewById(R.id.title)).setText(mVolumeId == -1 ? "创建卷" : "编辑卷");

        view.findViewById(R.id.cancel).setOnClickListener(this);

        mOkView = view.findViewById(R.id.ok);
        mOkView.setOnClickListener(this);

        mNameView = view.findViewById(R.id.name);
        mNameView.setOnFocusChangeListener(this);
        // Both watchers recompute the OK state on every edit; the intro watcher also refreshes the
        // "count/500" counter.
        mNameView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkOkStatus();
            }
        });

        mIntroView = view.findViewById(R.id.intro);
        mIntroView.setOnFocusChangeListener(this);
        mIntroView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkOkStatus();
                mLengthView.setText(s.length() + "/" + MAX_INTRO_LENGTH);
            }
        });

        mInfoView = view.findViewById(R.id.info);
        mLengthView = view.findViewById(R.id.length);
    }

    /**
     * Enables OK only for a name of 1 to 20 characters and an intro of at most 500; an empty name
     * or a 501-character intro disables it.
     */
    private void checkOkStatus() {
        final int nameCount = mNameView.length();
        final int introCount = mIntroView.length();
        mOkView.setEnabled(nameCount > 0 && nameCount <= MAX_NAME_LENGTH && introCount <= MAX_INTRO_LENGTH);
    }

    @Override
    public void init(@Nullable Object param, @Nullable Throwable e) {
        // Create mode has nothing to load, so only edit mode queries the volume.
        if (mVolumeId != -1) {
            new FastTask<VolumePo>() {
                @Override
                public VolumePo task() {
                    return VolumeManager.INSTANCE.getVolume(mVolumeId);
                }
            }.runIO(new FastTask.Result<VolumePo>() {
                @Override
                public void success(VolumePo data) {
                    mOldVolume = data;
                    if (isActive()) {
                        mNameView.setText(data.name);
                        mIntroView.setText(data.intro);
                        // setText fires both watchers, which would enable OK; disabling afterwards
                        // keeps it off until the user changes a field.
                        mOkView.setEnabled(false);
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
    }

    @Override
    public void onClick(View v) {
        if (Views.isFastDoubleClick(v)) return;

        if (v.getId() == R.id.ok) {
            clickOk(mNameView.getText().toString(), mIntroView.getText().toString());
        } else {
            // Only cancel and OK have this listener, so this branch closes without saving.
            dismissAllowingStateLoss();
        }
    }

    private void clickOk(String name, String intro) {
        new FastTask<Ignore>() {
            @Override
            public Ignore task() {
                if (mVolumeId == -1) {
                    // 追加或插入卷
                    final Long anchorVolumeId = (mAnchorVolumeId == -1 && !requireArguments().getBoolean("append")) ? null : mAnchorVolumeId;
                    VolumeManager.INSTANCE.createVolume(mBookId, name, intro, anchorVolumeId);
                } else {
                    VolumeManager.INSTANCE.modifyVolume(
                            mVolumeId,
                            mOldVolume == null ? name : Values.ifChange(name, mOldVolume.name),
                            mOldVolume == null ? intro : Values.ifChange(intro, mOldVolume.intro)
                    );
                }
                // Reached only after the write returns, since an exception above skips it and goes
                // to fail.
                Events.postChapterContentsRefresh();
                return Ignore.instance;
            }
        }.runIO(new FastTask.Result<Ignore>() {
            @Override
            public void success(Ignore data) {
                dismissAllowingStateLoss();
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
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus matters; the else branch is the intro field, the only other view with
        // this listener, and the length counter is visible only while the intro has focus.
        if (v == mNameView) {
            if (hasFocus) {
                // 卷名最多20个字
                mInfoView.setText("卷名最多" + MAX_NAME_LENGTH + "个字哦");
                mLengthView.setVisibility(View.GONE);
            }
        } else {
            if (hasFocus) {
                // 卷简介最多500个字
                mInfoView.setText("卷简介最多" + MAX_INTRO_LENGTH + "个字哦");
                mLengthView.setVisibility(View.VISIBLE);
            }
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
        return R.layout.dialog_create_volume;
    }
}
