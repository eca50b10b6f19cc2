package com.weldalin.mogu.tool.util;

import android.animation.ValueAnimator;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Looping Lottie animations.
 */
public class LottieUtil {

    /** Plays the animation over and over. */
    public static void loopStart(LottieAnimationView view) {
        view.setRepeatCount(ValueAnimator.INFINITE);
        if (!view.isAnimating()) view.playAnimation();
    }

    /** Stops and rewinds to the first frame. */
    public static void loopStop(LottieAnimationView view) {
        view.cancelAnimation();
        view.setProgress(0f);
    }
}
