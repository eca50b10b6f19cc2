/*
 * Loads and shows one writing ranking, daily or weekly, chosen by the "rankType" argument.
 * onAttach reads the type, initView binds the header row and the RecyclerView with a loading
 * overlay, and init asks the presenter for data. The presenter answers with showWriteRank or fail.
 * The first item it returns is treated as the viewer's own entry and shown in the header. The
 * remaining items fill the list.
 */
package com.weldalin.mogu.mvp.view.zone.stat

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellarel.loading.Loading
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseFragment
import com.weldalin.mogu.data.doo.LoadingConfig
import com.weldalin.mogu.data.dto.WriteRankDto
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.WriteRankDelegate
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.zone.stat.WriteRankListContract
import com.weldalin.mogu.mvp.presenter.zone.stat.WriteRankListPresenter

class WriteRankListFragment : BaseFragment<WriteRankListContract.View, WriteRankListContract.Presenter, Any>(),
        WriteRankListContract.View {

    companion object {
        /**
         * The type is kept in the arguments bundle so it survives fragment recreation, and
         * onAttach reads it back.
         */
        fun newInstance(rankType: String): WriteRankListFragment {
            val bundle = Bundle()
            bundle.putString("rankType", rankType)
            val f = WriteRankListFragment()
            f.arguments = bundle
            return f
        }
    }

    private lateinit var mRankType: String

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Falls back to "day" when the key is absent; onAttach runs before initView and init, so
        // refreshData always has a type.
        mRankType = requireArguments().getString("rankType", "day")
    }

    override fun initPresenter(): WriteRankListContract.Presenter {
        return WriteRankListPresenter()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_write_rank_list, container, false)
    }

    private lateinit var mRV: RecyclerView
    private lateinit var mLoading: Loading.Status

    private lateinit var mRankView: TextView
    private lateinit var mAvatarView: ImageView
    private lateinit var mNicknameView: TextView
    private lateinit var mWordsView: TextView

    override fun initView(rootView: View) {
        rootView as ViewGroup
        // The header is found by position: the root's third child, then its children 0, 1, 2 and
        // 4, with index 3 unused. Reordering the layout breaks these casts.
        val layout = rootView.getChildAt(2) as ViewGroup
        // 我的排名
        mRankView = layout.getChildAt(0) as TextView
        mAvatarView = layout.getChildAt(1) as ImageView
        mNicknameView = layout.getChildAt(2) as TextView
        mWordsView = layout.getChildAt(4) as TextView

        // mAdapter is declared further down but is assigned here, before any presenter callback
        // can reach showWriteRank.
        mAdapter = FAdapter()
        mAdapter.register(WriteRankDto::class.java, WriteRankDelegate())
        mRV = rootView.findViewById(R.id.rv)
        mRV.layoutManager = LinearLayoutManager(requireContext())
        mRV.adapter = mAdapter
        // The overlay is attached to the list's parent so it covers the list area; retry calls
        // refreshData again, and it starts in the loading state.
        mLoading = Loading.getDefault().into(mRV.parent as ViewGroup)
                .withRetry(::refreshData)
                .showLoading()
    }

    override fun init(initData: Any?, e: Throwable?) {
        refreshData()
    }

    /**
     * Serves both the first load from init and the overlay's retry button.
     */
    private fun refreshData() {
        mPresenter.getWriteRank(rankType = mRankType)
    }

    private lateinit var mAdapter: FAdapter<WriteRankDto>

    override fun showWriteRank(dtos: MutableList<WriteRankDto>) {
        // The viewer's entry is removed so that the list shows only ranking rows; removeAt on an
        // empty list throws IndexOutOfBoundsException.
        val me = dtos.removeAt(0)
        ImageLoader.avatar(context, mAvatarView, me.avatar)
        mNicknameView.text = "我"
        mWordsView.text = me.getWords()
        // Ranks 1–3 get their own colours. 0 shows "-", 4 to 100 shows the number, exactly 1000
        // shows "<1000" in smaller text, and any other value shows an error label. For example,
        // rank 57 gives "57" in the default colour.
        when (me.rank) {
            1 -> {
                mRankView.text = "1"
                mRankView.setTextColor(Skins.color(R.color._rankNo1))
            }
            2 -> {
                mRankView.text = "2"
                mRankView.setTextColor(Skins.color(R.color._rankNo2))
            }
            3 -> {
                mRankView.text = "3"
                mRankView.setTextColor(Skins.color(R.color._rankNo3))
            }
            else -> {
                if (me.rank == 0) {
                    mRankView.text = "-"
                    mRankView.setTextColor(Skins.color(R.color._rankNo))
                } else if (me.rank!! <= 100) {
                    mRankView.text = me.rank.toString()
                    mRankView.setTextColor(Skins.color(R.color._rankNo))
                } else if (me.rank == 1000) {
                    mRankView.text = "<1000"
                    mRankView.textSize = 10f
                    mRankView.setTextColor(Skins.color(R.color._rankNo))
                } else {
                    mRankView.text = "排名错误"
                }
            }
        }

        // This list no longer holds the viewer's entry; the overlay is hidden only after it is
        // filled.
        mAdapter.setListNotify(dtos)
        mLoading.showLoadSuccess()
    }

    override fun fail(throwable: Throwable, info: String) {
        // Swaps the overlay to an error state built from info, and its retry still goes through
        // refreshData.
        mLoading.showLoadFailed(LoadingConfig.error(info))
    }
}
