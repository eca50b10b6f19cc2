/*
 * Shows a bottom dialog that previews a picked image as a custom writing background, lets the user
 * choose one effect (original, bright, dark or blur), tune its strength and the image
 * transparency, and then saves the result. newInstance must supply the image URI and background
 * DTO before the dialog is shown, because initView loads mImageUri into the preview. onAttach
 * binds the parent fragment as WriteSetupAction, which receives close and background-update calls.
 * On OK, a FastTask on the IO thread passes the loaded bitmap through mImageView.crop and writes a
 * JPEG to the user directory. Its URI is then stored in the DTO, WriteSetup and AppCacheHolder
 * before the editor background is refreshed.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.setup

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.L
import com.sellarel.view.rsb.RangeSeekBar
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseDialog
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.doo.WriteSetup
import com.weldalin.mogu.data.dto.WriteBackgroundDto
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.mvp.model.file.AppFileManager
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.tool.util.BitmapUtil
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.EffectImageView
import java.io.File
import org.joda.time.DateTime

/**
 * Acts as its own click listener and as a BaseView with Any as the type argument.
 */
class WriteSetupBackgroundCustomDialog : BaseDialog<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), View.OnClickListener, BaseView<Any> {
    private lateinit var mAction: WriteSetupAction
    private lateinit var mContentView: View
    private lateinit var mTitleView: View
    private lateinit var mHintView: TextView
    private lateinit var mOriginView: TextView
    private lateinit var mBrightView: TextView
    private lateinit var mDarkView: TextView
    private lateinit var mBlurView: TextView
    private lateinit var mAlphaSeekView: RangeSeekBar
    private lateinit var mEffectTitleView: View
    private lateinit var mEffectSeekView: RangeSeekBar

    private lateinit var mImageView: EffectImageView

    /**
     * Set only by newInstance, so an instance built any other way throws on first access in
     * initView.
     */
    private lateinit var mImageUri: Uri
    private lateinit var mCustomBackground: WriteBackgroundDto

    /**
     * The currently selected effect option; the effect seek listener reads it to decide which
     * effect the progress drives, and it becomes mOriginView once initView ends.
     */
    private var mLastSelectView: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if the parent fragment is null or does not implement WriteSetupAction.
        mAction = parentFragment as WriteSetupAction
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notSaveInstanceState(savedInstanceState)
    }

    override fun getAnim(): Int = R.style.DialogAnimation_FromBottom
    override fun getTheme(): Int = R.style.DialogNotDim

    override fun layoutResId(): Int = R.layout.dialog_write_setup_background_custom
    override fun initView(context: Context, view: View) {
        view.findViewById<View>(R.id.group).let {
            it.background = DrawableKit.bg(SizeKit.dp16, SizeKit.dp16, 0, 0, Skins.color(R.color._dialogLightBg))

            it.findViewById<View>(R.id.back).setOnClickListener(this)
            it.findViewById<View>(R.id.close).setOnClickListener(this)
            it.findViewById<View>(R.id.ok).run {
                setOnClickListener(this@WriteSetupBackgroundCustomDialog)
                background = DrawableKit.border(SizeKit.dp4, SkinManager.getColor(context, R.color._primary))
            }

            // Children are taken by position, so the layout order must match: 0 preview, 1 title,
            // 2 content, 3 hint, 5 to 8 effect options, 10 alpha seek, 11 and 12 effect title and
            // seek; indices 4 and 9 are not read.
            it.findViewById<View>(R.id.content).run vg@{
                this as ViewGroup
                mImageView = getChildAt(0) as EffectImageView

                mImageView.run {
                    // The preview width is fixed at 162dp and the height is width divided by the
                    // screen ratio; for example, 486px with a ratio of 0.5 gives 972px.
                    val ratio = SizeKit.getScreenRatio(context)
                    val width = SizeKit.dp2px(162F)
                    layoutParams.let {
                        it.width = width
                        it.height = (width / ratio).toInt()
                    }
                    setImageBackgroundColor(Color.WHITE)
                    setOnClickListener(this@WriteSetupBackgroundCustomDialog)
                    ImageLoader.normal(context, this, mImageUri, SizeKit.dp6, false)
                }
                mTitleView = getChildAt(1)
                mContentView = getChildAt(2)
                mHintView = getChildAt(3) as TextView
                mHintView.isSelected = true
                mOriginView = getChildAt(5) as TextView
                mOriginView.setOnClickListener(this@WriteSetupBackgroundCustomDialog)
                mBrightView = getChildAt(6) as TextView
                mBrightView.setOnClickListener(this@WriteSetupBackgroundCustomDialog)
                mDarkView = getChildAt(7) as TextView
                mDarkView.setOnClickListener(this@WriteSetupBackgroundCustomDialog)
                mBlurView = getChildAt(8) as TextView
                mBlurView.setOnClickListener(this@WriteSetupBackgroundCustomDialog)
                mAlphaSeekView = getChildAt(10) as RangeSeekBar
                mEffectTitleView = getChildAt(11)
                mEffectSeekView = getChildAt(12) as RangeSeekBar
            }
        }
        mAlphaSeekView.setOnSeekBarChangeListener(object : RangeSeekBar.SimpleSeekBarChangeListener() {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) L.d("sample_dev", "mAlphaSeekView progress:" + progress)
                // The progress is inverted, so progress 30 sets image alpha 70.
                mImageView.setImageAlpha(100 - progress)
            }
        })
        mEffectSeekView.setOnSeekBarChangeListener(object : RangeSeekBar.SimpleSeekBarChangeListener() {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) L.d("sample_dev", "mEffectSeekView progress:" + progress)

                // Bright passes the progress as is, dark negates it (40 becomes -40) and blur uses
                // it as the blur amount; original has no branch because its seek bar is hidden.
                when (mLastSelectView) {
                    mBrightView -> mImageView.setImageColorFilter(progress)
                    mDarkView -> mImageView.setImageColorFilter(-progress)
                    mBlurView -> mImageView.setImageBlur(progress)
                }
            }
        })
        // Runs onClick, which calls clickOrigin, so the dialog opens with original selected, the
        // effect seek hidden and the preview reset.
        mOriginView.callOnClick()
    }

    override fun onClick(v: View) {
        // Option and preview clicks are handled directly; any other view is debounced and returns
        // early on a fast double click.
        when (v) {
            mOriginView -> clickOrigin()
            mBrightView -> clickLight()
            mDarkView -> clickDark()
            mBlurView -> clickBlur()
            mImageView -> clickHint()
            else -> {
                if (Views.isFastDoubleClick(v)) return
            }
        }

        when (v.id) {
            // Back dismisses only this dialog, while close leaves closing to mAction.
            R.id.back -> dismissAllowingStateLoss()
            R.id.close -> mAction.close()
            R.id.ok -> clickOk()
        }
    }

    private fun clickOk() {
        object : FastTask<Uri>() {
            override fun task(): Uri {
                // Runs off the main thread; the non-null assertion throws if the loader returns no
                // bitmap.
                val bitmap = ImageLoader.getBitmap(requireContext(), mImageUri)
                val result = mImageView.crop(bitmap!!)

                // The file name combines a fixed prefix with a timestamp accurate to the second.
                val file = File(AppFileManager.getUserDir(), "墨咕_" + DateTimeUtil.string(DateTime(), "yyyy-MM-dd-HH-mm-ss") + ".jpg")
                BitmapUtil.saveBitmap(result, file, 100)
                return Uri.fromFile(file)
            }
        }.runIO(object : FastTask.Result<Uri>(){
            override fun success(imageUri: Uri) {
                // Skips writing settings and calling mAction if the dialog is no longer active
                // when the task finishes.
                if (isActive) {
                    // 处理完成后写入设置
                    val local = imageUri.toString()
                    mCustomBackground.download = local
                    WriteSetup.setEditBackgroundImage(mCustomBackground)
                    // 更新缓存
                    AppCacheHolder.setWriteBackgroundImageLocal(local)
                    // 通知背景视图更新
                    mAction.writeChapterAction.updateEditBackground()
                    // 自关闭
                    mAction.close()
                }
            }
        })
    }

    private fun clickHint() {
        // A selected hint means the title and content are visible; tapping the preview toggles
        // both, along with the label that tells the user what the next tap will do.
        if (mHintView.isSelected) {
            mHintView.isSelected = false
            mHintView.text = "点击图片显示文字"
            Views.gone(mTitleView, mContentView)
        } else {
            mHintView.isSelected = true
            mHintView.text = "点击图片隐藏文字"
            Views.visible(mTitleView, mContentView)
        }
    }

    private fun clickOrigin() {
        // 更改选中项
        mLastSelectView?.isSelected = false
        // Selection is exclusive: the previous option is cleared before the new one is marked.
        mLastSelectView = mOriginView
        mOriginView.isSelected = true
        // 更新进度条UI
        Views.gone(mEffectTitleView, mEffectSeekView)
        // 更新预览
        mImageView.setImageBlur(0)
        mImageView.setImageColorFilter(0)
    }

    private fun clickLight() {
        // 更改选中项
        mLastSelectView?.isSelected = false
        mLastSelectView = mBrightView
        mBrightView.isSelected = true
        // 更新进度条UI
        Views.visible(mEffectTitleView, mEffectSeekView)
        // Each switch to an effect restarts its strength at 0; blur is cleared so it does not stay
        // on under the color filter.
        mEffectSeekView.setProgress(0)
        // 更新预览
        mImageView.setImageBlur(0)
    }

    private fun clickDark() {
        // 更改选中项
        mLastSelectView?.isSelected = false
        mLastSelectView = mDarkView
        mDarkView.isSelected = true
        // 更新进度条UI
        Views.visible(mEffectTitleView, mEffectSeekView)
        // Same reset as the bright option; only the sign given to setImageColorFilter by the seek
        // listener differs.
        mEffectSeekView.setProgress(0)
        // 更新预览
        mImageView.setImageBlur(0)
    }

    private fun clickBlur() {
        // 更改选中项
        mLastSelectView?.isSelected = false
        mLastSelectView = mBlurView
        mBlurView.isSelected = true
        // 更新进度条UI
        Views.visible(mEffectTitleView, mEffectSeekView)
        mEffectSeekView.setProgress(0)
        // 更新预览
        mImageView.setImageColorFilter(0)
    }

    companion object {
        /**
         * The values are assigned to fields directly rather than put in an arguments Bundle.
         */
        fun newInstance(imageUri: Uri, customBackground: WriteBackgroundDto): WriteSetupBackgroundCustomDialog {
            return WriteSetupBackgroundCustomDialog().apply {
                mImageUri = imageUri
                mCustomBackground = customBackground
            }
        }
    }
}
