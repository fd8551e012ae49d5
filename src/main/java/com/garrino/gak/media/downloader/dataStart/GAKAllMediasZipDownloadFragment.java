/*
 * Supplies a FullZipMedias instance as the zip description for the shared zip download screen.
 */
package com.garrino.gak.media.downloader.dataStart;

import com.cyvivik.feedget.learning.downloader.v2.models.FullZipMedias;

public class GAKAllMediasZipDownloadFragment extends GAKZipDownloadFragment<FullZipMedias> {

    @Override
    protected FullZipMedias buildZipMedia() {
        return new FullZipMedias();
    }
}
