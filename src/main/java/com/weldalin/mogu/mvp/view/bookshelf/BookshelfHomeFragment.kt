/*
 * Shows the user's bookshelf as a three-column grid and reflects cloud-sync state in a status
 * animation beside it. The real layout is inflated asynchronously into a blank root. When it
 * arrives, the views and a multi-type adapter are wired, the sync listener is registered, and a
 * posted step loads shelf data, ads and any earlier sync failure. The presenter answers
 * getBookshelfData with showBookshelfData, which applies a diff to the adapter and updates the
 * chapter-conflict banner. Sync state is kept as an integer in mStatusView's tag; WriterSync
 * callbacks and clicks move it, and each visual change is posted to the view's queue.
 */
package com.weldalin.mogu.mvp.view.bookshelf

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.sellarel.fdroid.utils.AsyncLayoutInflaterPlus
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnInputConfirmListener
import com.weldalin.docsync.base.exception.DocSyncException
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.app.BaseFragment
import com.weldalin.mogu.data.doo.AdConfig
import com.weldalin.mogu.data.doo.AppConfig
import com.weldalin.mogu.data.doo.AppConfigUtil
import com.weldalin.mogu.data.dto.AdColumnDto
import com.weldalin.mogu.data.pov.ChapterConflictIndexPov
import com.weldalin.mogu.data.vo.BookshelfBook
import com.weldalin.mogu.data.vo.BookshelfGroup
import com.weldalin.mogu.data.vo.BookshelfSpace
import com.weldalin.mogu.data.vo.BookshelfWriting
import com.weldalin.mogu.data.vo.Vo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.BookshelfAdLayerDelegate
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.BookshelfBookDelegate
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.BookshelfGroupDelegate
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.BookshelfSpaceDelegate
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.BookshelfWritingDelegate
import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.bookshelf.BookshelfHomeContract
import com.weldalin.mogu.mvp.presenter.bookshelf.BookshelfHomePresenter
import com.weldalin.mogu.mvp.view.bookshelf.backup.BookBackupActivity
import com.weldalin.mogu.mvp.view.bookshelf.book.BookBatchActivity
import com.weldalin.mogu.mvp.view.bookshelf.book.BookSortActivity
import com.weldalin.mogu.mvp.view.bookshelf.trash.BookTrashActivity
import com.weldalin.mogu.mvp.view.bookshelf.write.conflict.ChapterConflictActivity
import com.weldalin.mogu.mvp.view.dialog.AdWindowDialog
import com.weldalin.mogu.mvp.view.dialog.BottomInputDialog
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.tool.util.AdHelper
import com.weldalin.mogu.tool.util.ApiTools
import com.weldalin.mogu.tool.util.AsyncInflater
import com.weldalin.mogu.tool.util.LottieUtil
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.diff.ItemDiffer
import com.weldalin.mogu.tool.view.recyclerview.BookShelfDecoration
import skin.support.widget.SkinCompatSupportable

/**
 * Acts as its own click listener through the (View) -> Unit function type, with invoke routing by
 * view id, and as a WriterSync listener for sync progress.
 */
class BookshelfHomeFragment : BaseFragment<BookshelfHomeContract.View, BookshelfHomeContract.Presenter, Any>(), BookshelfHomeContract.View, BookshelfHomeAction, SkinCompatSupportable, (View) -> Unit, WriterSync.SimpleDocumentListener {
    ///////////////////////////////////////////////////////////////////////////
    // UI
    ///////////////////////////////////////////////////////////////////////////
    private lateinit var mRV: RecyclerView
    private lateinit var mConflictView: TextView
    private lateinit var mErrorView: ImageView
    private lateinit var mStatusView: LottieAnimationView
    private lateinit var mDecoration: BookShelfDecoration
    private lateinit var mAdapter: FAdapter<Vo>
    /**
     * Conflicts from the last result that had any; stays null until then. An empty result hides
     * the banner but leaves this list as it was, and a tap on the banner offers only the first
     * entry.
     */
    private var mConflicts: List<ChapterConflictIndexPov>? = null

    override fun initPresenter(): BookshelfHomeContract.Presenter? {
        return BookshelfHomePresenter()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 使用空View，等待异步加载
        return inflater.inflate(R.layout.view_blank, container, false)
    }

    override fun initView(rootView: View) {
        // Captured before the asynchronous work starts, so the check in the callback looks at the
        // view lifecycle of this inflation and does not read viewLifecycleOwner after the view may
        // be gone, where it would throw.
        val owner = viewLifecycleOwner
        // Inflates with attach set to true, so the finished layout becomes a child of the blank
        // view from createView. Every lateinit view below is assigned only inside this callback.
        AsyncInflater.get().inflate(requireContext(), R.layout.fragment_bookshelf_home, rootView as ViewGroup?, true, object : AsyncLayoutInflaterPlus.OnInflateFinishedListener {
            override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup) {
                // The view this inflation belongs to may already be destroyed.
                if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                    return
                }
                Views.fitsSystemWindowPadding(view)
                val context = requireContext()
                mErrorView = view.findViewById(R.id.error)
                mErrorView.setOnClickListener(this@BookshelfHomeFragment)
                mStatusView = view.findViewById(R.id.sync)
                // Starts in the idle state; onSyncing, onSyncSuccess and onSyncFail compare
                // against this tag to skip redundant updates.
                mStatusView.tag = TAG_STATUS_O
                mStatusView.setOnClickListener(this@BookshelfHomeFragment)
                view.findViewById<View>(R.id.more).setOnClickListener(this@BookshelfHomeFragment)
                mConflictView = view.findViewById(R.id.conflict)
                mConflictView.setOnClickListener(this@BookshelfHomeFragment)
                mAdapter = FAdapter()
                // One delegate per Vo subtype. The AdColumnDto delegate is not added here;
                // loadAdConfig registers it only once an ad layer is loaded.
                mAdapter.register(BookshelfSpace::class.java, BookshelfSpaceDelegate())
                mAdapter.register(BookshelfWriting::class.java, BookshelfWritingDelegate(this@BookshelfHomeFragment))
                mAdapter.register(BookshelfGroup::class.java, BookshelfGroupDelegate(this@BookshelfHomeFragment))
                mAdapter.register(BookshelfBook::class.java, BookshelfBookDelegate(this@BookshelfHomeFragment))
                mRV = view.findViewById(R.id.rv)
                mDecoration = BookShelfDecoration(context)
                mRV.addItemDecoration(mDecoration)
                val manager = GridLayoutManager(context, 3)
                manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Groups and books take one of three spans, and every other row takes the
                        // full width. For example, [Space, Group, Book, Book] lays out as the
                        // space alone, then one row with the group and two books.
                        return if (mAdapter.get(position) is BookshelfGroup || mAdapter.get(position) is BookshelfBook) 1 else 3
                    }
                }
                mRV.setLayoutManager(manager)
                mRV.setAdapter(mAdapter)
                // Runs only after mStatusView and mDecoration are assigned, because applySkin sets
                // the animation on the status view.
                applySkin()
                // 初始化同步状态
                initSyncStatusView()
                // 获取书架数据
                view.post {
                    refreshData()
                    // 广告延后加载
                    loadAdConfig()
                    // 初始化同步失败
                    initSyncFailView()
                }
            }
        })
    }

    ///////////////////////////////////////////////////////////////////////////
    // 数据
    ///////////////////////////////////////////////////////////////////////////

    private fun initSyncStatusView() {
        // Paired with delSyncListener in onDestroyView. From here on, sync callbacks can change
        // the status tag.
        WriterSync.addSyncListener(this)
    }

    /**
     * The first visible event is skipped because initView's posted block already calls
     * refreshData. Later returns to the fragment reload the shelf.
     */
    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        // 第一次加载不需要刷新
        if (!isFirstVisible) {
            refreshData()
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 事件
    ///////////////////////////////////////////////////////////////////////////
    override fun invoke(v: View) {
        // Rapid repeat taps on the same view are dropped before any dialog or sync request is
        // made.
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.getId()) {
            R.id.conflict -> clickConflict()
            R.id.error -> clickSyncError()
            R.id.more -> clickMore()
            R.id.sync -> clickSync()
        }
    }

    /** 点击同步失败 */
    private fun clickSyncError() {
        // Acts only in the failed state. The text comes from the syncErrorCodeInfo config map,
        // keyed by the DocSyncException error code as a string. If that code has no entry, or the
        // exception is of another type, its own message is shown instead.
        if (mStatusView.getTag() == TAG_STATUS_F) {
            val exception = WriterSync.docSync.lastSyncException
            if (exception != null) {
                val dic = AppConfigUtil.getMap(AppConfig.getConfig().syncErrorCodeInfo)
                val content: String?
                if (exception is DocSyncException) {
                    content = if (dic.containsKey(exception.getError().toString()))
                                  dic[exception.getError().toString()]
                              else exception.message
                } else {
                    content = exception.message
                }

                ConfirmDialog.newInstance("云同步失败", content, "知道了", "尝试同步")
                        .setCallback { position, confirm ->
                            if (confirm) {
                                // Confirming the dialog requests a new sync; the resulting
                                // callbacks then move the status tag again.
                                WriterSync.wantSync()
                            }
                        }
                        .show(childFragmentManager)
            }
        }
    }

    /** 点击同步 */
    private fun clickSync() {
        // While the tag says syncing, a tap only warns and never queues another request.
        if (mStatusView.getTag() == TAG_STATUS_S) {
            showWarning("正在进行云同步")
            return
        }

        // The syncing state is set before the request, so a second tap lands in the warning branch
        // above even if WriterSync has not reported a start yet.
        onSyncing()
        WriterSync.wantSync()
    }

    /** 点击章节冲突 */
    private fun clickConflict() {
        if (mConflicts != null) {
            // Only the first conflict is shown and opened; the banner text carries the total
            // count.
            val item = mConflicts!!.first()
            ConfirmDialog.newInstance("章节同步冲突", item.info(), "下次再说", "解决冲突")
                    .setCallback { position, confirm ->
                        if (confirm) {
                            ChapterConflictActivity.start(requireContext(), item.chapterId)
                        }
                    }
                    .show(childFragmentManager)
        }
    }

    /** 点击更多 */
    private fun clickMore() {
        // Dialogs open on childFragmentManager through fragmentManager(), so they are scoped to
        // this fragment.
        BottomMenuDialog.show(fragmentManager(),
                              arrayOf(BottomMenuDialog.MenuItem(R.id.create, R.drawable._icon_create_new_book, "新建书籍"), BottomMenuDialog.MenuItem(R.id.group, R.drawable._icon_create_new_group, "新建分组"), BottomMenuDialog.MenuItem(R.id.sort, R.drawable._icon_book_range, "书籍排序"), BottomMenuDialog.MenuItem(R.id.batch, R.drawable._icon_batch_edit, "批量编辑"), BottomMenuDialog.MenuItem(R.id.bookImport, R.drawable._icon_import_book, "导入书籍"), BottomMenuDialog.MenuItem(R.id.trash, R.drawable._icon_trash, "书籍回收站")),
                              object : View.OnClickListener {
                                  override fun onClick(view: View) {
                                      when (view.getId()) {
                                          R.id.sync -> {
                                              // 输入URL
                                              val url = AppCache.getString("web_debug_host", "")
                                              XPopup.Builder(requireContext())
                                                      .asInputConfirm("网页地址", "例如：http://www.baidu.com/", url, "请输入地址", object : OnInputConfirmListener {
                                                          override fun onConfirm(text: String) {
                                                              if (text.isEmpty()) {
                                                                  AppCache.remove("web_debug_host")
                                                              }
                                                              else {
                                                                  AppCache.putString("web_debug_host", text);
                                                                  RouteLink.open(requireContext(), "mogu://page?name=web&param=" + "{\"url\":\"" + text + "\"}");
                                                              }
                                                          }
                                                      })
                                                      .show()
                                          }
                                          R.id.create -> showCreateBook()
                                          R.id.group -> BookshelfCreateGroupDialog.newInstance().show(fragmentManager())
                                          R.id.batch -> clickBatchView()
                                          R.id.sort -> BookSortActivity.start(requireContext(), 0)
                                          R.id.bookImport -> BookBackupActivity.start(requireContext(), 13, 0)
                                          R.id.trash -> BookTrashActivity.start(requireContext())
                                      }
                                  }
                              })
    }

    /** 公共批量点击 */
    private fun clickBatchView() {
        // Counts only BookshelfBook rows. Spaces, groups, writing rows and ads are ignored, so a
        // shelf holding only groups shows the message instead of opening batch editing.
        var bookNum = 0
        for (item in mAdapter.getList()) {
            if (item is BookshelfBook) {
                bookNum++
            }
        }
        if (bookNum == 0) {
            showSuccess("没有可操作的书籍")
        }
        else {
            BookBatchActivity.start(requireContext(), 0)
        }
    }

    /** 显示创建书籍窗口 */
    override fun showCreateBook() {
        BottomInputDialog.show(fragmentManager(), "创建书籍", "", "请在此输入书名", "书名", 20, object : BottomInputDialog.Callback {
            override fun onBottomInput(text: String): Boolean {
                // The typed title goes to the presenter unchanged; its result reaches this view
                // again through showBookshelfData.
                mPresenter.createBook(text)
                return true
            }
        })
    }

    /** 关闭书架广告层 */
    override fun onCloseBookshelfAdLayer() {
        // Passing null asks the presenter to drop the ad layer, the same call loadAdConfig makes
        // with the loaded ad.
        mPresenter.setAdLayer(null)
    }

    ///////////////////////////////////////////////////////////////////////////
    // 子类实现
    ///////////////////////////////////////////////////////////////////////////
    override fun fragmentManager(): FragmentManager {
        // Child manager, so dialogs shown through it belong to this fragment rather than to the
        // activity.
        return childFragmentManager
    }

    override fun getAdapterList(): List<Vo> {
        // Exposes the adapter's current items to the contract.
        return mAdapter.get()
    }

    ///////////////////////////////////////////////////////////////////////////
    // 数据
    ///////////////////////////////////////////////////////////////////////////
    fun refreshData() {
        // The presenter replies asynchronously through showBookshelfData; this call only starts
        // the load.
        mPresenter.getBookshelfData()
    }

    fun loadAdConfig() {
        (requireActivity() as BaseActivity<*, *, *>).post({
                                 // 广告层配置信息
                                 AdConfig.getAd(3) {
                                     // The delegate is registered before setAdLayer, so the
                                     // adapter can bind the AdColumnDto row the presenter then
                                     // puts into the list.
                                     mAdapter.register(AdColumnDto::class.java, BookshelfAdLayerDelegate(this@BookshelfHomeFragment))
                                     mPresenter.setAdLayer(it)
                                 }
                                 // 弹窗广告
                                 AdConfig.getAd(4, "app_bookshelf") {
                                     AdWindowDialog.show(childFragmentManager, it)
                                 }
                                 // 浮窗广告
                                 AdConfig.getAd(2, "app_bookshelf") {
                                     val helper = AdHelper()
                                     // The floating image is placed against the fragment root and
                                     // the recycler view.
                                     helper.showBookshelfFloatImage(rootView, mRV, it)
                                 }
                             }, 550)
    }

    override fun showBookshelfData(itemDiffer: ItemDiffer, conflicts: List<ChapterConflictIndexPov>) {
        // 广告层新出现在列表顶部时，滚动到第一个位置
        if (!(mAdapter.getList().isNotEmpty() && mAdapter.getList()[0] is AdColumnDto)
                && itemDiffer.newList.isNotEmpty() && itemDiffer.newList[0] is AdColumnDto) {
            // Posted so the scroll runs after the diff below has been applied to the adapter.
            mRV.post({ mRV.scrollToPosition(0) })
        }
        // Applies only the computed changes to the adapter instead of resetting the whole list.
        itemDiffer.submitList(mAdapter)
        if (conflicts.isNotEmpty()) {
            mConflicts = conflicts
            Views.visible(mConflictView)
            // For example, three conflicts produce "3篇章节 同步冲突", underlined from its first to its
            // last character.
            val text = SpannableString(conflicts.size.toString() + "篇章节 同步冲突")
            text.setSpan(UnderlineSpan(), 0, text.length, 0)
            mConflictView.setText(text)
        }
        else {
            Views.gone(mConflictView)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // On Sync
    ///////////////////////////////////////////////////////////////////////////
    override fun onDestroyView() {
        // The sync listener is removed first, so no callback posts work to the status view during
        // teardown. Clearing the adapter afterwards detaches it from the RecyclerView, once the
        // asynchronous inflation has assigned it.
        WriterSync.delSyncListener(this)
        super.onDestroyView()
        if (this::mRV.isInitialized) mRV.setAdapter(null)
    }

    /**
     * Sync start and stop, and every phase stop, leave the indicator alone. It enters the syncing
     * state on a checkout, download, upload or lazy-download start, and leaves it only on success
     * or failure.
     */
    override fun onSyncStart() {}

    override fun onSyncFinish() {}

    override fun onCheckoutStart() {
        onSyncing()
    }

    override fun onCheckoutStop() {}

    override fun onDownloadStart() {
        onSyncing()
    }

    override fun onDownloadStop() {}

    override fun onUploadStart() {
        onSyncing()
    }

    override fun onUploadStop() {}

    override fun onLazyDownloadStart() {
        onSyncing()
    }

    override fun onLazyDownloadStop() {}

    override fun onSelfProfileChange() {}

    override fun onSelfStatusChange() {}

    private fun onSyncing() {
        // The tag is updated at once, but the visual change is posted. Repeated start callbacks
        // during one sync therefore post a single animation start.
        if (mStatusView.getTag() != TAG_STATUS_S) {
            mStatusView.setTag(TAG_STATUS_S)
            mStatusView.post({
                                 Views.gone(mErrorView)
                                 LottieUtil.loopStart(mStatusView)
                             })
        }
    }

    override fun onSyncSuccess() {
        // Success hides the error icon and stops the loop. onSyncFail also lands here for device
        // network errors.
        if (mStatusView.getTag() != TAG_STATUS_O) {
            mStatusView.setTag(TAG_STATUS_O)
            mStatusView.post({
                                 Views.gone(mErrorView)
                                 LottieUtil.loopStop(mStatusView)
                             })
        }
    }

    override fun onSyncFail(throwable: Throwable?) {
        throwable?.printStackTrace()
        // A failure caused by the device's network is shown as a normal idle state rather than as
        // an error.
        if (ApiTools.isDeviceNetworkException(throwable)) {
            // 不做任何提示
            onSyncSuccess()
        }
        else {
            if (mStatusView.getTag() != TAG_STATUS_F) {
                mStatusView.setTag(TAG_STATUS_F)
                // The tag is set at once and the icon shown later from the view's queue, so a
                // repeated failure callback posts nothing new.
                mStatusView.post({
                                     showSyncFailView()
                                 })
            }
        }
    }

    private fun initSyncFailView() {
        // Restores the failure icon when the view is rebuilt, based on the exception WriterSync
        // kept from its last sync. Network errors are again treated as no failure.
        if (WriterSync.docSync.lastSyncException == null) {
            return
        }
        if (!ApiTools.isDeviceNetworkException(WriterSync.docSync.lastSyncException)) {
            mStatusView.setTag(TAG_STATUS_F)
            showSyncFailView()
        }
    }

    private fun showSyncFailView() {
        Views.visible(mErrorView)
        LottieUtil.loopStop(mStatusView)
    }

    ///////////////////////////////////////////////////////////////////////////
    // 皮肤
    ///////////////////////////////////////////////////////////////////////////
    override fun applySkin() {
        // The decoration may not exist yet if the skin changes before the asynchronous inflation
        // finishes.
        if (this::mDecoration.isInitialized) {
            mDecoration.applySkin()
        }
        // 同步动画
        mStatusView.setAnimation(if (Skins.isNight) R.raw.sync_night else R.raw.sync_day)
    }

    companion object {
        /**
         * Values stored in mStatusView's tag: TAG_STATUS_O is set at start and on success,
         * TAG_STATUS_S while syncing, and TAG_STATUS_F after a failure that is not a network
         * error.
         */
        private val TAG_STATUS_O = 0
        private val TAG_STATUS_S = 1
        private val TAG_STATUS_F = 2

        /**
         * Takes no arguments; all state is built in initView and reloaded from the presenter and
         * WriterSync.
         */
        fun newInstance(): BookshelfHomeFragment {
            return BookshelfHomeFragment()
        }
    }
}
