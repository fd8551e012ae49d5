package com.cyvivik.feedget.rating.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.cyvivik.feedget.rating.R;
import com.garrino.api.DigiApi;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.rating.EntityRate;
import com.garrino.gak.entities.rating.RateConfig;
import com.garrino.gak.entities.rating.config.DataConfig;

import rx.functions.Action1;
import rx.functions.Actions;

/**
 * Started by CommentDialogFragment with the comment ("com.cyvivik.feedget.rating.EXTRA_COMMENTS"),
 * the user's mail ("com.cyvivik.feedget.rating.EXTRA_MAIL", may be empty) and the id of the comment
 * api ("com.cyvivik.esg.bachelor.EXTRA_ID_API"). Mails the comment and the user's mail through the
 * app's mail service to the rate entity's address, as the low-rating comment does.
 */
public class CommentService extends IntentService {

    private static final String TAG = CommentService.class.getSimpleName();

    public CommentService() {
        super(CommentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final DataConfig rate = ((RateConfig) GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityRate.class).getConfig()).getDataConfig();
        final String text = intent.getStringExtra("com.cyvivik.feedget.rating.EXTRA_COMMENTS")
                + "\n" + intent.getStringExtra("com.cyvivik.feedget.rating.EXTRA_MAIL");
        // Already on the service's worker thread: the call runs here, on subscribe.
        DigiApi.AKMail.sendMail(text, getString(R.string.mail_object, getString(R.string.app_name)),
                getString(R.string.reporter_sender_mail), getString(R.string.reporter_sender_name),
                rate.getMailRate(), rate.getMailNameRate())
                .subscribe(Actions.empty(), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.w(TAG, "comment not sent", e);
                    }
                });
    }
}
