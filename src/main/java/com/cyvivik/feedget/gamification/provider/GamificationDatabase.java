package com.cyvivik.feedget.gamification.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the framework's own gamification URIs. It holds no table of its own: the
 * application's provider keeps its trophies in a database of its own and adds its tables there.
 */
public class GamificationDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "feedget_gamification";

    public GamificationDatabase(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
