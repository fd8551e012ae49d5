/*
 * Binds a level-based generated quiz row into a grid card whose title, icon and colours come from
 * the configured level entry rather than from the cursor. setData loads the configured level
 * items, matches the cursor's level to one of them, then sets the click handler and the layout.
 * Premium status is decided in two steps: the level configuration marks a level as premium, and
 * for those levels an asynchronous subscription check can then unlock the card. The colours, lock
 * icon and access text all follow the same isItemPremium test.
 */
package com.garrino.gak.ui.home.pages.quiz.viewHolder;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.api.DigiApi;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.ConfigException;
import com.garrino.gak.configuration.home.pages.level.LevelConfigUtils;
import com.garrino.gak.configuration.home.pages.level.LevelItem;
import com.garrino.gak.ui.utils.TintUtils;
import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractCursorViewHolder;

import java.util.ArrayList;

import rx.Subscriber;

public class QuizGeneratedByLevelGridViewHolder extends AbstractCursorViewHolder {

    /**
     * Taken from itemView in the constructor and used for colours and tinted drawables.
     */
    private Context context;

    private TextView tvTitle;
    private CardView cardContainer;
    private ConstraintLayout levelContainer;
    private TextView tvLevel;
    private ImageView imageView;
    private ImageView imageLock;
    private TextView tvAccess;

    /**
     * Reloaded from LevelConfigUtils on every setData call.
     */
    private ArrayList<LevelItem> levelItems;
    /**
     * Set by setData before any layout update runs; every update method dereferences it.
     */
    private LevelItem currentLevelItem;

    public QuizGeneratedByLevelGridViewHolder(ViewGroup parent, ViewHolderListener viewHolderListener) {
        super(buildBaseLayout(parent), viewHolderListener);

        context = itemView.getContext();

        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);

        cardContainer = (CardView) itemView.findViewById(R.id.cardView);
        levelContainer = (ConstraintLayout) itemView.findViewById(R.id.grid_container);

        tvLevel = (TextView) itemView.findViewById(R.id.tv_level);
        imageView = (ImageView) itemView.findViewById(R.id.image);
        imageLock = (ImageView) itemView.findViewById(R.id.image_lock);
        tvAccess = (TextView) itemView.findViewById(R.id.tv_access);
    }

    private static View buildBaseLayout(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the parent's layout params but not attached; attaching is left to the
        // caller.
        return inflater.inflate(R.layout.item_grid_card_by_level, parent, false);
    }

    @Override
    public void setData(Cursor cursor) {

        levelItems = LevelConfigUtils.getLevelItems();

        // The level must be resolved before updateListener and updateLayout, since the layout
        // reads currentLevelItem.
        int levelFromDatabase = getLevelValueFromName(cursor);
        currentLevelItem = getCorrespondingLevelFromConfig(levelFromDatabase);

        updateListener(cursor);
        updateLayout(cursor);
    }

    private int getLevelValueFromName(Cursor cursor) {
        // Column 1 is read as an int.
        return cursor.getInt(1);
    }

    /**
     * Linear search by level number, where the first match wins if the configuration repeats a
     * level. If nothing matches, it throws ConfigException, so a database level missing from the
     * configuration aborts binding.
     */
    private LevelItem getCorrespondingLevelFromConfig(int levelFromDatabase) {

        for (LevelItem levelItem : levelItems) {
            if (levelItem.getLevel() == levelFromDatabase) {
                // Good level found
                return levelItem;
            }
        }

        // There should always be a corresponding level
        throw new ConfigException("Level found in database was " + levelFromDatabase + " and is not defined in xml configuration");
    }

    private void updateListener(Cursor cursor) {
        // The position is captured at bind time, so a click reports the row this holder was last
        // bound to.
        final int cursorPosition = cursor.getPosition();
        cardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolderListener.onClickViewHolder(cursorPosition);
            }
        });
    }

    private void updateLayout(Cursor cursor) {
        updateTitle(cursor);
        updateTvAccess();
        updateLayoutColors();

        // Non-premium levels are settled here. Premium levels start with the lock and
        // premium_access text, and the subscription callback may unlock them.
        if (isItemPremium()) {
            updateLayoutWithPremiumAccess();
        } else {
            imageLock.setVisibility(View.GONE);
            tvAccess.setText(R.string.start_simulation);
        }
    }

    private void updateTitle(Cursor cursor) {
        String title = currentLevelItem.getName();
        tvTitle.setText(title);
    }

    private void updateLayoutColors() {
        updateCardColor();

        updateTvColor();
        updateIconColor();
    }

    private void updateTvColor() {
        int uiColorForText = getUiColorForText();
        tvLevel.setTextColor(uiColorForText);
    }

    private void updateCardColor() {
        int cardColor = getCardColor();
        levelContainer.setBackgroundColor(cardColor);

        // The access text reuses the card colour, which is either premium or the theme primary.
        updateTvAccessColor(cardColor);
    }

    private void updateTvAccess() {
        if (isItemPremium()) {
            tvAccess.setText(R.string.premium_access);
        } else {
            tvAccess.setText(R.string.start_simulation);
        }
    }

    private void updateTvAccessColor(int uiColor) {
        tvAccess.setTextColor(uiColor);
    }

    private void updateIconColor() {
        int resIconColor;

        if (isItemPremium()) {
            // The lock is shown or hidden here as well as in updateLayout and the subscription
            // callback; whichever runs last decides.
            resIconColor = R.color.levelPremiumIcon;
            imageLock.setVisibility(View.VISIBLE);
        } else {
            resIconColor = R.color.levelNonPremiumIcon;
            imageLock.setVisibility(View.GONE);
        }

        int iconResId = currentLevelItem.getIconResId();
        Drawable drawableIcon = TintUtils.getIconTintedFromColorRes(context, iconResId, resIconColor);
        imageView.setImageDrawable(drawableIcon);
    }

    private int getUiColorForText() {
        return isItemPremium() ?
                ContextCompat.getColor(context, R.color.levelPremiumText) :
                ContextCompat.getColor(context, R.color.levelNonPremiumText);
    }

    private int getCardColor() {
        return isItemPremium() ?
                ContextCompat.getColor(context, R.color.premiumPrimary) :
                GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimary();
    }

    private boolean isItemPremium() {
        int currentLevel = currentLevelItem.getLevel();
        // Queried from the level configuration on every call, using the level number of
        // currentLevelItem.
        return LevelConfigUtils.needPremiumAccessForGeneratedQuiz(currentLevel);
    }

    private void updateLayoutWithPremiumAccess() {
        // The result arrives through onNext, and onCompleted and onError do nothing, so on error
        // the card keeps the locked look set synchronously.
        DigiApi.RxAuth.isSubscribed()
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(final Boolean isPremium) {

                        // Subscribed users see the card unlocked; others keep the lock and the
                        // premium_access text.
                        if (isPremium) {
                            imageLock.setVisibility(View.GONE);
                            tvAccess.setText(R.string.start_simulation);
                        } else {
                            imageLock.setVisibility(View.VISIBLE);
                            tvAccess.setText(R.string.premium_access);
                        }
                    }
                });
    }
}
