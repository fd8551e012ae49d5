package com.cyvivik.feedget.rating.services;

import android.app.IntentService;
import android.content.Intent;

/**
 * Started by CommentDialogFragment with the comment ("com.cyvivik.feedget.rating.EXTRA_COMMENTS"),
 * the user's mail ("com.cyvivik.feedget.rating.EXTRA_MAIL", may be empty) and the id of the comment
 * api ("com.cyvivik.esg.bachelor.EXTRA_ID_API"). The comment web service of that api is not part
 * of this application, so the comment is not sent anywhere.
 */
public class CommentService extends IntentService {

    public CommentService() {
        super(CommentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
