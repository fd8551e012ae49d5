package com.garrino.genericak.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.receivers.ProgressEventReceiver;
import com.garrino.genericak.utils.GAK_ScreenflowHelper;
import com.garrino.genericak.utils.PrefUtils;

/**
 * Launcher screen, showing the app icon and name. Starts the configured entities, reports the
 * launch, then hands over to the next screen of the launch flow and closes itself.
 */
public class GAKSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GAKActivityHelper.initContestTypeTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        GAKConfigurator.GAK_CONFIGURATOR.initConfiguredEntities();

        GenericAKApplication application = GenericAKApplication.getInstance();
        application.pingFacebook();
        application.getAdWordWrapper().reportFirstLaunchEvent();

        // The launch counter was incremented by the application at process start.
        sendBroadcast(ProgressEventReceiver.getAppLaunchEvent(PrefUtils.Global.getCurrentAppLaunchNumber()));

        startActivity(new Intent(this, GAK_ScreenflowHelper.getNextActivityAfterSplash()));
        finish();
    }
}
