package com.weldalin.mogu.tool.util.diff;

import androidx.annotation.Nullable;

/**
 * 简易 Diff 算法
 * 只需要实现 {@link Differ} 中相应的比较方法
 * 比较对象类型需要加以判断
 * <pre>{@code
 *     interface StrDiff<T> extends Differ<T> {
 *         String getName();
 *
 *         @Override
 *         default boolean areItemsTheSame(@NonNull T newItem) {
 *             return this.getClass() == newItem.getClass();
 *         }
 *
 *         @Override
 *         default boolean areContentsTheSame(@NonNull T newItem) {
 *             StrDiff<T> diff = (StrDiff<T>) newItem;
 *             return Objects.equals(this.getName(), diff.getName());
 *         }
 *     }
 *
 *     List<StrDiff<User>> oldList = ...
 *     List<StrDiff<User>> newList = ...
 *     ItemDiffer itemDiffer = new ItemDiffer(newList, oldList, ItemDiffer.calculator());
 *     itemDiffer.submitList(tAdapter);
 * }</pre>
 */
@SuppressWarnings("unchecked")
public class DiffCalculator<T extends Differ<T>> extends Diffs.CalcDiff<T> {

    /**
     * Package-private; instances come from ItemDiffer.calculator().
     */
    DiffCalculator() {}

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        T oldItem = getOld(oldItemPosition);
        T newItem = getNew(newItemPosition);

        // 类型不相同强制以新列表内容为准 无需 DiffUtil 计算
        if (oldItem != newItem && (newItem == null || newItem.getClass() != oldItem.getClass())) {
            return false;
        }
        return oldItem.areItemsTheSame(newItem);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        T oldItem = getOld(oldItemPosition);
        T newItem = getNew(newItemPosition);
        // DiffUtil only asks this after areItemsTheSame returned true, so both items are the same
        // class here.
        return oldItem.areContentsTheSame(newItem);
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        T oldItem = getOld(oldItemPosition);
        T newItem = getNew(newItemPosition);
        // The payload reaches the adapter's bind call; null means a full rebind.
        return oldItem.getChangePayload(newItem);
    }
}
