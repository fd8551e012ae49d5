package com.cyvivik.feedget.learning;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.cyvivik.feedget.learning.provider.LearningContract;

import java.util.ArrayList;

/**
 * Class allowing to generate quiz on the fly.
 */
public class QuizGeneratorEngine {

    /**
     * getGeneratorMode returns one of these two values. Any other value makes
     * selectQuestionsForGeneratedQuiz throw IllegalStateException.
     */
    protected static final int GENERATOR_MODE_NB_QUESTION = 0; // generate a quiz with N question
    protected static final int GENERATOR_MODE_TOTAL_RATE = 1; // generate a quiz with a total rate of Y

    private static String TAG = QuizGeneratorEngine.class.getSimpleName();

    /**
     * Generate a quiz with questions
     */
    public void selectQuestionsForGeneratedQuiz(ContentResolver cr, int generatedQuizId, int userQuizId) {
        final int mode = getGeneratorMode();
        switch (mode) {
            case GENERATOR_MODE_NB_QUESTION:
                selectQuestionsForGeneratedQuizWithNbQuestion(cr, generatedQuizId, userQuizId);
                break;
            case GENERATOR_MODE_TOTAL_RATE:
                selectQuestionsForGeneratedQuizWithTotalRate(cr, generatedQuizId, userQuizId);
                break;
            default:
                throw new IllegalStateException("selectQuestionsForGeneratedQuiz() the requested GeneratorMode is not implemented mode=" + mode);

        }
    }

    /**
     * The base engine ignores the quiz type, selection and level: these overloads make the same
     * selection as selectQuestionsForGeneratedQuiz(cr, generatedQuizId, userQuizId).
     */
    public void selectQuestionsForGeneratedQuiz(ContentResolver cr, int generatedQuizId, int userQuizId, int quizType, String selection, String[] selectionArgs) {
        selectQuestionsForGeneratedQuiz(cr, generatedQuizId, userQuizId);
    }

    public void selectQuestionsForGeneratedQuiz(ContentResolver cr, int generatedQuizId, int userQuizId, int quizNameLevelId) {
        selectQuestionsForGeneratedQuiz(cr, generatedQuizId, userQuizId);
    }

    /**
     * The base class always returns the question-count mode, so the total-rate path only runs when
     * a subclass overrides this.
     */
    protected int getGeneratorMode() {
        // @TODO for the moment we only take the GENERATOR_MODE_NB_QUESTION mode
        return GENERATOR_MODE_NB_QUESTION;
    }

    /**
     * Implementation of selectQuestionsForGeneratedQuiz when using GENERATOR_MODE_NB_QUESTION mode
     */
    protected void selectQuestionsForGeneratedQuizWithNbQuestion(ContentResolver cr, int generatedQuizId, int userQuizId) {
        // Get the target nb_question
        final int nbQuestionToSelect = getNbQuestionToSelect(cr, generatedQuizId);

        // Get the candidate question
        final Uri selectedQuestionUri = LearningContract.QuestionTable.buildQuestionUriWithGeneratedQuizId(generatedQuizId, nbQuestionToSelect);
        // Only the question id is projected, and it is read below by index 0.
        String projection[] = {
                "quiz_question.question_fk_id"};
        Cursor selectedQuestion = cr.query(selectedQuestionUri, projection, null, null, null);
        // If moveToFirst fails, there are no candidate rows. Nothing is inserted and the generated
        // quiz is left without questions.
        if ((selectedQuestion != null) && selectedQuestion.moveToFirst()) {
            // Add all the question to the quiz
            ArrayList<ContentProviderOperation> insertGeneratedQuizQuestionOperation = new ArrayList<ContentProviderOperation>(nbQuestionToSelect);
            // Positions start at 1 and follow cursor order. The label is the same number as text,
            // so the third row gets position 3 and label "3".
            int position = 1;
            do {
                final int selectedQuestionId = selectedQuestion.getInt(0);
                ContentValues valuesToInsert = new ContentValues();
                valuesToInsert.put("question_fk_id", selectedQuestionId);
                valuesToInsert.put("position", position);
                valuesToInsert.put("position_label", String.valueOf(position));

                // Each row builds the same insert URI for this generated quiz and user quiz pair.
                final Uri uri =
                        LearningContract.GeneratedQuizQuestionTable.buildGeneratedQuizQuestionListUriWithGeneratedQuizId(generatedQuizId, userQuizId);
                final ContentProviderOperation.Builder generatedQuizQuestionBuilder =
                        ContentProviderOperation.newInsert(uri);
                generatedQuizQuestionBuilder.withValues(valuesToInsert);
                insertGeneratedQuizQuestionOperation.add(generatedQuizQuestionBuilder.build());
                ++position;
            } while (selectedQuestion.moveToNext());
            selectedQuestion.close();
            try {
                // All inserts go to the provider in one batch. A failing batch is rethrown below
                // as an IllegalStateException.
                ContentProviderResult[] result = cr
                        .applyBatch(LearningContract.CONTENT_AUTHORITY, insertGeneratedQuizQuestionOperation);
                if (result != null) {
                    final int resultSize = result.length;
                }


            } catch (RemoteException | OperationApplicationException remoteOrOperationCancelledException) {
                throw new IllegalStateException("selectQuestionsForGeneratedQuizWithNbQuestion() failed to insert the selected questions", remoteOrOperationCancelledException);
            }

        } else if (selectedQuestion != null) {
            // If the cursor is empty, just close it
            selectedQuestion.close();
        }
    }

    /**
     * Implementation of selectQuestionsForGeneratedQuiz when using GENERATOR_MODE_TOTAL_RATE mode
     */
    protected void selectQuestionsForGeneratedQuizWithTotalRate(ContentResolver cr, int generatedQuizId, int userQuizId) {
        // Get the target quizQuestionTotalRate
        final double questionTotalRateToSelect = getQuestionTotalRateToSelect(cr, generatedQuizId);

        // Get the candidate question
        final Uri selectedQuestionUri = LearningContract.QuestionTable.buildQuestionUriWithGeneratedQuizId(generatedQuizId);
        // The second column totals the ratings of the question's sub-questions and is read with
        // getDouble(1).
        String projection[] = {
                "quiz_question.question_fk_id",
                "SUM(sub_question.rating)"};
        Cursor selectedQuestion = cr.query(selectedQuestionUri, projection, null, null, null);
        if ((selectedQuestion != null) && selectedQuestion.moveToFirst()) {
            // Add all the question to the quiz until we reach the quizQuestionTotalRateToSelect
            ArrayList<ContentProviderOperation> insertGeneratedQuizQuestionOperation = new ArrayList<ContentProviderOperation>();
            double questionTotalRateToSelectInProgress = 0.0d;
            int position = 1;
            boolean wantedRatereached = false;
            do {
                final int selectedQuestionId = selectedQuestion.getInt(0);
                final double currentQuestionRate = selectedQuestion.getDouble(1);
                // Questions are picked greedily in cursor order. One that would overshoot the
                // target is skipped, but later, smaller ones can still fit. For example, target 10
                // with rates 6, 5, 4 keeps 6 and 4.
                if (currentQuestionRate + questionTotalRateToSelectInProgress <= questionTotalRateToSelect) {
                    // Add the question to the list
                    questionTotalRateToSelectInProgress += currentQuestionRate;
                    ContentValues valuesToInsert = new ContentValues();
                    valuesToInsert.put("question_fk_id", selectedQuestionId);
                    valuesToInsert.put("position", position);
                    valuesToInsert.put("position_label", String.valueOf(position));
                    final Uri uri =
                            LearningContract.GeneratedQuizQuestionTable.buildGeneratedQuizQuestionListUriWithGeneratedQuizId(generatedQuizId, userQuizId);
                    final ContentProviderOperation.Builder generatedQuizQuestionBuilder =
                            ContentProviderOperation.newInsert(uri);
                    generatedQuizQuestionBuilder.withValues(valuesToInsert);
                    insertGeneratedQuizQuestionOperation.add(generatedQuizQuestionBuilder.build());
                    ++position;
                }
                // check if we did reach the requested limit
                if (questionTotalRateToSelectInProgress >= questionTotalRateToSelect) {
                    wantedRatereached = true;
                }
            } while (!wantedRatereached && selectedQuestion.moveToNext());
            selectedQuestion.close();
            // The batch is applied only when the target is met exactly. For example, target 10
            // with rates 6 and 3 reaches only 9, so no question is inserted.
            if (wantedRatereached) {
                // Only apply the list if the wantedRate is reached.
                try {
                    ContentProviderResult[] result = cr
                            .applyBatch(LearningContract.CONTENT_AUTHORITY, insertGeneratedQuizQuestionOperation);
                    if (result != null) {
                        final int resultSize = result.length;
                    }

                } catch (RemoteException | OperationApplicationException remoteOrOperationCancelledException) {
                    throw new IllegalStateException("selectQuestionsForGeneratedQuizWithTotalRate() failed to insert the selected questions", remoteOrOperationCancelledException);
                }
            }
        } else if (selectedQuestion != null) {
            // If the cursor is empty, just close it
            selectedQuestion.close();
        }
    }

    /**
     * Utils method to get nb question to select. Usefull for GENERATOR_MODE_NB_QUESTION mode
     * @return the number of question to select
     */
    protected int getNbQuestionToSelect(ContentResolver cr, int generatedQuizId) {
        // The quiz URI for this id is turned into its generated-quiz form before querying.
        final Uri quizUri = LearningContract.QuizTable.buildQuizUriWithId(generatedQuizId);
        final Uri generatedQuizUri = LearningContract.QuizTable.makeGeneratedQuiz(quizUri);
        final Cursor nbQuestionGeneratedQuizCursor = cr.query(
                generatedQuizUri,
                new String[]{
                        "nb_question"},
                null,
                null,
                null);
        // 20 is kept when the cursor is null or returns no row.
        int nbQuestion = 20;
        if ((nbQuestionGeneratedQuizCursor != null) &&
                nbQuestionGeneratedQuizCursor.moveToFirst()) {
            nbQuestion = nbQuestionGeneratedQuizCursor.getInt(
                    nbQuestionGeneratedQuizCursor.getColumnIndex("nb_question"));
            nbQuestionGeneratedQuizCursor.close();
        } else {
            //@TODO createQuiz error getNbMarkQuestion
            if (nbQuestionGeneratedQuizCursor != null) {
                nbQuestionGeneratedQuizCursor.close();
            }
        }
        return nbQuestion;
    }

    /**
     * util method to get question total rate. Useful for GENERATOR_MODE_TOTAL_RATE mode
     * @return the total rate required
     */
    protected double getQuestionTotalRateToSelect(ContentResolver cr, int generatedQuizId) {
        final Uri quizUri = LearningContract.QuizTable.buildQuizUriWithId(generatedQuizId);
        final Uri generatedQuizUri = LearningContract.QuizTable.makeGeneratedQuiz(quizUri);
        final Cursor questionRateGeneratedQuizCursor = cr.query(
                generatedQuizUri,
                new String[]{
                        "total_mark"},
                null,
                null,
                null);
        // 20.0 is kept when the cursor is null or returns no row. Otherwise the first column,
        // total_mark, replaces it.
        double totalRate = 20.0d;
        if ((questionRateGeneratedQuizCursor != null) &&
                questionRateGeneratedQuizCursor.moveToFirst()) {
            totalRate = questionRateGeneratedQuizCursor.getDouble(0);
            questionRateGeneratedQuizCursor.close();
        } else {
            //@TODO createQuiz error getQuestionTotalRateToSelect
            if (questionRateGeneratedQuizCursor != null) {
                questionRateGeneratedQuizCursor.close();
            }
        }
        return totalRate;
    }
}
