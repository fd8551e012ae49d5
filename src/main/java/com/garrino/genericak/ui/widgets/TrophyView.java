/*
 * Shows one trophy as a tinted silhouette image with a name, coloured by whether it has been
 * achieved, and reports clicks with the trophy id. setContent stores the id and state and styles
 * the views. Clicks on the inflated inner layout then pass this view and that id to the registered
 * listener.
 */
package com.garrino.genericak.ui.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.GenericAKUtils;
import com.garrino.silhouetteProgressView.SPImageView;

public class TrophyView extends LinearLayout implements View.OnClickListener {

    public static final String TAG = TrophyView.class.getSimpleName();

    public interface OnItemTrophyClickListener {
        public void onItemTrophyClick(
                View v, int id);
    }

    OnItemTrophyClickListener mListener;

    protected SPImageView mImage;
    protected TextView mName;

    /**
     * Set by setContent and read when a click is reported.
     */
    protected int mId;
    protected boolean mIsAchieved;


    public TrophyView(Context context) {
        super(context);
        init(context);
    }

    public TrophyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnItemTrophyClickListener(OnItemTrophyClickListener listener){
        mListener = listener;
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_trophy, this, true);

        View layoutView = findViewById(R.id.layout);
        layoutView.setClickable(true);
        layoutView.setOnClickListener(this);
        mName = (TextView) findViewById(R.id.trophy_tv);
        mImage = (SPImageView) findViewById(R.id.trophy_iv);
    }

    public void setContent(int id, String name, String imageFkId, int isAchieved){

        mId = id;
        // Only the value 1 counts as achieved; any other value is treated as not achieved.
        mIsAchieved = isAchieved == 1;
        if(mName!=null){
            mName.setText(name);
        }
        if(mImage!=null){

            int resImage = GenericAKUtils.getDrawableResId(getContext(), imageFkId);

            // Progress, text colour and image are only updated when a resource id above zero is
            // found for imageFkId.
            if (resImage > 0){

                Drawable drawable;
                // If the compat lookup or wrapping throws, the drawable is loaded directly from
                // the resources instead.
                try {

                    //Wrap the drawable so it can be tinted
                    drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), resImage));

                } catch (Exception e) {
                    drawable = getResources().getDrawable(resImage);
                }

                int colorId = ContextCompat.getColor(getContext(), R.color.white);

                // Achieved trophies show full progress and the name in the configured accent
                // colour; the others show zero progress and a grey name.
                if(mIsAchieved) {
                    mImage.setProgress(100);
                    int color = GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorAccent();
                    mName.setTextColor(color);
                }else{
                    mImage.setProgress(0);
                    mName.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
                }

                // SRC_IN keeps the drawable's shape and replaces its colours with white, so the
                // image shows as a silhouette whatever its source colours.
                if (drawable != null) {
                    drawable.setColorFilter(colorId, PorterDuff.Mode.SRC_IN); //Tint with white
                    mImage.setImageDrawable(drawable);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(mListener!=null){
            mListener.onItemTrophyClick(this, mId);
        }
    }
}
