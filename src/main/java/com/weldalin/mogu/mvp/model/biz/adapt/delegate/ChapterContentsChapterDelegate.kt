/*
 * Renders one chapter row of a contents list as a multitype item delegate, inside a swipe layout
 * whose hidden menu can create a chapter after this one or trash it. A full bind fills the name,
 * time, word count and writing colour and creates a status watcher; a payload bind refreshes only
 * the fields named in a Diffs.Payload. The watcher's lifecycle follows the row: it is resumed on
 * attach, paused on detach and destroyed on recycle. Each status callback restyles the row on the
 * main thread. statusView.tag is shared state that onWatchLively sets when there is a conflict and
 * onClick reads to decide where a status tap goes.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.d.lib.slidelayout.SlideLayout
import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.docsync.client.DocumentStatus
import com.weldalin.docsync.client.SingleWatcher
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.ChapterContentsChapterVo
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.bookshelf.chapter.ChapterContentsAction
import com.weldalin.mogu.mvp.view.bookshelf.write.conflict.ChapterConflictActivity
import com.weldalin.mogu.tool.util.SlideHelper
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.diff.Diffs

// 章节 item
open class ChapterContentsChapterDelegate(
  val action: ChapterContentsAction?,
  val slideHelper: SlideHelper? = null  // 用于处理滑动相关的逻辑
) : ItemViewDelegate<ChapterContentsChapterVo, ChapterContentsChapterDelegate.ViewHolder>() {
  /**
   * Read in each ViewHolder's init to enable swiping and in createWatcher, so holders already
   * built keep the swipe state they were created with.
   */
  protected var showSyncStatus = true     // 同步状态

  override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {// 创建 ViewHolder 对象
    val view = LayoutInflater.from(context).inflate(R.layout.item_chapter_contents_chapter, parent, false)// 加载布局文件
    val holder = ViewHolder(view)// 创建 ViewHolder 对象
    onViewHolderCreated(context, holder)// 通知子类ViewHolder已创建

    return holder  // 返回ViewHolder
  }

  open fun onViewHolderCreated(context: Context, holder: ViewHolder) {// 在ViewHolder被创建时调用，这是一个开放的函数，子类可以对此进行重写以实现特定的行为

  }

  // 绑定数据到ViewHolder
  override fun onBindViewHolder(holder: ViewHolder, item: ChapterContentsChapterVo) {
    // A reused holder may still show the menu that was opened for its previous item.
    if (holder.slideLayout.isOpen) {
      holder.slideLayout.setOpen(false,false)// 如果滑动布局是打开的，则关闭它
    }
    holder.item = item
    holder.name()
    holder.time()
    holder.words()
    holder.writing()
    // 创建监听
    holder.createWatcher()
  }

  override fun onBindViewHolder(// 按载荷局部绑定数据到ViewHolder
    holder: ViewHolder,
    item: ChapterContentsChapterVo,
    payloads: List<Any>
  ) {
    // Only a full bind calls createWatcher; payload binds change text and colour but leave the
    // watcher alone.
    if (payloads.isEmpty()) {// 如果载荷为空，直接调用完整的绑定函数
      onBindViewHolder(holder, item)
    }
    else {// 否则，调用载荷对应的方法来更新数据
      holder.item = item
      payloads.forEach {
        // Other payload types and unknown keys are ignored; for example a payload listing "time"
        // and "words" updates only timeView and wordsView.
        if (it is Diffs.Payload) {// 从载荷中获取更改的字段
          it.list().forEach { s ->
            when(s) {
              "name" -> holder.name()
              "time" -> holder.time()
              "words" -> holder.words()
              "writing" -> holder.writing()
            }
          }
        }
      }
    }
  }

  override fun onViewAttachedToWindow(holder: ViewHolder) {// 当ViewHolder附加到窗口时调用，启动观察者
    holder.startWatcher()
  }

  override fun onViewDetachedFromWindow(holder: ViewHolder) {// 当ViewHolder从窗口中分离时调用，停止观察者
    // Pausing keeps the watcher and its item id, so reattaching the same holder resumes it without
    // building a new one.
    holder.stopWatch()
  }

  override fun onViewRecycled(holder: ViewHolder) {// 当ViewHolder被回收时调用，销毁观察者
    // Clearing the watcher here is what lets the next full bind create one for the new item's id.
    holder.destroyWatcher()
  }

  // ViewHolder视图持有者，用于绑定数据到视图
  inner class ViewHolder(itemView: View) : ContextViewHolder(itemView),// 继承自ContextViewHolder，实现了View.OnClickListener和SingleWatcher.SingleWatchListener接口
    View.OnClickListener, SingleWatcher.SingleWatchListener {
    // 定义了item、watcher等属性
    lateinit var item: ChapterContentsChapterVo
    var watcher: SingleWatcher? = null
    /**
     * The layout's root must be a SlideLayout, or this cast throws when the holder is built.
     */
    var slideLayout: SlideLayout = itemView.let {
      it as SlideLayout// 将itemView转换为SlideLayout类型，赋值给slideLayout字段
    }
    lateinit var contentLayout: ViewGroup// 声明了contentLayout的lateinit变量，用于存放内容布局
    lateinit var nameView: TextView
    lateinit var wordsView: TextView
    lateinit var timeView: TextView
    lateinit var statusView: TextView

    init {// 初始化ViewHolder
      slideLayout.setOnStateChangeListener(object : SlideLayout.OnStateChangeListener() {// 设置滑动布局的状态改变监听器
        override fun onInterceptTouchEvent(layout: SlideLayout): Boolean {
          // Hands the touched layout to slideHelper to close open rows, and returns false so the
          // touch is not intercepted here.
          slideHelper?.closeAll(layout)// 调用slideHelper的closeAll方法处理滑动关闭操作
          return false
        }

        override fun onStateChanged(layout: SlideLayout, isOpen: Boolean) {// 当滑动布局状态改变时被调用
          slideHelper?.onStateChanged(layout, isOpen)// 调用slideHelper的onStateChanged方法处理状态改变
        }
      })
      slideLayout.setEnable(showSyncStatus)// 设置滑动布局是否启用

      // 根据索引获取到滑动布局中的子视图
      contentLayout = slideLayout.getChildAt(0) as ViewGroup// 获取滑动布局中的第一个子视图并赋值给contentLayout
      contentLayout.setOnClickListener(this)// 设置contentLayout的点击监听器为当前ViewHolder（实现了View.OnClickListener接口）
      nameView = contentLayout.findViewById(R.id.name)
      wordsView = contentLayout.findViewById(R.id.words)
      timeView = contentLayout.findViewById(R.id.time)
      statusView = contentLayout.findViewById(R.id.status)
      statusView.setOnClickListener(this)

      // 获取滑动布局中的第二个子视图（菜单）
      val hideLayout = slideLayout.getChildAt(1) as ViewGroup
      // The menu closes before the action runs, and item is read at click time, so the action gets
      // the item that is bound now.
      val clickListener = View.OnClickListener {
        slideLayout.close()

        when (it.id) {
          R.id.create -> {
            action?.createChapterBehind(item)// 创建章节
          }
          R.id.delete -> {
            action?.trashChapter(item) // 删除章节
          }
        }
      }
      // Only the menu's first two children get the listener; a click whose id is neither create
      // nor delete just closes the menu.
      hideLayout.getChildAt(0).setOnClickListener(clickListener)
      hideLayout.getChildAt(1).setOnClickListener(clickListener)
    }

    override fun onClick(v: View) {
      if (Views.isFastDoubleClick(v)) return       // 防抖

      // While the menu is open, a tap anywhere only closes it and opens nothing.
      if (slideLayout.isOpen) {
        slideLayout.close()
      }
      else {
        // A non-null tag means the conflict text is showing, set to 1 in onWatchLively.
        if (v.id == R.id.status && statusView.tag != null) {  // 冲突的情况下点击状态进入冲突解决页面
          ChapterConflictActivity.start(context, item.id)
        }
        else {  // 内容点击
          action?.onClickChapter(item)
        }
      }
    }

    fun name() {
      nameView.text = item.name
    }

    fun time() {
      timeView.text = item.time
    }

    fun words() {
      wordsView.text = item.words
    }

    fun writing() {
      // Items being written are drawn in the primary colour and all others in the title colour.
      nameView.setTextColor(if (item.writing) Skins.primary else Skins.title)
    }

    fun createWatcher() {
      // A holder keeps the watcher it already has; a new one is made only after destroyWatcher
      // sets it to null.
      if (showSyncStatus && watcher == null) {// 如果应该显示同步状态且watcher为空
        watcher = WriterSync.statusManger().createSingleWatcher().init(item.id, this)
          .refreshStatusAsync()//创建一个单一监视器并初始化，异步刷新状态
      }
    }

    fun startWatcher() {
      watcher?.resumeListen()// 开始监听watcher事件
    }

    fun stopWatch() {
      watcher?.pauseListen()// 停止监听watcher事件
    }

    fun destroyWatcher() {
      watcher?.destroy()// 销毁watcher
      watcher = null// 将watcher置为null
    }

    override fun onWatchLively(status: DocumentStatus) {
      // The callback may arrive off the main thread, so view changes are posted to the status
      // view.
      statusView.post {                      // 切换至主线程
        // Upload is checked before download, so a conflict is reported only while the status
        // counts as an upload; anything else is treated as synced.
        if (status.isUpload(false)) {// 如果状态是上传
          itemView.setEnabled(true)// 设置item可点击
          contentLayout.setEnabled(true)
          statusView.setEnabled(true)
          Views.drawableLeft(statusView, null)   // 不展示图标
          nameView.setAlpha(1f)// 设置标题不透明
          wordsView.setAlpha(1f)
          timeView.setAlpha(1f)

          if (status.hasConflict()) {
            statusView.text = "同步冲突，点此解决"
            statusView.tag = 1
            statusView.setTextColor(Skins.color(R.color._warning))
          }
          else {
            // The tag also records that the warning colour was applied, so the default colour is
            // restored only when leaving the conflict state.
            if (statusView.tag != null) {
              statusView.tag = null
              statusView.setTextColor(Skins.color(R.color._explain1))
            }
            statusView.text = if (status.isRunning(false)) "上传中" else "未上传"
          }
        }
        else if (status.isDownload(false)) {  // 下载中/等待下载
          // Clicks are disabled while downloading, and the dimmed alpha shows that the chapter is
          // not available locally.
          itemView.setEnabled(false)// 设置item不可点击
          contentLayout.setEnabled(false)
          statusView.setEnabled(false)
          Views.drawableLeft(statusView, null)  // 不展示图标
          nameView.setAlpha(0.3f)// 设置标题透明
          wordsView.setAlpha(0.5f)
          timeView.setAlpha(0.5f)

          if (statusView.tag != null) {
            statusView.tag = null
            statusView.setTextColor(Skins.color(R.color._explain1))
          }
          statusView.text = if (status.isRunning(false)) "下载中" else "未下载"
        }
        else {
          itemView.setEnabled(true)// 设置item可点击
          contentLayout.setEnabled(true)
          statusView.setEnabled(true)
          if (statusView.tag != null) {
            statusView.tag = null
            statusView.setTextColor(Skins.color(R.color._explain1))
          }
          statusView.text = null // 不显示文字
          // A synced chapter shows only an icon, picked to match the night skin.
          Views.drawableLeft(statusView, if (Skins.isNight) R.drawable._icon_upload_done_night else R.drawable._icon_upload_done)   // 已同步图标
          nameView.setAlpha(1f)// 设置标题不透明
          wordsView.setAlpha(1f)
          timeView.setAlpha(1f)
        }
      }
    }
  }
}
