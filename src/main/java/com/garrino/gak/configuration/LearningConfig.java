/*
 * Reads the learning section of the contest theme: resource ids for the database, assets, lesson,
 * three quiz variants and a reporter. All of them come from the style that the themed context's
 * learningConfig attribute references. parse only stores the ids. Each sub-config is parsed on its
 * first getter call and then cached in this instance, which GAKConfigurator drops when the contest
 * changes.
 */
package com.garrino.gak.configuration;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.learning.AssetsConfig;
import com.garrino.gak.configuration.learning.DatabaseConfig;
import com.garrino.gak.configuration.learning.LessonConfig;
import com.garrino.gak.configuration.learning.QuizConfig;
import com.garrino.gak.configuration.learning.ReporterConfig;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class LearningConfig
{
    /**
     * Each id and field pair holds the resource id read in parse and the sub-config built from it
     * on demand; a null field means it has not been parsed yet.
     */
    private int databaseConfigId;
    private DatabaseConfig databaseConfig;

    private int assetsConfigId;
    private AssetsConfig assetsConfig;

    private int lessonConfigId;
    private LessonConfig lessonConfig;

    private int quizStandardConfigId;
    private QuizConfig quizStandardConfig;

    private int quizGeneratedConfigId;
    private QuizConfig quizGeneratedConfig;

    private int quizSummaryConfigId;
    private QuizConfig quizSummaryConfig;

    private int reporterConfigId;
    private ReporterConfig reporterConfig;

    private LearningConfig()
    { }

    public static LearningConfig parse()
    {
        LearningConfig result = new LearningConfig();

        TypedArray typedArray = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(null, R.styleable.LearningConfig, R.attr.learningConfig, 0);

        // Database, assets, standard quiz and summary quiz ids go through needResourceId with a
        // path label. Lesson, generated quiz and reporter are read directly with fallback
        // defaults.
        result.databaseConfigId = ConfigHelper.needResourceId(typedArray, R.styleable.LearningConfig_databaseConfig, "LearningConfig > databaseConfig");
        result.assetsConfigId = ConfigHelper.needResourceId(typedArray, R.styleable.LearningConfig_assetsConfig, "LearningConfig > assetsConfig");
        // Lesson falls back to 0, while generated quiz and reporter fall back to -1.
        // hasReporterConfig tests the -1 sentinel, so changing that default changes its answer.
        result.lessonConfigId = typedArray.getResourceId(R.styleable.LearningConfig_lessonConfig, 0);
        result.quizStandardConfigId = ConfigHelper.needResourceId(typedArray, R.styleable.LearningConfig_quizConfig_standard, "LearningConfig > quizConfig.standard");
        result.quizGeneratedConfigId = typedArray.getResourceId(R.styleable.LearningConfig_quizConfig_generated, -1);
        result.quizSummaryConfigId = ConfigHelper.needResourceId(typedArray, R.styleable.LearningConfig_quizConfig_summary, "LearningConfig > quizConfig.summary");
        result.reporterConfigId = typedArray.getResourceId(R.styleable.LearningConfig_reporterConfig, -1);

        typedArray.recycle();
        return result;
    }

    public DatabaseConfig getDatabaseConfig()
    {
        if (databaseConfig == null)
            databaseConfig = DatabaseConfig.parse(databaseConfigId);
        return databaseConfig;
    }

    public AssetsConfig getAssetsConfig()
    {
        if (assetsConfig == null)
            assetsConfig = AssetsConfig.parse(assetsConfigId);
        return assetsConfig;
    }

    /**
     * Parses whatever id was stored, including the 0 fallback.
     */
    public LessonConfig getLessonConfig()
    {
        if (lessonConfig == null)
            lessonConfig = LessonConfig.parse(lessonConfigId);
        return lessonConfig;
    }

    /**
     * Passes R.attr.quizConfig_standard as the second argument; the generated and summary getters
     * below pass that same attribute.
     */
    public QuizConfig getQuizStandardConfig()
    {
        if (quizStandardConfig == null)
            quizStandardConfig = QuizConfig.parse(quizStandardConfigId, R.attr.quizConfig_standard);
        return quizStandardConfig;
    }

    /**
     * With no generated quiz set in the theme, this parses the -1 fallback id.
     */
    public QuizConfig getQuizGeneratedConfig()
    {
        if (quizGeneratedConfig == null)
            quizGeneratedConfig = QuizConfig.parse(quizGeneratedConfigId, R.attr.quizConfig_standard);
        return quizGeneratedConfig;
    }

    public QuizConfig getQuizSummaryConfig()
    {
        if (quizSummaryConfig == null)
            quizSummaryConfig = QuizConfig.parse(quizSummaryConfigId, R.attr.quizConfig_standard);
        return quizSummaryConfig;
    }

    /**
     * Callers can check hasReporterConfig first, since the stored id may be the -1 fallback.
     */
    public ReporterConfig getReporterConfig()
    {
        if (reporterConfig == null)
            reporterConfig = ReporterConfig.parse(reporterConfigId);
        return reporterConfig;
    }

    /**
     * True when the theme set a reporter resource, meaning the id differs from the -1 default.
     */
    public boolean hasReporterConfig()
    {
        return reporterConfigId != -1;
    }
}
