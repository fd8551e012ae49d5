/*
 * Loads the trophy addressed by an id, with its name id and achieved flag, in the provider's
 * default order since no sort is given.
 */
package com.garrino.genericak.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.garrino.genericak.provider.gamification.GenericAKGamificationContract;

public class TrophyCursorLoader extends CursorLoader {

	/**
	 * Default filter: visible trophies, plus hidden ones only once the user has achieved them. A
	 * selection supplied by the caller replaces it entirely.
	 */
	private static final String mSelection = "trophy.hidden=0 OR (trophy.hidden=1 AND user_trophy.achieved=1)";

	public TrophyCursorLoader(Context context, int id) {
		this(context, id, mSelection, null);
	}

	public TrophyCursorLoader(Context context, int id, String selection, String[] selectionArgs) {
		super(context, GenericAKGamificationContract.TrophyTable.buildTrophyUriWithId(id), PROJ_FULL.COLS ,selection, selectionArgs, null);
	}

	public interface PROJ_FULL {
		String[] COLS = new String[]{
			"trophy._id AS _id",
			"trophy.id",
			"trophy.name_id",
			"user_trophy.achieved"
		};
		int _ID = 0;
		int ID = 1;
		int NAME_ID = 2;
		int ACHIEVED = 3;
	}
	
}
