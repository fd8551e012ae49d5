/*
 * Abstract base for fullscreen media screens. It reads a media id from the arguments, restarts a
 * media cursor loader on every onStart and destroys it on every onStop, and hands the first row,
 * converted to a Media, to the subclass's displayMedia. Subclasses supply the layout, the view
 * binding and the display.
 */
package com.cyvivik.feedget.learning.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.loaders.MediaCursorLoader;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.utils.Utils;

public abstract class MediaFullscreenFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	protected static final int LOADER_ID_MEDIA = 1310041741;
	protected static final String EXTRA_MEDIA_ID = "com.cyvivik.feedget.learning.EXTRA_MEDIA_ID";

	/**
	 * 0 when there are no arguments at all, -1 when the arguments lack the extra.
	 */
	protected int mMediaId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();

		if (args != null) {
			mMediaId = args.getInt(EXTRA_MEDIA_ID, -1);
		}
	}

	/**
	 * A missing id, stored as -1 by onCreate, fails this check; an absent arguments bundle leaves
	 * 0, which passes.
	 */
	protected void requiredArgument() {
		if (mMediaId < 0) {
			throw new IllegalArgumentException("This fragment needs a Media Id provided by an extra named " + EXTRA_MEDIA_ID);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getContentLayoutId(), container, false);
		bindView(view);
		return view;
	}

	protected abstract int getContentLayoutId();

	protected abstract void bindView(View view);

	@Override
	public void onStart() {
		super.onStart();
		loadMedia();
	}

	// ================================================================================
	// Loaders
	// ================================================================================
	protected void loadMedia() {
		if (getActivity() != null && !isDetached()) {
			Bundle args = new Bundle();
			// The id travels in the loader args, and onCreateLoader reads it back from there
			// rather than from the field.
			args.putInt(EXTRA_MEDIA_ID, mMediaId);

			Utils.restartLoader(this, LOADER_ID_MEDIA, args, this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		MediaCursorLoader loader = null;

		switch (id) {

		case LOADER_ID_MEDIA :
			if (args != null) {
				int mediaId = args.getInt(EXTRA_MEDIA_ID, -1);

				// A missing id gives no loader, so nothing is displayed.
				if (mediaId != -1) {
					loader = new MediaCursorLoader(getActivity(), mediaId);
				}
			}

			break;


		default:
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		switch (loader.getId()) {

		case LOADER_ID_MEDIA :
			// Only the first row is used, and an empty cursor is ignored.
			if (cursor != null && cursor.moveToFirst()) {
				Media media = Media.createFromCursor(cursor, 0, 1, 3, 2, -1, -1, -1);
				displayMedia(media);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Display the media
	 * 
	 * @param media
	 */
	protected abstract void displayMedia(Media media);

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		switch (loader.getId()) {

		case LOADER_ID_MEDIA:
			break;


		default:
			break;
		}
	}

	@Override
	public void onStop() {
		// Paired with the restart in onStart, so the media is queried again on each start.
		Utils.destroyLoader(this, LOADER_ID_MEDIA);
		super.onStop();
	}

}
