/*
 * Builds ObjectAnimators that move or scale views through their translationX/Y and scaleX/Y
 * properties. No method here starts anything; callers play the returned list or set themselves,
 * for example through an AnimatorSet.
 */
package com.melvevex.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import java.util.LinkedList;
import java.util.List;

public final class AnimationUtils {
    private AnimationUtils() {

    }

    /**
     * Returns two animators per view, X then Y, with the same start and end values for every view;
     * an empty views array yields an empty list.
     */
    public static List<Animator> createTranslationAnimators(float startTranslationX, float finalTranslationX, float startTranslationY, float finalTranslationY, View... views) {
        List<Animator> animators = new LinkedList<>();
        for (View view : views) {
            animators.add(ObjectAnimator.ofFloat(view, "translationX", startTranslationX, finalTranslationX));
            animators.add(ObjectAnimator.ofFloat(view, "translationY", startTranslationY, finalTranslationY));
        }

        return animators;
    }

    /**
     * Appends to the caller's list instead of returning one, so it can extend a list from
     * createTranslationAnimators. Each animator gets its own OvershootInterpolator, so the view
     * briefly passes its final scale before settling.
     */
    public static void createScaleAnimators(float startScaleX, float finalScaleX, float startScaleY, float finalScaleY, List<Animator> animators, View... views) {
        for (View view : views) {
            ObjectAnimator animationX = ObjectAnimator.ofFloat(view, "scaleX", startScaleX, finalScaleX);
            animationX.setInterpolator(new OvershootInterpolator());
            animators.add(animationX);
            ObjectAnimator animationY = ObjectAnimator.ofFloat(view, "scaleY", startScaleY, finalScaleY);
            animationY.setInterpolator(new OvershootInterpolator());
            animators.add(animationY);
        }
    }

    /**
     * Unlike createTranslationAnimators, this wraps the pair in a set that plays both axes
     * together.
     */
    public static AnimatorSet createTranslationSet(View view, float startTranslationX, float finalTranslationX, float startTranslationY, float finalTranslationY) {
        ObjectAnimator marginAnimationX = ObjectAnimator.ofFloat(view, "translationX", startTranslationX, finalTranslationX);
        ObjectAnimator marginAnimationY = ObjectAnimator.ofFloat(view, "translationY", startTranslationY, finalTranslationY);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(marginAnimationX, marginAnimationY);
        return animatorSet;
    }

}
