/*
 * Starts endless swinging animations on the three lamp images inside the given layout. Each lamp
 * rotates back and forth around its own pivot, and the timing curve comes from LampInterpolator.
 */
package com.garrino.genericak.ui.widgets;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.garrino.genericak.R;
import com.garrino.genericak.utils.LampInterpolator;

public class AdViewAnimation {

    public static void startAdAnimation(View adLayout) {

        // The layout must contain views with these three ids; findViewById returns null otherwise
        // and startAnimation then fails.
        ImageView lampLeft =(ImageView)adLayout.findViewById(R.id.lamp_left);
        ImageView lampCenter =(ImageView)adLayout.findViewById(R.id.lamp_center);
        ImageView lampRight =(ImageView)adLayout.findViewById(R.id.lamp_right);

        // Swings from 7 to -37 degrees around a pivot at 25% of the image's width and 10% of its
        // height, both measured on the image itself.
        RotateAnimation rotateAnimationLeft =  new RotateAnimation(
                7, -37,
                RotateAnimation.RELATIVE_TO_SELF,
                0.25f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.1f);
        rotateAnimationLeft.setRepeatCount(Animation.INFINITE);
        // With INFINITE repeats, REVERSE makes every other cycle run backwards, so the lamp swings
        // out over 10 s and back over the next 10 s.
        rotateAnimationLeft.setRepeatMode(Animation.REVERSE);
        rotateAnimationLeft.setDuration(10000);
        rotateAnimationLeft.setInterpolator(new LampInterpolator());
        RotateAnimation rotateAnimationCenter =  new RotateAnimation(
                -20, 20,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.07f);
        rotateAnimationCenter.setRepeatCount(Animation.INFINITE);
        rotateAnimationCenter.setRepeatMode(Animation.REVERSE);
        rotateAnimationCenter.setDuration(10000);
        rotateAnimationCenter.setInterpolator(new LampInterpolator());

        RotateAnimation rotateAnimationRight =  new RotateAnimation(
                30, -12,
                RotateAnimation.RELATIVE_TO_SELF,
                0.75f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.06f);
        rotateAnimationRight.setRepeatCount(Animation.INFINITE);
        rotateAnimationRight.setRepeatMode(Animation.REVERSE);
        // At 10.5 s against 10 s for the other two lamps, this lamp gains half a second per swing,
        // so the three drift out of step.
        rotateAnimationRight.setDuration(10500);
        rotateAnimationRight.setInterpolator(new LampInterpolator());


        lampLeft.startAnimation(rotateAnimationLeft);
        lampCenter.startAnimation(rotateAnimationCenter);
        lampRight.startAnimation(rotateAnimationRight);

    }

}
