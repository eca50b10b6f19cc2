/*
 * Wraps RecyclerView's DiffUtil: a constructor stores the new and old lists and computes the
 * DiffResult at once on the calling thread, and submitList then installs the new list into an
 * FAdapter and dispatches the result. The CalcDiff callback keeps the lists it was last given and
 * answers DiffUtil's size and item queries from them; SimpleDiff matches items by equals and
 * treats matched items as unchanged, while subclasses supply their own comparisons. Payload
 * gathers values that comparisons hand back as change payloads.
 */
package com.weldalin.mogu.tool.util.diff;

import androidx.recyclerview.widget.DiffUtil;

import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 就是 {@link DiffUtil} 的封装类
 */
public class Diffs<M> {

    /**
     * Payload sent with the full-range change notification in submitList.
     */
    public final static int UPDATE_DATA = 100001;
    public final List<M> newList;
    public final List<M> oldList;
    public final DiffUtil.DiffResult result;

    /**
     * 简易 Diff 算法
     *
     * @param newList 新 RecyclerView 数据列表
     * @param oldList 旧 RecyclerView 数据列表
     */
    @SuppressWarnings("unchecked")
    public Diffs(List<M> newList, List<M> oldList) {
        this.newList = newList;
        this.oldList = oldList;
        this.result = new SimpleDiff<M>().calculateDiff(newList, oldList);
    }

    /**
     * 普通 Diff 算法
     * @param newList 新 RecyclerView 数据列表
     * @param oldList 旧 RecyclerView 数据列表
     * @param callback Diff 计算器 内含新旧数据
     */
    @SuppressWarnings("unchecked")
    public Diffs(List<M> newList, List<M> oldList, CalcDiff<M> callback) {
        this.newList = newList;
        this.oldList = oldList;
        this.result = callback.calculateDiff(newList, oldList);
    }

    /**
     * 设置新数据:{@link FAdapter#setList(List)}
     * 通知刷新:{@link DiffUtil.DiffResult#dispatchUpdatesTo(FAdapter)}
     *
     * @return 是否需要刷新, 为 FAdapter 中对象存储的旧数据和 oldList 是否一致
     */
    public boolean submitList(FAdapter<M> adapter) {
        // Applies only while the adapter still holds this very oldList instance (reference
        // comparison), since the result describes that list; otherwise nothing changes. The list
        // is set before dispatching so rebinds read new items, and the final notification rebinds
        // every item with UPDATE_DATA because SimpleDiff itself reports no content changes.
        if (oldList == adapter.get()) {
            adapter.setList(newList);
            result.dispatchUpdatesTo(adapter);
            // 通知改变 payloads = Diffs.UPDATE_DATA
            adapter.notifyItemRangeChanged(0, newList.size(), UPDATE_DATA);
            return true;
        } else {
            return false;
        }
    }

    public static Payload payload() {
        return new Payload();
    }

    /**
     * Both list views return the same backing raw list, not a copy, so strings and objects added
     * here share one list.
     */
    public static class Payload {

        private final ArrayList mData;

        private Payload() {
            mData = new ArrayList<>();
        }

        public void add(String data) {
            mData.add(data);
        }

        public void addObject(Object data) {
            mData.add(data);
        }

        @SuppressWarnings("unchecked")
        public List<String> list() {
            return mData;
        }

        @SuppressWarnings("unchecked")
        public List<Object> listObject() {
            return mData;
        }
    }

    public static abstract class CalcDiff<M> extends DiffUtil.Callback {

        private List<M> mNewList;
        private List<M> mOldList;

        public List<M> getNewList() {
            return mNewList;
        }

        public List<M> getOldList() {
            return mOldList;
        }

        /**
         * Stores the lists first because DiffUtil calls back into this object for sizes and items;
         * moves are not detected, so a reordered item is reported as a removal plus an insertion.
         */
        DiffUtil.DiffResult calculateDiff(List<M> newList, List<M> oldList) {
            mNewList = newList;
            mOldList = oldList;
            return DiffUtil.calculateDiff(this, false);
        }

        @Override
        public int getNewListSize() {
            // A null list counts as size 0, so DiffUtil never asks it for items.
            return mNewList != null ? mNewList.size() : 0;
        }

        @Override
        public int getOldListSize() {
            return mOldList != null ? mOldList.size() : 0;
        }

        protected M getNew(int newItemPosition) {
            return mNewList.get(newItemPosition);
        }

        protected M getOld(int oldItemPosition) {
            return mOldList.get(oldItemPosition);
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            M obj1 = getNew(newItemPosition);
            M obj2 = getOld(oldItemPosition);
            return Objects.equals(obj1, obj2);
        }
    }

    private static class SimpleDiff<M> extends CalcDiff<M> {

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return super.areItemsTheSame(oldItemPosition, newItemPosition);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return true;
        }
    }
}
