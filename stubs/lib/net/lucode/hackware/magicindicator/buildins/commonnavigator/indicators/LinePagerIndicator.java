/** Stand-in for MagicIndicator (not served here): a rounded line at the bottom that slides under the
 * titles. MODE_EXACTLY draws lineWidth centred under the title, MODE_WRAP_CONTENT and
 * MODE_MATCH_EDGE span the title.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private int mMode = MODE_MATCH_EDGE;
    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    private float mYOffset;
    private List<Integer> mColors = new ArrayList<>();
    private List<PositionData> mPositions = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
        mLineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public float getLineHeight() {
        return mLineHeight;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public float getRoundRadius() {
        return mRoundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    public void setColors(Integer... colors) {
        mColors = Arrays.asList(colors);
    }

    private float left(PositionData d) {
        // MODE_WRAP_CONTENT falls through to the title's full edges here, the same as
        // MODE_MATCH_EDGE, while MagicIndicator spans only the title's content in that mode.
        return mMode == MODE_EXACTLY ? d.centerX() - mLineWidth / 2 : d.left;
    }

    private float right(PositionData d) {
        return mMode == MODE_EXACTLY ? d.centerX() + mLineWidth / 2 : d.right;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPositions.isEmpty()) return;
        PositionData cur = mPositions.get(Math.min(Math.max(position, 0), mPositions.size() - 1));
        PositionData next = mPositions.get(Math.min(Math.max(position + 1, 0), mPositions.size() - 1));
        mRect.left = left(cur) + (left(next) - left(cur)) * positionOffset;
        mRect.right = right(cur) + (right(next) - right(cur)) * positionOffset;
        mRect.bottom = getHeight() - mYOffset;
        mRect.top = mRect.bottom - mLineHeight;
        // Each page takes one colour outright here, while MagicIndicator blends from this page's
        // colour toward the next page's as the offset grows.
        if (!mColors.isEmpty()) mPaint.setColor(mColors.get(Math.abs(position) % mColors.size()));
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositions = dataList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mRect, mRoundRadius, mRoundRadius, mPaint);
    }
}
