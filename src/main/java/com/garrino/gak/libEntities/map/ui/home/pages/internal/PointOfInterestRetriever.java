/*
 * Fetches points of interest from the WhatsAround API with RxJava and hands them to callbacks on
 * the main thread. All state is static: the search text, the filter values (sort order, minimum
 * note, premium-only), the in-progress flag and three subscriptions, and each subscription is
 * cancelled before it is replaced. queryPointOfInterests picks a text search or a lookup by the
 * map's visible bounds. Both routes feed subscribeToPoiList, which diffs the result against the
 * adapter's shown list on a computation thread before calling back. saveInstanceState and
 * restoreInstanceState carry the search text and the flag across a Bundle.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.util.DiffUtil;
import android.text.TextUtils;
import android.util.Pair;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.garrino.api.DigiApi;
import com.garrino.api.whatsAround.ws.SortBy;
import com.garrino.api.whatsAround.ws.model.requests.GeoSelection;
import com.garrino.api.whatsAround.ws.model.responses.School;
import com.garrino.api.whatsAround.ws.model.responses.SchoolsResponse;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.callbacks.MultiplePoiCallback;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.callbacks.SinglePoiCallback;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.model.PointOfInterest;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.utils.PoiHelper;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.utils.PoiListHelper;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.utils.PointOfInterestDiffCallBack;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PointOfInterestRetriever {

    /**
     * Bundle keys shared by saveInstanceState and restoreInstanceState.
     */
    private static final String SEARCH_REQUEST = "SEARCH_REQUEST";
    private static final String IS_QUERY_IN_PROGRESS = "IS_QUERY_IN_PROGRESS";

    /**
     * Any non-empty text puts queryPointOfInterests in search mode, and null or "" puts it in
     * map-bounds mode.
     */
    private static String searchRequest;
    /**
     * Set true only in the search route's mapping step. It is set false when a diff is delivered
     * or when the API stream errors, and a diff error leaves it unchanged.
     */
    private static boolean isQueryInProgress;
    /**
     * One subscription per stage: single point, list request and diff.
     */
    private static Subscription poiSubscription, poiListSubscription, poiDiffSubscription;

    //api params
    private static SortBy sortBy = null;
    /**
     * These filter values are passed as they are to every list request and stay in place across
     * queries until a setter changes them.
     */
    private static int noteMin = 0;
    private static boolean premiumOnly = false;

    public static void setSearchRequest(String request) {
        searchRequest = request;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so clearing the search with either one returns
     * to bounds mode.
     */
    public static boolean isSearchEnabled() {
        return !TextUtils.isEmpty(searchRequest);
    }

    //Checks if a query is still in progress.
    public static boolean isQueryInProgress() {
        return isQueryInProgress;
    }

    public static void setPremiumOnly(boolean premiumOnly) {
        PointOfInterestRetriever.premiumOnly = premiumOnly;
    }

    public static void setNoteMin(int noteMin) {
        PointOfInterestRetriever.noteMin = noteMin;
    }

    public static void setSortBy(SortBy sortBy) {
        PointOfInterestRetriever.sortBy = sortBy;
    }

    /**
     * Loads one school by id on the io scheduler, converts it with its distance from userLocation,
     * and delivers it on the main thread. Errors are only printed, so the callback gets nothing
     * when the request fails.
     */
    public static void queryPointOfInterest(SinglePoiCallback poiCallback, PointOfInterest pointOfInterest, final Location userLocation) {
        // Cancels an earlier single-point request so a slow older response cannot call back after
        // a newer one.
        if (poiSubscription != null) {
            poiSubscription.unsubscribe();
        }

        Observable<School> observableSchool = DigiApi.WhatsAround.getSchool(pointOfInterest.getId(), true)
                .subscribeOn(Schedulers.io());

        Observable<PointOfInterest> observablePoi = observableSchool.map(new Func1<School, PointOfInterest>() {
            @Override
            public PointOfInterest call(School school) {
                return PoiHelper.getPoiFromSchoolWithDistance(school, userLocation);
            }
        });


        poiSubscription = observablePoi.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PointOfInterest>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(PointOfInterest pointOfInterest) {
                        poiCallback.onRetrieved(pointOfInterest);
                    }
                });
    }

    /**
     * Cancels the running list stream before starting a new one. A diff that is already running is
     * cancelled only when the next list arrives in subscribeToPoiList.
     */
    public static void queryPointOfInterests(MultiplePoiCallback poiCallback,
                                             final PointOfInterestAdapter pointOfInterestAdapter,
                                             final Location userLocation,
                                             final GoogleMap map,
                                             final FloatingSearchView floatingSearchView) {

        if (poiListSubscription != null) {
            poiListSubscription.unsubscribe();
        }

        if (isSearchEnabled()) {
            searchPointOfInterests(poiCallback, pointOfInterestAdapter, userLocation, map, floatingSearchView);
        } else {
            observeCameraChangeForSchools(poiCallback, pointOfInterestAdapter, userLocation, map, floatingSearchView);
        }

    }

    private static void searchPointOfInterests(MultiplePoiCallback poiCallback,
                                               final PointOfInterestAdapter
                                                       pointOfInterestAdapter,
                                               final Location userLocation,
                                               GoogleMap map,
                                               FloatingSearchView floatingSearchView) {

        // Shows progress on the search view and clears the map's camera-move listener for the
        // duration of the text search.
        floatingSearchView.showProgress();
        map.setOnCameraMoveListener(null);

        Observable<List<PointOfInterest>> observablePoiList = DigiApi.WhatsAround.searchSchools(searchRequest,
                sortBy, noteMin, premiumOnly)
                .subscribeOn(Schedulers.io())
                .map(new Func1<SchoolsResponse, List<PointOfInterest>>() {
                    @Override
                    public List<PointOfInterest> call(SchoolsResponse schoolsResponse) {
                        isQueryInProgress = true;

                        List<School> schools = schoolsResponse.getSchools();
                        // Starts from an empty list, so search results replace earlier points
                        // instead of adding to them.
                        List<PointOfInterest> newPointOfInterests = new ArrayList<>();
                        PoiListHelper.mergeSchoolsWithPointOfInterests(schools, newPointOfInterests, userLocation);
                        // Sorted on the io thread with the same sortBy that was sent to the API.
                        PoiListHelper.sortBy(newPointOfInterests, sortBy);

                        return newPointOfInterests;
                    }
                });

        subscribeToPoiList(poiCallback, pointOfInterestAdapter, observablePoiList);
    }

    /**
     * Reads the visible bounds once per subscription, waits through the debounce, and requests
     * schools inside those bounds. It then copies the adapter's retrieved list on the main thread
     * and merges and sorts on io. The source emits a single value and never completes.
     */
    private static void observeCameraChangeForSchools(MultiplePoiCallback poiCallback,
                                                      final PointOfInterestAdapter pointOfInterestAdapter,
                                                      final Location userLocation,
                                                      final GoogleMap map,
                                                      FloatingSearchView floatingSearchView) {

        Observable<LatLngBounds> observableBounds =
                Observable.create(new Observable.OnSubscribe<LatLngBounds>() {
                    @Override
                    public void call(final Subscriber<? super LatLngBounds> subscriber) {
                        //emit the currently visible bounds
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(map.getProjection().getVisibleRegion().latLngBounds);
                        }
                    }
                }).subscribeOn(AndroidSchedulers.mainThread());

        Observable<List<PointOfInterest>> observablePoiList = observableBounds
                .observeOn(Schedulers.io())
                .debounce(500, TimeUnit.MILLISECONDS)
                .flatMap(new Func1<LatLngBounds, Observable<SchoolsResponse>>() {
        @Override
        public Observable<SchoolsResponse> call (LatLngBounds boundsNeSw){
            // Turns the north-east and south-west corners of the bounds into the API's geographic
            // selection.
            GeoSelection geoSelectionQuery = PoiHelper.getGeoSelectionFromLatLngBounds(boundsNeSw);
            return DigiApi.WhatsAround.getSchoolsByGeoSelection(geoSelectionQuery, sortBy,
                    noteMin, premiumOnly);
        }
                }).observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<SchoolsResponse, Pair<SchoolsResponse, List<PointOfInterest>>>() {
            @Override
            public Pair<SchoolsResponse, List<PointOfInterest>> call (SchoolsResponse schoolsResponse){
                // Pairs the response with a snapshot of the adapter's retrieved list for the next
                // step.
                return new Pair<SchoolsResponse, List<PointOfInterest>>(schoolsResponse,
                        new ArrayList<PointOfInterest>(pointOfInterestAdapter.getPointOfInterestsRetrieved()));
            }
        }).observeOn(Schedulers.io())
                .map(new Func1<Pair<SchoolsResponse, List<PointOfInterest>>, List<PointOfInterest>>() {
            @Override
            public List<PointOfInterest> call (Pair<SchoolsResponse, List<PointOfInterest>> responseAndRetrieved){
                List<School> schools = responseAndRetrieved.first.getSchools();
                // The adapter's retrieved list is copied on the main thread so merging runs off the
                // main thread without changing the adapter's own list. New schools accumulate with
                // those already retrieved as the camera moves.
                List<PointOfInterest> newPointOfInterests = responseAndRetrieved.second;
                PoiListHelper.mergeSchoolsWithPointOfInterests(schools, newPointOfInterests, userLocation);
                PoiListHelper.sortBy(newPointOfInterests, sortBy);

                return newPointOfInterests;
            }
        });

        subscribeToPoiList(poiCallback, pointOfInterestAdapter, observablePoiList);
    }

    /**
     * Stores the list subscription so the next query can cancel it. For every list emitted, it
     * computes a DiffUtil result against the rows currently shown and then calls back on the main
     * thread.
     */
    private static void subscribeToPoiList(final MultiplePoiCallback poiCallback, final PointOfInterestAdapter
            pointOfInterestAdapter, Observable<List<PointOfInterest>> observablePoiList) {
        poiListSubscription = observablePoiList.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PointOfInterest>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // An API or mapping failure clears the flag before reporting, so
                        // isQueryInProgress does not stay stuck at true.
                        isQueryInProgress = false;
                        poiCallback.onRetrievedError();
                    }

                    @Override
                    public void onNext(final List<PointOfInterest> pointOfInterests) {

                        // This inner subscription is stored so a newer diff cancels an older one;
                        // unsubscribing poiListSubscription does not cancel a diff already running.
                        if (poiDiffSubscription != null) {
                            poiDiffSubscription.unsubscribe();
                        }
                        // A copy of the shown list is taken on the main thread, so the computation
                        // thread diffs against a fixed old list even if the adapter changes
                        // meanwhile.
                        final List<PointOfInterest> pointOfInterestsShown =
                                new ArrayList<>(pointOfInterestAdapter.getPointOfInterestsShown());
                        poiDiffSubscription = Observable.just(pointOfInterests)
                                .subscribeOn(Schedulers.computation())
                                .map(new Func1<List<PointOfInterest>, DiffUtil.DiffResult>() {
                                    @Override
                                    public DiffUtil.DiffResult call(List<PointOfInterest> newPointOfInterests) {

                                        PointOfInterestDiffCallBack diffCallback =
                                                new PointOfInterestDiffCallBack(pointOfInterestsShown,
                                                        newPointOfInterests);
                                        // calculateDiff runs off the main thread because its cost
                                        // grows with the sizes of both lists.
                                        return DiffUtil.calculateDiff(diffCallback);
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<DiffUtil.DiffResult>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        e.printStackTrace();

                                        // A failure in the diff step reaches
                                        // onRetrievedError, as do API errors in the outer
                                        // subscriber.
                                        poiCallback.onRetrievedError();
                                    }

                                    @Override
                                    public void onNext(DiffUtil.DiffResult diffResult) {
                                        isQueryInProgress = false;
                                        // Hands over the full new list together with its diff, so
                                        // the receiver can swap in the list and dispatch the row
                                        // changes as one step.
                                        poiCallback.onRetrieved(pointOfInterests, diffResult);
                                    }
                                });
                    }
                });
    }

    /**
     * Only the search text and the flag are saved; the filters and subscriptions are not written
     * to the Bundle.
     */
    public static void saveInstanceState(Bundle outState) {
        outState.putString(SEARCH_REQUEST, searchRequest);
        outState.putBoolean(IS_QUERY_IN_PROGRESS, isQueryInProgress);
    }

    /**
     * A null Bundle leaves the static state as it is. A missing key reads as null text, which
     * means bounds mode, and as false for the flag.
     */
    public static void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            searchRequest = savedInstanceState.getString(SEARCH_REQUEST);
            isQueryInProgress = savedInstanceState.getBoolean(IS_QUERY_IN_PROGRESS);
        }
    }
}
