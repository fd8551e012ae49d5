package com.garrino.genericak;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.garrino.gak.configuration.contestTree.ContestNode;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.genericak.provider.learning.GenericAKLearningContract;
import com.garrino.genericak.utils.JSONUtils;
import com.garrino.genericak.utils.PrefUtils;
import com.cyvivik.feedget.learning.QuizGeneratorEngine;
import com.cyvivik.feedget.learning.provider.LearningContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generates quiz content by choosing question ids and inserting them into the generated quiz
 * question table through a single applyBatch on LearningContract.CONTENT_AUTHORITY.
 */
public class GAKQuizGeneratorEngine extends QuizGeneratorEngine {

    private static String TAG = GAKQuizGeneratorEngine.class.getSimpleName();

    protected Context mContext;

    private int mPosition;

    @Override
    public void selectQuestionsForGeneratedQuiz(ContentResolver cr, int generatedQuizId,
                                                int userQuizId, int quizType, String selection, String[] selectionArgs) {

        // One mode selects by question count and the other by total rate. Any other mode throws, so a
        // new mode needs its own case here.
        int mode = getGeneratorMode();
        switch (mode) {
            case GENERATOR_MODE_NB_QUESTION:
                // quizType is compared to enum ordinals, so reordering QuizGenType changes which
                // branch each stored type takes.
                if (quizType == QuizDataType.QuizGenType.MEGA.ordinal())
                    selectQuestionsForGeneratedQuizWithNbQuestion(cr, generatedQuizId, userQuizId, true, quizType);
                else if (quizType == QuizDataType.QuizGenType.CATEGORY.ordinal())
                    selectQuestionsForGeneratedQuizWithNbQuestion(cr, generatedQuizId, userQuizId, selection, selectionArgs);
                else
                    selectQuestionsForGeneratedQuizWithNbQuestion(cr, generatedQuizId, userQuizId, false, quizType);
                break;
            case GENERATOR_MODE_TOTAL_RATE:
                selectQuestionsForGeneratedQuizWithTotalRate(cr, generatedQuizId, userQuizId);
                break;
            default:
                throw new IllegalStateException("selectQuestionsForGeneratedQuiz() the requested GeneratorMode is not implemented mode=" + mode);
        }
    }

    /**
     * Only MEGA uses the base-class selection. Every other type builds from the contest's JSON
     * asset, and the dispatch above only reaches that branch with withGlobalRandom false.
     */
    protected void selectQuestionsForGeneratedQuizWithNbQuestion(ContentResolver cr, int generatedQuizId, int userQuizId, boolean withGlobalRandom, int quizType) {
        int nbTotalQuestionToSelect = getNbQuestionToSelect(cr, generatedQuizId);

        if (quizType != QuizDataType.QuizGenType.MEGA.ordinal()) {
            // mContext must have been set through setContext before this point, because the asset
            // is loaded through it.
            String jsonContent = JSONUtils.loadJSONFromAsset(mContext, getPathGeneratorJSONFile());
            buildGeneratedQuizWithJSON(cr, generatedQuizId, userQuizId, nbTotalQuestionToSelect, jsonContent, withGlobalRandom);
        } else {
            super.selectQuestionsForGeneratedQuizWithNbQuestion(cr, generatedQuizId, userQuizId);
        }
    }

    /**
     * A contest node named "Math" gives "generator/math/mini_quiz.json". The node name is
     * lower-cased with the root locale.
     */
    protected String getPathGeneratorJSONFile(){
        ContestNode currentContestNode = PrefUtils.Global.getCurrentContestNode();
        String basePath = "generator/";
        String endPath = "/mini_quiz.json";
        return basePath + currentContestNode.getName().toLowerCase(Locale.ROOT) + endPath;
    }

    public void buildGeneratedQuizWithJSON(final ContentResolver cr, final int generatedQuizId, final int userQuizId, final int nbQuestionToSelect, final String jsonContent, boolean withFullRandomPosition) {
        String[] projection = new String[]{"quiz_question.question_fk_id"};
        // Positions are built once per quiz and handed out in order across every content entry
        // through mPosition.
        List<Integer> randomPositionList = generateQuizPositionList(nbQuestionToSelect, withFullRandomPosition);
        ArrayList<ContentProviderOperation> insertGeneratedQuizQuestionOperation = new ArrayList<>(nbQuestionToSelect);


        JSONArray generatedQuizListJson = null;
        try {
            generatedQuizListJson = new JSONArray(jsonContent);

            //if content contains only one quiz
            JSONObject generatedQuizItem;
            // A file with a single entry is used for every generated quiz id.
            if (generatedQuizListJson.length() == 1) {
                generatedQuizItem = generatedQuizListJson.getJSONObject(0);
                fillGeneratedQuizWithQuestion(cr, generatedQuizId, userQuizId, nbQuestionToSelect, projection, randomPositionList, insertGeneratedQuizQuestionOperation, generatedQuizItem);
            } else {
                // take the entry at the generated quiz index, otherwise search it by identifier
                int positionJSON = Math.max(generatedQuizId - 1, 0);
                generatedQuizItem = generatedQuizListJson.optJSONObject(positionJSON);
                // An entry without "identifier" is trusted at its index. Otherwise a missing entry or
                // a mismatch triggers a linear scan, and if no entry carries the id, nothing is inserted.
                if (generatedQuizItem == null || (generatedQuizItem.has("identifier")
                        && generatedQuizItem.getInt("identifier") != generatedQuizId )) {
                    for (int i = 0; i < generatedQuizListJson.length(); i++) {
                        generatedQuizItem = generatedQuizListJson.getJSONObject(i);
                        int id = generatedQuizItem.getInt("identifier");
                        if (id == generatedQuizId) {
                            fillGeneratedQuizWithQuestion(cr, generatedQuizId, userQuizId, nbQuestionToSelect, projection, randomPositionList, insertGeneratedQuizQuestionOperation, generatedQuizItem);
                            break;
                        }
                    }
                } else {
                    fillGeneratedQuizWithQuestion(cr, generatedQuizId, userQuizId, nbQuestionToSelect, projection, randomPositionList, insertGeneratedQuizQuestionOperation, generatedQuizItem);
                }

                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fillGeneratedQuizWithQuestion(ContentResolver cr, int generatedQuizId, int userQuizId, int nbQuestionToSelect, String[] projection, List<Integer> randomPositionList, ArrayList<ContentProviderOperation> insertGeneratedQuizQuestionOperation, JSONObject generatedQuizItem) throws JSONException {
        JSONArray contentList = generatedQuizItem.getJSONArray("content");
        if (contentList != null) {
            // Reset so the first question of this quiz takes the first entry of
            // randomPositionList. Positions then continue across categories rather than
            // restarting.
            mPosition = 0;
            for (int i = 0; i < contentList.length(); i++) {
                JSONObject contentItem = contentList.getJSONObject(i);
                int categoryId = contentItem.getInt("category_id");
                // nbQuestions is passed to the question URI together with the category; the rows
                // the query returns decide how many are actually added.
                int countQuestion = contentItem.getInt("nbQuestions");

                getCursorAndfillGeneratedQuestionOperation(cr, projection, insertGeneratedQuizQuestionOperation, generatedQuizId, userQuizId, categoryId, countQuestion, randomPositionList);
            }
            // All categories are inserted together in one batch, after every category has been
            // queried.
            fillDatabaseWithBatchOfQuestions(cr, generatedQuizId, nbQuestionToSelect, insertGeneratedQuizQuestionOperation);
        }
    }

    /**
     * Builds a list of position numbers. The list contains as many numbers as specified by {@code nbQuestionTotal}
     * It begins with {@code 1} and goes up to {@code nbQuestionTotal}.
     * {@code 1} included.
     *
     * If {@code withRandom} then this method shuffles the number sequence. See {@link Collections#shuffle(List, Random)}
     *
     * @param nbQuestionTotal the number of position to generate
     * @param withRandom whether the positions are shuffled
     *
     * @return a list of consecutive numbers with possibly a shuffle.
     */
    protected List<Integer> generateQuizPositionList(int nbQuestionTotal, boolean withRandom){
        // Positions are 1-based. For 4 questions this gives [1, 2, 3, 4], which the shuffle may
        // turn into [3, 1, 4, 2].
        List<Integer> position = new ArrayList<>(nbQuestionTotal);
        for (int i = 0; i < nbQuestionTotal; i++) {
            position.add(i+1);
        }

        if (withRandom) {
            // A nanoTime seed gives a different order on each call.
            long seed = System.nanoTime();
            Collections.shuffle(position, new Random(seed));
        }
        return position;
    }

    /**
     * This method searches question in the database. The search is performed by the ContentResolver <code>cr</code>
     * Then, it fills a query operation list until there cursor gets through all results.
     * Each question gets the next position of <code>randomPositionList</code>.
     *
     * @param cr
     * @param projection
     * @param operationList
     * @param generatedQuizId
     * @param userQuizId
     * @param categoryId
     * @param nbQuestion
     * @param randomPositionList
     */
    protected void getCursorAndfillGeneratedQuestionOperation(ContentResolver cr, String[] projection,
                                                              ArrayList<ContentProviderOperation> operationList,
                                                              int generatedQuizId, int userQuizId,
                                                              int categoryId, int nbQuestion,
                                                              List<Integer> randomPositionList) {
        Uri selectedQuestionUri =
                GenericAKLearningContract.QuestionTable.buildQuestionUriWithGeneratedQuizIdAndCategoryId(
                        generatedQuizId, nbQuestion, categoryId);

        Cursor selectedQuestion = cr.query(selectedQuestionUri, projection, null, null, null);

        if (selectedQuestion != null && selectedQuestion.moveToFirst()) {
            // Column 0 is the only projected column, question_fk_id.
            do {
                int selectedQuestionId = selectedQuestion.getInt(0);
                ContentValues values = new ContentValues();

                // Precondition: the rows added across all calls for one quiz must not exceed
                // randomPositionList's size, or get throws IndexOutOfBoundsException.
                int randomPosition = randomPositionList.get(mPosition);
                values.put("question_fk_id",
                        selectedQuestionId);
                // position is stored as a number and position_label as its text, so 3 becomes "3".
                values.put("position",
                        randomPosition);
                values.put("position_label",
                        String.valueOf(randomPosition));

                Uri uri = LearningContract.GeneratedQuizQuestionTable.buildGeneratedQuizQuestionListUriWithGeneratedQuizId(
                        generatedQuizId, userQuizId);

                ContentProviderOperation.Builder insertGeneratedQuizQuestion =
                        ContentProviderOperation.newInsert(uri);
                insertGeneratedQuizQuestion.withValues(values);
                operationList.add(insertGeneratedQuizQuestion.build());
                mPosition ++;
            } while (selectedQuestion.moveToNext());
            // The cursor is closed on both the filled and the empty path.
            selectedQuestion.close();
        }
        else if (selectedQuestion != null) {
            selectedQuestion.close();
        }
    }

    /**
     * Must be called before any JSON-based generation, which reads assets through this context.
     */
    public void setContext(Context c){
        mContext = c;
    }

    /**
     * Selects questions from the database matching the given level.
     * This method calls the base query from {@link #selectQuestionsForGeneratedQuizBase(ContentResolver, int, int, String, String[], Uri, int)}
     *
     * See {@link com.cyvivik.feedget.learning.QuizGeneratorEngine#selectQuestionsForGeneratedQuiz}
     * @param cr
     * @param generatedQuizId
     * @param userQuizId
     * @param quizNameLevelId
     */
    @Override
    public void selectQuestionsForGeneratedQuiz(ContentResolver cr, int generatedQuizId, int userQuizId, int quizNameLevelId) {

        // The level id goes into the question URI itself, so no selection or selection args are
        // passed.
        int nbQuestionToSelect = getNbQuestionToSelect(cr, generatedQuizId);

        Uri questionUri = GenericAKLearningContract.QuestionTable.buildQuestionUriWithGeneratedQuizIdAndLevelQuestion(generatedQuizId,nbQuestionToSelect,quizNameLevelId);

        selectQuestionsForGeneratedQuizBase(cr, generatedQuizId, userQuizId, null, null, questionUri, nbQuestionToSelect);

    }

    /**
     * Selects questions from the database for the generated quiz.
     * This method calls the base query from {@link #selectQuestionsForGeneratedQuizBase(ContentResolver, int, int, String, String[], Uri, int)}
     *
     * @param cr
     * @param generatedQuizId
     * @param userQuizId
     * @param selection
     * @param selectionArgs
     */
    protected void selectQuestionsForGeneratedQuizWithNbQuestion(ContentResolver cr, int generatedQuizId, int userQuizId, String selection, String[] selectionArgs) {
        // Unlike the level variant, the caller's selection filters this query.
        int nbQuestionToSelect = getNbQuestionToSelect(cr, generatedQuizId);

        Uri questionUri = LearningContract.QuestionTable.buildQuestionUriWithGeneratedQuizId(generatedQuizId,
                nbQuestionToSelect);

        selectQuestionsForGeneratedQuizBase(cr, generatedQuizId, userQuizId, selection, selectionArgs, questionUri, nbQuestionToSelect);
    }

    /**
     * This method searches question in the database. The search is performed by the ContentResolver <code>cr</code>
     * Then, it fills a query operation list until there cursor gets through all results.
     *
     * @param cr
     * @param generatedQuizId
     * @param userQuizId
     * @param selection
     * @param selectionArgs
     */
    protected void selectQuestionsForGeneratedQuizBase(ContentResolver cr, int generatedQuizId, int userQuizId, String selection, String[] selectionArgs, Uri questionUri, int nbQuestionToSelect) {
        // Positions here follow cursor order starting at 1 and are never shuffled.
        String[] projection = {"question.id"};

        Cursor selectedQuestion = cr.query(questionUri, projection, selection, selectionArgs,
                null);

        // An empty result applies no batch at all.
        if (selectedQuestion != null && selectedQuestion.moveToFirst()) {
            ArrayList<ContentProviderOperation> insertGeneratedQuizQuestionOperation =
                    new ArrayList<>(nbQuestionToSelect);

            int position = 1;
            do {
                int selectedQuestionId = selectedQuestion.getInt(0);
                ContentValues values = new ContentValues();
                values.put("question_fk_id",
                        selectedQuestionId);
                values.put("position",
                        position);
                values.put("position_label",
                        String.valueOf(position));

                Uri uri = LearningContract.GeneratedQuizQuestionTable.buildGeneratedQuizQuestionListUriWithGeneratedQuizId(
                        generatedQuizId, userQuizId);

                ContentProviderOperation.Builder insertGeneratedQuizQuestion =
                        ContentProviderOperation.newInsert(uri);
                insertGeneratedQuizQuestion.withValues(values);
                insertGeneratedQuizQuestionOperation.add(insertGeneratedQuizQuestion.build());
                position++;
            } while (selectedQuestion.moveToNext());
            selectedQuestion.close();

            fillDatabaseWithBatchOfQuestions(cr, generatedQuizId, nbQuestionToSelect, insertGeneratedQuizQuestionOperation);
        }
        else if (selectedQuestion != null) {
            selectedQuestion.close();
        }
    }

    /**
     * Only the CATEGORY type is handled; any other quizType does nothing.
     */
    public void selectQuestionsForGeneratedQuizByCategories(ContentResolver cr, int generatedQuizId, int userQuizId, int quizType, String[] categoriesSelected) {
        if (quizType == QuizDataType.QuizGenType.CATEGORY.ordinal())
            selectQuestionsForGeneratedQuizWithNbQuestionAndCategoriesSelected(cr, generatedQuizId, userQuizId, categoriesSelected);
    }

    private void selectQuestionsForGeneratedQuizWithNbQuestionAndCategoriesSelected(ContentResolver cr, int generatedQuizId, int userQuizId, String[] categoriesSelected) {
        // Entries arrive ordered by ascending question count, which the spreading below relies on.
        // The division below needs at least one category.
        LinkedHashMap<Integer, Integer> totalQuestionByCategory = getTotalQuestionByCategory(cr, categoriesSelected);
        if (totalQuestionByCategory == null)
            return;
        int nbQuestionForQuizToSelect = getNbQuestionToSelect(cr, generatedQuizId);
        int nbCategoriesSelected = totalQuestionByCategory.size();
        int totalQuestionByCategoryToSelect[] = new int[nbCategoriesSelected];
        int categoryIds[] = new int[nbCategoriesSelected];

        // spread the questions evenly over the categories, starting with the one holding the fewest questions;
        // what a category cannot supply is shared among the remaining ones
        int averageQuestionByCategory = nbQuestionForQuizToSelect / nbCategoriesSelected;
        int i = 0;
        int nbCategoriesLeftToCheck = nbCategoriesSelected;
        int nbQuestionForQuizLeftToCheck = nbQuestionForQuizToSelect;

        // Example for 10 questions over categories holding 2, 5 and 8: the average is 3, so the
        // first takes 2. Then 8 are left over 2 categories, so the second takes 4. Then 4 are left
        // for the last, which takes 4. An integer remainder always falls to the later categories.
        for (Integer key:totalQuestionByCategory.keySet()) {
            // A category never supplies more questions than it holds, so the total can fall short
            // when every category is small.
            int currentNbQuestionToSelect = Math.min(totalQuestionByCategory.get(key), averageQuestionByCategory);
            totalQuestionByCategoryToSelect[i] = currentNbQuestionToSelect;
            categoryIds[i] = key;

            nbCategoriesLeftToCheck --;
            nbQuestionForQuizLeftToCheck -= currentNbQuestionToSelect;

            if (nbCategoriesLeftToCheck > 0)
                averageQuestionByCategory = nbQuestionForQuizLeftToCheck / nbCategoriesLeftToCheck;
            else
                averageQuestionByCategory = 0;
            i++;
        }

        String[] projection = new String[]{"quiz_question.question_fk_id"};
        // One shuffled position list is shared by all categories, so their questions end up
        // interleaved in the quiz.
        List<Integer> randomPositionList = generateQuizPositionList(nbQuestionForQuizToSelect,
                true);
        ArrayList<ContentProviderOperation> insertGeneratedQuizQuestionOperation = new ArrayList<>(nbQuestionForQuizToSelect);
        // Reset so that positions start from the first list entry for this quiz.
        mPosition = 0;
        for (int j = 0; j < nbCategoriesSelected; j++) {
            getCursorAndfillGeneratedQuestionOperation(cr, projection,
                    insertGeneratedQuizQuestionOperation, generatedQuizId, userQuizId,
                    categoryIds[j], totalQuestionByCategoryToSelect[j],
                    randomPositionList);
        }

        fillDatabaseWithBatchOfQuestions(cr, generatedQuizId, nbQuestionForQuizToSelect, insertGeneratedQuizQuestionOperation);
    }

    private void fillDatabaseWithBatchOfQuestions(ContentResolver cr, int generatedQuizId, int nbQuestionForQuizToSelect, ArrayList<ContentProviderOperation> insertGeneratedQuizQuestionOperation) {
        try {

            // Every insert built for the quiz goes in one applyBatch call on the learning
            // authority.
            ContentProviderResult[] result = cr.applyBatch(LearningContract.CONTENT_AUTHORITY,
                    insertGeneratedQuizQuestionOperation);

            if (result != null && result.length != nbQuestionForQuizToSelect) {
            }
        } catch (RemoteException | OperationApplicationException e) {
            throw new IllegalStateException("fillDatabaseWithBatchOfQuestions() batch insert failed for generatedQuizId=" + generatedQuizId, e);
        }
    }

    /**
     * Returns category id to question count in query order, ascending by count. Returns null when
     * the cursor is null or has no rows. A repeated category id keeps the last count read.
     */
    private LinkedHashMap<Integer, Integer> getTotalQuestionByCategory(ContentResolver cr, String[] categoriesSelected) {

        Uri questionsByCategoriesUri = GenericAKLearningContract.CategoryTable.buildQuestionByCategoryUri();
        // A null or empty list gives a null selection, so the query is then not filtered by
        // category.
        String cursorSelector = makeSelectionArgsPlaceholders(categoriesSelected);
        String[] projection = {
                "category_quiz.category_fk_id",
                "COUNT(quiz_question.question_fk_id)AS total_question"};

        // The ascending sort on the count is what makes the map's iteration order run from the
        // smallest category to the largest.
        Cursor selectedQuestionCursor = cr.query(questionsByCategoriesUri, projection, cursorSelector, categoriesSelected,
                "COUNT(quiz_question.question_fk_id) ASC");

        LinkedHashMap<Integer, Integer> totalQuestionByCategory;
        if (selectedQuestionCursor != null && selectedQuestionCursor.moveToFirst()) {
            totalQuestionByCategory = new LinkedHashMap<>();
            int i = 0;
            do {
                int categoryId = selectedQuestionCursor.getInt(0);
                int countQuestionForCategory = selectedQuestionCursor.getInt(1);
                totalQuestionByCategory.put(categoryId, countQuestionForCategory);
                i++;
            } while (selectedQuestionCursor.moveToNext());
            selectedQuestionCursor.close();
        } else {
            totalQuestionByCategory = null;
            if (selectedQuestionCursor != null) {
                selectedQuestionCursor.close();
            }
        }
        return totalQuestionByCategory;
    }

    /**
     * Builds a selection with one placeholder per selected category id, so that
     * categoriesSelectedIdList can be used as the <code>selectionArgs</code> for the next query.
     * For example: makeSelectionArgsPlaceholders(new String[] {"Hell","Fire"}) = category_quiz.category_fk_id IN (?,?)
     *
     * @param categoriesSelectedIdList the selected category ids
     * @return the selection, or null if the list is null or empty
     */
    protected String makeSelectionArgsPlaceholders(String[] categoriesSelectedIdList) {
        String cursorSelector = null;

        if (categoriesSelectedIdList != null && categoriesSelectedIdList.length >= 1) {
            final int idListSize = categoriesSelectedIdList.length;
            // The capacity is exact: 3 ids give "?,?,?", which is 2*3-1 = 5 characters.
            final StringBuilder sb = new StringBuilder(idListSize * 2 - 1);
            sb.append("?");
            for (int i = 1; i < idListSize; i++) {
                sb.append(",?");
            }
            cursorSelector = "category_quiz.category_fk_id IN (" + sb.toString() + ")";
        }

        return cursorSelector;
    }

}
