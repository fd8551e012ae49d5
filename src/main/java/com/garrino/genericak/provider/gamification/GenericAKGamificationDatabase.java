package com.garrino.genericak.provider.gamification;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrino.genericak.R;
import com.garrino.genericak.utils.TrophyHelper;

/**
 * This class help the application create all tables required by
 * quizz for the SQLitedatabase. Particularly it define the trophies table where all the trophies are stored and the
 * fact the user has earned them or not.
 * This class is called by the ContentProvider to create the database. The constants defined
 * here also help to insert data to the database
 */
public class GenericAKGamificationDatabase extends SQLiteOpenHelper {

    private static final String TAG = GenericAKGamificationDatabase.class.getSimpleName();
    public static final int DATABASE_VERSION_1_0 = 1;

    public static String DATABASE_NAME = "GenericAK_gamification";
    public static int DATABASE_VERSION = DATABASE_VERSION_1_0;

    private final Context mContext;

    /**
     * Other construction with the name of the database in parameter
     *
     * @param context       the context app.
     * @param nameDatabase  the name of the database
     * @param cursorFactory the cursor Factory
     * @param version       the version of the database
     */
    public GenericAKGamificationDatabase(Context context, String nameDatabase, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, nameDatabase, cursorFactory, version);
        mContext = context;
    }

    /**
     * Construction of the {@link #GenericAKGamificationDatabase} for the current application
     *  @param context the context app.
     * @param name    the name of the database
     * @param version   the version of the database
     */
    public GenericAKGamificationDatabase(Context context, String name, int version) {
        this(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDatabase(db);
    }

    /**
     * Method called when the database has to be upgraded: resets the database or updates the trophy values.
     *
     * @param db         the object {@link SQLiteDatabase} representing the connection to the sqlite database
     * @param oldVersion old version of the database
     * @param newVersion new version of the database
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only oldVersion drives the choice. Version 0 drops and rebuilds both tables. Version 1
        // rewrites name and hidden flag of existing trophy rows keyed by id. Any other old version
        // changes nothing. The update adds no rows, so a trophy missing from the table stays
        // missing.
        switch (oldVersion) {
            case 0:
                reset(db);
                break;
            case DATABASE_VERSION_1_0:
                insertOrUpdateTrophyValues(db, false);
                break;
        }
    }

    /**
     * This function creates the tables and populates the database with the trophies data.
     *
     * @param db the object {@link SQLiteDatabase} representing the connection to the sqlite database
     */
    public void createDatabase(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();

        createTrophyTable(builder);
        db.execSQL(builder.toString());
        // Clears the first statement, because execSQL runs a single statement and both CREATEs
        // cannot share one string.
        builder.setLength(0);

        createUserTrophyTable(builder);
        db.execSQL(builder.toString());

        // Runs after both tables exist. Rows go into trophy only, so user_trophy starts empty.
        insertOrUpdateTrophyValues(db, true);
    }

    /**
     * Column names are wrapped in single quotes, which SQLite reads as identifiers here. _id is
     * the table key; id holds the trophy identifier and is not unique.
     */
    protected final StringBuilder createTrophyTable(StringBuilder builder) {
        return builder.append("CREATE TABLE ")
                .append(GenericAKGamificationContract.Tables.TROPHY)
                .append(" ( '")
                .append(GenericAKGamificationContract.TrophyTable._ID).append("' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, '")
                .append(GenericAKGamificationContract.TrophyColumns.ID).append("' INTEGER NOT NULL, '")
                .append(GenericAKGamificationContract.TrophyColumns.NAME_ID).append("' TEXT NOT NULL, '")
                .append(GenericAKGamificationContract.TrophyColumns.HIDDEN).append("' INTEGER NOT NULL")
                .append(" );");
    }

    /**
     * There is no key or unique constraint, so each insert adds a row, even for a trophy and user
     * pair already present. achieved is 0 when omitted.
     */
    protected final StringBuilder createUserTrophyTable(StringBuilder builder) {
        return builder.append("CREATE TABLE ")
                .append(GenericAKGamificationContract.Tables.USER_TROPHY)
                .append(" ( '")
                .append(GenericAKGamificationContract.UserTrophyColumns.TROPHY_FK_ID).append("' INTEGER NOT NULL, '")
                .append(GenericAKGamificationContract.UserTrophyColumns.USER_FK_ID).append("' INTEGER NOT NULL, '")
                .append(GenericAKGamificationContract.UserTrophyColumns.ACHIEVED).append("' INTEGER NOT NULL DEFAULT 0")
                .append(" );");
    }

    protected void insertOrUpdateTrophyValues(SQLiteDatabase db, boolean isInsert) {
        // This yields one row per entry. An empty array leaves the trophy table empty, and a
        // repeated entry gives repeated rows on insert.
        String[] trophyIdList = mContext.getResources().getStringArray(R.array.trophiesList);
        for (int i = 0; i < trophyIdList.length; i++) {
            String nameIdTrophy = trophyIdList[i];

            createRowDatabase(db, isInsert, nameIdTrophy);
        }
    }

    private void createRowDatabase(SQLiteDatabase db, boolean isInsert, String trophyNameId) {
        ContentValues values = new ContentValues();

        int trophyId = TrophyHelper.getIdentifierTrophy(mContext, trophyNameId);
        int trophyHidden = TrophyHelper.getHiddenIdentifierTrophy(mContext, trophyNameId);

        values.put(GenericAKGamificationContract.TrophyColumns.NAME_ID, trophyNameId);
        values.put(GenericAKGamificationContract.TrophyColumns.HIDDEN, trophyHidden);

        // On insert the id is added to the values. On update it only selects the row, so name_id
        // and hidden are overwritten while id and _id keep their values.
        insertOrUpdateRow(db, values, GenericAKGamificationContract.Tables.TROPHY, GenericAKGamificationContract.TrophyColumns.ID, trophyId, isInsert);
    }

    /**
     * Drop tables function. Call the {@link #createDatabase(SQLiteDatabase)} function to recreate
     * the default database.
     *
     * @param db the object {@link SQLiteDatabase} containing the sqlite database
     */
    public void reset(SQLiteDatabase db) {
        // Dropping user_trophy erases every earned trophy. IF EXISTS keeps a missing table from
        // aborting the rebuild.
        db.execSQL("DROP TABLE IF EXISTS " + GenericAKGamificationContract.Tables.TROPHY);
        db.execSQL("DROP TABLE IF EXISTS " + GenericAKGamificationContract.Tables.USER_TROPHY);
        createDatabase(db);
    }

    /**
     * This method help to insert some values in the database for the specified table. If the boolean isInsert is set
     * to true, all values will be insert. If the isInsert is set to false, all values will be replace in the database
     * thanks to the {@link SQLiteDatabase#update(String, ContentValues, String, String[])} method.
     *
     * @param db       the object {@link SQLiteDatabase} containing the sqlite database
     * @param values   the object {@link ContentValues} containing all the information of a specific element to add in the SQLite
     *                 database
     * @param table    the name of the table which receive the data
     * @param columnId the name of the id's column which is used to insert or update data in the database
     * @param id       the id of the row to insert or update
     * @param isInsert the boolean allowing to switch between an insertion or an update of the data.
     */
    protected void insertOrUpdateRow(SQLiteDatabase db, ContentValues values, String table, String columnId, int id, boolean
            isInsert) {
        if (isInsert) {
            // This writes the id into the caller's ContentValues.
            values.put(columnId, id);
            db.insert(table, null, values);
        } else {
            // When no row has this id, nothing changes and no error is raised.
            db.update(table, values, columnId + " = ? ", new String[]{Integer.toString(id)});
        }
    }
}
