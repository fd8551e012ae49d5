/*
 * Drives the download-waiter screen for a zip of media. Each download, check, unzip, pause,
 * failure and cancel callback from the base ZipDownloadFragment is turned into a progress value on
 * the silhouette image and a status text. bindView binds the views once, and updateProgression
 * reuses them; all the visible updates go through it. The host activity must implement
 * ZipDownloadListener, which onAttach checks, and it is told when the media is ready. After a
 * cancel, a retry button restarts the download and then hides itself.
 */
package com.garrino.gak.media.downloader.dataStart;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.utils.NetworkUtils;
import com.garrino.genericak.R;
import com.garrino.silhouetteProgressView.SPImageView;
import com.cyvivik.feedget.learning.downloader.v2.fragments.ZipDownloadFragment;
import com.cyvivik.feedget.learning.downloader.v2.models.ZipMedias;

public abstract class GAKZipDownloadFragment<ZM extends ZipMedias> extends ZipDownloadFragment<ZM> {

    /**
     * Set in onAttach to the host activity; onMediaReady calls it once the media is ready.
     */
    private ZipDownloadListener zipDownloadListener;

    public interface ZipDownloadListener {
        void onZipDownloadFinishedSuccess();
    }

    private TextView progressText;
    private SPImageView spImageView;
    private Button retryDlButton;

    @Override
    protected void bindView(View rootView) {
        // These fields must be bound before any progress callback runs, because updateProgression
        // and onMediaDownloadCanceled use them without null checks.
        progressText = (TextView) rootView.findViewById(R.id.progress_tv);
        spImageView = (SPImageView) rootView.findViewById(R.id.silhouette_state);
        retryDlButton = (Button) rootView.findViewById(R.id.re_try_dl_button);
        TextView contestName = (TextView) rootView.findViewById(R.id.content_tv);

        retryDlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts through the base class with true, then hides the button until the next
                // cancel shows it again.
                startDownload(true);
                retryDlButton.setVisibility(View.GONE);
            }
        });
        contestName.setText(retrieveContestName());
    }

    protected String retrieveContestName() {
        // Prefers the information sheet's title and falls back to its name when the title is null.
        return GAKConfigurator.GAK_CONFIGURATOR.getInformationSheet().getTitle() != null ? GAKConfigurator.GAK_CONFIGURATOR.getInformationSheet().getTitle() : GAKConfigurator.GAK_CONFIGURATOR.getInformationSheet().getName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ZipDownloadListener makes attach throw
        // ClassCastException, so the listener is non-null after a successful attach.
        if (getActivity() instanceof ZipDownloadListener) {
            zipDownloadListener = (ZipDownloadListener) getActivity();
        } else {
            throw new ClassCastException("The container activity " + getActivity().getClass().getCanonicalName() + " must implement this contract: " + ZipDownloadListener.class.getCanonicalName());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_waiter;
    }

    private void updateProgression(float progress, String text) {
        // Skips all view updates when the fragment has no activity or is detached, so late
        // callbacks leave the views as they were.
        if (getActivity() != null && !isDetached()) {
            spImageView.setProgress(progress);
            progressText.setText(text);
        }
    }

    @Override
    protected void onMediaDownloadStart() {
        if (getActivity() != null && !isDetached()) {
            updateProgression(0f, getString(R.string.media_download_start));
        }
    }

    @Override
    protected void onMediaDownloadPending() {
        if (getActivity() != null && !isDetached()) {
            // The pending state is shown only when there is no network; a pending download that
            // has a connection keeps the previous text.
            if (!NetworkUtils.isConnected(getContext())) {
                updateProgression(0f, getString(R.string.media_downloading_paused_no_network));
            }
        }
    }

    @Override
    protected void onMediaCheckStart() {
        if (getActivity() != null && !isDetached()) {
            updateProgression(0f, getString(R.string.media_download_checking));
        }
    }

    @Override
    protected void onMediaDownloadProgress(int downloadProgress) {
        if (getActivity() != null && !isDetached()) {
            // The integer percentage drives both the image and the text. For example, 42 sets
            // progress 42 and shows the downloading label, a line break and 42%.
            updateProgression(downloadProgress, getString(R.string.media_downloading) + "\n" + downloadProgress + "%");
        }
    }

    @Override
    protected void onMediaDownloadFailed(final int downloadManagerReasonCode) {
        if (getActivity() != null && !isDetached()) {
            // Insufficient space gets its own message; every other reason code is formatted into
            // the generic failure string.
            if (downloadManagerReasonCode == DownloadManager.ERROR_INSUFFICIENT_SPACE) {
                updateProgression(0f, getString(R.string.media_download_fail_insufficient_space));
            } else {
                updateProgression(0f, getString(R.string.media_download_fail, downloadManagerReasonCode));
            }

        }


    }

    @Override
    protected void onMediaDownloadPaused(int downloadProgress, int downloadManageReasonCode) {
        if (getActivity() != null && !isDetached()) {
            // Only these three pause reasons update the display, and they keep the current
            // progress; any other reason code leaves the previous text and progress in place.
            if (downloadManageReasonCode == DownloadManager.PAUSED_WAITING_FOR_NETWORK) {
                updateProgression(downloadProgress, getString(R.string.media_downloading_paused_no_network));
            } else if (downloadManageReasonCode == DownloadManager.PAUSED_UNKNOWN) {
                updateProgression(downloadProgress, getString(R.string.media_downloading_paused_unknown));
            } else if (downloadManageReasonCode == DownloadManager.PAUSED_WAITING_TO_RETRY) {
                updateProgression(downloadProgress, getString(R.string.media_downloading_paused_retry));
            }
        }
    }

    @Override
    protected void onMediaUnzipProgress(int currentUnzipProgress) {
        if (getActivity() != null && !isDetached()) {
            updateProgression(currentUnzipProgress, getString(R.string.media_unziping) + "\n" + currentUnzipProgress + "%");
        }
    }

    @Override
    protected void onMediaUnzipFailed() {
        if (getActivity() != null && !isDetached()) {
            updateProgression(0f, getString(R.string.media_unzip_fail));
        }
    }

    @Override
    protected void onMediaReady() {
        if (getActivity() != null && !isDetached()) {
            updateProgression(100f, getString(R.string.media_ready));
        }
        // The listener is notified even when the views could not be updated because the fragment
        // is detached.
        if (zipDownloadListener != null) {
            zipDownloadListener.onZipDownloadFinishedSuccess();
        }
    }

    @Override
    protected void onMediaDownloadCanceled() {
        if (getActivity() != null && !isDetached()) {
            updateProgression(0f, getResources().getString(R.string.download_cancel));
            // Cancel is the only callback that makes the retry button visible.
            retryDlButton.setVisibility(View.VISIBLE);
        }
    }
}
