/*
 * Whole-asset variant of the zip description: it builds its download address from the media
 * download engine's shared base plus the all-asset suffix, and supplies a CheckFullMediasTask that
 * checks every media row against local storage.
 */
package com.cyvivik.feedget.learning.downloader.v2.models;

import android.content.Context;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.downloader.v2.task.CheckFullMediasTask;
import com.cyvivik.feedget.learning.downloader.v2.task.CheckMediasBaseTask;

public class FullZipMedias extends ZipMedias {

    @Override
    public String getZipUrl() {
        String baseUrl = KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadBaseUrl();
        String endUrl = KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadEndUrlAllAsset();

        // Plain string concatenation, so the base and the suffix must between them supply any path
        // separator.
        return baseUrl + endUrl;
    }

    @Override
    public CheckMediasBaseTask getCheckMediaTask(Context context, CheckMediasBaseTask.OnCheckMediasAvailableListener taskListener, boolean areNewData) {
        return new CheckFullMediasTask(context, taskListener, areNewData);
    }
}
