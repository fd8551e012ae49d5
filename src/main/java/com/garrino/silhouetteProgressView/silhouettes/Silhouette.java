/*
 * Keeps its own tintable copy of a drawable and draws it only once it has a non-zero color. clone
 * makes a fresh copy with another color, setColor retints through DrawableCompat, and the bounds
 * methods pass through to the drawable.
 */
package com.garrino.silhouetteProgressView.silhouettes;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.graphics.drawable.DrawableWrapper;

public class Silhouette
{
    private int color;
    public Drawable drawable;



    public Silhouette(final Drawable drawable)
    {
        // newDrawable().mutate() gives this object its own drawable state, so tinting it does not
        // change other drawables built from the same source.
        this.drawable = drawable.getConstantState().newDrawable().mutate();
    }

    public Silhouette clone(final int color)
    {
        final Silhouette clone = new Silhouette(this.drawable);
        clone.setColor(color);
        return clone;
    }

    public void draw(Canvas canvas)
    {
        // color starts at 0, so nothing is drawn until setColor gives a non-zero value.
        if(color != 0)
        {
            this.drawable.draw(canvas);
        }
    }



    public void setColor(int color)
    {
        // Setting the current color again skips retinting, so setColor(0) on a fresh instance does
        // nothing.
        if(this.color != color)
        {
            this.color = color;
            this.updateDrawableColor();
        }
    }


    private void updateDrawableColor()
    {
        if(drawable != null)
        {
            // Wrapping happens once; later calls tint the existing wrapper.
            if(!(drawable instanceof DrawableWrapper))
            {
                drawable = DrawableCompat.wrap(drawable);
            }

            DrawableCompat.setTint(drawable, color);
        }
    }



    /*
     * Bounds
     */

    public Rect getBounds()
    {
        if (drawable != null)
        {
            return drawable.getBounds();
        }
        else
        {
            return null;
        }
    }

    public void setBounds(final Rect rect)
    {
        drawable.setBounds(rect);
    }
}
