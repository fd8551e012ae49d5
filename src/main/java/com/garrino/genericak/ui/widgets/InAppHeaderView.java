/*
 * Builds the header of an in-app purchase screen from the configured in-app entity. It inflates
 * its layout, sets the title's visibility from the number of configured products, and fills the
 * advantages text with one bulleted paragraph per configured wording. Both steps run once during
 * construction and read the configuration directly, so later configuration changes only show in a
 * newly built view.
 */
package com.garrino.genericak.ui.widgets;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.inApp.ConfigInApp;
import com.garrino.gak.entities.inApp.EntityInApp;
import com.garrino.genericak.R;

import java.util.ArrayList;

public class InAppHeaderView extends LinearLayout {

    private static final String TRIPLE_SPACE = "   "; //Placeholder text carrying the bullet image span
    private static final String CARRIAGE_RETURN = "\n";

    public InAppHeaderView(Context context) {
        super(context);
        init(context);
    }

    public InAppHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.header_in_app, this, true);

        displayTitle();
        displayAdvantages();
    }

    private void displayTitle() {
        int productNumber = ((ConfigInApp) GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityInApp.class).getConfig()).getDataConfig().getProductItems().size(); //Only display title if more than one product
        TextView titleTV = (TextView) findViewById(R.id.title);
        if (productNumber > 1) {
            titleTV.setVisibility(VISIBLE);
        } else {
            titleTV.setVisibility(GONE);
        }
    }

    private void displayAdvantages() {
        TextView advantagesTv = (TextView) findViewById(R.id.advantages);
        advantagesTv.setText(buildTextWithBullets());
    }

    /**
     * Joins the advantage wordings as bullet plus text, separated by a blank line (two newlines)
     * with nothing after the last; for [A, B] the text is three spaces, A, two newlines, three
     * spaces, B. An empty list gives empty text.
     */
    private Spannable buildTextWithBullets() {
        SpannableStringBuilder result = new SpannableStringBuilder();
        ArrayList<String> advantages = ((ConfigInApp) GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityInApp.class).getConfig()).getUiConfig().getAdvantagesWording();
        for (int i = 0; i < advantages.size(); i++) {
            appendBullet(result);
            CharSequence valuesAdvantage = advantages.get(i);
            appendTextLine(result, valuesAdvantage);
            if (i < advantages.size() - 1) {
                result.append(CARRIAGE_RETURN + CARRIAGE_RETURN);
            }
        }
        return result;
    }

    /**
     * The image span covers only the first of the three spaces, so the other two stay as a gap
     * before the wording. A new span object is needed for each bullet because setting an existing
     * span again moves it rather than adding a copy.
     */
    private void appendBullet(SpannableStringBuilder spannableStringBuilder) {
        int start = spannableStringBuilder.length();
        spannableStringBuilder.append(TRIPLE_SPACE);
        spannableStringBuilder.setSpan(getBulletSpan(), start, start + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private CenteredImageSpan getBulletSpan() {
        return new CenteredImageSpan(getContext(), R.drawable.premium_check_circle);
    }


    private void appendTextLine(SpannableStringBuilder spannableStringBuilder,
                                CharSequence text) {
        spannableStringBuilder.append(text);
    }
}
