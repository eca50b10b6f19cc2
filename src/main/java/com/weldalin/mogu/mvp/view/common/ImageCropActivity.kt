/*
 * Lets the user crop an image passed in by URI and returns the saved crop to the caller as an
 * activity result. A caller launches it through either start overload. onCreateActivity reads the
 * URI, initView sets the crop view's aspect ratio and outline from the extras, and init loads the
 * image file before enabling OK. Clicks go through invoke. OK crops on an IO task, writes a JPEG
 * and sends back its file URI under the same extra key, which getCropImageUri reads.
 */
package com.weldalin.mogu.mvp.view.common

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.sellarel.fdroid.utils.FastTask
import com.sellarel.imagecrop.view.ImageCropView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.model.file.AppFileManager
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.tool.util.BitmapUtil
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

import java.io.File

import org.joda.time.DateTime

/**
 * 图片裁剪
 */
class ImageCropActivity : BaseActivity<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), (View) -> Unit {
    companion object {
        /**
         * The image URI key carries the source image in and the cropped file URI back out.
         */
        private const val DATA_IMAGE_URI = "image_uri"
        private const val DATA_RATIO_WIDTH = "ratio_width"
        private const val DATA_RATIO_HEIGHT = "ratio_height"
        private const val DATA_OUTLINE_CIRCLE = "outline_circle"

        /**
         * Defaults give a 1:1 ratio and a non-circular outline; the result is delivered to the
         * calling activity under requestCode.
         */
        fun start(context: Activity, requestCode: Int, image: Uri, ratioWidth: Int = 1, ratioHeight: Int = 1, outlineCircle: Boolean = false) {
            context.startActivityForResult(
                Intent(context, ImageCropActivity::class.java)
                    .putExtra(DATA_IMAGE_URI, image)
                    .putExtra(DATA_RATIO_WIDTH, ratioWidth)
                    .putExtra(DATA_RATIO_HEIGHT, ratioHeight)
                    .putExtra(DATA_OUTLINE_CIRCLE, outlineCircle)
                , requestCode)
        }

        /**
         * Same extras as the Activity overload, but the result arrives in the fragment's
         * onActivityResult.
         */
        fun start(context: Fragment, requestCode: Int, image: Uri, ratioWidth: Int = 1, ratioHeight: Int = 1, outlineCircle: Boolean = false) {
            context.startActivityForResult(
                Intent(context.context, ImageCropActivity::class.java)
                    .putExtra(DATA_IMAGE_URI, image)
                    .putExtra(DATA_RATIO_WIDTH, ratioWidth)
                    .putExtra(DATA_RATIO_HEIGHT, ratioHeight)
                    .putExtra(DATA_OUTLINE_CIRCLE, outlineCircle)
                , requestCode)
        }

        /**
         * Returns null when the result has no data, which is the case after reselect.
         */
        fun getCropImageUri(intent: Intent?): Uri? {
            return intent?.getParcelableExtra(DATA_IMAGE_URI)
        }
    }

    private lateinit var mTitleView: TextView
    private lateinit var mImageCropView: ImageCropView
    private lateinit var mOkView: TextView
    private lateinit var mImageUri: Uri

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so they are set ahead of the base class setup.
        statusBarColor = Color.TRANSPARENT
        statusBarDarkMode = false
        super.onCreate(savedInstanceState)
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        val imageUri = intent.getParcelableExtra<Uri>(DATA_IMAGE_URI)
        // When the check reports no URI, the method returns without setting a layout, so mImageUri
        // stays unset.
        if (finishWhenNull(imageUri)) return
        mImageUri = imageUri!!
        setContentView(R.layout.activity_image_crop)
    }

    override fun initView() {
        mTitleView = findViewById(R.id.title)
        Views.fitsSystemWindow(mTitleView)
        mImageCropView = findViewById(R.id.image)
        // Style 1 requests the circular outline and 0 the default one.
        mImageCropView.setOutlineStyle(if (intent.getBooleanExtra(DATA_OUTLINE_CIRCLE, false)) 1 else 0)
        val ratioWidth = intent.getIntExtra(DATA_RATIO_WIDTH, 1)
        val ratioHeight = intent.getIntExtra(DATA_RATIO_HEIGHT, 1)
        mImageCropView.setAspectRatio(ratioWidth, ratioHeight)
        findViewById<View>(R.id.reselect).setOnClickListener(this)
        mOkView = findViewById(R.id.ok)
        // Stays disabled until init has loaded the image into the crop view.
        mOkView.isEnabled = false
        mOkView.background = DrawableKit.bg(SizeKit.dp2px(25f), "#0361c6")
        mOkView.setOnClickListener(this)
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        showLoadingDialog()
        // A null file means the image could not be resolved, so an error is shown and the page
        // closes.
        ImageLoader.getFile(this, mImageUri, true, object : ImageLoader.Callback<File> {
            override fun onResult(file: File?) {
                hideLoadingDialog()
                if (file != null) {
                    mImageCropView.setImageFilePath(file.absolutePath)
                    mOkView.isEnabled = true
                } else {
                    showError("图片不存在")
                    finish() // 如果图片有问题，直接关闭页面
                }
            }
        })
    }

    override fun invoke(v: View) {
        // Ignores rapid repeat taps so OK cannot start two crop tasks.
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.reselect -> reselect()
            R.id.ok -> ok()
        }
    }

    private fun reselect() {
        // Returns RESULT_OK with no data; the caller tells this apart from a crop because
        // getCropImageUri gives null.
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }

    private fun ok() {
        // Cropping and saving run in task(), which runIO runs off the main thread.
        object : FastTask<Uri>() {
            override fun task(): Uri {
                val bitmap: Bitmap = mImageCropView.croppedImage
                // 保存裁剪图片
                val file = File(AppFileManager.getCacheDir(), "墨咕" + DateTimeUtil.string(DateTime(), "yyyy-MM-dd-HH-mm-ss") + ".jpg")
                // Saves at quality 100.
                BitmapUtil.saveBitmap(bitmap, file, 100)
                return Uri.fromFile(file)
            }
        }.runIO(object : FastTask.Result<Uri>() {
            override fun success(imageUri: Uri) {
                // Reuses the launching intent and replaces its source URI with the cropped file
                // URI, so the caller reads the result with the same key.
                setResult(Activity.RESULT_OK, intent.putExtra(DATA_IMAGE_URI, imageUri))
                onBackPressed()
            }
        })
    }

    /**
     * This screen has no presenter.
     */
    override fun initPresenter(): BasePresenter<BaseView<Any>, Any>? = null
    override fun name(): String = "图片裁剪"
}
