/*
 * Shows the profile held in Master.self() (avatar, nickname, gender, age and signature) and lets
 * the user edit each field. Every row click goes through invoke, which drops fast double clicks
 * and then opens a bottom edit dialog or an option picker. The value the user confirms is passed
 * to the presenter's change together with a field key: "nickname", "gender", "age" or "signature".
 * The rows are then redrawn by refresh, which reads every value from Master again. Tapping the
 * avatar opens ProfileAvatarLookActivity instead of a dialog.
 */
package com.weldalin.mogu.mvp.view.zone.setup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.presenter.zone.setup.ProfileContract
import com.weldalin.mogu.mvp.presenter.zone.setup.ProfilePresenter
import com.weldalin.mogu.mvp.view.dialog.BottomEditDialog
import com.weldalin.mogu.mvp.view.dialog.OptionPickerDialog
import com.weldalin.mogu.tool.util.UserUtil
import com.weldalin.mogu.tool.util.Views

/**
 * @Desc 个人资料
 */
class ProfileActivity : BaseActivity<ProfileContract.View, ProfileContract.Presenter, Any>(), ProfileContract.View, (View) -> Unit {
    /**
     * These lateinit views are assigned only in initView, so calling refresh or any update method
     * before initView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mAvatarView: ImageView
    private lateinit var mNicknameView: TextView
    private lateinit var mGenderView: TextView
    private lateinit var mAgeView: TextView
    private lateinit var mIntroView: TextView

    override fun initPresenter(): ProfileContract.Presenter = ProfilePresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)

        mAvatarView = findViewById(R.id.avatar)
        mAvatarView.setOnClickListener(this)
        mNicknameView = findViewById(R.id.nickname)
        mNicknameView.setOnClickListener(this)
        mGenderView = findViewById(R.id.gender)
        mGenderView.setOnClickListener(this)
        mAgeView = findViewById(R.id.age)
        mAgeView.setOnClickListener(this)
        mIntroView = findViewById(R.id.intro)
        mIntroView.setOnClickListener(this)
    }

    /**
     * After the base class has handled the init data, the rows are filled from Master, so the
     * screen shows the stored profile as soon as it is ready.
     */
    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        refresh()
    }

    private fun updateAvatarView() {
        ImageLoader.avatar(this, mAvatarView, Master.self().avatar)
    }

    private fun updateNicknameView() {
        mNicknameView.text = Master.self().nickname
    }

    private fun updateGenderView() {
        mGenderView.text = UserUtil.gender(Master.self().gender)
    }

    private fun updateAgeView() {
        mAgeView.text = UserUtil.age(Master.self().age)
    }

    private fun updateIntroView() {
        mIntroView.text = Master.self().signature
    }

    /**
     * The activity is its own click listener through its (View) -> Unit type, which is why
     * initView can pass this to setOnClickListener. Clicks are dispatched by view id.
     */
    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.avatar -> onClickChangeView()
            R.id.nickname -> onClickNicknameView()
            R.id.gender -> onClickGenderView()
            R.id.age -> onClickAgeView()
            R.id.intro -> onClickSignatureView()
        }
    }

    /** 换头像 */
    private fun onClickChangeView() {
        ProfileAvatarLookActivity.start(this)
    }

    /**
     * 修改昵称
     */
    private fun onClickNicknameView() {
        // The dialog opens with the current nickname filled in. The callback forwards the entered
        // text to the presenter and returns true to the dialog.
        BottomEditDialog.show(fragmentManager(), mNicknameView.text.toString(), "请输入昵称",
                1, 10, null, "30天内限修改1次，请慎重修改",
                1) { text ->
            mPresenter.change("nickname", text)
            true
        }
    }

    /**
     * 修改性别
     */
    private fun onClickGenderView() {
        val options = arrayListOf("男", "女", "不告诉你")
        // The current gender text picks the starting option. If the shown text matches none of the
        // three options, indexOf gives -1. The picked result goes through UserUtil.gender before
        // it is sent under the "gender" key.
        OptionPickerDialog.show(fragmentManager(), options, options.indexOf(mGenderView.text)) {
            mPresenter.change("gender", UserUtil.gender(it))
        }
    }

    /**
     * 修改年龄
     */
    private fun onClickAgeView() {
        // The order of this list sets the index that is preselected from the current age text. The
        // picked result goes through UserUtil.age before it is sent.
        val options = arrayListOf("60后", "70后", "80后", "85后", "90后", "95后", "00后", "05后", "10后", "不告诉你")
        OptionPickerDialog.show(fragmentManager(), options, options.indexOf(mAgeView.text)) {
            mPresenter.change("age", UserUtil.age(it))
        }
    }

    /**
     * 修改简介
     */
    private fun onClickSignatureView() {
        // The dialog opens with the current signature filled in, and the text is sent under the
        // "signature" key.
        BottomEditDialog.show(fragmentManager(), mIntroView.text.toString(), "请输入简介",
                -1, 50, null) { text ->
            mPresenter.change("signature", text)
            true
        }
    }

    /**
     * All five rows are re-read from Master.self(), so a single call after any change brings every
     * row up to date.
     */
    override fun refresh() {
        updateAvatarView()
        updateNicknameView()
        updateGenderView()
        updateAgeView()
        updateIntroView()
    }

    override fun name(): String = "个人资料"

    companion object {
        /**
         * The intent carries no extras because the screen reads everything it shows from Master.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ProfileActivity::class.java))
        }
    }
}
