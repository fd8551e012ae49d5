/*
 * Shows one level card for a cursor row. It reads the level number from the row, finds the
 * matching configured LevelItem and fills the card with that item's name, description and icon.
 * The colours and the access label depend on whether the level needs premium access, which is
 * checked through LevelConfigUtils. Premium cards use fixed premium colours; other cards use the
 * configured theme's primary colour. setLevelItems must be called before setData, because the
 * lookup walks that list.
 */
package com.garrino.gak.ui.home.pages.base.pager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.ConfigException;
import com.garrino.gak.configuration.home.pages.level.LevelConfigUtils;
import com.garrino.gak.configuration.home.pages.level.LevelItem;
import com.garrino.gak.ui.utils.TintUtils;
import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractCursorViewHolder;

import java.util.ArrayList;

public class QuizGeneratedByLevelViewHolder extends AbstractCursorViewHolder implements LevelItemsOwner {

    /**
     * Supplied by the pager adapter before binding and searched in order on every setData.
     */
    private ArrayList<LevelItem> levelItems;
    /**
     * The item found for the bound row; every update method below reads it, so they run only after
     * it is set.
     */
    private LevelItem currentLevelItem;
    private Context context;

    private LinearLayout levelContainer;
    private TextView tvLevel;
    private TextView tvTitle;
    private TextView tvAccess;
    private TextView tvDescription;
    private ImageView imageView;

    public QuizGeneratedByLevelViewHolder(ViewGroup root, ViewHolderListener viewHolderListener) {
        // The layout is inflated before the superclass constructor runs, which is why
        // buildBaseLayout is static.
        super(buildBaseLayout(root), viewHolderListener);

        context = root.getContext();

        levelContainer = (LinearLayout) itemView.findViewById(R.id.level_container);
        tvLevel = (TextView) itemView.findViewById(R.id.level_tv_level);
        tvTitle = (TextView) itemView.findViewById(R.id.level_tv_title);
        tvAccess = (TextView) itemView.findViewById(R.id.level_tv_access);
        tvDescription = (TextView) itemView.findViewById(R.id.level_tv_desc);
        imageView = (ImageView) itemView.findViewById(R.id.level_image);
    }

    private static View buildBaseLayout(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, because the pager adapter adds itemView to its container
        // itself.
        return inflater.inflate(R.layout.item_level_card, parent, false);
    }

    @Override
    public void onClick(View view) {
        // Nothing to do here.
    }

    @Override
    public void setData(Cursor cursor) {
        // A row whose level is not in the configuration throws before any view changes, so the
        // card keeps what it showed before.
        int levelFromDatabase = getLevelValueFromName(cursor);
        currentLevelItem = getCorrespondingLevelFromConfig(levelFromDatabase);
        updateLayout();
    }

    private int getLevelValueFromName(Cursor cursor) {
        // Level is simply the second cell.
        return cursor.getInt(1);
    }

    private LevelItem getCorrespondingLevelFromConfig(int levelFromDatabase) {
        // The first item whose level matches wins, so duplicate levels in the configuration
        // resolve to the earliest one.
        for (LevelItem levelItem : levelItems) {
            if (levelItem.getLevel() == levelFromDatabase)
                return levelItem;
        }

        throw new ConfigException("Level found in database was " + levelFromDatabase + " and is not defined in xml configuration");
    }

    private void updateLayout() {
        updateTitle();
        updateDescription();
        updateLayoutColors();
    }

    private void updateTitle() {
        String title = currentLevelItem.getName();
        tvTitle.setText(title);
    }

    private void updateDescription() {
        String description = currentLevelItem.getDescription();
        tvDescription.setText(description);
    }

    private void updateLayoutColors() {
        updateCardColor();
        updateTvColor();
        updateIconColor();
    }

    private void updateTvColor() {
        int uiColorForText = getUiColorForText();
        tvTitle.setTextColor(uiColorForText);
        tvLevel.setTextColor(uiColorForText);
    }

    private void updateCardColor() {
        int cardColor = getCardColor();
        levelContainer.setBackgroundColor(cardColor);

        // The access label takes the card background colour and reads premium access or start
        // simulation depending on the level.
        updateTvAccess(cardColor);
    }

    private void updateTvAccess(int uiColor) {
        tvAccess.setTextColor(uiColor);
        if (isItemPremium())
            tvAccess.setText(R.string.premium_access);
        else
            tvAccess.setText(R.string.start_simulation);
    }

    private void updateIconColor() {
        int resIconColor;
        // Chooses the tint colour resource; the icon itself comes from the level item and is
        // tinted through TintUtils.
        if (isItemPremium())
            resIconColor = R.color.levelPremiumIcon;
        else
            resIconColor = R.color.levelNonPremiumIcon;
        int iconResId = currentLevelItem.getIconResId();
        Drawable drawableIcon = TintUtils.getIconTintedFromColorRes(context, iconResId, resIconColor);
        imageView.setImageDrawable(drawableIcon);
    }

    private int getUiColorForText() {
        return (isItemPremium()) ? ContextCompat.getColor(context, R.color.levelPremiumText)
                : ContextCompat.getColor(context, R.color.levelNonPremiumText);
    }

    private int getCardColor() {
        // Non-premium cards follow the configured theme's primary colour instead of a fixed colour
        // resource.
        return (isItemPremium()) ? ContextCompat.getColor(context, R.color.premiumPrimary)
                : GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimary();
    }

    private boolean isItemPremium() {
        int currentLevel = currentLevelItem.getLevel();

        // Premium is decided by level number alone, so all cards of the same level share one look.
        return LevelConfigUtils.needPremiumAccessForGeneratedQuiz(currentLevel);
    }

    @Override
    public void setLevelItems(ArrayList<LevelItem> levelItems) {
        this.levelItems = levelItems;
    }
}
