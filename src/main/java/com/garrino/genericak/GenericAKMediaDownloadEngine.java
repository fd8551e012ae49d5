/*
 * Answers the base media engine's questions about where quiz media lives, reading every URL,
 * folder and version from the configurator's assets configuration. Media count as bundled in the
 * app assets when that configuration is not downloadable. areMediaReady and
 * updateCurrentVersionMedia track downloads by comparing the configured version with a version
 * number saved in per-contest preferences.
 */
package com.garrino.genericak;

import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.utils.GenericAKUtils;
import com.garrino.genericak.utils.PrefUtils;
import com.cyvivik.feedget.learning.MediaDownloadEngine;

public class GenericAKMediaDownloadEngine extends MediaDownloadEngine {

    protected static final int NO_ASSET_ONLINE_VERSION_FOUND = -1;
    protected static final int NO_ASSET_LOCAL_VERSION_FOUND = -2;

    @Override
    public boolean areMediaStoredInAsset() {
        return !GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getAssetsConfig().isDownloadable();
    }

    @Override
    public String getBaseUrl() {
        // Joins the base folder and container path, exactly as getMediaDownloadedFullBasePath
        // does.
        return GenericAKUtils.buildPath(getDownloadedAssetBaseFolderPath(), getContainerAssetPath());
    }

    @Override
    public String getDownloadBaseUrl() {
        return "";
    }

    @Override
    public String getDownloadEndUrlAllAsset() {
        return GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getAssetsConfig().getDownloadableAll().getUrl();
    }

    @Override
    public String getDownloadEndUrlAllQuiz() {
        return GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getAssetsConfig().getDownloadableByPart().getUrlAllQuiz();
    }

    @Override
    public String getDownloadEndUrlCategories() {
        return GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getAssetsConfig().getDownloadableByPart().getUrlCategories();
    }

    @Override
    public String getDownloadBaseUrlSingleQuiz() {
        return GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getAssetsConfig().getDownloadableByPart().getUrlBaseOneQuiz();
    }

    @Override
    public String getDownloadedAssetBaseFolderPath() {
        return GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getAssetsConfig().getMediaFolder().getPathBase();
    }

    @Override
    public String getContainerAssetPath() {
        return GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getAssetsConfig().getMediaFolder().getPathEnd();
    }

    public int getCurrentOnlineVersionMedia() {
        return GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getAssetsConfig().getVersion();
    }

    @Override
    public String getMediaDownloadedFullBasePath() {
        return GenericAKUtils.buildPath(getDownloadedAssetBaseFolderPath(), getContainerAssetPath());
    }

    public boolean areMediaReady() {
        int currentOnlineVersionMedia = getCurrentOnlineVersionMedia();

        int currentLocalVersionMedia = PrefUtils.ByContest.getContestMediaLocalVersion(NO_ASSET_LOCAL_VERSION_FOUND);

        // A missing stored version reads as NO_ASSET_LOCAL_VERSION_FOUND. With a configured
        // version of 3 and a stored 2, media are not ready unless they are bundled; bundled media
        // are always ready, whatever is stored.
        return currentOnlineVersionMedia == currentLocalVersionMedia || areMediaStoredInAsset();
    }

    public void updateCurrentVersionMedia() {

        int currentOnlineVersionMedia = getCurrentOnlineVersionMedia();

        // Once this stores the configured version, areMediaReady returns true until the configured
        // version changes, for example from 3 to 4.
        PrefUtils.ByContest.setContestMediaLocalVersion(currentOnlineVersionMedia);
    }
}
