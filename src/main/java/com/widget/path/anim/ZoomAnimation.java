/*
 * Builds the slide-and-fade animation for one PathSonMenu, either collapsing it onto the home menu
 * or expanding it back to its own spot. The offset comes from the item's stored distances, with
 * each sign set by its left and above flags. The same offset is the end point when hiding and the
 * start point when showing. Building the animation also switches the item's visibility and
 * clickability at once.
 */
package com.widget.path.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import com.widget.path.PathHomeMenu;
import com.widget.path.PathSonMenu;

/**
 * 子菜单展开/收起的动画组合
 */
public class ZoomAnimation extends AnimationSet {

    public static enum Direction {
        HIDE,
        SHOW
    };

    public Direction direction;

    private long duration;

    public ZoomAnimation(Direction direction, long duration,
            PathSonMenu sonMenu, PathHomeMenu homeMenu) {
        // Passing true makes the child animations share this set's interpolator.
        super(true);
        this.direction = direction;
        switch (this.direction) {
        case HIDE:
            addShrinkAnimation(sonMenu, homeMenu);
            break;
        case SHOW:
            addEnlargeAnimation(sonMenu, homeMenu);
            break;
        default:
            break;
        }
        // The add methods run before this assignment, so they read duration as 0. The setDuration
        // call here then applies the real value.
        this.duration = duration;
        setDuration(duration);
    }

    /**
     * 收起：子菜单移向主菜单并淡出
     */
    protected void addShrinkAnimation(PathSonMenu sonMenu,
            PathHomeMenu homeMenu) {
        int xValue = 0;
        // An item left of the home menu moves right, so x is positive; an item above it moves
        // down, so y is positive. For example, an item left and above at distances 120 and 80
        // slides from (0,0) to (120,80).
        if (sonMenu.isLeftOfHomeMenu()) {
            xValue = sonMenu.getxLengthToHomeMenu();
        } else {
            xValue = -sonMenu.getxLengthToHomeMenu();
        }
        int yValue = 0;
        if (sonMenu.isAboveOfHomeMenu()) {
            yValue = sonMenu.getyLengthToHomeMenu();
        } else {
            yValue = -sonMenu.getyLengthToHomeMenu();
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(0, xValue,
                0, yValue);
        addAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        addAnimation(alphaAnimation);

        setDuration(duration);
        setInterpolator(new DecelerateInterpolator(2f));
        // This keeps the final transform, offset and fully transparent, after the animation ends.
        setFillAfter(true);
        // These changes take effect when the animation is built, before it plays.
        sonMenu.setVisibility(View.GONE);
        sonMenu.setClickable(false);
    }

    /**
     * 展开：子菜单从主菜单位置移回原处
     */
    protected void addEnlargeAnimation(PathSonMenu sonMenu,
            PathHomeMenu homeMenu) {
        int xValue = 0;
        if (sonMenu.isLeftOfHomeMenu()) {
            xValue = sonMenu.getxLengthToHomeMenu();
        } else {
            xValue = -sonMenu.getxLengthToHomeMenu();
        }
        int yValue = 0;
        if (sonMenu.isAboveOfHomeMenu()) {
            yValue = sonMenu.getyLengthToHomeMenu();
        } else {
            yValue = -sonMenu.getyLengthToHomeMenu();
        }

        // The slide starts at the home-menu offset, worked out as in addShrinkAnimation, and ends
        // at the item's own position.
        TranslateAnimation translateAnimation = new TranslateAnimation(xValue,
                0f, yValue, 0f);
        addAnimation(translateAnimation);

        // Alpha runs from 0.99 to 1, so the item looks opaque the whole time.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.99f, 1f);
        addAnimation(alphaAnimation);

        setDuration(duration);
        setInterpolator(new DecelerateInterpolator(2f));
        // The overshoot interpolator replaces the decelerate one set on the line before, so the
        // item slightly passes its spot and settles back.
        setInterpolator(new OvershootInterpolator(4f));
        setFillAfter(true);
        sonMenu.setVisibility(View.VISIBLE);
        sonMenu.setClickable(true);
    }
}
