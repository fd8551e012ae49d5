/*
 * Maps animation progress to a flash. A sine curve rises from 0 to 1 over the first third, then a
 * squared sine falls back to 0 by the end. For example, input 0 gives 0, 1/3 gives 1, 2/3 gives
 * 0.25 and 1 gives 0.
 */
package com.garrino.genericak.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class LampInterpolator
        implements Interpolator
{

    public LampInterpolator() {

    }

    public LampInterpolator(Context context, AttributeSet attrs) {

    }

    @Override public float getInterpolation(float input)
    {
        if (input < .333) {
            return (float) (0.5*Math.sin(3*input*Math.PI - Math.PI/2) + 0.5);
        } else {
            return (float) Math.pow(0.5*Math.sin(-3*Math.PI*input/2 + Math.PI) + 0.5, 2);
        }
    }
}
