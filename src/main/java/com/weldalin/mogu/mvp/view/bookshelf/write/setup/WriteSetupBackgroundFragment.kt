/*
 * Shows the writing-background picker inside a parent WriteSetupDialog, with three groups: preset
 * colours, remote background images and one custom image the user picks and crops. Colours come
 * from app config or a built-in list; images come from the presenter, whose first item describes
 * the custom slot and is kept apart as mCustomBackground. The color and image delegates and this
 * fragment report selections to each other, so only one of the three groups shows as selected at a
 * time. The custom flow runs access check, storage permission, image picker, crop and then a
 * custom dialog, each step started from the result of the previous one.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.setup

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellarel.imagepicker.ImagePicker
import com.sellarel.imagepicker.MimeType
import com.sellarel.imagepicker.engine.GlideEngine
import com.sellarel.imagepicker.entity.SelectionSpec
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseAsyncFragment
import com.weldalin.mogu.data.doo.AppConfig
import com.weldalin.mogu.data.doo.WriteSetup
import com.weldalin.mogu.data.dto.WriteBackgroundDto
import com.weldalin.mogu.data.vo.ExchangeData
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.WriteBackgroundColorDelegate
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.WriteBackgroundImageDelegate
import com.weldalin.mogu.mvp.model.biz.web.WebPage
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.presenter.bookshelf.write.setup.WriteSetupBackgroundContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.setup.WriteSetupBackgroundPresenter
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.mvp.view.common.ExchangeDialog
import com.weldalin.mogu.mvp.view.common.ImageCropActivity
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.gone
import com.weldalin.mogu.tool.util.isFastDoubleClick
import com.weldalin.mogu.tool.util.isVisible
import com.weldalin.mogu.tool.util.visibility
import com.weldalin.mogu.tool.util.visible

class WriteSetupBackgroundFragment : BaseAsyncFragment<WriteSetupBackgroundContract.View, WriteSetupBackgroundContract.Presenter, Any>(),
        WriteSetupBackgroundContract.View, WriteSetupBackgroundAction, (View) -> Unit {
    
    companion object {
        fun newInstance(): WriteSetupBackgroundFragment {
            return WriteSetupBackgroundFragment()
        }
        /**
         * Request codes tell the picker result apart from the crop result in onActivityResult.
         */
        private const val REQ_PICK_IMAGE = 100
        private const val REQ_CROP_IMAGE = 200
    }
    
    /**
     * Taken from the parent dialog in onAttach, so this fragment must be hosted as a child of
     * WriteSetupDialog or the cast fails.
     */
    private lateinit var mAction: WriteChapterAction
    
    private lateinit var mColorAdapter: FAdapter<String>
    private lateinit var mBackgroundColorDelegate: WriteBackgroundColorDelegate

    private lateinit var mImageAdapter: FAdapter<WriteBackgroundDto>
    private lateinit var mBackgroundImageDelegate: WriteBackgroundImageDelegate
    
    private lateinit var mCustomLayout: ViewGroup
    private lateinit var mCustomCreateView: ImageView
    private lateinit var mCustomSelectView: ImageView
    /**
     * Stays null until showBackground runs; until then the custom actions are refused for users
     * who are not members.
     */
    private var mCustomBackground: WriteBackgroundDto? = null
    
    override fun initPresenter(): WriteSetupBackgroundContract.Presenter {
        return WriteSetupBackgroundPresenter()
    }
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 获取依附的父fragment
        mAction = (parentFragment as WriteSetupDialog).writeChapterAction
    }
    
    override fun layoutResId() = R.layout.fragment_write_setup_background

    override fun initRealView(placeholderView: ViewGroup, realView: View) {
        // 背景颜色
        val color = AppConfig.getConfig().editBackgroundColor
        // Config holds colours joined by semicolons, so "#FFFFFF;#000000" gives two swatches; an
        // empty value falls back to the seven built-in colours.
        val colorArray = if (color.isNotEmpty()) {
            color.split(";").toTypedArray()
        } else {
            arrayOf("#FFFFFF", "#C9DEF0", "#F1E0CC", "#C6DFC8", "#9E8B7E", "#F0F2F4", "#C5E1E4")
        }
        mColorAdapter = FAdapter(colorArray.toList())
        // Both delegates get the chapter action and this fragment, which receives their onSelect
        // callbacks to clear the other groups.
        mBackgroundColorDelegate = WriteBackgroundColorDelegate(mAction, this)
        mColorAdapter.register(String::class.java, mBackgroundColorDelegate)
        realView.findViewById<RecyclerView>(R.id.colorRV).apply {
            itemAnimator = null
            // 边框
            background = DrawableKit.border(SizeKit.dp4, SkinManager.getColor(requireContext(), R.color._line1))
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this@WriteSetupBackgroundFragment.context, RecyclerView.HORIZONTAL, false)
            adapter = mColorAdapter
        }
        
        // 背景图
        mImageAdapter = FAdapter()
        mBackgroundImageDelegate = WriteBackgroundImageDelegate(mAction, this)
        mImageAdapter.register(WriteBackgroundDto::class.java, mBackgroundImageDelegate)
        realView.findViewById<RecyclerView>(R.id.imageRV).apply {
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@WriteSetupBackgroundFragment.context, RecyclerView.HORIZONTAL, false)
            adapter = mImageAdapter
        }
        
        // 自定义
        val customLocal = AppCacheHolder.getWriteBackgroundImageLocalUri()
        val editCustom = WriteSetup.getEditBackgroundImageWithCustom()
        mCustomLayout = realView.findViewById(R.id.custom)
        // The custom area is read by child position: 0 is the create or change button, 1 the
        // custom image, 2 the selected mark, so the layout must keep that order.
        mCustomCreateView = mCustomLayout.getChildAt(0) as ImageView
        mCustomCreateView.setOnClickListener(this)
        // 边框
        mCustomCreateView.background = DrawableKit.border(SizeKit.dp4, SkinManager.getColor(requireContext(), R.color._line1))
        val customIV = mCustomLayout.getChildAt(1) as ImageView
        customIV.setOnClickListener(this)
        mCustomSelectView = mCustomLayout.getChildAt(2) as ImageView
        // Without a saved local image only the add button is shown; with one the button switches
        // to a change icon and the image is loaded.
        if (customLocal == null) {
            // 没有自定义图则隐藏图与选中标记
            customIV.gone(); mCustomSelectView.gone()
            mCustomCreateView.setImageResource(R.drawable._icon_plus_fast_type)
        } else {
            customIV.visible()
            mCustomCreateView.setImageResource(R.drawable._icon_change_personal_bg)
            // 显示自定义背景图，判断是否是选中状态
            ImageLoader.normal(requireContext(), customIV, customLocal, SizeKit.dp6, true)
            // The mark shows only when the image saved as the edit background is the same local
            // image.
            mCustomSelectView.visibility(editCustom != null && editCustom == customLocal)
        }
        
        // 获取远程背景数据
        realView.post {
            mPresenter.getBackground()
        }
    }
    
    /**
     * 点击添加自定义背景或更换自定义背景
     */
    override fun invoke(v: android.view.View) {
        // Ignores rapid repeat taps, so the access dialog or picker is not opened twice.
        if (v.isFastDoubleClick()) return
        when (v.id) {
            R.id.change -> {
                // 更换为自定义背景
                if (checkCustomAbility(v)) {
                    clickCreateChangeBackground()
                }
            }
            R.id.create -> {
                // 自定义背景来自本地
                if (checkCustomAbility(v)) {
                    clickCreateCustomBackground()
                }
            }
        }
    }

    /**
     * 查检是否有自定义背景能力
     */
    private fun checkCustomAbility(view: android.view.View): Boolean {
        // Members pass at once; others need the custom entry loaded and an unexpired exchange.
        if (Master.isVip()) return true // 会员无需能力判断
        val customBackground = mCustomBackground
                ?: return false // 没有自定义背景信息不允许操作
        if (customBackground.isUnExpired()) return true // 能力未过期
        // Right button opens the membership page; left opens an exchange for the custom background
        // priced by the entry's cost and duration.
        ConfirmDialog.newInstance("自定义背景图", "自定义背景图为会员功能，充值会员或使用墨豆兑换即可解锁", "墨豆兑换", "充值会员")
                .setCallback(object : ConfirmDialog.Callback {
                    override fun onConfirm(tag: String?, rightBtn: Boolean) {
                        if (rightBtn) {
                            WebPage.startMember(requireContext())
                        } else {
                            ExchangeDialog.newInstance(ExchangeData(1, customBackground.id, customBackground.name,
                                    customBackground.usageDuration, customBackground.costIntegral, 1)) { which, result ->
                                when (which) {
                                    1 -> {
                                        // Stores the new expiry on the shared entry, then replays
                                        // the original click so invoke runs this check again and
                                        // continues the action.
                                        customBackground.expireAt = result.expireAt
                                        view.callOnClick() // 兑换成功继续操作
                                    }
                                    2 -> {
                                        showError(result.error)
                                        // Returning false keeps the exchange dialog open after a
                                        // failure; any other result falls through to true and
                                        // closes it.
                                        return@newInstance false // 兑换失败则不关闭对话框
                                    }
                                }
                                return@newInstance true // 关闭对换框
                            }.show(childFragmentManager)
                        }
                    }
                })
                .show(childFragmentManager)
        // False here only means the dialog was shown; the action continues, if at all, through the
        // replayed click.
        return false
    }

    override fun showBackground(dtos: MutableList<WriteBackgroundDto>) {
        // Expects a non-empty list whose first item is the custom background; it is removed from
        // the caller's list so the rest go to the image row.
        mCustomBackground = dtos.removeAt(0)// 0为自定义背景
        // The custom area becomes visible only once this data has arrived.
        mCustomLayout.visibility = View.VISIBLE
        
        mImageAdapter.setList(dtos)
        mImageAdapter.notifyDataSetChanged()
    }
    
    private fun clickCreateCustomBackground() {
        // The "image" tag is matched in grantedPermission to start the picker.
        requestPermission("需要存储权限", "您尚未授权使用相册功能，无法继续操作，请授权", "image", true, "android.permission.WRITE_EXTERNAL_STORAGE")
    }
    
    override fun grantedPermission(tag: String) {
        if (tag == "image") {
            // 配置
            val spec = SelectionSpec.getNewCleanInstance(GlideEngine())
            spec.setCapture(true) // 是否可拍照
            spec.setCaptureDirectory("墨咕")
            spec.setMimeTypeSet(MimeType.ofImage())
            spec.setMediaTypeExclusive(true) // 不能同时选择图片和视频
            // Only one image can be picked, so onActivityResult uses the first returned Uri.
            spec.setMaxSelectable(1) // 最多选1张
            // 开始
            ImagePicker.start(this, REQ_PICK_IMAGE, spec)
        }
    }
    
    private fun clickCreateChangeBackground() {
        // Nothing to do when the custom image is already the selected background.
        if (mCustomSelectView.isVisible()) return // 已经选中的重复操作
        val changeTo = mCustomBackground
        if (changeTo != null) {
            // Stops if no local custom image is cached; otherwise points the entry's download at
            // that file before saving it as the edit background.
            val local = AppCacheHolder.getWriteBackgroundImageLocal() ?: return
            changeTo.download = local
            WriteSetup.setEditBackgroundImage(changeTo)

            // Clears color and image selections so the custom mark is the only one shown.
            mBackgroundColorDelegate.cancelSelected()
            mBackgroundImageDelegate.cancelSelected()
            mCustomSelectView.visible()
            // 通知view更新
            mAction.updateEditBackground()
        }
    }
    
    override fun onSelectBackgroundColor() {
        // 选中背景颜色
        mCustomSelectView.gone()
        mBackgroundImageDelegate.cancelSelected()
    }
    
    override fun onSelectBackgroundImage() {
        // 选中背景图
        mCustomSelectView.gone()
        mBackgroundColorDelegate.cancelSelected()
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so the non-null reads below run only on
        // RESULT_OK.
        if (resultCode == android.app.Activity.RESULT_OK) {
            when (requestCode) {
                REQ_PICK_IMAGE -> {
                    // 拾取图片
                    val pickedImages = data!!.getParcelableArrayListExtra<Uri>("PICKED_MEDIA")!!
                    val size = SizeKit.getRealSize(requireContext())
                    // Crops to the screen's real size, as width then height, so the result fills
                    // the editing background.
                    ImageCropActivity.start(this, REQ_CROP_IMAGE, pickedImages.first(), size[0], size[1])
                }
                REQ_CROP_IMAGE -> {
                    // A missing crop Uri or a custom entry that was never loaded ends the flow
                    // silently.
                    val crop = ImageCropActivity.getCropImageUri(data) ?: return
                    val background = mCustomBackground ?: return
                    // 已剪切图片给自定义对话框
                    WriteSetupBackgroundCustomDialog.newInstance(crop, background)
                            .show(requireParentFragment().childFragmentManager)
                }
            }
        }
    }
}
