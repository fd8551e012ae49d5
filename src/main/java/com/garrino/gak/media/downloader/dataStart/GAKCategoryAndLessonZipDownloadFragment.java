/*
 * Supplies a LightZipMedias instance as the zip description for the shared zip download screen.
 */
package com.garrino.gak.media.downloader.dataStart;

import com.cyvivik.feedget.learning.downloader.v2.models.LightZipMedias;

public class GAKCategoryAndLessonZipDownloadFragment extends GAKZipDownloadFragment<LightZipMedias> {

    @Override
    protected LightZipMedias buildZipMedia() {
        return new LightZipMedias();
    }
}
