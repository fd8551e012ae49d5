/*
 * Binds one lesson row from a cursor, with its look chosen by switches from the lesson listing
 * config. buildConfig turns the item config into silhouette-state, image-decoration and
 * silhouette-score switches. updateState turns the read flag in column 4 into a progress of 0 or
 * 100 and a Ready or Done state. updateProgress, updateMedia and toggleVisibility read that state
 * and progress to pick colours, icons and visibility, so they depend on updateState having run for
 * the same cursor. Description, additional text and score are left untouched.
 */
package com.garrino.gak.ui.home.pages.lesson.viewHolder;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.ui.home.pages.base.BaseCursorViewHolder;
import com.garrino.gak.ui.home.pages.base.recycler.ConfigViewHolder;
import com.garrino.gak.ui.utils.TintUtils;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.GenericAKUtils;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

public class LessonViewHolder extends BaseCursorViewHolder {

    /**
     * Percentage; defineProgression here sets only 0 or 100.
     */
    protected int progress;

    public LessonViewHolder(ViewGroup parent, ViewHolderListener listener) {
        super(parent, listener);
    }

    @Override
    protected ConfigViewHolder buildConfig() {
        // Each switch below is tested against this single config value through
        // GenericAKUtils.needParameter.
        int itemConfig = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getListingConfigLesson().getItemConfig();

        return new ConfigViewHolder.Builder()
                .setHasSilhouetteState(GenericAKUtils.needParameter(itemConfig, ConfigViewHolder.SILHOUETTE_STATE))
                .setHasImageDecoration(GenericAKUtils.needParameter(itemConfig, ConfigViewHolder.IMAGE_DECORATION))
                .setHasSilhouetteScore(GenericAKUtils.needParameter(itemConfig, ConfigViewHolder.SILHOUETTE_SCORE))
                .build();
    }

    @Override
    protected void updateState(Cursor cursor) {
        defineProgression(cursor);
        // With this class's defineProgression the state is Ready or Done; InProgress arises only
        // if a subclass sets another progress value.
        if (progress == 0) {
            state = State.Ready;
        }
        else if (progress == 100) {
            state = State.Done;
        }
        else {
            state = State.InProgress;
        }
    }

    protected void defineProgression(Cursor cursor) {
        // Only a value of exactly 1 counts as read; 0 or 2, for example, count as unread.
        boolean isRead = cursor.getInt(4) == 1;
        // progress in percent: a read lesson counts as complete
        if (isRead) {
            progress = 100;
        } else {
            progress = 0;
        }
    }

    @Override
    protected void updateTitle(Cursor cursor) {
        // Column 1 is the title, the same column the fragment sends to analytics on a click.
        tvTitle.setText(cursor.getString(1));
    }

    @Override
    protected void updateDescription(Cursor cursor) {
        //NOTHING
    }

    @Override
    protected void updateAdditionalText(Cursor cursor) {
        //NOTHING
    }

    @Override
    protected void updateProgress(Cursor cursor) {
        // With image decoration, only Done rows in silhouette-state mode are recoloured, to the
        // neutral progress colour with a white centre; other rows are not changed here.
        if (config.hasImageDecoration()) {
            if ((state == State.Done) && config.hasSilhouetteState()) {
                silhouetteProgress.setProgressColor(ContextCompat.getColor(context, R.color.progress_neutral_color));
                silhouetteProgress.setCenterColor(Color.WHITE);
            }
        } else {
            if (config.hasSilhouetteState()) {
                // The background is always the primary colour; progress is applied only in this
                // no-decoration mode.
                silhouetteProgress.setProgressBackgroundColor(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimary());
                silhouetteProgress.setCenterBackgroundColor(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimary());
                silhouetteProgress.setProgress(progress);

                // Done rows use the accent colour for both progress and centre, all others the
                // primary colour.
                if (state == State.Done) {
                    silhouetteProgress.setProgressColor(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorAccent());
                    silhouetteProgress.setCenterColor(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorAccent());
                } else {
                    silhouetteProgress.setProgressColor(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimary());
                    silhouetteProgress.setCenterColor(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimary());
                }
            }
        }
    }

    @Override
    protected void updateScore(Cursor cursor) {
        //NOTHING
    }

    @Override
    protected void updateMedia(Cursor cursor) {
        if (config.hasImageDecoration()) {
            // The thumbnail is loaded from this row's cursor only in image-decoration mode.
            Media media = Media.createFromCursor(cursor, 8, 9, 11, 10, -1, -1, -1);
            TintUtils.loadThumbnail(media, imageDecoration);

            // A read icon tinted with the neutral colour marks Done rows on decorated items.
            if ((state == State.Done) && config.hasSilhouetteState()) {
                silhouetteState.setImageDrawable(TintUtils.getIconTintedFromColorRes(context, R.drawable.ic_read, R.color.progress_neutral_color));
            }

        } else {
            // Without decoration, the on or off lesson icon shows whether the row is Done.
            if (config.hasSilhouetteState()) {
                if (state == State.Done) {
                    silhouetteState.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lesson_on));
                } else {
                    silhouetteState.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lesson_off));
                }
            }
        }
    }

    @Override
    protected void toggleVisibility() {
        // Nothing changes when silhouette state is off. With decoration, only Done rows show the
        // icon, and INVISIBLE keeps its layout space. Without decoration the icon is always
        // visible, because its on or off image carries the state.
        if (config.hasSilhouetteState()) {
            if (config.hasImageDecoration()) {
                if (state == State.Done) {
                    silhouetteState.setVisibility(View.VISIBLE);
                } else {
                    silhouetteState.setVisibility(View.INVISIBLE);
                }
            } else {
                silhouetteState.setVisibility(View.VISIBLE);
            }
        }
    }
}
