/*
 * Builds the uris of the learning content provider and parses them back. Each nested table exposes
 * a CONTENT_URI, builders that append ids, sub-paths and query parameters, and getters that read
 * those parts back by path segment index or parameter name. Builders and getters share the PARAM_
 * and PATH_ constants, so changing a path layout in a builder means changing the segment index in
 * its getter too. Mime types come from dirType and itemType. Several tables build on others, so
 * QuestionTable paths start from QuizTable or GeneratedQuizTable uris.
 */
package com.cyvivik.feedget.learning.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Uris, mime types and uri parsing helpers of the learning content provider.
 *
 * The nested tables build their CONTENT_URI from BASE_CONTENT_URI when they are loaded, so an
 * application changing the authority must do it before using any of them.
 */
public class LearningContract {

    /**
     * These are public and not final, and BASE_CONTENT_URI is computed from CONTENT_AUTHORITY only
     * once, at class load, so reassigning CONTENT_AUTHORITY later leaves BASE_CONTENT_URI
     * unchanged unless it is reassigned as well.
     */
    public static String CONTENT_AUTHORITY = "com.cyvivik.feedget.learning";
    public static Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    /**
     * Starts with a slash because it is appended directly after the Android base type. For
     * example, dirType("category") gives
     * vnd.android.cursor.dir/vnd.cyvivik.feedget.learning.category.
     */
    public static String VENDOR_NAME = "/vnd.cyvivik.feedget.learning";

    /**
     * Query parameter names shared by builders and getters; renaming one changes both the written
     * and the read uri.
     */
    protected static final String PARAM_PARENT_ID = "parentId";
    protected static final String PARAM_LEVEL_ID = "levelId";
    protected static final String PARAM_MODE = "mode";
    protected static final String PARAM_USER_QUIZ_ID = "userQuizId";
    protected static final String PARAM_GENERATED_QUIZ = "generatedQuiz";
    protected static final String PARAM_NB_QUESTION = "nbQuestion";

    /**
     * Path segments; several of them appear in more than one table, for example category under
     * media/category and quiz under category/#/quiz.
     */
    protected static final String PATH_CATEGORY = "category";
    protected static final String PATH_LESSON = "lesson";
    protected static final String PATH_QUIZ = "quiz";
    protected static final String PATH_USER_QUIZ = "user_quiz";
    protected static final String PATH_QUESTION = "question";
    protected static final String PATH_EXPLANATION = "explanation";
    protected static final String PATH_GENERATED_QUIZ = "generated_quiz";
    protected static final String PATH_MEDIA = "media";
    protected static final String PATH_USER = "user";
    protected static final String PATH_USER_CATEGORY = "user_category";
    protected static final String PATH_USER_LESSON = "user_lesson";
    protected static final String PATH_USER_QUESTION = "user_question";
    protected static final String PATH_USER_SUB_QUESTION = "user_sub_question";
    protected static final String PATH_USER_ANSWER = "user_answer";

    /**
     * Mime type for a list of rows, built from ContentResolver.CURSOR_DIR_BASE_TYPE.
     */
    protected static String dirType(String name) {
        return ContentResolver.CURSOR_DIR_BASE_TYPE + VENDOR_NAME + "." + name;
    }

    /**
     * Mime type for a single row, built from ContentResolver.CURSOR_ITEM_BASE_TYPE.
     */
    protected static String itemType(String name) {
        return ContentResolver.CURSOR_ITEM_BASE_TYPE + VENDOR_NAME + "." + name;
    }

    /**
     * Returns null instead of throwing when the uri has too few segments. The authority is not a
     * segment, so for category/12/explanation the segments are category, 12, explanation, and
     * index 1 gives "12"; for plain category, index 1 gives null.
     */
    private static String getSegment(Uri uri, int index) {
        return uri.getPathSegments().size() > index ? uri.getPathSegments().get(index) : null;
    }

    public static class CategoryTable {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORY).build();

        public static final String CONTENT_TYPE = dirType(PATH_CATEGORY);
        public static final String CONTENT_ITEM_TYPE = itemType(PATH_CATEGORY);

        /** category?parentId=X */
        public static Uri buildCategoryUriWithParentId(int parentId) {
            // The id is written as its decimal string; getParentId returns that string, or null
            // when the parameter is absent.
            return CONTENT_URI.buildUpon().appendQueryParameter(PARAM_PARENT_ID, String.valueOf(parentId)).build();
        }

        /** category?parentId=X&levelId=Y&mode=Z */
        public static Uri buildCategoryUriWithParentIdLevelAndMode(int parentId, int levelId, int mode) {
            // Appends the parameters in the order parentId, levelId, mode; for example (2, 1, 0)
            // gives category?parentId=2&levelId=1&mode=0.
            return CONTENT_URI.buildUpon().appendQueryParameter(PARAM_PARENT_ID, String.valueOf(parentId))
                    .appendQueryParameter(PARAM_LEVEL_ID, String.valueOf(levelId))
                    .appendQueryParameter(PARAM_MODE, String.valueOf(mode)).build();
        }

        /** category/# */
        public static Uri buildCategoryUriWithId(int categoryId) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(categoryId)).build();
        }

        /** category/#/explanation */
        public static Uri buildCategoryExplanationUriWithId(int categoryId) {
            // Builds on the id uri so the id stays at segment 1, for example
            // category/7/explanation, which getCategoryId still reads.
            return buildCategoryUriWithId(categoryId).buildUpon().appendPath(PATH_EXPLANATION).build();
        }

        /** Second path segment of category/#[/...] */
        public static String getCategoryId(Uri uri) {
            // The id comes back as an unparsed String, or null for the bare category uri.
            return getSegment(uri, 1);
        }

        public static String getParentId(Uri uri) {
            return uri.getQueryParameter(PARAM_PARENT_ID);
        }

        public static String getLevelId(Uri uri) {
            return uri.getQueryParameter(PARAM_LEVEL_ID);
        }
    }

    public static class LessonTable {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LESSON).build();

        public static final String CONTENT_TYPE = dirType(PATH_LESSON);
        public static final String CONTENT_ITEM_TYPE = itemType(PATH_LESSON);

        /** lesson */
        public static Uri buildLessonListUri() {
            // Returns the shared CONTENT_URI itself, which is fine because Uri values are
            // immutable.
            return CONTENT_URI;
        }

        /** lesson/# */
        public static Uri buildLessonUriWithId(int lessonId) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(lessonId)).build();
        }

        /** category/#/lesson */
        public static Uri buildLessonListUriWithCategoryId(int categoryId) {
            // For example 7 gives category/7/lesson; segment 0 is category, not lesson, so the
            // provider tells this shape apart from lesson/# by path.
            return CategoryTable.buildCategoryUriWithId(categoryId).buildUpon().appendPath(PATH_LESSON).build();
        }

        /** category/#/lesson?levelId=Y, a levelId of -1 adds no level filter */
        public static Uri buildLessonListUriWithCategoryId(int categoryId, int levelId) {
            Uri.Builder builder = buildLessonListUriWithCategoryId(categoryId).buildUpon();
            // -1 is the only value that skips the filter; 0 or any other value is appended as
            // levelId.
            if (levelId != -1) {
                builder.appendQueryParameter(PARAM_LEVEL_ID, String.valueOf(levelId));
            }
            return builder.build();
        }

        /** Second path segment: lesson id for lesson/#, category id for category/#/lesson */
        public static String getLessonId(Uri uri) {
            return getSegment(uri, 1);
        }

        /** Second path segment of category/#/lesson[/quiz] */
        public static String getCategoryId(Uri uri) {
            // Reads the same index as getLessonId, so the caller must already know which uri shape
            // it holds.
            return getSegment(uri, 1);
        }

        public static String getLevelId(Uri uri) {
            return uri.getQueryParameter(PARAM_LEVEL_ID);
        }
    }

    public static class QuizTable {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_QUIZ).build();

        public static final String CONTENT_TYPE = dirType(PATH_QUIZ);
        public static final String CONTENT_ITEM_TYPE = itemType(PATH_QUIZ);

        /** quiz */
        public static Uri buildQuizListUri() {
            return CONTENT_URI;
        }

        /** quiz/# */
        public static Uri buildQuizUriWithId(int quizId) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(quizId)).build();
        }

        /** quiz/#?userQuizId=Y */
        public static Uri buildQuizUriWithId(int quizId, int userQuizId) {
            // For example (3, 9) gives quiz/3?userQuizId=9; the id stays at segment 1 for
            // getQuizId.
            return buildQuizUriWithId(quizId).buildUpon()
                    .appendQueryParameter(PARAM_USER_QUIZ_ID, String.valueOf(userQuizId)).build();
        }

        /** category/#/quiz */
        public static Uri buildQuizListUriWithCategoryId(int categoryId) {
            // For example 4 gives category/4/quiz, so getCategoryId below reads "4".
            return CategoryTable.buildCategoryUriWithId(categoryId).buildUpon().appendPath(PATH_QUIZ).build();
        }

        /** category/#/quiz?levelId=Y, a levelId of -1 adds no level filter */
        public static Uri buildQuizListUriWithCategoryId(int categoryId, int levelId) {
            Uri.Builder builder = buildQuizListUriWithCategoryId(categoryId).buildUpon();
            if (levelId != -1) {
                builder.appendQueryParameter(PARAM_LEVEL_ID, String.valueOf(levelId));
            }
            return builder.build();
        }

        /** lesson/#/quiz?levelId=Y, a level of -1 adds no level filter */
        public static Uri buildQuizListUriWithLessonId(int lessonId, int level) {
            // The argument is named level but is written under levelId, so getLevelId reads it
            // back.
            Uri.Builder builder = LessonTable.buildLessonUriWithId(lessonId).buildUpon().appendPath(PATH_QUIZ);
            if (level != -1) {
                builder.appendQueryParameter(PARAM_LEVEL_ID, String.valueOf(level));
            }
            return builder.build();
        }

        /** quiz/#/user_quiz */
        public static Uri buildUserQuizListUriWithQuizId(int quizId) {
            // For example 3 gives quiz/3/user_quiz, so getQuizId still reads "3".
            return buildQuizUriWithId(quizId).buildUpon().appendPath(PATH_USER_QUIZ).build();
        }

        /** Adds generatedQuiz=true: the same uri then reads generated quizzes. */
        public static Uri makeGeneratedQuiz(Uri uri) {
            // Works on any uri and keeps its existing path and parameters. Calling it twice adds a
            // second generatedQuiz, which still reads as true.
            return uri.buildUpon().appendQueryParameter(PARAM_GENERATED_QUIZ, "true").build();
        }

        public static boolean isGeneratedQuizUri(Uri uri) {
            // Only the exact string "true" counts; a missing parameter gives null, and "TRUE"
            // gives false.
            return "true".equals(uri.getQueryParameter(PARAM_GENERATED_QUIZ));
        }

        /** Second path segment of quiz/#[/...] */
        public static String getQuizId(Uri uri) {
            // Shared by quiz/#, quiz/#?userQuizId=Y and quiz/#/user_quiz, which all keep the quiz
            // id at index 1.
            return getSegment(uri, 1);
        }

        public static String getUserQuizIdFromParam(Uri uri) {
            // Reads the same parameter name that QuestionTable writes, so it also works on
            // question uris.
            return uri.getQueryParameter(PARAM_USER_QUIZ_ID);
        }

        /** Second path segment of category/#/quiz */
        public static String getCategoryId(Uri uri) {
            // Same index as getQuizId and getLessonId; only the uri shape decides which id it is.
            return getSegment(uri, 1);
        }

        /** Second path segment of lesson/#/quiz */
        public static String getLessonId(Uri uri) {
            return getSegment(uri, 1);
        }

        public static String getLevelId(Uri uri) {
            // Returns the levelId string, or null when the list was built with -1.
            return uri.getQueryParameter(PARAM_LEVEL_ID);
        }
    }

    public static class QuestionTable {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_QUESTION).build();

        public static final String CONTENT_TYPE = dirType(PATH_QUESTION);
        public static final String CONTENT_ITEM_TYPE = itemType(PATH_QUESTION);

        /** question/#?userQuizId=Y */
        public static Uri buildQuestionUriWithId(int questionId, int userQuizId) {
            // For example (8, 2) gives question/8?userQuizId=2.
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(questionId))
                    .appendQueryParameter(PARAM_USER_QUIZ_ID, String.valueOf(userQuizId)).build();
        }

        /** quiz/#/question?userQuizId=Y, give it to QuizTable.makeGeneratedQuiz for a generated quiz */
        public static Uri buildQuestionListUriWithQuizId(int quizId, int userQuizId) {
            // For example (4, 2) gives quiz/4/question?userQuizId=2, and the quiz id sits at
            // segment 1.
            return QuizTable.buildQuizUriWithId(quizId).buildUpon().appendPath(PATH_QUESTION)
                    .appendQueryParameter(PARAM_USER_QUIZ_ID, String.valueOf(userQuizId)).build();
        }

        /** generated_quiz/#/question */
        public static Uri buildQuestionUriWithGeneratedQuizId(int generatedQuizId) {
            // For example 5 gives generated_quiz/5/question.
            return GeneratedQuizTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(generatedQuizId))
                    .appendPath(PATH_QUESTION).build();
        }

        /** generated_quiz/#/question?nbQuestion=N */
        public static Uri buildQuestionUriWithGeneratedQuizId(int generatedQuizId, int nbQuestionToSelect) {
            // For example (5, 10) gives generated_quiz/5/question?nbQuestion=10.
            return buildQuestionUriWithGeneratedQuizId(generatedQuizId).buildUpon()
                    .appendQueryParameter(PARAM_NB_QUESTION, String.valueOf(nbQuestionToSelect)).build();
        }

        /** Second path segment: question id for question/#, quiz id for quiz/#/question */
        public static String getQuestionId(Uri uri) {
            return getSegment(uri, 1);
        }

        /** Second path segment of generated_quiz/#/question */
        public static String getGeneratedQuizId(Uri uri) {
            // Also index 1, matching the generated_quiz/#/question layout built above.
            return getSegment(uri, 1);
        }

        public static String getNbQuestionToSelect(Uri uri) {
            // Returns the count as an unparsed String, or null when the short form was used.
            return uri.getQueryParameter(PARAM_NB_QUESTION);
        }
    }

    public static class ExplanationTable {

        /**
         * No CONTENT_URI here: explanation lists hang under a question path, and category
         * explanations under a category path.
         */
        public static final String CONTENT_TYPE = dirType(PATH_EXPLANATION);

        /** question/#/explanation */
        public static Uri buildExplanationListUriWithQuestionId(int questionId) {
            // For example 8 gives question/8/explanation.
            return QuestionTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(questionId))
                    .appendPath(PATH_EXPLANATION).build();
        }
    }

    public static class GeneratedQuizTable {

        /**
         * Root of the generated_quiz uris built in QuestionTable and GeneratedQuizQuestionTable.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GENERATED_QUIZ).build();
    }

    public static class GeneratedQuizQuestionTable {

        /**
         * The type name is a literal, not a PATH_ constant, because no path segment of this name
         * is built here.
         */
        public static final String CONTENT_TYPE = dirType("generated_quiz_question");

        /** generated_quiz/#/user_quiz/#/question */
        public static Uri buildGeneratedQuizQuestionListUriWithGeneratedQuizId(int generatedQuizId, int userQuizId) {
            // For example (5, 9) gives generated_quiz/5/user_quiz/9/question, with segments
            // generated_quiz, 5, user_quiz, 9, question.
            return GeneratedQuizTable.CONTENT_URI.buildUpon().appendPath(String.valueOf(generatedQuizId))
                    .appendPath(PATH_USER_QUIZ).appendPath(String.valueOf(userQuizId))
                    .appendPath(PATH_QUESTION).build();
        }

        /** Second path segment of generated_quiz/#/user_quiz/#/question */
        public static String getGeneratedQuizId(Uri uri) {
            // Index 1 holds the generated quiz id in the layout built above.
            return getSegment(uri, 1);
        }

        /** Fourth path segment of generated_quiz/#/user_quiz/#/question */
        public static String getUserQuizId(Uri uri) {
            // Index 3 holds the user quiz id, after generated_quiz, the id and user_quiz.
            return getSegment(uri, 3);
        }
    }

    public static class MediaTable {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MEDIA).build();

        public static final String CONTENT_TYPE = dirType(PATH_MEDIA);
        public static final String CONTENT_ITEM_TYPE = itemType(PATH_MEDIA);

        /** media */
        public static Uri buildMediasListUri() {
            // Returns the shared CONTENT_URI itself.
            return CONTENT_URI;
        }

        /** media/# */
        public static Uri buildMediaUriWithId(int mediaId) {
            // For example 6 gives media/6.
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(mediaId)).build();
        }

        /** media/category */
        public static Uri buildCategoriesMediasListUri() {
            // media/category has the same depth as media/#, so getMediaId on it returns
            // "category".
            return CONTENT_URI.buildUpon().appendPath(PATH_CATEGORY).build();
        }

        /** media/lesson */
        public static Uri buildLessonsMediasListUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_LESSON).build();
        }

        /** media/quiz */
        public static Uri buildAllQuizMediasListUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_QUIZ).build();
        }

        /** media/quiz/#, with generatedQuiz=true for a generated quiz */
        public static Uri buildQuizMediasListUriWithQuizId(int quizId, boolean isGenerated) {
            // For example (4, true) gives media/quiz/4?generatedQuiz=true.
            Uri uri = buildAllQuizMediasListUri().buildUpon().appendPath(String.valueOf(quizId)).build();
            return isGenerated ? QuizTable.makeGeneratedQuiz(uri) : uri;
        }

        /** Second path segment of media/# */
        public static String getMediaId(Uri uri) {
            // Returns the segment unparsed, which may not be numeric for media/category or
            // media/lesson.
            return getSegment(uri, 1);
        }

        /** Third path segment of media/quiz/# */
        public static String getQuizId(Uri uri) {
            // Index 2, because media and quiz take segments 0 and 1.
            return getSegment(uri, 2);
        }
    }

    /**
     * Implements BaseColumns so _ID, the standard "_id" column, is available; User.createUser
     * inserts _ID and NAME.
     */
    public static class UserTable implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER).build();

        public static final String CONTENT_TYPE = dirType(PATH_USER);
        public static final String CONTENT_ITEM_TYPE = itemType(PATH_USER);

        /**
         * Column name for the user's display name.
         */
        public static final String NAME = "name";

        /** user/# */
        public static Uri buildUserUriWithId(int userId) {
            // For example 3 gives user/3, read back by getUserId.
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(userId)).build();
        }

        public static String getUserId(Uri uri) {
            // Returns null for the bare user uri.
            return getSegment(uri, 1);
        }
    }

    /** Rows of user_quiz; user_quiz/# is the row whose user_quiz_id is # */
    public static class UserQuizTable {

        /**
         * Base of user_quiz uris; QuizTable.buildUserQuizListUriWithQuizId builds a different,
         * quiz-scoped shape.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_QUIZ).build();

        public static final String CONTENT_TYPE = dirType(PATH_USER_QUIZ);

        public static Uri buildUserQuizUriWithId(int userQuizId) {
            // For example 9 gives user_quiz/9.
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(userQuizId)).build();
        }

        public static String getUserQuizId(Uri uri) {
            // Reads index 1, the id written by buildUserQuizUriWithId.
            return getSegment(uri, 1);
        }
    }

    /** Rows of user_category */
    public static class UserCategoryTable {

        /**
         * List-only table: only a base uri and a dir type, with no item type or id builders.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_CATEGORY).build();

        public static final String CONTENT_TYPE = dirType(PATH_USER_CATEGORY);
    }

    /** Rows of user_lesson */
    public static class UserLessonTable {

        /**
         * Same layout as UserCategoryTable: a base uri and a dir type only.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_LESSON).build();

        public static final String CONTENT_TYPE = dirType(PATH_USER_LESSON);
    }

    /** Rows of user_question */
    public static class UserQuestionTable {

        /**
         * Base uri of user question rows, with no id builders.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_QUESTION).build();

        public static final String CONTENT_TYPE = dirType(PATH_USER_QUESTION);
    }

    /** Rows of user_sub_question */
    public static class UserSubQuestionTable {

        /**
         * Base uri of user sub question rows, with no id builders.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_SUB_QUESTION).build();

        public static final String CONTENT_TYPE = dirType(PATH_USER_SUB_QUESTION);
    }

    /** Rows of user_answer */
    public static class UserAnswerTable {

        /**
         * Base uri of user answer rows, under which UserAnswer states are stored.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_ANSWER).build();

        /**
         * Dir type only; no item type is declared for single user answer rows.
         */
        public static final String CONTENT_TYPE = dirType(PATH_USER_ANSWER);
    }
}
