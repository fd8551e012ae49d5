/*
 * Shows download progress as a silhouette image filled to the progress value, plus a status text,
 * in the fragment_download_waiter layout. bindView must run before any update method, since it
 * sets the two widget fields that those methods use.
 */
package com.garrino.gak.media.downloader.base;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;
import com.garrino.silhouetteProgressView.SPImageView;

public class MediaAllDownloadViewAdapter extends BaseDownloadViewAdapter {

	private SPImageView spImageView;
	private TextView progressText;

	public MediaAllDownloadViewAdapter(Context context) {
		super(context);
	}

	@Override
	public void bindView(View view) {
		// Get all widgets from containing view
		progressText = (TextView) view.findViewById(R.id.progress_tv);
		spImageView = (SPImageView) view.findViewById(R.id.silhouette_state);
		TextView contestText = (TextView) view.findViewById(R.id.content_tv);
		// The text is set once at bind time; subclasses can override retrieveContestText to show
		// something other than the information sheet name.
		contestText.setText(retrieveContestText());
	}

	protected String retrieveContestText() {
		return GAKConfigurator.GAK_CONFIGURATOR.getInformationSheet().getName();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_download_waiter;
	}

	@Override
	public void updateOnStarted(float progress) {
		updateProgression(progress, context.getString(R.string.media_download_start));
	}

	@Override
	public void updateOnProgressed(float progress) {
		// The fraction is truncated, so 66.7 shows as "66%".
		updateProgression(progress, ((int) progress) + "%");
	}

	@Override
	public void updateOnCompleted(float progress) {
		updateProgression(progress, context.getString(R.string.download_finished));
	}

	@Override
	public void updateOnFailed(float progress) {
		// Shows the download_finished string, the same text as completion, with whatever progress
		// it is given; the fragment passes -1 on failure.
		updateProgression(progress, context.getString(R.string.download_finished));
	}

	private void updateProgression(float progress, String text) {
		spImageView.setProgress(progress);
		progressText.setText(text);
	}

}
