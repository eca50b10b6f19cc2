package com.sellarel.layout.ratio;

import android.view.View;

/**
 * Derives one side from the other: target 0 keeps the width, 1 keeps the height; x : y is
 * width : height.
 */
class RatioHelper implements IRatio {
    private int mRatioTarget;
    private int mRatioX;
    private int mRatioY;

    RatioHelper(int ratioTarget, int ratioX, int ratioY) {
        mRatioTarget = ratioTarget;
        mRatioX = ratioX;
        mRatioY = ratioY;
    }

    /** An exact width spec for the given height, e.g. height 200 at 3:4 gives 150. */
    int calWidthMeasureSpec(int height) {
        return View.MeasureSpec.makeMeasureSpec(mRatioY == 0 ? 0 : height * mRatioX / mRatioY, View.MeasureSpec.EXACTLY);
    }

    /** An exact height spec for the given width, e.g. width 150 at 3:4 gives 200. */
    int calHeightMeasureSpec(int width) {
        return View.MeasureSpec.makeMeasureSpec(mRatioX == 0 ? 0 : width * mRatioY / mRatioX, View.MeasureSpec.EXACTLY);
    }

    @Override
    public int getRatioTarget() {
        return mRatioTarget;
    }

    @Override
    public void setRatioTarget(int target) {
        mRatioTarget = target;
    }

    @Override
    public int getRatioX() {
        return mRatioX;
    }

    @Override
    public void setRatioX(int ratioX) {
        mRatioX = ratioX;
    }

    @Override
    public int getRatioY() {
        return mRatioY;
    }

    @Override
    public void setRatioY(int ratioY) {
        mRatioY = ratioY;
    }
}
