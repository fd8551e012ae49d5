/*
 * Retained fragment that starts a media download when it is created and mirrors the broadcast
 * states into a view adapter. onAttach requires the host activity to implement DownloadListener;
 * onCreate registers a MediaDownloadReceiver with LocalBroadcastManager and calls the subclass's
 * launchServiceDownloadMedia. The receiver callbacks update the progress field and the adapter,
 * and completion tells the activity. onDestroy unregisters the receiver. Nothing here assigns
 * viewAdapter, so a subclass must set it before onCreateView and before any download callback.
 */
package com.garrino.gak.media.downloader.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.gak.media.downloader.MediaDownloadReceiver;

public abstract class BaseMediaDownloaderFragment<VA extends BaseDownloadViewAdapter> extends Fragment implements MediaDownloadReceiver.MediaDownloadListener {

	protected VA viewAdapter;
	private MediaDownloadReceiver downloadReceiver;
	/**
	 * Latest progress value; -1 means no download is running or the last one failed.
	 */
	private float progress = -1;
	private DownloadListener downloadListener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (!(getActivity() instanceof DownloadListener)) {
			throw new ClassCastException("The container activity " + getActivity().getClass().getCanonicalName() + " must implement this contract: " + DownloadListener.class.getCanonicalName());
		}

		downloadListener = (DownloadListener) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On va conserver l'instance pour être sûr de conserver les variables d'instance, notamment l'objet de view (viewAdapter)
		setRetainInstance(true);

		// Because a retained fragment's onCreate runs once, the receiver and the download start
		// once and are not repeated on configuration changes.
		downloadReceiver = new MediaDownloadReceiver();

		// à la création du fragment on commence à télécharger les medias
		startLoadingMedia();

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(viewAdapter.getLayoutId(), container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		viewAdapter.bindView(view);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLoadingMedia();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a completion arriving while detached does not call the old activity;
		// onMediaDownloadCompleted checks for null.
		downloadListener = null;
	}

	public abstract void launchServiceDownloadMedia();

	public void startLoadingMedia() {
		// --- Ajout d'un listener pour les états du téléchargement
		downloadReceiver.registerDownloadListener(this);
		// The receiver is registered before the service is launched, so early start and progress
		// broadcasts are not missed.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, MediaDownloadReceiver.getIntentFilter());

		launchServiceDownloadMedia();
	}

	public void stopLoadingMedia() {
		downloadReceiver.unregisterDownloadListener();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
		// Resets the state so a later startLoadingMedia begins from "no download".
		progress = -1;
	}

	@Override
	public void onMediaDownloadStarted() {
		progress = 0;
		viewAdapter.updateOnStarted(progress);
	}

	@Override
	public void onMediaDownloadProgressed(float progress) {
		this.progress = progress;
		viewAdapter.updateOnProgressed(progress);
	}

	@Override
	public void onMediaDownloadCompleted() {
		progress = 100;
		viewAdapter.updateOnCompleted(progress);

		// Notify the listener that the download is finished to let them to take the next action
		if (downloadListener != null)
			downloadListener.onDownloadFinished();
	}

	@Override
	public void onMediaDownloadFailed() {
		progress = -1;
		viewAdapter.updateOnFailed(progress);
	}

	public interface DownloadListener {
		public void onDownloadFinished();
	}
}
