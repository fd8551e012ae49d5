package com.garrino.genericak.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.garrino.bts.BtsTestRunner;
import com.garrino.genericak.R;
import com.garrino.genericak.model.CategoryData;
import com.garrino.genericak.ui.adapters.MosaicAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom quiz page's subject mosaic (three columns, then two, alternately), filled by its
 * adapter as the page fills it.
 */
@RunWith(BtsTestRunner.class)
public class MosaicGridLayoutTest {

    /** The grid's height once it shows that many subjects on a 320 px wide page. */
    private static int heightWith(int subjects) {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Bts);
        View page = LayoutInflater.from(context).inflate(R.layout.fragment_category_mosaic, null);
        MosaicGridLayout grid = (MosaicGridLayout) page.findViewById(R.id.mosaicGrid);
        MosaicAdapter adapter = new MosaicAdapter(context, (FloatingActionButton) page.findViewById(R.id.startSimulationButton));
        grid.setAdapter(adapter);
        List<CategoryData> categories = new ArrayList<CategoryData>();
        for (int i = 1; i <= subjects; i++) {
            categories.add(new CategoryData(i, "Subject " + i, null, false));
        }
        adapter.setCategories(categories);
        // twice, as a shown page is: the silhouettes have their bounds from the first layout on
        for (int pass = 0; pass < 2; pass++) {
            grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
        }
        return grid.getMeasuredHeight();
    }

    @Test
    public void threeSubjectsFillOneRowOfThree() {
        assertEquals(heightWith(1), heightWith(3));
    }
}
