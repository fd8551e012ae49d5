/*
 * Fills one category row from a cursor: the title, a description counting its subcategories,
 * lessons and quizzes, and its completion shown through a progress ring, a score, an image and
 * visibility. Which optional views appear follows a ConfigViewHolder built from the category
 * listing's item config bitmask. updateState computes the completion percent and stores it in a
 * field, and the description, progress, score, media and visibility steps all read that field. The
 * mode decides whether quiz counts, lesson counts or both feed the progress and the description.
 */
package com.garrino.gak.ui.home.pages.category.viewHolder;

import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.ui.home.pages.base.BaseCursorViewHolder;
import com.garrino.gak.ui.home.pages.base.recycler.ConfigViewHolder;
import com.garrino.gak.ui.home.pages.category.CategoryDataType;
import com.garrino.gak.ui.utils.TintUtils;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.GenericAKUtils;
import com.garrino.genericak.utils.MetaDataUtilsGAK;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

import java.util.Map;

public class CategoryViewHolder extends BaseCursorViewHolder {

    /**
     * Chooses quiz counts, lesson counts or both for progress and description.
     */
    protected CategoryDataType.CategoryMode mMode;

    protected int nbItemsLesson;
    protected int nbItemsQuiz;
    protected int nbItemsCategory;
    protected int nbItemsPremium;

    /**
     * Whole-number percent set by defineProgression and read by every later step for the row.
     */
    protected int progress;


    public CategoryViewHolder(ViewGroup parentView, ViewHolderListener viewHolderListener, CategoryDataType.CategoryMode mode) {
        super(parentView, viewHolderListener);
        mMode = mode;
    }

    @Override
    protected ConfigViewHolder buildConfig() {
        // Each flag is taken from this bitmask with its ConfigViewHolder mask; LEVEL_INDICATOR is
        // not read here.
        int config = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getListingConfigCategory().getItemConfig();
        return new ConfigViewHolder.Builder()
                .setHasSilhouetteState(GenericAKUtils.needParameter(config, ConfigViewHolder.SILHOUETTE_STATE))
                .setHasSilhouetteScore(GenericAKUtils.needParameter(config, ConfigViewHolder.SILHOUETTE_SCORE))
                .setHasImageDecoration(GenericAKUtils.needParameter(config, ConfigViewHolder.IMAGE_DECORATION))
                .build();
    }

    @Override
    protected void updateState(Cursor cursor) {
        defineProgression(cursor);

        // Only exactly 0 is Ready and only exactly 100 is Done; 199 of 200 done gives 19900 / 200
        // = 99, which stays InProgress.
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

    private void defineProgression(Cursor cursor) {
        // column 21: number of subcategories
        int nbItemsCategory = cursor.getInt(21);

        // A category with subcategories always gets progress 0, so it shows as Ready whatever its
        // own counts are.
        if (nbItemsCategory > 0) {
            progress = 0;
        }
        else {
            int nbItemsAccomplished = 0;
            int nbItemsTotal = 0;

            // columns 16/17: quiz total/done, columns 19/20: lesson total/done
            switch (mMode) {
                case QUIZ:
                    nbItemsAccomplished = cursor.getInt(17);
                    nbItemsTotal = cursor.getInt(16);
                    break;
                case LESSON:
                    nbItemsAccomplished = cursor.getInt(20);
                    nbItemsTotal = cursor.getInt(19);
                    break;
                // ALL and HAS_CHILD both land here and add quiz and lesson counts together.
                default:
                    nbItemsAccomplished = cursor.getInt(17) + cursor.getInt(20);
                    nbItemsTotal = cursor.getInt(16) + cursor.getInt(19);
                    break;
            }

            // Guards the division; a leaf with no items counts as 0, which is Ready.
            if (nbItemsTotal == 0) {
                progress = 0;
            }
            else {
                // Integer division truncates: 3 of 8 done gives 300 / 8 = 37.
                progress = (nbItemsAccomplished * 100) / nbItemsTotal;
            }
        }
    }

    @Override
    protected void updateTitle(Cursor cursor) {
        // Column 2 holds the category title.
        tvTitle.setText(cursor.getString(2));
    }

    @Override
    protected void updateDescription(Cursor cursor) {
        String stringDesc = null;
        // Made visible on every bind, so a reused row never keeps an earlier hidden state.
        tvDescription.setVisibility(View.VISIBLE);

        nbItemsQuiz = cursor.getInt(16);
        nbItemsLesson = cursor.getInt(19);
        nbItemsCategory = cursor.getInt(21);
        // Column 18 holds the premium quiz count.
        nbItemsPremium = cursor.getInt(18);

        // Only subcategories and nothing else: the text is just the subcategory count.
        if (nbItemsCategory > 0 && nbItemsQuiz == 0 && nbItemsLesson == 0) {
            stringDesc = context.getResources().getQuantityString(R.plurals.category_number_subcategory, nbItemsCategory, nbItemsCategory);
        }
        else if (nbItemsCategory == 0 && (nbItemsQuiz > 0 && (nbItemsLesson == 0 || mMode == CategoryDataType.CategoryMode.QUIZ) || (nbItemsLesson > 0 && (nbItemsQuiz == 0 || mMode == CategoryDataType.CategoryMode.LESSON)))) {

            // Reached with no subcategories and one kind of item to name: quizzes when there are
            // no lessons or the mode is QUIZ, lessons when there are no quizzes or the mode is
            // LESSON.
            int resPlurals;
            int resPluralsPercent;
            int nbItems = 0;
            // Quizzes are chosen unless the mode is LESSON; 4 quizzes and 0 lessons in ALL mode
            // give the quiz plurals with count 4.
            if (nbItemsQuiz > 0 && mMode != CategoryDataType.CategoryMode.LESSON) {
                resPlurals = R.plurals.category_number_quiz;
                resPluralsPercent = R.plurals.category_number_quiz_finished_percent;
                nbItems = nbItemsQuiz;
            }
            else {
                resPlurals = R.plurals.category_number_lesson;
                resPluralsPercent = R.plurals.category_number_lesson_finished_percent;
                nbItems = nbItemsLesson;
            }
            stringDesc = context.getResources().getQuantityString(resPlurals, nbItems, nbItems);

            // The premium count is a quiz count, so it only follows the quizzes.
            if (nbItemsPremium > 0 && resPlurals == R.plurals.category_number_quiz) {
                stringDesc += ", " + context.getResources().getString(R.string.category_number_quiz_premium, nbItemsPremium);
            }

            // The percent is written into the text only when no score view will show it.
            if (!config.hasSilhouetteScore()) {
                stringDesc +=  " - " + context.getResources().getQuantityString(resPluralsPercent, progress, progress);
            }
        }
        else {
            // Mixed contents: each part that applies is joined with " - ", subcategories first,
            // then lessons unless the mode is QUIZ, then quizzes unless it is LESSON; 2
            // subcategories and 5 lessons in ALL mode give the subcategory count, " - ", then the
            // lesson count.
            if (nbItemsCategory > 0) {
                stringDesc = context.getResources().getQuantityString(R.plurals.category_number_subcategory, nbItemsCategory, nbItemsCategory);
            }

            if (nbItemsLesson > 0 && mMode != CategoryDataType.CategoryMode.QUIZ) {
                if (TextUtils.isEmpty(stringDesc)) {
                    stringDesc = context.getResources().getQuantityString(R.plurals.category_number_lesson, nbItemsLesson, nbItemsLesson);
                }
                else {
                    stringDesc += " - " + context.getResources().getQuantityString(R.plurals.category_number_lesson, nbItemsLesson, nbItemsLesson);
                }
            }

            if (nbItemsQuiz > 0 && mMode != CategoryDataType.CategoryMode.LESSON) {
                if (TextUtils.isEmpty(stringDesc)) {
                    stringDesc = context.getResources().getQuantityString(R.plurals.category_number_quiz, nbItemsQuiz, nbItemsQuiz);
                }
                else {
                    stringDesc += " - " + context.getResources().getQuantityString(R.plurals.category_number_quiz, nbItemsQuiz, nbItemsQuiz);
                }
                // Here the premium count follows the quiz count after a space, not after the comma
                // used in the single-kind branch.
                if (nbItemsPremium > 0) {
                    stringDesc += " " + context.getResources().getString(R.string.category_number_quiz_premium, nbItemsPremium);
                }
            }

            if (!config.hasSilhouetteScore()) {
                // Rows with subcategories get no percent, since their progress is fixed at 0.
                if (nbItemsCategory == 0) {
                    stringDesc = (TextUtils.isEmpty(stringDesc) ? "" : stringDesc + " - ") + context.getResources().getQuantityString(R.plurals.category_number_subcategory_finished_percent, progress, progress);
                }
            }
        }

        // Can still be null, for example when every count is 0 and a score view is configured.
        tvDescription.setText(stringDesc);
    }

    @Override
    protected void updateAdditionalText(Cursor cursor) {

    }

    @Override
    protected void updateProgress(Cursor cursor) {
        int colorProgress;
        int colorCenterBackground;
        // With an image decoration the ring uses fixed neutral colors and sets its center color;
        // otherwise both colors come from the theme primary and the center color is not touched.
        if (config.hasImageDecoration()) {
            colorProgress = ContextCompat.getColor(context, R.color.progress_neutral_color);
            colorCenterBackground = ContextCompat.getColor(context, R.color.progress_center_color);
            silhouetteProgress.setCenterColor(colorCenterBackground);
        }
        else {
            colorProgress = GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimary();
            colorCenterBackground = GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimary();
        }
        silhouetteProgress.setProgressBackgroundColor(colorProgress);
        silhouetteProgress.setCenterBackgroundColor(colorCenterBackground);
        silhouetteProgress.setProgress(progress);
    }

    @Override
    protected void updateScore(Cursor cursor) {
        // Shows the truncated percent, for example 37%.
        silhouetteScore.setText(progress + "%");
        silhouetteScore.setTextColor(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorAccent());
    }

    @Override
    protected void updateMedia(Cursor cursor) {
        Media media = Media.createFromCursor(cursor,
                10,
                11,
                13,
                12,
                -1,
                -1,
                -1);

        // The decoration takes priority and gets a plain thumbnail; only without it is the
        // silhouette tinted from the metadata in column 14 and the progress.
        if (config.hasImageDecoration()) {
            TintUtils.loadThumbnail(media, imageDecoration);
        }
        else if (config.hasSilhouetteState()) {
            // column 14: category metadata as JSON
            String metaDataLoaded = cursor.getString(14);
            Map<String, String> metaData = MetaDataUtilsGAK.getMetaDataFromJson(metaDataLoaded);
            TintUtils.loadMediaTinted(media, metaData, silhouetteState, progress);
        }
    }

    @Override
    protected void toggleVisibility() {

        // While Ready the score is made invisible, keeping its layout space, and any other state
        // shows it.
        if (config.hasSilhouetteScore()) {
            if (state == State.Ready) {
                silhouetteScore.setVisibility(View.INVISIBLE);

            }
            else {
                silhouetteScore.setVisibility(View.VISIBLE);
            }
        }

    }
}
