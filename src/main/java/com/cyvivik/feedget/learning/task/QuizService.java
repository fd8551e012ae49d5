/*
 * Saves the current user's quiz progress. onHandleIntent maps each Intent action to one private
 * step, which reads and writes user quiz, user question, user sub question and user answer rows
 * through the ContentResolver and then broadcasts a reply built by buildQuizIntent or
 * buildQuestionIntent. Marks move upward: endQuestion stores a question mark, updateUserQuizMark
 * recomputes the user quiz mark from all its question marks, and endQuiz reuses that mark to keep
 * the best one. The steps share no fields and each reads what it needs from the provider. initQuiz
 * comes first, because it produces the user quiz id that the other actions take as an extra.
 */
package com.cyvivik.feedget.learning.task;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizMarkEngine;
import com.cyvivik.feedget.learning.loaders.QuestionCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuizCursorLoader;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.UserAnswer;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.receivers.QuestionReceiver;
import com.cyvivik.feedget.learning.receivers.QuizReceiver;

import java.util.Date;

/**
 * Saves, one request at a time on a worker thread, the progress of the current user in a quiz
 * through the learning provider, then reports each finished task through the LocalBroadcastManager
 * to {@link QuizReceiver} (quiz tasks) or {@link QuestionReceiver} (question tasks).
 */
public class QuizService extends IntentService {

    /**
     * Passed to the IntentService constructor as the name of its worker thread.
     */
    private static final String TAG = QuizService.class.getSimpleName();

    /**
     * Creates a user quiz (extras quiz id, generated flag; a generated quiz also gets its
     * questions). Replies ACTION_TASK_QUIZ_INIT with the new user quiz id.
     */
    public static final String ACTION_INIT_QUIZ = "com.cyvivik.feedget.learning.ACTION_INIT_QUIZ";
    /**
     * Notes the start time of a user quiz not started yet (extras quiz id, user quiz id, generated flag).
     */
    public static final String ACTION_START_OR_RESUME_QUIZ = "com.cyvivik.feedget.learning.ACTION_START_OR_RESUME_QUIZ";
    /**
     * Ends a user quiz (extras quiz id, user quiz id, generated flag). Replies ACTION_TASK_QUIZ_END with
     * the percent score.
     */
    public static final String ACTION_END_QUIZ = "com.cyvivik.feedget.learning.ACTION_END_QUIZ";
    /**
     * Deletes a user quiz and its answers (extras quiz id, user quiz id, generated flag).
     */
    public static final String ACTION_ERASE_USER_QUIZ = "com.cyvivik.feedget.learning.ACTION_ERASE_USER_QUIZ";
    /**
     * Creates or starts the user question (extras user quiz id, question id). Replies
     * ACTION_TASK_QUESTION_START.
     */
    public static final String ACTION_START_QUESTION = "com.cyvivik.feedget.learning.ACTION_START_QUESTION";
    /**
     * Saves the state of one sub question (extras user quiz id, question id, sub question id and
     * the optional answer extras). Replies ACTION_TASK_SUB_QUESTION_UPDATED, then
     * ACTION_TASK_QUESTION_UPDATE.
     */
    public static final String ACTION_UPDATE_SUB_QUESTION = "com.cyvivik.feedget.learning.ACTION_UPDATE_SUB_QUESTION";
    /**
     * Marks a question from its saved answers and updates the mark of its user quiz. Replies
     * ACTION_TASK_QUESTION_END, then ACTION_TASK_QUIZ_UPDATE.
     */
    public static final String ACTION_END_QUESTION = "com.cyvivik.feedget.learning.ACTION_END_QUESTION";

    /**
     * A missing int id extra is read as -1 and reaches the provider URIs and selections as that
     * value.
     */
    public static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
    public static final String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";
    public static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";
    public static final String EXTRA_QUESTION_ID = "com.cyvivik.feedget.learning.EXTRA_QUESTION_ID";
    public static final String EXTRA_SUB_QUESTION_ID = "com.cyvivik.feedget.learning.EXTRA_SUB_QUESTION_ID";
    /**
     * Sent with the three answer counts, only when the sub question is validated.
     */
    public static final String EXTRA_IS_VALIDATED = "com.cyvivik.feedget.learning.EXTRA_IS_VALIDATED";
    /**
     * Read with 0 as the default, and read only when EXTRA_IS_VALIDATED is present.
     */
    public static final String EXTRA_NB_NEUTRAL_ANSWER = "com.cyvivik.feedget.learning.EXTRA_NB_NEUTRAL_ANSWER";
    public static final String EXTRA_NB_RIGHT_ANSWER = "com.cyvivik.feedget.learning.EXTRA_NB_RIGHT_ANSWER";
    public static final String EXTRA_NB_WRONG_ANSWER = "com.cyvivik.feedget.learning.EXTRA_NB_WRONG_ANSWER";
    /**
     * UserAnswer[], the state of every answer of the sub question.
     */
    public static final String EXTRA_USER_ANSWERS = "com.cyvivik.feedget.learning.EXTRA_USER_ANSWERS";
    /**
     * JSON object of the texts given per hole index.
     */
    public static final String EXTRA_USER_INPUT_ANSWER = "com.cyvivik.feedget.learning.EXTRA_USER_INPUT_ANSWER";

    public QuizService() {
        super(TAG);
    }

    /**
     * Runs on the IntentService worker thread one intent at a time, so the read-then-write
     * sequences below never interleave within this service. Every id is read up front whatever the
     * action. An unknown action does nothing and sends no broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        final ContentResolver cr = getContentResolver();
        final int quizId = intent.getIntExtra(EXTRA_QUIZ_ID, -1);
        final int userQuizId = intent.getIntExtra(EXTRA_USER_QUIZ_ID, -1);
        final boolean isGeneratedQuiz = intent.getBooleanExtra(EXTRA_IS_GENERATED_QUIZ, false);
        final int questionId = intent.getIntExtra(EXTRA_QUESTION_ID, -1);

        if (ACTION_INIT_QUIZ.equals(action)) {
            // initQuiz receives the whole Bundle because it adds the new user quiz id to it before
            // handing it to selectQuestionForGeneratedQuiz.
            initQuiz(intent.getExtras(), cr);
        } else if (ACTION_START_OR_RESUME_QUIZ.equals(action)) {
            startOrResumeQuiz(cr, quizId, userQuizId, isGeneratedQuiz);
        } else if (ACTION_END_QUIZ.equals(action)) {
            endQuiz(cr, quizId, userQuizId, isGeneratedQuiz);
        } else if (ACTION_ERASE_USER_QUIZ.equals(action)) {
            eraseUserQuiz(cr, quizId, userQuizId, isGeneratedQuiz);
        } else if (ACTION_START_QUESTION.equals(action)) {
            startQuestion(cr, userQuizId, questionId);
        } else if (ACTION_UPDATE_SUB_QUESTION.equals(action)) {
            updateSubQuestion(cr, intent, userQuizId, questionId);
        } else if (ACTION_END_QUESTION.equals(action)) {
            endQuestion(cr, userQuizId, questionId, isGeneratedQuiz);
        }
    }

    /**
     * Picks the questions of a new generated quiz: extras hold the launch extras plus the new
     * EXTRA_USER_QUIZ_ID. The base asks the application's QuizGeneratorEngine.
     */
    protected void selectQuestionForGeneratedQuiz(Bundle extras, ContentResolver quizResolver) {
        // Runs only after the user quiz row has been inserted, since the engine needs the new user
        // quiz id.
        KTLearningApplication.getInstance().getQuizGeneratorEngine().selectQuestionsForGeneratedQuiz(quizResolver,
                extras.getInt(EXTRA_QUIZ_ID, -1), extras.getInt(EXTRA_USER_QUIZ_ID, -1));
    }

    /**
     * Inserts a user quiz row for the current user under the quiz's user quiz list URI, or its
     * generated variant when flagged, and parses the new id from the returned URI. The id is put
     * into extras before questions are selected, so selectQuestionForGeneratedQuiz and any
     * override can read it.
     */
    private void initQuiz(Bundle extras, ContentResolver cr) {
        final int quizId = extras.getInt(EXTRA_QUIZ_ID, -1);
        final boolean isGeneratedQuiz = extras.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);

        ContentValues values = new ContentValues();
        values.put("user_fk_id", KTLearningApplication.getInstance().getUserEngine().getCurrentUser().getId());
        Uri uri = LearningContract.QuizTable.buildUserQuizListUriWithQuizId(quizId);
        if (isGeneratedQuiz) {
            uri = LearningContract.QuizTable.makeGeneratedQuiz(uri);
        }
        // the provider answers quiz/#?userQuizId=<new id>
        Uri userQuizUri = cr.insert(uri, values);
        // Integer.parseInt throws NumberFormatException when the parameter is not a number, and
        // nothing in this method catches it.
        final int userQuizId = Integer.parseInt(LearningContract.QuizTable.getUserQuizIdFromParam(userQuizUri));
        extras.putInt(EXTRA_USER_QUIZ_ID, userQuizId);

        if (isGeneratedQuiz) {
            selectQuestionForGeneratedQuiz(extras, cr);
        }
        sendLocalBroadcast(buildQuizIntent(QuizReceiver.ACTION_TASK_QUIZ_INIT, quizId, userQuizId, isGeneratedQuiz));
    }

    /**
     * The broadcast is sent whether or not the start time was written, so receivers see a first
     * start and a resume the same way.
     */
    private void startOrResumeQuiz(ContentResolver cr, int quizId, int userQuizId, boolean isGeneratedQuiz) {
        ContentValues values = new ContentValues();
        values.put("start_time", new Date().getTime());
        // a resumed quiz keeps its first start time
        cr.update(LearningContract.UserQuizTable.buildUserQuizUriWithId(userQuizId), values, "start_time IS NULL", null);
        sendLocalBroadcast(buildQuizIntent(QuizReceiver.ACTION_TASK_QUIZ_START_OR_RESUME, quizId, userQuizId, isGeneratedQuiz));
    }

    /**
     * Sets the end time, the length and the best mark (the best of the user's user quizzes of this
     * quiz), then replies with the score as a percentage given by the QuizMarkEngine.
     */
    private void endQuiz(ContentResolver cr, int quizId, int userQuizId, boolean isGeneratedQuiz) {
        final long now = new Date().getTime();
        // The quiz mark is recomputed first from the question rows, so the best mark computed
        // below is compared against the fresh value.
        final float currentMark = updateUserQuizMark(cr, userQuizId);

        // A missing row or a null start_time falls back to now, which makes the stored length 0.
        long startTime = now;
        Uri userQuizUri = LearningContract.UserQuizTable.buildUserQuizUriWithId(userQuizId);
        Cursor c = cr.query(userQuizUri, new String[]{"start_time"}, null, null, null);
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(0)) {
                startTime = c.getLong(0);
            }
            c.close();
        }

        float bestMark = currentMark;
        Uri userQuizListUri = LearningContract.QuizTable.buildUserQuizListUriWithQuizId(quizId);
        if (isGeneratedQuiz) {
            userQuizListUri = LearningContract.QuizTable.makeGeneratedQuiz(userQuizListUri);
        }
        // best_mark is read from every user quiz of this quiz. Example: a current mark of 12.5 and
        // stored best marks of 10 and 15 give 15.
        c = cr.query(userQuizListUri, new String[]{"best_mark"}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                bestMark = Math.max(bestMark, c.getFloat(0));
            }
            c.close();
        }

        ContentValues values = new ContentValues();
        values.put("end_time", now);
        values.put("length", now - startTime);
        values.put("best_mark", bestMark);
        // Example: a start of 1000 ms and a now of 61000 ms store a length of 60000.
        cr.update(userQuizUri, values, null, null);

        float percentScore = 0;
        // The percent score is computed from the quiz reloaded after these updates; if the quiz
        // cannot be loaded, the reply carries 0.
        Quiz quiz = loadQuiz(cr, quizId, userQuizId, isGeneratedQuiz);
        if (quiz != null) {
            percentScore = KTLearningApplication.getInstance().getQuizMarkEngine().calculateProgressMarkQuiz(quiz);
        }
        Intent intent = buildQuizIntent(QuizReceiver.ACTION_TASK_QUIZ_END, quizId, userQuizId, isGeneratedQuiz);
        intent.putExtra(QuizReceiver.EXTRA_PERCENT_SCORE, percentScore);
        sendLocalBroadcast(intent);
    }

    /**
     * The provider also deletes the questions and answers of the user quiz.
     */
    private void eraseUserQuiz(ContentResolver cr, int quizId, int userQuizId, boolean isGeneratedQuiz) {
        // The URI carries both the quiz id and the user quiz id, and the generated flag switches
        // it to the generated variant, the same way as in loadQuiz.
        Uri uri = LearningContract.QuizTable.buildQuizUriWithId(quizId, userQuizId);
        if (isGeneratedQuiz) {
            uri = LearningContract.QuizTable.makeGeneratedQuiz(uri);
        }
        cr.delete(uri, null, null);
        sendLocalBroadcast(buildQuizIntent(QuizReceiver.ACTION_TASK_QUIZ_ERASED, quizId, userQuizId, isGeneratedQuiz));
    }

    /**
     * Creates the user question with its start time; a question already started keeps its row.
     */
    private void startQuestion(ContentResolver cr, int userQuizId, int questionId) {
        final String[] selectionArgs = {String.valueOf(userQuizId), String.valueOf(questionId)};
        boolean exists = false;
        boolean started = false;
        Cursor c = cr.query(LearningContract.UserQuestionTable.CONTENT_URI, new String[]{"start_time"},
                "user_quiz_fk_id=? AND question_fk_id=?", selectionArgs, null);
        if (c != null) {
            // Only the first matching row is read. A row whose start_time is null exists but does
            // not count as started.
            if (c.moveToFirst()) {
                exists = true;
                started = !c.isNull(0);
            }
            c.close();
        }

        // Three cases: with no row, a row is inserted with both keys and start_time; a row with a
        // null start_time gets its start_time set; a row already started is left as it is. The
        // start broadcast is sent in all three cases.
        ContentValues values = new ContentValues();
        values.put("start_time", new Date().getTime());
        if (!exists) {
            values.put("user_quiz_fk_id", userQuizId);
            values.put("question_fk_id", questionId);
            cr.insert(LearningContract.UserQuestionTable.CONTENT_URI, values);
        } else if (!started) {
            cr.update(LearningContract.UserQuestionTable.CONTENT_URI, values, "user_quiz_fk_id=? AND question_fk_id=?",
                    selectionArgs);
        }
        sendLocalBroadcast(buildQuestionIntent(QuestionReceiver.ACTION_TASK_QUESTION_START, userQuizId, questionId));
    }

    /**
     * Saves the answers of a sub question, its user input and, on validation, its validated state
     * and answer counts. Values not sent are left as they are.
     */
    private void updateSubQuestion(ContentResolver cr, Intent intent, int userQuizId, int questionId) {
        // The sub question id keys the user sub question row, while the question id is used only
        // in the broadcasts.
        final int subQuestionId = intent.getIntExtra(EXTRA_SUB_QUESTION_ID, -1);

        ContentValues values = new ContentValues();
        // hasExtra is tested, not the value, so a sender that omits EXTRA_IS_VALIDATED leaves
        // is_validated and the three counts untouched rather than overwriting them with false and
        // 0.
        if (intent.hasExtra(EXTRA_IS_VALIDATED)) {
            values.put("is_validated", intent.getBooleanExtra(EXTRA_IS_VALIDATED, false) ? 1 : 0);
            values.put("nb_neutral_answer", intent.getIntExtra(EXTRA_NB_NEUTRAL_ANSWER, 0));
            values.put("nb_right_answer", intent.getIntExtra(EXTRA_NB_RIGHT_ANSWER, 0));
            values.put("nb_wrong_answer", intent.getIntExtra(EXTRA_NB_WRONG_ANSWER, 0));
        }
        if (intent.hasExtra(EXTRA_USER_INPUT_ANSWER)) {
            values.put("user_input", intent.getStringExtra(EXTRA_USER_INPUT_ANSWER));
        }
        // Zero updated rows means no user sub question row exists yet, so the values plus both
        // keys are inserted. When neither optional extra is present, no user sub question row is
        // written at all.
        if (values.size() > 0) {
            int updated = cr.update(LearningContract.UserSubQuestionTable.CONTENT_URI, values,
                    "user_quiz_fk_id=? AND sub_question_fk_id=?",
                    new String[]{String.valueOf(userQuizId), String.valueOf(subQuestionId)});
            if (updated == 0) {
                values.put("user_quiz_fk_id", userQuizId);
                values.put("sub_question_fk_id", subQuestionId);
                cr.insert(LearningContract.UserSubQuestionTable.CONTENT_URI, values);
            }
        }

        // Each element is cast to UserAnswer, so any other Parcelable type throws
        // ClassCastException. All answer rows go to the provider in one bulkInsert, keyed by user
        // quiz and answer.
        Parcelable[] userAnswers = intent.getParcelableArrayExtra(EXTRA_USER_ANSWERS);
        if (userAnswers != null && userAnswers.length > 0) {
            ContentValues[] answersValues = new ContentValues[userAnswers.length];
            for (int i = 0; i < userAnswers.length; i++) {
                UserAnswer userAnswer = (UserAnswer) userAnswers[i];
                ContentValues answerValues = new ContentValues();
                answerValues.put("user_quiz_fk_id", userQuizId);
                answerValues.put("answer_fk_id", userAnswer.getAnswerId());
                answerValues.put("is_choosen", userAnswer.isChoosen() ? 1 : 0);
                answerValues.put("user_input", userAnswer.getUserInput());
                answersValues[i] = answerValues;
            }
            cr.bulkInsert(LearningContract.UserAnswerTable.CONTENT_URI, answersValues);
        }
        // Both broadcasts are sent even when nothing was written.
        sendLocalBroadcast(buildQuestionIntent(QuestionReceiver.ACTION_TASK_SUB_QUESTION_UPDATED, userQuizId, questionId));
        // The answers of the question changed too.
        sendLocalBroadcast(buildQuestionIntent(QuestionReceiver.ACTION_TASK_QUESTION_UPDATE, userQuizId, questionId));
    }

    /**
     * Marks the question, as saved, with the application's QuizMarkEngine and validates it, then
     * updates the mark and the current question index of its user quiz.
     */
    private void endQuestion(ContentResolver cr, int userQuizId, int questionId, boolean isGeneratedQuiz) {
        final long now = new Date().getTime();
        final QuizMarkEngine markEngine = KTLearningApplication.getInstance().getQuizMarkEngine();

        Question question = null;
        // Loads the question with its sub questions and answers for this user quiz, sorted by
        // position. If the cursor is null or empty, question stays null and is still passed to
        // calculateQuestionMark.
        Cursor c = cr.query(LearningContract.QuestionTable.buildQuestionUriWithId(questionId, userQuizId),
                QuestionCursorLoader.PROJ_DETAIL.COLS, null, null, "sub_question.position ASC, answer.position ASC");
        if (c != null) {
            if (c.moveToFirst()) {
                question = Question.FACTORY.createFromCursor(c);
            }
            c.close();
        }
        final float mark = markEngine.calculateQuestionMark(question, isGeneratedQuiz);

        final String[] selectionArgs = {String.valueOf(userQuizId), String.valueOf(questionId)};
        boolean exists = false;
        long startTime = now;
        // Without an existing row, the start time is now and the best mark is this mark, which
        // makes elapsed_time 0.
        float bestMark = mark;
        c = cr.query(LearningContract.UserQuestionTable.CONTENT_URI, new String[]{"start_time", "best_mark"},
                "user_quiz_fk_id=? AND question_fk_id=?", selectionArgs, null);
        if (c != null) {
            if (c.moveToFirst()) {
                exists = true;
                if (!c.isNull(0)) {
                    startTime = c.getLong(0);
                }
                // Example: a new mark of 3 against a stored best of 5 keeps 5 as best_mark, while
                // current_mark becomes 3.
                bestMark = Math.max(mark, c.getFloat(1));
            }
            c.close();
        }

        ContentValues values = new ContentValues();
        values.put("end_time", now);
        values.put("elapsed_time", now - startTime);
        values.put("current_mark", mark);
        values.put("best_mark", bestMark);
        values.put("is_validated", 1);
        // has_error is 0 when the question could not be loaded.
        values.put("has_error", question != null && question.hasAnError() ? 1 : 0);
        // An existing row is updated in place. Otherwise a row is inserted with both keys and
        // start_time set to now, so a question ended without ever being started still gets a
        // complete row.
        if (exists) {
            cr.update(LearningContract.UserQuestionTable.CONTENT_URI, values, "user_quiz_fk_id=? AND question_fk_id=?",
                    selectionArgs);
        } else {
            values.put("user_quiz_fk_id", userQuizId);
            values.put("question_fk_id", questionId);
            values.put("start_time", startTime);
            cr.insert(LearningContract.UserQuestionTable.CONTENT_URI, values);
        }

        // Runs after the question row is written, so the new mark and the validated flag are
        // counted in the quiz mark and the current question index.
        updateUserQuizMark(cr, userQuizId);

        // This action carries no quiz id, so it is read from the user quiz row, from the generated
        // or the plain foreign key column; -1 is sent when the row is missing.
        int quizId = -1;
        c = cr.query(LearningContract.UserQuizTable.buildUserQuizUriWithId(userQuizId),
                new String[]{isGeneratedQuiz ? "generated_quiz_fk_id" : "quiz_fk_id"}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                quizId = c.getInt(0);
            }
            c.close();
        }
        // The question end reply is sent before the quiz update, so the two broadcasts are queued
        // in that order.
        sendLocalBroadcast(buildQuestionIntent(QuestionReceiver.ACTION_TASK_QUESTION_END, userQuizId, questionId));
        sendLocalBroadcast(buildQuizIntent(QuizReceiver.ACTION_TASK_QUIZ_UPDATE, quizId, userQuizId, isGeneratedQuiz));
    }

    /**
     * Sets the user quiz mark, from the marks of its questions, and its current question index, the
     * number of its validated questions.
     *
     * @return the user quiz mark
     */
    private float updateUserQuizMark(ContentResolver cr, int userQuizId) {
        // When the query returns null, an empty array goes to the mark engine and
        // current_question_index is set to 0.
        float[] questionMarks = new float[0];
        int nbValidatedQuestion = 0;
        Cursor c = cr.query(LearningContract.UserQuestionTable.CONTENT_URI, new String[]{"current_mark", "is_validated"},
                "user_quiz_fk_id=?", new String[]{String.valueOf(userQuizId)}, null);
        if (c != null) {
            questionMarks = new float[c.getCount()];
            while (c.moveToNext()) {
                // getPosition runs from 0 to getCount minus 1 as moveToNext walks the rows, so
                // each mark fills its own slot of the array.
                questionMarks[c.getPosition()] = c.getFloat(0);
                // Example: three rows with is_validated values of 1, 0 and 1 give a
                // current_question_index of 2.
                if (c.getInt(1) == 1) {
                    ++nbValidatedQuestion;
                }
            }
            c.close();
        }
        final float quizMark = KTLearningApplication.getInstance().getQuizMarkEngine().calculateQuizMark(questionMarks);

        ContentValues values = new ContentValues();
        values.put("current_mark", quizMark);
        values.put("current_question_index", nbValidatedQuestion);
        cr.update(LearningContract.UserQuizTable.buildUserQuizUriWithId(userQuizId), values, null, null);
        return quizMark;
    }

    /**
     * Loads the quiz detail for endQuiz, ordered by quiz_question.position, and returns null when
     * the cursor is null or empty.
     */
    private Quiz loadQuiz(ContentResolver cr, int quizId, int userQuizId, boolean isGeneratedQuiz) {
        Uri uri = LearningContract.QuizTable.buildQuizUriWithId(quizId, userQuizId);
        if (isGeneratedQuiz) {
            uri = LearningContract.QuizTable.makeGeneratedQuiz(uri);
        }
        Quiz quiz = null;
        Cursor c = cr.query(uri, QuizCursorLoader.PROJ_DETAIL.COLS, null, null, "quiz_question.position ASC");
        if (c != null) {
            if (c.moveToFirst()) {
                quiz = Quiz.FACTORY.createFromCursor(c);
            }
            c.close();
        }
        return quiz;
    }

    /**
     * Every quiz reply carries the same three extras, so a receiver can tell which user quiz a
     * reply is about from the extras alone.
     */
    private Intent buildQuizIntent(String action, int quizId, int userQuizId, boolean isGeneratedQuiz) {
        Intent intent = new Intent(action);
        intent.putExtra(QuizReceiver.EXTRA_QUIZ_ID, quizId);
        intent.putExtra(QuizReceiver.EXTRA_USER_QUIZ_ID, userQuizId);
        intent.putExtra(QuizReceiver.EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz);
        return intent;
    }

    private Intent buildQuestionIntent(String action, int userQuizId, int questionId) {
        Intent intent = new Intent(action);
        intent.putExtra(QuestionReceiver.EXTRA_USER_QUIZ_ID, userQuizId);
        intent.putExtra(QuestionReceiver.EXTRA_QUESTION_ID, questionId);
        return intent;
    }

    /**
     * LocalBroadcastManager delivers these replies only to receivers registered inside this app's
     * process.
     */
    private void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
