/*
 * Shows one purchasable product as a card with title, description and styled price, and reports
 * taps to a registered listener together with the position given at binding. setContent must run
 * before a click for the reported position to be meaningful; until then it is 0. Position 0 gets a
 * highlighted colour scheme, every other position the plain one.
 */
package com.garrino.genericak.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrino.genericak.R;

import java.text.DecimalFormat;

public class InAppView extends RelativeLayout implements View.OnClickListener {

    public static final String TAG = InAppView.class.getSimpleName();
    private TextView mTitle;
    private TextView mDesc;
    private TextView mPrice;
    private CardView mInAppView;
    private int mPosition;

    public interface OnItemProductClickListener {
        public void onItemProductClick(
                View v, int position);
    }

    OnItemProductClickListener mListener;

    public InAppView(Context context) {
        super(context);
        init(context);
    }

    public InAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnItemProductClickListener(OnItemProductClickListener listener) {
        mListener = listener;
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_in_app, this, true);

        mInAppView = (CardView) findViewById(R.id.in_app_container);
        mTitle = (TextView) findViewById(R.id.sku_title_tv);
        mDesc = (TextView) findViewById(R.id.sku_desc_tv);
        mPrice = (TextView) findViewById(R.id.sku_price_tv);

        setOnClickListener(this);
    }

    public void setContent(String title, String desc, String price, int position) {
        mTitle.setText(title);
        mDesc.setText(desc);
        // The separator comes from the default locale, so a price written with a different
        // separator is treated as having no decimals.
        char decimalSeparator = ((DecimalFormat) DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();
        SpannableString priceSpannable = new SpannableString(price.concat(getContext().getString(R.string.premium_price_value_suffix)));
        priceSpannable.setSpan(new RelativeSizeSpan(2f), 0, price.length(), 0);
        if(price.indexOf(decimalSeparator)>0) { //Only resize the integer part when the price has decimals
            // Both size spans cover the integer part, so it is scaled by 2 and then by 1.3; for
            // "4,99" with a comma separator the "4" is enlarged further while ",99" keeps the 2x
            // size. A separator that is absent or at index 0 leaves the whole price at 2x.
            priceSpannable.setSpan(new RelativeSizeSpan(1.3f), 0, price.indexOf(decimalSeparator), 0);
        }
        priceSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, price.length(), 0);
        priceSpannable.setSpan(new StyleSpan(Typeface.ITALIC), price.length() + 1, priceSpannable.length(), 0);
        mPrice.setText(priceSpannable);

        mPosition = position;
        // The first position is drawn inverted, with white text on the premium colour, while the
        // others use dark text on a white card.
        if (position == 0){
            mTitle.setTextColor(Color.WHITE);
            mDesc.setTextColor(Color.WHITE);
            mPrice.setTextColor(Color.WHITE);
            mInAppView.setCardBackgroundColor(getContext().getResources().getColor(R.color.premiumPrimary));
        }else{
            mTitle.setTextColor(Color.BLACK);
            mDesc.setTextColor(getContext().getResources().getColor(R.color.grey));
            mPrice.setTextColor(getContext().getResources().getColor(R.color.premiumPrimary));
            mInAppView.setCardBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemProductClick(mInAppView, mPosition);
        }
    }
}
