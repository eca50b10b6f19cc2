/*
 * Wraps a data item of type T together with the fragment, view and title shown for it in a pager.
 * Equality and hash come only from the wrapped item, so two wraps of equal items count as the same
 * page. The static add and del helpers edit a list of wraps by that identity: add refuses a
 * duplicate, and del removes the first wrap holding the given item.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.adapter;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Fragment 的数据包装
 * 为实现列表数据变更，FragmentStateAdapter 要求 item 对象要实现正确的 hashCode() 和 equals()。
 * 此处特意为 FragmentStateAdapter 提供支持的数据变更的包装。
 *
 * @see androidx.viewpager2.adapter.FragmentStateAdapter
 * @see FragmentWrapAdapter
 */
public class FragmentWrap<T> {
    public T wrapper;
    /**
     * Filled in by FragmentWrapAdapter.createFragment each time a fragment is built for this item.
     */
    public Fragment fragment;//自动填充
    public View bindView;//若需要与 Activity 的其他控件进行绑定，用于提供一个 View
    public String title;//若是 ViewPager2 with TabLayout 中，可能会用到的标题

    public FragmentWrap(T wrapper) {
        this(wrapper, null);
    }

    public FragmentWrap(T wrapper, String title) {
        this.wrapper = wrapper;
        this.title = title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof FragmentWrap)) return false;
        FragmentWrap<?> wrap = (FragmentWrap<?>) obj;
        // Fragment, bindView and title are ignored here, which keeps equals consistent with
        // hashCode.
        return wrapper.equals(wrap.wrapper);
    }

    @Override
    public int hashCode() {
        return wrapper.hashCode();
    }


    /**
     * Linear scan that returns false and leaves the list unchanged when an equal wrap is already
     * present.
     */
    public static <T> boolean add(List<FragmentWrap<T>> list, FragmentWrap<T> wrap) {
        for (FragmentWrap<T> fragmentWrap : list) {
            if (fragmentWrap.equals(wrap)) return false;
        }
        list.add(wrap);
        return true;
    }


    /**
     * Matches with Objects.equals, so a null item removes the first wrap holding null; only the
     * first match is removed.
     */
    public static <T> boolean del(List<FragmentWrap<T>> list, T wrapper) {
        for (Iterator<FragmentWrap<T>> it = list.iterator(); it.hasNext(); ) {
            FragmentWrap<T> wrap = it.next();
            if (Objects.equals(wrap.wrapper, wrapper)) {
                it.remove();
                return true;
            }
        }
        return false;
    }
}
