/*
 * Shows points of interest on a map with a search bar, clustered markers and bottom sheets for a
 * list, a filter and a detail sheet that the home activity shows as a fullscreen fragment on top.
 * With no connection when the view is created, it inflates an empty-state layout and skips all map
 * setup. Otherwise setup runs in a fixed order and ends with an asynchronous map load, so map and
 * markersDelegate stay null until loadMap runs. Searches, filter changes, location fixes and
 * camera idle events all call PointOfInterestRetriever, whose results return through onRetrieved
 * or onRetrievedError to fill markers and adapter. Saved state is split between the map view's own
 * bundle, the delegates and the retriever's static state.
 */
package com.garrino.gak.libEntities.map.ui.home.pages;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.util.DiffUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.BottomSheetsDelegate;
import com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored.BottomSheetAnchoredFragment;
import com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored.EmptyStateDelegate;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.LocationDelegate;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.MarkersDelegate;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.PointOfInterestAdapter;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.PointOfInterestRetriever;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.callbacks.FilterListener;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.callbacks.MultiplePoiCallback;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.model.PointOfInterest;
import com.garrino.gak.ui.home.pages.PageFragment;
import com.garrino.gak.utils.NetworkUtils;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.utils.BelowFullscreenFragment;
import com.garrino.genericak.utils.FullscreenFragment;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.cyvivik.feedget.learning.downloader.v2.utils.PermissionsUtils;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

import java.util.List;

public final class MapsFragment extends PageFragment
        implements MultiplePoiCallback,
                   BelowFullscreenFragment,
                   LocationListener,
                   FilterListener {
    // Fields

    /** Key under which the map view state is saved */
    private static final String MAP_VIEW_SAVE_STATE = "mapViewSaveState";

    /** Initial center of the map */
    private static final LatLng MAP_INITIAL_LOCATION = new LatLng(46.7667, 2.45);

    /** By default the map is zoomed at the following factor */
    private static final float MAP_INITIAL_ZOOM = 5f;

    /** Zoom used when centering the map on a location */
    private static final float MAP_LOCATE_ZOOM = 15.5f;

    /** Zoom used when searching around the user location */
    private static final float MAP_SEARCH_ZOOM = 11f;

    /** To manage the user location update */
    @Nullable
    private LocationDelegate locationDelegate;

    /** Adapter of data */
    private PointOfInterestAdapter pointOfInterestAdapter;

    /** Google map object */
    private GoogleMap map;

    /** View mapView */
    private MapView mapView;

    /** Delegate managing marker on map */
    private MarkersDelegate markersDelegate;

    /** Delegate managing bottom sheets */
    private BottomSheetsDelegate bottomSheetsDelegate;

    /** Search view */
    private FloatingSearchView floatingSearchView;

    /** Snackbar needing permission */
    @Nullable
    private Snackbar permissionSnackbar;

    /** To know if internet is here */
    private boolean isConnected;

    // inherit Method

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Connectivity is checked once per view creation; it picks the layout here and the setup
        // branch in onViewCreated, and a later change of connection has no effect until the view
        // is created again.
        isConnected = NetworkUtils.isConnected(getContext());

        // The empty-state layout has no mapView or floating_search_view, which is why the
        // connected setup must never run on it.
        return isConnected ? inflater.inflate(R.layout.fragment_maps, container, false) : inflater.inflate(EmptyStateDelegate.getEmptyStateLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isConnected) {
            // A retained instance keeps its fields across configuration changes, which is why the
            // init methods below reuse an existing adapter, location delegate or markers delegate
            // instead of creating new ones.
            setRetainInstance(true);

            // Order matters: the adapter must exist before initBottomSheetsDelegate, which takes
            // it in its constructor, and the bottom sheets delegate must exist before the map
            // callbacks can fire.
            bindView(view);
            initSearchView();
            initPointOfInterestAdapter();
            initLocationDelegate();
            initBottomSheetsDelegate(view);
            initMap(savedInstanceState);
        } else {
            // On a first offline creation the delegates are still null; hideBottomSheetAnchored
            // checks each of them before use.
            hideBottomSheetAnchored();
            EmptyStateDelegate.initEmptyState(view, R.string.no_connection, R.string.internet_access_needed, R.drawable.ic_maps_no_internet);
        }
    }

    // Internal logic

    private void initBottomSheetsDelegate(View view) {
        // A new delegate is built for each view because it is bound to the views of this layout.
        bottomSheetsDelegate = new BottomSheetsDelegate(view, pointOfInterestAdapter, this);

        @SuppressWarnings("ConstantConditions")
        final FullscreenFragment fragmentAnchored = ((GAKHomeActivity) getActivity()).getFullscreenFragment(BottomSheetAnchoredFragment.class);

        if (fragmentAnchored != null) {
            bottomSheetsDelegate.setBottomSheetAnchoredFragment(fragmentAnchored);
        }
    }

    private void initLocationDelegate() {
        // Reusing the delegate keeps its last known location on a retained instance; setFragment
        // rebinds it to this fragment.
        if (locationDelegate == null) {
            locationDelegate = new LocationDelegate(this);
        } else {
            locationDelegate.setFragment(this);
        }
    }

    /** Bind view instances to fields */
    private void bindView(View view) {
        mapView = view.findViewById(R.id.mapView);
        floatingSearchView = view.findViewById(R.id.floating_search_view);
    }

    private void initSearchView() {
        floatingSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {
                // Only reacts when the text length jumps by two or more at once, such as the query
                // being cleared: "cafe" to "" differs by 4 and reloads, while typing "caf" to
                // "cafe" differs by 1 and does nothing.
                if (Math.abs(oldQuery.length() - newQuery.length()) >= 2) {
                    bottomSheetsDelegate.hideBottomSheets();
                    floatingSearchView.hideProgress();
                    hideBottomSheetAnchored();
                    // The retriever keeps the search text in static state, so it is reset here
                    // before the reload around the last known location.
                    PointOfInterestRetriever.setSearchRequest("");
                    startRetrievingData();
                }
            }
        });

        floatingSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
            }

            @Override
            public void onSearchAction(String currentQuery) {
                // Moves to the user's position at search zoom 11 when known, otherwise back to the
                // initial wide view at zoom 5.
                if (locationDelegate.getLastKnownLocation() != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationDelegate.getLastKnownLocation().getLatitude(), locationDelegate.getLastKnownLocation().getLongitude()), MAP_SEARCH_ZOOM));
                } else {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(MAP_INITIAL_LOCATION, MAP_INITIAL_ZOOM));
                }

                hideBottomSheetAnchored();
                bottomSheetsDelegate.showBottomSheetListForNewSearch();
                // The query is stored before retrieval because startRetrievingData passes no text;
                // the retriever reads it from its own state.
                PointOfInterestRetriever.setSearchRequest(currentQuery);
                startRetrievingData();
            }
        });
    }

    /** Init Adapter of point of interest data */
    private void initPointOfInterestAdapter() {
        if (pointOfInterestAdapter == null) {
            // Created once per fragment instance, so on a retained instance the adapter and its
            // retrieved data survive a new view and are redrawn as markers by
            // showPointOfInterests.
            pointOfInterestAdapter = new PointOfInterestAdapter(getContext(), buildViewHolderListener());
        }
    }

    private ViewHolderListener buildViewHolderListener() {
        return new ViewHolderListener() {
            @Override
            public void onClickViewHolder(int position) {
                // The position comes from the clicked list row; the map then jumps to that point
                // at zoom 15.5 and the markers delegate marks its marker as the active one.
                final PointOfInterest pointOfInterest = pointOfInterestAdapter.getPointOfInterestAt(position);
                showBottomSheetAnchored(pointOfInterest);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(pointOfInterest.getPosition(), MAP_LOCATE_ZOOM));
                markersDelegate.onClusterItemClick(pointOfInterest);
            }
        };
    }

    /** Load map */
    protected void initMap(@Nullable final Bundle savedInstanceState) {
        // onSaveInstanceState nests the map view state under its own key; without it, the whole
        // bundle, possibly null, is passed on.
        Bundle mapViewSavedInstanceState = savedInstanceState != null ? savedInstanceState.getBundle(MAP_VIEW_SAVE_STATE) : null;
        if (mapViewSavedInstanceState != null) {
            mapView.onCreate(mapViewSavedInstanceState);
        } else {
            mapView.onCreate(savedInstanceState);
        }
        // The map arrives asynchronously, so every use of the map field before this callback sees
        // null.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                loadMap(googleMap, savedInstanceState);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The map view state is kept in its own bundle
        if (mapView != null) {
            // The copy gives the map view its own bundle to write into, kept apart from the
            // fragment state stored alongside it.
            Bundle mapViewSaveState = new Bundle(outState);
            mapView.onSaveInstanceState(mapViewSaveState);
            outState.putBundle(MAP_VIEW_SAVE_STATE, mapViewSaveState);
        }

        super.onSaveInstanceState(outState);

        // After super, the delegates and the retriever add their own entries to the same outState,
        // and onViewStateRestored reads them back in the same way.
        if (bottomSheetsDelegate != null) {
            bottomSheetsDelegate.saveInstanceState(outState);
        }

        if (markersDelegate != null) {
            markersDelegate.onSaveInstanceState(outState);
        }

        PointOfInterestRetriever.saveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (bottomSheetsDelegate != null) {
            bottomSheetsDelegate.restoreInstanceState(savedInstanceState);
        }

        if (markersDelegate != null) {
            markersDelegate.onRestoreInstanceState(savedInstanceState);
        }

        // Restored even when offline, since the retriever's state does not depend on this view.
        PointOfInterestRetriever.restoreInstanceState(savedInstanceState);
    }

    protected void loadMap(GoogleMap googleMap, Bundle savedInstanceState) {
        // Assigned first because every helper called below reads the field.
        map = googleMap;
        if (map != null) {
            askForLocationIfNeeded();
            setMapUi(savedInstanceState);
            // The markers delegate must exist before showPointOfInterests, which adds markers
            // through it.
            initMarkerDelegate();
            showPointOfInterests();
            // Top padding shifts the map's controls and camera centre down by the configured
            // dimension.
            map.setPadding(0, (int) getResources().getDimension(R.dimen.map_padding_top), 0, 0);
            // The map view is resumed here because onResume skips it while the map is still null.
            mapView.onResume();
        } else {
            Toast.makeText(getActivity(), "Error - Map was null!!", Toast.LENGTH_SHORT).show();
        }
    }

    private void setMapUi(Bundle savedInstanceState) {
        // The initial camera is set only on a fresh start; after a restore the map view's saved
        // state keeps the previous camera.
        if (savedInstanceState == null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(MAP_INITIAL_LOCATION, MAP_INITIAL_ZOOM));
            map.getUiSettings().setMapToolbarEnabled(false);
        }
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on the map closes any detail sheet and falls back to the summary sheet.
                hideBottomSheetAnchored();
                bottomSheetsDelegate.showBottomSheetSummary();
            }
        });
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (markersDelegate != null) {
                    markersDelegate.onCameraIdle();
                }

                // Queries around the camera centre only when zoomed closer than 11 or when the
                // user location is known: at zoom 5 with no location nothing is loaded, at zoom 12
                // the centre is queried.
                if (map.getCameraPosition().zoom > MAP_SEARCH_ZOOM || locationDelegate.getLastKnownLocation() != null) {
                    // The provider string only labels this Location built from the camera target.
                    Location location = new Location("camera");
                    location.setLatitude(map.getCameraPosition().target.latitude);
                    location.setLongitude(map.getCameraPosition().target.longitude);

                    PointOfInterestRetriever.queryPointOfInterests(MapsFragment.this, pointOfInterestAdapter, location, map, floatingSearchView);
                }
            }
        });
    }

    private void initMarkerDelegate() {
        if (markersDelegate == null) {
            // On a retained instance the existing delegate is rebound to the new map and a fresh
            // listener.
            markersDelegate = new MarkersDelegate(getContext(), map, buildMarkerListener());
        } else {
            markersDelegate.init(getContext(), map, buildMarkerListener());
        }
    }

    private void startRetrievingData() {
        // Passes the last known location, which is null until a fix or restore provides one.
        PointOfInterestRetriever.queryPointOfInterests(this, pointOfInterestAdapter, locationDelegate.getLastKnownLocation(), map, floatingSearchView);
    }

    /** Listener bind to MarkersDelegate */
    protected MarkersDelegate.MarkerListener<PointOfInterest> buildMarkerListener() {
        return new MarkersDelegate.MarkerListener<PointOfInterest>() {
            @Override
            public void onMarkerClick(PointOfInterest pointOfInterest) {
                showBottomSheetAnchored(pointOfInterest);
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only request code 20 is handled; any other code falls through to default and is
            // ignored.
            case 20:
                // If request is cancelled, the result arrays are empty
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant the location client is built and the my-location layer shown, and
                    // any earlier refusal snackbar is dismissed.
                    locationDelegate.buildGoogleApiClientIfNeeded();
                    showUiLocation();
                    if (permissionSnackbar != null) {
                        permissionSnackbar.dismiss();
                    }
                } else {
                    // An indefinite snackbar stays until dismissed; its action opens the app's
                    // details screen so the permission can be granted there.
                    permissionSnackbar = Snackbar.make(mapView, R.string.location_permission_refused, Snackbar.LENGTH_INDEFINITE);
                    permissionSnackbar.setAction(R.string.permission_access, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PermissionsUtils.startInstalledAppDetailsActivity(getContext());
                        }
                    });
                    permissionSnackbar.show();
                }
                break;
            default:
                // nothing to do here
        }
    }

    private void askForLocationIfNeeded() {
        // Runs only while no location is known, and only acts when permission is already granted;
        // it does not request the permission itself.
        if (locationDelegate.getLastKnownLocation() == null) {
            boolean locationPermissionGranted = locationDelegate.isLocationPermissionGranted();
            if (locationPermissionGranted) {
                locationDelegate.buildGoogleApiClientIfNeeded();
                showUiLocation();
            }
        }
    }

    private void showUiLocation() {
        map.getUiSettings().setMyLocationButtonEnabled(true);
        // Called only after a permission check or grant, since the my-location layer needs
        // location permission.
        map.setMyLocationEnabled(true);
    }

    private void showBottomSheetAnchored(PointOfInterest pointOfInterest) {
        centerMap(pointOfInterest.getPosition());

        // The detail fragment is added only if it is not already on top, so repeated taps on
        // markers reuse one fragment.
        if (!bottomSheetsDelegate.hasBottomSheetAnchoredFragmentOnTop()) {
            GAKHomeActivity homeActivity = (GAKHomeActivity) getActivity();
            homeActivity.addFullscreenFragment(MapsFragment.this, BottomSheetAnchoredFragment.class, null);
        }
       bottomSheetsDelegate.showBottomSheetAnchored(pointOfInterest.getId(), locationDelegate.getLastKnownLocation());
    }

    private void hideBottomSheetAnchored() {
        // The activity can be null while the fragment is detached, and each delegate may still be
        // null before setup or offline.
        GAKHomeActivity homeActivity = (GAKHomeActivity) getActivity();
        if (homeActivity != null) {
            homeActivity.popAllFullscreenFragments();
        }

        if (bottomSheetsDelegate != null) {
            bottomSheetsDelegate.resetBottomSheetAnchoredFragment();
        }

        if (markersDelegate != null) {
            markersDelegate.resetActiveMarker();
        }
    }

    private void centerMap(LatLng position) {
        map.animateCamera(CameraUpdateFactory.newLatLng(position));
    }

    private void centerMapWithZoom(LatLng position) {
        // Unlike centerMap, which keeps the current zoom, this also zooms in to 15.5.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, MAP_LOCATE_ZOOM));
    }

    // LocationListener callback

    @Override
    public void onLocationChanged(Location location) {
        // Updates stop after the first fix, so each request yields one location that centres the
        // map and drives one retrieval.
        locationDelegate.stopLocationUpdates();

        // Update last known location
        locationDelegate.updateLastKnownLocation(location);

        // Center map on user location
        centerMapWithZoom(new LatLng(location.getLatitude(), location.getLongitude()));

        // query data server
        startRetrievingData();
    }

    // Inherit callbacks

    /**
     * Hides the list or filter bottom sheet if one of them is shown.
     */
    @Override
    public boolean onBackPressed() {
        boolean result = false;
        // Consumes the back press only while the list or filter sheet is shown; in any other state
        // it returns false and leaves the press to the caller.
        if (bottomSheetsDelegate != null && (bottomSheetsDelegate.isBottomSheetListShown() || bottomSheetsDelegate.isBottomSheetFilterShown())) {
            bottomSheetsDelegate.hideBottomSheets();
            result = true;
        }
        return result;
    }

    /** Show PointOfInterest on maps */
    private void showPointOfInterests() {
        // Redraws markers from data the adapter kept, such as after the map is recreated for a
        // retained instance.
        if (pointOfInterestAdapter != null) {
            markersDelegate.addMarkers(pointOfInterestAdapter.getPointOfInterestsRetrieved());
        }
    }

    @Override
    public void onRetrieved(List<PointOfInterest> pointOfInterests, DiffUtil.DiffResult diffResult) {
        floatingSearchView.hideProgress();
        markersDelegate.addMarkers(pointOfInterests);
        // With the list visible, the new data is applied through the diff result; otherwise it is
        // only stored for when the list is shown.
        if (bottomSheetsDelegate.isBottomSheetListShown()) {
            pointOfInterestAdapter.swap(pointOfInterests, diffResult);
        } else {
            pointOfInterestAdapter.setPointOfInterestRetrieved(pointOfInterests);
        }

        bottomSheetsDelegate.showBottomSheetListIfNeeded();
    }

    @Override
    public void onRetrievedError() {
        floatingSearchView.hideProgress();
        Toast.makeText(getContext(), R.string.error_loading_poi, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map is null until ready; loadMap resumes the map view and asks for location then.
        if (mapView != null && map != null) {
            mapView.onResume();
            askForLocationIfNeeded();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location updates so no fix arrives while the fragment is paused.
        if (locationDelegate != null) {
            locationDelegate.stopLocationUpdates();
        }
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bottomSheetsDelegate != null) {
            // Drops the delegate's link to the detail fragment as this fragment ends.
            bottomSheetsDelegate.resetBottomSheetAnchoredFragment();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map view and its map end with the view, also when the retained fragment outlives it;
        // the next view's map is resumed by loadMap once ready.
        if (mapView != null) {
            mapView.onDestroy();
            // Cleared so onResume skips the map view until loadMap supplies the next map.
            map = null;
        }
    }

    // BelowFullscreenFragment (from GAKHomeActivity)

    /**
     * Set the activated {@link FullscreenFragment} which appears above the current {@link BelowFullscreenFragment}
     * @param fullscreenFragment the activated {@link FullscreenFragment}.
     */
    @Override
    public void setFullscreenFragment(FullscreenFragment fullscreenFragment) {
        // Called by the home activity when it attaches the detail fragment, linking it to the
        // bottom sheets delegate.
        bottomSheetsDelegate.setBottomSheetAnchoredFragment(fullscreenFragment);
    }

    /**
     * Inform the {@link BelowFullscreenFragment} that its child {@link FullscreenFragment} is destroyed.
     */
    @Override
    public void onFullscreenDestroyed() {
        // Closing the detail fragment clears the activity's fullscreen stack, the delegate's link
        // and the active marker.
        hideBottomSheetAnchored();
    }

    /** Applies the new filter: clears the current data and retrieves it again. */
    @Override
    public void onFilterApplied() {
        bottomSheetsDelegate.hideBottomSheets();
        // Old rows and markers are cleared first so results for the new filter do not mix with
        // earlier ones.
        pointOfInterestAdapter.clearData();
        markersDelegate.clearData();

        startRetrievingData();
    }
}
