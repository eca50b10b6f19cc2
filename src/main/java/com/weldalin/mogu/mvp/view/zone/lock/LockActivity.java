/*
 * Draws and checks a gesture lock in one of three modes from the TYPE extra. OPEN takes a new
 * pattern drawn twice and passes it to the presenter, CLOSE verifies the stored pattern before
 * asking the presenter to remove it, and SECURITY guards entry to the app. onPatternResult
 * branches on the mode. A correct pattern, fingerprint success and some returns from account
 * verification all end in enter(), which reports RESULT_OK.
 */
package com.weldalin.mogu.mvp.view.zone.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sellarel.fdroid.mvp.FDActivity;
import com.sellarel.fdroid.mvp.FDPresenter;
import com.sellarel.fdroid.utils.ActivityPageManager;
import com.sellarel.view.lock.PatternLockView;
import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseActivity;
import com.weldalin.mogu.mvp.model.cache.AppCache;
import com.weldalin.mogu.mvp.model.db.manage.reality.Master;
import com.weldalin.mogu.mvp.model.kit.ImageLoader;
import com.weldalin.mogu.mvp.presenter.zone.lock.LockContract;
import com.weldalin.mogu.mvp.presenter.zone.lock.LockPresenter;
import com.weldalin.mogu.tool.util.UserUtil;
import com.weldalin.mogu.tool.util.Views;

import java.util.Iterator;

public class LockActivity extends BaseActivity<LockContract.View, LockContract.Presenter, Object> implements LockContract.View, View.OnClickListener, PatternLockView.OnPatternLockListener, FDPresenter.OnWithoutNetwork {
    public static final int OPEN = 1;
    public static final int CLOSE = 2;
    public static final int SECURITY = 3;
    public static final String TYPE = "TYPE";
    private static final int REQ_FORGET = 10;
    private static final int REQ_NEW_LOGIN = 20;
    private int mType;
    /**
     * Counts wrong patterns in SECURITY mode only and is never reset, so after the third miss the
     * lock view stays disabled for this screen.
     */
    private int mVerifyErrorCount;
    /**
     * First drawing in OPEN mode: null means the next drawing is a first attempt, non-null means
     * it is the confirmation.
     */
    private String mPasswordConfirm;

    private View mBack;
    private TextView mInfo;
    private TextView mError;
    private PatternLockView mLockView;

    public static void start(Activity activity, int requestCode, int type) {
        Intent i = new Intent(activity, LockActivity.class);
        i.putExtra(TYPE, type);
        // A request code of 0 launches without expecting a result, so enter()'s RESULT_OK then
        // reaches no caller.
        if (requestCode != 0) {
            activity.startActivityForResult(i, requestCode);
        } else {
            activity.startActivity(i);
        }
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        if (finishWhenEmpty(mType = getIntent().getIntExtra(TYPE, 0))) {
            return;
        }
        setContentView(R.layout.activity_lock);

        if (mType == SECURITY) {
            // Only on a fresh start, since after recreation the FragmentManager restores a dialog
            // that was showing and a second one would stack on it.
            if (savedInstanceState == null && AppCache.getBoolean("enable_lock_fingerprint", false) && FingerprintDialog.supportFingerprint(this) == 0) {
                showFingerPrintDialog();
            }
        }
    }

    @Override
    protected LockContract.Presenter initPresenter() {
        return new LockPresenter();
    }

    @Override
    protected void initView() {
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mInfo = findViewById(R.id.info);
        mError = findViewById(R.id.error);
        mLockView = findViewById(R.id.patternLockView);
        mLockView.setOnPatternLockListener(this);
        initTitle();
    }

    private void initTitle() {
        // The stored pattern becomes the view's answer, which each drawing is compared against to
        // give the equal flag in onPatternResult.
        mLockView.setAnswers(Master.self().passwordLock);
        switch (mType) {
            case OPEN:
                mInfo.setText("设置手势密码");
                mLockView.setMode(2);
                // 隐藏
                Views.gone(
                        findViewById(R.id.avatar),
                        findViewById(R.id.center),
                        findViewById(R.id.forget),
                        findViewById(R.id.login));
                TextView action = findViewById(R.id.action);
                action.setText("重新绘制手势密码");
                action.setOnClickListener(this);
                break;
            case CLOSE:
                mInfo.setText("验证手势密码");
                // 隐藏
                Views.gone(
                        findViewById(R.id.avatar),
                        findViewById(R.id.center),
                        findViewById(R.id.forget),
                        findViewById(R.id.login));
                TextView forget = findViewById(R.id.action);
                forget.setText("账号密码验证");
                forget.setVisibility(View.VISIBLE);
                forget.setOnClickListener(this);
                break;
            case SECURITY:
                mInfo.setText("请输入手势密码");
                findViewById(R.id.forget).setOnClickListener(this);
                findViewById(R.id.login).setOnClickListener(this);
                // The back button is hidden and disabled here, and system back goes to quit()
                // instead of returning to the caller.
                mBack.setEnabled(false);
                mBack.setVisibility(View.GONE);
                ImageLoader.avatar(this, findViewById(R.id.avatar), Master.self().avatar);
                break;
        }
    }

    private void errorPassword(String msg) {
        mError.setText(msg);
    }

    @Override
    public void onBackPressed() {
        if (mType == SECURITY) {
            quit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (Views.isFastDoubleClick(v)) return;

        if (v.getId() == R.id.back) {
            onBackPressed();
        } else {
            switch (v.getId()) {
                case R.id.action:
                    // Restarts setup: the first drawing is dropped and the button hides until a
                    // new first drawing is made.
                    if (mType == OPEN) {
                        mPasswordConfirm = null;
                        mLockView.clean();
                        findViewById(R.id.action).setVisibility(View.GONE);
                    }
                    else if (mType == CLOSE) {
                        forgetPasswordLock();
                    }
                    break;
                case R.id.forget:
                    forgetPasswordLock();
                    break;
                case R.id.login:
                    UserUtil.logout();
                    break;
            }
        }
    }

    private void forgetPasswordLock() {
        AccountVerifyActivity.Companion.start(this, REQ_FORGET);
    }

    /** 关闭所有页面退出应用 */
    private void quit() {
        Iterator<FDActivity> i = ActivityPageManager.getInstance().all().iterator();
        while (i.hasNext()) {
            FDActivity a = i.next();
            if (a != null) a.finish();
            i.remove();
        }

        // 如果启用 ”不保留后台活动“
        int alwaysFinishActivities = Settings.Global.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        // With the "don't keep activities" developer option on (value 1) the process is also
        // terminated; otherwise it keeps running after the activities finish.
        if (alwaysFinishActivities == 1) {
            System.exit(0);
        }
    }

    @Override
    public void enter() {
        // Returns the launching intent as result data, so the caller gets its TYPE extra back;
        // FingerprintDialog also calls this on success.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onPatternStart() {
        // 开始绘制清除提示
        mError.setText(null);
    }

    @Override
    public void onPatternResult(boolean equal, String pattern) {
        if (!equal) {
            // Short-circuit means the counter grows only in SECURITY mode: misses one and two show
            // the wrong-password text, the third shows the three-failures message and clears and
            // disables the view.
            if (mType == SECURITY && ++mVerifyErrorCount == 3) {
                errorPassword("连续错误3次，请使用账号密码验证");
                mLockView.clean();
                mLockView.setEnabled(false);
            } else {
                errorPassword("密码不正确");
            }
            return;
        }

        switch (mType) {
            case OPEN:
                // Trace: the first drawing P is stored and a repeat is asked for; drawing P again
                // calls presenter.open(P), anything else goes back to the first step.
                if (mPasswordConfirm == null) {
                    mInfo.setText("再次输入手势密码");
                    mPasswordConfirm = pattern;
                    mLockView.clean();
                    findViewById(R.id.action).setVisibility(View.VISIBLE);
                } else {
                    if (TextUtils.equals(mPasswordConfirm, pattern)) {
                        mInfo.setText("设置成功");
                        mPresenter.open(mPasswordConfirm);
                    } else {
                        mInfo.setText("设置手势密码");
                        errorPassword("与首次绘制不一致，请再次绘制");
                        mPasswordConfirm = null;
                        findViewById(R.id.action).setVisibility(View.GONE);
                    }
                }
                break;
            case CLOSE:
                closeLock();
                break;
            case SECURITY:
                enter();
                break;
        }
    }

    private void closeLock() {
        mPresenter.close();
    }

    @Override
    public void onPatternCancel() {
        // A cancelled drawing counts as neither a right nor a wrong attempt; only the hint
        // changes.
        errorPassword("至少连续绘制4个点");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_FORGET) {
                // 如果账号已无手势密码
                if (!Master.self().hasPasswordLock()) {
                    enter(); // 直接操作成功
                }
            }
            else if (requestCode == REQ_NEW_LOGIN) {
                enter(); // 账号密码验证通过
            }
        }
    }

    @Override
    public void withoutNetwork(Object userData) {
        // When the presenter reports no network, the drawn pattern is cleared so the user can draw
        // again.
        mLockView.clean();
    }

    /**
     * 显示指纹解锁dialog
     */

    private void showFingerPrintDialog() {
        FingerprintDialog.newInstance().show(getSupportFragmentManager(),"fingerprint");
    }
}
