/*
 * Keeps one JSON object per file in app-private storage, with one cached instance per file name.
 * It writes that object as a wrapper {"v": version, "c": text}, where the text is the object's
 * JSON run through SignedStorageUtils.encode. Construction creates the file with an empty object
 * if needed. read() then parses the wrapper, checks the version and uses getContentFromVersion to
 * decode "c" back into the object. putJSONObject changes the object and calls save(), which
 * rewrites the whole file; on a failed write save() reloads from disk, and putJSONObject then puts
 * the previous value back.
 */
package com.cyvivik.feedget.signedstorage;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores JSON data in a private, obfuscated local file of the application.
 * Proxy for access to local storage file
 */
public class SignedStorage {

    private static String TAG = SignedStorage.class.getSimpleName();

    /**
     * Shared by all instances; SignedStorageUtils copies it once at its own class load, so later
     * changes don't affect its logging.
     */
    private static boolean DEBUG_MODE = false;

    /**
     * Written into every save; read() rejects a file whose version is 0, missing or higher than
     * this.
     */
    private static int STORAGE_VERSION = 1;

    private static String STORAGE_KEY_VERSION = "v";
    private static String STORAGE_KEY_ALL_CONTENT = "c";

    private final Context mContext;

    protected String mStorageFile;
    protected JSONObject mStorageContent;

    /**
     * Keyed only by file name and kept for the process lifetime, so the Context of the first
     * caller for a file is the one that instance keeps.
     */
    private static HashMap<String, SignedStorage> mAppSignedStorageInstance = new HashMap<String, SignedStorage>();

    protected SignedStorage(Context context, String storageFile) throws IOException {

        mContext = context;
        this.mStorageFile = storageFile;

        File file = new File(context.getFilesDir(), storageFile);

        // A new file gets an empty object written at once, so the read() below finds a valid
        // wrapper.
        if (!file.exists()) {
            file.createNewFile();
            initiateStorageJSON();
            save();
            if (getDebugMode()) {
                Log.d(TAG, "AppSignedStorage() first init of file =StorageFile=" + mStorageFile);
            }
        }

        read();
        // read() can leave the content null after a parse error or a non-object "c"; this
        // guarantees putJSONObject a non-null object.
        initiateStorageJSON();
        if (getDebugMode())
            Log.d(TAG, "AppSignedStorage() datas read mStorageFile=" + mStorageFile + "; : " + "=mStorageContent=" + mStorageContent.toString());

    }

    /**
     * Static and synchronized, so two callers for the same file share one instance; an IOException
     * returns null without caching, and the next call tries again.
     */
    public synchronized static SignedStorage getSignedStorage(Context context, String storageFile) {
        SignedStorage cache = mAppSignedStorageInstance.get(storageFile);
        if (cache == null) {
            try {
                cache = new SignedStorage(context, storageFile);
                mAppSignedStorageInstance.put(storageFile, cache);
            } catch (IOException e) {
                Log.e(TAG, "Error accessing storage file", e);
                cache = null;
            }
        }
        return cache;
    }

    public static boolean getDebugMode() {
        return DEBUG_MODE;
    }

    public static void setDebugMode(boolean debugMode) {
        DEBUG_MODE = debugMode;
    }

    private void initiateStorageJSON() {
        if (mStorageContent == null) {
            mStorageContent = new JSONObject();
        }
    }

    /**
     * A proxy for {@link JSONObject#put} specific JSONObject, but on local storage.
     * Return false if error
     *
     * @param key
     * @param jsonObject
     * @return
     */
    public synchronized boolean putJSONObject(String key, JSONObject jsonObject) {
        if (getDebugMode())
            Log.d(TAG, "putJSONObject key=" + key + "; jsonObject=" + jsonObject + "; on mStorageFile=" + mStorageFile);

        if (mStorageContent == null)
            throw new IllegalStateException("putJSONObject mStorageContent can't be null !");

        // optJSONObject yields the stored value only if it is a JSONObject, otherwise null.
        JSONObject currentValue = mStorageContent.optJSONObject(key);
        if (getDebugMode())
            Log.d(TAG, "putJSONObject currentValue=" + currentValue);
        // The same reference returns true with no write; a null argument removes the key.
        // Otherwise the value is copied through toString and parsing, so later changes to the
        // caller's object don't reach the stored one.
        if (currentValue != jsonObject) {
            if ((currentValue == null || jsonObject == null) || !(jsonObject.equals(currentValue))) {
                if (jsonObject == null) {
                    mStorageContent.remove(key);
                } else {
                    try {
                        JSONObject toSave = new JSONObject(jsonObject.toString());
                        mStorageContent.put(key, toSave);
                    } catch (JSONException e) {
                        Log.e(TAG, "putJSONObject() - Error on trying to save JSONObject for store User access", e);
                        if (DEBUG_MODE) {
                            Log.e(TAG, "error on this data : " + jsonObject, e);
                        }
                        return false;
                    }
                }

                /** - - - - SAVE JSON - - - -- **/
                if (!save()) {
                    // save() has already reloaded from disk through read(); this then restores the
                    // previous value, and org.json's put with a null value removes the key.
                    try {
                        mStorageContent.put(key, currentValue);
                    } catch (JSONException e) {
                        Log.e(TAG, "EputJSONObject() - error on trying to put back old value since save doesn't work", e);
                        if (DEBUG_MODE) {
                            Log.e(TAG, "error on this data : " + jsonObject, e);
                        }
                        return false;
                    }
                }
            }
            return true;

        }
        return true;
    }

    /**
     * Simulate the method optJSONObject of a JSONObject
     * Returns a copy of the stored object, or null if it is missing or invalid.
     *
     * @param key
     * @return
     */
    public JSONObject optJSONObject(String key) {

        JSONObject result = null;
        try {
            // The stored object comes back as its JSON text and is parsed into a new object, so
            // callers get a copy; a missing key or unparsable text ends in the catch, and result
            // stays null.
            result = new JSONObject(mStorageContent.optString(key));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Read & deserialize the storage file into a JSONObject
     */
    private synchronized void read() {
        try {
            // The whole file is read in 1024-char chunks before parsing.
            final BufferedReader input = new BufferedReader(new InputStreamReader(mContext.openFileInput(mStorageFile)));

            final StringBuffer content = new StringBuffer();
            char[] buffer = new char[1024];
            int num;
            while ((num = input.read(buffer)) > 0) {
                content.append(buffer, 0, num);
            }

            input.close();

            final JSONObject readJSON = new JSONObject(content.toString());
            // A missing or non-numeric "v" gives 0; in that case, or for a newer version, content
            // is left as it was and the file is not touched until the next save.
            int version = readJSON.optInt(STORAGE_KEY_VERSION);

            // Version > STORAGE_VERSION can't be processed !
            if (version == 0 || version > STORAGE_VERSION) {
                if (getDebugMode())
                    Log.e(TAG, "read version is minor than the STORAGE define version OR inexistant !");
                initiateStorageJSON();
                return;
            }

            // A file {"v":1,"c":"<encoded>"} yields {"v":1,"c":{...}}, whose "c" becomes the
            // content.
            JSONObject allDatas = getContentFromVersion(readJSON, version);
            mStorageContent = allDatas.optJSONObject(STORAGE_KEY_ALL_CONTENT);
            // An older format is rewritten at once; fromRead=true keeps a failed write from
            // calling read() again.
            if (version < STORAGE_VERSION) {
                save(true);
            }

        } catch (JSONException e) {

            if (getDebugMode())
                Log.e(TAG, "Error on reading storage file", e);
        } catch (IOException e) {
            if (getDebugMode())
                Log.e(TAG, "Error on reading storage file", e);
        }

    }

    /**
     * Save the current status of mStorageContent, with obfuscated content
     */
    public synchronized boolean save() {
        return this.save(false);
    }

    protected synchronized boolean save(boolean fromRead) {
        boolean saved = false;
        // The whole content is serialized on each save, and the file is replaced rather than
        // appended to.
        String content = this.mStorageContent.toString();

        // Only digits and letters are rotated, so the JSON punctuation stays: {"ab":7} becomes
        // {"fg":2}, with a→f, b→g and (7+5)%10=2.
        String encodeContent = SignedStorageUtils.encode(content);
        JSONObject saveObject = new JSONObject();

        try {
            saveObject.put(STORAGE_KEY_VERSION, STORAGE_VERSION);
            saveObject.put(STORAGE_KEY_ALL_CONTENT, encodeContent);
        } catch (JSONException e) {
            if (getDebugMode())
                Log.e(TAG, "save() - Error on setting JSON object to save datas", e);

        }
        String saveDatas = saveObject.toString();
        try {
            final FileOutputStream outputStream = mContext.openFileOutput(mStorageFile, Context.MODE_PRIVATE);
            outputStream.write(saveDatas.getBytes());
            outputStream.close();
            saved = true;
        } catch (Exception e) {
            if (getDebugMode())
                Log.d(TAG, "save() - save encoutred an error ", e);
            // Resyncs memory with the last good file after a failed write; it is skipped when save
            // is called from read, to avoid recursion.
            if (!fromRead)
                read();
        }

        return saved;

    }

    /**
     * This function match all version and their new content structure.
     * Each time we are changing version, we should add a case, and make
     * the read and the save retro-compatible with each version code
     * <p>
     * if version is 0, it won't be processed
     *
     * @param version The version that was saved in JSON
     */
    private JSONObject getContentFromVersion(JSONObject readJSON, int version) {

        // Only version 1 is mapped; any other version returns null. Malformed decoded text also
        // returns null, through the catch below.
        JSONObject resultJSON = null;

        switch (version) {
            case 1:
                String encodedContent = readJSON.optString(STORAGE_KEY_ALL_CONTENT);
                // decode reverses encode's rotation: "fg" gives back "ab" and 2 gives back 7.
                String stringContent = SignedStorageUtils.decode(encodedContent);
                reutrnJSON:
                {

                    try {
                        JSONObject jsonContent = new JSONObject(stringContent);
                        resultJSON = new JSONObject();
                        resultJSON.put(STORAGE_KEY_VERSION, STORAGE_VERSION);
                        resultJSON.put(STORAGE_KEY_ALL_CONTENT, jsonContent);
                        break reutrnJSON;
                    } catch (JSONException e) {
                        if (DEBUG_MODE)
                            Log.d(TAG, "getContentFromVersion() error on creating resultJSON from version 1", e);
                        resultJSON = null;
                    }
                }

        }


        return resultJSON;

    }

}
