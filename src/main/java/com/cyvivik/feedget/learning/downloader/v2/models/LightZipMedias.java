/*
 * Light variant of the zip description, covering categories and lessons: it builds its download
 * address from the media download engine's shared base plus the categories suffix, and supplies a
 * CheckCategoriesAndLessonsMediasTask, which requires both groups of medias to be present locally.
 */
package com.cyvivik.feedget.learning.downloader.v2.models;

import android.content.Context;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.downloader.v2.task.CheckCategoriesAndLessonsMediasTask;
import com.cyvivik.feedget.learning.downloader.v2.task.CheckMediasBaseTask;

public class LightZipMedias extends ZipMedias {

    @Override
    public String getZipUrl() {
        String baseUrl = KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadBaseUrl();
        String endUrl = KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadEndUrlCategories();

        // Plain string concatenation, so the base and the suffix must between them supply any path
        // separator.
        return baseUrl + endUrl;
    }

    @Override
    public CheckMediasBaseTask getCheckMediaTask(Context context, CheckMediasBaseTask.OnCheckMediasAvailableListener taskListener, boolean areNewData) {
        return new CheckCategoriesAndLessonsMediasTask(context, taskListener, areNewData);
    }
}
