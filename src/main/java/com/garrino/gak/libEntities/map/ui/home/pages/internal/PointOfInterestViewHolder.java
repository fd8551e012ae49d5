/*
 * Binds one point of interest to a list row: a call button whose color depends on premium status,
 * the title, a plural review count, a tinted rating bar, an optional distance and a success rate.
 * The views are looked up once in the constructor. setData sets every one of them on each bind, so
 * a recycled row keeps nothing from its previous item.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.model.PointOfInterest;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.phonecall.CallDelegate;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.utils.PoiHelper;
import com.garrino.gak.ui.utils.TintUtils;
import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractDataViewHolder;

public class PointOfInterestViewHolder extends AbstractDataViewHolder<PointOfInterest> {

    /**
     * Taken from the item view and used for resources, colors and the phone-call delegate.
     */
    private Context context;

    protected TextView tvTitle;
    protected TextView tvDescription;
    protected RatingBar ratingBar;
    protected TextView tvInfo1;
    protected TextView tvInfo2;
    protected Button callButton;

    public PointOfInterestViewHolder(View itemView, ViewHolderListener listener) {
        super(itemView, listener);

        context = itemView.getContext();

        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        tvTitle = (TextView) itemView.findViewById(R.id.row_title_tv);
        tvDescription = (TextView) itemView.findViewById(R.id.row_desc_tv);
        ratingBar = (RatingBar) itemView.findViewById(R.id.poi_rating_bar);
        tvInfo1 = (TextView) itemView.findViewById(R.id.info_tv_1);
        tvInfo2 = (TextView) itemView.findViewById(R.id.info_tv_2);
        callButton = (Button) itemView.findViewById(R.id.call_button);
    }

    @Override
    public void setData(final PointOfInterest poi) {

        int callColor;
        Drawable callDrawable;

        // Premium rows use the premium color, and other rows use the configured theme accent; the
        // same color goes on the icon and on the text.
        if (poi.isPremium()) {
            callColor = ContextCompat.getColor(context, R.color.premiumPrimary);
            callDrawable =
                    TintUtils.getIconTintedFromColorInt(context, R.drawable.ic_call, callColor);

            // mutate() gives this drawable its own state, so later changes to it do not affect
            // other drawables loaded from the same resource.
            callDrawable = callDrawable.mutate();

        } else {
            callColor = GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorAccent();
            callDrawable = TintUtils.getIconTintedFromColorInt(context, R.drawable.ic_call, callColor);
        }

        callButton.setCompoundDrawablesWithIntrinsicBounds(null, callDrawable, null, null);
        callButton.setTextColor(callColor);

        // The listener is replaced on every bind and captures the current poi, so a recycled row
        // dials the right number.
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CallDelegate callDelegate = new CallDelegate(context, poi.getPhoneNumber());
                callDelegate.queryPhoneNumber();
            }
        });

        tvTitle.setText(poi.getName());
        // The count picks the plural form and is also formatted into it; for example, 1 selects
        // the singular wording.
        tvDescription.setText(context.getResources().getQuantityString(R.plurals.nb_review_poi,
                poi.getNbReviews(), poi.getNbReviews()));

        TintUtils.tintRatingBar(ratingBar, ContextCompat.getColor(context, R.color.rating_bar_full),
                ContextCompat.getColor(context, R.color.rating_bar_empty));

        // The API rank goes through PoiHelper to get the star value that the rating bar shows.
        ratingBar.setRating(PoiHelper.calculateRatingBarRank(poi.getRank()));

        // A negative distance means unknown, and 0 is still shown. GONE also removes the view's
        // space from the layout.
        if (poi.getDistanceFromUser() >= 0) {

            tvInfo1.setVisibility(View.VISIBLE);

            String distance = PoiHelper.getDistanceHumanReadable(context, poi.getDistanceFromUser());
            tvInfo1.setText(distance);

            Drawable drawableDistance = TintUtils.getIconTintedFromColorRes(context, R.drawable.ic_distance,
                    R.color.tv_text_appearance_caption);

            tvInfo1.setCompoundDrawablesWithIntrinsicBounds(drawableDistance, null, null, null);

        } else {
            tvInfo1.setVisibility(View.GONE); // hide info when there is no distance available
        }

        // The success rate is formatted into the string resource, with a caption-colored icon
        // placed to its left.
        tvInfo2.setText(context.getString(R.string.license_success_rate, poi.getSuccessRate()));
        Drawable drawableRate = TintUtils.getIconTintedFromColorRes(context, R.drawable.ic_success_rate,
                R.color.tv_text_appearance_caption);
        tvInfo2.setCompoundDrawablesWithIntrinsicBounds(drawableRate, null, null, null);
    }
}
