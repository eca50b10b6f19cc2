/*
 * Applies a freshly loaded page of items to an FAdapter and keeps the loading and refresh widgets
 * in step. A type of "0" means the page replaces the list; any other value appends it. On a
 * replace, the first keepCount adapter items are kept. A page of no more than limit items counts
 * as empty, and a replace then shows only an extra item or the first limit data items after the
 * kept head. The adapter change is posted to the RecyclerView as a Runnable, while the empty view
 * is shown at once and the no-more-data flag is set after a delay.
 */
package com.weldalin.mogu.tool.util;

import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.loading.Loading;
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter;
import com.weldalin.mogu.mvp.view.action.LoadingAction;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

/**
 * 数据刷新辅助类
 * <p>
 * 保持缓存层列表UI显示完整; 在有穿插数据的情况; 为保持
 * 分页读取, 拿到/缓存/展示/无状态 皆对应有序,
 */
public class DataNotifyHelper {

    /**
     * keepCount 数据保持数量, 一般为无穿插开始位置;
     * limit 插入位置, 一般为头尾的穿插数量; 不想小于0, 会引发 size()-limit 为负数的情况
     * type 刷新类型 刷新与加载
     */
    public static <M> void notify(RecyclerView recyclerView,
                                  FAdapter<M> adapter,
                                  String type,
                                  List<M> data,
                                  int keepCount,
                                  SmartRefreshLayout refreshLayout,
                                  Loading.Status loadingStatus,
                                  LoadingAction loadingAction,
                                  int limit) {
        notify(recyclerView, adapter, type, data, keepCount, refreshLayout, loadingStatus, null, loadingAction, limit);
    }

    public static <M> void notify(RecyclerView recyclerView,
                                  FAdapter<M> adapter,
                                  String type,
                                  List<M> data,
                                  int keepCount,
                                  SmartRefreshLayout refreshLayout,
                                  Loading.Status loadingStatus,
                                  LoadingAction loadingAction) {
        // Forwards with no extra item and a limit of 0, so only a page with no items counts as
        // empty.
        notify(recyclerView, adapter, type, data, keepCount, refreshLayout, loadingStatus, null, loadingAction, 0);
    }

    public static <M> void notify(RecyclerView recyclerView,
                                  FAdapter<M> adapter,
                                  String type,
                                  List<M> data,
                                  int keepCount,
                                  SmartRefreshLayout refreshLayout,
                                  Loading.Status loadingStatus,
                                  M extra,
                                  LoadingAction loadingAction,
                                  int limit) {

        Runnable runnable = null;
        // With a limit of 2, for example, a page of 2 items takes this empty branch.
        if (data.size() - limit <= 0) {
            // Only a replace shows the empty view and rebuilds the list; an empty append leaves
            // the adapter unchanged.
            if (type.equals("0")) {
                if (loadingStatus != null) {
                    if (loadingAction != null) {
                        loadingStatus.showEmpty(loadingAction.onDataEmpty());
                    } else {
                        loadingStatus.showEmpty();
                    }
                }
                runnable = () -> {
                    int size = adapter.get().size();
                    // Items beyond keepCount are dropped, and the extra item, or else the first
                    // limit data items, take their place after the kept head.
                    if (size > keepCount) {
                        // With no head to keep, a full clear and notifyDataSetChanged replace the
                        // range notices.
                        if (keepCount == 0) {
                            adapter.clear();
                            if (extra != null) {
                                adapter.add(extra);
                            } else {
                                if (limit > 0)
                                    adapter.addList(data.subList(0, limit));
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // Example: with 5 items and keepCount 2, notifyItemRangeRemoved(2, 3)
                            // removes items 2 to 4, then the extra is inserted at position 2.
                            adapter.setList(adapter.get().subList(0, keepCount));
                            adapter.notifyItemRangeRemoved(keepCount, size - keepCount);

                            if (extra != null) {
                                adapter.add(extra);
                                adapter.notifyItemInserted(keepCount);
                            } else {
                                if (limit > 0) {
                                    adapter.addList(data.subList(0, limit));
                                    adapter.notifyItemRangeInserted(keepCount, limit);
                                }
                            }
                        }
                    } else {
                        // 尾插入(直接放入队尾)
                        if (extra != null) {
                            adapter.add(extra);
                            adapter.notifyItemInserted(size);
                        } else {
                            if (limit > 0) {
                                adapter.addList(data.subList(0, limit));
                                adapter.notifyItemRangeInserted(size, limit);
                            }
                        }
                    }
                };
            }

            // 显示没有更多数据
            if (refreshLayout != null) {
                // The no-more-data flag is set after 800 ms through the refresh layout's own
                // queue.
                refreshLayout.postDelayed(() -> refreshLayout.setNoMoreData(true), 800);
            }
        } else {
            if (type.equals("0")) {
                runnable = () -> {
                    if (keepCount == 0) {
                        // With no head, the page becomes the adapter's list directly.
                        adapter.setList(data);
                        adapter.notifyDataSetChanged();
                    } else {
                        // 移除非head项目(若有)
                        int size = adapter.get().size();
                        if (size > keepCount) {
                            adapter.setList(adapter.get().subList(0, keepCount));
                            adapter.notifyItemRangeRemoved(keepCount, size - keepCount);
                        }
                        // 插入至队尾
                        int itemCount = adapter.get().size(); // 不是adapter.itemCount
                        adapter.addList(data);
                        adapter.notifyItemRangeInserted(itemCount, data.size());
                    }

                    if (loadingStatus != null) {
                        // The success state is shown only after the new items are in the adapter.
                        loadingStatus.showLoadSuccess(50);
                    }
                };
            } else {
                runnable = () -> {
                    // Appending takes getItemCount as the start position, while the replace path
                    // uses the list size.
                    int itemCount = adapter.getItemCount();
                    adapter.addList(data);
                    adapter.notifyItemRangeInserted(itemCount, data.size());
                };
            }

            // 显示没有更多数据
            if (refreshLayout != null && data.size() < 20) {
                // A page shorter than 20 items is taken as the last one; for example, 12 items set
                // the flag and 20 do not.
                refreshLayout.postDelayed(() -> refreshLayout.setNoMoreData(true), 800);
            }
        }
        // 优化RecyclerView数据刷新
        if (runnable != null) {
            // 不要因为列表处于刷新阶段而拒绝数据更新
            recyclerView.post(runnable);
        }
    }

}
