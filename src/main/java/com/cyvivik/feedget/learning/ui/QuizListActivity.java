/*
 * Hosts a quiz-list fragment and sets it up from the launch intent. The list-mode extra decides
 * whether a lesson, a level or a category (or generated) quiz is shown. The matching ids are read
 * from the intent's data URI or its extras and passed on as the fragment's arguments, so
 * initArgsWithStartIntent must run before the fragment is created.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class QuizListActivity extends GenericActivity {
public static final int MODE_CATEGORY = 1;
public static final int MODE_LESSON = 2;
public static final int MODE_LEVEL = 3;
	protected int mQuizListMode;
	protected int mCategoryId = 0;
	/**
	 * Stays -1 unless level mode reads it from the extras.
	 */
	protected int mLevelId = -1;
	protected int mLessonId = 0;
	//Various info
	protected boolean mIsGeneratedQuiz = false;
	
 @Override
     protected void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		setContentView(getContentLayoutId());
		initArgsWithStartIntent();
		// On recreation the fragment manager restores the fragment under this tag, so adding one
		// only when it is missing avoids a second copy in the container.
		if (getSupportFragmentManager().findFragmentByTag(OLDQuizRecyclerFragment.TAG) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, OLDQuizRecyclerFragment.newInstance(
					mIsGeneratedQuiz, mCategoryId, mLessonId, mLevelId, mQuizListMode), OLDQuizRecyclerFragment.TAG).commit();
		}
	}
	
	protected int getContentLayoutId() {
		return R.layout.activity_quiz_list;
	}
	
	protected void initArgsWithStartIntent(){
		// Get args directly from the instantiate intent
		Intent launchIntent = getIntent();
		
		// Without a launch intent every field keeps its initial value, so the mode passed on is 0,
		// which matches none of the MODE_ constants.
		if (launchIntent != null) {
			
			Uri launchUri = launchIntent.getData();
			if (launchUri == null) {
				throw new IllegalArgumentException("Uri missing");
			}
			
			//We check the mode
			mQuizListMode = launchIntent.getIntExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", MODE_CATEGORY);
			// A missing mode extra defaults to MODE_CATEGORY, and any value other than MODE_LESSON
			// or MODE_LEVEL also falls through to the category branch.
			if(mQuizListMode == MODE_LESSON){
				// For a Lesson
				String lessonIdStr = LearningContract.QuizTable.getLessonId(launchUri);
				// In lesson mode the category id comes from the extras rather than the URI, and is
				// -1 when absent.
				mCategoryId = launchIntent.getIntExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", -1);
				try {
					// A null string is also rejected by Integer.valueOf with
					// NumberFormatException, so a missing or non-numeric lesson segment ends in
					// the same IllegalArgumentException.
					mLessonId = Integer.valueOf(lessonIdStr);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("lesson Id can't be extract from uri");
				}
			}else if(mQuizListMode == MODE_LEVEL){
				// Level mode reads only this extra, so the category and lesson ids stay 0.
				mLevelId = launchIntent.getIntExtra("com.cyvivik.feedget.learning.EXTRA_LEVEL_ID", -1);
			}else {
				
				// For a generated quiz URI no category id is parsed, so mCategoryId stays 0.
				mIsGeneratedQuiz = LearningContract.QuizTable.isGeneratedQuizUri(launchUri);
				//For a category Quiz
				if (!mIsGeneratedQuiz) {
					String categoryIdStr = LearningContract.QuizTable.getCategoryId(launchUri);
					try {
						mCategoryId = Integer.valueOf(categoryIdStr);
					} catch (NumberFormatException e) {
						throw new IllegalArgumentException("Category Id can't be extract from uri");
					} 
				}
				
			}
			
		}

	}
}
