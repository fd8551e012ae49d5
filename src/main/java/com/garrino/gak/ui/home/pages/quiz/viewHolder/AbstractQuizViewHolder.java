/*
 * Binds one quiz row from a database cursor into a list item that is shared by concrete quiz
 * holders, which only supply the description, the extra text and a premium default. The
 * constructor reads the quiz mode, the generated flag and the premium flag from the bundle.
 * setData then derives quizType and quizLevel from the cursor before handing over to the base
 * binding. updateState classifies the row as Ready, InProgress or Done, and that state decides
 * which silhouette shows progress, whether score text appears, which icons are drawn and whether
 * the premium badge added to the item is visible. Most column reads go through QuizCursorHelper
 * with quizMode and isGeneratedQuiz, so one holder serves both defined and generated quizzes.
 */
package com.garrino.gak.ui.home.pages.quiz.viewHolder;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.home.pages.level.LevelConfigUtils;
import com.garrino.gak.configuration.others.QuizAccessor;
import com.garrino.gak.ui.home.pages.base.BaseCursorViewHolder;
import com.garrino.gak.ui.home.pages.base.recycler.ConfigViewHolder;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.gak.ui.utils.TintUtils;
import com.garrino.gak.utils.QuizCursorHelper;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.FractionSpan;
import com.garrino.genericak.utils.GenericAKUtils;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

import java.text.DecimalFormat;

/**
 * Abstract definition for quiz viewHolder factorization purposes
 */
public abstract class AbstractQuizViewHolder extends BaseCursorViewHolder {

    /**
     * Bundle key for the premium flag read in setDataFromBundle; the flag defaults to false when
     * the key is absent.
     */
    public static final String BUNDLE_PREMIUM_QUIZ = "BUNDLE_PREMIUM_QUIZ";
    /**
     * Badge image created in addPremiumAccessStateView and shown or hidden at the end of
     * toggleVisibility.
     */
    protected ImageView premiumAccessState;

    // State
    protected int quizMode;
    /**
     * Type code from QuizCursorHelper; for generated quizzes it is compared with
     * QuizGenType.LEVEL's ordinal to tell level-based generation apart.
     */
    protected int quizType;
    /**
     * Only written when levels are enabled, so with levels off it keeps its previous value (0 on a
     * fresh holder); -1 marks a generated quiz that has no level.
     */
    protected int quizLevel;
    protected boolean isGeneratedQuiz;
    protected boolean isPremium;

    /**
     * The bundle must be non-null, because setDataFromBundle dereferences it straight away.
     */
    public AbstractQuizViewHolder(ViewGroup parent, Bundle bundle, ViewHolderListener viewHolderListener) {
        super(parent, viewHolderListener);
        setDataFromBundle(bundle);
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers have executed. Missing keys fall back to UNDEFINED mode and false flags.
     */
    protected void setDataFromBundle(Bundle bundle){
        quizMode = bundle.getInt("EXTRA_QUIZ_MODE", QuizDataType.QuizMode.UNDEFINED.ordinal());
        isGeneratedQuiz = bundle.getBoolean("EXTRA_IS_GENERATED_QUIZ", false);
        isPremium = bundle.getBoolean(BUNDLE_PREMIUM_QUIZ, false);
    }

    @Override
    protected View buildItemView(View baseLayout) {
        // The premium badge is appended after the base layout is built, so it lands as the last
        // child of item_container.
        View view = super.buildItemView(baseLayout);
        addPremiumAccessStateView(view);
        return view;
    }

    private void addPremiumAccessStateView(View baseLayout) {
        // The base layout must contain a LinearLayout with this id; otherwise the cast or addView
        // fails.
        LinearLayout itemContainer = (LinearLayout) baseLayout.findViewById(R.id.item_container);

        Drawable premiumDrawable = TintUtils.getIconTintedFromColorRes(context, R.drawable.ic_premium, R.color.premiumPrimary);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.space_medium);

        premiumAccessState = new ImageView(context);
        premiumAccessState.setPadding(padding, 0, padding, 0);
        premiumAccessState.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        premiumAccessState.setImageDrawable(premiumDrawable);

        itemContainer.addView(premiumAccessState);
    }

    @Override
    protected ConfigViewHolder buildConfig() {
        // itemConfig is a single int, and GenericAKUtils.needParameter tests it once for each
        // silhouette and decoration option.
        int itemConfig = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getListingConfigQuiz().getItemConfig();

        return new ConfigViewHolder.Builder()
                .setHasSilhouetteState(GenericAKUtils.needParameter(itemConfig, ConfigViewHolder.SILHOUETTE_STATE))
                .setHasSilhouetteScore(GenericAKUtils.needParameter(itemConfig, ConfigViewHolder.SILHOUETTE_SCORE))
                .setHasImageDecoration(GenericAKUtils.needParameter(itemConfig, ConfigViewHolder.IMAGE_DECORATION))
                .build();
    }

    @Override
    protected void retrieveProgressView() {
        // Depends on state already being set: unfinished quizzes draw progress on the state
        // silhouette and finished ones on the score silhouette, so updateProgress writes to
        // whichever view is picked here.
        switch (state) {
            case Ready:
            case InProgress:
                silhouetteProgress = silhouetteState;
                break;
            case Done:
                silhouetteProgress = silhouetteScore;
                break;
        }
    }

    @Override
    public void setData(Cursor cursor){
        // Type must be set before level because updateLevel calls isGeneratedQuizByLevel, which
        // reads quizType; both run before super.setData so anything it reaches sees this row's
        // values.
        updateType(cursor);
        updateLevel(cursor);
        super.setData(cursor);
    }

    private void updateLevel(Cursor cursor) {
        if (LevelConfigUtils.isLevelsEnabled()) {
            if (isGeneratedQuiz) {
                if (isGeneratedQuizByLevel()) {
                    // Level-based generated rows hold the level as text in column 1; a non-numeric
                    // value makes parseInt throw NumberFormatException.
                    quizLevel = Integer.parseInt(cursor.getString(1));
                } else {
                    // Generated quiz doesn't have level
                    quizLevel = -1;
                }
            } else {
                // Defined quizzes read the level as an int from column 20.
                quizLevel = cursor.getInt(20);
            }
        }
    }

    private void updateType(Cursor cursor) {
        quizType = QuizCursorHelper.getType(cursor, quizMode, isGeneratedQuiz);
    }

    @Override
    protected void updateState(Cursor cursor) {
        // A positive quiz user id means an attempt exists, and a positive end value then marks it
        // finished. Example: id 5 with end 0 gives InProgress, and id 0 gives Ready whatever the
        // end value.
        int quizUserId = QuizCursorHelper.getQuizUserId(cursor, quizMode, isGeneratedQuiz);
        if(quizUserId > 0){
            if(QuizCursorHelper.getQuizEnd(cursor, quizMode, isGeneratedQuiz) > 0){
                state = State.Done;
            } else {
                state = State.InProgress;
            }
        } else {
            state = State.Ready;
        }
    }

    @Override
    protected void updateTitle(Cursor cursor) {
        String name = QuizCursorHelper.getName(cursor, quizMode, isGeneratedQuiz);
        tvTitle.setText(name);
    }

    @Override
    protected void updateProgress(Cursor cursor) {
        float bestMark = QuizCursorHelper.getBestMark(cursor, quizMode, isGeneratedQuiz);
        float totalMark = QuizCursorHelper.getTotalMark(cursor, quizMode, isGeneratedQuiz);

        // Percentage of the best mark, e.g. best 7 and total 10 give 70. This is float division,
        // so a zero total yields Infinity or NaN instead of throwing.
        float progress = (100 * bestMark / totalMark);

        // With image decoration every state gets the neutral colours; without it only Ready and
        // InProgress are recoloured with the theme primary, and Done keeps the colours the view
        // already had.
        if(config.hasImageDecoration()) {
            int progressBackgroundColor = ContextCompat.getColor(context, R.color.progress_neutral_color);
            int centerColor = ContextCompat.getColor(context, R.color.progress_center_color);

            silhouetteProgress.setCenterColor(centerColor);
            silhouetteProgress.setProgressBackgroundColor(progressBackgroundColor);
            silhouetteProgress.setCenterBackgroundColor(centerColor);
        } else {
            switch (state) {
                case Ready:
                case InProgress:
                    silhouetteProgress.setProgressBackgroundColor(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimary());
                    silhouetteProgress.setCenterBackgroundColor(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimary());
                    break;
            }
        }

        // The value is applied only to finished quizzes, where silhouetteProgress is the score
        // silhouette.
        if(state == State.Done) {
            silhouetteProgress.setProgress(progress);
        }
    }

    @Override
    protected void updateScore(Cursor cursor) {
        float bestMark = QuizCursorHelper.getBestMark(cursor, quizMode, isGeneratedQuiz);
        float totalMark = QuizCursorHelper.getTotalMark(cursor, quizMode, isGeneratedQuiz);

        // Exact float equality: only a perfect score gets white text on the accent colour, and any
        // other score uses the theme primary for both.
        if(totalMark == bestMark) {
            silhouetteScore.setTextColor(Color.WHITE);
            silhouetteScore.setProgressColor(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorAccent());
        } else {
            silhouetteScore.setTextColor(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimary());
            silhouetteScore.setProgressColor(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimary());
        }

        // Colours are set for every state but the text only for Done, so other states keep any
        // text previously bound.
        switch (state) {
            case Done:
                silhouetteScore.setText(getScoreMessage(cursor));
                break;
        }
    }

    private Spannable getScoreMessage(Cursor cursor) {
        // Best and total marks come straight from columns 10 and 11.
        float quizBestMark = cursor.getFloat(10);
        float quizTotalMark = cursor.getFloat(11);

        DecimalFormat format = new DecimalFormat();

        // The base string gets the marks truncated to int, while the span gets DecimalFormat
        // strings that keep fractions: 7.5 of 10 puts 7 and 10 in the string but 7.5 and 10 in the
        // span.
        String rateString = context.getString(R.string.rate, (int) quizBestMark, (int) quizTotalMark);

        String quizBestMarkFormat = format.format(quizBestMark);
        String quizTotalMarkFormat = format.format(quizTotalMark);

        FractionSpan spanReplacer = new FractionSpan(quizBestMarkFormat, quizTotalMarkFormat);

        Spannable span = new SpannableString(rateString);
        // The span covers the whole string.
        span.setSpan(spanReplacer, 0, rateString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    @Override
    protected void updateMedia(Cursor cursor) {
        int quizUserId = QuizCursorHelper.getQuizUserId(cursor, quizMode, isGeneratedQuiz);

        if(config.hasImageDecoration()) {

            // With decoration, the thumbnail is hidden when the cursor yields no media.
            Media media = QuizCursorHelper.createMediaFromCursor(cursor, quizMode, isGeneratedQuiz);

            if(media == null) {
                imageDecoration.setVisibility(View.GONE);
            } else {
                imageDecoration.setVisibility(View.VISIBLE);
                TintUtils.loadThumbnail(media, imageDecoration);
            }

            // Only rows with an attempt get the neutral in-progress icon and colours here; rows
            // without one leave silhouetteState untouched.
            if (quizUserId > 0 && config.hasSilhouetteState()) {

                int progressBackgroundColor = ContextCompat.getColor(context, R.color.progress_neutral_color);
                int centerColor = ContextCompat.getColor(context, R.color.progress_center_color);

                silhouetteState.setCenterColor(centerColor);
                silhouetteState.setProgressBackgroundColor(progressBackgroundColor);
                silhouetteState.setCenterBackgroundColor(centerColor);

                silhouetteState.setImageDrawable(TintUtils.getIconTintedFromColorRes(context, R.drawable.icon_quiz_inprogress, R.color.progress_neutral_color));
            }
        } else {
            // Without decoration the state icon is tinted white: the in-progress icon when an
            // attempt exists, the start icon otherwise.
            if (config.hasSilhouetteState()) {
                if (quizUserId > 0) {
                    silhouetteState.setImageDrawable(TintUtils.getIconTintedFromColorRes(context, R.drawable.icon_quiz_inprogress, R.color.white));
                } else {
                    silhouetteState.setImageDrawable(TintUtils.getIconTintedFromColorRes(context, R.drawable.icon_quiz_start, R.color.white));
                }
            }
        }
    }

    @Override
    protected void toggleVisibility() {

        // The two branches differ only for Ready: with decoration both silhouettes are hidden, and
        // without it the state silhouette shows its start icon. Each view is touched only if the
        // config enables it.
        if(config.hasImageDecoration()) {
            switch (state) {
                case Ready:
                    if(config.hasSilhouetteState()) {
                        silhouetteState.setVisibility(View.GONE);
                    }

                    if(config.hasSilhouetteScore()) {
                        silhouetteScore.setVisibility(View.GONE);
                    }
                    break;
                case InProgress:
                    if(config.hasSilhouetteState()) {
                        silhouetteState.setVisibility(View.VISIBLE);
                    }
                    if(config.hasSilhouetteScore()) {
                        silhouetteScore.setVisibility(View.GONE);
                    }
                    break;
                case Done:
                    if(config.hasSilhouetteState()) {
                        silhouetteState.setVisibility(View.GONE);
                    }
                    if(config.hasSilhouetteScore()) {
                        silhouetteScore.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        } else {
            switch (state) {
                case Ready:
                    if(config.hasSilhouetteState()) {
                        silhouetteState.setVisibility(View.VISIBLE);
                    }
                    if(config.hasSilhouetteScore()) {
                        silhouetteScore.setVisibility(View.GONE);
                    }
                    break;
                case InProgress:
                    if(config.hasSilhouetteState()) {
                        silhouetteState.setVisibility(View.VISIBLE);
                    }
                    if(config.hasSilhouetteScore()) {
                        silhouetteScore.setVisibility(View.GONE);
                    }
                    break;
                case Done:
                    if(config.hasSilhouetteState()) {
                        silhouetteState.setVisibility(View.GONE);
                    }
                    if(config.hasSilhouetteScore()) {
                        silhouetteScore.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        // Badge visibility is decided after the silhouettes, whatever the config.
        if (needToShowPremiumAccessState()) {
            premiumAccessState.setVisibility(View.VISIBLE);
        } else {
            premiumAccessState.setVisibility(View.GONE);
        }
    }

    protected boolean needToShowPremiumAccessState() {

        boolean needToShowPremiumAccessState;
        // Started or finished quizzes never show the badge; only Ready rows are checked further.
        if (state == State.Done || state == State.InProgress) {
            needToShowPremiumAccessState = false;
        } else {

            if (isGeneratedQuiz) {

                // Level-based generated quizzes ask the level configuration about quizLevel, other
                // generated quizzes use the subclass default, and defined quizzes are looked up by
                // quizType.
                if (LevelConfigUtils.isLevelsEnabled() && isGeneratedQuizByLevel()) {
                    needToShowPremiumAccessState = LevelConfigUtils.needPremiumAccessForGeneratedQuiz(quizLevel);
                } else {
                    needToShowPremiumAccessState = needPremiumByDefault();
                }
            } else {
                needToShowPremiumAccessState = QuizAccessor.needPremiumAccessForDefinedQuiz(quizType);
            }
        }

        return needToShowPremiumAccessState;
    }

    /**
     * Premium answer for generated quizzes that are not level-based, or for any generated quiz
     * when levels are disabled.
     */
    abstract boolean needPremiumByDefault();

    public boolean isGeneratedQuizByLevel() {
        // Compares with the enum ordinal, so the check depends on QuizGenType's declaration order
        // matching the stored type codes.
        return quizType == QuizDataType.QuizGenType.LEVEL.ordinal();
    }
}
