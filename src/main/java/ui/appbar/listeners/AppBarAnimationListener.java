/*
 * Updates an app bar's look on each animation frame. Kind 0 feeds the animated value into a shape
 * drawable's alpha, kind 1 into its elevation, and any other kind forwards the frame to a
 * view-animator update listener.
 */
package ui.appbar.listeners;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorUpdateListener;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.shape.MaterialShapeDrawable;

public final class AppBarAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;
    /**
     * For kinds 0 and 1 this holds a MaterialShapeDrawable; for other kinds it holds the View
     * passed to target.
     */
    public final Object shape;

    public AppBarAnimationListener(int kind, Object target, Object shape) {
        super();
        this.kind = kind;
        this.target = target;
        this.shape = shape;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (this.kind) {
            case 0: {
                ((MaterialShapeDrawable) this.shape).setAlpha((int) (float) animation.getAnimatedValue());
                return;
            }

            case 1: {
                ((MaterialShapeDrawable) this.shape).setElevation((float) animation.getAnimatedValue());
                return;
            }

            default: {
                ((ViewPropertyAnimatorUpdateListener) this.target).onAnimationUpdate((View) this.shape);
            }
        }
    }
}
