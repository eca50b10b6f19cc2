/*
 * Shows a bottom popup that lists dialing area codes read from a bundled JSON asset and reports
 * the picked code to a Callback. onCreate wires the back button and a MultiTypeAdapter, shows a
 * loading state, then runs a FastTask that parses the asset into rows of two codes per AreaCodeVo,
 * with a Divider after each group. The task's success handler fills the adapter and marks loading
 * done, while fail shows the error through the loading status. Row clicks come back through
 * onSelectAreaCode, which forwards the code and dismisses the popup.
 */
package com.weldalin.mogu.mvp.view.gate

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.loading.Loading
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.weldalin.mogu.R
import com.weldalin.mogu.data.doo.LoadingConfig
import com.weldalin.mogu.data.dto.AreaCodeDtoWrap
import com.weldalin.mogu.data.vo.AreaCodeVo
import com.weldalin.mogu.data.vo.Vo
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.AreaCodeDelegate
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.AreaCodeDividerDelegate
import com.weldalin.mogu.mvp.model.kit.GsonKit
import com.weldalin.mogu.tool.util.Views
import java.io.IOException
import java.io.InputStream
import java.util.Scanner

/**
 * 选择区号弹框
 */
@SuppressLint("ViewConstructor")
class AreaCodePopup(
    context: Context,
    val callback: Callback,
) : BottomPopupView(context), View.OnClickListener, AreaCodeDelegate.OnSelectAreaCodeListener {

    /**
     * Only extends the delegate's listener, so a caller implements onSelectAreaCode and receives
     * the code after this popup forwards it.
     */
    interface Callback : AreaCodeDelegate.OnSelectAreaCodeListener

    private lateinit var mLoading: Loading.Status

    override fun getImplLayoutId() = R.layout.dialog_area_code

    override fun onCreate() {
        super.onCreate()
        val ctx = context
        val root = findViewById<View>(R.id.root)
        Views.fitsSystemWindow(root)
        findViewById<View>(R.id.back).setOnClickListener(this)
        val adapter = MultiTypeAdapter().apply {
            register(AreaCodeVo::class.java, AreaCodeDelegate(this@AreaCodePopup))
            register(AreaCodeVo.Divider::class.java, AreaCodeDividerDelegate())
        }
        val recyclerView = findViewById<RecyclerView>(R.id.rv)
        // The list's layout params are captured so the loading view put into the same parent can
        // reuse them.
        val layout = recyclerView.layoutParams
        recyclerView.layoutManager = LinearLayoutManager(ctx)
        recyclerView.adapter = adapter

        // 加载数据
        val parent = recyclerView.parent as ViewGroup
        // Assigned here and read by both task callbacks, which switch it to success or failure.
        mLoading = Loading.getDefault().into(parent, layout).showLoading()
        object : FastTask<List<Vo>>() {
            override fun task(): List<Vo> {
                val stream: InputStream = ctx.assets.open("json/area_code.json")
                val json = convertStreamToString(stream)
                // An empty asset makes convertStreamToString return null; throwing fails the task
                // with this message instead of passing null to Gson.
                if (json == null) {
                    throw FastTask.error("数据缺失")
                }
                val list = GsonKit.getGson().fromJson<List<AreaCodeDtoWrap>>(
                    json,
                    object : TypeToken<List<AreaCodeDtoWrap>>() {}.type
                )
                val result = ArrayList<Vo>()
                for (item in list) {
                    var itemList = item.items
                    val size = itemList.size
                    // A group with no items adds neither rows nor a divider.
                    if (size > 0) {
                        // source
                        // 1 2 3
                        // dest
                        // 1  2
                        // 3 null
                        (0 until size)
                            .windowed(size = 2, step = 2, partialWindows = true)
                            .mapTo(result) {
                                val first = itemList[it[0]]
                                val second = if (it.size == 2) itemList[it[1]] else null
                                // For a group of 3 items the windows are [0,1] and [2]; only the
                                // window starting at index 0 carries the group key, so the title
                                // appears on the first row alone.
                                val key = if (it[0] == 0) item.key else null  // 首行拥有标题
                                AreaCodeVo(key, first, second)
                            }
                        result.add(AreaCodeVo.Divider())
                    }
                }
                return result
            }
        }.runIO(object : FastTask.Result<List<Vo>>() {
            override fun success(ret: List<Vo>) {
                adapter.items = ret
                adapter.notifyDataSetChanged()
                mLoading.showLoadSuccess()
            }

            override fun fail(e: Throwable, error: String) {
                mLoading.showLoadFailed(LoadingConfig.error(error))
            }
        })
    }

    override fun onClick(v: View?) {
        dismiss()
    }

    private fun convertStreamToString(`is`: InputStream): String? {
        try {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty stream has no token and yields null.
            val s = Scanner(`is`, "UTF-8").useDelimiter("\\A")
            val `val` = if (s.hasNext()) s.next() else null
            `is`.close()
            return `val`
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Reached through the AreaCodeDelegate registered with this as its listener; the code is
     * passed on before the popup closes.
     */
    override fun onSelectAreaCode(areaCode: String) {
        callback.onSelectAreaCode(areaCode)
        dismiss()
    }

    /**
     * Builds an XPopup around this view and shows it, returning the shown popup.
     */
    fun showNow(): BasePopupView {
        return XPopup.Builder(context).asCustom(this).show()
    }
}
