/*
 * Drives a ViewPager2 from a list of FragmentWrap items. Each page's fragment is built by the
 * subclass's createFragmentWrapper and stored back into its wrap. A page's id is the wrapped
 * item's hashCode, which lets FragmentStateAdapter keep, move or drop fragments when the list
 * changes. bindViewPager widens the swipe threshold and attaches the adapter. setFragmentWrappers
 * only swaps the list and sends no change notification.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.adapter;

import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 配套 {@link FragmentWrap} 一起使用。
 * 1. 采用自己实现的数据包装提供更新能力
 * 2. 调大 ViewPager2 内部 RecyclerView 的 mTouchSlop，降低左右滑动切换的灵敏度
 */
public abstract class FragmentWrapAdapter<T> extends FragmentStateAdapter {

    /**
     * The constructors without a list start with an immutable empty list, so FragmentWrap.add or
     * del cannot be used on it until a mutable list is set.
     */
    protected List<FragmentWrap<T>> mFragmentWraps;

    public FragmentWrapAdapter(@NonNull Fragment fragment) {
        super(fragment);
        mFragmentWraps = Collections.emptyList();
    }

    public FragmentWrapAdapter(@NonNull FragmentActivity activity) {
        super(activity);
        mFragmentWraps = Collections.emptyList();
    }

    public FragmentWrapAdapter(@NonNull Fragment fragment, List<FragmentWrap<T>> fragmentWraps) {
        super(fragment);
        mFragmentWraps = fragmentWraps;
    }

    public FragmentWrapAdapter(@NonNull FragmentActivity activity, List<FragmentWrap<T>> fragmentWraps) {
        super(activity);
        mFragmentWraps = fragmentWraps;
    }

    public FragmentWrapAdapter<T> bindViewPager(@NonNull ViewPager2 viewPager2) {
        try {
            // 修改 mTouchSlop 优化 ViewPager2 的滑动切换效果
            RecyclerView recyclerView = (RecyclerView) (viewPager2.getChildAt(0));
            // The pager's first child is cast to RecyclerView, and the private mTouchSlop field is
            // looked up on that child class's superclass. Any failure in this block is only
            // printed, and binding continues.
            Field touchSlopField = Objects.requireNonNull(recyclerView.getClass().getSuperclass()).getDeclaredField("mTouchSlop");
            touchSlopField.setAccessible(true);
            int touchSlop = ViewConfiguration.get(viewPager2.getContext()).getScaledPagingTouchSlop();
            // Uses three times the platform paging slop, so a scaled slop of 20 px becomes 60 px
            // and a drag must travel further before a horizontal swipe starts.
            touchSlopField.setInt(recyclerView, touchSlop * 3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stops the pager view from saving and restoring its own state, so pages come from the
        // current list after recreation.
        viewPager2.setSaveEnabled(false);
        viewPager2.setAdapter(this);
        return this;
    }

    @Override
    public int getItemCount() {
        return mFragmentWraps == null ? 0 : mFragmentWraps.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions past the end report NO_ID. Any other position returns the item's hashCode, the
        // same value that containsItem searches for.
        if (position > mFragmentWraps.size() - 1) return RecyclerView.NO_ID;
        return mFragmentWraps.get(position).wrapper.hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        for (FragmentWrap<T> wrap : mFragmentWraps) {
            // FragmentStateAdapter uses this check to decide whether a kept fragment's id still
            // belongs to the list; a fragment whose id is not found is removed.
            if (wrap.wrapper.hashCode() == itemId) {
                return true;
            }
        }
        return false;
    }

    public List<FragmentWrap<T>> getFragmentWrappers() {
        return mFragmentWraps;
    }

    public void setFragmentWrappers(List<FragmentWrap<T>> fragmentWrappers) {
        mFragmentWraps = fragmentWrappers;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        FragmentWrap<T> wrap = mFragmentWraps.get(position);
        // Keeping the new fragment in its wrap lets callers reach it later through
        // getFragmentWrappers.
        return wrap.fragment = createFragmentWrapper(wrap.wrapper);
    }

    public abstract Fragment createFragmentWrapper(T wrapper);
}
