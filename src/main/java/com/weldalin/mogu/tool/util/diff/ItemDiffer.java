/*
 * Specializes Diffs for Differ items: the given DiffCalculator, normally from calculator(), runs
 * each item's own comparisons, and the raw list types let lists of any Differ subtype pass in
 * unchecked.
 */
package com.weldalin.mogu.tool.util.diff;

import com.sellarel.fdroid.utils.T;
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter;

import java.util.List;

public class ItemDiffer extends Diffs<Differ<T>> {

    public ItemDiffer(List newList, List oldList, DiffCalculator calculator) {
        super(newList, oldList, calculator);
    }

    @Override
    public boolean submitList(FAdapter adapter) {
        return super.submitList(adapter);
    }

    public static DiffCalculator calculator() {
        return new DiffCalculator();
    }
}
