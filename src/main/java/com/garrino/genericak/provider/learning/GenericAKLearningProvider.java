/*
 * Builds the SQL queries behind the extra content URIs this learning provider answers, on top of
 * the matching and selection logic it inherits. When the provider is created it sets up its
 * authority, opens the database and registers six extra URI patterns on the inherited matcher.
 * Each incoming URI is matched to an integer code. getType maps that code to a MIME type, and
 * buildSelectSelection maps it to a method that builds a SelectBuilder out of tables, filtered
 * subqueries and LEFT JOINs. Per-user data enters through addUserClause on user_* tables. The
 * media subqueries keep a single row per owner by ordering on position and then grouping.
 */
package com.garrino.genericak.provider.learning;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.cyvivik.feedget.databaseutils.Join;
import com.cyvivik.feedget.databaseutils.SelectBuilder;
import com.cyvivik.feedget.databaseutils.Table;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.provider.LearningProvider;

public class GenericAKLearningProvider extends LearningProvider {

    private static final String TAG = GenericAKLearningProvider.class.getSimpleName();

    /**
     * Match codes returned by sUriMatcher.match and switched on in getType and
     * buildSelectSelection, so each must differ from every other code handled in those switches.
     */
    protected static final int CATEGORIES_PATH = 120;
    protected static final int LESSON_BY_LEVEL_ORDER_BY_QUIZ = 121;
    protected static final int QUESTION_BY_CATEGORIES = 122;

    protected static final int USER_QUIZ_FINISHED_BY_CATEGORY = 295;
    protected static final int USER_QUIZ_AVERAGE_CATEGORY = 296;
    protected static final int USER_QUIZ_STATS = 297;

    /**
     * Names given to the derived count tables in updateCategoriesSelection; each join condition
     * there refers to these names, so renaming one requires editing only this constant.
     */
    private static String ALIAS_TABLE_QUIZ_TOTAL_ENDED = "table_quiz_total_ended";
    private static String ALIAS_TABLE_QUIZ_TOTAL = "table_quiz_total";
    private static String ALIAS_TABLE_QUIZ_TOTAL_PREMIUM = "table_quiz_total_premium";
    private static String ALIAS_TABLE_LESSON_TOTAL = "table_lesson_total";
    private static String ALIAS_TABLE_LESSON_TOTAL_IS_READ = "table_lesson_total_is_read";

    @Override
    public boolean onCreate() {
        // initAuthority runs before CONTENT_AUTHORITY is read to build the matcher, so the matcher
        // registers the patterns under the authority set up for this context.
        final Context context = getContext();
        GenericAKLearningContract.initAuthority(context);

        mDatabase = GenericAKLearningDatabase.getInstance(context,
                6,
                GenericAKUserLearningDatabase.DATABASE_VERSION);

        // The matcher is built after the database so that every query path has a database once
        // matching succeeds; returning true reports to Android that the provider loaded.
        sUriMatcher = buildUriMatcher(GenericAKLearningContract.CONTENT_AUTHORITY);

        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Codes not added in this class, such as CATEGORY, fall through to the inherited getType.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case CATEGORIES_PATH:
                return LearningContract.CategoryTable.CONTENT_TYPE;
            case LESSON_BY_LEVEL_ORDER_BY_QUIZ:
                return LearningContract.LessonTable.CONTENT_TYPE;
            case USER_QUIZ_FINISHED_BY_CATEGORY:
                return LearningContract.QuizTable.CONTENT_TYPE;
            case USER_QUIZ_AVERAGE_CATEGORY:
                return LearningContract.QuizTable.CONTENT_TYPE;
            case USER_QUIZ_STATS:
                return LearningContract.QuizTable.CONTENT_TYPE;
            case QUESTION_BY_CATEGORIES:
                return LearningContract.CategoryTable.CONTENT_TYPE;
            default:
                return super.getType(uri);
        }
    }

    @Override
    protected UriMatcher buildUriMatcher(String authority) {
        // The inherited patterns are registered first and the six paths below are added to the
        // same matcher, so one match call resolves both sets.
        final UriMatcher matcher = super.buildUriMatcher(authority);
        matcher.addURI(authority, "category/question", QUESTION_BY_CATEGORIES);
        // The # segment matches only digits, so category/12/lesson/quiz matches but
        // category/abc/lesson/quiz does not.
        matcher.addURI(authority, "category/#/lesson/quiz", LESSON_BY_LEVEL_ORDER_BY_QUIZ);
        matcher.addURI(authority, "category/path", CATEGORIES_PATH);
        matcher.addURI(authority, "quiz/user_quiz/stats", USER_QUIZ_STATS);
        matcher.addURI(authority, "quiz/user_quiz/averageCategory", USER_QUIZ_AVERAGE_CATEGORY);
        matcher.addURI(authority, "quiz/user_quiz/category", USER_QUIZ_FINISHED_BY_CATEGORY);
        return matcher;
    }

    @Override
    protected SelectBuilder buildSelectSelection(Uri uri, int match) {
        // A new builder per call, so no filter or join carries over from one query to the next.
        SelectBuilder selectBuilder = new SelectBuilder();
        switch (match) {
            // CATEGORY is an inherited code whose selection is replaced here by
            // updateCategoriesSelection.
            case CATEGORY:
                return updateCategoriesSelection(uri, selectBuilder);
            case LESSON_BY_LEVEL_ORDER_BY_QUIZ:
                return selectLessonByLevelOrderByQuiz(uri, selectBuilder);
            case QUESTION_BY_CATEGORIES:
                return selectQuestionNumberByCategory(uri, selectBuilder);
            case GENERATED_QUIZ_ID_QUESTION:
                String categoryId = GenericAKLearningContract.QuestionTable.getCategoryIdQuestion(uri);
                String rating = GenericAKLearningContract.QuestionTable.getRatingQuestion(uri);
                String questionLevel = GenericAKLearningContract.QuestionTable.getLevelQuestion(uri);

                // Precedence of the generated-quiz branches: a level wins over everything; then
                // category with rating; with no category the inherited selection is used;
                // otherwise category only. A URI with both level 2 and category 7 takes the level
                // branch.
                if(questionLevel != null) {
                    return selectQuestionGeneratedQuizNbQuestionByQuestionLevel(uri, selectBuilder, questionLevel);
                }
                if(categoryId != null && rating != null) {
                    return selectQuestionGeneratedQuizNbQuestionByCategoryIdAndQuestionRating(uri, selectBuilder, categoryId, rating);
                }
                if(categoryId == null) {
                    return super.buildSelectSelection(uri, match);
                }
                return selectQuestionGeneratedQuizNbQuestionByCategoryId(uri, selectBuilder, categoryId);
            case CATEGORIES_PATH:
                return selectPathCategories(uri, selectBuilder);
            case USER_QUIZ_FINISHED_BY_CATEGORY:
                return selectUserQuizFinishedByCategory(uri, selectBuilder);
            case USER_QUIZ_AVERAGE_CATEGORY:
                return selectUserQuizAverageCategory(uri, selectBuilder);
            case USER_QUIZ_STATS:
                return selectUserQuizStats(uri, selectBuilder);

            default:
                return super.buildSelectSelection(uri, match);
        }
    }

    @NonNull
    private SelectBuilder selectLessonByLevelOrderByQuiz(Uri uri, SelectBuilder selectBuilder) {
        // Category and level come from the URI; level is optional and adds a quiz.level filter
        // only when present.
        final String categoryId = LearningContract.LessonTable.getCategoryId(uri);
        final String levelId = LearningContract.LessonTable.getLevelId(uri);

        SelectBuilder userLessonSelectBuilder = new SelectBuilder()
                .table(new Table("user_lesson"))
                .mapTo("user_lesson");

        // The user clause goes on the user_lesson subquery, not the outer query, so lessons the
        // user has no row for still appear with NULL user columns after the LEFT JOIN.
        addUserClause(userLessonSelectBuilder, "user_lesson.user_fk_id");
        Join categoryJoinUserCategory = new Join(new Table("lesson"), Join.JoinType.LEFT_JOIN, userLessonSelectBuilder, "lesson.id=user_lesson.lesson_fk_id");

        Join mediaTableJoinUserCategory = new Join(new Table("lesson_media"), Join.JoinType.LEFT_JOIN,
                new Table("media"), "lesson_media.media_fk_id=media.id");

        // Only media rows whose type is 1 take part in picking each lesson's media.
        SelectBuilder mediaSelectionOrderByLessonMedia = new SelectBuilder()
                .table(mediaTableJoinUserCategory)
                .mapTo("temp_lesson_media")
                .orderBy("lesson_media.position DESC")
                .where("media.type=1", (String[]) null);


        // keeps one media per lesson, the one with the highest position
        SelectBuilder mediaSelectionGroupByLesson = new SelectBuilder()
                .table(mediaSelectionOrderByLessonMedia)
                .mapTo("media")
                .groupBy("temp_lesson_media.lesson_fk_id");

        Join mediaTableJoinLessonMedia = new Join(categoryJoinUserCategory, Join.JoinType.LEFT_JOIN, mediaSelectionGroupByLesson, "lesson.id=media.lesson_fk_id");



        // One row per lesson holding count_lesson_quiz, the number of lesson_quiz links, plus a
        // quiz_fk_id taken from one of the grouped rows; the quiz and category_quiz joins below
        // follow that single quiz id.
        String lesonQuizSelection[] = {
                "lesson_fk_id",
                "count (lesson_fk_id ) AS count_lesson_quiz",
                "quiz_fk_id"
        };

        SelectBuilder nbTotalQuizByCategoryIdTable = new SelectBuilder()
                .table(new Table("lesson_quiz"))
                .addColumns(lesonQuizSelection)
                .groupBy("lesson_fk_id")
                .mapTo("lesson_quiz");

        Join categoryQuizJoinQuiz = new Join(mediaTableJoinLessonMedia, Join.JoinType.LEFT_JOIN, nbTotalQuizByCategoryIdTable, "lesson_quiz.lesson_fk_id= lesson.id");


        //join quiz on quiz_fk_id
        Join quizJoinLessonQuiz = new Join(categoryQuizJoinQuiz, Join.JoinType.LEFT_JOIN, new Table("quiz"), "lesson_quiz.quiz_fk_id= quiz.id");

        //left join category_quiz
        Join lessonJoinQuiz = new Join(quizJoinLessonQuiz, Join.JoinType.LEFT_JOIN, new Table("category_quiz"), "category_quiz.quiz_fk_id= quiz.id");

        // The category filter is required; with the level filter below, a WHERE on quiz.level
        // drops lessons whose left-joined quiz is NULL, so only lessons with a quiz of that level
        // remain.
        selectBuilder.table(lessonJoinQuiz)
                .where("lesson.category_fk_id=?", categoryId);

        if(levelId != null) {
            selectBuilder.where("quiz.level=?", levelId);
        }

        return selectBuilder;
    }

    private SelectBuilder selectQuestionNumberByCategory(Uri uri, SelectBuilder builder) {
        // Counts questions per category by joining each category's quiz links to the questions of
        // those quizzes; the caller's projection supplies the aggregate columns.
        Join categoryQuizJoinQuizQuestion = new Join(new Table("category_quiz"), Join.JoinType.LEFT_JOIN,
                new Table("quiz_question"), "category_quiz.quiz_fk_id=quiz_question.quiz_fk_id");

        // Grouping on category_fk_id yields one row per category; a category whose quizzes have no
        // questions still gives a row, with NULL question columns.
        builder.table(categoryQuizJoinQuizQuestion)
                .groupBy("category_quiz.category_fk_id");

        return builder;

    }

    /**
     * Lists the child categories of parentId with the user's category data, one media per category
     * and five per-category counts taken from derived tables: lessons, lessons read, quizzes,
     * quizzes ended and premium quizzes.
     */
    protected SelectBuilder updateCategoriesSelection(Uri uri, SelectBuilder builder) {
        final String parentId = LearningContract.CategoryTable.getParentId(uri);
        final String mode = GenericAKLearningContract.CategoryTable.getSelectionCategoryMode(uri);
        final String levelId = LearningContract.CategoryTable.getLevelId(uri);

        SelectBuilder userCategorySelectBuilder = new SelectBuilder()
                .table(new Table("user_category"))
                .mapTo("user_category");

        addUserClause(userCategorySelectBuilder, "user_category.user_fk_id");
        Join categoryJoinUserCategory = new Join(new Table("category"), Join.JoinType.LEFT_JOIN, userCategorySelectBuilder, "category.id=user_category.category_fk_id");

        SelectBuilder mediaSelectionOrderByCategoryMedia = new SelectBuilder()
                .table(new Table("category_media"))
                .mapTo("temp_category_media")
                .orderBy("category_media.position DESC");

        // keeps one media per category, the one with the highest position
        SelectBuilder mediaSelectionGroupByCategory = new SelectBuilder()
                .table(mediaSelectionOrderByCategoryMedia)
                .mapTo("category_media")
                .groupBy("temp_category_media.category_fk_id");


        Join categoryMediaJoinUserCategory = new Join(categoryJoinUserCategory, Join.JoinType.LEFT_JOIN, mediaSelectionGroupByCategory, "category.id=category_media.category_fk_id");
        Join mediaJoinMediaCategory = new Join(categoryMediaJoinUserCategory, Join.JoinType.LEFT_JOIN, new Table("media"), "category_media.media_fk_id=media.id");



        // Each count subquery is grouped by category_fk_id and wrapped as "( ... ) AS alias"
        // through toTable, so every category joins at most one count row; a category with no
        // lessons gets NULL for nb_lesson, not 0.
        String lesonSelection[] = {
                " count(lesson.category_fk_id) AS nb_lesson",
                "lesson.category_fk_id"
        };
        SelectBuilder nbLessonByCategoryIdTable = new SelectBuilder()
                .table(new Table("lesson"))
                .addColumns(lesonSelection)
                .mapTo("lesson")
                .groupBy("lesson.category_fk_id");

        Join mediaCategoryJoinNbLeson = new Join(mediaJoinMediaCategory, Join.JoinType.LEFT_JOIN,
                new Table("( " + nbLessonByCategoryIdTable.toTable() +" ) AS " + ALIAS_TABLE_LESSON_TOTAL), ALIAS_TABLE_LESSON_TOTAL + ".category_fk_id=category.id");


        // Lessons read are counted only from user_lesson rows with is_read equal to 1 that pass
        // the user clause, giving nb_lesson_readed per category.
        Join lessonJoinLessonUser = new Join(new Table("lesson"), Join.JoinType.LEFT_JOIN, new Table("user_lesson"), "user_lesson.lesson_fk_id=lesson.id");
        SelectBuilder nbLessonReadByCategoryIdTable = new SelectBuilder()
                .table(lessonJoinLessonUser)
                .addColumns(new String []{" count(lesson.category_fk_id) AS nb_lesson_readed", "lesson.category_fk_id"})
                .where("user_lesson.is_read = ?", "1")
                .mapTo("user_lesson")
                .groupBy("lesson.category_fk_id");
        addUserClause(nbLessonReadByCategoryIdTable, "user_lesson.user_fk_id");

        Join categoryLessonIsReadJoinCategoryLesson = new Join(mediaCategoryJoinNbLeson, Join.JoinType.LEFT_JOIN,
                new Table("( " + nbLessonReadByCategoryIdTable.toTable() + " ) AS " + ALIAS_TABLE_LESSON_TOTAL_IS_READ), ALIAS_TABLE_LESSON_TOTAL_IS_READ + ".category_fk_id=category.id");

        // nb_quiz_total counts category_quiz links, so it is the number of quizzes attached to
        // each category.
        String categoryQuizSelection[] = {
                " count(category_quiz.category_fk_id) AS nb_quiz_total",
                "category_quiz.category_fk_id"
        };

        SelectBuilder nbQuizByCategoryIdTable = new SelectBuilder()
                .table(new Table("category_quiz"))
                .addColumns(categoryQuizSelection)
                .mapTo("category_quiz")
                .groupBy("category_quiz.category_fk_id");

        Join categoryNbQuizCategoryLessonIsRead = new Join(categoryLessonIsReadJoinCategoryLesson, Join.JoinType.LEFT_JOIN,
                new Table("( " + nbQuizByCategoryIdTable.toTable() + " ) AS " + ALIAS_TABLE_QUIZ_TOTAL), ALIAS_TABLE_QUIZ_TOTAL + ".category_fk_id=category.id");


        Join quizEndJoinQuiz = new Join(new Table("user_quiz"), Join.JoinType.LEFT_JOIN, new Table("category_quiz"), "user_quiz.quiz_fk_id=category_quiz.quiz_fk_id");
        // count(distinct ...) makes a quiz the user finished three times count once; only attempts
        // with an end_time are counted.
        SelectBuilder nbQuizEndByCategoryIdTable = new SelectBuilder()
                .table(quizEndJoinQuiz)
                .addColumns(new String []{" count( distinct user_quiz.quiz_fk_id) AS nb_quiz_ended", "category_quiz.category_fk_id"})
                .where("user_quiz.end_time NOT NULL ")
                .mapTo("category_quiz")
                .groupBy("category_quiz.category_fk_id");
        addUserClause(nbQuizEndByCategoryIdTable, "user_quiz.user_fk_id");

        Join joinNbQuizEnded = new Join(categoryNbQuizCategoryLessonIsRead, Join.JoinType.LEFT_JOIN,
                new Table("( " + nbQuizEndByCategoryIdTable.toTable() + " ) AS " + ALIAS_TABLE_QUIZ_TOTAL_ENDED), ALIAS_TABLE_QUIZ_TOTAL_ENDED + ".category_fk_id=category.id");


                // Premium quizzes are matched on the ordinal of PREMIUM, so the stored quiz.type
                // values depend on the declaration order of QuizDefType.
                Join quizJoinQuizCategory = new Join(new Table("quiz"), Join.JoinType.LEFT_JOIN, new Table("category_quiz"), "quiz.id=category_quiz.quiz_fk_id");

        String categoryQuizPremiumSelection[] = {
                " count(quiz.id) AS nb_quiz_premium",
                "category_quiz.category_fk_id"
        };

        SelectBuilder nbQuizPremiumByCategoryIdTable = new SelectBuilder()
                .table(quizJoinQuizCategory)
                .addColumns(categoryQuizPremiumSelection)
                .mapTo("category_quiz")
                .where("quiz.type=" + QuizDataType.QuizDefType.PREMIUM.ordinal())
                .groupBy("category_quiz.category_fk_id");

        Join joinNbQuizPremium = new Join(joinNbQuizEnded, Join.JoinType.LEFT_JOIN,
                new Table("( " + nbQuizPremiumByCategoryIdTable.toTable() + " ) AS " + ALIAS_TABLE_QUIZ_TOTAL_PREMIUM), ALIAS_TABLE_QUIZ_TOTAL_PREMIUM + ".category_fk_id=category.id");

        // parentId is bound as a parameter; the mode string from the URI is then added as a raw
        // WHERE fragment and is skipped when null or empty.
        builder.table(joinNbQuizPremium)
                .where("category.parent_id=?", parentId);

        if (!TextUtils.isEmpty(mode)) {
            builder.where(mode);
        }

        if (!TextUtils.isEmpty(levelId)) {
            // A category passes if it, or its parent, has a quiz at that level; levelId is passed
            // twice because the fragment holds two placeholders.
            builder.where(" ( category.id IN (SELECT category_quiz.category_fk_id FROM quiz LEFT JOIN category_quiz ON category_quiz.quiz_fk_id = quiz.id WHERE level = ?) OR category.parent_id IN (SELECT category_quiz.category_fk_id FROM quiz LEFT JOIN category_quiz ON category_quiz.quiz_fk_id = quiz.id WHERE level = ?))", levelId, levelId);
        }

        return builder;
    }


    private SelectBuilder selectUserQuizStats(Uri uri, SelectBuilder builder) {
        // Generated-quiz URIs count attempts on generated_quiz_fk_id, others on quiz_fk_id; only
        // finished attempts with that column set are kept.
        final String quizColumn = LearningContract.QuizTable.isGeneratedQuizUri(uri) ? "generated_quiz_fk_id" : "quiz_fk_id";

        builder
                .table(new Table("user_quiz"))
                .where("end_time NOT NULL AND " + quizColumn + " NOT NULL")
                .groupBy("user_quiz_id");

        return builder;
    }

    /**
     * Joins every category quiz link to its attempts, its quiz and its category, one row group per
     * category.
     */
    private SelectBuilder selectUserQuizAverageCategory(Uri uri, SelectBuilder builder) {

        Table tableCategoryQuiz = new Table("category_quiz");
        Join categoryQuizJoinUserQuiz = new Join(tableCategoryQuiz, Join.JoinType.LEFT_JOIN,
                new Table("user_quiz"), "user_quiz.quiz_fk_id=category_quiz.quiz_fk_id");

        Join userQuizJoinQuiz = new Join(categoryQuizJoinUserQuiz, Join.JoinType.LEFT_JOIN,
                new Table("quiz"), "quiz.id=category_quiz.quiz_fk_id");

        Join userQuizJoinCategoryQuiz = new Join(userQuizJoinQuiz, Join.JoinType.LEFT_JOIN,
                new Table("category"), "category_quiz.category_fk_id=category.id");

        builder.table(userQuizJoinCategoryQuiz);

        // After the LEFT JOIN, a quiz with no attempt has NULL end_time and fails end_time > 0, so
        // only categories with at least one finished attempt are returned.
        builder.where("end_time > 0 ").groupBy("category.id");

        return builder;
    }

    private SelectBuilder selectUserQuizFinishedByCategory(Uri uri, SelectBuilder builder) {
        Table tableCategoryQuiz = new Table("category_quiz");
        // The user test sits in the ON clause, so quiz links with no matching attempt survive with
        // NULL user_quiz columns; the IS NULL arm keeps that case explicit. A category none of
        // whose quizzes the user has attempted still yields a group.
        Join categoryQuizJoinUserQuiz = new Join(tableCategoryQuiz, Join.JoinType.LEFT_JOIN,
                new Table("user_quiz"), "user_quiz.quiz_fk_id = category_quiz.quiz_fk_id AND " +
                "(user_quiz.user_fk_id = " + getCurrentUserId() + " OR user_quiz.user_fk_id IS NULL )");

        builder.table(categoryQuizJoinUserQuiz);
        builder.groupBy("category_quiz.category_fk_id");

        return builder;
    }


    /**
     * Randomly picks up to nbQuestionToSelect questions from the quizzes of one category, keeping
     * only questions with sub-questions rated exactly at rating.
     */
    private SelectBuilder selectQuestionGeneratedQuizNbQuestionByCategoryIdAndQuestionRating(Uri uri, SelectBuilder selectBuilder, String categoryId, String rating) {
        final String nbQuestionToSelect = GenericAKLearningContract.QuestionTable.getNbQuestionToSelect(uri);

        SelectBuilder quizByCategoryIdSelectBuilder = new SelectBuilder()
                .table(new Table("category_quiz"))
                .addColumn("quiz_fk_id")
                .mapTo("category_quiz")
                .where("category_fk_id=?", categoryId);

        // Inner joins throughout: a question drops out if its quiz is not in the category or it
        // has no sub-question at that rating.
        Join quizQuestionCategoryQuizTable = new Join(new Table("quiz_question"), Join.JoinType.JOIN, quizByCategoryIdSelectBuilder, "category_quiz.quiz_fk_id=quiz_question.quiz_fk_id");


        String projectionSubQuestion [] = {
                "question_fk_id",
                "sum(rating) AS total_rate"
        };

        // Because the WHERE keeps only one rating value, total_rate equals rating times the number
        // of matching sub-questions; rating 2 with 3 sub-questions gives 6.
        SelectBuilder categoryQuizJoinSubQuestionTable = new SelectBuilder()
                .table(new Table("sub_question"))
                .addColumns(projectionSubQuestion)
                .mapTo("sub_question")
                .groupBy("question_fk_id")
                .where("rating=?", rating);


        Join quizQuestionJoinSubQuestion = new Join(quizQuestionCategoryQuizTable, Join.JoinType.JOIN, categoryQuizJoinSubQuestionTable, "sub_question.question_fk_id=quiz_question.question_fk_id");

        // Grouping by question id removes duplicates when one question belongs to several quizzes
        // of the category; random() ordering with the limit yields a random sample each call.
        return selectBuilder.table(quizQuestionJoinSubQuestion)
                .groupBy("sub_question.question_fk_id")
                .limit(nbQuestionToSelect)
                .orderBy("random()");

    }

    /**
     * Randomly picks questions, restricted to categories linked to the generated quiz in the URI,
     * and filtered on question level.
     */
    private SelectBuilder selectQuestionGeneratedQuizNbQuestionByQuestionLevel(Uri uri, SelectBuilder selectBuilder, String levelQuestion) {
        final String nbQuestionToSelect = LearningContract.QuestionTable.getNbQuestionToSelect(uri);
        final String generatedQuizId = LearningContract.QuestionTable.getGeneratedQuizId(uri);

        // level 0 selects questions of every other level
        String equalOrNotEqual="=?";
        // levelQuestion must parse as an integer, or Integer.valueOf throws NumberFormatException.
        // For "0" the clause becomes level!=? bound to "0"; for "3" it stays level=? bound to "3".
        if(Integer.valueOf(levelQuestion) == 0) {
            equalOrNotEqual = "!=?";
        }

        Join questionTable = new Join(new Table("question"), Join.JoinType.JOIN, new Table("quiz_question"), "question.id=quiz_question.question_fk_id");
        Join quizQuestionCategoryQuizTable = new Join(questionTable, Join.JoinType.JOIN,
                new Table("category_quiz"), "quiz_question.quiz_fk_id=category_quiz.quiz_fk_id");

        // Only category links of this generated quiz take part; the inner join drops every
        // question from other categories.
        SelectBuilder generatedQuizCategorySelectBuilder = new SelectBuilder()
                .table(new Table("category_generated_quiz"))
                .where("generated_quiz_fk_id=?", generatedQuizId)
                .mapTo("category_generated_quiz");

        //   ON category_quiz.category_fk_id=category_generated_quiz.category_fk_id
        Join categoryGeneratedQuizJoinCategoryQuiz = new Join(quizQuestionCategoryQuizTable, Join.JoinType.JOIN, generatedQuizCategorySelectBuilder, "category_quiz.category_fk_id=category_generated_quiz.category_fk_id");


        // Grouping on question.id keeps one row per question even when it is reachable through
        // several quizzes or categories.
        return selectBuilder.table(categoryGeneratedQuizJoinCategoryQuiz)
                .limit(nbQuestionToSelect)
                .where("level" + equalOrNotEqual, levelQuestion)
                .groupBy("question.id")
                .orderBy("random()");

    }

    /**
     * Randomly picks up to nbQuestionToSelect quiz_question rows from the quizzes of one category.
     */
    private SelectBuilder selectQuestionGeneratedQuizNbQuestionByCategoryId(Uri uri, SelectBuilder selectBuilder, String categoryId) {
        final String nbQuestionToSelect = GenericAKLearningContract.QuestionTable.getNbQuestionToSelect(uri);

        SelectBuilder quizByCategoryIdSelectBuilder = new SelectBuilder()
                .table(new Table("category_quiz"))
                .addColumn("quiz_fk_id")
                .mapTo("category_quiz")
                .where("category_fk_id=?", categoryId);

        Join quizQuestionCategoryQuizTable = new Join(new Table("quiz_question"), Join.JoinType.JOIN, quizByCategoryIdSelectBuilder,  "category_quiz.quiz_fk_id=quiz_question.quiz_fk_id");


        // Without a GROUP BY, a question linked to two quizzes of the category yields two rows,
        // and both can be drawn.
        return selectBuilder.table(quizQuestionCategoryQuizTable)
                .limit(nbQuestionToSelect)
                .orderBy("random()");

    }

    /**
     * Returns one category by id with the user's category data, its media picked by the same
     * highest-position grouping as in updateCategoriesSelection, and its quiz links joined to the
     * user's finished quizzes.
     */
    @Override
    protected SelectBuilder buildSelectCategoryId(Uri uri, SelectBuilder selectBuilder) {
        final String categoryId = LearningContract.CategoryTable.getCategoryId(uri);

        SelectBuilder userCategorySelectBuilder = new SelectBuilder()
                .table(new Table("user_category"))
                .mapTo("user_category");

        addUserClause(userCategorySelectBuilder, "user_category.user_fk_id");
        Join categoryJoinUserCategory = new Join(new Table("category"), Join.JoinType.LEFT_JOIN,
                userCategorySelectBuilder, "category.id=user_category.category_fk_id");

        SelectBuilder mediaSelectionOrderByCategoryMedia = new SelectBuilder()
                .table(new Table("category_media"))
                .mapTo("temp_category_media")
                .orderBy("category_media.position DESC");

        SelectBuilder mediaSelectionGroupByCategory = new SelectBuilder()
                .table(mediaSelectionOrderByCategoryMedia)
                .mapTo("category_media")
                .groupBy("temp_category_media.category_fk_id");


        Join categoryMediaJoinUserCategory = new Join(categoryJoinUserCategory, Join.JoinType.LEFT_JOIN, mediaSelectionGroupByCategory, "category.id=category_media.category_fk_id");

        Join mediaJoinMediaCategory = new Join(categoryMediaJoinUserCategory, Join.JoinType.LEFT_JOIN, new Table("media"), "category_media.media_fk_id=media.id");


        Join quizJoinCategoryQuiz = new Join(mediaJoinMediaCategory, Join.JoinType.LEFT_JOIN, new Table("category_quiz"), "category_quiz.category_fk_id= category.id");

        // The subquery reads user_quiz under the alias temp_user_quiz and is exposed as user_quiz,
        // so the outer join condition can use user_quiz.quiz_fk_id. Grouping by quiz id gives at
        // most one row per finished quiz.
        SelectBuilder userQuizSelectBuilder = new SelectBuilder()
                .table(new Table("user_quiz", "temp_user_quiz"))
                .addColumn("temp_user_quiz.quiz_fk_id")
                .mapTo("user_quiz")
                .where("temp_user_quiz.end_time NOT NULL")
                .groupBy("temp_user_quiz.quiz_fk_id");
        addUserClause(userQuizSelectBuilder, "temp_user_quiz.user_fk_id");


        Join quizQuestionJoinUserQuiz = new Join(quizJoinCategoryQuiz, Join.JoinType.LEFT_JOIN, userQuizSelectBuilder, "user_quiz.quiz_fk_id=category_quiz.quiz_fk_id");
        // Grouping on category_fk_id collapses the quiz rows into one result row for the category.
        selectBuilder.table(quizQuestionJoinUserQuiz)
                .where("category.id=?", categoryId)
                .groupBy("category_quiz.category_fk_id");

        return selectBuilder;
    }


    @NonNull
    private SelectBuilder selectPathCategories(Uri uri, SelectBuilder selectBuilder) {
        // Picks the media at an exact position, defaulting to "1" when the URI gives none; a
        // category with no media at that position keeps NULL media columns.
        String positionMedia = GenericAKLearningContract.CategoryTable.getPositionMedia(uri);
        positionMedia = (positionMedia != null) ? positionMedia : "1";

        // Starts from category_quiz, so only categories with at least one quiz link can appear.
        Join categoryQuizJoinQuiz = new Join(new Table("category_quiz"), Join.JoinType.LEFT_JOIN,
                new Table("quiz"), "category_quiz.quiz_fk_id= quiz.id");

        Join quizJoinCategory = new Join(categoryQuizJoinQuiz, Join.JoinType.LEFT_JOIN,
                new Table("category"), "category_quiz.category_fk_id= category.id");



        SelectBuilder categoryMediaSelectBuilder = new SelectBuilder()
                .table(new Table("category_media"))
                .mapTo("category_media")
                .where("position=?", positionMedia);

        Join categoryJoinCategoryMedia = new Join(quizJoinCategory, Join.JoinType.LEFT_JOIN,
                categoryMediaSelectBuilder, "category_media.category_fk_id= category.id");

        Join categoryMediaJoinMedia = new Join(categoryJoinCategoryMedia, Join.JoinType.LEFT_JOIN,
                new Table("media"), "category_media.media_fk_id= media.id");


        SelectBuilder userQuizSelectBuilder = new SelectBuilder()
                .table(new Table("user_quiz", "temp_user_quiz"))
                .addColumn("temp_user_quiz.quiz_fk_id")
                .mapTo("user_quiz")
                .where("temp_user_quiz.end_time NOT NULL")
                .groupBy("temp_user_quiz.quiz_fk_id");
        // The user clause is applied inside the finished-quiz subquery, so quizzes the user has
        // not finished stay in the result with NULL user_quiz columns.
        addUserClause(userQuizSelectBuilder, "temp_user_quiz.user_fk_id");


        Join quizQuestionJoinUserQuiz = new Join(categoryMediaJoinMedia, Join.JoinType.LEFT_JOIN, userQuizSelectBuilder, "user_quiz.quiz_fk_id=category_quiz.quiz_fk_id");
        selectBuilder.table(quizQuestionJoinUserQuiz);
        // Quizzes of level 0 are left out. Grouping on level and category yields one row per pair,
        // so a category with quizzes at levels 1 and 2 appears twice.
        selectBuilder.where("quiz.level >? ", "0");
        selectBuilder.groupBy("quiz.level , category_quiz.category_fk_id");

        return selectBuilder;
    }
}
