/*
 * Shows one lesson page: a loader fetches the lesson, onLessonLoaded posts LOADER_FINISHED to the
 * handler, and the handler sets the quiz button, renders the media and marks the lesson read.
 * Rendering takes one of three paths. A local Video media goes into an EasyVideoPlayer. HTML text
 * goes into the WebView inside a built page. Remote video URLs become a YoutubeData playlist that
 * this fragment embeds or hands to the host activity. bindView must run before the first render,
 * because it creates the player and the containers that displayData replaces. The fields
 * mHTMLContent, playlist, hasVideo and needFab link rendering to the activity UI, the page footer
 * and the text-to-speech menu.
 */
package com.garrino.genericak.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.textToSpeech.internal.TTSUtils;
import com.garrino.gak.ui.home.pages.RecyclerFragmentQuizDefinedFromLesson;
import com.garrino.genericak.R;
import com.garrino.genericak.model.YoutubeData;
import com.garrino.genericak.ui.activities.learning.GAKLessonConfiguration;
import com.garrino.genericak.ui.activities.learning.GenericAKLessonDetailActivity;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.loaders.LessonCursorLoader;
import com.cyvivik.feedget.learning.model.Lesson;
import com.cyvivik.feedget.learning.model.LessonConfiguration;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.ObjectCursor;
import com.cyvivik.feedget.learning.ui.LessonDetailFragment;
import com.cyvivik.feedget.learning.utils.Utils;
import com.ravenfeld.easyvideoplayer.EasyVideoCallback;
import com.ravenfeld.easyvideoplayer.EasyVideoPlayer;
import com.ravenfeld.easyvideoplayer.internal.PlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Display a learning lesson detail.
 */
public class GenericAKLessonDetailFragment extends LessonDetailFragment {
	/** Logger tag name */
	public static final String TAG = GenericAKLessonDetailFragment.class.getSimpleName();
	/**
	 * Argument key under which newInstance stores the pager position.
	 */
	public static final String EXTRA_FRAGMENT_POSITION = "com.cyvivik.feedget.learning.EXTRA_FRAGMENT_POSITION";
    protected static final String TEXT_HTML = "text/html";

	private static final String SAVE_VIDEO_PLAYER= "SAVE_VIDEO_PLAYER";
	private static final String VIDEO_VIEW_URL = "VIDEO_VIEW_URL";
	private static final String IS_NEED_CONTAINER_VIDEO_YOUTUBE = "IS_NEED_CONTAINER_VIDEO_YOUTUBE";
	private static final String IS_NEED_CONTAINER_VIDEO= "IS_NEED_CONTAINER_VIDEO";
	/**
	 * Message code used in onLessonLoaded, handleMessage and onStop; only its identity matters.
	 */
	private static final int LOADER_FINISHED = Menu.FIRST;

	/**
	 * HTML body placed in the page, taken from HTML media or the "content" metadata; when empty,
	 * any video is laid out centered instead.
	 */
	private String mHTMLContent;
	/**
	 * Relative URL of the HTML media, used by updateTextSize to build the base URL that relative
	 * resources resolve against.
	 */
	private String mMediaUrl;

	/**
	 * Remote video entries, still null until a lesson with media is shown. One entry with no HTML
	 * is embedded here; any other case goes to the activity pager.
	 */
	private List<YoutubeData> playlist;
	private EasyVideoPlayer videoView;
	/**
	 * Written to saved state; displayData overwrites it whenever the lesson has local Video media.
	 */
	private String videoViewUrl;
	/**
	 * Parent of the WebView; the video layouts call removeAllViews on it, which also removes the
	 * WebView.
	 */
	private RelativeLayout contentContainer;
	private FrameLayout youtubeContainer;
	private TextView toolbarTitle;
    /**
     * Non-empty after an image tap, which blocks further image taps until onResume clears it.
     */
    private String mLastImageUrlClicked = null;
    /**
     * Set by updateActivityUI and saved, so that bindView rebuilds the embedded-video container
     * after the fragment is recreated.
     */
    private boolean isNeedYoutubeContainer;
	/**
	 * When true, needTTS hides the text-to-speech menu.
	 */
	private boolean hasVideo = false;
	/**
	 * Chooses the footer in buildHtml; the handler runs displayFabIfQuizNeeded before displayData,
	 * so the footer matches the button state.
	 */
	private boolean needFab = false;
	/**
	 * Player state from the saved bundle, applied in displayData before setSource.
	 */
	private Parcelable saveViewPlayer;
	private MenuItem textToSpeechMenuItem;

	public static GenericAKLessonDetailFragment newInstance(int categoryId, int lessonId, int position) {
		GenericAKLessonDetailFragment frag = new GenericAKLessonDetailFragment();
		Bundle args = new Bundle();
		args.putInt("com.cyvivik.feedget.learning.EXTRA_LESSON_ID", lessonId);
		args.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
		args.putInt(EXTRA_FRAGMENT_POSITION, position);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores state only on recreation; saveViewPlayer stays null on a fresh start, so no
		// player state is applied then.
		if (savedInstanceState != null) {
			videoViewUrl = savedInstanceState.getString(VIDEO_VIEW_URL);
			isNeedYoutubeContainer = savedInstanceState.getBoolean(IS_NEED_CONTAINER_VIDEO_YOUTUBE);
			saveViewPlayer = savedInstanceState.getParcelable(SAVE_VIDEO_PLAYER);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(VIDEO_VIEW_URL, videoViewUrl);
		outState.putBoolean(IS_NEED_CONTAINER_VIDEO_YOUTUBE, isNeedYoutubeContainer);
		// Player state is saved only once bindView has created the player.
		if(videoView != null) {
			outState.putParcelable(SAVE_VIDEO_PLAYER, videoView.onSaveInstanceState());
		}
	}

	@Override
	protected void bindView(View view){
		// Each navigation in the lesson page goes to redirectUrlLoading, whose result decides
		// whether the WebView loads the URL itself.
		mWebView = (WebView) view.findViewById(R.id.webview);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return redirectUrlLoading(url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				// A window opened by page script gets a new WebView returned through the transport
				// message; it is never added to the layout and exists only so its navigation also
				// goes through redirectUrlLoading.
				WebView newWebView = new WebView(view.getContext());
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(newWebView);

				newWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						return redirectUrlLoading(url);
					}
				});

				resultMsg.sendToTarget();

				return true;
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Returning false below lets the WebView still handle the touch for scrolling and
                // links. This check only adds image handling when the finger is lifted.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){

                    WebView.HitTestResult hr = ((WebView)view).getHitTestResult();
                    if(hr != null){

                        String url = hr.getExtra();
                        int tag = hr.getType();

                        // Example: the first tap on an image forwards its URL; a second image tap
                        // before onResume is ignored because the field is no longer empty.
                        if (WebView.HitTestResult.IMAGE_TYPE == tag && TextUtils.isEmpty(mLastImageUrlClicked)){

                            redirectUrlLoading(url);

                            mLastImageUrlClicked = url;
                        }
                    }
                }
                return false;
            }
        });
		toolbarTitle = (TextView) getActivity().findViewById(R.id.toolbar_title);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The WebView must sit directly inside a RelativeLayout for this cast.
		contentContainer = (RelativeLayout) mWebView.getParent();
		// Both views are inflated without being attached; they appear only when displayData or
		// addYoutubeVideo adds them.
		videoView = (EasyVideoPlayer) inflater.inflate(R.layout.view_videoview, contentContainer, false);
		youtubeContainer = (FrameLayout) inflater.inflate(R.layout.view_youtube_fragment, contentContainer, false);
		if(isNeedYoutubeContainer) {
			addYoutubeVideo();
		}

		// mLinkedQuiz is only looked up under this setting, and displayFabIfQuizNeeded uses it
		// only under the same setting.
		if(mLessonConfiguration.isLinkedQuizAccessDisplayed()) {
			mLinkedQuiz = getActivity().findViewById(R.id.linked_quiz_bt);
		}
	}

	@Override
	protected void onLessonLoaded(ObjectCursor<Lesson> loadedLesson) {
		// Rendering is posted to the handler instead of run here. onStop removes pending
		// LOADER_FINISHED messages, so a message queued before a stop never renders.
		mLesson = loadedLesson.getModel();

		toolbarTitle.setText(mLesson.getCategoryName());

		handler.sendEmptyMessage(LOADER_FINISHED);
	}


	/**
	 * Bound to the looper of the thread that builds the fragment; as an inner class it holds a
	 * reference to the fragment.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case LOADER_FINISHED: {
					// The host activity's button is set only by the visible page; hidden pages set
					// it later through setUserVisibleHint and updateActivityUI.
					if(getUserVisibleHint()) {
                        displayFabIfQuizNeeded();
                    }
                    displayData();
                    changeIsRead();
                    break;
				}
			}
		}
	};

    /**
     * With hide-when-empty set, the activity button shows only when the lesson has at least one
     * linked quiz. For example, a count of 0 hides it and sets needFab false, which gives the
     * plain footer. Without that setting, the in-page linked quiz view is always made visible.
     */
    public void displayFabIfQuizNeeded(){
        if(mLessonConfiguration.isLinkedQuizAccessDisplayed()){
            if(mLessonConfiguration.isHideQuizListAccessWhenEmpty()){
                if(mLesson != null && mLesson.getCountLinkedQuiz() > 0) {
                    ((GenericAKLessonDetailActivity)getActivity()).showFab();
					needFab = true;
                } else {
                    ((GenericAKLessonDetailActivity)getActivity()).hideFab();
					needFab = false;
                }
            }else{
                mLinkedQuiz.setVisibility(View.VISIBLE);
            }
        }
    }

	@Override
	protected boolean refreshUI() {

		// Adds mLessonId to the loader id so each lesson page uses its own loader id; onStop and
		// the loader callbacks subtract the same offset.
		Utils.restartLoader(this, LOADER_LESSON_ID + mLessonId, null, this);
		return false;
	}

	@Override
	protected void displayData() {
		if(mLesson != null) {

			List<Media> medias = mLesson.getMediaList();
			if(medias != null && medias.size() > 0) {
				playlist = new ArrayList<>();
				// The first local Video media ends the loop by the break below, so media after it,
				// including HTML and VideoURL entries, are not processed.
				for (Media media : medias) {
					if(media.getType() == Media.MediaType.Video) {
						hasVideo = true;
						// get video url
						String localFolder;
						if(GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getAssetsConfig().isDownloadable()) {
							localFolder = GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getAssetsConfig().getDownloadableByPart().getUrlBaseOneQuiz();
						}else{
							localFolder = "asset://" + KTLearningApplication.getInstance().getMediaDownloadEngine().getBaseUrl();
						}
						videoViewUrl = localFolder + media.getUrl();
						// The id is derived from the URL, so the same video gets the same view id
						// after recreation.
						videoView.setId(Math.abs(videoViewUrl.hashCode()));
						videoView.setCallback(new EasyVideoCallback() {
							@Override
							public void onPrepared(PlayerView player) {
								super.onPrepared(player);
								// Autostart happens only on the visible page, and onPreparing lets
								// only the visible page prepare.
								if (getUserVisibleHint()) {
									videoView.hideControls();
									videoView.start();
								}
							}

							@Override
							public boolean onPreparing(PlayerView player) {
								return getUserVisibleHint();
							}
						});
						// Saved player state is restored before the source is set.
						if(saveViewPlayer != null) {
							videoView.onRestoreInstanceState(saveViewPlayer);
						}
						videoView.setSource(Uri.parse(videoViewUrl));
						// Adds the player only once; removeAllViews also removes the WebView, so
						// the video takes the whole container.
						if(videoView.getParent() == null) {
							contentContainer.removeAllViews();
							contentContainer.addView(videoView);
						}
						break;
					} else if (media.getType() == Media.MediaType.HTML){
						hasVideo = false;
						mMediaUrl = media.getUrl();
						mHTMLContent = media.getRawHtml();
						updateTextSize();
					} else if (media.getType() == Media.MediaType.VideoURL){
						String videoUrlMedia = media.getUrl();
						Uri videoUri = Uri.parse(videoUrlMedia);
						// The id is the "v" query parameter when the URI is hierarchical,
						// otherwise the last path segment. Example: ".../watch?v=abc" gives "abc",
						// and ".../abc" falls back to "abc".
						String shortVideoUrlMedia = videoUri.isHierarchical() ? videoUri.getQueryParameter("v") : null;
						if (TextUtils.isEmpty(shortVideoUrlMedia)) shortVideoUrlMedia = videoUri.getLastPathSegment();
						String thumbnail_url = media.getMetadata("thumbnail_url");
						// With no thumbnail_url metadata, a thumbnail URL is built from the video
						// id.
						if(TextUtils.isEmpty(thumbnail_url)){
							thumbnail_url = "http://img.youtube.com/vi/" + shortVideoUrlMedia + "/0.jpg";
						}

						playlist.add(new YoutubeData(shortVideoUrlMedia, thumbnail_url));
					}
				}
				// Any remote entry counts as video, even when the lesson also has HTML media.
				if(!playlist.isEmpty()){
					hasVideo = true;
				}
			}


			// The "content" metadata replaces HTML media text, and hasVideo is then recomputed
			// from the remote playlist alone.
			if(mLesson.getMetadatas().containsKey("content")){
				hasVideo = playlist == null || playlist.isEmpty() ? false : true;
				mHTMLContent = (String) mLesson.getMetadatas().get("content");
				updateTextSize();
			}

			if(getUserVisibleHint()) {
				updateActivityUI();
			}

			// With no HTML, the video container is centered to fill the page.
			if(TextUtils.isEmpty(mHTMLContent)) {
				setVideoViewGravity();
			}
		}
        // Rebuilds the options menu so needTTS sees the new hasVideo value.
        if (getActivity() != null && !isDetached()) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

	/**
	 * Centers contentContainer, the player's parent, and gives it FrameLayout parameters, which
	 * expects its own parent to be a FrameLayout.
	 */
	private void setVideoViewGravity() {
		if(videoView != null) {
			RelativeLayout containerVideoView = (RelativeLayout) videoView.getParent();
			if (containerVideoView != null) {
				containerVideoView.setGravity(Gravity.CENTER);
				FrameLayout.LayoutParams svLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				svLayoutParams.gravity = Gravity.CENTER;
				containerVideoView.setLayoutParams(svLayoutParams);
			}
		}
	}

	private void startVideoInVideoView() {
		if(getUserVisibleHint() && videoView != null){
			videoView.start();
		}
	}

	private void stopVideoInVideoView() {
		if(videoView != null){
			videoView.pause();
		}
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before the view is shown this returns early; the handler's LOADER_FINISHED path does the
		// UI work once the lesson loads.
		if (!isVisible())
			return;

		if (isVisibleToUser) {
			updateActivityUI();
			startVideoInVideoView();
		} else {
			stopVideoInVideoView();
		}
	}

	private void updateActivityUI() {
		displayFabIfQuizNeeded();

		//need to add video
		if(playlist != null && playlist.size() == 1 && TextUtils.isEmpty(mHTMLContent)) {
			isNeedYoutubeContainer = true;
			if (getChildFragmentManager().findFragmentById(youtubeContainer.getId()) == null) {
				addYoutubeVideo();
				YoutubePageFragment youtubePageFragment = YoutubePageFragment.newInstance(playlist.get(0));
				getChildFragmentManager().beginTransaction().add(youtubeContainer.getId(), youtubePageFragment).commit();
			}
		}else {
			((GenericAKLessonDetailActivity) getActivity()).setYoutubePagerAdapter(playlist);
			((GenericAKLessonDetailActivity) getActivity()).setFabOnClick(this);
		}
		// Coordinator scrolling needs both remote videos and HTML: two videos with HTML give true,
		// one video without HTML gives false.
		boolean isSimpleCoord = TextUtils.isEmpty(mHTMLContent);
		boolean isPlaylistEmpty = playlist == null || playlist.isEmpty();
		((GenericAKLessonDetailActivity)getActivity()).setCoordinatorScroll(!isPlaylistEmpty && !isSimpleCoord);
	}

	/**
	 * Swaps the whole container, WebView included, for the embedded-video frame and centers it.
	 */
	private void addYoutubeVideo() {
		contentContainer.removeAllViews();
		//youtube player
		contentContainer.addView(youtubeContainer);
		RelativeLayout containerVideoView = (RelativeLayout) youtubeContainer.getParent();
		containerVideoView.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams svLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		svLayoutParams.gravity = Gravity.CENTER;
		containerVideoView.setLayoutParams(svLayoutParams);
	}

	@Override
	protected void updateTextSize(int textSize) {
		// Renders only when HTML exists and there is either a media URL or "content" metadata.
		if((mHTMLContent != null) && ((mMediaUrl != null) || mLesson.getMetadatas().containsKey("content"))) {
			StringBuilder html = buildHtml(textSize);
			if (mWebView != null) {

				if(mLesson.getMetadatas().containsKey("content")) {
					// Metadata content has no base URL, so relative paths in it cannot resolve
					// against local files.
					mWebView.loadDataWithBaseURL(null, html.toString(), TEXT_HTML, Xml.Encoding.UTF_8.toString(), null);
				} else {
					String path;
					if (KTLearningApplication.getInstance().getMediaDownloadEngine().areMediaStoredInAsset()) {
						path = "file:///android_asset/" + KTLearningApplication.getInstance().getMediaDownloadEngine().getBaseUrl() + mMediaUrl;
					} else {
						path = "file://" + getInternalFileFolder(mMediaUrl) + "/";

					}

					mWebView.loadDataWithBaseURL(path, html.toString(), TEXT_HTML, Xml.Encoding.UTF_8.toString(), null);

				}

			}
		}
	}

	@NonNull
	protected StringBuilder buildHtml(int textSize) {
		StringBuilder html = new StringBuilder();

		Resources res = getResources();

		html.append(res.getString(R.string.header));
		// The text size is multiplied by ten for the template (12 becomes "120"), along with the
		// content and the upper-cased title.
		html.append(res.getString(R.string.body_format, Integer.toString(textSize * 10), mHTMLContent, mLesson.getTitle().toUpperCase()));

		if (needFab) {
			html.append(res.getString(R.string.footer_fab));
		} else {
			html.append(res.getString(R.string.footer));
		}
		return html;
	}

	protected String getInternalFileFolder(String relativeUrl) {
		// Resolves relativeUrl under filesDir plus the download base path and returns its parent
		// folder; for example "a/b.html" gives ".../a".
		File file = new File(new File(getActivity().getFilesDir(), GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getMediaDownloadEngine().getMediaDownloadedFullBasePath()), relativeUrl);

		return file.getParentFile().getPath();
	}

	@Override
	public void onStop() {
		// Drops a pending render and the loader; refreshUI restarts the loader when needed.
		handler.removeMessages(LOADER_FINISHED);
		Utils.destroyLoader(this, LOADER_LESSON_ID + mLessonId);
		super.onStop();
	}

	@Override
	public Loader<ObjectCursor<Lesson>> onCreateLoader(int id, Bundle args) {
		// Java int addition wraps, so (LOADER_LESSON_ID + mLessonId) - mLessonId is always LOADER_LESSON_ID,
		// even when the sum overflows; the same offset must be used in refreshUI, onStop and the
		// other loader callbacks.
		switch (id - mLessonId) {
			case LOADER_LESSON_ID:
				return new LessonCursorLoader(getActivity(), mLessonId);
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<ObjectCursor<Lesson>> loader,
							   ObjectCursor<Lesson> data) {
		switch (loader.getId() - mLessonId) {
			case LOADER_LESSON_ID:
				// Null data and results arriving after the fragment left its activity are ignored.
				if (data != null && getActivity() != null && !isDetached()) {
					onLessonLoaded(data);
				}
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<ObjectCursor<Lesson>> loader) {
		switch (loader.getId() - mLessonId) {
			case LOADER_LESSON_ID:
				// After a reset, getLesson returns null until the next load.
				mLesson = null;
				break;
		}
	}

	@Nullable
	public Lesson getLesson() {
		return mLesson;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the speech item only when text-to-speech is enabled and the lesson has no video.
        if(needTTS()) {
            inflater.inflate(R.menu.text_to_speech, menu);
			textToSpeechMenuItem = menu.findItem(R.id.menu_text_to_speech);
			refreshTextToSpeechMenuItem();
        }
    }

    private boolean needTTS() {
        if (!TTSUtils.isEnabled())
            return false;

        if (hasVideo)
            return false;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        if (item.getItemId() == R.id.menu_text_to_speech) {
            // The item toggles between stopping speech and reading, then updates its icon and
            // title.
            if (TTSUtils.isSpeaking()) {
                TTSUtils.stopSpeaking();
            } else {
                readText();
            }

            refreshTextToSpeechMenuItem();

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    protected void refreshTextToSpeechMenuItem() {
        if (textToSpeechMenuItem != null) {
			// Three states: speaking shows a stop icon, enabled shows a speak icon, and otherwise
			// the item is hidden.
			if (TTSUtils.isSpeaking()) {
				textToSpeechMenuItem.setVisible(true);
				textToSpeechMenuItem.setIcon(R.drawable.ic_text_to_speech_stop);
				textToSpeechMenuItem.setTitle(R.string.menu_item_text_to_speech_lesson_off);
			}  else if (TTSUtils.isEnabled()) {
				textToSpeechMenuItem.setVisible(true);
				textToSpeechMenuItem.setIcon(R.drawable.ic_text_to_speech_speak);
				textToSpeechMenuItem.setTitle(R.string.menu_item_text_to_speech_lesson_on);
			} else {
				textToSpeechMenuItem.setVisible(false);
			}
        }
    }

    public void readText() {
		if (mLesson != null) {
			List<Media> mediaList = mLesson.getMediaList();

			// Only the first HTML text gets true in startSpeaking and later ones get false. An
			// empty HTML media ends reading, so media after it are not spoken; media of other
			// types are skipped.
			int i = 0;
			for (Media media : mediaList) {
				if (media.getType() == Media.MediaType.HTML) {
					String html = media.getRawHtml();
					if (html != null && !html.isEmpty()) {
						String out = android.text.Html.fromHtml(html).toString();
						if (i == 0) {
							TTSUtils.startSpeaking(out, true);
						} else {
							TTSUtils.startSpeaking(out, false);
						}
						++i;
					} else {
						return;
					}
				}
			}
		}
    }

	@Override
	public void onPause() {
		super.onPause();

		// Only the visible page acts: if the activity is finishing, speech stops; otherwise the
		// watchdog starts, and onResume interrupts it.
		if (this.getUserVisibleHint()) {
			if (getActivity().isFinishing()) {
				TTSUtils.stopSpeaking();
			} else {
				TTSUtils.launchStopWatchdog();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

        // Clears the image-tap guard so image taps work again after returning.
        this.mLastImageUrlClicked = null;
        TTSUtils.interruptStopWatchdog();
		refreshTextToSpeechMenuItem();
	}

	@Override
	protected LessonConfiguration makeDefaultLessonConfiguration() {
		// The default lesson configuration comes from GAKLessonConfiguration.retrieveConfig.
		return GAKLessonConfiguration.retrieveConfig();
	}

    @Override
    protected void displayLinkedQuizList() {
        ((GenericAKLessonDetailActivity)getActivity()).showFragment(RecyclerFragmentQuizDefinedFromLesson.class, RecyclerFragmentQuizDefinedFromLesson.buildBundle(mCategoryId, mLessonId), true);
    }
}
