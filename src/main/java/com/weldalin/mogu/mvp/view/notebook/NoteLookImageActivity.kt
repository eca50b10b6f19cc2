/*
 * Shows a note's images full screen in a ViewPager2, pages through them, saves the shown one to
 * the gallery, or removes it from the list. Callers pass a NoteImageVo list and a start index
 * through the start helpers. onCreateActivity must assign mImages before initView builds the
 * adapter over that list. Removed images collect in mImageDeletes. Only the ok button hands them
 * back as the result under DATA_IMAGE_LIST, which callers read with getDeleteImages.
 */
package com.weldalin.mogu.mvp.view.notebook

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.T
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.NoteImageVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.NoteLookImageDelegate
import com.weldalin.mogu.mvp.model.file.MediaFileManager
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

/**
 * 笔记查看图片
 *
 * - 数据传入由 [DATA_IMAGE_LIST] 和 [DATA_IMAGE_INDEX] 字段传入
 * - 若删除了图片则会将删除的图片通过 setResult 返回给调用者
 * - [DATA_IMAGE_LIST] 可以从 [Intent] 数据取出
 */
class NoteLookImageActivity: BaseActivity<BaseView<Any?>, BasePresenter<BaseView<Any?>, Any?>, Any?>()
    , LookImageAction
    , (View) -> Unit {

    // Also backs mAdapter, so each removal here must be followed by a notify call on the adapter.
    private lateinit var mImages: ArrayList<NoteImageVo>
    // Stays null until the first deletion; onClickOk reads null as nothing removed and then sets
    // no result.
    private var mImageDeletes: ArrayList<NoteImageVo>? = null
    private lateinit var mWrapView: ViewGroup
    private lateinit var mTitleView: TextView
    private lateinit var mDeleteView: View
    private lateinit var mDownloadView: View
    private lateinit var mAdapter: FAdapter<NoteImageVo>
    private lateinit var mVP: ViewPager2

    override fun invoke(v: View) {
        // The activity itself is the click listener for back, ok, delete and download; quick
        // repeat taps are dropped.
        if (Views.isFastDoubleClick(v)) return
        when(v.id) {
            R.id.back -> onBackPressed()
            R.id.delete -> onClickDelete()
            R.id.download -> onClickDownload()
            R.id.ok -> onClickOk()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set ahead of super.onCreate, so they are already in place while the base setup runs.
        statusBarColor = Color.TRANSPARENT
        statusBarDarkMode = false
        super.onCreate(savedInstanceState)
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        val images = intent.getParcelableArrayListExtra<NoteImageVo>(DATA_IMAGE_LIST)
        // When finishWhenNull reports true, setup stops here, before mImages is assigned and
        // before any layout is set.
        if (finishWhenNull(images)) return
        mImages = images!!

        setContentView(R.layout.activity_note_look_image, Color.BLACK)
    }

    override fun initView() {
        mWrapView = findViewById(R.id.wrap)
        mTitleView = mWrapView.findViewById(R.id.title)
        mWrapView.findViewById<View>(R.id.back).setOnClickListener(this)
        mWrapView.findViewById<View>(R.id.ok).setOnClickListener(this)

        mDeleteView = findViewById(R.id.delete)
        mDeleteView.setOnClickListener(this)

        mDownloadView = findViewById(R.id.download)
        mDownloadView.setOnClickListener(this)

        mAdapter = FAdapter<NoteImageVo>(mImages).also {
            it.register(NoteImageVo::class.java, NoteLookImageDelegate(this))
        }
        mVP = findViewById(R.id.vp)
        mVP.registerOnPageChangeCallback(PageChange())
        mVP.adapter = mAdapter

        Views.fitsSystemWindows(*arrayOf<View>(mVP))
        Views.fitsSystemWindowPadding(mWrapView)
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)

        // Index 0 needs no call because the pager starts on its first page; the jump is made
        // without smooth scrolling.
        val index = intent.getIntExtra(DATA_IMAGE_INDEX, 0)
        if (index > 0) mVP.setCurrentItem(index, false)
    }

    private fun onClickDelete() {
        // Without this check, removeAt would throw once every image has been removed.
        if (mImages.isEmpty()) return
        // 删除的是当前显示的Item
        val index = mVP.currentItem
        if (mImageDeletes == null) {
            mImageDeletes = ArrayList(mImages.size)
        }
        // Moves the shown item from mImages into the delete list and tells the adapter which
        // position went away.
        mImageDeletes!!.add(mImages.removeAt(index))
        // The title refresh is posted so it runs later and reads currentItem and size after the
        // removal; deleting the only image leaves an empty list and the title shows 没有图片.
        mAdapter.notifyItemRemoved(index)
        // 删除后索引要更新
        mTitleView.post(::updateIndex)
    }

    private fun onClickDownload() {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // Reads the page that is current when the task runs. A null file from ImageLoader
                // or a false result from saveImage both raise FastTask.error.
                val file = ImageLoader.getFile(this@NoteLookImageActivity, mAdapter.get(mVP.currentItem).image)
                        ?: throw FastTask.error("下载失败")
                if (MediaFileManager.saveImage(this@NoteLookImageActivity, file, "墨咕")) {
                    return Ignore.instance
                } else {
                    throw FastTask.error("下载失败")
                }
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(data: Ignore) {
                T.showS(this@NoteLookImageActivity, "下载完成")
            }

            override fun fail(error: Throwable, info: String) {
                T.showS(this@NoteLookImageActivity, info)
            }
        })
    }

    private fun onClickOk() {
        // Runs only after at least one deletion. The launching intent is reused as the result,
        // with its DATA_IMAGE_LIST extra replaced by the deleted images; the back button skips
        // this and returns no result.
        mImageDeletes?.let {
            val data = intent
            data.putParcelableArrayListExtra(DATA_IMAGE_LIST, it)
            setResult(Activity.RESULT_OK, data)
        }
        onBackPressed()
    }

    /**
     * 更新 角标 或图片数量显示
     */
    private fun updateIndex() {
        if (mImages.isEmpty()) {
            mTitleView.text = "没有图片"
        } else {
            // The counter is 1-based: currentItem 0 of 3 images shows 1/3.
            mTitleView.text = "${mVP.currentItem+1}/${mImages.size}"
        }
    }

    override fun toggleFullscreen() {
        val pageLayoutParams = mVP.layoutParams as ViewGroup.MarginLayoutParams
        // A top margin of 0 serves as the fullscreen flag; leaving fullscreen restores the bars
        // and pushes the pager below the title bar plus the status bar.
        if (pageLayoutParams.topMargin == 0) {
            Views.visible(mWrapView, mDeleteView, mDownloadView)
            fullscreen(false)
            pageLayoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.title_bar_height) + SizeKit.getStatusBarHeight()
        } else {
            Views.gone(mWrapView, mDeleteView, mDownloadView)
            fullscreen(true)
            pageLayoutParams.topMargin = 0
        }
        mVP.requestLayout()
    }

    override fun initPresenter(): BasePresenter<BaseView<Any?>, Any?>? {
        return null
    }

    override fun name(): String = "笔记查看图片"

    inner class PageChange: ViewPager2.OnPageChangeCallback() {
        /**
         * Each page change, whether by swipe or setCurrentItem, rewrites the counter.
         */
        override fun onPageSelected(position: Int) = updateIndex()
    }

    companion object {
        const val DATA_IMAGE_LIST = "images"
        const val DATA_IMAGE_INDEX = "index"

        /**
         * Opens the viewer for a result under requestCode; onActivityResult then gets the
         * deletions through getDeleteImages.
         */
        fun start(context: Activity, requestCode: Int, image: ArrayList<NoteImageVo>, index: Int) {
            context.startActivityForResult(Intent(context, NoteLookImageActivity::class.java)
                .putParcelableArrayListExtra(DATA_IMAGE_LIST, image)
                    .putExtra(DATA_IMAGE_INDEX, index), requestCode)
        }

        fun start(context: Fragment, requestCode: Int, image: ArrayList<NoteImageVo>, index: Int) {
            context.startActivityForResult(Intent(context.context, NoteLookImageActivity::class.java)
                .putParcelableArrayListExtra(DATA_IMAGE_LIST, image)
                .putExtra(DATA_IMAGE_INDEX, index), requestCode)
        }

        /**
         * 获取删除的图片
         *
         * @param data onActivityResult 中的 data
         * @return 删除的图片对应的VO
         */
        fun getDeleteImages(data: Intent?) = data?.getParcelableArrayListExtra<NoteImageVo>(DATA_IMAGE_LIST)
    }
}
