/*
 * Builds a GradientDrawable through a chained Builder. Fill, corners and gradient type are set on
 * the drawable at once, while stroke, gradient colors and angle, and size are held in fields and
 * applied only in build. The Gradient enum maps each kind to GradientDrawable's type constant.
 */
package com.weldalin.mogu.tool.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Builds shape backgrounds: fill, rounded corners, border, gradient, size.
 */
public class DrawableCreator {

    public enum Gradient {
        Linear(GradientDrawable.LINEAR_GRADIENT), Radial(GradientDrawable.RADIAL_GRADIENT), Sweep(GradientDrawable.SWEEP_GRADIENT);

        final int type;

        Gradient(int type) {
            this.type = type;
        }
    }

    public static class Builder {
        /**
         * The builder owns one drawable and build returns that same instance, so setters called
         * after build still change it.
         */
        private final GradientDrawable mDrawable = new GradientDrawable();
        private float mStrokeWidth;
        private int mStrokeColor;
        private int[] mGradientColors;
        private int mGradientAngle;
        /**
         * -1 marks a side as unset; build skips setSize only while both sides stay negative.
         */
        private float mSizeWidth = -1, mSizeHeight = -1;

        public Builder setSolidColor(int color) {
            mDrawable.setColor(color);
            return this;
        }

        public Builder setCornersRadius(float radius) {
            mDrawable.setCornerRadius(radius);
            return this;
        }

        public Builder setCornersRadius(int radius) {
            return setCornersRadius((float) radius);
        }

        public Builder setCornersRadius(float bottomLeft, float bottomRight, float topLeft, float topRight) {
            // GradientDrawable takes an x and a y radius for each corner, clockwise from top-left,
            // so each value is written twice in that order whatever the parameter order.
            mDrawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                    bottomRight, bottomRight, bottomLeft, bottomLeft});
            return this;
        }

        public Builder setStrokeColor(int color) {
            mStrokeColor = color;
            return this;
        }

        public Builder setStrokeWidth(float width) {
            mStrokeWidth = width;
            return this;
        }

        public Builder setStrokeWidth(int width) {
            return setStrokeWidth((float) width);
        }

        public Builder setSizeWidth(float width) {
            mSizeWidth = width;
            return this;
        }

        public Builder setSizeHeight(float height) {
            mSizeHeight = height;
            return this;
        }

        public Builder setGradientColor(int... colors) {
            mGradientColors = colors;
            return this;
        }

        /** Degrees, a multiple of 45: 0 runs left to right, 90 bottom to top, 180 right to left. */
        public Builder setGradientAngle(int angle) {
            mGradientAngle = angle;
            return this;
        }

        public Builder setGradient(Gradient gradient) {
            mDrawable.setGradientType(gradient.type);
            return this;
        }

        public Drawable build() {
            // A zero or negative width adds no border, and a width such as 1.5 is rounded to 2 px.
            if (mStrokeWidth > 0) mDrawable.setStroke(Math.round(mStrokeWidth), mStrokeColor);
            if (mGradientColors != null) {
                // Gradient colors and their orientation are applied together, so an angle set
                // without colors has no effect.
                mDrawable.setColors(mGradientColors);
                mDrawable.setOrientation(orientation(mGradientAngle));
            }
            if (mSizeWidth >= 0 || mSizeHeight >= 0) {
                // An unset side becomes 0, so setting only a width of 40 gives a size of 40 by 0.
                mDrawable.setSize(Math.round(Math.max(mSizeWidth, 0)), Math.round(Math.max(mSizeHeight, 0)));
            }
            return mDrawable;
        }

        private static GradientDrawable.Orientation orientation(int angle) {
            // The angle is first normalised into 0 to 359, so -90 becomes 270 and maps to
            // TOP_BOTTOM.
            switch (((angle % 360) + 360) % 360) {
                case 45: return GradientDrawable.Orientation.BL_TR;
                case 90: return GradientDrawable.Orientation.BOTTOM_TOP;
                case 135: return GradientDrawable.Orientation.BR_TL;
                case 180: return GradientDrawable.Orientation.RIGHT_LEFT;
                case 225: return GradientDrawable.Orientation.TR_BL;
                case 270: return GradientDrawable.Orientation.TOP_BOTTOM;
                case 315: return GradientDrawable.Orientation.TL_BR;
                // 0, and any angle that is not a multiple of 45, falls back to left to right.
                default: return GradientDrawable.Orientation.LEFT_RIGHT;
            }
        }
    }
}
