/*
 * Schedules the alarms that drive entity notifications from cron strings. Once per contest,
 * initNotificationEntity installs one alarm for each cron string of each configured description,
 * timed to that cron's first run after the contest selection date. Each alarm carries its cron
 * string, so NotificationAlarmReceiver can call installNextExecution to chain the following run,
 * counted from the current time. A cron parser, a cron descriptor and the AlarmManager are cached
 * in static fields, built on first use and dropped after the initial install.
 */
package com.garrino.gak.entities.notification.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.cronutils.descriptor.CronDescriptor;
import com.cronutils.model.Cron;
import com.cronutils.model.definition.CronDefinition;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.time.ExecutionTime;
import com.cronutils.parser.CronParser;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.notification.ConfigNotification;
import com.garrino.gak.entities.notification.config.NotificationDescription;
import com.garrino.genericak.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.joda.time.DateTime;

public class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getSimpleName();

    private static CronParser cronParser;
    private static CronDescriptor cronDescriptor;
    private static AlarmManager alarmManager;

    public static void initNotificationEntity(ConfigNotification config) {
        // The installed flag is set only after the alarms are built. An empty description list or
        // a missing selection date leaves it unset, so a later call tries again.
        if(!PrefUtils.ByContest.isNotificationInstalled()) {
            ArrayList<NotificationDescription> notificationDescriptions = config.getDataConfig().getPredefinedConfigArray();

            if (notificationDescriptions.size() > 0) {
                Date selectionDate = PrefUtils.Global.getContestSelectionDate();
                if (selectionDate != null) {
                    DateTime contestSelectionDayTime = new DateTime(selectionDate);
                    for (NotificationDescription description : notificationDescriptions) {
                        buildNotificationAlarms(description, contestSelectionDayTime);
                    }
                    PrefUtils.ByContest.setNotificationInstalled();

                    cleanCronUtilities();
                }
            }
        }
    }

    public static void installNextExecution(NotificationDescription description, String currentCronDefinition) {
        Date selectionDate = PrefUtils.Global.getContestSelectionDate();

        if (selectionDate != null) {
            ExecutionTime cronExecution = ExecutionTime.forCron(buildCron(currentCronDefinition));
            try {
                DateTime nowTime = new DateTime(new GregorianCalendar().getTime());
                // Example: with "0 9 * * * *" at 14:00, the next alarm falls at 09:00 the
                // following day.
                DateTime nextAlarmTime = cronExecution.nextExecution(nowTime);
                buildAlarmFor(description, nextAlarmTime.getMillis(), currentCronDefinition);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    private static void buildNotificationAlarms(NotificationDescription description, DateTime contestSelectionDayTime) {
        for(String cronDefinition : description.getCronTable()) {
            ExecutionTime cronExecution = ExecutionTime.forCron(buildCron(cronDefinition));

            try {
                // The count starts from the selection date rather than now, so the computed time
                // may already have passed.
                DateTime nextAlarmTime = cronExecution.nextExecution(contestSelectionDayTime);
                buildAlarmFor(description, nextAlarmTime.getMillis(), cronDefinition);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    private static Cron buildCron(String cronDefinition) {
        Cron cron = getParser().parse(cronDefinition);
        Log.d(TAG, "buildNotificationAlarms: " + getDescriptor().describe(cron));
        return cron;
    }

    private static void buildAlarmFor(NotificationDescription description, long nextAlarmTime, String cronDefinition) {
        PendingIntent pendingIntent = NotificationAlarmReceiver.buildIntent(description, cronDefinition);
        // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device when it is
        // due.
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, nextAlarmTime, pendingIntent);
    }

    private static CronDescriptor getDescriptor() {
        if(cronDescriptor == null){
            cronDescriptor = CronDescriptor.instance(getCurrentLocale());
        }

        return cronDescriptor;
    }

    private static Locale getCurrentLocale() {
        Configuration config = GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getResources().getConfiguration();
        // Android N and later expose a locale list whose first entry is the primary locale; older
        // versions have only the single locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    private static CronParser getParser() {
        if(cronParser == null){
            cronParser = new CronParser(buildCronParserConfig());
        }

        return cronParser;
    }

    private static CronDefinition buildCronParserConfig() {
        // Six space-separated fields, from minutes to year, with no seconds field. Day of week
        // accepts 0 to 7, with Monday as 1 and 7 mapped to 0, so both 0 and 7 mean Sunday. For
        // example, "30 9 * * 1 *" fires at 09:30 every Monday, and strict ranges reject values
        // such as hour 24.
        return CronDefinitionBuilder.defineCron()
                    .withMinutes().and()
                    .withHours().and()
                    .withDayOfMonth().and()
                    .withMonth().and()
                    .withDayOfWeek().withValidRange(0, 7).withMondayDoWValue(1).withIntMapping(7, 0).and()
                    .withYear().and()
                .enforceStrictRanges()
                .instance();
    }

    private static void cleanCronUtilities() {
        // Dropping the cached objects makes the next use rebuild them, and the descriptor then
        // picks up the locale in force at that time.
        cronParser = null;
        cronDescriptor = null;
        alarmManager = null;
    }

    public static AlarmManager getAlarmManager() {
        if(alarmManager == null){
            alarmManager = (AlarmManager) GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getSystemService(Context.ALARM_SERVICE);
        }

        return alarmManager;
    }
}
