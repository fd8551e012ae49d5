/*
 * Quiz-media variant of the zip description: it builds its download address from the media
 * download engine's shared base plus the quiz suffix, and supplies a CheckQuizMediasTask to test
 * whether the quiz medias are already stored locally.
 */
package com.cyvivik.feedget.learning.downloader.v2.models;

import android.content.Context;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.downloader.v2.task.CheckMediasBaseTask;
import com.cyvivik.feedget.learning.downloader.v2.task.CheckQuizMediasTask;

public class AllQuizZipMedias extends ZipMedias {

    @Override
    public String getZipUrl() {
        String baseUrl = KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadBaseUrl();
        String endUrl = KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadEndUrlAllQuiz();

        // Plain string concatenation, so the base and the suffix must between them supply any path
        // separator.
        return baseUrl + endUrl;
    }

    @Override
    public CheckMediasBaseTask getCheckMediaTask(Context context, CheckMediasBaseTask.OnCheckMediasAvailableListener taskListener, boolean areNewData) {
        return new CheckQuizMediasTask(context, taskListener, areNewData);
    }
}
