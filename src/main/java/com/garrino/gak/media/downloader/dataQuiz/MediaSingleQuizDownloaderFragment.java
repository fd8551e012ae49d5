/*
 * Shows download progress for the media of one quiz and starts that download through
 * MediaDownloadService. newInstance builds the fragment arguments holding the quiz id and the
 * generated-quiz flag. onCreate checks them and copies them into fields, and they are then sent as
 * extras of the service intent. When a download fails a dialog appears: its Cancel choice finishes
 * the host activity and its Retry choice sends the same intent again.
 */
package com.garrino.gak.media.downloader.dataQuiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garrino.gak.media.downloader.MediaDownloadService;
import com.garrino.gak.media.downloader.base.BaseMediaDownloaderFragment;
import com.cyvivik.feedget.learning.ui.MediaDownloadFailedDialogFragment;

public class MediaSingleQuizDownloaderFragment extends BaseMediaDownloaderFragment implements MediaDownloadFailedDialogFragment.MediaDownloadFailedDialogFragmentListener {

    /**
     * Read from the arguments in onCreate; both fields go to the service unchanged on each launch,
     * retries included.
     */
    protected int quizId;
    protected boolean isGeneratedQuiz;

    public MediaSingleQuizDownloaderFragment() {
    }

    /**
     * The keys written here must match the ones checkParams requires and onCreate reads, or
     * onCreate throws IllegalArgumentException.
     */
    public static MediaSingleQuizDownloaderFragment newInstance(int quizId, boolean isGeneratedQuiz) {
        MediaSingleQuizDownloaderFragment fragment = new MediaSingleQuizDownloaderFragment();

        Bundle args = new Bundle();
        args.putInt("EXTRA_QUIZ_ID", quizId);
        args.putBoolean("EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fails fast when the fragment was not built through newInstance: a null bundle or either
     * missing key throws, so onCreate can read both values without further checks.
     */
    private void checkParams(@Nullable Bundle args) {
        if (args != null) {
            if (!args.containsKey("EXTRA_QUIZ_ID")) {
                throw new IllegalArgumentException(
                        "Argument quizId is mandatory (EXTRA_QUIZ_ID)");
            }
            if (!args.containsKey("EXTRA_IS_GENERATED_QUIZ")) {
                throw new IllegalArgumentException(
                        "Argument isGeneratedQuiz is mandatory (EXTRA_IS_GENERATED_QUIZ)");
            }
        } else {
            throw new IllegalArgumentException(
                    "Arguments quizId and isGeneratedQuiz are mandatory");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Runs before super.onCreate, so a fragment without valid arguments throws before any
        // base-class setup happens.
        checkParams(arguments);
        quizId = arguments.getInt("EXTRA_QUIZ_ID");
        isGeneratedQuiz = arguments.getBoolean("EXTRA_IS_GENERATED_QUIZ");

        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate; MediaSingleQuizDownloadViewAdapter supplies the
        // single-quiz contest text.
        viewAdapter = new MediaSingleQuizDownloadViewAdapter(getContext());
    }

    @Override
    public void launchServiceDownloadMedia() {
        // Without a context the service cannot be started, so the call does nothing, and this
        // includes a retry made while detached.
        if (getContext() != null) {
            Intent downloadAllMediaIntent = new Intent(getContext(), MediaDownloadService.class);
            downloadAllMediaIntent.setAction("ACTION_DOWNLOAD_MEDIAS_SINGLE_QUIZ");
            downloadAllMediaIntent.putExtra("EXTRA_QUIZ_ID", quizId);
            downloadAllMediaIntent.putExtra("EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);

            this.getContext().startService(downloadAllMediaIntent);
        }
    }


    @Override
    public void onMediaDownloadFailed() {
        super.onMediaDownloadFailed();
        MediaDownloadFailedDialogFragment dialogFaiDownloadFragment = MediaDownloadFailedDialogFragment.showDialog(MediaSingleQuizDownloaderFragment.this);
        // showDialog may return null; the listener is attached only when a dialog instance comes
        // back.
        if (dialogFaiDownloadFragment != null) {
            dialogFaiDownloadFragment.setListener(this);
        }
    }

    /**
     * Callback method when user click on "Cancel" button in {@link MediaDownloadFailedDialogFragment}
     */
    @Override
    public void onMediaDownloadFailAndCancel(MediaDownloadFailedDialogFragment dialog) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Callback method when user click on "Retry" button in {@link MediaDownloadFailedDialogFragment}
     */
    @Override
    public void onMediaDownloadFailAndRetry(MediaDownloadFailedDialogFragment dialog) {
        launchServiceDownloadMedia();
    }
}
