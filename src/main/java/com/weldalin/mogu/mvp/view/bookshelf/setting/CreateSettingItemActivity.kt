/*
 * Creates or edits one setting item in a category, together with its list of properties. The item
 * id comes from the intent, and -1 means a new item. After the screen is set up, init calls
 * refresh, which asks the presenter for the item. The presenter returns the rows through
 * showSettingItem, and row 0 is always taken to be the SettingItemVo, with the properties after
 * it. Edits from the two row delegates come back through the action methods, which forward them to
 * the presenter. The presenter's callback methods then patch the list.
 */
package com.weldalin.mogu.mvp.view.bookshelf.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.SettingItemVo
import com.weldalin.mogu.data.vo.SettingPropertyVo
import com.weldalin.mogu.data.vo.Vo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.SettingItemDelegate
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.SettingPropertyDelegate
import com.weldalin.mogu.mvp.presenter.bookshelf.setting.CreateSettingItemContract
import com.weldalin.mogu.mvp.presenter.bookshelf.setting.CreateSettingItemPresenter
import com.weldalin.mogu.mvp.view.dialog.BottomInputDialog
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.tool.util.Views

/**
 * Also implements (View) -> Unit, so the activity itself is passed as the click listener for back,
 * more and create.
 */
class CreateSettingItemActivity : BaseActivity<CreateSettingItemContract.View, CreateSettingItemContract.Presenter, Any>(),
                                  CreateSettingItemContract.View,
                                  CreateSettingItemAction,
                                  (View) -> Unit {

    companion object {
        /**
         * @param categoryId 分类ID
         * @param itemId 条目ID
         */
        fun start(context: Context, categoryId: Long, itemId: Long = -1) {
            context.startActivity(Intent(context, CreateSettingItemActivity::class.java)
                    .putExtra("categoryId", categoryId)
                    .putExtra("itemId", itemId))
        }

        /**
         * Checked in onActivityResult so that the list reloads after the sort screen returns.
         */
        private const val REQ_PROPERTY_SORT = 10 // 属性排序
    }

    private var mCategoryId: Long = -1
    /**
     * Stays -1 until the first save reports the real id in callbackSaveItem.
     */
    private var mItemId: Long = -1

    private lateinit var mTitleView: TextView
    private lateinit var mSaveView: TextView
    private lateinit var mRV: RecyclerView

    private lateinit var mAdapter: FAdapter<Vo>

    override fun initPresenter(): CreateSettingItemContract.Presenter = CreateSettingItemPresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // A missing extra reads as -1.
        mCategoryId = intent.getLongExtra("categoryId", -1)
        mItemId = intent.getLongExtra("itemId", -1)

        setContentView(R.layout.activity_create_setting_item)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this@CreateSettingItemActivity)
        mTitleView = findViewById(R.id.title)
        // For example, start(ctx, 3) leaves itemId at -1, so the title reads as a new item.
        mTitleView.text = if (mItemId == -1L) { "新建设定" } else { "编辑设定" }
        mSaveView = findViewById(R.id.save)
        mAdapter = FAdapter()
        mAdapter.register(SettingItemVo::class.java, SettingItemDelegate(this))
        mAdapter.register(SettingPropertyVo::class.java, SettingPropertyDelegate(this))
        mRV = findViewById(R.id.rv)
        mRV.layoutManager = LinearLayoutManager(this)
        mRV.adapter = mAdapter
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        // Loading starts only after the base init has run.
        refresh()
    }

    private fun refresh() {
        mPresenter.getSettingItem(mItemId)
    }

    override fun name() = "新建设定"

    override fun invoke(v: View) {
        // A second tap on the same view in quick succession is dropped.
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.more -> clickMore()
            R.id.create -> clickCreate()
        }
    }

    private fun clickMore() {
        // An id of -1 means the item has not been saved yet.
        if (settingItem.id == -1L) {
            showWarning("您还没有填写设定信息呢~")
            return
        }
        BottomMenuDialog.show(supportFragmentManager, arrayOf(
                BottomMenuDialog.MenuItem(R.id.sort, R.drawable._icon_setting_range, "属性排序"),
                BottomMenuDialog.MenuItem(R.id.delete, R.drawable._icon_trash, "删除设定"))){
            when(it.id) {
                R.id.sort -> {
                    // Row 0 is the item, so a size above 1 means at least one property exists.
                    if (mAdapter.size() > 1)  SettingPropertySortActivity.start(this@CreateSettingItemActivity, 10, settingItem.id)
                    else showWarning("您还没有添加设定属性呢~")
                }
                // Once the delete succeeds, callbackDeleteItem closes the screen.
                R.id.delete -> mPresenter.deleteItem(settingItem)
            }
        }
    }

    private fun clickCreate() {
        BottomInputDialog.show(fragmentManager(),
                "新增属性", "",
                "请输入属性名称", "属性名称", 10) {
            // The new property starts with id -1 and empty content. It is shown at once and saved
            // straight away.
            val vo = SettingPropertyVo(-1, it, "")
            mAdapter.add(vo)
            saveProperty(vo, vo.name, vo.content)
            true
        }
    }

    /**
     * Valid only once the list holds rows; it casts the first row.
     */
    private val settingItem: SettingItemVo
        get() = mAdapter.get(0) as SettingItemVo

    override fun showSettingItem(vos: List<Vo>) {
        // The more and create buttons get listeners only after the first load, so they do nothing
        // before data arrives.
        findViewById<View>(R.id.more).setOnClickListener(this@CreateSettingItemActivity)
        findViewById<View>(R.id.create).setOnClickListener(this@CreateSettingItemActivity)
        mAdapter.setList(vos)
        mAdapter.notifyDataSetChanged()
    }

    override fun callbackSaveItem(item: SettingItemVo) {
        mItemId = item.id
        // Keeps the intent's itemId extra in step with mItemId.
        intent.putExtra("itemId", mItemId)
        // Redraws row 0 so it reflects the saved item.
        mAdapter.notifyItemChanged(0)
    }

    override fun callbackSaveProperty(property: SettingPropertyVo) {
        mAdapter.updateNotify(property)
    }

    override fun callbackDeleteItem() {
        onBackPressed()
    }

    override fun callbackDeleteProperty(property: SettingPropertyVo) {
        mAdapter.removeNotify(property)
    }

    override fun saveItem(item: SettingItemVo?, name: String?, intro: String?) {
        saved()
        // The item must not be null, because !! throws otherwise.
        mPresenter.saveItem(mCategoryId, item!!, name, intro)
    }

    override fun saveProperty(property: SettingPropertyVo?, name: String?, content: String?) {
        // The status text changes before the presenter call, whatever its outcome.
        saved()
        // 属性操作前，确保条目已创建
        mPresenter.keepItemCreated(mCategoryId, settingItem) {
            // Runs after the item exists, so settingItem.id is re-read here and is no longer -1
            // for a new item.
            mPresenter.saveProperty(mCategoryId, settingItem.id, property!!, name, content)
        }
    }

    override fun deleteProperty(property: SettingPropertyVo?) {
        saved()
        mPresenter.deleteProperty(property!!)
    }

    private fun saved() {
        mSaveView.text = "内容已保存"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a cancel, leaves the list as it is.
        if (requestCode == REQ_PROPERTY_SORT && resultCode == RESULT_OK) {
            // 属性排序后刷新显示
            refresh()
        }
    }
}
