package com.cyvivik.feedget.learning.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.cyvivik.feedget.learning.R;

/**
 * Base of the learning screens. Setting the content view looks up the toolbar and builds the
 * action bar. onApplicationStart is called when the first of these activities starts while none
 * was started, except across a configuration change.
 */
public class GenericActivity extends AppCompatActivity {

    private static int sStartedActivityCount = 0;
    private static boolean sIsChangingConfigurations = false;

    protected Toolbar mToolbar;
    protected boolean mIsHomeAsUpEnabled = true;

    private boolean mIsActivityOnPause = false;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        buildActionBarContent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsActivityOnPause = false;

        if (sStartedActivityCount == 0 && !sIsChangingConfigurations) {
            onApplicationStart();
        }
        sStartedActivityCount++;
        sIsChangingConfigurations = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActivityOnPause = false;
    }

    @Override
    protected void onPause() {
        mIsActivityOnPause = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sStartedActivityCount--;
        sIsChangingConfigurations = isChangingConfigurations();
    }

    /**
     * Called from onStart when the application comes back to the foreground.
     */
    protected void onApplicationStart() {
    }

    /**
     * True from onPause until the next onStart or onResume.
     */
    public boolean isActivityOnPause() {
        return mIsActivityOnPause;
    }

    public void setRefreshingState(boolean refreshing) {
        setSupportProgressBarIndeterminateVisibility(refreshing);
    }

    protected void buildActionBarContent() {
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(mIsHomeAsUpEnabled);
        }
    }

    /**
     * Without a parent activity in the manifest, up closes the screen.
     */
    protected void navigateUp() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent == null) {
            finish();
        } else if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            navigateUpRecreatingBackStack(addParentExtrasAndGetIntent(upIntent));
        } else {
            navigateUpTo(this, addParentExtrasAndGetIntent(upIntent));
        }
    }

    /**
     * Hook to put in the parent intent what the parent screen needs to be rebuilt.
     */
    protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {
        return parentIntent;
    }

    /**
     * The parent is not in this task: a new task is built from the parent's own parent chain.
     */
    protected void navigateUpRecreatingBackStack(Intent upIntent) {
        TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(upIntent)
                .startActivities();
        finish();
    }

    protected void navigateUpTo(Activity activity, Intent upIntent) {
        NavUtils.navigateUpTo(activity, upIntent);
    }
}
