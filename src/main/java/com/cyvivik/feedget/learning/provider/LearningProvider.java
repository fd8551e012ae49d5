/*
 * Serves the learning content and the learner's progress: each uri is matched to a code, the code
 * is turned into a table or join with where clauses, and the request runs on the one handle that
 * mDatabase gives for both databases. A read goes query, buildSelectSelection and its helper
 * builders, SelectBuilder.query, then manageNotificationUri. Inserts go through the private insert
 * switch; updates and deletes go through buildSimpleEditSelection; all three then call
 * notifyUriWhenEdit. Rows of user tables are scoped to the current user by addUserClause or
 * putCurrentUserIfAbsent, both reading getCurrentUserId. sUriMatcher is static and set in
 * onCreate, so every other entry point needs onCreate to have run first.
 */
package com.cyvivik.feedget.learning.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cyvivik.feedget.databaseutils.EditRequestBuilder;
import com.cyvivik.feedget.databaseutils.Join;
import com.cyvivik.feedget.databaseutils.RequestBuilder;
import com.cyvivik.feedget.databaseutils.SelectBuilder;
import com.cyvivik.feedget.databaseutils.Table;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.databases.LearningDatabase;
import com.cyvivik.feedget.learning.databases.UserLearningDatabase;

import java.util.ArrayList;

/**
 * Content provider of the learning content (categories, lessons, quizzes, questions, medias) and
 * of the learner's data. Every query runs on one connection holding both databases, see
 * {@link LearningDatabase}.
 */
public class LearningProvider extends ContentProvider {

    /**
     * Schema version of the content database, passed to LearningDatabase together with the version
     * of the user database.
     */
    protected static final int DATABASE_VERSION = 1;

    /**
     * Match codes returned by sUriMatcher. Each resource takes its own block of hundreds. The
     * values must stay distinct, because the switch statements use them as case labels and a
     * duplicate would not compile.
     */
    protected static final int CATEGORY = 100;
    protected static final int CATEGORY_ID = 101;
    protected static final int CATEGORY_ID_LESSON = 102;
    protected static final int CATEGORY_ID_QUIZ = 103;
    protected static final int CATEGORY_ID_EXPLANATION = 104;

    /**
     * Quiz codes. A quiz uri may be marked as a generated quiz; that mark is read separately by
     * isGeneratedQuizUri and is not encoded in the match code.
     */
    protected static final int QUIZ = 200;
    protected static final int QUIZ_ID = 201;
    protected static final int QUIZ_ID_USER_QUIZ = 202;
    protected static final int QUIZ_ID_QUESTION = 203;

    protected static final int LESSON = 300;
    protected static final int LESSON_ID = 301;
    protected static final int LESSON_ID_QUIZ = 302;

    protected static final int QUESTION_ID = 400;
    protected static final int QUESTION_ID_EXPLANATION = 401;

    /**
     * The generated quiz codes start at 501; no uri is registered for 500.
     */
    protected static final int GENERATED_QUIZ_ID_QUESTION = 501;
    protected static final int GENERATED_QUIZ_QUESTION = 502;

    /**
     * Media codes: all medias, one media, the medias of every category, lesson or quiz, and the
     * medias of one quiz.
     */
    protected static final int MEDIA = 600;
    protected static final int MEDIA_ID = 601;
    protected static final int MEDIA_CATEGORY = 602;
    protected static final int MEDIA_LESSON = 603;
    protected static final int MEDIA_QUIZ = 604;
    protected static final int MEDIA_QUIZ_ID = 605;

    protected static final int USER = 700;
    protected static final int USER_ID = 701;

    /**
     * User-progress codes. They are spaced by ten within the 800 block.
     */
    protected static final int USER_QUIZ = 800;
    protected static final int USER_QUIZ_ID = 801;
    protected static final int USER_CATEGORY = 810;
    protected static final int USER_LESSON = 820;
    protected static final int USER_QUESTION = 830;
    protected static final int USER_SUB_QUESTION = 840;
    protected static final int USER_ANSWER = 850;

    /**
     * User tables holding rows of a user quiz, deleted with it.
     */
    private static final String[] USER_QUIZ_CHILD_TABLES = {
            "generated_quiz_question", "user_question", "user_sub_question", "user_answer"};

    /**
     * Static and rebuilt on each onCreate. getType, query, insert, update and delete all read it,
     * so they fail until onCreate has set it.
     */
    protected static UriMatcher sUriMatcher;

    /**
     * Source of the database handle shared by every read and edit; see getReadableDatabase and
     * getWritableDatabase.
     */
    protected LearningDatabase mDatabase;

    @Override
    public boolean onCreate() {
        // The database is obtained before the matcher is built. Both schema versions are passed
        // because one connection serves both databases.
        mDatabase = LearningDatabase.getInstance(getContext(), DATABASE_VERSION, UserLearningDatabase.DATABASE_VERSION);
        sUriMatcher = buildUriMatcher(LearningContract.CONTENT_AUTHORITY);
        // Returning true tells the platform that the provider loaded.
        return true;
    }

    /**
     * A '#' segment only matches digits, so "media/category" cannot be taken for "media/#". Uris
     * outside the table match NO_MATCH (-1), which falls to the default branch of each switch.
     */
    protected UriMatcher buildUriMatcher(String authority) {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "category", CATEGORY);
        matcher.addURI(authority, "category/#", CATEGORY_ID);
        matcher.addURI(authority, "category/#/lesson", CATEGORY_ID_LESSON);
        matcher.addURI(authority, "category/#/quiz", CATEGORY_ID_QUIZ);
        matcher.addURI(authority, "category/#/explanation", CATEGORY_ID_EXPLANATION);
        matcher.addURI(authority, "quiz", QUIZ);
        matcher.addURI(authority, "quiz/#", QUIZ_ID);
        matcher.addURI(authority, "quiz/#/user_quiz", QUIZ_ID_USER_QUIZ);
        matcher.addURI(authority, "quiz/#/question", QUIZ_ID_QUESTION);
        matcher.addURI(authority, "lesson", LESSON);
        matcher.addURI(authority, "lesson/#", LESSON_ID);
        matcher.addURI(authority, "lesson/#/quiz", LESSON_ID_QUIZ);
        matcher.addURI(authority, "question/#", QUESTION_ID);
        matcher.addURI(authority, "question/#/explanation", QUESTION_ID_EXPLANATION);
        matcher.addURI(authority, "generated_quiz/#/question", GENERATED_QUIZ_ID_QUESTION);
        // Carries two ids: the generated quiz first, then the user quiz whose picked questions are
        // addressed.
        matcher.addURI(authority, "generated_quiz/#/user_quiz/#/question", GENERATED_QUIZ_QUESTION);
        matcher.addURI(authority, "media", MEDIA);
        matcher.addURI(authority, "media/#", MEDIA_ID);
        matcher.addURI(authority, "media/category", MEDIA_CATEGORY);
        matcher.addURI(authority, "media/lesson", MEDIA_LESSON);
        matcher.addURI(authority, "media/quiz", MEDIA_QUIZ);
        matcher.addURI(authority, "media/quiz/#", MEDIA_QUIZ_ID);
        matcher.addURI(authority, "user", USER);
        matcher.addURI(authority, "user/#", USER_ID);
        matcher.addURI(authority, "user_quiz", USER_QUIZ);
        matcher.addURI(authority, "user_quiz/#", USER_QUIZ_ID);
        matcher.addURI(authority, "user_category", USER_CATEGORY);
        matcher.addURI(authority, "user_lesson", USER_LESSON);
        matcher.addURI(authority, "user_question", USER_QUESTION);
        matcher.addURI(authority, "user_sub_question", USER_SUB_QUESTION);
        matcher.addURI(authority, "user_answer", USER_ANSWER);
        return matcher;
    }

    @Override
    public String getType(Uri uri) {
        // A code that is not listed here, including NO_MATCH, returns null instead of throwing,
        // unlike the query and edit switches.
        switch (sUriMatcher.match(uri)) {
            case CATEGORY:
                return LearningContract.CategoryTable.CONTENT_TYPE;
            case CATEGORY_ID:
                return LearningContract.CategoryTable.CONTENT_ITEM_TYPE;
            case CATEGORY_ID_LESSON:
            case LESSON:
                return LearningContract.LessonTable.CONTENT_TYPE;
            case LESSON_ID:
                return LearningContract.LessonTable.CONTENT_ITEM_TYPE;
            case CATEGORY_ID_QUIZ:
            case LESSON_ID_QUIZ:
            case QUIZ:
            case QUIZ_ID_USER_QUIZ:
                return LearningContract.QuizTable.CONTENT_TYPE;
            case QUIZ_ID:
                return LearningContract.QuizTable.CONTENT_ITEM_TYPE;
            case QUIZ_ID_QUESTION:
            case GENERATED_QUIZ_ID_QUESTION:
                return LearningContract.QuestionTable.CONTENT_TYPE;
            case QUESTION_ID:
                return LearningContract.QuestionTable.CONTENT_ITEM_TYPE;
            case CATEGORY_ID_EXPLANATION:
            case QUESTION_ID_EXPLANATION:
                return LearningContract.ExplanationTable.CONTENT_TYPE;
            case GENERATED_QUIZ_QUESTION:
                return LearningContract.GeneratedQuizQuestionTable.CONTENT_TYPE;
            case MEDIA:
            case MEDIA_CATEGORY:
            case MEDIA_LESSON:
            case MEDIA_QUIZ:
            case MEDIA_QUIZ_ID:
                return LearningContract.MediaTable.CONTENT_TYPE;
            case MEDIA_ID:
                return LearningContract.MediaTable.CONTENT_ITEM_TYPE;
            case USER:
                return LearningContract.UserTable.CONTENT_TYPE;
            case USER_ID:
                return LearningContract.UserTable.CONTENT_ITEM_TYPE;
            case USER_QUIZ:
            case USER_QUIZ_ID:
                return LearningContract.UserQuizTable.CONTENT_TYPE;
            case USER_CATEGORY:
                return LearningContract.UserCategoryTable.CONTENT_TYPE;
            case USER_LESSON:
                return LearningContract.UserLessonTable.CONTENT_TYPE;
            case USER_QUESTION:
                return LearningContract.UserQuestionTable.CONTENT_TYPE;
            case USER_SUB_QUESTION:
                return LearningContract.UserSubQuestionTable.CONTENT_TYPE;
            case USER_ANSWER:
                return LearningContract.UserAnswerTable.CONTENT_TYPE;
            default:
                return null;
        }
    }

    /**
     * Both accessors return the handle that covers both databases, whatever the uri. Because the
     * uri is not read here, applyBatch can pass null.
     */
    public SQLiteDatabase getReadableDatabase(Uri uri) {
        return mDatabase.getAllReadableDb(getContext());
    }

    public SQLiteDatabase getWritableDatabase(Uri uri) {
        return mDatabase.getAllWritableDb(getContext());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Steps in order: match the uri, build the table and the uri's own clauses, add the
        // caller's selection, run the query with the caller's projection and sort order, then
        // attach the notification uri. An unknown uri throws from buildSelectSelection before any
        // database access.
        final int match = sUriMatcher.match(uri);
        SelectBuilder builder = buildSelectSelection(uri, match);
        Cursor c = builder.where(selection, selectionArgs).query(getReadableDatabase(uri), projection, sortOrder);
        return manageNotificationUri(c, uri, match);
    }

    // ---------------------------------------------------------------------------------------
    // Select
    // ---------------------------------------------------------------------------------------

    protected SelectBuilder buildSelectSelection(Uri uri, int match) {
        // isGenerated is worked out once, but only the quiz branches and MEDIA_QUIZ_ID use it.
        SelectBuilder builder = new SelectBuilder();
        final boolean isGenerated = LearningContract.QuizTable.isGeneratedQuizUri(uri);
        switch (match) {
            case CATEGORY: {
                // The parent id is optional. When it is null, every category is returned, whatever
                // its parent.
                final String parentId = LearningContract.CategoryTable.getParentId(uri);
                builder.table(buildCategoryJoin());
                if (parentId != null) {
                    builder.where("category.parent_id=?", parentId);
                }
                return builder;
            }
            case CATEGORY_ID:
                return buildSelectCategoryId(uri, builder);
            case CATEGORY_ID_LESSON:
                return buildSelectCategoryIdLesson(uri, builder);
            // The inner JOIN on category_quiz keeps only quizzes linked to the category, and the
            // rows follow the link position. The level filter is added only when the uri carries
            // one.
            case CATEGORY_ID_QUIZ: {
                final String levelId = LearningContract.QuizTable.getLevelId(uri);
                Join join = new Join(buildQuizListJoin(), Join.JoinType.JOIN, new Table("category_quiz"),
                        "category_quiz.quiz_fk_id=quiz.id");
                builder.table(join)
                        .where("category_quiz.category_fk_id=?", LearningContract.QuizTable.getCategoryId(uri));
                if (levelId != null) {
                    builder.where("quiz.level=?", levelId);
                }
                return builder.orderBy("category_quiz.position ASC");
            }
            // Explanations of a category, read from category_explanation alone with no media join.
            case CATEGORY_ID_EXPLANATION:
                return builder.table(new Table("category_explanation"))
                        .where("category_explanation.category_fk_id=?", LearningContract.CategoryTable.getCategoryId(uri))
                        .orderBy("category_explanation.position ASC");
            case QUIZ:
                // A generated quiz list reads generated_quiz, each row with the current user's
                // latest attempt matched on generated_quiz_fk_id, plus its first media from
                // generated_quiz_media.
                if (isGenerated) {
                    Join join = new Join(new Table("generated_quiz"), Join.JoinType.LEFT_JOIN, buildLatestUserQuiz(true),
                            "user_quiz.generated_quiz_fk_id=generated_quiz.id");
                    return builder.table(joinFirstMedia(join, "generated_quiz", "generated_quiz_media", "generated_quiz_fk_id"));
                }
                return builder.table(buildQuizListJoin());
            case QUIZ_ID:
                return buildSelectQuizId(uri, builder, isGenerated);
            // Every attempt of the current user on this quiz, oldest first by id. The uri decides
            // whether the quiz column or the generated quiz column is compared.
            case QUIZ_ID_USER_QUIZ:
                builder.table(new Table("user_quiz"))
                        .where("user_quiz." + getUserQuizQuizColumn(isGenerated) + "=?", LearningContract.QuizTable.getQuizId(uri));
                addUserClause(builder, "user_quiz.user_fk_id");
                return builder.orderBy("user_quiz.user_quiz_id ASC");
            case QUIZ_ID_QUESTION:
                return buildSelectQuizQuestions(uri, builder, isGenerated);
            case LESSON:
                return builder.table(joinFirstMedia(buildLessonJoin(), "lesson", "lesson_media", "lesson_fk_id"));
            // Unlike the lesson list, every lesson_media row is joined here, so a lesson with
            // three medias gives three rows. A lesson with no media gives one row whose media
            // columns are null.
            case LESSON_ID: {
                Join mediaLink = new Join(buildLessonJoin(), Join.JoinType.LEFT_JOIN, new Table("lesson_media"),
                        "lesson_media.lesson_fk_id=lesson.id");
                Join media = new Join(mediaLink, Join.JoinType.LEFT_JOIN, new Table("media"),
                        "lesson_media.media_fk_id=media.id");
                return builder.table(media)
                        .where("lesson.id=?", LearningContract.LessonTable.getLessonId(uri));
            }
            // Same shape as CATEGORY_ID_QUIZ, with lesson_quiz as the link table and its position
            // as the order.
            case LESSON_ID_QUIZ: {
                final String levelId = LearningContract.QuizTable.getLevelId(uri);
                Join join = new Join(buildQuizListJoin(), Join.JoinType.JOIN, new Table("lesson_quiz"),
                        "lesson_quiz.quiz_fk_id=quiz.id");
                builder.table(join)
                        .where("lesson_quiz.lesson_fk_id=?", LearningContract.QuizTable.getLessonId(uri));
                if (levelId != null) {
                    builder.where("quiz.level=?", levelId);
                }
                return builder.orderBy("lesson_quiz.position ASC");
            }
            case QUESTION_ID:
                return buildSelectQuestionId(uri, builder);
            // The inner JOIN on sub_question reaches the question through each explanation's
            // sub-question. The result has one row per explanation media, or one row per
            // explanation that has no media.
            case QUESTION_ID_EXPLANATION: {
                Join subQuestion = new Join(new Table("explanation"), Join.JoinType.JOIN, new Table("sub_question"),
                        "explanation.sub_question_fk_id=sub_question.id");
                Join mediaLink = new Join(subQuestion, Join.JoinType.LEFT_JOIN, new Table("explanation_media"),
                        "explanation_media.explanation_fk_id=explanation.id");
                Join media = new Join(mediaLink, Join.JoinType.LEFT_JOIN, new Table("media"),
                        "explanation_media.media_fk_id=media.id");
                return builder.table(media)
                        .where("sub_question.question_fk_id=?", LearningContract.QuestionTable.getQuestionId(uri))
                        .orderBy("sub_question.position ASC, explanation.position ASC, explanation_media.position ASC");
            }
            case GENERATED_QUIZ_ID_QUESTION:
                return buildSelectGeneratedQuizQuestionCandidates(uri, builder);
            // Questions already picked for one attempt at a generated quiz, in their saved order.
            case GENERATED_QUIZ_QUESTION:
                return builder.table(new Table("generated_quiz_question"))
                        .where("generated_quiz_question.generated_quiz_fk_id=?",
                                LearningContract.GeneratedQuizQuestionTable.getGeneratedQuizId(uri))
                        .where("generated_quiz_question.user_quiz_fk_id=?",
                                LearningContract.GeneratedQuizQuestionTable.getUserQuizId(uri))
                        .orderBy("generated_quiz_question.position ASC");
            case MEDIA:
                return builder.table(new Table("media"));
            case MEDIA_ID:
                return builder.table(new Table("media"))
                        .where("media.id=?", LearningContract.MediaTable.getMediaId(uri));
            // The media lists filter media.id with IN sub-queries over the link tables. UNION in
            // the quiz variant drops a media that appears in several link tables, so it is listed
            // once.
            case MEDIA_CATEGORY:
                return builder.table(new Table("media"))
                        .where("media.id IN (SELECT media_fk_id FROM category_media)");
            case MEDIA_LESSON:
                return builder.table(new Table("media"))
                        .where("media.id IN (SELECT media_fk_id FROM lesson_media)");
            case MEDIA_QUIZ:
                return builder.table(new Table("media"))
                        .where("media.id IN (SELECT media_fk_id FROM quiz_media"
                                + " UNION SELECT media_fk_id FROM generated_quiz_media"
                                + " UNION SELECT media_fk_id FROM question_media"
                                + " UNION SELECT media_fk_id FROM sub_question_media"
                                + " UNION SELECT media_fk_id FROM answer_media"
                                + " UNION SELECT media_fk_id FROM explanation_media)");
            case MEDIA_QUIZ_ID:
                return buildSelectQuizMedias(uri, builder, isGenerated);
            case USER:
                return builder.table(new Table("user"));
            case USER_ID:
                return builder.table(new Table("user"))
                        .where("user._id=?", LearningContract.UserTable.getUserId(uri));
            // This table is not filtered by user, unlike QUIZ_ID_USER_QUIZ, so only the caller's
            // selection narrows it. The same holds for the user_* tables below.
            case USER_QUIZ:
                return builder.table(new Table("user_quiz"));
            case USER_QUIZ_ID:
                return builder.table(new Table("user_quiz"))
                        .where("user_quiz.user_quiz_id=?", LearningContract.UserQuizTable.getUserQuizId(uri));
            case USER_CATEGORY:
                return builder.table(new Table("user_category"));
            case USER_LESSON:
                return builder.table(new Table("user_lesson"));
            case USER_QUESTION:
                return builder.table(new Table("user_question"));
            case USER_SUB_QUESTION:
                return builder.table(new Table("user_sub_question"));
            case USER_ANSWER:
                return builder.table(new Table("user_answer"));
            // Unknown uris, including NO_MATCH, end here, so query throws instead of returning an
            // empty cursor.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * One category with its user state and its first media.
     */
    protected SelectBuilder buildSelectCategoryId(Uri uri, SelectBuilder builder) {
        return builder.table(buildCategoryJoin())
                .where("category.id=?", LearningContract.CategoryTable.getCategoryId(uri));
    }

    /**
     * The lessons of a category, optionally of one level, each with its first media.
     */
    protected SelectBuilder buildSelectCategoryIdLesson(Uri uri, SelectBuilder builder) {
        // The level is optional. When it is absent, every lesson of the category is returned.
        final String levelId = LearningContract.LessonTable.getLevelId(uri);
        builder.table(joinFirstMedia(buildLessonJoin(), "lesson", "lesson_media", "lesson_fk_id"))
                .where("lesson.category_fk_id=?", LearningContract.LessonTable.getCategoryId(uri));
        if (levelId != null) {
            builder.where("lesson.level=?", levelId);
        }
        return builder;
    }

    /**
     * category + user_category (current user) + first category_media + media.
     */
    private Join buildCategoryJoin() {
        // The LEFT JOIN keeps categories the user has no row for; their user_category columns come
        // back null.
        Join join = new Join(new Table("category"), Join.JoinType.LEFT_JOIN,
                buildUserSelect("user_category"), "user_category.category_fk_id=category.id");
        return joinFirstMedia(join, "category", "category_media", "category_fk_id");
    }

    /**
     * lesson + user_lesson (current user) + category + lesson_quiz (lesson_fk_id, count_lesson_quiz).
     */
    private Join buildLessonJoin() {
        Join userLesson = new Join(new Table("lesson"), Join.JoinType.LEFT_JOIN,
                buildUserSelect("user_lesson"), "user_lesson.lesson_fk_id=lesson.id");
        Join category = new Join(userLesson, Join.JoinType.LEFT_JOIN, new Table("category"),
                "category.id=lesson.category_fk_id");
        // The per-lesson quiz count is computed in a grouped sub-query named lesson_quiz. Example:
        // a lesson linked to quizzes 4 and 9 gets count_lesson_quiz 2. A lesson with no link has
        // no row in the sub-query, so after the LEFT JOIN its count is null rather than 0.
        SelectBuilder lessonQuizCount = new SelectBuilder()
                .table(new Table("lesson_quiz"))
                .addColumns(new String[]{"lesson_quiz.lesson_fk_id", "COUNT(lesson_quiz.quiz_fk_id) AS count_lesson_quiz"})
                .groupBy("lesson_quiz.lesson_fk_id")
                .mapTo("lesson_quiz");
        return new Join(category, Join.JoinType.LEFT_JOIN, lessonQuizCount, "lesson_quiz.lesson_fk_id=lesson.id");
    }

    /**
     * quiz + latest user_quiz of the current user + first quiz_media + media.
     */
    private Join buildQuizListJoin() {
        // A quiz the user never started keeps its row, with null user_quiz columns.
        Join join = new Join(new Table("quiz"), Join.JoinType.LEFT_JOIN, buildLatestUserQuiz(false),
                "user_quiz.quiz_fk_id=quiz.id");
        return joinFirstMedia(join, "quiz", "quiz_media", "quiz_fk_id");
    }

    /**
     * A quiz (generated_quiz read as quiz for a generated one) with its user quiz (the one of the
     * userQuizId parameter, else the latest), its first media and one row per question:
     * quiz_question (generated_quiz_question of that user quiz for a generated quiz), question and
     * user_question.
     */
    private SelectBuilder buildSelectQuizId(Uri uri, SelectBuilder builder, boolean isGenerated) {
        final String quizId = LearningContract.QuizTable.getQuizId(uri);
        // When the userQuizId parameter is present, that exact user_quiz row is joined. It is not
        // filtered by the current user, unlike the latest-attempt path.
        final String userQuizId = LearningContract.QuizTable.getUserQuizIdFromParam(uri);
        SelectBuilder userQuiz;
        if (userQuizId != null) {
            userQuiz = new SelectBuilder().table(new Table("user_quiz")).mapTo("user_quiz")
                    .where("user_quiz.user_quiz_id=?", userQuizId);
        } else {
            userQuiz = buildLatestUserQuiz(isGenerated);
        }
        Join join;
        if (isGenerated) {
            // generated_quiz is aliased to quiz so that the shared clauses below, such as quiz.id,
            // serve both kinds. The picked questions are matched on both the quiz and the attempt,
            // so another attempt's picks never mix in. With no attempt, user_quiz.user_quiz_id is
            // null and no question joins.
            join = new Join(new Table("generated_quiz", "quiz"), Join.JoinType.LEFT_JOIN, userQuiz,
                    "user_quiz.generated_quiz_fk_id=quiz.id");
            join = joinFirstMedia(join, "quiz", "generated_quiz_media", "generated_quiz_fk_id");
            join = new Join(join, Join.JoinType.LEFT_JOIN, new Table("generated_quiz_question", "quiz_question"),
                    "quiz_question.generated_quiz_fk_id=quiz.id AND quiz_question.user_quiz_fk_id=user_quiz.user_quiz_id");
        } else {
            join = new Join(new Table("quiz"), Join.JoinType.LEFT_JOIN, userQuiz, "user_quiz.quiz_fk_id=quiz.id");
            join = joinFirstMedia(join, "quiz", "quiz_media", "quiz_fk_id");
            join = new Join(join, Join.JoinType.LEFT_JOIN, new Table("quiz_question"), "quiz_question.quiz_fk_id=quiz.id");
        }
        // Both question joins are LEFT, so a quiz with no questions still yields one row carrying
        // its quiz, attempt and media columns.
        join = new Join(join, Join.JoinType.LEFT_JOIN, new Table("question"), "question.id=quiz_question.question_fk_id");
        join = new Join(join, Join.JoinType.LEFT_JOIN, new Table("user_question"),
                "user_question.question_fk_id=question.id AND user_question.user_quiz_fk_id=user_quiz.user_quiz_id");
        return builder.table(join).where("quiz.id=?", quizId);
    }

    /**
     * The questions of a quiz for one user quiz (userQuizId parameter), one row per sub-question:
     * quiz_question (generated_quiz_question for a generated quiz), question, user_question,
     * sub_question, user_sub_question.
     */
    private SelectBuilder buildSelectQuizQuestions(Uri uri, SelectBuilder builder, boolean isGenerated) {
        final String quizId = LearningContract.QuizTable.getQuizId(uri);
        // A missing or non-numeric parameter becomes "-1", so the user sub-queries filter on
        // user_quiz_fk_id=-1. The user columns then stay null unless rows with that id exist.
        final String userQuizId = String.valueOf(convertUserQuizId(LearningContract.QuizTable.getUserQuizIdFromParam(uri)));
        Table quizQuestion = isGenerated ? new Table("generated_quiz_question", "quiz_question") : new Table("quiz_question");
        // The inner JOIN drops quiz_question links whose question row is absent.
        Join join = new Join(quizQuestion, Join.JoinType.JOIN, new Table("question"), "question.id=quiz_question.question_fk_id");
        // The attempt filter sits inside the named sub-query and not in the ON clause. The LEFT
        // JOIN therefore keeps every question and only fills user columns from this attempt.
        join = new Join(join, Join.JoinType.LEFT_JOIN, buildUserQuizSelect("user_question", userQuizId),
                "user_question.question_fk_id=question.id");
        join = new Join(join, Join.JoinType.LEFT_JOIN, new Table("sub_question"), "sub_question.question_fk_id=question.id");
        join = new Join(join, Join.JoinType.LEFT_JOIN, buildUserQuizSelect("user_sub_question", userQuizId),
                "user_sub_question.sub_question_fk_id=sub_question.id");
        builder.table(join);
        // Generated questions are stored per attempt, so they are filtered by both ids. A plain
        // quiz shares its questions across attempts and is filtered by quiz id only.
        if (isGenerated) {
            builder.where("quiz_question.generated_quiz_fk_id=?", quizId)
                    .where("quiz_question.user_quiz_fk_id=?", userQuizId);
        } else {
            builder.where("quiz_question.quiz_fk_id=?", quizId);
        }
        return builder.orderBy("quiz_question.position ASC, sub_question.position ASC");
    }

    /**
     * One question for one user quiz (userQuizId parameter), one row per combination of its
     * medias, sub-questions, sub-question medias, answers and answer medias. The medias come as
     * question_media, sub_question_media and answer_media, each holding its link columns
     * (*_fk_id, position, position_label) and the media columns (id, name, type, url, metadata).
     */
    private SelectBuilder buildSelectQuestionId(Uri uri, SelectBuilder builder) {
        final String questionId = LearningContract.QuestionTable.getQuestionId(uri);
        final String userQuizId = String.valueOf(convertUserQuizId(LearningContract.QuizTable.getUserQuizIdFromParam(uri)));
        // The LEFT JOINs multiply rows. Example: 2 question medias, 3 sub-questions with 1 media
        // each, and 4 answers per sub-question with no media give 2 × 3 × 1 × 4 × 1 = 24 rows.
        // Readers must group them back by id.
        Join join = new Join(new Table("question"), Join.JoinType.LEFT_JOIN, buildMediaSelect("question_media", "question_fk_id"),
                "question_media.question_fk_id=question.id");
        join = new Join(join, Join.JoinType.LEFT_JOIN, buildUserQuizSelect("user_question", userQuizId),
                "user_question.question_fk_id=question.id");
        join = new Join(join, Join.JoinType.LEFT_JOIN, new Table("sub_question"), "sub_question.question_fk_id=question.id");
        join = new Join(join, Join.JoinType.LEFT_JOIN, buildMediaSelect("sub_question_media", "sub_question_fk_id"),
                "sub_question_media.sub_question_fk_id=sub_question.id");
        join = new Join(join, Join.JoinType.LEFT_JOIN, buildUserQuizSelect("user_sub_question", userQuizId),
                "user_sub_question.sub_question_fk_id=sub_question.id");
        // Answers attach to sub-questions, not to the question, so a question with no sub-question
        // yields no answer columns.
        join = new Join(join, Join.JoinType.LEFT_JOIN, new Table("answer"), "answer.sub_question_fk_id=sub_question.id");
        join = new Join(join, Join.JoinType.LEFT_JOIN, buildMediaSelect("answer_media", "answer_fk_id"),
                "answer_media.answer_fk_id=answer.id");
        join = new Join(join, Join.JoinType.LEFT_JOIN, buildUserQuizSelect("user_answer", userQuizId),
                "user_answer.answer_fk_id=answer.id");
        return builder.table(join)
                .where("question.id=?", questionId)
                .orderBy("sub_question.position ASC, answer.position ASC");
    }

    /**
     * Candidate questions of a generated quiz: the questions of the quizzes of its categories
     * (category_generated_quiz), in random order, nbQuestion of them when the parameter is given.
     * Tables: question, quiz_question, category_quiz, category_generated_quiz, sub_question;
     * grouped by question.id.
     */
    private SelectBuilder buildSelectGeneratedQuizQuestionCandidates(Uri uri, SelectBuilder builder) {
        final String generatedQuizId = LearningContract.QuestionTable.getGeneratedQuizId(uri);
        // The categories of this generated quiz are taken as a named sub-query, so the inner JOIN
        // below keeps only questions from quizzes of those categories.
        SelectBuilder generatedQuizCategories = new SelectBuilder()
                .table(new Table("category_generated_quiz"))
                .where("category_generated_quiz.generated_quiz_fk_id=?", generatedQuizId)
                .mapTo("category_generated_quiz");
        Join join = new Join(new Table("question"), Join.JoinType.JOIN, new Table("quiz_question"),
                "question.id=quiz_question.question_fk_id");
        join = new Join(join, Join.JoinType.JOIN, new Table("category_quiz"), "quiz_question.quiz_fk_id=category_quiz.quiz_fk_id");
        join = new Join(join, Join.JoinType.JOIN, generatedQuizCategories,
                "category_quiz.category_fk_id=category_generated_quiz.category_fk_id");
        join = new Join(join, Join.JoinType.LEFT_JOIN, new Table("sub_question"), "sub_question.question_fk_id=question.id");
        // A question found through several quizzes or sub-questions appears on several joined
        // rows. Grouping by question.id collapses them to one, and random() then shuffles the
        // candidates before the limit.
        return builder.table(join)
                .groupBy("question.id")
                .orderBy("random()")
                .limit(LearningContract.QuestionTable.getNbQuestionToSelect(uri));
    }

    /**
     * Medias of a quiz and of its questions, sub-questions, answers and explanations. The
     * questions of a generated quiz are those already picked for it and its candidates.
     */
    private SelectBuilder buildSelectQuizMedias(Uri uri, SelectBuilder builder, boolean isGenerated) {
        final String quizId = LearningContract.MediaTable.getQuizId(uri);
        final String questions;
        final String quizMedias;
        // The values for the '?' placeholders, in the order they appear in the final where string.
        final ArrayList<String> args = new ArrayList<String>();
        if (isGenerated) {
            // For a generated quiz, the questions are both those already picked for its attempts
            // and its candidates from the linked categories, so medias of not-yet-picked questions
            // are included too.
            quizMedias = "SELECT media_fk_id FROM generated_quiz_media WHERE generated_quiz_fk_id=?";
            questions = "(SELECT question_fk_id FROM generated_quiz_question WHERE generated_quiz_fk_id=?"
                    + " UNION SELECT quiz_question.question_fk_id FROM quiz_question"
                    + " JOIN category_quiz ON category_quiz.quiz_fk_id=quiz_question.quiz_fk_id"
                    + " JOIN category_generated_quiz ON category_generated_quiz.category_fk_id=category_quiz.category_fk_id"
                    + " WHERE category_generated_quiz.generated_quiz_fk_id=?)";
        } else {
            quizMedias = "SELECT media_fk_id FROM quiz_media WHERE quiz_fk_id=?";
            // The questions fragment is wrapped in parentheses because it is appended directly
            // after IN, four times below.
            questions = "(SELECT question_fk_id FROM quiz_question WHERE quiz_fk_id=?)";
        }
        // Number of '?' in one copy of the questions fragment: 1 for a plain quiz, 2 for a
        // generated one.
        final int questionArgs = isGenerated ? 2 : 1;
        // This first value fills the single '?' of quizMedias, which comes first in the string.
        args.add(quizId);
        StringBuilder where = new StringBuilder("media.id IN (").append(quizMedias);
        where.append(" UNION SELECT media_fk_id FROM question_media WHERE question_fk_id IN ").append(questions);
        where.append(" UNION SELECT sub_question_media.media_fk_id FROM sub_question_media")
                .append(" JOIN sub_question ON sub_question.id=sub_question_media.sub_question_fk_id")
                .append(" WHERE sub_question.question_fk_id IN ").append(questions);
        where.append(" UNION SELECT answer_media.media_fk_id FROM answer_media")
                .append(" JOIN answer ON answer.id=answer_media.answer_fk_id")
                .append(" JOIN sub_question ON sub_question.id=answer.sub_question_fk_id")
                .append(" WHERE sub_question.question_fk_id IN ").append(questions);
        where.append(" UNION SELECT explanation_media.media_fk_id FROM explanation_media")
                .append(" JOIN explanation ON explanation.id=explanation_media.explanation_fk_id")
                .append(" JOIN sub_question ON sub_question.id=explanation.sub_question_fk_id")
                .append(" WHERE sub_question.question_fk_id IN ").append(questions);
        where.append(')');
        // Fills the four copies of the questions fragment. Worked count: a plain quiz has 1 + 4 ×
        // 1 = 5 placeholders, a generated one 1 + 4 × 2 = 9. Every placeholder takes the same
        // quizId, so only the count matters here.
        for (int i = 0; i < 4 * questionArgs; i++) {
            args.add(quizId);
        }
        // The whole IN clause is passed as one where clause with its own argument array. Any
        // change to the fragments must keep the placeholder count equal to args.
        return builder.table(new Table("media"))
                .where(where.toString(), args.toArray(new String[args.size()]));
    }

    /**
     * Rows of a user table for the current user, as a sub-query named like the table.
     */
    private SelectBuilder buildUserSelect(String table) {
        // The user filter sits inside the sub-query, so a LEFT JOIN on it keeps owners the user
        // has no row for. mapTo gives the sub-query the table's name, so ON clauses such as
        // user_category.category_fk_id still resolve.
        SelectBuilder userSelect = new SelectBuilder().table(new Table(table)).mapTo(table);
        addUserClause(userSelect, table + ".user_fk_id");
        return userSelect;
    }

    /**
     * Rows of a user table for one user quiz, as a sub-query named like the table.
     */
    private SelectBuilder buildUserQuizSelect(String table, String userQuizId) {
        // Takes the attempt id as a string, the form the where arguments use;
        // buildSelectQuizQuestions and buildSelectQuestionId pass the value made by
        // convertUserQuizId.
        return new SelectBuilder().table(new Table(table)).mapTo(table)
                .where(table + ".user_quiz_fk_id=?", userQuizId);
    }

    /**
     * The latest user_quiz of the current user for each quiz (or generated quiz), as user_quiz.
     */
    private SelectBuilder buildLatestUserQuiz(boolean isGenerated) {
        // Keeps, for each user and quiz, only the attempt with the highest id. Example: attempts 5
        // and 9 of user 3 on quiz 2 leave only 9. The NOT NULL clause keeps only rows where the
        // chosen quiz column is set, and the user clause then keeps the current user.
        final String quizColumn = getUserQuizQuizColumn(isGenerated);
        SelectBuilder userQuiz = new SelectBuilder().table(new Table("user_quiz")).mapTo("user_quiz")
                .where("user_quiz." + quizColumn + " NOT NULL")
                .where("user_quiz.user_quiz_id IN (SELECT MAX(user_quiz_id) FROM user_quiz GROUP BY user_fk_id, "
                        + quizColumn + ")");
        addUserClause(userQuiz, "user_quiz.user_fk_id");
        return userQuiz;
    }

    /**
     * A media link table joined to media, as a sub-query named like the link table.
     */
    private SelectBuilder buildMediaSelect(String linkTable, String ownerColumn) {
        // The inner JOIN drops links to missing medias. The explicit columns expose the owner
        // column that the outer ON clause compares, the link position and label, and the media
        // fields.
        return new SelectBuilder()
                .table(new Join(new Table(linkTable), Join.JoinType.JOIN, new Table("media"), linkTable + ".media_fk_id=media.id"))
                .addColumns(new String[]{linkTable + "." + ownerColumn, linkTable + ".position", linkTable + ".position_label",
                        "media.id", "media.name", "media.type", "media.url", "media.metadata"})
                .mapTo(linkTable);
    }

    /**
     * Left joins the link row of lowest position of the owner, then its media.
     */
    private Join joinFirstMedia(Join left, String owner, String linkTable, String ownerColumn) {
        // A correlated sub-query picks the rowid of the owner's lowest-position link. Example:
        // category 7 with links at positions 2 and 0 gets the link at position 0. An owner with no
        // link gets a null rowid, matches nothing, and keeps its row with null media columns.
        // owner must be the name the owner table carries in left, for example quiz for the aliased
        // generated_quiz.
        Join link = new Join(left, Join.JoinType.LEFT_JOIN, new Table(linkTable),
                linkTable + ".rowid=(SELECT first_media.rowid FROM " + linkTable + " AS first_media WHERE first_media."
                        + ownerColumn + "=" + owner + ".id ORDER BY first_media.position ASC LIMIT 1)");
        return new Join(link, Join.JoinType.LEFT_JOIN, new Table("media"), linkTable + ".media_fk_id=media.id");
    }

    /**
     * Generated and plain attempts share user_quiz and differ only in which of these columns holds
     * the quiz id.
     */
    private static String getUserQuizQuizColumn(boolean isGenerated) {
        return isGenerated ? "generated_quiz_fk_id" : "quiz_fk_id";
    }

    protected Cursor manageNotificationUri(Cursor c, Uri uri, int match) {
        // The cursor watches the uri it was read from. notifyUriWhenEdit notifies the authority's
        // base uri after edits.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    // ---------------------------------------------------------------------------------------
    // Edit
    // ---------------------------------------------------------------------------------------

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = sUriMatcher.match(uri);
        // The values are copied, so the ids and user_fk_id that the switch adds do not change the
        // caller's ContentValues. Notification follows every insert, even one that conflict
        // handling ignored.
        Uri result = insert(getWritableDatabase(uri), uri, match, new ContentValues(values));
        notifyUriWhenEdit(uri, match);
        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final int match = sUriMatcher.match(uri);
        // All rows go in one transaction. If any insert throws, endTransaction runs without
        // setTransactionSuccessful, so every row of the call is rolled back, the exception
        // propagates and no notification is sent.
        SQLiteDatabase db = getWritableDatabase(uri);
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                insert(db, uri, match, new ContentValues(value));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyUriWhenEdit(uri, match);
        // Returns the number of values given, counting rows that were ignored or replaced.
        return values.length;
    }

    private Uri insert(SQLiteDatabase db, Uri uri, int match, ContentValues values) {
        switch (match) {
            case USER: {
                // With CONFLICT_IGNORE, an insert that hits an existing row returns -1. When the
                // caller supplied _id, that id is used instead, so the returned uri still points
                // at the existing user. Example: _id 4 already present gives user/4, not user/-1.
                long id = db.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (values.containsKey("_id")) {
                    id = values.getAsLong("_id");
                }
                return LearningContract.UserTable.buildUserUriWithId((int) id);
            }
            case QUIZ_ID_USER_QUIZ: {
                final boolean isGenerated = LearningContract.QuizTable.isGeneratedQuizUri(uri);
                // The quiz id from the uri is written into the quiz column that matches the uri's
                // kind, overriding any value the caller set. insertOrThrow throws on failure
                // instead of returning -1.
                final int quizId = Integer.parseInt(LearningContract.QuizTable.getQuizId(uri));
                values.put(getUserQuizQuizColumn(isGenerated), quizId);
                putCurrentUserIfAbsent(values);
                long userQuizId = db.insertOrThrow("user_quiz", null, values);
                // The returned uri carries the new user quiz id, and it is marked generated again
                // when the request was, so later calls on it take the generated branches.
                Uri quizUri = LearningContract.QuizTable.buildQuizUriWithId(quizId, (int) userQuizId);
                return isGenerated ? LearningContract.QuizTable.makeGeneratedQuiz(quizUri) : quizUri;
            }
            case USER_QUIZ: {
                putCurrentUserIfAbsent(values);
                long userQuizId = db.insertOrThrow("user_quiz", null, values);
                return LearningContract.UserQuizTable.buildUserQuizUriWithId((int) userQuizId);
            }
            case GENERATED_QUIZ_QUESTION:
                // The ids in the uri override the values. CONFLICT_REPLACE replaces an existing
                // row that conflicts on a unique key instead of failing.
                values.put("generated_quiz_fk_id", LearningContract.GeneratedQuizQuestionTable.getGeneratedQuizId(uri));
                values.put("user_quiz_fk_id", LearningContract.GeneratedQuizQuestionTable.getUserQuizId(uri));
                db.insertWithOnConflict("generated_quiz_question", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                return uri;
            // Category and lesson progress rows get the current user when none is given. The
            // question, sub-question and answer rows below are left as given; the queries reach
            // them through user_quiz_fk_id.
            case USER_CATEGORY:
                putCurrentUserIfAbsent(values);
                db.insertWithOnConflict("user_category", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // These inserts return the request uri rather than a row uri.
                return uri;
            case USER_LESSON:
                putCurrentUserIfAbsent(values);
                db.insertWithOnConflict("user_lesson", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                return uri;
            case USER_QUESTION:
                db.insertWithOnConflict("user_question", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                return uri;
            case USER_SUB_QUESTION:
                db.insertWithOnConflict("user_sub_question", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                return uri;
            case USER_ANSWER:
                db.insertWithOnConflict("user_answer", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                return uri;
            default:
                throw new UnsupportedOperationException("Insert not supported on uri: " + uri);
        }
    }

    private void putCurrentUserIfAbsent(ContentValues values) {
        // A user_fk_id set by the caller wins over the current user.
        if (!values.containsKey("user_fk_id")) {
            values.put("user_fk_id", getCurrentUserId());
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The uri's clauses and the caller's selection form the where clause. Notification fires
        // only when at least one row changed.
        final int match = sUriMatcher.match(uri);
        EditRequestBuilder builder = buildSimpleEditSelection(uri, match, new EditRequestBuilder());
        int count = builder.where(selection, selectionArgs).update(getWritableDatabase(uri), values);
        if (count > 0) {
            notifyUriWhenEdit(uri, match);
        }
        return count;
    }

    /**
     * Deleting user quizzes also deletes their generated_quiz_question, user_question,
     * user_sub_question and user_answer rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        // Children are deleted before the user_quiz rows, because the sub-query picking their
        // user_quiz_fk_id would match nothing once the parents were gone. The transaction rolls
        // back both steps together if either throws.
        EditRequestBuilder builder = buildSimpleEditSelection(uri, match, new EditRequestBuilder());
        builder.where(selection, selectionArgs);
        SQLiteDatabase db = getWritableDatabase(uri);
        int count;
        db.beginTransaction();
        try {
            if ("user_quiz".equals(builder.getTable())) {
                String userQuizSelection = builder.getSelection();
                // Reuses the user_quiz selection and its arguments inside a sub-query, which works
                // because the uri clauses name user_quiz columns. Example: deleting quiz/5 keeps
                // the clauses on user_quiz.quiz_fk_id and user_quiz.user_fk_id, so each child
                // table loses the rows of the current user's attempts on quiz 5. An empty
                // selection targets the children of every user quiz.
                String userQuizzes = "user_quiz_fk_id IN (SELECT user_quiz_id FROM user_quiz"
                        + (userQuizSelection.length() > 0 ? " WHERE " + userQuizSelection : "") + ")";
                for (String table : USER_QUIZ_CHILD_TABLES) {
                    db.delete(table, userQuizzes, builder.getSelectionArgs());
                }
            }
            count = builder.delete(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyUriWhenEdit(uri, match);
        }
        return count;
    }

    /**
     * Table and where clause of an update or a delete. On quiz/# the user_quiz of the userQuizId
     * parameter is edited, else the current user's user quizzes of the quiz.
     */
    protected EditRequestBuilder buildSimpleEditSelection(Uri uri, int match, EditRequestBuilder editRequest) {
        // Used by update and delete; insert has its own switch. Only QUIZ_ID without the parameter
        // and QUIZ_ID_USER_QUIZ add the current-user clause. The other user tables rely on the
        // caller's selection.
        final boolean isGenerated = LearningContract.QuizTable.isGeneratedQuizUri(uri);
        switch (match) {
            case USER:
                return editRequest.table("user");
            case USER_ID:
                return editRequest.table("user").where("user._id=?", LearningContract.UserTable.getUserId(uri));
            case QUIZ_ID: {
                // With the parameter, exactly that attempt is edited, whoever owns it. Without it,
                // every attempt of the current user on the quiz is edited.
                final String userQuizId = LearningContract.QuizTable.getUserQuizIdFromParam(uri);
                editRequest.table("user_quiz");
                if (userQuizId != null) {
                    return editRequest.where("user_quiz.user_quiz_id=?", userQuizId);
                }
                editRequest.where("user_quiz." + getUserQuizQuizColumn(isGenerated) + "=?", LearningContract.QuizTable.getQuizId(uri));
                addUserClause(editRequest, "user_quiz.user_fk_id");
                return editRequest;
            }
            case QUIZ_ID_USER_QUIZ:
                editRequest.table("user_quiz")
                        .where("user_quiz." + getUserQuizQuizColumn(isGenerated) + "=?", LearningContract.QuizTable.getQuizId(uri));
                addUserClause(editRequest, "user_quiz.user_fk_id");
                return editRequest;
            case USER_QUIZ:
                return editRequest.table("user_quiz");
            case USER_QUIZ_ID:
                return editRequest.table("user_quiz")
                        .where("user_quiz.user_quiz_id=?", LearningContract.UserQuizTable.getUserQuizId(uri));
            case GENERATED_QUIZ_QUESTION:
                return editRequest.table("generated_quiz_question")
                        .where("generated_quiz_question.generated_quiz_fk_id=?",
                                LearningContract.GeneratedQuizQuestionTable.getGeneratedQuizId(uri))
                        .where("generated_quiz_question.user_quiz_fk_id=?",
                                LearningContract.GeneratedQuizQuestionTable.getUserQuizId(uri));
            case USER_CATEGORY:
                return editRequest.table("user_category");
            case USER_LESSON:
                return editRequest.table("user_lesson");
            case USER_QUESTION:
                return editRequest.table("user_question");
            case USER_SUB_QUESTION:
                return editRequest.table("user_sub_question");
            case USER_ANSWER:
                return editRequest.table("user_answer");
            default:
                throw new UnsupportedOperationException("Edit not supported on uri: " + uri);
        }
    }

    /**
     * Notifies the whole authority: an edit of user data changes many joined results.
     */
    protected void notifyUriWhenEdit(Uri uri, int match) {
        // Every edit notifies the same base uri, so it reaches the cursors registered by query on
        // this authority.
        getContext().getContentResolver().notifyChange(LearningContract.BASE_CONTENT_URI, null);
    }

    /**
     * Runs the operations in one transaction.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // The handle is taken with a null uri, which getWritableDatabase permits. Each operation
        // reaches the same handle through insert, update or delete, so its statements run inside
        // this outer transaction.
        SQLiteDatabase db = getWritableDatabase(null);
        db.beginTransaction();
        try {
            // If any operation throws, setTransactionSuccessful is skipped and all operations are
            // rolled back. Notifications sent by earlier operations of the batch still go out
            // before that commit or rollback.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------------------------------
    // User
    // ---------------------------------------------------------------------------------------

    protected RequestBuilder addUserClause(RequestBuilder selectionBuilder, String column) {
        // Reads the current user at each call, so a query built after a change of user is scoped
        // to the new user.
        return addUserClause(selectionBuilder, column, getCurrentUserId());
    }

    protected RequestBuilder addUserClause(RequestBuilder selectionBuilder, String column, int userId) {
        // The id is passed as a string argument of a '?' placeholder, not written into the SQL.
        return selectionBuilder.where(column + "=?", String.valueOf(userId));
    }

    protected int getCurrentUserId() {
        // Goes through the application singleton's user engine, so it needs the application to be
        // set up before the provider serves requests.
        return KTLearningApplication.getInstance().getUserEngine().getCurrentUser().getId();
    }

    /**
     * The user quiz id of a uri parameter, -1 when absent or not a number.
     */
    protected int convertUserQuizId(String userQuizIdStr) {
        if (userQuizIdStr == null) {
            return -1;
        }
        // Examples: "12" gives 12, while "abc" or a value beyond the int range throws
        // NumberFormatException and gives -1.
        try {
            return Integer.parseInt(userQuizIdStr);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
