/*
 * Draws a 3x3 grid of circles and records which cells one touch gesture passes through, then
 * reports that path as a digit string. Touch events go to hit, which maps a point to a cell index
 * from 0 to 8, and then to select, which appends the cell and any skipped middle cell to
 * mSelected. onDraw reads mSelected, mError and the last touch point to paint the rings, the links
 * and a trailing line to the finger. A press clears the previous result. Lifting or cancelling
 * either discards a short path or turns the indices into digits and checks them against mAnswers,
 * unless mMode is 2.
 */
package com.sellarel.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码。点位从左上到右下记为 1..9，图案即所经点位依次拼成的字符串，如 "1235"。
 * 少于 4 个点回调 onPatternCancel；否则 onPatternResult：模式 2（设置新密码）总是 equal，
 * 其余模式比较 answers。结果保留显示（不一致时为错误色），直到 clean 或下一次按下。
 */
public class PatternLockView extends View {

    public interface OnPatternLockListener {
        void onPatternStart();

        void onPatternResult(boolean equal, String pattern);

        void onPatternCancel();
    }

    /**
     * Counted after select has added skipped middle cells, so dragging from cell 0 straight to
     * cell 2 already counts as three cells.
     */
    private static final int MIN_POINTS = 4;
    private static final int COLOR_NORMAL = 0xFF0361C6;
    private static final int COLOR_ERROR = 0xFFF04F43;

    private OnPatternLockListener mListener;
    /**
     * Compared with equals, so if this is null and the mode is not 2, every pattern reports
     * unequal.
     */
    private String mAnswers;
    private int mMode = 1;

    /**
     * Cell indices in the order they were crossed, with no duplicates because select checks
     * contains first.
     */
    private final List<Integer> mSelected = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Last touch position; onDraw uses it as the loose end of the trailing line.
     */
    private float mTouchX, mTouchY;
    /**
     * True only between a down and its up or cancel; move events outside a gesture are ignored.
     */
    private boolean mDrawing;
    /**
     * Stays set after the finger lifts, so a wrong path keeps the error color until clean or the
     * next press.
     */
    private boolean mError;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternLockListener(OnPatternLockListener listener) {
        mListener = listener;
    }

    public void setAnswers(String answers) {
        mAnswers = answers;
    }

    /** 2 = 设置新密码（不校验），其余为校验 answers */
    public void setMode(int mode) {
        mMode = mode;
    }

    public void clean() {
        mSelected.clear();
        mDrawing = false;
        mError = false;
        invalidate();
    }

    /**
     * The side of one square cell is the smaller of the content width and height divided by 3, so
     * the grid stays square from the top-left padding; for example, content of 900 by 1200 gives
     * 300.
     */
    private float cell() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    /**
     * Column is index % 3 and the center sits half a cell in; for example, index 5 is column 2, so
     * the center is paddingLeft + 2.5 cells.
     */
    private float cx(int index) {
        return getPaddingLeft() + cell() * (index % 3 + 0.5f);
    }

    private float cy(int index) {
        return getPaddingTop() + cell() * (index / 3 + 0.5f);
    }

    /** The cell whose circle (radius a third of a cell) holds the point, or -1. */
    private int hit(float x, float y) {
        // Same radius as the drawn ring, so the touch area matches what is visible. Centers are a
        // whole cell apart, so at most one circle can match, and comparing squared distances
        // avoids a square root.
        float r = cell() / 3;
        for (int i = 0; i < 9; i++) {
            float dx = x - cx(i), dy = y - cy(i);
            if (dx * dx + dy * dy <= r * r) return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the events unconsumed while the view is disabled.
        if (!isEnabled()) return false;
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clean();
                mDrawing = true;
                if (mListener != null) mListener.onPatternStart();
                select(hit(mTouchX, mTouchY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing) select(hit(mTouchX, mTouchY));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel with no gesture in progress changes nothing.
                if (!mDrawing) break;
                mDrawing = false;
                // A short path is cleared, and the error color is never shown for it.
                if (mSelected.size() < MIN_POINTS) {
                    mSelected.clear();
                    if (mListener != null) mListener.onPatternCancel();
                } else {
                    StringBuilder sb = new StringBuilder();
                    // Adds 1 to each index to make a digit; for example, [0, 1, 2, 5] becomes
                    // "1236".
                    for (int i : mSelected) sb.append(i + 1);
                    String pattern = sb.toString();
                    boolean equal = mMode == 2 || pattern.equals(mAnswers);
                    mError = !equal;
                    if (mListener != null) mListener.onPatternResult(equal, pattern);
                }
                break;
        }
        invalidate();
        // Returning true keeps the move and up events of this gesture coming to the view.
        return true;
    }

    /** Adds a cell, and first the cell midway between it and the last one when the line crosses it. */
    private void select(int index) {
        // A miss (-1) and a cell that is already used are both ignored.
        if (index < 0 || mSelected.contains(index)) return;
        if (!mSelected.isEmpty()) {
            int last = mSelected.get(mSelected.size() - 1);
            // A middle cell exists only when both the column sum and the row sum are even: two
            // apart in one row, two apart in one column, or a corner to the opposite corner. For
            // example, 0 to 8 gives columns 0+2 and rows 0+2, so the middle is (0+8)/2 = 4; 0 to 1
            // has an odd column sum, so there is no middle.
            if ((last % 3 + index % 3) % 2 == 0 && (last / 3 + index / 3) % 2 == 0) {
                int middle = (last + index) / 2;
                if (!mSelected.contains(middle)) mSelected.add(middle);
            }
        }
        mSelected.add(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cell();
        int color = mError ? COLOR_ERROR : COLOR_NORMAL;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(cell / 30);
        for (int i = 0; i < 9; i++) {
            boolean on = mSelected.contains(i);
            mPaint.setColor(on ? color : Color.LTGRAY);
            canvas.drawCircle(cx(i), cy(i), cell / 3, mPaint);
            if (on) {
                // The filled dot has radius cell/10, and the style goes back to STROKE for the
                // next ring.
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx(i), cy(i), cell / 10, mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
            }
        }
        mPaint.setColor(color);
        mPaint.setStrokeWidth(cell / 20);
        for (int i = 1; i < mSelected.size(); i++) {
            int a = mSelected.get(i - 1), b = mSelected.get(i);
            canvas.drawLine(cx(a), cy(a), cx(b), cy(b), mPaint);
        }
        // Drawn only while a gesture is in progress, so a finished path shows without the line to
        // the finger.
        if (mDrawing && !mSelected.isEmpty()) {
            int last = mSelected.get(mSelected.size() - 1);
            canvas.drawLine(cx(last), cy(last), mTouchX, mTouchY, mPaint);
        }
    }
}
