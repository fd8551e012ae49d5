/*
 * Models a lesson read from a joined cursor in which each row pairs one lesson with one of its
 * medias. createFromCursor reads the lesson columns from the current row, scans that row and every
 * later row for medias with the same lesson id, sorts them by position, and then moves the cursor
 * back to where it started. Most fields are final once built; only the read flag and the metadata
 * map can change afterwards.
 */
package com.cyvivik.feedget.learning.model;

import android.database.Cursor;

import com.cyvivik.feedget.learning.utils.MetadataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A model class used to create a Lesson instance. <br>
 * Implements CursorCreator to populate from a Cursor. <br>
 */
public class Lesson implements CursorCreator<Lesson> {

    /**
     * Empty instance (id -1, no title, null medias) whose purpose is to expose createFromCursor
     * through CursorCreator; its own fields hold no lesson data.
     */
    public static final Lesson FACTORY = new Lesson();

    protected final int mId;
    protected final String mTitle;
    protected final long mLastModifiedTimestamp;
    protected final int mLevel;
    protected final List<Media> mMedias;
    protected boolean mIsRead;
    protected final int mPosition;
    protected final String mPositionLabel;
    protected final int mCategoryId;
    protected final String mCategoryName;

    protected final int mCountLinkedQuiz;

    /**
     * Not final and replaceable through setMetadatas; the no-argument constructor leaves it null.
     */
    protected Map<String, String> mMetadatas;

    protected Lesson() {
        mId = -1;
        mTitle = null;
        mLastModifiedTimestamp = 0;
        mLevel = 0;
        mMedias = null;
        mIsRead = false;
        mPosition = 0;
        mPositionLabel = null;
        mCategoryId = -1;
        mCategoryName = null;
        mCountLinkedQuiz = 0;
    }

    protected Lesson(int id, String title, long lastModifiedTimestamp, int level, boolean isRead, int position, String positionLabel, int categoryId,
            String categoryName, int countQuiz, List<Media> medias, Map<String, String> metaDatas) {
        mId = id;
        mTitle = title;
        mLastModifiedTimestamp = lastModifiedTimestamp;
        mLevel = level;
        mMedias = medias;
        mIsRead = isRead;
        mPosition = position;
        mPositionLabel = positionLabel;
        mCategoryId = categoryId;
        mCategoryName = categoryName;
        mCountLinkedQuiz = countQuiz;
        mMetadatas = metaDatas;
    }

    @Override
    public Lesson createFromCursor(Cursor c) {
        if (c == null) {
            return null;
        } else {
            int id = c.getInt(0);
            // An id of 0 marks a row that carries no lesson, so no Lesson is built for it.
            if (id == 0) {
                // no lesson on this row
                return null;
            }

            String title = c.getString(1);
            long lastModifiedTimestamp = c.getLong(2);

            int level = c.getInt(3);
            // Stored as an int; only the value 1 becomes true when the Lesson is built.
            int isRead = c.getInt(4);
            int position = c.getInt(5);
            String positionLabel = c.getString(6);
            int categoryId = c.getInt(7);
            String categoryName = c.getString(8);

            // Lesson columns are 0 to 8 plus 15 and 16; the media columns 9 to 14 and 17 are read
            // separately by Media.createFromCursor.
            int countQuiz = c.getInt(15);

            String jsonMetadata = c.getString(16);
            Map<String, String> metaDatas = MetadataUtils.getMetaDataFromJson(jsonMetadata);

            // save current position to unwind
            int positionReset = c.getPosition();

            // collect the medias of this lesson from the remaining rows
            List<Media> medias = new ArrayList<>();
            // The scan does not stop when the lesson id changes; it runs to the last row and skips
            // rows that belong to other lessons.
            do {
                int lessonId = c.getInt(0);
                int mediaId = c.getInt(11);
                if (lessonId == id) {
                    // Media equality uses only the id, so a bare Media(mediaId) works as a lookup
                    // key. For rows (lesson 5, media 8), (5, 8), (5, 9), (6, 8), lesson 5 gets
                    // medias 8 and 9, and the row for lesson 6 is ignored.
                    if (!medias.contains(new Media(mediaId))) {
                        // Arguments map media id, name, url and type to columns 11 to 14, position
                        // and label to 9 and 10, and metadata to 17; a media id of 0 yields null
                        // and is skipped.
                        Media media = Media.createFromCursor(c, 11, 12, 13, 14, 9, 10, 17);
                        if (media != null) {
                            // Loads the HTML file text for HTML-type medias while the cursor is
                            // still being scanned; other types are left unchanged.
                            media.generateRawHtml();
                            medias.add(media);
                        }
                    }
                }
            } while (c.moveToNext());
            // Sorts by ascending media position using Media.compareTo.
            Collections.sort(medias);
            // rewind
            c.moveToPosition(positionReset);

            Lesson lesson = new Lesson(id, title, lastModifiedTimestamp, level, isRead == 1, position, positionLabel, categoryId, categoryName, countQuiz, medias, metaDatas);
            return lesson;
        }
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getLastModifiedTimestamp() {
        return mLastModifiedTimestamp;
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     *
     * @return the id of the category this {@link Lesson} belong to
     */
    public int getCategoryId() {
        return mCategoryId;
    }

    /**
     *
     * @return the name of the category this {@link Lesson} belong to
     */
    public String getCategoryName() {
        return mCategoryName;
    }

    public int getCountLinkedQuiz() {
        return mCountLinkedQuiz;
    }

    public int getPosition() {
        return mPosition;
    }

    public String getPositionLabel() {
        return mPositionLabel;
    }

    public List<Media> getMediaList() {
        // Read-only view: calling add or remove on it throws UnsupportedOperationException,
        // although it still reflects the list held here.
        return Collections.unmodifiableList(mMedias);
    }

    public boolean isRead() {
        return mIsRead;
    }

    public void read() {
        // Only changes the in-memory flag; nothing here writes it back to the database.
        mIsRead = true;
    }

    public Map<String, String> getMetadatas() {
        return mMetadatas;
    }

    public void setMetadatas(Map<String, String> metadatas) {
        mMetadatas = metadatas;
    }

    @Override
    public String toString() {
        return "Lesson [mId=" + mId + ", mTitle=" + mTitle + ", mLastModifiedTimestamp=" + mLastModifiedTimestamp + ", mLevel=" + mLevel + ", mMedias=" + mMedias + ", mIsRead=" + mIsRead + ", mPosition=" + mPosition
                + ", mCategoryId=" + mCategoryId + ", mCategoryName " + mCategoryName + "]";
    }
}
