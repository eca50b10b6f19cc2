/*
 * Shows a list of float values as text rows in an AdapterView. Each row inflates
 * item_write_setup_line_space once and is then reused through a ViewHolder stored in the view's
 * tag. Lookups by index wrap around the list size.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldalin.mogu.R;

import java.util.List;

public class WriteSetupLineSpaceAdapter extends BaseAdapter {
    private List<Float> mData;

    public List<Float> getData() {
        return mData;
    }

    public void setData(List<Float> data) {
        mData = data;
        // Replacing the list immediately tells the attached view to redraw.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Float getItem(int i) {
        // The index wraps modulo the list size: with 5 values, index 7 returns the value at
        // position 2.
        return mData.get(i % mData.size());
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        i = i % mData.size();
        Float item = mData.get(i);
        ViewHolder holder;
        // A new view is inflated only when none is recycled; a recycled view already carries its
        // holder in the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_write_setup_line_space, viewGroup, false);
            holder.size = view.findViewById(R.id.size);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // String.valueOf prints the float form, so 1.5 shows as "1.5" and 2 shows as "2.0".
        holder.size.setText(String.valueOf(item));
        return view;
    }

    public int getItemSize() {
        return mData.size();
    }

    static class ViewHolder {
        TextView size;
    }
}
