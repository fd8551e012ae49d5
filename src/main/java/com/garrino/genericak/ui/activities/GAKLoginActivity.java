package com.garrino.genericak.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.api.DigiApi;
import com.garrino.api.userProfile.ws.model.User;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.login.EntityLogin;
import com.garrino.gak.entities.login.config.DataConfig;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.adapters.AdvantageLoginAdapter;
import com.garrino.genericak.utils.GAK_ScreenflowHelper;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Login step of the launch flow, shown only when the login entity is configured and the user is
 * not connected. Shows the entity's icon, title and advantages; the user signs in through the
 * account layer or skips, and both go on to the next screen of the flow.
 */
public class GAKLoginActivity extends AppCompatActivity {

    private Subscription mTokenSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GAKActivityHelper.initContestTypeTheme(this); // MUST be called BEFORE calling super.onCreate()
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initContent(GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityLogin.class).getConfig().getDataConfig());

        findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNextActivity();
            }
        });
    }

    private void initContent(DataConfig dataConfig) {
        ((ImageView) findViewById(R.id.image)).setImageResource(dataConfig.getIconResId());
        ((TextView) findViewById(R.id.title)).setText(dataConfig.getTitle());

        AdvantageLoginAdapter adapter = new AdvantageLoginAdapter();
        RecyclerView advantages = (RecyclerView) findViewById(R.id.recyclerView);
        advantages.setLayoutManager(new LinearLayoutManager(this));
        advantages.setAdapter(adapter);
        adapter.setData(dataConfig.getAdvantageSubscribeItems());
    }

    /**
     * Asks the account layer for a token, which shows the sign-in screen when no account is
     * connected. A failed or cancelled sign-in leaves this screen as it is.
     */
    private void signIn() {
        if (mTokenSubscription != null) {
            mTokenSubscription.unsubscribe();
        }
        mTokenSubscription = DigiApi.RxAuth.getToken(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<KeyCloakAccessToken>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable throwable) { }

                    @Override
                    public void onNext(KeyCloakAccessToken token) {
                        // Same full synchronize as ConnectionSwitch after a sign-in: the profile
                        // request is only triggered, its result and errors are ignored.
                        DigiApi.UserProfile
                                .me()
                                .subscribe(new Subscriber<User>() {
                                    @Override
                                    public void onCompleted() { }

                                    @Override
                                    public void onError(Throwable e) { }

                                    @Override
                                    public void onNext(User user) { }
                                });

                        startNextActivity();
                    }
                });
    }

    private void startNextActivity() {
        // A sign-in result arriving after a skip must not start the next screen twice.
        if (!isFinishing()) {
            startActivity(new Intent(this, GAK_ScreenflowHelper.getNextActivityAfterLogin()));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mTokenSubscription != null) {
            mTokenSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
