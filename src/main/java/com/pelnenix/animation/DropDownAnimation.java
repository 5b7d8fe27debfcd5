package com.pelnenix.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens a view downwards from height 0 to the target height, or closes it from the target height
 * to 0, by changing its layout height.
 */
public class DropDownAnimation extends Animation {
    private final View _view;
    private final int _targetHeight;
    private final boolean _down;

    public DropDownAnimation(View view, int targetHeight, boolean down) {
        _view = view;
        _targetHeight = targetHeight;
        _down = down;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int newHeight;
        if (_down) {
            newHeight = (int) (_targetHeight * interpolatedTime);
        } else {
            newHeight = (int) (_targetHeight * (1 - interpolatedTime));
        }
        _view.getLayoutParams().height = newHeight;
        _view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
