/*
 * Turns scheduled alarms into user notifications. buildIntent, called by NotificationHelper, wraps
 * a description's id name and cron string into a broadcast PendingIntent. When the alarm fires,
 * onReceive finds the configured description with that id name and posts its notification. For
 * repeatable descriptions it then asks NotificationHelper to schedule the next run from the cron
 * string carried in the intent's action. The receiver reads the app context and entity config from
 * the shared GAKConfigurator, so it supplies that context before reading anything else.
 */
package com.garrino.gak.entities.notification.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.notification.EntityNotification;
import com.garrino.gak.entities.notification.config.NotificationDescription;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKSplashActivity;

public class NotificationAlarmReceiver extends BroadcastReceiver {
    public static final String TAG = NotificationAlarmReceiver.class.getSimpleName();

    private static final String KEY_NOTIFICATION_NAME_ID = "KEY_NOTIFICATION_NAME_ID";
    /**
     * Shared by every notification posted here, so a new one replaces whichever is still shown
     * instead of stacking up.
     */
    private static final int DEFINED_NOTIFICATION_ID = 42;

    public static PendingIntent buildIntent(NotificationDescription description, String cronDefinition) {
        Context mContext = GAKConfigurator.GAK_CONFIGURATOR.getAppContext();
        Intent intent = new Intent(mContext, NotificationAlarmReceiver.class);
        // The id name travels as an extra, and onReceive matches it against the configured
        // descriptions.
        intent.putExtra(KEY_NOTIFICATION_NAME_ID, description.getIdName());
        // PendingIntent matching ignores extras but compares the action and categories. Each
        // description and cron string pair therefore gets its own alarm, and reusing a pair replaces
        // the earlier one.
        intent.setAction(cronDefinition);
        intent.addCategory(description.getIdName());
        return PendingIntent.getBroadcast(mContext, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String notificationNameId = intent.getExtras().getString(KEY_NOTIFICATION_NAME_ID);
        if(!TextUtils.isEmpty(notificationNameId)) {
            // sendNotification and NotificationHelper read the app context from the configurator,
            // so it is refreshed from the receiver's context before either runs.
            GAKConfigurator.GAK_CONFIGURATOR.provideAppContext(context);
            EntityNotification entityNotification = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityNotification.class);
            if(entityNotification != null) {
                for(NotificationDescription notificationDescription : entityNotification.getConfig().getDataConfig().getPredefinedConfigArray()) {
                    // Only the first description with a matching id name is used; the break below
                    // skips any later duplicate.
                    if(TextUtils.equals(notificationNameId, notificationDescription.getIdName())) {
                        sendNotification(notificationDescription);

                        if(notificationDescription.getCanRepeat()) {
                            // The action still holds the cron string set in buildIntent, so the
                            // same schedule is reused for the following alarm.
                            String currentCronDefinition = intent.getAction();
                            NotificationHelper.installNextExecution(notificationDescription, currentCronDefinition);
                        }

                        break;
                    }
                }
            }
        }
    }

    private void sendNotification(NotificationDescription description) {
        Notification notification = buildNotification(description);

        NotificationManager notificationManager = (NotificationManager) GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(DEFINED_NOTIFICATION_ID, notification);
    }

    private Notification buildNotification(NotificationDescription description) {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(GAKConfigurator.GAK_CONFIGURATOR.getAppContext());

        CharSequence title = description.getTitle();
        // A null or empty title falls back to the application's label.
        if (TextUtils.isEmpty(title)) {
            title = GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getString(
                    GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getApplicationInfo().labelRes);
        }

        int icon = description.getIconId();
        // A value of -1 from getIconId marks a missing icon and selects the library's default
        // drawable.
        if(icon == -1) {
            icon = R.drawable.ic_notification;
        }

        notificationBuilder
                .setContentText(description.getContent())
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentIntent(buildStartAppIntent())
                .setAutoCancel(true);
        return notificationBuilder.build();
    }

    private PendingIntent buildStartAppIntent() {
        Intent onPressIntent = new Intent(GAKConfigurator.GAK_CONFIGURATOR.getAppContext(), GAKSplashActivity.class);
        onPressIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(GAKConfigurator.GAK_CONFIGURATOR.getAppContext(), 0, onPressIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }


}
