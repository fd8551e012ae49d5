/*
 * Describes one downloadable media zip: the address to fetch it from, and the background task that
 * checks whether its medias are already stored locally.
 */
package com.cyvivik.feedget.learning.downloader.v2.models;

import android.content.Context;

import com.cyvivik.feedget.learning.downloader.v2.task.CheckMediasBaseTask;

public abstract class ZipMedias {

    public abstract String getZipUrl();

    public abstract CheckMediasBaseTask getCheckMediaTask(Context context, CheckMediasBaseTask.OnCheckMediasAvailableListener taskListener, boolean areNewData);

}
