/*
 * Defines one callback for code to run once a filter has been applied.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.callbacks;

public interface FilterListener {
    void onFilterApplied();
}
