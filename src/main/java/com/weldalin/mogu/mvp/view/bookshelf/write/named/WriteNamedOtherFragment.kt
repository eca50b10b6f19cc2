/*
 * Shows a three-column grid of 24 generated names for one of six categories and produces a new
 * list on every category or refresh click. onCreate takes the chapter action and the WriteNamed
 * generator from the parent dialog. initView wires the six category views and the refresh view to
 * this fragment's invoke, then clicks refresh once to load the first list. invoke keeps one
 * category selected and calls randomGenerate, which asks mWriteNamed for names of the selected
 * category through a FastTask and hands the result to the adapter.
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

/**
 * Implementing (View) -> Unit makes the fragment itself the click handler: every listener set in
 * initView forwards to invoke, and the same instance is also passed to WriteNamedDelegate.
 */
class WriteNamedOtherFragment : BaseFragment<WriteNamedHumanContract.View, WriteNamedHumanContract.Presenter, Any>(), WriteNamedHumanContract.View, (View) -> Unit {
    /**
     * Set in onCreate from the parent dialog, which runs before createView and initView, so these
     * are ready before any click can use mWriteNamed.
     */
    private lateinit var mAction: WriteChapterAction
    private lateinit var mWriteNamed: WriteNamed
    /**
     * The six category views act as one toggle group whose isSelected flags are the only record of
     * the current category.
     */
    private lateinit var mAnimalView: View
    private lateinit var mMedicineView: View
    private lateinit var mMonsterView: View
    private lateinit var mMoveView: View
    private lateinit var mTreasureView: View
    private lateinit var mWeaponView: View

    private lateinit var mRV: RecyclerView
    private lateinit var mAdapter: FAdapter<String>


    override fun initPresenter() = WriteNamedHumanPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (parentFragment as WriteNamedDialog).let {
            mAction = it.writeChapterAction
            mWriteNamed = it.writeNamed
        }
        L.d("nodawang", "WriteNamedOtherFragment")
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_write_named_other, container, false)!!
    }

    /**
     * Lookup is by child index, so the layout order must stay fixed. In row 0, children 1–4 are
     * animal, medicine, monster and move, and child 0 is skipped. In row 1, children 0–1 are
     * treasure and weapon. Child 3 is the list and child 4 is refresh.
     */
    override fun initView(rootView: View) {
        val rootGroup = rootView as ViewGroup
        val typeLayout1 = rootGroup.getChildAt(0) as ViewGroup
        // Animal starts selected so that the first randomGenerate, started from initView, finds a
        // selected category instead of reaching the error branch.
        mAnimalView = typeLayout1.getChildAt(1).apply {
            isSelected = true // 第一个默认选中动物
            setOnClickListener { invoke(it) }
        }
        mMedicineView = typeLayout1.getChildAt(2).apply { setOnClickListener { invoke(it) } }
        mMonsterView = typeLayout1.getChildAt(3).apply { setOnClickListener { invoke(it) } }
        mMoveView = typeLayout1.getChildAt(4).apply { setOnClickListener { invoke(it) } }
        val typeLayout2 = rootGroup.getChildAt(1) as ViewGroup
        mTreasureView = typeLayout2.getChildAt(0).apply { setOnClickListener { invoke(it) } }
        mWeaponView = typeLayout2.getChildAt(1).apply { setOnClickListener { invoke(it) } }
        mAdapter = FAdapter<String>().apply {
            register(String::class.java, WriteNamedDelegate(this@WriteNamedOtherFragment))
        }
        mRV = rootGroup.getChildAt(3) as RecyclerView
        // Three columns, matching the column count of 3 given to GridItemDecoration with
        // SizeKit.dp16 spacing.
        mRV.layoutManager = GridLayoutManager(context, 3)
        mRV.addItemDecoration(GridItemDecoration(SizeKit.dp16, 3, true, 0, 3))
        mRV.adapter = mAdapter

        val refreshView = rootGroup.getChildAt(4).apply { setOnClickListener { invoke(it) } }
        // The refresh view matches no branch in invoke, so this leaves the selection alone and
        // only runs randomGenerate, loading the first 24 animal names.
        refreshView.callOnClick()
    }

    /**
     * Clicking an unselected category selects it and clears the other five. Clicking the category
     * that is already selected changes nothing. Example: with animal selected, tapping weapon sets
     * weapon to selected and animal to not selected, then loads 24 weapon names.
     */
    override fun invoke(v: View) {
        when (v) {
            mAnimalView -> {
                if (!v.isSelected) {
                    v.isSelected = true
                    mMedicineView.isSelected = false
                    mMonsterView.isSelected = false
                    mMoveView.isSelected = false
                    mTreasureView.isSelected = false
                    mWeaponView.isSelected = false
                }
            }
            mMedicineView -> {
                if (!v.isSelected) {
                    v.isSelected = true
                    mAnimalView.isSelected = false
                    mMonsterView.isSelected = false
                    mMoveView.isSelected = false
                    mTreasureView.isSelected = false
                    mWeaponView.isSelected = false
                }
            }
            mMonsterView -> {
                if (!v.isSelected) {
                    v.isSelected = true
                    mAnimalView.isSelected = false
                    mMedicineView.isSelected = false
                    mMoveView.isSelected = false
                    mTreasureView.isSelected = false
                    mWeaponView.isSelected = false
                }
            }
            mMoveView -> {
                if (!v.isSelected) {
                    v.isSelected = true
                    mAnimalView.isSelected = false
                    mMedicineView.isSelected = false
                    mMonsterView.isSelected = false
                    mTreasureView.isSelected = false
                    mWeaponView.isSelected = false
                }
            }
            mTreasureView -> {
                if (!v.isSelected) {
                    v.isSelected = true
                    mAnimalView.isSelected = false
                    mMedicineView.isSelected = false
                    mMonsterView.isSelected = false
                    mMoveView.isSelected = false
                    mWeaponView.isSelected = false
                }
            }
            mWeaponView -> {
                if (!v.isSelected) {
                    v.isSelected = true
                    mAnimalView.isSelected = false
                    mMedicineView.isSelected = false
                    mMonsterView.isSelected = false
                    mMoveView.isSelected = false
                    mTreasureView.isSelected = false
                }
            }
        }
        // Runs for every click, including refresh and a repeat click on the selected category, so
        // each of these produces a new list.
        randomGenerate()
    }

    private fun randomGenerate() {
        object : FastTask<List<String>>() {
            override fun task(): List<String> {
                // The category is read from the flags when the task runs, not when the click
                // happened. Branches are tried in order and the first selected view wins. Each
                // branch requests 24 names.
                return when {
                    mAnimalView.isSelected -> mWriteNamed.namedAnimal(24)
                    mMedicineView.isSelected -> mWriteNamed.namedMedicine(24)
                    mMonsterView.isSelected -> mWriteNamed.namedMonster(24)
                    mMoveView.isSelected -> mWriteNamed.namedMove(24)
                    mTreasureView.isSelected -> mWriteNamed.namedTreasure(24)
                    mWeaponView.isSelected -> mWriteNamed.namedWeapon(24)
                    else -> throw FastTask.error("类型错误")
                }
            }
        }.runIO(object : FastTask.Result<List<String>>() {
            override fun success(result: List<String>) {
                // Results that arrive after the fragment has been detached are dropped instead of
                // being pushed into its adapter.
                if (!isDetached) {
                    mAdapter.showList(result)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (!isDetached) {
                    // Qualified with the fragment so the error reaches the fragment's own fail
                    // handler and not this callback's fail method.
                    this@WriteNamedOtherFragment.fail(error, info)
                }
            }
        }, this)
    }

    companion object {
        /**
         * Takes no arguments because the fragment gets its data from the parent dialog in
         * onCreate.
         */
        fun newInstance() = WriteNamedOtherFragment()
    }
}
