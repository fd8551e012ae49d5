package com.garrino.genericak.provider.gamification;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.garrino.genericak.R;
import com.cyvivik.feedget.gamification.provider.GamificationContract;

/**
 * This Contract of the GamificationDatabase. This contract define the structure of the database and
 * define method to create tables for the SQLite database
 *
 * Define the Vnd dependance of character. From this characters, defined a set of constante
 * to create table into the SQLite Database and the URI to fetch this database
 */
public class GenericAKGamificationContract extends GamificationContract {
    /**
     * Index 0 is "trophy", so the id is read from index 1 and returned unparsed. A URI with no
     * segment after "trophy" throws IndexOutOfBoundsException.
     */
    private static final String TAG = GenericAKGamificationContract.class.getSimpleName();
    public static final String PATH_TROPHY = "trophy";

    /**
     * Initialize the Gamification ContentProvider using a String defined in strings.xml.
     * This action is required to use this library.
     *
     * @param context the application context
     */
    public static void initAuthority(Context context) {
        String contentProviderAuthority = context.getResources().getString(R.string.gamificationDatabaseContentAuthority);
        // An empty value would yield URIs with no authority, so startup fails at once instead.
        if (contentProviderAuthority.isEmpty()) {
            throw new RuntimeException("You must define gamificationDatabaseContentAuthority in gradle");
        }

        CONTENT_AUTHORITY = contentProviderAuthority;
        BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
        // With package com.example.app the list type becomes
        // "vnd.android.cursor.dir/vnd.com.example.app.learning.trophy".
        VENDOR_NAME = "/vnd." + context.getPackageName() + ".learning";
    }

    /**
     * Inner interface defining all the tables which compose the gamification database
     */
    public interface Tables {
        String TROPHY = "trophy";
        String USER_TROPHY = "user_trophy";
    }

    /**
     * Inner interface defining all a Trophy in the database. It is used to represent informations
     * about a Trophy
     */
    protected interface TrophyColumns {
        String ID = "id";
        String NAME_ID = "name_id";
        String HIDDEN = "hidden";
    }

    /**
     * Inner interface defining all a table showing Trophy which have been earned by the user
     */
    protected interface UserTrophyColumns {
        String TROPHY_FK_ID = "trophy_fk_id";
        String USER_FK_ID = "user_fk_id";
        String ACHIEVED = "achieved";
    }

    /**
     * Internal class which represent a table in the databae, via a collection of columns. An
     * inner class is created for all table in the Database. This class could provide static
     * method in order to generate URis from this columns
     *
     * *Implements* :
     * - TrophyColumns
     * - UserTrophyColumns
     * - BaseColumns
     */
    public static class TrophyTable implements TrophyColumns, UserTrophyColumns, BaseColumns {

        /**
         * These constants read VENDOR_NAME and BASE_CONTENT_URI once, when TrophyTable is first
         * loaded. initAuthority must therefore run before any use of this class, and later calls
         * to it do not change them.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + VENDOR_NAME + "." + PATH_TROPHY;
        public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + VENDOR_NAME + "." + PATH_TROPHY;
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TROPHY).build();


        /**
         * Build the Uri for fetching all data stored in the table
         *
         * @return URI for the table
         */
        public static Uri buildTrophyUri() {
            return CONTENT_URI;
        }

        /**
         * Build the Uri for fetching the data of a single Trophy stored in the table
         *
         * @param id the id of the Trophy which want be fetched from the database.
         * @return - Uri for the table to fetch the info of a specified Trophy
         */
        public static Uri buildTrophyUriWithId(int id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(String.valueOf(id))
                    .build();
        }

        /**
         * Extracting the id of the Trophy in the URI.
         *
         * @param uri Uri with the Trophy ID in the last argument of the path after "/trophy/".
         * @return Trophy ID to create an entry in the database. It is a string.
         */
        public static String getTrophyId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }
}
