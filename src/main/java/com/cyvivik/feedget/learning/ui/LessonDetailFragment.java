/*
 * Shows one lesson's first media in a WebView, loading the lesson through a cursor loader keyed by
 * the lesson id passed in the fragment arguments. Arguments are read in onCreate and views are
 * bound in onCreateView. An open-lesson broadcast goes out once the activity exists, and the
 * loader is restarted on every onStart and destroyed on every onStop, so the lesson is queried
 * again each time the fragment returns to the foreground. When the lesson arrives, its page is
 * displayed, it is marked read if the user can see it, and the linked-quiz button is revealed
 * according to the LessonConfiguration. Image links opened in popup windows go to a fullscreen
 * image activity, and the font dialog stores the chosen size before calling a text-size hook that
 * subclasses provide.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.LessonCursorLoader;
import com.cyvivik.feedget.learning.model.Lesson;
import com.cyvivik.feedget.learning.model.LessonConfiguration;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.ObjectCursor;
import com.cyvivik.feedget.learning.receivers.ProgressReceiver;
import com.cyvivik.feedget.learning.task.LessonTask;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.cyvivik.feedget.learning.utils.PreferencesHelper;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.Date;
import java.util.List;

/**
 * The fragment is its own loader callback, lesson-task listener, font dialog target and click
 * listener, so every one of these results comes back to this instance and its shared fields.
 */
public class LessonDetailFragment extends GenericFragment implements LoaderManager.LoaderCallbacks<ObjectCursor<Lesson>>, LessonTask.ReadLessonListener, ChangingFontHeightDialogFragment.ChangingFontHeightDialogContract, View.OnClickListener {

    public static final String TAG = LessonDetailFragment.class.getSimpleName();
    protected static final String PATH_ASSET = "file:///android_asset/";
    protected static final String TXT_HTML = "text/html";
    protected static final int LOADER_LESSON_ID = 1307031641;
    public final static String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    public final static String EXTRA_LESSON_ID = "com.cyvivik.feedget.learning.EXTRA_LESSON_ID";
    /**
     * Built in onCreate, before onCreateView runs bindView, because bindView, the options menu and
     * onLessonLoaded all read it.
     */
    protected LessonConfiguration mLessonConfiguration;
    protected WebView mWebView;
    
    /**
     * Both ids stay 0 when no arguments were given; mLessonId drives the loader, the open-lesson
     * event and the quiz intent.
     */
    protected int mCategoryId = 0;
    protected int mLessonId = 0;
    /**
     * Null until the loader delivers and again after onLoaderReset; displayData and changeIsRead
     * do nothing while it is null.
     */
    protected Lesson mLesson;

    // Quiz entrance button declaration
    protected View mLinkedQuiz;

    /**
     * The ids go into the arguments bundle rather than fields so they survive fragment recreation;
     * onCreate reads them back.
     */
    public static LessonDetailFragment newInstance(int categoryId, int lessonId) {
        LessonDetailFragment frag = new LessonDetailFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_LESSON_ID, lessonId);
        args.putInt(EXTRA_CATEGORY_ID, categoryId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            mLessonId = args.getInt(EXTRA_LESSON_ID, 0);
            mCategoryId = args.getInt(EXTRA_CATEGORY_ID, 0);
        }
        mLessonConfiguration = makeDefaultLessonConfiguration();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentLayoutId(), container, false);
        bindView(view);
        return view;
    }

    @Override
    protected void bindView(View view) {
        // Webview
        mWebView = (WebView) view.findViewById(R.id.webview);
        // A popup request gets a fresh WebView handed back through the transport carried in
        // resultMsg, and sendToTarget delivers it. Returning true reports that a window was
        // created, and every URL the popup then loads passes through redirectUrlLoading.
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                // create a new web view for the popup window
                WebView popupWebView = new WebView(view.getContext());
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(popupWebView);

                popupWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // True stops the popup from loading the URL itself, because the fullscreen
                        // activity has taken over.
                        return redirectUrlLoading(url);
                    }

                });
                resultMsg.sendToTarget();

                return true;
            }
        });

        // findViewById
        if (mLessonConfiguration.isLinkedQuizAccessDisplayed()) {
            mLinkedQuiz = view.findViewById(R.id.linked_quiz_bt);
            // In hide-when-empty mode the button starts GONE, and onLessonLoaded shows it only
            // once the lesson has at least one linked quiz.
            if (mLessonConfiguration.isHideQuizListAccessWhenEmpty()) {
                mLinkedQuiz.setVisibility(View.GONE);
            } else {
                mLinkedQuiz.setVisibility(View.VISIBLE);
            }

            // Set listeners
            if (mLinkedQuiz != null) {
                mLinkedQuiz.setOnClickListener(this);
            }
        }
    }

    protected boolean redirectUrlLoading(String url) {
        // The extension is the text after the last dot, lowercased, so "x/Photo.JPG" gives "jpg".
        // With no dot at all, lastIndexOf gives -1 and the whole URL is taken.
        final String extention = url.substring(url.lastIndexOf(".") + 1, url.length()).toLowerCase();
        final boolean redirect;
        if (url.contains("okulus") || (TextUtils.equals(extention, "jpg") || TextUtils.equals(extention, "jpeg") || TextUtils.equals(extention, "png"))) {
            redirect = true;
            // The main WebView is paused before leaving for the fullscreen activity; onResume
            // resumes it on return.
            mWebView.onPause();
            Intent intent = new Intent(getActivity(), MediaUrlImageFullscreenActivity.class);
            if (url.contains(KTLearningApplication.getInstance().getMediaDownloadEngine().getBaseUrl())) {
                url = url.split(KTLearningApplication.getInstance().getMediaDownloadEngine().getBaseUrl())[1];
            } else if (url.contains("/media/")) {
                url = "/" + url.split("/media/")[1];
            }
            intent.putExtra("com.cyvivik.feedget.learning.EXTRA_MEDIA_URL", url);
            startActivity(intent);
        } else {
            redirect = false;
        }
        return redirect;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_lesson_detail;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sent here and not in onCreate because the broadcast needs getActivity(); the event
        // carries the lesson id and the current time in milliseconds.
        sendOpenLessonEvent();
    }

    protected void sendOpenLessonEvent() {
        Intent openLessonEvent = ProgressReceiver.getOpenLessonEvent(mLessonId, new Date().getTime());
        getActivity().sendBroadcast(openLessonEvent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with destroyLoader in onStop, so each start queries the lesson again.
        refreshUI();
    }


    @Override
    public void onResume() {
        super.onResume();
        // WebView.onResume and onPause exist only from API 11, hence the version guard here and in
        // onPause.
        if(Build.VERSION.SDK_INT >= 11 && mWebView != null)
            mWebView.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(mLessonConfiguration.canUserChangeTextSize())
            addLessonChangeTextSizeItem(menu);
    }

    protected void addLessonChangeTextSizeItem(Menu menu) {
        if (getActivity() != null) {
            MenuInflater inflater = getActivity().getMenuInflater();
            // Inflates with the activity's menu inflater rather than the one passed in, and adds
            // nothing while the fragment has no activity.
            inflater.inflate(R.menu.lesson, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_change_font) {
            showChangingFontDialog();
        }
        // The font item opens the dialog but still falls through to super, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    protected boolean refreshUI() {
        Utils.restartLoader(this, LOADER_LESSON_ID, null, this);
        return false;
    }

    /**
     * A builder with no options set; subclasses can override this to turn on quiz access or
     * text-size changes.
     */
    protected LessonConfiguration makeDefaultLessonConfiguration() {
        return new LessonConfiguration.Builder().build();
    }

    @Override
    public Loader<ObjectCursor<Lesson>> onCreateLoader(int id, Bundle args) {
        Loader<ObjectCursor<Lesson>> loader;

        switch (id) {

        case LOADER_LESSON_ID:
            // Only LOADER_LESSON_ID gets a loader; any other id yields null.
            loader = new LessonCursorLoader(getActivity(), mLessonId);
            break;

        default:
            loader = null;
            break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ObjectCursor<Lesson>> loader, ObjectCursor<Lesson> cursor) {
        switch (loader.getId()) {

        case LOADER_LESSON_ID:
            // A null cursor is ignored, leaving whatever was displayed before.
            if (cursor != null) {
                onLessonLoaded(cursor);
            }
            break;

        default:
            break;
        }
    }

    protected void onLessonLoaded(ObjectCursor<Lesson> cursor) {
        mLesson = cursor.getModel();
        displayData();
        // Runs after mLesson is assigned, since changeIsRead needs the loaded lesson to check its
        // read state.
        changeIsRead();
        if(mLessonConfiguration.isLinkedQuizAccessDisplayed()) {
            if (mLessonConfiguration.isHideQuizListAccessWhenEmpty()) {
                // In hide-when-empty mode the button is only ever made visible here, never hidden
                // again; bindView is what starts it as GONE.
                if (mLesson.getCountLinkedQuiz() > 0) {
                    mLinkedQuiz.setVisibility(View.VISIBLE);
                }
            } else {
                mLinkedQuiz.setVisibility(View.VISIBLE);
            }
        }
    }

    protected boolean canUserChangeSize() {
        return false;
    }

    protected boolean displayLinkedQuizAccess() {
        return false;
    }

    protected void displayData() {
        if (mLesson != null) {
            List<Media> medias = mLesson.getMediaList();

            if (medias != null && medias.size() > 0) {

                // Only the first media of the lesson is displayed.
                Media media = medias.get(0);

                if (mWebView != null && media != null) {

                    if (KTLearningApplication.getInstance().getMediaDownloadEngine().areMediaStoredInAsset()) {
                        mWebView.loadUrl(PATH_ASSET + KTLearningApplication.getInstance().getMediaDownloadEngine().getBaseUrl() + media.getUrl());
                    } else {
                        mWebView.loadDataWithBaseURL(null, media.getRawHtml(), TXT_HTML, "UTF-8", null);
                    }
                }
            }

            // Invalidating the options menu makes onCreateOptionsMenu run again now that the
            // lesson is loaded; it is skipped when detached.
            if(getActivity() != null && !isDetached())
                getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onLoaderReset(Loader<ObjectCursor<Lesson>> loader) {
        switch (loader.getId()) {

        case LOADER_LESSON_ID:
            mLesson = null;
            break;

        default:
            break;
        }
    }

    @Override
    public void onStop() {
        // Destroyed before super.onStop; the matching restart in onStart creates it again.
        Utils.destroyLoader(this, LOADER_LESSON_ID);
        super.onStop();
    }

    // ================================================================================
    // Asynchronous response
    // ================================================================================

    /**
     * Change state of the lesson to READ
     */
    protected void changeIsRead() {

        // A lesson is marked read only when it is loaded, not already read and visible to the
        // user, so a fragment that exists but is not shown does not mark its lesson read.
        if (mLesson != null && !mLesson.isRead() && getUserVisibleHint()) {
            LessonTask task = new LessonTask(getActivity().getContentResolver());
            // The update runs through the content resolver, and its result comes back to
            // onReadLessonSuccessfull or onReadLessonFailed, both empty here.
            task.changeIsRead(mLesson.getId(), mLesson.getTitle(), true, this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible while already resumed retries the marking. If the lesson is not loaded
        // yet, changeIsRead does nothing and onLessonLoaded calls it later.
        if(isVisibleToUser && isResumed())
            changeIsRead();
    }

    // ================================================================================
    // Feedget ContentProvider Callback
    // ================================================================================

    @Override
    public void onReadLessonSuccessfull(int lessonId, String lessonTitle, boolean isRead) {
    }

    @Override
    public void onReadLessonFailed(int lessonId, String lessonTitle, boolean isRead, String error) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if(Build.VERSION.SDK_INT >= 11 && mWebView != null)
            mWebView.onPause();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.linked_quiz_bt) {
            // The configuration is checked again, so the click does nothing unless linked-quiz
            // access is enabled.
            if(mLessonConfiguration.isLinkedQuizAccessDisplayed())
                displayLinkedQuizList();
        }
    }

    private void showChangingFontDialog() {
        // The stored size seeds the dialog. The target fragment is set with a fixed request code
        // so that the dialog can call back onSelectedSize.
        int currentSizeText = PreferencesHelper.getLessonTextSize(getActivity());
        ChangingFontHeightDialogFragment dialog = ChangingFontHeightDialogFragment.showDialog(this, currentSizeText);
        if(dialog != null)
            dialog.setTargetFragment(this, 1308281128);

    }

    @Override
    public void onSelectedSize(int newFontSize) {
        // The size is persisted first, then updateTextSize reads it back from preferences and
        // applies it.
        PreferencesHelper.setLessonTextSize(getActivity(), newFontSize);
        updateTextSize();
    }

    protected void updateTextSize() {
        int currentSizeText = PreferencesHelper.getLessonTextSize(getActivity());
        updateTextSize(currentSizeText);
    }

    protected void updateTextSize(int currentTextSize) {
        // The base class has no way to resize the HTML, so a subclass that enables text-size
        // changes must override this.
        throw new IllegalStateException("updateTextSize() is called because canUserChangeTextSize is set to true you must implement in your project the way hmlt is changed according to textSize");
    }

    protected void displayLinkedQuizList() {
        // The quiz list is opened for this lesson within its category.
        Intent linkedQuiz = IntentUtils.getQuizListIntentWithLessonId(mLessonId, mCategoryId);
        startActivity(linkedQuiz);
    }
}
