/*
 * Reads the content-report settings from a style resource: a required contact mail and display
 * name, a scope flag value, and the reason lists for each scope that flag value enables. The has
 * methods let callers test whether reporting is configured and for which scope.
 */
package com.garrino.gak.configuration.learning;

import android.content.res.TypedArray;
import android.text.TextUtils;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.GenericAKUtils;

import java.util.ArrayList;

public class ReporterConfig {

    /**
     * Scope flags 2 and 1 are distinct bits, so one activationScope value can carry both.
     */
    public static final int QUIZ_SCOPE = 2;
    public static final int LESSON_SCOPE = 1;

    private String mail;
    private String mailName;
    private int activationScope;
    private ArrayList<String> reporterQuizReason;
    private ArrayList<String> reporterLessonReason;

    private ReporterConfig() {}

    public static ReporterConfig parse(int resId) {
        ReporterConfig reporterConfig = new ReporterConfig();

        TypedArray ta = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(resId, R.styleable.LearningConfig_ReporterConfig);

        reporterConfig.mail = ConfigHelper.needString(ta, R.styleable.LearningConfig_ReporterConfig_mail,
                "LearningConfig > ReporterConfig > mail");

        reporterConfig.mailName = ConfigHelper.needString(ta, R.styleable.LearningConfig_ReporterConfig_mailName,
                "LearningConfig > ReporterConfig > mailName");

        reporterConfig.activationScope = ConfigHelper.needInt(ta, R.styleable.LearningConfig_ReporterConfig_activationScope,
                "LearningConfig > ReporterConfig > activationScope flags");

        // Reason lists are required only for an enabled scope; for a disabled one the list is not
        // read and its field stays null.
        if (GenericAKUtils.needParameter(reporterConfig.activationScope, QUIZ_SCOPE)) {
            reporterConfig.reporterQuizReason = ConfigHelper.needStringArray(ta, R.styleable.LearningConfig_ReporterConfig_reporterQuizReason,
                    "LearningConfig > ReporterConfig > reporterQuizReason");
        }

        if (GenericAKUtils.needParameter(reporterConfig.activationScope, LESSON_SCOPE)) {
            reporterConfig.reporterLessonReason = ConfigHelper.needStringArray(ta, R.styleable.LearningConfig_ReporterConfig_reporterLessonReason,
                    "LearningConfig > ReporterConfig > reporterLessonReason");
        }

        ta.recycle();

        return reporterConfig;
    }

    public String getMail() {
        return mail;
    }

    public String getMailName() {
        return mailName;
    }

    public int getActivationScope() {
        return activationScope;
    }

    /**
     * Returns null unless the quiz scope was enabled at parse time.
     */
    public ArrayList<String> getReporterQuizReason() {
        return reporterQuizReason;
    }

    /**
     * Returns null unless the lesson scope was enabled at parse time.
     */
    public ArrayList<String> getReporterLessonReason() {
        return reporterLessonReason;
    }

    public boolean hasReporterConfig() {
        // TextUtils.isEmpty treats both null and an empty string as no mail.
        return !TextUtils.isEmpty(mail);
    }

    public boolean hasLessonScope() {
        // Makes the same check as parse, so this is true exactly when the lesson reason list was
        // requested at parse time.
        return GenericAKUtils.needParameter(getActivationScope(), LESSON_SCOPE);
    }

    public boolean hasQuizScope() {
        return GenericAKUtils.needParameter(getActivationScope(), QUIZ_SCOPE);
    }

}
