/*
 * Shows the current avatar full screen and offers to replace it or save a copy of it. Replacing it
 * runs in steps: clickModify asks for storage permissions tagged "image", grantedPermission opens
 * the image picker for one image, and onActivityResult sends the picked Uri to ImageCropActivity
 * with a circular outline. The cropped Uri then goes to the presenter's changeAvatar, which calls
 * back through callbackChangeAvatar to reload the image. Downloading runs in a FastTask started
 * with runIO. It fetches the avatar file through ImageLoader and saves it with
 * MediaFileManager.saveImage, and the outcome is reported from the Result callbacks.
 */
package com.weldalin.mogu.mvp.view.zone.setup

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.T
import com.sellarel.imagepicker.ImagePicker
import com.sellarel.imagepicker.MimeType
import com.sellarel.imagepicker.engine.GlideEngine
import com.sellarel.imagepicker.entity.SelectionSpec
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.file.MediaFileManager
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.presenter.zone.setup.ProfileAvatarLookContract
import com.weldalin.mogu.mvp.presenter.zone.setup.ProfileAvatarLookPresenter
import com.weldalin.mogu.mvp.view.common.ImageCropActivity
import com.weldalin.mogu.tool.util.Views

/**
 * @Desc 查看头像
 */
class ProfileAvatarLookActivity : BaseActivity<ProfileAvatarLookContract.View, ProfileAvatarLookContract.Presenter, Any>(), ProfileAvatarLookContract.View, (View) -> Unit {
    private lateinit var mAvatarView: ImageView

    override fun initPresenter(): ProfileAvatarLookContract.Presenter = ProfileAvatarLookPresenter()

    /**
     * These fields are assigned before super.onCreate, so they already hold these values when the
     * base class's onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        statusBarColor = Color.TRANSPARENT
        statusBarDarkMode = false
        super.onCreate(savedInstanceState)
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_avatar_look, Color.BLACK)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.modify).setOnClickListener(this)
        findViewById<View>(R.id.download).setOnClickListener(this)
        mAvatarView = findViewById(R.id.avatar)
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        updateImageView()
    }

    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.modify -> clickModify()
            R.id.download -> clickDownload()
        }
    }

    private fun updateImageView() {
        ImageLoader.avatar(this, mAvatarView, Master.self().avatar)
    }

    /** 申请存储权限后选择新头像 */
    private fun clickModify() {
        // The "image" tag links this request to the matching branch in grantedPermission. Both the
        // read and the write storage permissions are requested.
        requestPermission("需要存储权限", "您尚未授权使用相册功能，无法继续操作，请授权", "image",
                true, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    override fun grantedPermission(tag: String) {
        when (tag) {
            "image" -> {
                // The picker is set up to take one image only, limited to image types, and camera
                // capture is allowed.
                SelectionSpec.getNewCleanInstance(GlideEngine()).apply {
                    isCapture = true
                    captureDirectory = "墨咕"
                    mimeTypeSet = MimeType.ofImage()
                    mediaTypeExclusive = true
                    maxSelectable = 1
                }.let {
                    // The picker's result comes back in onActivityResult under REQ_PICK_IMAGE.
                    ImagePicker.start(this, REQ_PICK_IMAGE, it)
                }
            }
        }
    }

    /** 下载 */
    private fun clickDownload() {
        // A missing file or a failed save stops the task by raising an error with the failure
        // message, and it is reported through fail. A normal return ends in success.
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                val avatar = Master.self().avatar
                val file = ImageLoader.getFile(this@ProfileAvatarLookActivity, avatar) ?: throw error("下载失败")
                if (!MediaFileManager.saveImage(this@ProfileAvatarLookActivity, file, "墨咕")) {
                    throw error("下载失败")
                }
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(data: Ignore) {
                T.showS(this@ProfileAvatarLookActivity, "下载完成")
            }

            override fun fail(error: Throwable, info: String) {
                T.showS(this@ProfileAvatarLookActivity, info)
            }
        })
    }

    /**
     * Called after the presenter has changed the avatar; the image is reloaded from Master so it
     * shows the new avatar.
     */
    override fun callbackChangeAvatar() {
        updateImageView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as a cancelled pick or crop, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQ_PICK_IMAGE -> {
                    // The picker returns its Uris as a list under "PICKED_MEDIA". Because at most
                    // one image can be selected, only the first one is cropped.
                    val uris = data!!.getParcelableArrayListExtra<Uri>("PICKED_MEDIA")!!
                    ImageCropActivity.start(this, REQ_CROP_IMAGE, uris.first(), outlineCircle = true)
                }
                REQ_CROP_IMAGE -> {
                    val uri = ImageCropActivity.getCropImageUri(data)
                    // When the crop gives no Uri, the whole flow starts again from the permission
                    // request.
                    if (uri == null) {
                        // 重新选择图片再次裁剪
                        clickModify()
                    } else {
                        mPresenter.changeAvatar(uri)
                    }
                }
            }
        }
    }

    override fun name(): String = "个人资料_查看头像"

    companion object {
        /**
         * These two codes tell the pick result from the crop result in onActivityResult, so they
         * must stay different.
         */
        private const val REQ_PICK_IMAGE = 100
        private const val REQ_CROP_IMAGE = 200

        fun start(context: Activity) {
            context.startActivity(Intent(context, ProfileAvatarLookActivity::class.java))
        }
    }
}
