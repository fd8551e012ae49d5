package com.garrino.genericak.provider.gamification;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.GenericAKGamificationEngine;
import com.garrino.genericak.R;
import com.cyvivik.feedget.databaseutils.EditRequestBuilder;
import com.cyvivik.feedget.databaseutils.Join;
import com.cyvivik.feedget.databaseutils.RequestBuilder;
import com.cyvivik.feedget.databaseutils.SelectBuilder;
import com.cyvivik.feedget.databaseutils.Table;
import com.cyvivik.feedget.gamification.provider.GamificationDatabase;
import com.cyvivik.feedget.gamification.provider.GamificationProvider;

/**
 * Trophy URIs are served from a separate SQLite helper, while every other URI goes to the parent
 * provider and its database. getReadableDatabase and getWritableDatabase route by match code.
 */
public class GenericAKGamificationProvider extends GamificationProvider {
    /**
     * Logging tag associated to GenericAKGamificationProvider
     */
    private static final String TAG = GenericAKGamificationProvider.class.getSimpleName();

    /**
     * These codes must differ from every code the parent matcher registers, or two URIs would
     * route to the same branch.
     */
    protected static final int TROPHY = 200;
    protected static final int TROPHY_ID = 201;


    protected GenericAKGamificationDatabase mTrophyDatabase;

    /**
     * Create and initialize the gamification databases.
     *
     * @return true if the provider was successfully loaded; false otherwise
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Must run before anything touches TrophyTable, whose constants are fixed from the
        // authority at first use.
        GenericAKGamificationContract.initAuthority(context);
        String databaseName = context.getString(R.string.gamificationDatabaseName);
        int version = context.getResources().getInteger(R.integer.gamificationDatabaseCurrentVersion);
        // Both helpers get the same version resource, so changing it moves both at once.
        mDatabase = new GamificationDatabase(context, version);
        mTrophyDatabase = new GenericAKGamificationDatabase(context, databaseName, version);

        // Same resource as initAuthority, so the matcher and the built URIs share one authority.
        sUriMatcher = buildUriMatcher(context.getString(R.string.gamificationDatabaseContentAuthority));
        return true;
    }

    @Override
    protected UriMatcher buildUriMatcher(String authority) {
        UriMatcher matcher = super.buildUriMatcher(authority);

        matcher.addURI(authority, GenericAKGamificationContract.PATH_TROPHY, TROPHY);
        // "#" accepts digits only, so a TROPHY_ID URI always ends in a numeric segment.
        matcher.addURI(authority, GenericAKGamificationContract.PATH_TROPHY + "/#", TROPHY_ID);
        return matcher;
    }

    /**
     * Gets the type of the URI will be querying on the database.
     *
     * @param uri an URI referencing data stock in the database
     * @return a type linked with this data by the {@link android.content.UriMatcher} class
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch (sUriMatcher.match(uri)) {
            case TROPHY:
                type = GenericAKGamificationContract.TrophyTable.CONTENT_TYPE;
                break;
            case TROPHY_ID:
                type = GenericAKGamificationContract.TrophyTable.CONTENT_TYPE_ITEM;
                break;
            default:
                type = super.getType(uri);
        }
        return type;
    }

    @Override
    protected SQLiteDatabase getReadableDatabase(int uriMatch) {
        SQLiteDatabase database;
        switch (uriMatch) {
            case TROPHY:
            case TROPHY_ID:
                database = mTrophyDatabase.getReadableDatabase();
                break;
            default:
                database = super.getReadableDatabase(uriMatch);
        }
        return database;
    }

    @Override
    protected SQLiteDatabase getWritableDatabase(int uriMatch) {
        SQLiteDatabase database;
        switch (uriMatch) {
            case TROPHY:
            case TROPHY_ID:
                database = mTrophyDatabase.getWritableDatabase();
                break;
            default:
                database = super.getWritableDatabase(uriMatch);
        }
        return database;
    }

    @Override
    protected SelectBuilder buildSelectSelection(Uri uri, int match) {
        SelectBuilder builder = new SelectBuilder();
        final String trophyId;
        switch (match) {
            case TROPHY: {
                // The user filter is applied inside the user_trophy subquery, before the left
                // join, so every trophy row is still returned. For trophies the current user has
                // no record of, the user_trophy columns are null. Filtering after the join would
                // drop those trophies.
                SelectBuilder userTrophySelectBuilder = new SelectBuilder().table(
                        new Table(GenericAKGamificationContract.Tables.USER_TROPHY))
                        .mapTo(GenericAKGamificationContract.Tables.USER_TROPHY);
                addUserClause(userTrophySelectBuilder, GenericAKGamificationContract.Tables.USER_TROPHY + "." +
                        GenericAKGamificationContract.UserTrophyColumns.USER_FK_ID);
                Join trophyJoinUserTrophy = new Join(new Table(
                        GenericAKGamificationContract.Tables.TROPHY),
                        Join.JoinType.LEFT_JOIN,
                        userTrophySelectBuilder,
                        GenericAKGamificationContract.Tables.TROPHY + "." +
                                GenericAKGamificationContract.TrophyColumns.ID + "=" +
                                GenericAKGamificationContract.Tables.USER_TROPHY + "." +
                                GenericAKGamificationContract.UserTrophyColumns.TROPHY_FK_ID);

                builder.table(trophyJoinUserTrophy);
                break;
            }
            case TROPHY_ID: {
                trophyId = GenericAKGamificationContract.TrophyTable.getTrophyId(uri);
                SelectBuilder userTrophySelectBuilder = new SelectBuilder().table(
                        new Table(GenericAKGamificationContract.Tables.USER_TROPHY))
                        .mapTo(GenericAKGamificationContract.Tables.USER_TROPHY);
                addUserClause(userTrophySelectBuilder, GenericAKGamificationContract.Tables.USER_TROPHY + "." +
                        GenericAKGamificationContract.UserTrophyColumns.USER_FK_ID);

                Join trophyJoinUserTrophy = new Join(new Table(
                        GenericAKGamificationContract.Tables.TROPHY),
                        Join.JoinType.LEFT_JOIN,
                        userTrophySelectBuilder,
                        GenericAKGamificationContract.Tables.TROPHY + "."
                                + GenericAKGamificationContract.TrophyColumns.ID + "="
                                + GenericAKGamificationContract.Tables.USER_TROPHY + "."
                                + GenericAKGamificationContract.UserTrophyColumns.TROPHY_FK_ID);

                builder.table(trophyJoinUserTrophy)
                        .where(GenericAKGamificationContract.Tables.TROPHY + "." + GenericAKGamificationContract.TrophyColumns.ID + "=?", trophyId);
                break;
            }
            default:
                builder = super.buildSelectSelection(uri, match);
        }

        return builder;
    }

    /**
     * Sets the queried uri as the notification uri of the cursor, so that
     * listeners are notified each time a change is made on it.
     *
     * @param c      cursor created while querying the database
     * @param uri    uri used for querying the database
     * @param match  match occurred while comparing the uri to the contracts
     * @return       the cursor with the Notification URI set on it
     */
    @Override
    protected Cursor manageNotificationUri(Cursor c, Uri uri, int match) {
        final ContentResolver cr = getContext().getContentResolver();
        // The queried URI is the one notifyUriWhenEdit signals, so cursors opened on trophy URIs
        // reload after edits made through this provider.
        c.setNotificationUri(cr, uri);

        return c;
    }

    @Override
    protected Uri buildInsertSelection(Uri uri, int match, ContentValues values) {
        String trophyFkIdStr;
        int trophyFkId;
        Uri uriResult = null;
        SQLiteDatabase db = getWritableDatabase(match);
        switch (match) {
            case TROPHY_ID:
                trophyFkIdStr = GenericAKGamificationContract.TrophyTable.getTrophyId(uri);
                // A digit string beyond the int range still matches "#" and makes Integer.valueOf
                // throw NumberFormatException.
                trophyFkId = Integer.valueOf(trophyFkIdStr);
                values.put(GenericAKGamificationContract.UserTrophyColumns.TROPHY_FK_ID, trophyFkId);
                // Queries and edits filter on GenericAKGamificationEngine's user id, but this row
                // takes the user engine's default user id. The row is visible to them only when
                // the two are equal.
                values.put(GenericAKGamificationContract.UserTrophyColumns.USER_FK_ID,  GenericAKApplication.getInstance().getUserEngine().getDefaultUserId(getContext()));
                db.insert(GenericAKGamificationContract.Tables.USER_TROPHY, null, values);
                // Built from the trophy id, not from the row id returned by insert.
                uriResult = GenericAKGamificationContract.TrophyTable.buildTrophyUriWithId(trophyFkId);
                break;
            default:
                uriResult = super.buildInsertSelection(uri, match, values);
        }
        return uriResult;
    }

    @Override
    protected EditRequestBuilder buildSimpleEditSelection(Uri uri, int match, EditRequestBuilder builder) {
        String trophyFkIdStr;
        switch (match) {
            // Without an id, the edit covers every user_trophy row of the current user. The trophy
            // table itself is never edited through these URIs.
            case TROPHY:
                builder.table(GenericAKGamificationContract.Tables.USER_TROPHY);
                addUserClause(builder, GenericAKGamificationContract.Tables.USER_TROPHY + "." +
                        GenericAKGamificationContract.UserTrophyColumns.USER_FK_ID);
                break;
            case TROPHY_ID:
                // The id stays a string and is passed as a bound argument.
                trophyFkIdStr = GenericAKGamificationContract.TrophyTable.getTrophyId(uri);
                builder.table(GenericAKGamificationContract.Tables.USER_TROPHY)
                        .where(GenericAKGamificationContract.Tables.USER_TROPHY + "."
                                + GenericAKGamificationContract.UserTrophyColumns.TROPHY_FK_ID + "=?", trophyFkIdStr);
                addUserClause(builder, GenericAKGamificationContract.Tables.USER_TROPHY
                        + "." + GenericAKGamificationContract.UserTrophyColumns.USER_FK_ID);
                break;
            default:
                builder = super.buildSimpleEditSelection(uri, match, builder);
        }
        return builder;
    }

    /**
     * This overriden method restricts the query to the current gamification user id.
     *
     * @param selectionBuilder an instance of {@link RequestBuilder} use to build the query
     * @param column           the name of the database's table column representing a user id
     * @return the builder with the user clause added
     */
    @Override
    protected RequestBuilder addUserClause(RequestBuilder selectionBuilder, String column) {
        // Read on every call, so a change of user applies from the next request.
        int userId = GenericAKGamificationEngine.getInstance().getUserId();
        return addUserClause(selectionBuilder, column, userId);
    }

    /**
     * This overriden method notify the current context that some data
     * in the methods uri has changed. Queried listener expecting some of
     * those data will then be updated.
     *
     * @param uri   an uri for easy identification of the modifications to operate
     * @param match the code of the match achieved by matching the uri to a table's contract
     */
    @Override
    protected void notifyUriWhenEdit(Uri uri, int match) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
