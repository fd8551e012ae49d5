/*
 * Shows one step of a category path: a name, a progress image and a "done/total" count, all filled
 * from a cursor row by setData. Besides its children it draws a dashed connector. The connector's
 * shape depends on the item's position modulo 4 and runs from an edge of the view to its centre
 * and from the centre out to another edge. The first item has no incoming segment and the last has
 * no outgoing one. Clicks on the progress image are reported to a registered listener with the
 * stored position.
 */
package com.garrino.genericak.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrino.gak.ui.utils.TintUtils;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.MetaDataUtilsGAK;
import com.garrino.silhouetteProgressView.SPImageView;
import com.cyvivik.feedget.learning.model.Media;

import java.util.Map;

/**
 * One item of a category path
 */
public class CategoryPathItem extends LinearLayout implements View.OnClickListener {

    private static final String TAG = CategoryPathItem.class.getSimpleName();

    private final Context mContext;
    final Paint mPaint = new Paint();
    private SPImageView spImageView;
    private TextView nameTextView;
    private TextView quizCount;

    private OnClickCategoryPathItemListener categoryPathClickListener;
    /**
     * -1 until setData runs. In Java, -1 % 4 is -1, so dispatchDraw then takes the fourth-item
     * branch.
     */
    private int positionPath = -1;
    private boolean isLastItem = false;

    public CategoryPathItem(Context context) {
        super(context);
        mContext = context;
        inflateView(mContext);
    }

    public CategoryPathItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflateView(mContext);
    }

    public CategoryPathItem(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        inflateView(mContext);
    }


    private void inflateView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_path, this, true);
        bindView();
    }

    private void bindView() {
        nameTextView = (TextView) findViewById(R.id.name_tv);
        quizCount = (TextView) findViewById(R.id.quiz_count_tv);

        spImageView = (SPImageView) findViewById(R.id.progress);
        // Only the progress image forwards clicks to onClick. Clicks elsewhere on the item are not
        // passed to the listener.
        spImageView.setClickable(true);
        spImageView.setOnClickListener(this);

        setGravity(Gravity.CENTER);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.image_media_min_height));
        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        setBackground();
    }

    private void setBackground() {

        int[] attrs = new int[]{android.R.attr.selectableItemBackgroundBorderless};


        // The borderless ripple attribute is available only from API 21, so older devices keep the
        // image's default background.
        if (Build.VERSION.SDK_INT >= 21) {
            TypedArray ta = mContext.obtainStyledAttributes(attrs);
            Drawable drawableFromTheme = ta.getDrawable(0);
            spImageView.setBackground(drawableFromTheme);
            ta.recycle();
        }

    }

    /**
     * set categoryPath data
     *
     * @param categoryPathCursor the quiz cursor
     */
    public void setData(int positionList, Cursor categoryPathCursor, boolean isLastItem) {
        // The cursor must already sit on the row to read. Column 8 gives the done count, 7 the
        // total, 2 the name and 10 the metadata JSON.
        this.positionPath = positionList;
        this.isLastItem = isLastItem;
        int nbDone = categoryPathCursor.getInt(8);
        int nbQuiz = categoryPathCursor.getInt(7);
        nameTextView.setText(categoryPathCursor.getString(2));
        // Example: 3 done out of 4 gives 75.0, so progress is 75 and the label reads "3/4". With a
        // total of 0, float division gives NaN or Infinity, which the int cast turns into 0 or
        // Integer.MAX_VALUE.
        float progress = (float) nbDone / (float) nbQuiz * 100f;
        spImageView.setProgress((int) progress);
        quizCount.setText(nbDone + "/" + nbQuiz);
        loadImageItem(categoryPathCursor, (int) progress);

    }

    private void loadImageItem(Cursor c, int progress) {
        Media media = Media.createFromCursor(c,
                3, 4,
                5, 6,
                -1, -1, -1);
        // The metadata JSON from column 10 is parsed into a map and passed, together with the
        // media and progress, to the tinting loader.
        String json = c.getString(10);
        Map<String, String> metadata = MetaDataUtilsGAK.getMetaDataFromJson(json);

        TintUtils.loadMediaTinted(
                media,
                metadata,
                spImageView,
                progress);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        int[] location = new int[2];
        getLocationInWindow(location);
        final int w = getWidth();
        final int h = getHeight();
        // A new Path is built on every draw pass, so segments from earlier passes never pile up.
        Path mPath = new Path();
        configurePaint();


        // Four shapes repeat every four items, and each meets the view's centre (w/2, h/2).
        // Position 0 draws no incoming segment and the last item draws no outgoing one.
        if (positionPath % 4 == 0) {
            if (positionPath != 0) {
                drawStartFirstItemPath(mPath, w, h);
            }
            if (!isLastItem) {
                drawEndFirstItemPath(mPath, w, h);
            }

        } else if (positionPath % 4 == 1) {
            drawStartSecondItemPath(mPath, w, h);
            if (!isLastItem) {
                drawEndSecondItemPath(mPath, w, h);
            }

        } else if (positionPath % 4 == 2) {
            drawStartThirdItemPath(mPath, w, h);
            if (!isLastItem) {
                drawEndThirdItemPath(mPath, w, h);
            }

        } else {
            drawStartFourthItemPath(mPath, w, h);
            if (!isLastItem) {
                drawEndFourthItemPath(mPath, w, h);
            }

        }

        // The connector is drawn before super.dispatchDraw, so the child views paint over it.
        canvas.drawPath(mPath, mPaint);
        super.dispatchDraw(canvas);

    }

    private void configurePaint() {
        mPaint.setStrokeWidth(mContext.getResources().getDimension(R.dimen.path_stroke));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.itemBtnGray));
        float space = mContext.getResources().getDimension(R.dimen.path_space);
        float full = mContext.getResources().getDimension(R.dimen.path_full);
        // Alternates dashes of path_full length with gaps of path_space length, starting at phase
        // 0.
        PathEffect effects = new DashPathEffect(new float[]{full, space}, 0);
        mPaint.setPathEffect(effects);
        mPaint.setDither(true);
        // This later call replaces the earlier FILL_AND_STROKE, so only the outline of the path is
        // drawn.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);
    }

    private void drawStartFirstItemPath(Path path, float w, float h) {

        // Enters from the right edge at 3h/16, loops at around 3w/4, then ends at the centre.
        // Example: with w=200 and h=160 it starts at (200, 30) and ends at (100, 80).
        path.moveTo(w, 3f * h / 16f);
        path.quadTo(
                3f * w / 4f, h / 8f,
                3f * w / 4f, 3f * h / 8f);
        path.quadTo(
                3f * w / 4f, 1f * h / 2f,
                13f * w / 16f, 1f * h / 2f);
        path.quadTo(
                7f * w / 8f, 1f * h / 2f,
                7f * w / 8f, 7f * h / 16f);
        path.quadTo(
                7f * w / 8f, 3f * h / 8f,
                3f * w / 4f, 3f * h / 8f);
        path.quadTo(
                w / 2f, 3f * h / 8f,
                w / 2f, h / 2f);
    }


    private void drawEndFirstItemPath(Path path, float w, float h) {

        // Leaves the centre and curves down to the right edge at 3h/4, for example (200, 120) for
        // a 200x160 view.
        path.moveTo(w / 2f, h / 2f);
        path.quadTo(
                5f * w / 8f, h / 2f,
                3f * w / 4f, 5f * h / 8f);
        path.quadTo(
                7f * w / 8f, 3f * h / 4f,
                w, 3f * h / 4f);

    }

    private void drawStartSecondItemPath(Path path, float w, float h) {

        // Enters from the left edge at h/4 and ends at the centre. The pen stays there for
        // drawEndSecondItemPath.
        path.moveTo(0, h / 4f);
        path.quadTo(
                w / 8f, h / 4f,
                w / 4f, h / 4f);
        path.quadTo(
                w / 2f, h / 4f,
                w / 2f, h / 2f);


    }

    private void drawEndSecondItemPath(Path path, float w, float h) {
        // Has no moveTo, so it continues from the centre left by drawStartSecondItemPath and must
        // be called after it. It loops near the lower left and exits at the left edge at 7h/8.
        path.quadTo(
                w / 2f, 13f * h / 16f,
                w / 4f, 13f * h / 16f);
        path.quadTo(
                w / 8f, 13f * h / 16f,
                1f * w / 8f, 23f * h / 32f);
        path.quadTo(
                w / 8f, 5f * h / 8f,
                3f * w / 16f, 5f * h / 8f);
        path.quadTo(
                w / 4f, 5f * h / 8f,
                w / 4f, 23f * h / 32f);
        path.quadTo(
                w / 4f, 3f * h / 4f,
                3f * w / 16f, 13f * h / 16f);
        path.quadTo(
                w / 8f, 7f * h / 8f,
                0, 7f * h / 8f);


    }

    private void drawStartThirdItemPath(Path path, float w, float h) {
        // Enters from the right edge at 3h/8 with a single curve to the centre.
        path.moveTo(w, 3f * h / 8f);
        path.quadTo(
                5f * w / 8f, h / 4f,
                w / 2f, h / 2f);

    }

    private void drawEndThirdItemPath(Path path, float w, float h) {
        // Curves down from the centre to (11w/16, 11h/16), then runs straight to the right edge at
        // 5h/8.
        path.moveTo(w / 2f, h / 2f);
        path.quadTo(
                w / 2f, 11f * h / 16f,
                11f * w / 16f, 11f * h / 16f);
        path.lineTo(w, 5f * h / 8f);


    }

    private void drawStartFourthItemPath(Path path, float w, float h) {
        // Enters from the left edge at h/8 and makes an S-shaped double curve that ends at the
        // centre.
        path.moveTo(0, h / 8f);

        path.quadTo(
                w / 2f, 0,
                w / 4f, h / 4f);

        path.quadTo(
                0, 3f * h / 8,
                w / 2f, h / 2f);


    }

    private void drawEndFourthItemPath(Path path, float w, float h) {

        // Curves from the centre to the left edge at 11h/16.
        path.moveTo(w / 2f, h / 2f);
        path.quadTo(
                w / 4f, 3f * h / 4f,
                0, 11f * h / 16f);


    }

    /////////////////////////////
// ON CLICK CATEGORY PATH ITEM LISTENER
/////////////////////////////

    @Override
    public void onClick(View v) {
        // Clicks before a listener is set are dropped. The position passed on is the one last
        // given to setData, or -1 if setData has not run.
        if (categoryPathClickListener != null) {
            categoryPathClickListener.onCategoryPathItemClicked(positionPath);
        }
    }

    /**
     * set categoryPathItem click listener
     *
     * @param listener the listener to set
     */
    public void setOnClickCategoryPathItemListener(OnClickCategoryPathItemListener listener) {
        this.categoryPathClickListener = listener;
    }

    public interface OnClickCategoryPathItemListener {
        void onCategoryPathItemClicked(int adapterPosition);
    }
}
