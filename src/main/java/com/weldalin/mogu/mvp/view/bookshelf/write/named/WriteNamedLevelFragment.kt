/*
 * Shows a three-column grid of generated name strings inside a WriteNamedDialog, and refreshes
 * them whenever its button is clicked. onCreate copies the dialog's WriteChapterAction and
 * WriteNamed into fields, so it must run before initView, whose forced click already reads
 * mWriteNamed. A click reaches invoke, which runs WriteNamed.namedLevel through FastTask.runIO and
 * hands the list to the adapter.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.named

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.L
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseFragment
import com.weldalin.mogu.data.doo.WriteNamed
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.WriteNamedDelegate
import com.weldalin.mogu.mvp.presenter.bookshelf.write.named.WriteNamedHumanContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.named.WriteNamedHumanPresenter
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.view.recyclerview.GridItemDecoration

class WriteNamedLevelFragment : BaseFragment<WriteNamedHumanContract.View, WriteNamedHumanContract.Presenter, Any>(),
    WriteNamedHumanContract.View, (View) -> Unit {

    companion object {
        fun newInstance(): WriteNamedLevelFragment {
            return WriteNamedLevelFragment()
        }
    }

    private var mAction: WriteChapterAction? = null
    private lateinit var mWriteNamed: WriteNamed
    private lateinit var mAdapter: FAdapter<String>
    private lateinit var mRV: RecyclerView

    override fun initPresenter(): WriteNamedHumanContract.Presenter {
        return WriteNamedHumanPresenter()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if this fragment is not hosted inside a WriteNamedDialog.
        val parent = parentFragment as WriteNamedDialog
        mAction = parent.writeChapterAction
        mWriteNamed = parent.writeNamed
        L.d("nodawang", "WriteNamedLevelFragment")
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_write_named_level, container, false)
    }

    override fun initView(rootView: View) {
        rootView as ViewGroup

        mAdapter = FAdapter()
        // The delegate gets this fragment as its (View) -> Unit callback, the same one the button
        // uses.
        mAdapter.register(String::class.java, WriteNamedDelegate(this))
        mRV = rootView.getChildAt(0) as RecyclerView
        mRV.layoutManager = GridLayoutManager(context, 3)
        mRV.addItemDecoration(GridItemDecoration(SizeKit.dp16, 3, true, 0, 3))
        mRV.adapter = mAdapter

        // the second child regenerates the names on click; trigger it once for the initial list
        val button = rootView.getChildAt(1)
        // callOnClick only runs a listener that is already attached, so the listener must be set
        // first or the grid starts empty.
        button.setOnClickListener(this)
        button.callOnClick()
    }

    /**
     * The clicked view is ignored: every click through this callback produces a fresh list.
     */
    override fun invoke(v: View) {
        randomGenerate()
    }

    /**
     * namedLevel runs on the IO path; only the result or the error comes back to the callbacks
     * below.
     */
    private fun randomGenerate() {
        object : FastTask<List<String>>() {
            override fun task(): List<String> {
                return mWriteNamed.namedLevel()
            }
        }.runIO(object : FastTask.Result<List<String>>() {
            override fun success(result: List<String>) {
                // A result that arrives after the fragment is detached is dropped rather than sent
                // to the adapter.
                if (!isDetached) mAdapter.showList(result)
            }

            override fun fail(error: Throwable, info: String) {
                if (!isDetached) {
                    this@WriteNamedLevelFragment.fail(error, info)
                }
            }
        }, this)
    }
}
