package com.cyvivik.feedget.learning.ui.listing;

import android.database.Cursor;

/**
 * Permet de charger des objets à partir d'un curseur fourni par une loader, et stockés dans un adapter
 *
 */
public interface CursorSwapper {

    /**
     * Retourne le cursor actuel de l'adapter (au lieu d'utiliser directement cursor.moveToPosition(adapter position))
     */
    public Cursor getCursor();
    /**
     * Swap un cursor fourni par le loader avec l'adapter.
     *
     * Permet d'avoir un array à jour ainsi que les items créés à partir des objets du cursor
     */
    public Cursor swapCursor(Cursor c);
    /**
     * Returns the id of the item at the given adapter position.
     */
    public long getItemId(int position);
}
