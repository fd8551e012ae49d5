/*
 * Reads the learning assets section from a style: a required media folder reference and two
 * optional download modes, each kept as a resource id and parsed into its object only on first
 * request. The asset version and the downloadable checks depend on which of the two optional ids
 * were set.
 */
package com.garrino.gak.configuration.learning;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.learning.assets.DownloadableAll;
import com.garrino.gak.configuration.learning.assets.DownloadableByPart;
import com.garrino.gak.configuration.learning.assets.MediaFolder;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class AssetsConfig {

    private static final int DEFAULT_ASSET_VERSION = 0;

    /**
     * Resource ids from parse; the two downloadable ids are -1 when their attribute is absent,
     * which the is-checks test.
     */
    private int mediaFolderId;
    private int downloadableAllId;
    private int downloadableByPartId;

    /**
     * Built lazily from the ids above and cached, so each sub-config is parsed at most once per
     * instance.
     */
    private MediaFolder mediaFolder;
    private DownloadableByPart downloadableByPart;
    private DownloadableAll downloadableAll;

    private AssetsConfig() {}

    public static AssetsConfig parse(int resId) {
        AssetsConfig assetsConfig = new AssetsConfig();

        TypedArray ta = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(resId, R.styleable.LearningConfig_AssetsConfig);

        assetsConfig.mediaFolderId = ConfigHelper.needResourceId(ta, R.styleable.LearningConfig_AssetsConfig_mediaFolder,
                "LearningConfig > AssetsConfig > mediaFolder");

        // getResourceId returns -1 when the attribute is not set, marking that download mode as
        // unused.
        assetsConfig.downloadableAllId = ta.getResourceId(R.styleable.LearningConfig_AssetsConfig_downloadableAll, -1);
        assetsConfig.downloadableByPartId = ta.getResourceId(R.styleable.LearningConfig_AssetsConfig_downloadableByPart, -1);

        ta.recycle();

        return assetsConfig;
    }

    public MediaFolder getMediaFolder() {
        if (this.mediaFolder == null) {
            this.mediaFolder = MediaFolder.parse(this.mediaFolderId);
        }

        return this.mediaFolder;
    }

    public int getVersion() {
        // The whole-download version wins when both modes are set; with neither, the version stays
        // 0. Each getter is reached only after its is-check passes.
        int version = DEFAULT_ASSET_VERSION;

        if (isDownloadableAll()) {
            version = getDownloadableAll().getVersion();
        } else if (isDownloadableByPart()) {
            version = getDownloadableByPart().getVersion();
        }

        return version;
    }

    public DownloadableAll getDownloadableAll() {
        if (this.downloadableAll == null) {
            this.downloadableAll = DownloadableAll.parse(this.downloadableAllId);
        }

        return this.downloadableAll;
    }

    public DownloadableByPart getDownloadableByPart() {
        if (this.downloadableByPart == null) {
            this.downloadableByPart = DownloadableByPart.parse(this.downloadableByPartId);
        }

        return this.downloadableByPart;
    }

    public  boolean isDownloadable() {
        return isDownloadableAll() || isDownloadableByPart();
    }

    public  boolean isDownloadableByPart() {
        return downloadableByPartId != -1;
    }

    public boolean isDownloadableAll() {
        return downloadableAllId != -1;
    }
}
