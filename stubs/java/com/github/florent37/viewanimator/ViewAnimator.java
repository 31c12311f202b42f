// Stand-in for the ViewAnimator library (not served by any registry): chains the property
// animations it is given and runs them together on the view with the framework's animators.
package com.github.florent37.viewanimator;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
    private final View view;
    private final List<PropertyValuesHolder> values = new ArrayList<>();
    private long duration = 300;
    private Interpolator interpolator;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator translationX(float... x) {
        values.add(PropertyValuesHolder.ofFloat(View.TRANSLATION_X, x));
        return this;
    }

    public ViewAnimator translationY(float... y) {
        values.add(PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, y));
        return this;
    }

    public ViewAnimator alpha(float... alpha) {
        values.add(PropertyValuesHolder.ofFloat(View.ALPHA, alpha));
        return this;
    }

    /**
     * Unlike this stub, the library's bounceIn also fades the view in, running alpha through 0, 1,
     * 1, 1 alongside these same scale steps.
     */
    public ViewAnimator bounceIn() {
        values.add(PropertyValuesHolder.ofFloat(View.SCALE_X, 0.3f, 1.05f, 0.9f, 1f));
        values.add(PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.3f, 1.05f, 0.9f, 1f));
        return this;
    }

    public ViewAnimator accelerate() {
        return interpolator(new AccelerateInterpolator());
    }

    public ViewAnimator interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimatorSet start() {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofPropertyValuesHolder(view, values.toArray(new PropertyValuesHolder[0])));
        set.setDuration(duration);
        if (interpolator != null) {
            set.setInterpolator(interpolator);
        }
        set.start();
        return set;
    }
}
