/*
 * Shows the quiz summary overview screen, adding a banner ad, the overview fragment,
 * generated-quiz arguments and up navigation. For generated quizzes, it reads the quiz type
 * ordinal and level from the launch intent, passes them into the fragment and writes them back
 * into the parent intent built for up navigation to the generated quiz detail screen. The banner
 * follows the same create, pause, resume and release pattern as the detail activity, each step
 * only when an EntityAds entity is configured.
 */
package com.garrino.genericak.ui.activities.learning;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.ads.EntityAds;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKActivityHelper;
import com.garrino.genericak.ui.fragments.GenericAKQuizSummaryOverviewFragment;
import com.garrino.genericak.utils.GamificationDisplayManager;
import com.cyvivik.feedget.learning.ui.QuizSummaryOverviewActivity;
import com.cyvivik.feedget.learning.ui.QuizSummaryOverviewFragment;
import com.cyvivik.feedget.learning.utils.IntentUtils;

public class GenericAKQuizSummaryOverviewActivity extends QuizSummaryOverviewActivity {
    /**
     * Set only for generated quizzes, where it is -1 if the extra is missing; otherwise it stays
     * 0.
     */
    protected int levelQuiz;
    /**
     * Stays null unless the quiz is generated; it is read only on generated-quiz paths.
     */
    protected QuizDataType.QuizGenType typeGeneratedQuiz;
    protected View mAdView;

    @Override
    protected void onCreate(Bundle savedInstance) {
        GAKActivityHelper.initContestTypeTheme(this);
        super.onCreate(savedInstance);

        EntityAds entityAds =
                GAKConfigurator.GAK_CONFIGURATOR
                        .getEntityConfigured( EntityAds.class );

        if ( entityAds != null ) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.adViewContainer);
            if ( frameLayout != null ) {
                entityAds.getEngine().initAndLoadBannerAds( frameLayout, entityAds.getConfig() );
                mAdView = frameLayout.getChildAt( 0 );
            }
        }


    }

    @Override
    protected void initArgsWithStartIntent(){
        super.initArgsWithStartIntent();
        Intent launchIntent = getIntent();
        // This runs after the superclass has processed the launch intent, so it relies on the
        // mIsGeneratedQuiz flag set there.
        if (this.mIsGeneratedQuiz) {
            // The extra is an enum ordinal used as an index into values(), with MEGA as the
            // default; an out-of-range ordinal throws ArrayIndexOutOfBoundsException.
            typeGeneratedQuiz = QuizDataType.QuizGenType.values()[launchIntent.getIntExtra("EXTRA_QUIZ_GENERATED_TYPE", QuizDataType.QuizGenType.MEGA.ordinal())];
            levelQuiz = launchIntent.getIntExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_NAME_LEVEL_ID", -1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class);
        if (entityAds != null) {
            entityAds.getEngine().releaseBanner();
        }
    }

    @Override
    protected GenericAKQuizSummaryOverviewFragment getAndAddFragment(){
        FragmentManager fm = getSupportFragmentManager();
        // Reusing a fragment found by tag avoids adding a duplicate when the activity is
        // recreated.
        GenericAKQuizSummaryOverviewFragment fragment = (GenericAKQuizSummaryOverviewFragment) fm.findFragmentByTag(GenericAKQuizSummaryOverviewFragment.TAG);
        if (fragment == null) {
            if (!this.mIsGeneratedQuiz) {
                fragment = GenericAKQuizSummaryOverviewFragment.newInstance(mCategoryId, mQuizId, mUserQuizId, mQuizListMode, mIsGeneratedQuiz);
            } else {
                // The generated variant also carries the level and the type ordinal read in
                // initArgsWithStartIntent.
                fragment = GenericAKQuizSummaryOverviewFragment.newInstance(mCategoryId, mQuizId, mUserQuizId, mQuizListMode, mIsGeneratedQuiz, levelQuiz, typeGeneratedQuiz.ordinal());
            }
            fragment.setLessonId(mLessonId);
            // A plain commit throws IllegalStateException if it is called after the activity state
            // has been saved.
            getSupportFragmentManager().beginTransaction().add(R.id.additionnalContent, fragment, QuizSummaryOverviewFragment.TAG).commit();
        }
        return fragment;
    }

    @Override
    protected void buildActionBarContent() {
        GAKActivityHelper.initToolbar( this, mToolbar, true );
    }

    @Override
    protected void onResume() {
        super.onResume();

        EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured( EntityAds.class );

        if ( entityAds != null ) {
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

    @Override
    protected void onStart() {
        super.onStart();
        GamificationDisplayManager.showNotAnnouncedTrophy(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // When home-as-up is disabled, the tap is consumed and nothing happens; if the
                // parent belongs to another task, the back stack is rebuilt, and otherwise the
                // parent extras are added before navigating up.
                if (this.mIsHomeAsUpEnabled) {
                    Intent upIntent;

                    if (this.mIsGeneratedQuiz)
                        upIntent = this.getGeneratedQuizParentActivityIntent();
                    else
                        upIntent = NavUtils.getParentActivityIntent(this);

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
        // Re-attaches the generated type ordinal and level under the keys that
        // GenericAKQuizSummaryDetailActivity writes, so that the detail screen gets back the
        // values this screen received.
        Intent i = IntentUtils.getGeneratedQuizDetailIntent(mCategoryId, mQuizId, mUserQuizId, false);
        i.putExtra("EXTRA_QUIZ_GENERATED_TYPE", this.typeGeneratedQuiz.ordinal());
        i.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_NAME_LEVEL_ID", this.levelQuiz);
        return i;
    }
}
