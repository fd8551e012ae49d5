/*
 * Turns an angle in radians and a radius into sine and cosine offsets; π/2 with radius 10 gives
 * width 10, height about 0.
 */
package com.garrino.silhouetteProgressView.utils;

public class Trigo
{

    public static float scaledWidth(final double radians, final float radius)
    {
        return (float) Math.sin(radians) * radius;
    }

    public static float scaledHeight(final double radians, final float radius)
    {
        return (float) Math.cos(radians) * radius;
    }

}
