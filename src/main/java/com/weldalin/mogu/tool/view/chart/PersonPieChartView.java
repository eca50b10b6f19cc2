/*
 * Shows two values as a donut chart built on MPAndroidChart's PieChart. The constructors apply
 * fixed styling: no legend, labels, description or tap highlighting, and a large hole. setColor
 * stores the two slice colors, and setData turns a PersonPieData into a primary and a secondary
 * slice, highlights the primary one and writes the percent and title as two-line centre text.
 * setColor must come before setData, since the colors are copied into the data set only when it is
 * built.
 */
package com.weldalin.mogu.tool.view.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.weldalin.mogu.R;
import com.weldalin.mogu.mvp.model.kit.Skins;

import java.util.ArrayList;

public class PersonPieChartView extends PieChart {
    /**
     * Slice colors, 0 until setColor runs; setData reads them each time it builds a data set.
     */
    private int mPrimaryColor;
    private int mSecondaryColor;

    public PersonPieChartView(Context context) {
        this(context, null);
    }

    public PersonPieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonPieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Slice sizes follow each value's share of the total, e.g. primary 3 and secondary 1 fill
        // 75% and 25% of the ring.
        setUsePercentValues(true);
        getDescription().setEnabled(false);
        setCenterTextSize(11f);
        setCenterTextTypeface(Typeface.DEFAULT_BOLD);
        setCenterTextColor(Color.parseColor("#242A39"));
        // The hole takes 61.5% of the radius, leaving a thin ring, and the translucent ring around
        // the hole is turned off.
        setHoleRadius(61.5f); // 中间空部分
        setTransparentCircleRadius(0f); // 透明环大小
        getLegend().setEnabled(false);
        setDrawEntryLabels(false);
        // Taps never highlight; the only highlight is the one setData sets itself.
        setHighlightPerTapEnabled(false);
        // Empty no-data text, so nothing shows before setData is called.
        setNoDataText("");
    }

    /**
     * 设置颜色
     * @param primaryColor 主色
     * @param secondaryColor 副色
     */
    public void setColor(int primaryColor, int secondaryColor){
        mPrimaryColor = primaryColor;
        mSecondaryColor = secondaryColor;
    }

    public void setData(PersonPieData data){
        // Entry order fixes the color pairing: index 0 (primary) gets mPrimaryColor and index 1
        // (secondary) gets mSecondaryColor.
        ArrayList<PieEntry> entries = new ArrayList<>(2);
        entries.add(new PieEntry(data.getPrimary()));
        entries.add(new PieEntry(data.getSecondary()));

        PieDataSet dataSet = new PieDataSet(entries, "DataSet");
        dataSet.setDrawIcons(false);
        dataSet.setDrawValues(false);
        ArrayList<Integer> colors = new ArrayList<>(2);
        colors.add(mPrimaryColor);
        colors.add(mSecondaryColor);
        dataSet.setColors(colors);
        // The highlighted slice is pushed out by this shift, giving the primary slice its raised
        // look.
        dataSet.setSelectionShift(2f);
        setData(new PieData(dataSet));
        // Clear any earlier highlight, redraw, then highlight entry 0 of data set 0, which is the
        // primary slice.
        highlightValues(null);
        invalidate();
        highlightValue(0f, 0);

        String title = data.getTitle();
        SpannableString s = new SpannableString(data.getPercent()+"\n"+title);
        // start is where the title begins: percent "75%" and title "Work" give "75%\nWork" of
        // length 8, so start is 4 and the spans cover only "Work".
        int start = s.length() - title.length();
        // The title is shrunk to 4 dip and tinted with the skin's explain color, while the percent
        // keeps the 11f bold dark style set in init.
        s.setSpan(new AbsoluteSizeSpan(4, true), start, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(Skins.color(R.color._explain1)), start, s.length(), 0);
        setCenterText(s);
    }
}
