/*
 * Shows the quiz summary detail screen on top of the generated-quiz detail activity, adding a
 * banner ad, an uppercase subtitle bar naming the quiz, a media download fragment and up
 * navigation. The banner is created in onCreate, paused and resumed with the activity and released
 * in onDestroy, each step only when an EntityAds entity is configured. When the media download
 * finishes, the screen shows category instructions if they exist and otherwise refreshes its UI.
 * Up navigation builds a parent intent carrying the category, quiz, user quiz, list mode and
 * lesson extras, and for generated quizzes it targets GenericAKQuizSummaryOverviewActivity.
 */
package com.garrino.genericak.ui.activities.learning;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.ads.EntityAds;
import com.garrino.gak.media.downloader.base.BaseMediaDownloaderFragment;
import com.garrino.gak.media.downloader.dataQuiz.MediaSingleQuizDownloaderFragment;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKActivityHelper;
import com.garrino.genericak.utils.GamificationDisplayManager;
import com.cyvivik.feedget.learning.model.QuizConfiguration;

import java.util.Locale;

public class GenericAKQuizSummaryDetailActivity extends GenericAKGeneratedQuizDetailActivity implements BaseMediaDownloaderFragment.DownloadListener {


    /**
     * Read in initArgsWithStartIntent, where an absent extra leaves the current question id at -1.
     */
    public static final String EXTRA_QUESTION_ID = "com.cyvivik.feedget.learning.EXTRA_QUESTION_ID";

    protected TextView mSubTitleView;
    protected View mAdView;
    /**
     * Holds a View visibility constant rather than a boolean, so onCreate can pass it straight to
     * setVisibility.
     */
    private int mIsDisplayedSubTitleBar = View.GONE;
    /**
     * Starts empty so that onCreate can call setText before displayQuiz has supplied a real
     * subtitle.
     */
    private String mSubTitle = "";

    // ================== override/implements QuizDetailActivity ================== //
    @Override
    protected QuizConfiguration makeDefaultQuizConfiguration() {
        return GAKQuizConfiguration.retrieveForQuizSummary();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        // The theme is applied before super.onCreate so that any views the superclass creates use
        // it.
        GAKActivityHelper.initContestTypeTheme(this);
        super.onCreate(savedInstance);

        EntityAds entityAds =
                GAKConfigurator.GAK_CONFIGURATOR
                        .getEntityConfigured( EntityAds.class );

        if ( entityAds != null ) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.adViewContainer);
            if ( frameLayout != null ) {
                entityAds.getEngine().initAndLoadBannerAds( frameLayout, entityAds.getConfig() );
                // Keeps the container's first child as the ad view, which is null if the engine
                // added no child.
                mAdView = frameLayout.getChildAt( 0 );
            }
        }

        findViewById(R.id.infoPanelContainer).setVisibility(View.GONE);

        mSubTitleView = (TextView) findViewById(R.id.subtitle_bar);

        setIsDisplayedSubTitleBar(true);

        if ( mSubTitleView != null ) {
            mSubTitleView.setVisibility(mIsDisplayedSubTitleBar);
            mSubTitleView.setText( mSubTitle );
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured( EntityAds.class );
        if ( entityAds != null ) {
            entityAds.getEngine().releaseBanner();
        }
    }

    @Override
    protected void buildActionBarContent() {
        GAKActivityHelper.initToolbar( this, mToolbar, true );
    }

    @Override
    protected void onResume() {
        super.onResume();

        EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class);
        if (entityAds != null) {
            entityAds.getEngine().resumeBanner();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        EntityAds entityAds =
                GAKConfigurator.GAK_CONFIGURATOR
                        .getEntityConfigured( EntityAds.class );

        if ( entityAds != null ) {
            entityAds.getEngine().pauseBanner();
        }
    }

    /**
     * Only records the visibility as View.VISIBLE or View.GONE; the stored value is applied to the
     * view in onCreate and nowhere else here.
     */
    protected void setIsDisplayedSubTitleBar(boolean isDisplayedSubTitleBar) {
        this.mIsDisplayedSubTitleBar = View.GONE;
        if(isDisplayedSubTitleBar) {
            this.mIsDisplayedSubTitleBar = View.VISIBLE;
        }
    }


    /**
     * Stores the subtitle as given but shows it uppercased in the default locale, and only once
     * the view has been found in onCreate.
     */
    public void setSubTitle(String subTitle) {
        this.mSubTitle = subTitle;
        if ( mSubTitleView != null ) {
            mSubTitleView.setText(mSubTitle.toUpperCase(Locale.getDefault()));
        }
    }

    @Override
    protected void displayQuiz() {
        super.displayQuiz();


        if(mQuiz != null) {

            // The resource string is a format pattern that receives the quiz name; with a pattern
            // "Quiz %s" and the name "Geo", the bar would show "QUIZ GEO".
            String subtitle = String.format(getResources().getString(R.string.quiz_overview_detail_subtitle), this.mQuiz.getName());
            this.setSubTitle(subtitle.toUpperCase(Locale.getDefault()));
            this.setIsDisplayedSubTitleBar(true);

        }

    }

    @Override
    protected Fragment getAndAddLoadMediaFragment() {
        String tag = MediaSingleQuizDownloaderFragment.class.getName();
        FragmentManager fm = getSupportFragmentManager();
        // Looking the fragment up by its class-name tag first means a recreated activity reuses
        // the existing fragment instead of adding a second one.
        Fragment fragment = fm.findFragmentByTag( tag );

        if ( fragment == null ) {
            fragment = MediaSingleQuizDownloaderFragment.newInstance( mQuizId, mIsGeneratedQuiz );

            // commitAllowingStateLoss lets the add go through even after the state has been saved,
            // although such a transaction can then be lost on restore.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.additionnalContent, fragment, tag)
                    .commitAllowingStateLoss();
        }

        return fragment;
    }

    @Override
    protected void onStart() {
        super.onStart();
        GamificationDisplayManager.showNotAnnouncedTrophy(this);
    }

    // ================== override/implements DownloadListener  ================== //
    @Override
    public void onDownloadFinished() {
        hideLoadMediaFragment();
        // The assets are marked as downloaded before the branch below, so both displayInstructions
        // and dispatchRefreshUI see that flag already set.
        assetsAlreadyDownloaded = true;
        if ( mIsCategoryExplanationAvailable ) {
            displayInstructions();
        } else {
            dispatchRefreshUI();
        }
    }


    // ================== QuizDetailActivity ================== //



    @Override
    protected void initArgsWithStartIntent() {
        super.initArgsWithStartIntent();
        Intent launchIntent = getIntent();

        if (launchIntent != null) {
            // A value of -1 means no question was requested in the launch intent.
            mCurrentShownQuestionId = launchIntent.getIntExtra(EXTRA_QUESTION_ID, -1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // When home-as-up is disabled, the tap is still consumed (result stays true) and
                // nothing happens.
                if (this.mIsHomeAsUpEnabled) {
                    Intent upIntent;
                    if (this.mIsGeneratedQuiz)
                        upIntent = this.getGeneratedQuizParentActivityIntent();
                    else
                        upIntent = NavUtils.getParentActivityIntent(this);

                    // If the parent belongs to another task, the back stack is rebuilt from
                    // upIntent as it is; otherwise the shared extras are added first and the
                    // activity navigates up within its own task.
                    if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                        navigateUpRecreatingBackStack(upIntent);
                    } else {
                        upIntent = this.addParentExtrasAndGetIntent(upIntent);
                        navigateUpTo(this, upIntent);
                    }
                }

                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private Intent getGeneratedQuizParentActivityIntent() {
        // The overview activity reads the generated type ordinal and level back under these same
        // keys in its initArgsWithStartIntent.
        Intent intent = new Intent(this, GenericAKQuizSummaryOverviewActivity.class);

        intent = this.addParentExtrasAndGetIntent(intent);

        // The overview activity needs the generated quiz type and level
        intent.putExtra("EXTRA_QUIZ_GENERATED_TYPE", mTypeGeneratedQuiz.ordinal());
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_NAME_LEVEL_ID", this.levelQuiz);

        return intent;
    }

    @Override
    protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {

        // Mutates the given intent in place and returns that same instance, so callers may either
        // reassign it or ignore the result.
        parentIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", this.mCategoryId);
        parentIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", this.mQuizId);
        parentIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", this.mUserQuizId);
        parentIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", this.mIsGeneratedQuiz);
        parentIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", this.mQuizListMode);
        parentIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_LESSON_ID", this.mLessonId);
        return parentIntent;

    }

    @Override
    protected void updateInfoPanel(int infoId) {
        super.updateInfoPanel(infoId);

        // Whatever the superclass shows, the info panel is hidden again right away, matching
        // onCreate, so it stays hidden on this screen.
        infoPanelContainer.setVisibility(View.GONE);
    }
}
