/*
 * Inflates each silhouette layout at 100 × 100 px with native graphics and checks single pixels of
 * its drawing at 0, 50 and 100 progress. The ring must be swept clockwise from the top, so half
 * progress fills the right side only, and the centre takes the progress colour only when progress
 * is full.
 */
package com.garrino.silhouetteProgressView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garrino.bts.BtsTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(BtsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SilhouetteProgressViewTest {

    private static final int SIZE = 100;
    private static final int BACKGROUND = Color.rgb(224, 224, 224);
    /**
     * Expected colours for the ring's background and its progress. The layouts are assumed to use
     * them.
     */
    private static final int PROGRESS = Color.rgb(30, 136, 229);

    private Bitmap render(int layout, float progress) {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // The view is added to a parent so the layout parameters from inflation apply.
        parent.addView(view);
        ((SilhouetteProgressView) view).setProgress(progress);
        int spec = View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The bitmap matches the laid-out size, 100 × 100 px with the EXACTLY spec.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void inflatedViewsDrawTheProgressSweptClockwiseFromTheTop() {
        // Both layouts must draw the same way.
        for (int layout : new int[]{R.layout.view_silhouette_state, R.layout.view_silhouette_score}) {
            Bitmap half = render(layout, 50);
            int middle = half.getHeight() / 2;
            // The ring's right half is swept, its left half still shows the background colour.
            assertEquals(PROGRESS, half.getPixel(half.getWidth() - 3, middle) | 0xFF000000);
            assertEquals(BACKGROUND, half.getPixel(2, middle) | 0xFF000000);

            Bitmap empty = render(layout, 0);
            assertEquals(BACKGROUND, empty.getPixel(empty.getWidth() - 3, middle) | 0xFF000000);
            // The centre keeps its own colour until the progress is full.
            assertEquals(Color.WHITE, empty.getPixel(empty.getWidth() / 2, middle) | 0xFF000000);
            Bitmap full = render(layout, 100);
            assertEquals(PROGRESS, full.getPixel(full.getWidth() / 2, middle) | 0xFF000000);
        }
    }
}
