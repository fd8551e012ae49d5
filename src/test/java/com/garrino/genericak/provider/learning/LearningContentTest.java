/*
 * Checks the learning provider and loaders against the shipped content of whichever contest is
 * saved as chosen: category counts, a lesson and its media, a quiz's questions and answers,
 * generated quizzes built by the quiz service, and progress kept apart for each contest. Each test
 * calls chooseContest before any query. load registers a listener, starts the loader and idles the
 * main looper until the first result arrives. startGeneratedQuiz and finishQuiz reach the quiz
 * service through Screens.runQuizService and read the user quiz id from its reply.
 * generatedQuestions then reads back the question rows picked for that user quiz.
 */
package com.garrino.genericak.provider.learning;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.Loader;

import com.garrino.bts.BtsTestRunner;
import com.garrino.bts.Screens;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.home.PageConfig;
import com.garrino.gak.ui.home.pages.category.CategoryDataType;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.genericak.loaders.GAKCategoryListCursorLoader;
import com.garrino.genericak.loaders.GAKPathListCursorLoader;
import com.garrino.genericak.services.GAKQuizService;
import com.garrino.genericak.ui.activities.learning.GenericAKGeneratedQuizDetailActivity;
import com.garrino.genericak.utils.PrefUtils;
import com.cyvivik.feedget.learning.loaders.LessonCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuestionCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuizCursorLoader;
import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.Lesson;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.ObjectCursor;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.receivers.QuizReceiver;
import com.cyvivik.feedget.learning.task.LessonTask;
import com.cyvivik.feedget.learning.task.QuizService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The learning provider and loaders answer from the shipped content of the contest chosen as the
 * chooser stores it. Every test starts as a fresh install in a fresh process.
 */
@RunWith(BtsTestRunner.class)
public class LearningContentTest {

    private Application app;

    @Before
    public void setUp() {
        // Tests use the application context for loaders, the content resolver and started
        // services.
        app = RuntimeEnvironment.getApplication();
    }

    // ---------------------------------------------------------------------------------------
    // Jobs
    // ---------------------------------------------------------------------------------------

    @Test
    public void categoryPageListsTheContestCategoriesWithTheirCounts() {
        chooseContest("Sio");
        PageConfig pageConfig = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig();
        // as CategoryDataType builds it for the quiz category page
        Cursor cursor = load(new GAKCategoryListCursorLoader(app, pageConfig.getListingConfigQuiz().getIdRoot(),
                "category.id NOT IN (?)", new String[]{String.valueOf(pageConfig.getListingConfigTip().getIdRoot())},
                CategoryDataType.CategoryMode.QUIZ));

        // Three categories under the quiz root once tips are excluded.
        assertEquals(3, cursor.getCount());
        // id, name, nb quizzes, quizzes done, premium quizzes, lessons, lessons done, sub-categories
        assertCategory(cursor, 0, 2, "Réseaux", 3, 0, 1, 3, 0, 0);
        assertCategory(cursor, 1, 3, "Programmation", 2, 0, 0, 2, 0, 0);
        assertCategory(cursor, 2, 4, "Cybersécurité", 0, 0, 0, 0, 0, 1);
        // assertCategory left the cursor on the last row, so it is moved back before reading the
        // first row's media URL.
        cursor.moveToFirst();
        assertEquals("/images/reseaux.png", cursor.getString(GAKCategoryListCursorLoader.PROJ_FULL.MEDIA_URL));
        cursor.close();
    }

    @Test
    public void lessonLoaderBuildsTheLessonWithItsMediasInOrder() {
        chooseContest("Sio");
        // Lesson 1, read with its category, level, linked quiz count and read flag.
        ObjectCursor<Lesson> cursor = load(new LessonCursorLoader(app, 1));
        Lesson lesson = cursor.getModel();

        assertEquals("Le modèle OSI", lesson.getTitle());
        assertEquals(2, lesson.getCategoryId());
        assertEquals("Réseaux", lesson.getCategoryName());
        assertEquals(1, lesson.getLevel());
        assertEquals(1, lesson.getCountLinkedQuiz());
        assertEquals(false, lesson.isRead());
        List<Media> medias = lesson.getMediaList();
        // Media come back in their stored order: the image first, then the HTML lesson.
        assertEquals(2, medias.size());
        assertEquals("/images/reseaux.png", medias.get(0).getUrl());
        assertEquals(Media.MediaType.Image, medias.get(0).getType());
        assertEquals("/lessons/reseaux_modele_osi.html", medias.get(1).getUrl());
        assertEquals(Media.MediaType.HTML, medias.get(1).getType());
        // the lesson text, read from the contest's media folder
        assertTrue(medias.get(1).getRawHtml().startsWith("<p>Le modèle OSI décrit la communication"));
        cursor.close();
    }

    @Test
    public void quizAndQuestionLoadersReadEveryDisplayTypeWithItsAnswers() {
        chooseContest("Sio");
        // User quiz id -1 and false load the plain quiz with no attempt, which is why
        // getUserQuizId reads -1 below.
        ObjectCursor<Quiz> quizCursor = load(new QuizCursorLoader(app, 1, -1, false));
        Quiz quiz = quizCursor.getModel();
        quizCursor.close();

        assertEquals("Réseaux : les fondamentaux", quiz.getName());
        assertEquals(7, quiz.getNbQuestion());
        // Seven questions worth one mark each give a total mark of 7.
        assertEquals(7f, quiz.getTotalMark(), 0f);
        assertEquals(-1, quiz.getUserQuizId());
        assertEquals(7, quiz.getQuestions().size());
        // Expected display type of each question's single sub question, in position order.
        SubQuestion.DisplayType[] displayTypes = {SubQuestion.DisplayType.QCM, SubQuestion.DisplayType.QCM,
                SubQuestion.DisplayType.HiddenAnswers, SubQuestion.DisplayType.UserInput, SubQuestion.DisplayType.Puzzle,
                SubQuestion.DisplayType.QCMHoles, SubQuestion.DisplayType.Holes};
        List<Question> questions = new ArrayList<Question>();
        for (int i = 0; i < 7; i++) {
            Question summary = quiz.getQuestions().get(i);
            // In quiz 1 the question ids and positions both run from 1 to 7.
            assertEquals(i + 1, summary.getId());
            assertEquals(i + 1, summary.getPosition());
            // Each question is loaded on its own, with -1 for no attempt, to get its sub
            // questions, answers and media.
            ObjectCursor<Question> questionCursor = load(new QuestionCursorLoader(app, summary.getId(), -1));
            Question question = questionCursor.getModel();
            questionCursor.close();
            assertEquals(1, question.getSubQuestions().size());
            assertEquals(displayTypes[i], question.getSubQuestions().get(0).getDisplayType());
            questions.add(question);
        }

        assertEquals("Parmi ces protocoles, lesquels appartiennent à la couche application ?", questions.get(1).getTitle());
        SubQuestion multiple = questions.get(1).getSubQuestions().get(0);
        assertEquals(SubQuestion.Type.MultipleChoice, multiple.getType());
        // answer id, content, valid, position, label, hole index (answer rows 4-7 and 15-20 of the content)
        assertAnswers(multiple, new Object[][]{
                {4, "HTTP", true, 1, "A", 0}, {5, "DNS", true, 2, "B", 0},
                {6, "IP", false, 3, "C", 0}, {7, "Ethernet", false, 4, "D", 0}});
        // Question 6 (QCMHoles) has two holes of three answers each: hole index 0 for answers 15
        // to 17, 1 for answers 18 to 20.
        assertAnswers(questions.get(5).getSubQuestions().get(0), new Object[][]{
                {15, "22", true, 1, "A", 0}, {16, "23", false, 2, "B", 0}, {17, "80", false, 3, "C", 0},
                {18, "443", true, 4, "D", 1}, {19, "8080", false, 5, "E", 1}, {20, "25", false, 6, "F", 1}});

        // Question 3 carries a picture and picture answers; question 4 keeps its picture on the
        // sub question instead.
        Question picture = questions.get(2);
        assertEquals(1, picture.getMedias().size());
        assertEquals("/images/schema_lan.png", picture.getMedias().get(0).getUrl());
        List<Answer> pictureAnswers = picture.getSubQuestions().get(0).getAnswers();
        assertEquals("/images/routeur.png", pictureAnswers.get(0).getMedias().get(0).getUrl());
        assertEquals("/images/commutateur.png", pictureAnswers.get(1).getMedias().get(0).getUrl());
        assertEquals("/images/schema_lan.png", questions.get(3).getSubQuestions().get(0).getMedia().getUrl());
    }

    @Test
    public void generatedQuizServicePicksTheMiniQuizQuestionsOfItsCategories() {
        chooseContest("Sio");
        // A mini quiz needs no level (-1) and no chosen categories (null).
        int userQuizId = startGeneratedQuiz(1, QuizDataType.QuizGenType.MINI, -1, null);

        List<int[]> rows = generatedQuestions(1, userQuizId);
        // mini_quiz.json entry 1: 2 questions of category 2, 1 of category 3, 1 of category 5
        assertEquals(4, rows.size());
        List<Integer> positions = new ArrayList<Integer>();
        int[] byCategory = new int[3];
        for (int[] row : rows) {
            positions.add(row[1]);
            // Ids up to 11 count as category 2, 12 to 15 as category 3, the rest as category 5;
            // for example id 13 goes to the middle slot.
            byCategory[row[0] <= 11 ? 0 : row[0] <= 15 ? 1 : 2]++;
        }
        // The picked questions take positions 1 to 4 in the order the provider returns them.
        assertEquals(Arrays.asList(1, 2, 3, 4), positions);
        assertEquals("[2, 1, 1]", Arrays.toString(byCategory));

        // the quiz screen reads them back in that order
        ObjectCursor<Quiz> cursor = load(new QuizCursorLoader(app, 1, userQuizId, true));
        Quiz quiz = cursor.getModel();
        cursor.close();
        assertEquals("Mini-quiz", quiz.getName());
        assertEquals(userQuizId, quiz.getUserQuizId());
        assertEquals(4, quiz.getQuestions().size());
        for (int i = 0; i < 4; i++) {
            assertEquals(rows.get(i)[0], quiz.getQuestions().get(i).getId());
        }
    }

    // ---------------------------------------------------------------------------------------
    // Rules
    // ---------------------------------------------------------------------------------------

    @Test
    public void progressStaysWithTheUserOfItsContestAndItsDatabase() {
        chooseContest("Sio");
        // A finished quiz and a read lesson give Réseaux one quiz done and one lesson read.
        finishQuiz(1);
        readLesson(1);
        assertFirstSubjectCounts("Réseaux", 1);

        // same ids in the NDRC content, another user
        chooseContest("Ndrc");
        // NDRC uses the same ids but reports nothing done, because progress stays with its own
        // contest.
        assertFirstSubjectCounts("Relation client", 0);
        // the path page: level 1 of category 2 holds quiz 1
        Cursor path = load(new GAKPathListCursorLoader(app, null, null, 1));
        path.moveToFirst();
        assertEquals("Relation client", path.getString(GAKPathListCursorLoader.PROJ_FULL.CATEGORY_NAME));
        assertEquals(1, path.getInt(GAKPathListCursorLoader.PROJ_FULL.QUIZ_LEVEL));
        assertEquals(0, path.getInt(GAKPathListCursorLoader.PROJ_FULL.NB_QUIZ_DONE));
        path.close();

        chooseContest("Sio");
        // Returning to SIO shows its earlier progress again.
        assertFirstSubjectCounts("Réseaux", 1);
    }

    @Test
    public void eachGeneratedQuizTypePicksItsQuestionsByItsOwnRule() {
        chooseContest("Sio");

        // MEGA: nb_question distinct questions among those of its categories
        List<int[]> mega = generatedQuestions(3, startGeneratedQuiz(3, QuizDataType.QuizGenType.MEGA, -1, null));
        // Ten rows with ten distinct ids: no question is picked twice.
        assertEquals(10, mega.size());
        assertEquals(10, questionIds(mega).size());

        // CATEGORY: nb_question spread over the chosen categories (category 3 holds 4 questions)
        List<int[]> byCategory = generatedQuestions(4, startGeneratedQuiz(4, QuizDataType.QuizGenType.CATEGORY, -1,
                new String[]{"2", "3"}));
        int inCategory3 = 0;
        for (int id : questionIds(byCategory)) {
            // Every id is at most 15, so all picked questions come from categories 2 and 3.
            assertTrue(id <= 15);
            inCategory3 += id >= 12 ? 1 : 0;
        }
        assertEquals(6, questionIds(byCategory).size());
        // Six questions over two chosen categories give three from category 3.
        assertEquals(3, inCategory3);

        // LEVEL: only questions of that level (level 2: questions 8, 9, 14, 15, 18, 19)
        List<Integer> level = questionIds(generatedQuestions(6, startGeneratedQuiz(6, QuizDataType.QuizGenType.LEVEL, 2, null)));
        // Five questions are picked, all from the six listed; containsAll checks a subset, not an
        // exact set.
        assertEquals(5, level.size());
        assertTrue(level.toString(), Arrays.asList(8, 9, 14, 15, 18, 19).containsAll(level));
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    /**
     * What the contest chooser does with the chosen node.
     */
    private void chooseContest(String name) {
        // Node names prefix the contest name with "Bts_".
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode("Bts_" + name));
    }

    private <D> D load(Loader<D> loader) {
        final List<D> results = new ArrayList<D>();
        // Only the first delivery is returned; later deliveries are still added but never read.
        loader.registerListener(0, new Loader.OnLoadCompleteListener<D>() {
            @Override
            public void onLoadComplete(Loader<D> l, D data) {
                results.add(data);
            }
        });
        loader.startLoading();
        // Waits for a result before stopLoading, so the loader is not stopped while its load is
        // still running.
        idleUntil(results);
        loader.stopLoading();
        return results.get(0);
    }

    private static void idleUntil(List<?> results) {
        // Gives up after ten seconds; the final assert then fails with "nothing delivered" rather
        // than hanging.
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives threads outside the main looper time to post their result
                // between idles.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        assertTrue("nothing delivered", !results.isEmpty());
    }

    /**
     * Opens the generated quiz detail screen as the quiz lists do, then runs the quiz service on
     * the intent it starts. Returns the new user quiz id.
     */
    private int startGeneratedQuiz(int quizId, QuizDataType.QuizGenType type, int level, String[] categories) {
        Intent open = new Intent(Intent.ACTION_VIEW,
                LearningContract.QuizTable.makeGeneratedQuiz(LearningContract.QuizTable.buildQuizUriWithId(quizId)),
                app, GenericAKGeneratedQuizDetailActivity.class);
        // The type is sent as its ordinal, so reordering QuizGenType changes the number sent.
        open.putExtra("EXTRA_QUIZ_GENERATED_TYPE", type.ordinal());
        // -1 means no level, and then the extra is left out entirely.
        if (level != -1) {
            open.putExtra(GAKQuizService.EXTRA_QUIZ_NAME_LEVEL_ID, level);
        }
        open.putExtra(GAKQuizService.EXTRA_SELECTED_CATEGORIES, categories);
        // Earlier service intents are cleared, so the next started service is the one this screen
        // starts.
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(GenericAKGeneratedQuizDetailActivity.class, open).setup();
        Intent init = shadowOf(app).getNextStartedService();
        assertEquals(QuizService.ACTION_INIT_QUIZ, init.getAction());
        // Runs the quiz service on that intent until it replies with the init result, then reads
        // the new user quiz id, or -1 if the reply has none.
        return Screens.runQuizService(init, QuizReceiver.ACTION_TASK_QUIZ_INIT).getIntExtra(QuizReceiver.EXTRA_USER_QUIZ_ID, -1);
    }

    private void finishQuiz(int quizId) {
        // Starts an attempt, then ends it with no answers given; the end step records it as a
        // finished quiz for the chosen contest.
        Intent init = new Intent(app, GAKQuizService.class).setAction(QuizService.ACTION_INIT_QUIZ)
                .putExtra(QuizService.EXTRA_QUIZ_ID, quizId);
        int userQuizId = Screens.runQuizService(init, QuizReceiver.ACTION_TASK_QUIZ_INIT).getIntExtra(QuizReceiver.EXTRA_USER_QUIZ_ID, -1);
        Intent end = new Intent(app, GAKQuizService.class).setAction(QuizService.ACTION_END_QUIZ)
                .putExtra(QuizService.EXTRA_QUIZ_ID, quizId).putExtra(QuizService.EXTRA_USER_QUIZ_ID, userQuizId);
        Screens.runQuizService(end, QuizReceiver.ACTION_TASK_QUIZ_END);
    }

    private void readLesson(int lessonId) {
        final List<Boolean> done = new ArrayList<Boolean>();
        // The read flag is changed through LessonTask, and the callback marks it done. A failure
        // becomes an AssertionError with the error text.
        new LessonTask(app.getContentResolver()).changeIsRead(lessonId, null, true, new LessonTask.ReadLessonListener() {
            @Override
            public void onReadLessonSuccessfull(int lessonId, String lessonTitle, boolean isRead) {
                done.add(true);
            }

            @Override
            public void onReadLessonFailed(int lessonId, String lessonTitle, boolean isRead, String error) {
                throw new AssertionError(error);
            }
        });
        idleUntil(done);
    }

    /**
     * Category 2 of the category page, with its quizzes and lessons done.
     */
    private void assertFirstSubjectCounts(String name, int nbDone) {
        // Mode HAS_CHILD under root 1 lists category 2 first, whichever contest is chosen.
        Cursor cursor = load(new GAKCategoryListCursorLoader(app, 1, CategoryDataType.CategoryMode.HAS_CHILD));
        // The same count is expected for quizzes done and lessons read, since the tests finish one
        // quiz and read one lesson together.
        assertCategory(cursor, 0, 2, name, 3, nbDone, 1, 3, nbDone, 0);
        cursor.close();
    }

    private static List<Integer> questionIds(List<int[]> rows) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int[] row : rows) {
            // Keeps first-seen order and drops repeats, so comparing the size with the row count
            // reveals duplicate picks.
            if (!ids.contains(row[0])) {
                ids.add(row[0]);
            }
        }
        return ids;
    }

    /**
     * {question id, position} of the questions picked for a user quiz of a generated quiz.
     */
    private List<int[]> generatedQuestions(int quizId, int userQuizId) {
        Cursor cursor = app.getContentResolver().query(
                LearningContract.GeneratedQuizQuestionTable.buildGeneratedQuizQuestionListUriWithGeneratedQuizId(quizId, userQuizId),
                new String[]{"question_fk_id", "position"}, null, null, null);
        List<int[]> rows = new ArrayList<int[]>();
        while (cursor.moveToNext()) {
            rows.add(new int[]{cursor.getInt(0), cursor.getInt(1)});
        }
        cursor.close();
        return rows;
    }

    private static void assertCategory(Cursor cursor, int row, int id, String name, int nbQuiz, int nbQuizDone,
                                       int nbQuizPremium, int nbLesson, int nbLessonRead, int nbChild) {
        cursor.moveToPosition(row);
        assertEquals(id, cursor.getInt(GAKCategoryListCursorLoader.PROJ_FULL.ID));
        assertEquals(name, cursor.getString(GAKCategoryListCursorLoader.PROJ_FULL.NAME));
        // All six counts are compared as one string, so a failure shows every count at once,
        // labelled with the category name.
        assertEquals(name + " counts", Arrays.toString(new int[]{nbQuiz, nbQuizDone, nbQuizPremium, nbLesson, nbLessonRead, nbChild}),
                Arrays.toString(new int[]{
                        cursor.getInt(GAKCategoryListCursorLoader.PROJ_FULL.NB_QUIZ),
                        cursor.getInt(GAKCategoryListCursorLoader.PROJ_FULL.NB_QUIZ_DONE),
                        cursor.getInt(GAKCategoryListCursorLoader.PROJ_FULL.NB_QUIZ_PREMIUM),
                        cursor.getInt(GAKCategoryListCursorLoader.PROJ_FULL.NB_LESSON),
                        cursor.getInt(GAKCategoryListCursorLoader.PROJ_FULL.NB_LESSON_READ),
                        cursor.getInt(GAKCategoryListCursorLoader.PROJ_FULL.NB_CHILD)}));
    }

    private static void assertAnswers(SubQuestion subQuestion, Object[][] expected) {
        List<Answer> answers = subQuestion.getAnswers();
        assertEquals(expected.length, answers.size());
        for (int i = 0; i < expected.length; i++) {
            Answer answer = answers.get(i);
            // Mixed-type fields are compared as text, so ids, flags and labels are checked in one
            // assertion with a readable failure message.
            assertEquals(Arrays.toString(expected[i]), Arrays.toString(new Object[]{answer.getId(), answer.getContent(),
                    answer.isValidAnswer(), answer.getPosition(), answer.getPositionLabel(), answer.getHoleIndex()}));
        }
    }
}
