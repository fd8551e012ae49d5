/*
 * Keeps a list of points of interest up to date with new search results and orders it by a chosen
 * criterion. Merging replaces entries by id and appends the fresh ones at the end, so the list
 * order is only meaningful after sortBy is called. Every sort works in place with
 * Collections.sort, which is stable, so items that compare equal keep their previous relative
 * order.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.utils;

import android.location.Location;

import com.garrino.api.whatsAround.ws.SortBy;
import com.garrino.api.whatsAround.ws.model.responses.School;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.model.PointOfInterest;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class PoiListHelper {

    /**
     * Mutates pointOfInterests in place, so the list must support add and iterator removal. For
     * each school, entries with the same id are removed before its poi is appended.
     */
    public static void mergeSchoolsWithPointOfInterests(List<School> searchResponse,
                                                        List<PointOfInterest> pointOfInterests,
                                                        Location userLocation) {
        for (School school : searchResponse) {
            PointOfInterest poi = PoiHelper.getPoiFromSchoolWithDistance(school, userLocation);
            // Every existing entry with this id is removed, not just the first, so a list holding
            // duplicates ends with a single copy. If the response itself repeats an id, the later
            // school wins.
            for (Iterator<PointOfInterest> it = pointOfInterests.iterator(); it.hasNext(); ) {
                PointOfInterest pointOfInterest = it.next();
                if (pointOfInterest.getId() != poi.getId()) {
                    continue;
                }
                it.remove();
            }
            // The poi is appended even when nothing was removed, so new schools join the list and
            // replaced ones move to the end.
            pointOfInterests.add(poi);
        }
    }

    public static void sortBy(List<PointOfInterest> poiList, SortBy sortBy) {
        // A null criterion falls back to ascending distance from the user.
        if (sortBy == null) {
            sortByDistance(poiList);
            return;
        }
        switch (sortBy) {
            case SuccessRate:
                sortBySuccessRate(poiList);
                break;
            case Mark:
                sortByMark(poiList);
                break;
            case Name:
                sortByName(poiList);
                break;
            case Premium:
                sortByPremium(poiList);
                break;
            // Any other value leaves the list in its current order.
            default:
                break;
        }
    }

    private static void sortByDistance(List<PointOfInterest> poiList) {
        Collections.sort(poiList, new Comparator<PointOfInterest>() {
            @Override
            public int compare(PointOfInterest p1, PointOfInterest p2) {
                // Ascending order, so the nearest point comes first.
                return p1.getDistanceFromUser() - p2.getDistanceFromUser();
            }
        });
    }

    private static void sortByName(List<PointOfInterest> poiList) {
        Collections.sort(poiList, new Comparator<PointOfInterest>() {
            @Override
            public int compare(PointOfInterest p1, PointOfInterest p2) {
                return p1.getName().compareTo(p2.getName());
            }
        });
    }

    private static void sortByMark(List<PointOfInterest> poiList) {
        Collections.sort(poiList, new Comparator<PointOfInterest>() {
            @Override
            public int compare(PointOfInterest p1, PointOfInterest p2) {
                // Descending order, so the highest rank comes first; the success-rate sort below
                // works the same way.
                return p2.getRank() - p1.getRank();
            }
        });
    }

    private static void sortBySuccessRate(List<PointOfInterest> poiList) {
        Collections.sort(poiList, new Comparator<PointOfInterest>() {
            @Override
            public int compare(PointOfInterest p1, PointOfInterest p2) {
                return p2.getSuccessRate() - p1.getSuccessRate();
            }
        });
    }

    private static void sortByPremium(List<PointOfInterest> poiList) {
        Collections.sort(poiList, new Comparator<PointOfInterest>() {
            @Override
            public int compare(PointOfInterest p1, PointOfInterest p2) {
                // Premium entries move ahead of the rest. Within each group the stable sort keeps
                // the prior order, for instance the order left by an earlier sort by distance.
                return (p2.isPremium() ? 1 : 0) - (p1.isPremium() ? 1 : 0);
            }
        });
    }
}
