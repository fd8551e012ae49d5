/*
 * Builds the intents used for the project's web pages, for sharing the app, a quiz score or a
 * trophy as plain text, and for a review email. The sharing intents share one subject made of
 * sharing_app_title followed by app_name, and their text ends with sharing_app_url followed by the
 * package name, which forms the store link. Callers start these intents themselves; the review
 * intent is wrapped in a chooser by the drawer.
 */
package com.garrino.genericak.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garrino.genericak.R;

public class GenericAKIntentUtils  {

    public static Intent getGarriNoIntent(Context ctx) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // Opens the URL from R.string.url_garrino in whatever app handles VIEW for it.
        browserIntent.setData(Uri.parse(ctx.getString(R.string.url_garrino)));
        return browserIntent;
    }

    public static Intent getCyvivikIntent(Context ctx) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(ctx.getString(R.string.url_cyvivik)));
        return browserIntent;
    }

    public static Intent getShareSimulationIntent(Context ctx, int userScore, String contestNodeName) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.sharing_app_title) + ctx.getString(R.string.app_name));
        // sharing_quiz is formatted with the score, the contest node name and the app name, in
        // that order.
        sendIntent.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.sharing_quiz, userScore, contestNodeName, ctx.getString(R.string.app_name)) + ctx.getString(R.string.sharing_app_url) + ctx.getPackageName());
        return sendIntent;
    }

    public static Intent getShareApplicationIntent(Context ctx) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.sharing_app_title) + ctx.getString(R.string.app_name));
        // The current contest node's information sheet title is used when it is not empty;
        // otherwise the node's name is used. The rest of the text is the same in both cases.
        String warrantyPeriod = PrefUtils.Global.getCurrentContestNode().getInformationSheet().getTitle();
        if (!TextUtils.isEmpty(warrantyPeriod)) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.sharing_app_text, warrantyPeriod, ctx.getString(R.string.app_name)) + ctx.getString(R.string.sharing_app_url) + ctx.getPackageName());
        } else {
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    ctx.getString(R.string.sharing_app_text, PrefUtils.Global.getCurrentContestNode().getName(), ctx.getString(R.string.app_name)) + ctx.getString(R.string.sharing_app_url) + ctx.getPackageName());

        }
        return sendIntent;
    }

    public static Intent getShareTrophyIntent(Context ctx, String trophyName) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.sharing_app_title) + ctx.getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.sharing_trophy, trophyName, ctx.getString(R.string.app_name)) + ctx.getString(R.string.sharing_app_url) + ctx.getPackageName());
        return sendIntent;
    }

    public static Intent getOurApplicationsIntent(Context ctx) {
        Intent ourAppIntent = new Intent(Intent.ACTION_VIEW);
        ourAppIntent.setData(Uri.parse(ctx.getString(R.string.garrino_url)));
        return ourAppIntent;
    }

    public static Intent getReviewAppIntent(Context ctx) {

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.mail_object, ctx.getString(R.string.app_name)));
        // EXTRA_EMAIL takes an array of recipients, here the single address from resources, with
        // no body set.
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{ctx.getString(R.string.mail_address)});

        return send;
    }
}
