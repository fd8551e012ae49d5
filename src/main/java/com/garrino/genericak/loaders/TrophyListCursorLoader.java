/*
 * Loads the trophy list sorted by id, by default only the trophies that are not hidden.
 */
package com.garrino.genericak.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.garrino.genericak.provider.gamification.GenericAKGamificationContract;

public class TrophyListCursorLoader extends CursorLoader {

	/**
	 * Unlike TrophyCursorLoader, hidden trophies stay out even when achieved. Passing another
	 * selection to the three-argument constructor replaces this filter.
	 */
	private static final String mSelection = "trophy.hidden=0";

	public TrophyListCursorLoader(Context context) {
		this(context, mSelection, null);
	}

	public TrophyListCursorLoader(Context context, String selection, String[] selectionArgs) {
		super(context, GenericAKGamificationContract.TrophyTable.buildTrophyUri(), PROJ_LIST.COLS ,selection, selectionArgs, "id");
	}

	public interface PROJ_LIST {
		String[] COLS = new String[]{
			"trophy._id",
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
