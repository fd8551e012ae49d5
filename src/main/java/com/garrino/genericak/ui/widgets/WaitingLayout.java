/*
 * Shows a waiting animation in which three images spin continuously around their own centres, each
 * with its own speed and starting angle. Every constructor chains to the three-argument one, which
 * inflates the layout and starts the rotations at once. stopAnimation clears them, and
 * startAnimation can be called again to restart with new animation objects.
 */
package com.garrino.genericak.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garrino.genericak.R;

public class WaitingLayout extends FrameLayout {

    private ImageView planeOne;
    private ImageView planeTwo;
    private ImageView planeThree;


    public WaitingLayout(Context context) {
        this(context, null);
    }


    public WaitingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaitingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        startAnimation();
    }

    private void initView(){

        inflate(getContext(), R.layout.view_waiting, this);
        planeOne = (ImageView)  findViewById(R.id.plane_one);
        planeTwo = (ImageView)  findViewById(R.id.plane_two);
        planeThree = (ImageView)  findViewById(R.id.plane_three);
    }

    public void startAnimation() {

        // Each animation turns a full 360 degrees from a higher angle to a lower one, so all three
        // spin the same direction; they differ only in starting angle and in period: 3.8, 2.4 and
        // 3.1 seconds.
        RotateAnimation rotateAnimationLeft = new RotateAnimation(340, -20, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Infinite repeats with RESTART and a linear interpolator let each turn jump from its end
        // angle back to its start angle without a visible jump, since both describe the same
        // orientation.
        rotateAnimationLeft.setRepeatCount(Animation.INFINITE);
        rotateAnimationLeft.setRepeatMode(Animation.RESTART);
        rotateAnimationLeft.setDuration(3800);
        rotateAnimationLeft.setInterpolator(new LinearInterpolator());

        RotateAnimation rotateAnimationRight = new RotateAnimation(320, -40, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimationRight.setRepeatCount(Animation.INFINITE);
        rotateAnimationRight.setRepeatMode(Animation.RESTART);
        rotateAnimationRight.setDuration(2400);
        rotateAnimationRight.setInterpolator(new LinearInterpolator());

        RotateAnimation rotateAnimationTop = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimationTop.setRepeatCount(Animation.INFINITE);
        rotateAnimationTop.setRepeatMode(Animation.RESTART);
        rotateAnimationTop.setDuration(3100);
        rotateAnimationTop.setInterpolator(new LinearInterpolator());

        planeOne.startAnimation(rotateAnimationLeft);
        planeTwo.startAnimation(rotateAnimationRight);
        planeThree.startAnimation(rotateAnimationTop);
    }

    public void stopAnimation(){
        planeOne.clearAnimation();
        planeTwo.clearAnimation();
        planeThree.clearAnimation();
    }


}
