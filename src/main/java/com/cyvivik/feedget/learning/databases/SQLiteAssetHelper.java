package com.cyvivik.feedget.learning.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives access to a prebuilt database shipped in the assets as mArchivePath/name. The file is
 * copied to the databases directory when it is missing there, or when the version stored in it
 * differs from the forced upgrade version (the constructor's version when none is forced).
 */
public class SQLiteAssetHelper {

    protected String mArchivePath = "databases";

    private final Context mContext;
    private final String mName;
    private final String mDatabasePath;
    private final SQLiteDatabase.CursorFactory mFactory;
    private int mForcedUpgradeVersion;

    public SQLiteAssetHelper(Context context, String name, String storageDirectory, SQLiteDatabase.CursorFactory factory,
                             int version, String[] tables, String databaseDowngradeQuery) {
        mContext = context;
        mName = name;
        mFactory = factory;
        mForcedUpgradeVersion = version;
        if (storageDirectory != null) {
            mDatabasePath = new File(storageDirectory, name).getPath();
        } else {
            mDatabasePath = context.getDatabasePath(name).getPath();
        }
    }

    public void setForcedUpgradeVersion(int version) {
        mForcedUpgradeVersion = version;
    }

    /**
     * Path of the up to date copy of the database, copied from the assets first when needed.
     */
    public synchronized String getDatabasePath() {
        File file = new File(mDatabasePath);
        if (!file.exists() || readStoredVersion() != mForcedUpgradeVersion) {
            copyDatabaseFromAssets(file);
            SQLiteDatabase db = SQLiteDatabase.openDatabase(mDatabasePath, mFactory, SQLiteDatabase.OPEN_READWRITE);
            try {
                db.setVersion(mForcedUpgradeVersion);
            } finally {
                db.close();
            }
        }
        return mDatabasePath;
    }

    private int readStoredVersion() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mDatabasePath, mFactory, SQLiteDatabase.OPEN_READONLY);
        try {
            return db.getVersion();
        } finally {
            db.close();
        }
    }

    private void copyDatabaseFromAssets(File target) {
        String assetPath = mArchivePath + "/" + mName;
        try {
            InputStream in = mContext.getAssets().open(assetPath);
            try {
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new SQLiteException("Unable to copy the database asset " + assetPath + ": " + e);
        }
    }
}
