package com.cyvivik.feedget.learning.downloader.v2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.downloader.v2.models.ZipMedias;
import com.cyvivik.feedget.learning.downloader.v2.task.CheckMediasBaseTask;

/**
 * Zip download screen for one kind of zip: the ZipMedias built by the subclass gives the URL and the
 * media check, the subclass gives the layout and binds its views.
 */
public abstract class ZipDownloadFragment<ZM extends ZipMedias> extends ZipDownloadAbstractFragment {

    private ZM mZipMedias;

    protected abstract ZM buildZipMedia();

    protected abstract int getLayoutId();

    protected abstract void bindView(View rootView);

    /**
     * Built once, on first use.
     */
    private ZM getZipMedias() {
        if (mZipMedias == null) {
            mZipMedias = buildZipMedia();
        }
        return mZipMedias;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        bindView(rootView);
        return rootView;
    }

    @Override
    protected String getZipUrl() {
        return getZipMedias().getZipUrl();
    }

    @Override
    protected CheckMediasBaseTask buildCheckMediaTask(boolean testMediaLength) {
        return getZipMedias().getCheckMediaTask(context, this, testMediaLength);
    }
}
