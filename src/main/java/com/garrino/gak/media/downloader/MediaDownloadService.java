/*
 * Downloads the media files of one quiz into the app's internal storage and reports the outcome
 * through local broadcasts. onHandleIntent validates the action and extras, then
 * fetchSingleQuizMedias broadcasts a start state, runs downloadSingleQuizMedias and ends with a
 * fail or complete state. The medias come from a content provider query; each one is counted as
 * done if its file already exists locally, and otherwise is fetched through httpClient into a path
 * under the files directory. The remote address is built from a configured base URL plus the
 * encoded relative path.
 */
package com.garrino.gak.media.downloader;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.garrino.gak.GAKConfigurator;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.downloader.v2.utils.FilesUtils;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.networkclient.GenericHttpClient;
import com.cyvivik.feedget.networkclient.Response;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class MediaDownloadService extends IntentService {

	private static final String TAG = MediaDownloadService.class.getSimpleName();

	/**
	 * Replaces the "+" that URLEncoder writes for a space, so spaces reach the server as %20.
	 */
	public static final String URL_SPACE = "%20";

	protected GenericHttpClient httpClient;

	public MediaDownloadService() {
		super(TAG);
		String baseURL = GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getMediaDownloadEngine().getDownloadBaseUrl();
		// The client is built once per service instance, with its base URL read from the
		// configurator at construction time.
		httpClient = new GenericHttpClient(baseURL);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			Bundle extras = intent.getExtras();

			// Throws IllegalArgumentException before any work; an action other than the
			// single-quiz one passes validation and is then ignored.
			checkParamsValidity(action, extras);

			if ("ACTION_DOWNLOAD_MEDIAS_SINGLE_QUIZ".equals(action)) {
				fetchSingleQuizMedias(extras);
			}
		}
	}

	protected void checkParamsValidity(String action, Bundle extras) {
		if (action == null)
			throw new IllegalArgumentException("Parameter action is required");
		if ("ACTION_DOWNLOAD_MEDIAS_SINGLE_QUIZ".equals(action)) {
			if (extras == null)
				throw new IllegalArgumentException("Parameter extras is required");
			if (!extras.containsKey("EXTRA_QUIZ_ID"))
				throw new IllegalArgumentException("ACTION_LOAD_QUIZ_MEDIAS - requires quizId from EXTRA_QUIZ_ID");
			if (!extras.containsKey("EXTRA_IS_GENERATED_QUIZ"))
				throw new IllegalArgumentException("ACTION_LOAD_QUIZ_MEDIAS - requires isGeneratedQuiz from EXTRA_IS_GENERATED_QUIZ");
		}
	}

	// ----------------------------------------------------------------------------------//
	// -----------------------Download medias for single quiz ---------------------------//
	// ----------------------------------------------------------------------------------//
	protected void fetchSingleQuizMedias(Bundle extras) {
		notifyWithBroadcast("ACTION_DOWNLOAD_MEDIAS_SINGLE_QUIZ", "STATE_DOWNLOAD_START");
		int quizId = extras.getInt("EXTRA_QUIZ_ID");
		boolean isGeneratedQuiz = extras.getBoolean("EXTRA_IS_GENERATED_QUIZ");

		// A quiz with no medias returns true here, so it ends with the complete state.
		boolean isDownloadQuizMediasSuccessful = downloadSingleQuizMedias(quizId, isGeneratedQuiz);

		if (!isDownloadQuizMediasSuccessful) {
			// An explicit 0 is sent, so this failure broadcast does carry EXTRA_PROGRESS, unlike
			// the start state.
			notifyWithBroadcast("ACTION_DOWNLOAD_MEDIAS_SINGLE_QUIZ", "STATE_DOWNLOAD_FAIL", 0);
		} else {
			notifyWithBroadcast("ACTION_DOWNLOAD_MEDIAS_SINGLE_QUIZ", "STATE_DOWNLOAD_COMPLETE", 100);
		}
	}

	private boolean downloadSingleQuizMedias(int quizId, boolean isGeneratedQuiz) {
		boolean isSuccessful = true;
		// The cursor is either null or already on its first row, which is why the loop below is a
		// do-while.
		final Cursor cQuizMedias = getQuizMedias(quizId, isGeneratedQuiz);

		if (cQuizMedias != null) {
			int updateNbMediasDownloaded = 0;
			int currentMediaIndex = 0;
			int nbMediaToDownload = cQuizMedias.getCount();
			int oldProgress = 0;
			do {
				String mediaRelativeUrl = cQuizMedias.getString(cQuizMedias.getColumnIndex("url"));

				if (isMediaFileAvailableLocally(mediaRelativeUrl) == true) {
					// An existing file counts as downloaded: failed downloads delete their file,
					// so only completed files are left to match here.
					updateNbMediasDownloaded++;
				} else {
					if (downloadMedia(mediaRelativeUrl)) {
						// on incrémente le nombre de media téléchargé ici car on
						// veut le nombre de medias DOWNLOADED et pas UNPACKED
						updateNbMediasDownloaded++;
					}
				}
				currentMediaIndex++;

				// Update progression
				float progress = currentMediaIndex * 100.0F / nbMediaToDownload;
				int progressInt = (int) progress;
				// Only whole-percent changes are broadcast: with 300 medias, index 1 gives 0.33
				// (int 0, same as oldProgress, no broadcast) and index 3 gives 1.0 (sent); with 3
				// medias, 33.3, 66.7 and 100 are all sent.
				if (oldProgress != progressInt)
					notifyWithBroadcast("ACTION_DOWNLOAD_MEDIAS_SINGLE_QUIZ", "STATE_DOWNLOAD_PROGRESS", progress);

				oldProgress = progressInt;
			} while (cQuizMedias.moveToNext());
			cQuizMedias.close();

			// Success needs every row to be found locally or downloaded; one failed media makes
			// the whole quiz fail.
			if (nbMediaToDownload != updateNbMediasDownloaded)
				isSuccessful = false;
		}

		return isSuccessful;
	}

	private Cursor getQuizMedias(int quizId, boolean isGeneratedQuiz) {
		Cursor cQuizMedias;
		// A quizId of -1 is treated as unset and throws; any other value is queried.
		if (quizId == -1) {
			throw new IllegalArgumentException("The quizId is required");
		}
		ContentResolver cr = this.getContentResolver();
		Uri uri = LearningContract.MediaTable.buildQuizMediasListUriWithQuizId(quizId, isGeneratedQuiz);
		cQuizMedias = cr.query(uri, new String[] { "media.id", "media.name", "media.url", "media.type" }, null, null, null);

		// An empty cursor is closed and dropped, otherwise it points to the first element
		if (cQuizMedias != null && !cQuizMedias.moveToFirst()) {
			cQuizMedias.close();
			cQuizMedias = null;
		}
		return cQuizMedias;
	}

	// ----------------------------------------------------------------------------------//
	// ----------------------------- Media download process -----------------------------//
	// ----------------------------------------------------------------------------------//

	private boolean downloadMedia(String mediaRelativeUrl) {
		String mediaRemoteUrl = getMediaRemoteUrl(mediaRelativeUrl);
		String mediaLocalPath = getMediaLocalPath(mediaRelativeUrl);

		// A null progress action turns off per-byte progress, so for quiz medias progress is
		// reported only per file.
		return downloadFile(mediaRemoteUrl, mediaLocalPath, null);
	}

	/**
	 * Each path segment is encoded, the slashes kept and spaces written %20. For example,
	 * "img/a b.png" becomes "/img/a%20b.png" after the base URL.
	 */
	protected String getMediaRemoteUrl(String mediaRelativeUrl) {
		String baseMediaPath = KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadBaseUrlSingleQuiz();

		String mediaRelativeUrlWithoutSpace = mediaRelativeUrl;

		if (!TextUtils.isEmpty(mediaRelativeUrlWithoutSpace)) {
			try {
				// URLEncoder encodes the whole path, so "/" comes back as %2F and is restored. A
				// literal "+" in a name is first written as %2B, so the "+" replacement only
				// affects spaces; if encoding throws, the raw path is used.
				mediaRelativeUrlWithoutSpace = URLEncoder.encode(mediaRelativeUrl, "UTF-8").replace("%2F", "/").replace("+", URL_SPACE);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String mediaRelativeUrlWithoutSpaceWhithSlash = mediaRelativeUrlWithoutSpace;

		// Ensures exactly one separator from the base URL; an empty or null relative path adds
		// nothing after the base path.
		if (!TextUtils.isEmpty(mediaRelativeUrlWithoutSpaceWhithSlash) && !mediaRelativeUrlWithoutSpaceWhithSlash.startsWith("/")) {
			mediaRelativeUrlWithoutSpaceWhithSlash = "/" + mediaRelativeUrlWithoutSpaceWhithSlash;
		}

		return baseMediaPath + mediaRelativeUrlWithoutSpaceWhithSlash;
	}

	private boolean createTreeDirectoriesFor(File path) {
		// True when the directory already exists or mkdirs creates it; when this is false,
		// downloadFile returns false without making a request.
		return path.exists() || path.mkdirs();
	}

	protected boolean downloadFile(String inputFileUrl, final String ouputFilename, final String notifyProgressAction) {
		boolean downloaded = false;

		try {
			// A malformed address returns false before any directory is made or any file is
			// written.
			URL url = new URL(inputFileUrl);
			downloaded = downloadFile(url, ouputFilename, notifyProgressAction);

		} catch (MalformedURLException e) {
			// We catch the exception, it's already false, but it's clearer like
			// that
			downloaded = false;
		}

		return downloaded;
	}

	protected boolean downloadFile(URL inputFileUrl, final String ouputFilename, final String notifyProgressAction) {
		boolean downloaded = false;

		File filePath = new File(ouputFilename);
		if (createTreeDirectoriesFor(filePath.getParentFile())) {
			final String diskPath = filePath.getAbsolutePath();
			// Progress for a single file is broadcast only when a non-empty action is given.
			final boolean notifyProgress = !TextUtils.isEmpty(notifyProgressAction);

			try {
				Response response = httpClient.getAndWriteToDisk(inputFileUrl, null, this, diskPath, new GenericHttpClient.SaveToDiskProgressionListener() {
					int oldProgress = 0;

					@Override
					public void onProgress(String diskPath, int bytesWrote, long totalBytes) {
						if (notifyProgress) {
							// Percent of bytes written, e.g. 512 of 2048 bytes gives 25.0; as in
							// the quiz loop, only a change in the whole percent is broadcast.
							float progress = (float) ((double) bytesWrote / totalBytes * 100.0);
							int progressInt = (int) progress;
							if (oldProgress != progressInt)
								notifyWithBroadcast(notifyProgressAction, "STATE_DOWNLOAD_PROGRESS", progress);

							oldProgress = progressInt;
						}
					}
				});

				// A null response, an error response, a missing disk path or any exception all
				// delete the target file, so a partial file is never taken as available later.
				if (response == null) {
					filePath.delete();
				} else {
					if (response.isError()) {
						filePath.delete();
					} else {
						if (TextUtils.isEmpty(response.getDiskPath())) {
							filePath.delete();
						} else {
							downloaded = true;
						}
					}
				}
			} catch (Exception e) {
				filePath.delete();
			}
		}
		return downloaded;
	}

	protected void notifyWithBroadcast(String action, String state) {
		notifyWithBroadcast(action, state, -1);
	}

	protected void notifyWithBroadcast(String action, String state, float progress) {
		Intent intent = new Intent(action);
		intent.putExtra("EXTRA_STATE", state);
		// -1 marks "no progress", so the two-argument overload sends the state without
		// EXTRA_PROGRESS.
		if (progress != -1)
			intent.putExtra("EXTRA_PROGRESS", progress);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private boolean isMediaFileAvailableLocally(String relativeUrl) {
		File internalFile = getInternalFile(relativeUrl);
		// Only existence is checked, not size or content.
		return internalFile.exists();
	}

	private String getMediaLocalPath(String mediaRelativeUrl) {
		File f = getInternalFile(mediaRelativeUrl);
		return f.getAbsolutePath();
	}

	private File getInternalFile(String mediaRelativeUrl) {
		// Local path = app files dir + the configured media base path + the relative URL, the same
		// layout that downloadMedia writes to.
		String mediaDirectory = FilesUtils.buildPath(this.getFilesDir().getPath(), GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getMediaDownloadEngine().getMediaDownloadedFullBasePath());
		return new File(mediaDirectory, mediaRelativeUrl);
	}

}
