package com.garrino.bts.pdf;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.garrino.genericak.utils.PrefUtils;
import com.cyvivik.feedget.networkclient.GenericHttpClient;
import com.cyvivik.feedget.networkclient.Response;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Handles one intent at a time on the IntentService worker thread, so PDF downloads run one after
 * another and the HTTP client is shared between them.
 */
public class PdfDownloadService extends IntentService {

    public static final String ACTION_LOAD_PAST_PAPER_PDF = "com.garrino.ACTION_LOAD_PAST_PAPER_PDF";

    public static final String EXTRA_PAST_PAPER_ID = "com.garrino.EXTRA_PAST_PAPER_ID";

    public static final String EXTRA_PAST_PAPER_LINK = "com.garrino.EXTRA_PAST_PAPER_LINK";

    private static final String TAG = PdfDownloadService.class.getSimpleName();

    protected GenericHttpClient mHttpClient;

    protected LocalBroadcastManager mLocalBroadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    public PdfDownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            // The client is created on the first handled intent and reused for every later one.
            if (mHttpClient == null) {
                PrefUtils.Global.getCurrentContestNode();
                mHttpClient = new GenericHttpClient("");
            }

            final String action = intent.getAction();
            final Bundle extras = intent.getExtras();
            // Throws when the action is null, or when the action is the past paper one and extras
            // are missing. Returns false, and nothing is loaded, when either extra key is absent.
            if (checkParamsValidity(action, extras)) {
                // The action is matched ignoring case, in the same way as in checkParamsValidity.
                if (ACTION_LOAD_PAST_PAPER_PDF.equalsIgnoreCase(action)) {
                    loadPdf(extras);
                }
            }
        }
    }

    /**
     * @param action Action to consider in the intent
     * @return true if the params are valid, false otherwise
     * @throws IllegalArgumentException If the parameters doesn't seems valid and can't be used in
     *                                  this method
     */
    protected boolean checkParamsValidity(final String action, final Bundle extras) {
        boolean isValid = false;

        if (action == null) {
            throw new IllegalArgumentException("Parameter action is required");
        }

        // Any other action is reported as invalid without throwing.
        if (ACTION_LOAD_PAST_PAPER_PDF.equalsIgnoreCase(action)) {
            if (extras == null) {
                throw new IllegalArgumentException("Parameter extras is required");
            }

            if (extras.containsKey(EXTRA_PAST_PAPER_ID) &&
                    extras.containsKey(EXTRA_PAST_PAPER_LINK)) {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * Downloads the Pdf described by the extras and broadcasts the download state
     *
     */
    protected void loadPdf(final Bundle extras) {
        // -1 marks a missing id; notifyPastPaperWithBroadcast then leaves the id out of the
        // broadcast.
        final int pastPaperId = extras.getInt(EXTRA_PAST_PAPER_ID, -1);
        final String pastPaperLink = extras.getString(EXTRA_PAST_PAPER_LINK);

        // START is always sent before anything else, and exactly one of FAIL or COMPLETE follows
        // it.
        notifyPastPaperWithBroadcast("com.garrino.ACTION_DOWNLOAD_PAST_PAPER_PDF_STATE",
                "com.garrino.STATE_DOWNLOAD_START", pastPaperId);

        boolean isDownloadQuizMediasSuccessful = downloadPdf(pastPaperLink, pastPaperId);

        if (!isDownloadQuizMediasSuccessful) {
            notifyPastPaperWithBroadcast("com.garrino.ACTION_DOWNLOAD_PAST_PAPER_PDF_STATE",
                    "com.garrino.STATE_DOWNLOAD_FAIL", pastPaperId);
        } else {
            notifyPastPaperWithBroadcast("com.garrino.ACTION_DOWNLOAD_PAST_PAPER_PDF_STATE",
                    "com.garrino.STATE_DOWNLOAD_COMPLETE", pastPaperId);
        }
    }

    private boolean downloadPdf(String remoteUrl, int pastPaperId) {
        boolean isDownloaded = false;

        // The last URL segment becomes the local file name, so two links that end in the same name
        // share one file.
        String mediaRelativeUrl = getPdfRelativeUrl(remoteUrl);
        if (mediaRelativeUrl != null) {
            String mediaLocalPath = getFilePath(this, mediaRelativeUrl);
            // An empty path means the external storage is unavailable; the result stays false and
            // FAIL is broadcast.
            if (!TextUtils.isEmpty(mediaLocalPath)) {
                // A file already on disk counts as downloaded and is not fetched again.
                isDownloaded = isFileAvailable(this, mediaRelativeUrl);
                if (!isDownloaded) {
                    // A single file is position 0 of 1 file, so progress runs from 0 to 100.
                    isDownloaded = downloadFile(remoteUrl, mediaLocalPath,
                            "com.garrino.ACTION_DOWNLOAD_PAST_PAPER_PDF_STATE", pastPaperId, 0, 1);
                }
            }
        }

        return isDownloaded;
    }

    /**
     * @param remoteUrl The full url
     * @return The last segment on the url
     */
    public static String getPdfRelativeUrl(final String remoteUrl) {
        // A remote url is the server path on which we can download one file
        // the relative url is the path of this file on our server. It's not necessary the last segment
        // but in this case it's easier and more convenient to put directly the last segment

        String fileName;
        final String[] pathPart = remoteUrl.split("/");
        if (pathPart.length > 0) {
            fileName = pathPart[pathPart.length - 1];
        } else {
            fileName = remoteUrl;
        }

        if (!TextUtils.isEmpty(fileName)) {
            // Spaces in the name are stored as %20 on disk, so every caller derives the same local
            // name from the same link.
            fileName = fileName.replace(" ", "%20");
        }

        return fileName;
    }

    public static boolean isFileAvailable(final Context context, final String relativeUrl) {
        final String filePath = getFilePath(context, relativeUrl);
        final File file = new File(filePath);

        return file.exists();
    }

    /**
     * Download the file pointed by inputFileUrl and write it on disk at the specified path
     * ouputFilename
     *
     * @param inputFileUrl       Path of the file to download. Must be well encoded.
     * @param ouputFilename      The path on the file system to write the file to
     * @param notifyProgressAction The intent action used to notify the progress (optional)
     * @param fileId             The id of the file used to notify the progress (optional)
     * @param filePosition       The position of this file in the whole list of files, used to notify the progress correctly (optional)
     * @param totalFiles         The total of files to download, used to notify the progress correctly (optional)
     * @return true id succeed, false otherwise
     */
    protected boolean downloadFile(final String inputFileUrl, final String ouputFilename, final String notifyProgressAction, final int fileId,
                                   final int filePosition, final int totalFiles) {
        boolean isDownloaded = false;

        URL url = null;
        try {
            // A malformed URL is reported as a failed download rather than thrown.
            url = new URL(inputFileUrl);

            isDownloaded = downloadFile(url, ouputFilename, notifyProgressAction, fileId, filePosition, totalFiles);
        } catch (MalformedURLException e) {
            // Do nothing
        }

        return isDownloaded;
    }

    /**
     * Download the file pointed by inputFileUrl and write it on disk at the specified path
     * ouputFilename
     *
     * @param inputFileUrl       Path of the file to download
     * @param ouputFilename      The path on the file system to write the file to
     * @param notifyProgressAction The intent action used to notify the progress (optional)
     * @param fileId             The id of the file used to notify the progress (optional)
     * @param filePosition       The position of this file in the whole list of files, used to notify the progress correctly (optional)
     * @param totalFiles         The total of files to download, used to notify the progress correctly (optional)
     * @return true id succeed, false otherwise
     */
    protected boolean downloadFile(final URL inputFileUrl, final String ouputFilename, final String notifyProgressAction, final int fileId,
                                   final int filePosition, final int totalFiles) {
        boolean isDownloaded = false;

        if (mHttpClient != null) {
            File filePath = new File(ouputFilename);

            // The parent folders must exist before the client writes the file; if they cannot be
            // created, nothing is downloaded.
            if (createTreeDirectoriesFor(filePath.getParentFile())) {
                final String diskPath = filePath.getAbsolutePath();

                // Without an action, progress is computed nowhere and never broadcast.
                final boolean notifyProgress = (!TextUtils.isEmpty(notifyProgressAction));
                Response response = mHttpClient.getAndWriteToDisk(
                        inputFileUrl, null, this, diskPath,
                        new GenericHttpClient.SaveToDiskProgressionListener() {
                            int oldProgress = 0;

                            @Override
                            public void onProgress(final String fileName, final int bytesWrote, final long total) {
                                if (notifyProgress) {
                                    // Each file gets an equal share of 100. For example, file 1 of
                                    // 4 with 512 of 2048 bytes written gives 25 * 1 + 25 * 0.25 =
                                    // 31.25.
                                    final float currentProgressByFile = 100f / totalFiles;
                                    final float progress = ((filePosition * currentProgressByFile) + (float) (currentProgressByFile * (bytesWrote / (double) total)));

                                    int progressInt = (int) progress;
                                    // A broadcast goes out only when the whole percent changes,
                                    // not on every chunk written.
                                    if (oldProgress != progressInt) {
                                        notifyWithBroadcast(notifyProgressAction,
                                                "com.garrino.STATE_DOWNLOAD_PROGRESS",
                                                fileId, progress);
                                    }
                                    oldProgress = progressInt;
                                }
                            }
                        });

                // A null response counts as a failure, and the && on the next line short-circuits,
                // so getDiskPath is never called on null.
                isDownloaded = (response != null) ? !response.isError() : false;
                isDownloaded = isDownloaded && !TextUtils.isEmpty(response.getDiskPath());
            }
        }

        return isDownloaded;
    }

    protected void notifyWithBroadcast(final String action, final String state, final int fileId,
                                       final float progress) {

        // Only the past paper action is forwarded; progress for any other action is dropped.
        if (action.equals("com.garrino.ACTION_DOWNLOAD_PAST_PAPER_PDF_STATE")) {
            notifyPastPaperWithBroadcast(action, state, fileId, progress);
        }
    }

    protected void notifyPastPaperWithBroadcast(final String action, final String state, final int pastPaperId) {
        notifyPastPaperWithBroadcast(action, state, pastPaperId, -1f);
    }

    protected void notifyPastPaperWithBroadcast(final String action, final String state, final int pastPaperId, final float progress) {
        final Intent broadcast = new Intent(action);
        broadcast.putExtra("com.garrino.EXTRA_STATE", state);
        // -1 for the id and -1f for progress act as "absent": those extras are left out of the
        // broadcast.
        if (pastPaperId != -1) {
            broadcast.putExtra(PdfDownloadService.EXTRA_PAST_PAPER_ID, pastPaperId);
        }
        if (progress != -1f) {
            broadcast.putExtra("com.garrino.EXTRA_PROGRESS", progress);
        }

        // The broadcast is local, so only receivers in this app get the state.
        mLocalBroadcastManager.sendBroadcast(broadcast);
    }

    protected boolean createTreeDirectoriesFor(final File path) {
        boolean result;

        if (path.exists()) {
            result = true;
        } else {
            result = path.mkdirs();
        }

        return result;
    }

    //
    // File URIs
    //

    public static Uri getFileUri(final Context context, final String relativeUrl) {
        final File folder = getExternalFilesDirectory(context);
        Uri uri = null;
        if (folder == null) {
            uri = null;
        } else {
            final Uri uriFolder = Uri.fromFile(folder);
            // Files live at <external files dir>/pdf/<relativeUrl>.
            uri = uriFolder.buildUpon().appendPath("pdf").appendPath(relativeUrl).build();
        }

        return uri;
    }

    @SuppressWarnings("deprecation")
    private static File getExternalFilesDirectory(final Context context) {
        File result;
        // getExternalFilesDir exists only from FROYO on; older devices fall back to the storage
        // root.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            result = Environment.getExternalStorageDirectory();
        } else {
            // This can return null when external storage is unavailable, and getFileUri then
            // returns null.
            result = context.getExternalFilesDir(null);
        }

        return result;
    }

    public static String getFilePath(final Context context, final String relativeUrl) {
        final Uri uri = getFileUri(context, relativeUrl);

        // No uri when the external storage is not available
        return uri == null ? null : uri.getPath();
    }

}
