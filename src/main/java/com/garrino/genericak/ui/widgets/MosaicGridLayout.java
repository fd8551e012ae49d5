/*
 * Lays out adapter-supplied views in a staggered grid whose rows alternate between nbColumnMax
 * items and one fewer, with each shorter row shifted by half a cell. setAdapter fills the children
 * from the adapter, and a DataSetObserver keeps them in step. onMeasure derives the row count and
 * the extra margin around every cell from the overflow of the first child's silhouette image.
 * onLayout reuses those fields, so it depends on a measure pass having run with the same children.
 * The first child must hold a ViewGroup whose first child is an SPImageView, or the casts in
 * onMeasure fail.
 */
package com.garrino.genericak.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.garrino.genericak.R;
import com.garrino.silhouetteProgressView.SPImageView;

public class MosaicGridLayout extends FrameLayout {
    private int nbRow, nbColumnMax, nbColumnMin, nbColumnTotal, verticalBounds, horizontalBounds;
    private Rect absoluteDeltaBounds;
    private Adapter mAdapter;


    public MosaicGridLayout(Context context, int nbColumnMax) {
        super(context);
        initView(nbColumnMax);
    }

    public MosaicGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MosaicGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.MosaicGridLayout, 0, 0);
        int nbColumn = 1;
        try {
            nbColumn = styledAttrs.getInt(R.styleable.MosaicGridLayout_nbColumnMax, 1);
        } finally {
            styledAttrs.recycle();
        }
        initView(nbColumn);
    }

    private void initView(int nbColumn) {
        initAttributes(nbColumn);

        // Children may draw outside their bounds
        setClipChildren(false);
    }

    /**
     * For a maximum of 3 columns this gives rows of 3 and 2, so two consecutive rows hold 5 items.
     */
    private void initAttributes(int nbColumn) {
        this.nbColumnMax = nbColumn;
        this.nbColumnMin = nbColumnMax - 1;
        this.nbColumnTotal = nbColumnMax + nbColumnMin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //On récupère le nombre d'items affichés
        int nbItems = getChildCount();

        if (nbItems > 0) {
            /* **************************
            *  CALCUL DU NOMBRE DE LIGNE
            * **************************
            */

            /* Explications :
            *   Les lignes alternent entre nbColumnMax et nbColumnMin colonnes : deux lignes
            *   consécutives contiennent donc nbColumnTotal items, d'où le calcul suivant */
            nbRow = (int) Math.ceil(((float) nbItems / (float) (nbColumnTotal)) * 2f);

            /* Explications :
            *   Si les derniers items remplissent tout juste une grande ligne (reste de nbColumnMax),
            *   le calcul précédent compte une ligne de trop : on en enlève une
            */
            if (nbItems % nbColumnTotal == nbColumnMax) {
                // With 3 and 2 columns, 8 items give ceil(3.2) = 4 and then 8 % 5 = 3 removes one,
                // leaving rows of 3, 2, 3; 7 items give ceil(2.8) = 3 and keep it, for rows of 3,
                // 2, 2.
                nbRow--;
            }


            /* Explications :
            *  On applique une marge si l'image de silhouette est trop grande
            */
            ViewGroup child = (ViewGroup) getChildAt(0);
            ViewGroup firstLineLayout = (ViewGroup) child.getChildAt(0);
            SPImageView firstIV = (SPImageView) firstLineLayout.getChildAt(0);

            int designedWidth = MeasureSpec.getSize(widthMeasureSpec);
            int designedHeight = child.getMeasuredHeight();

            absoluteDeltaBounds = getAbsoluteDeltaValue(firstIV);
            verticalBounds = absoluteDeltaBounds.top + absoluteDeltaBounds.bottom;
            horizontalBounds = absoluteDeltaBounds.left + absoluteDeltaBounds.right;

            // The height is the first child's height once per row plus one top and one bottom
            // overflow margin; the width is taken from the spec as given.
            int desiredHeight = (nbRow * designedHeight) + verticalBounds;

            setMeasuredDimension(designedWidth, desiredHeight);
        } else {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int nbItems = getChildCount();

        if (nbItems > 0) {
            final int height = b - t;
            final int width = r - l;
            // Each cell slot is the available height split per row; the child gets that slot minus
            // the margin, which bottomPos adds back. For height 316, verticalBounds 16 and 3 rows:
            // (316 - 16) / 3 - 16 = 84, and each row advances by 100.
            final int childHeight = (height - verticalBounds) / nbRow - verticalBounds;
            final int childWidth = (width - horizontalBounds) / nbColumnMax - horizontalBounds;
            int topPos, bottomPos, leftPos, rightPos;

            // Local counters that shadow the fields: the row index and the column index within the
            // current row, starting on a full row.
            int nbRow = 0;
            int nbColumn = 0;
            boolean isBigRow = true;
            for (int i = 0; i < nbItems; ++i) {
                final View child = getChildAt(i);

                //on applique une marge
                topPos = absoluteDeltaBounds.top + (verticalBounds + childHeight) * nbRow;
                bottomPos = topPos + childHeight + verticalBounds;
                leftPos = absoluteDeltaBounds.left + (horizontalBounds + childWidth) * nbColumn;
                if (!isBigRow) {
                    // Short rows are shifted right by half a slot so their items sit between those
                    // of the rows above and below.
                    leftPos += ((horizontalBounds + childWidth) / 2);
                }
                rightPos = leftPos + childWidth + horizontalBounds;

                nbColumn++;

                //Si on arrive en fin de ligne et qu'on est dans une grande ligne ou alors qu'on est dans une petite ligne
                if ((isBigRow && nbColumn == nbColumnMax) || (!isBigRow && nbColumn == nbColumnMin)) {
                    nbColumn = 0;
                    nbRow++;

                    //On inverse le type de la ligne
                    if (!isBigRow)
                        isBigRow = true;
                    else
                        isBigRow = false;
                }
                child.layout(leftPos, topPos, rightPos, bottomPos);
            }
        }
    }


    /**
     * Turns the silhouette's drawing bounds, rounded outward, into how far the drawing reaches
     * beyond each side of the view; bounds (-4, -6, 104, 110) on a 100 by 100 view give left 4,
     * top 6, right 4, bottom 10.
     */
    private Rect getAbsoluteDeltaValue(SPImageView silhouetteIV) {
        Rect deltaBounds = new Rect();

        silhouetteIV.getDrawingBounds().roundOut(deltaBounds);

        int designedHeight = silhouetteIV.getMeasuredHeight();
        int designedWidth = silhouetteIV.getMeasuredWidth();

        deltaBounds.top = Math.abs(deltaBounds.top);
        deltaBounds.left = Math.abs(deltaBounds.left);
        deltaBounds.right = Math.abs(deltaBounds.right) - designedWidth;
        deltaBounds.bottom = Math.abs(deltaBounds.bottom) - designedHeight;

        return deltaBounds;
    }


    /**
     * Recomputes the column counts, then requests a new measure and layout so the row count is
     * derived again.
     */
    public void setNbColumnMax(int nbColumnMax) {
        initAttributes(nbColumnMax);
        requestLayout();
        invalidate();
    }

    /*****************************************************/
    /*                  FRAMELAYOUT ADAPTER              */
    /*****************************************************/

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshViewsFromAdapter();
        }

        @Override
        public void onInvalidated() {
            removeAllViews();
        }
    };


    private Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * The observer moves from the old adapter to the new one before the children are rebuilt; a
     * null adapter leaves the layout empty.
     */
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }

        mAdapter = adapter;

        if (mAdapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }

        initViewsFromAdapter();

    }


    /**
     * Discards every current child and asks the adapter for a fresh view per position, passing no
     * view to recycle.
     */
    protected void initViewsFromAdapter() {
        removeAllViews();
        if (mAdapter != null) {
            final int adapterCount = mAdapter.getCount();
            for (int i = 0; i < adapterCount; i++) {
                final View v = mAdapter.getView(i, null, this);
                addView(v, i);
            }
        }
    }

    /**
     * The views returned for existing positions are not used, so changes only show if the adapter
     * updates the view it is passed in place. Extra items are appended and surplus views are
     * removed from the end.
     */
    protected void refreshViewsFromAdapter() {
        final int childCount = getChildCount();
        final int adapterSize = mAdapter.getCount();
        final int max = Math.min(childCount, adapterSize);

        int i;

        // Rebind the existing views that can be reused
        for (i = 0; i < max; i++) {
            mAdapter.getView(i, getChildAt(i), this);
        }

        // More views were added: create them and add them at the end of the list.
        if (childCount < adapterSize) {
            for (i = childCount; i < adapterSize; i++) {
                final View v = mAdapter.getView(i, null, this);
                addView(v, i);
            }
        }

        // Fewer views available: remove the views that don't exist anymore
        else if (childCount > adapterSize) {
            removeViews(adapterSize, childCount - adapterSize);
        }
    }
}
