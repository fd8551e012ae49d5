/*
 * Provides a single shared learning database whose file, folder and version depend on the
 * configuration and on the contest currently chosen. createLearningDatabaseHelper records that
 * contest and builds an asset-backed helper named after it. The synchronized readable and writable
 * getters compare that record with the current preference and rebuild the helper when it differs
 * or was never created. The user part is a GenericAKUserLearningDatabase.
 */
package com.garrino.genericak.provider.learning;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.contestTree.ContestNode;
import com.garrino.gak.configuration.learning.DatabaseConfig;
import com.garrino.genericak.utils.GenericAKUtils;
import com.garrino.genericak.utils.PrefUtils;
import com.cyvivik.feedget.learning.databases.LearningDatabase;
import com.cyvivik.feedget.learning.databases.SQLiteAssetHelper;
import com.cyvivik.feedget.learning.databases.UserLearningDatabase;

import java.util.Locale;

public class GenericAKLearningDatabase extends LearningDatabase {

    /**
     * Added to the configured database version, so both a library change and a configuration
     * change raise the final version.
     */
    public static final int DATABASE_LEARNING_VERSION = 6;

    private ContestNode currentContestNode;

    protected GenericAKLearningDatabase(Context context, int dbVersion, int userDbVersion) {
        super(context, dbVersion, userDbVersion);
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore their version
     * arguments.
     */
    public static LearningDatabase getInstance(Context ctx, int learningDbVersion, int userLearningDbVersion) {
        if (ctx == null) {
            throw new IllegalArgumentException("Context is null! Databases can't be initialized with null context");
        }
        if (mInstance == null) {
            mInstance = new GenericAKLearningDatabase(ctx, learningDbVersion, userLearningDbVersion);
        }
        return mInstance;
    }

    @Override
    protected SQLiteAssetHelper createLearningDatabaseHelper(Context ctx) {

        // The configurator needs the application context before the configuration is read below.
        GAKConfigurator.GAK_CONFIGURATOR.provideAppContext(ctx.getApplicationContext());

        // This snapshot is what isDbHasChanged later compares with, to detect that the user
        // switched contest.
        currentContestNode = PrefUtils.Global.getCurrentContestNode();

        // For a configured version of 2 this gives 2 + 6 = 8, which the helper below uses both as
        // its version and as its forced upgrade version.
        mCurrentLearningDatabaseVersion = GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getDatabaseConfig().getVersion()+ DATABASE_LEARNING_VERSION ;
        // For a contest named Math the file is learning_math; Locale.ROOT keeps the lowercase form
        // from changing with the device language.
        String databaseDbName = "learning_" + currentContestNode.getName().toLowerCase(Locale.ROOT);
        SQLiteAssetHelper sqlAssetHelper = createSQLiteAssetHelper(ctx, databaseDbName);

        sqlAssetHelper.setForcedUpgradeVersion(mCurrentLearningDatabaseVersion);

        return sqlAssetHelper;
    }

    /**
     * Reads mCurrentLearningDatabaseVersion, so it must be called after that field is set, as
     * createLearningDatabaseHelper does.
     */
    protected CustomPathSQLiteAssetHelper createSQLiteAssetHelper(Context ctx, String databaseDbName) {
        return new CustomPathSQLiteAssetHelper(ctx, databaseDbName, null, null, mCurrentLearningDatabaseVersion, LEARNING_TABLES, null);
    }

    @Override
    public synchronized SQLiteDatabase getAllReadableDb(Context ctx) {
        // A missing helper or a contest switch leads to a new helper before the inherited getter
        // hands out a database.
        if(isDHasChangedOrNotInit())
        {
            resetDatabase(ctx);
        }

        return super.getAllReadableDb(ctx);
    }

    @Override
    public synchronized SQLiteDatabase getAllWritableDb(Context ctx) {


        if(isDHasChangedOrNotInit())
        {
            resetDatabase(ctx);
        }

        return super.getAllWritableDb(ctx);
    }

    private boolean isDHasChangedOrNotInit()
    {
        boolean isDbhasChanged = isDbHasChanged();
        return mLearningHelper == null | isDbhasChanged ;
    }

    // The learning database depends on the contest currently chosen
    private boolean isDbHasChanged()
    {
        // Compares node references, not names, so a different node object counts as a change even
        // when its name is the same.
        return currentContestNode!=PrefUtils.Global.getCurrentContestNode();
    }

    private void resetDatabase(Context ctx)
    {
        // Closes the user helper, builds a learning helper for the current contest, and clears
        // both cached database fields so handles opened from the old helper are not handed out.
        mUserLearningHelper.close();
        mLearningHelper = createLearningDatabaseHelper(ctx);
        mReadableDatabase = null;
        mWritableDatabase = null;
    }

    @Override
    protected UserLearningDatabase createUserLearningDatabaseHelper(Context ctx)
    {
        // Supplies the user database whose user table has the progress column.
        return new GenericAKUserLearningDatabase(ctx);
    }


    private class CustomPathSQLiteAssetHelper extends SQLiteAssetHelper {

        public CustomPathSQLiteAssetHelper(Context context, String name, String storageDirectory, SQLiteDatabase.CursorFactory factory, int version, String[] tables, String databaseDowngradeQuery) {
            super(context, name, storageDirectory, factory, version, tables, databaseDowngradeQuery);
            // Set after the superclass constructor so that the folder chosen from the
            // configuration replaces the archive path the superclass set.
            this.mArchivePath = getDatabaseFolderPath();
        }

        private  String getDatabaseFolderPath() {

            DatabaseConfig databaseConfig = GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getDatabaseConfig();
            String pathEnd = databaseConfig.getPathEnd();
            // Precedence: the configured path end, else the chosen contest's lowercased name, else
            // default; for contest Bio and an empty path end the result is buildPath(pathBase,
            // bio).
            if(TextUtils.isEmpty(pathEnd))
            {
                if (PrefUtils.Global.isContestChosen()) {
                    pathEnd = PrefUtils.Global.getCurrentContestNode().getName().toLowerCase(Locale.ROOT);
                }
                else
                {
                    pathEnd = "default";
                }
            }

            return GenericAKUtils.buildPath(databaseConfig.getPathBase(), pathEnd);
        }
    }
}
