/*
 * Extends the shared learning contract with this app's content authority and with builders and
 * readers for the URIs its learning provider serves. initAuthority must run first: it replaces the
 * inherited static authority, base URI and vendor prefix, and the nested CategoryTable builds its
 * CONTENT_URI from BASE_CONTENT_URI when that class is first loaded. Each builder adds path
 * segments and query parameters to a table URI, and the matching getter reads one parameter back
 * as a raw string. A getter returns null when its parameter is absent.
 */
package com.garrino.genericak.provider.learning;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class GenericAKLearningContract extends LearningContract {

    private static final String TAG = GenericAKLearningContract.class.getSimpleName();

    public static final String PATH_STATS = "stats";
    public static final String PATH_PATH = "path";
    public static final String PATH_AVERAGE_CATEGORY = "averageCategory";

    public static void initAuthority(Context context)
    {
        // The value comes from a string resource, so an empty resource is rejected here, before it
        // could form an authority-less content URI.
        String hostAuthority = context.getResources().getString(R.string.learningContractAuthority);
        if(hostAuthority.isEmpty())
        {
            throw new RuntimeException("You must define learningContractAuthority in gradle");
        }
        CONTENT_AUTHORITY = hostAuthority;
        BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
        // The vendor prefix uses the app package name, so each app that embeds this code gets its
        // own MIME type prefix.
        VENDOR_NAME = "/vnd." + context.getPackageName() + ".learning";
    }

    public static class CategoryTable extends LearningContract.CategoryTable {

        /**
         * Computed once, when the class is initialised, from whatever BASE_CONTENT_URI holds at
         * that moment, so initAuthority must have run before this class is first touched.
         */
        protected static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("category").build();

        public static final String PARAMS_MEDIA_POSITION = "mediaPosition";

        public static final String PARAMS_CATEGORY_MODE = "categoryMode";

        public static Uri buildPathCategoryUri(int mediaPosition) {
            return CONTENT_URI.buildUpon().appendPath(PATH_PATH)
                    .appendQueryParameter(PARAMS_MEDIA_POSITION, String.valueOf(mediaPosition)).build();
        }

        public static String getPositionMedia(Uri uri) {
            return uri.getQueryParameter(PARAMS_MEDIA_POSITION);
        }

        public static Uri buildCategoryUriWithParentId(int parentCategoryId, String categoryMode) {
            Uri.Builder builder = CONTENT_URI.buildUpon()
                    .appendQueryParameter("parentId", String.valueOf(parentCategoryId));
            if (!TextUtils.isEmpty(categoryMode)) {
                builder.appendQueryParameter(PARAMS_CATEGORY_MODE, categoryMode);
            }
            return builder.build();
        }

        public static String getSelectionCategoryMode(Uri uri) {
            return uri.getQueryParameter(PARAMS_CATEGORY_MODE);
        }

        public static Uri buildQuestionByCategoryUri() {
            return CONTENT_URI.buildUpon().appendPath("question").build();
        }

        /**
         * An SQL ORDER BY clause that names the quiz table, so it only works in queries that
         * include that table.
         */
        public static final String LEVEL_SORT = "quiz.level ASC";
    }

    public static class LessonTable extends LearningContract.LessonTable {

        // A levelId of -1 means no level filter
        public static Uri buildLessonOrderByQuizListUriWithCategoryId(int categoryId, int levelId) {
            // Reuses CategoryTable's protected CONTENT_URI, so lesson URIs live under the category
            // path.
            Uri.Builder uriBuilder = CategoryTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(categoryId))
                    .appendPath("lesson").appendPath("quiz");
            if (levelId != -1) {
                uriBuilder.appendQueryParameter("levelId", String.valueOf(levelId));
            }
            return uriBuilder.build();
        }
    }

    public static class QuizTable extends LearningContract.QuizTable {
        /**
         * The three builders share the user_quiz segment under the inherited quiz URI and differ
         * only in the last segment: stats, averageCategory or category.
         */
        public static Uri buildUserQuizStatsUri() {
            return CONTENT_URI.buildUpon().appendPath("user_quiz").
                    appendPath(PATH_STATS).build();
        }

        public static Uri buildUserQuizByCategoryStatsUri() {
            return CONTENT_URI.buildUpon().appendPath("user_quiz").
                    appendPath(PATH_AVERAGE_CATEGORY).build();
        }

        public static Uri buildUserQuizFinishedByCategory() {
            return CONTENT_URI.buildUpon().appendPath("user_quiz").
                    appendPath("category").build();
        }
    }

    public static class QuestionTable extends LearningContract.QuestionTable {

        public static final String PARAMS_ID_CATEGORY = "idCategory";
        public static final String PARAMS_RATE_QUESTION = "rateQuestion";
        public static final String PARAMS_LEVEL_QUESTION = "levelQuestion";

        /**
         * For quiz 7, 10 questions and category 3 the result is GeneratedQuizTable's URI plus
         * /7/question?nbQuestion=10&idCategory=3.
         */
        public static Uri buildQuestionUriWithGeneratedQuizIdAndCategoryId(int generatedQuizId, int nbQuestionToSelect, int categoryId) {
            Uri.Builder builder = LearningContract.GeneratedQuizTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(generatedQuizId))
                    .appendPath("question");
            appendNbQuestionParam(nbQuestionToSelect, builder);
            appendIdCategoryParam(categoryId, builder);
            return builder.build();
        }

        /**
         * Same path as the category variant, but it filters by level: the URI carries
         * levelQuestion in place of idCategory.
         */
        public static Uri buildQuestionUriWithGeneratedQuizIdAndLevelQuestion(int generatedQuizId, int nbQuestionToSelect, int levelQuestion) {
            Uri.Builder builder = LearningContract.GeneratedQuizTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(generatedQuizId))
                    .appendPath("question");
            appendNbQuestionParam(nbQuestionToSelect, builder);
            appendLevelQuestionParameter(levelQuestion, builder);
            return builder.build();
        }

        private static void appendIdCategoryParam(int categoryId, Uri.Builder builder) {
            builder.appendQueryParameter(PARAMS_ID_CATEGORY, String.valueOf(categoryId));
        }

        /**
         * The nbQuestion key is written as a literal and has no matching getter in this class.
         */
        private static void appendNbQuestionParam(int nbQuestionToSelect, Uri.Builder builder) {
            builder.appendQueryParameter("nbQuestion", String.valueOf(nbQuestionToSelect));
        }


        /**
         * Parameters are added in the order nbQuestion, idCategory, rateQuestion; the getters read
         * by name, so the order does not matter to them.
         */
        public static Uri buildQuestionUriWithGeneratedQuizIdAndCategoryIdAndRatingQuestion(int generatedQuizId, int nbQuestionToSelect, int categoryId, int rateQuestion) {
            Uri.Builder builder = LearningContract.GeneratedQuizTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(generatedQuizId))
                    .appendPath("question");
            appendNbQuestionParam(nbQuestionToSelect, builder);
            appendIdCategoryParam(categoryId, builder);
            appendRateQuestionParameter(rateQuestion, builder);
            return builder.build();
        }

        private static void appendRateQuestionParameter(int rateQuestion, Uri.Builder builder) {
            builder.appendQueryParameter(PARAMS_RATE_QUESTION, String.valueOf(rateQuestion));
        }

        /**
         * Although its argument is named rateQuestion, the value is written under
         * PARAMS_LEVEL_QUESTION.
         */
        private static void appendLevelQuestionParameter(int rateQuestion, Uri.Builder builder) {
            builder.appendQueryParameter(PARAMS_LEVEL_QUESTION, String.valueOf(rateQuestion));
        }

        /**
         * Each getter returns the raw string, or null when the parameter is missing, so the caller
         * has to parse numbers itself.
         */
        public static String getCategoryIdQuestion(Uri uri) {
            return uri.getQueryParameter(PARAMS_ID_CATEGORY);
        }

        public static String getRatingQuestion(Uri uri) {
            return uri.getQueryParameter(PARAMS_RATE_QUESTION);
        }

        public static String getLevelQuestion(Uri uri) {
            return uri.getQueryParameter(PARAMS_LEVEL_QUESTION);
        }
    }

    public static class GAKGeneratedQuizTable extends LearningContract.GeneratedQuizTable {

        /**
         * Ties on the first column are broken by ascending id, so rows come back in a stable
         * order.
         */
        public static final String DEFAULT_NB_QUESTION_SORT = "generated_quiz.nb_question, generated_quiz.id ASC";

        public static final String DEFAULT_NAME_SORT = "generated_quiz.name, generated_quiz.id ASC";
    }

    /**
     * Inherits the base user columns and adds PROGRESS through UserColumns; that column is created
     * by GenericAKUserLearningDatabase.
     */
    public static class UserTable extends LearningContract.UserTable implements GenericAKLearningContract.UserColumns{

    }

    protected interface UserColumns {
        String PROGRESS = "progress";
    }

    /**
     * Interface fields are implicitly public static final, so these are constant column names
     * callers can use for computed result columns.
     */
    public interface Alias {
        public String NB_LESSON = "nb_lesson";
        public String NB_QUIZ_ENDED = "nb_quiz_ended";
        public String NB_LESSON_READED = "nb_lesson_readed";
        public String TOTAL_RATE = "total_rate";
        public String NB_QUIZ_TOTAL = "nb_quiz_total";
        public String NB_QUIZ_PREMIUM = "nb_quiz_premium";
    }
}
