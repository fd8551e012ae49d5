package com.cyvivik.feedget.learning;

/**
 * Configuration Class that allows to specify where to
 * download/use the assets from.
 * This class could be overriden to use another path instead of
 * "export" folder by default (from the learningapp assets folder)
 */
public class MediaDownloadEngine {

    /**
     * The default *export* asset folder;
     */
    protected static final String DEFAULT_ASSET_MEDIA_BASE_URL = "export";

    /**
     * Every download end URL getter and getDownloadBaseUrlSingleQuiz return this value unless a
     * subclass overrides them.
     */
    public static final String DEFAULT_END_URL = "undefined_url";

    /**
     * Returns true if the asset media are stored in the internal assets folder.
     * Otherwise, override this method to return false, and override getDownloadBaseUrl()
     * to return the url of the downloaded asset.
     */
    public boolean areMediaStoredInAsset() {
        return true;
    }


    //region different behavior according to areMediaStoredInAsset

    /**
     * Base folder path of the downloaded media. Empty by default.
     */
    public String getDownloadedAssetBaseFolderPath() {
        return "";
    }

    /**
     * Override this method if areMediaStoredInAsset returns false
     */
    public String getDownloadBaseUrl() {
        // This throws an Error rather than an Exception, so catch (Exception) handlers do not stop
        // it.
        throw new IllegalAccessError("Subclasses must implement this method if areMedieStoredInasset return false");
    }

    //endregion


    /**
     * Override this method if you want to use another base
     * folder instead of DEFAULT_ASSET_MEDIA_BASE_URL
     * Optional (default will be : $asset_root/export)
     */
    public String getBaseUrl() {
        return DEFAULT_ASSET_MEDIA_BASE_URL;
    }

    /**
     * Override this method to set another asset target name.
     * This is used to know where the learningapp will download the export json
     * for all taxonomies and contents.
     */
    public String getDownloadEndUrlAllAsset() {
        return DEFAULT_END_URL;
    }

    /**
     * Override this method to set another asset target name.
     * This is used to know where the learningapp will download the export json
     * for all taxonomies, i.e the categories.
     */
    public String getDownloadEndUrlCategories() {
        return DEFAULT_END_URL;
    }

    /**
     * Override this method to set another asset target name.
     * This is used to know where the learningapp will download the export json
     * for all quizzes
     */
    public String getDownloadEndUrlAllQuiz() {
        return DEFAULT_END_URL;
    }

    /**
     * Override this method to set another asset target name.
     * This is used to know where the learningapp will download the export json
     * for single quiz (its question INCLUDED)
     */
    public String getDownloadBaseUrlSingleQuiz() {
        return DEFAULT_END_URL;
    }

    /**
     * Override this method to set a custom media encoding.
     * Default is UTF-8
     */
    public String getMediaEncoding() {
        return "UTF-8";
    }

    /**
     * Empty by default, so the full downloaded media path is just the base folder path.
     */
    public String getContainerAssetPath() {
        return "";
    }

    public String getMediaDownloadedFullBasePath() {
        // The two parts are joined with no separator. For example, base "/data/media/" and
        // container "pack1" give "/data/media/pack1", so a needed slash must already be on the
        // base. With both defaults the result is "".
        final String mediaPath = getDownloadedAssetBaseFolderPath() + getContainerAssetPath();
        return mediaPath;
    }
}
