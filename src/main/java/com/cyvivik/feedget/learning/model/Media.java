/*
 * Describes one lesson media (image, video, sound, HTML page or video URL), built from cursor
 * columns given by index or restored from a Parcel. For HTML medias, generateHtml and
 * generateRawHtml load the file text either from app assets under the download engine's base URL
 * or through a MediaCache shared by all instances, depending on the engine's setting. Equality and
 * hashing use only the id, while ordering uses only the position. The parcel form keeps neither
 * the loaded HTML nor the metadata.
 */
package com.cyvivik.feedget.learning.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.utils.MediaCache;
import com.cyvivik.feedget.learning.utils.MetadataUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * A model class used to create a Media instance. <br>
 * Implements Comparable to compare on getPosition(). <br>
 * Implements Parcelable to read and write in Parcel. <br>
 */
public class Media implements Comparable<Media>, Parcelable {
    private static final String TAG = Media.class.getSimpleName();

    /**
     * Metadata key under which a thumbnail URL is looked up through getMetadata.
     */
    public static final String METADATA_THUMBNAIL_URL = "thumbnail_url";

    /**
     * A single {@link MediaCache} shared by all Media instances, lazily created on first use.
     */
    private static MediaCache mMediaCache;

    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }

    };

    public enum MediaType {
        Undefined(0), Image(1), Video(2), Sound(3), HTML(4), VideoURL(5);

        /**
         * Filled once from values(), so fromInt finds a type by its stored int without a linear
         * search.
         */
        private static final SparseArray<MediaType> intToTypeMap = new SparseArray<MediaType>();

        static {
            for (MediaType type : MediaType.values()) {
                intToTypeMap.put(type.value(), type);
            }
        }

        private final int mValue;

        private MediaType(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }

        public static MediaType fromInt(int i) {
            // Any int with no matching type falls back to HTML, not Undefined: 9 gives HTML, while
            // 0 gives Undefined.
            MediaType type = intToTypeMap.get(Integer.valueOf(i));
            if (type == null) {
                type = MediaType.HTML;
            }
            return type;
        }
    }

    protected final int mId;
    protected final String mName;
    protected final String mUrl;
    protected final MediaType mType;
    protected final int mPosition;
    protected final String mPositionLabel;
    /**
     * Set only by generateHtml, and stays null until that call succeeds.
     */
    protected Spanned mHtml;
    /**
     * Set only by generateRawHtml.
     */
    protected String mRawHtml;
    protected boolean mIsAutoPlay;

    protected Map<String, String> mMetadatas;

    /**
     * Id-only instance, used as a key in equals or contains checks; its type and metadata stay
     * null.
     */
    protected Media(int id) {
        mId = id;
        mName = null;
        mUrl = null;
        mType = null;
        mPosition = 0;
        mPositionLabel = null;
        mIsAutoPlay = false;
    }

    protected Media(int id, String name, String url, MediaType type, int position, String positionLabel, Map<String, String> metadatas) {
        mId = id;
        mName = name;

        // make sure the media URL starts with a /
        if ((null != url) && !url.startsWith("/")) {
            mUrl = "/" + url;
        } else {
            mUrl = url;
        }

        mType = type;
        mPosition = position;
        mPositionLabel = positionLabel;
        mIsAutoPlay = false;
        mMetadatas = metadatas;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public MediaType getType() {
        return mType;
    }

    public String getPositionLabel() {
        return mPositionLabel;
    }

    public int getPosition() {
        return mPosition;
    }

    public Spanned getHtml() {
        return mHtml;
    }

    public String getRawHtml() {
        return mRawHtml;
    }

    public boolean isAutoPlay() {
        return mIsAutoPlay;
    }

    public void setIsAutoPlay(boolean isAutoPlay) {
        mIsAutoPlay = isAutoPlay;
    }

    public String getMetadata(String name) {
        // Returns null when the key is missing from the map.
        return mMetadatas.get(name);
    }

    /**
     * An index of -1 for position, label or metadata means the cursor has no such column; the
     * defaults are then 0, null and an empty map. A media id of 0 means the row has no media and
     * yields null.
     */
    public static Media createFromCursor(Cursor c, int posId, int posName, int posUrl, int posType, int posPosition, int posPositionLabel, int posMetadata) {
        if (c == null) {
            return null;
        } else {
            int id = c.getInt(posId);
            if (id == 0) {
                // no media on this row
                return null;
            }

            String name = c.getString(posName);
            String url = c.getString(posUrl);
            int type = c.getInt(posType);

            int position = 0;
            if (posPosition != -1) {
                position = c.getInt(posPosition);
            }

            String positionLabel = null;
            if (posPositionLabel != -1) {
                positionLabel = c.getString(posPositionLabel);
            }

            MediaType mediaType = MediaType.fromInt(type);

            Map<String, String> metaDatas = new HashMap<>();
            if (posMetadata != -1) {
                String jsonMetadata = c.getString(posMetadata);
                // Replaces the empty default map with the map parsed from the JSON column.
                metaDatas = MetadataUtils.getMetaDataFromJson(jsonMetadata);
            }

            Media media = new Media(id, name, url, mediaType, position, positionLabel, metaDatas);
            return media;
        }
    }

    @Override
    public String toString() {
        return "Media [mId=" + mId + ", mName=" + mName + ", mUrl=" + mUrl + ", mType=" + mType + ", mPosition=" + mPosition + ", mPositionLabel=" + mPositionLabel + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With prime 31 this yields 31 + mId, which matches equals because both depend only on the
        // id.
        result = prime * result + mId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses an exact class check, so an instance of a subclass never equals a plain Media even
        // when the ids match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Media other = (Media) obj;
        if (mId != other.mId) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(Media another) {
        // Sorts by ascending position. Two medias with the same position compare as 0 even when
        // their ids differ, and Collections.sort then keeps them in insertion order because it is
        // stable.
        return (mPosition - another.mPosition);
    }

    public void generateHtml() {
        // Only HTML medias are parsed. If the file text is null, the previous mHtml is kept.
        if (mType == Media.MediaType.HTML) {
            String rawText = readFile(mUrl);
            if (rawText != null) {
                mHtml = Html.fromHtml(rawText);
            }
        }
    }

    public void generateRawHtml() {
        if (mType == Media.MediaType.HTML) {

            // Stores whatever readFile returns, which may be null when the cache path gives no
            // content.
            mRawHtml = readFile(mUrl);
        }
    }

    private String readFile(String fileName) {
        String content;
        // The download engine decides where the media lives: bundled assets or files handled by
        // the media cache.
        if (KTLearningApplication.getInstance().getMediaDownloadEngine().areMediaStoredInAsset()) {
            content = readFromAssetFile(fileName);
        } else {
            Context context = KTLearningApplication.getInstance().getApplicationContext();
            content = getMediaCache(context).getMediaHTMLForWebView(context, fileName);
        }
        return content;
    }

    private MediaCache getMediaCache(Context context) {
        // Created with the first context passed in and reused afterwards; contexts passed in later
        // calls are ignored.
        if (mMediaCache == null) {
            mMediaCache = new MediaCache(context);
        }
        return mMediaCache;
    }

    private String readFromAssetFile(String fileName) {
        String fileString = "";
        // Returns an empty string when the name is empty, when the asset is missing, or when
        // reading fails with an IOException.
        if (!TextUtils.isEmpty(fileName)) {
            Context context = KTLearningApplication.getInstance().getApplicationContext();
            AssetManager assetMgr = context.getAssets();
            try {
                String p = KTLearningApplication.getInstance().getMediaDownloadEngine().getBaseUrl();
                // The asset path is the engine's base URL followed by the file name, which the
                // constructor has already given a leading slash.
                InputStream is = assetMgr.open(p + fileName);
                if (is != null) {
                    String enc = KTLearningApplication.getInstance().getMediaDownloadEngine().getMediaEncoding();
                    // Decodes the bytes with the engine's configured media encoding.
                    InputStreamReader inputStreamReader = new InputStreamReader(is, enc);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    StringBuilder sb = new StringBuilder();
                    String receiveString = "";

                    while ((receiveString = bufferedReader.readLine()) != null) {
                        // readLine strips line breaks and none are appended, so "a\nb" comes back
                        // as "ab".
                        sb.append(receiveString);
                    }

                    is.close();
                    fileString = sb.toString();
                }
            } catch (final FileNotFoundException e) {
            } catch (final IOException e) {
            }
        }

        return fileString;
    }

    // Parcelable stuff

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match Media(Parcel) exactly. Html, raw html and metadata aren't written, so
     * an unparcelled Media has empty metadata. mType must be non-null here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mUrl);
        dest.writeInt(mType.value());
        dest.writeInt(mPosition);
        dest.writeString(mPositionLabel);
        // The autoplay flag is written as a one-element boolean array, which the Parcel
        // constructor reads back into an array of the same size.
        boolean boolArray[] = { mIsAutoPlay };
        dest.writeBooleanArray(boolArray);
    }

    /**
     * Used by CREATOR. mHtml and mRawHtml stay null, and metadata is reset to an empty map because
     * it is never written.
     */
    public Media(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mUrl = in.readString();
        // Passes through fromInt, so an unknown stored value comes back as HTML.
        mType = MediaType.fromInt(in.readInt());
        mPosition = in.readInt();
        mPositionLabel = in.readString();
        boolean boolArray[] = new boolean[1];
        in.readBooleanArray(boolArray);
        mIsAutoPlay = boolArray[0];
        mMetadatas = new HashMap<>();
    }
}
