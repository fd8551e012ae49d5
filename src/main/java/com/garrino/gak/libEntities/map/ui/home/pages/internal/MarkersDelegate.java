/*
 * Connects a clustering ClusterManager and a PointOfInterestRenderer to a GoogleMap, then forwards
 * item lists, clicks, camera idle and state saving to them. The manager is built first, because
 * the renderer takes it in its constructor. The renderer must then be set on the manager before
 * marker clicks are routed. init can run again; it builds a new manager and renderer but carries
 * the previous renderer's active point over and re-marks it.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garrino.gak.libEntities.map.ui.home.pages.internal.model.PointOfInterest;
import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;

import java.util.List;

public class MarkersDelegate
{
	private PointOfInterestRenderer clusterRenderer;
	private ClusterManager<PointOfInterest> clusterManager;

	public MarkersDelegate(Context context, GoogleMap map, MarkerListener<PointOfInterest> markerListener)
	{
		init(context, map, markerListener);
	}

	public void init(Context context, GoogleMap map, MarkerListener<PointOfInterest> markerListener)
	{
		buildClusterManager(context, map);
		buildClusterRenderer(context, map, markerListener);
		initClusterManager(map);
		// On the first init there is no active point, so this does nothing. If the active marker
		// is not yet rendered, getMarker gives null and the renderer skips the restyle.
		clusterRenderer.syncActiveMarker();
	}

	private void buildClusterManager(Context context, GoogleMap map)
	{
		clusterManager = new ClusterManager<>(context, map);
	}

	private void buildClusterRenderer(Context context, GoogleMap map, MarkerListener<PointOfInterest> markerListener)
	{
		PointOfInterest activePoi = null;

		// On the first call the renderer is null, so no active point carries over.
		if (clusterRenderer != null)
		{
			activePoi = clusterRenderer.getActivePoi();
		}

		clusterRenderer = new PointOfInterestRenderer(context, map, clusterManager, markerListener);
		clusterRenderer.setActivePoi(activePoi);
	}

	private void initClusterManager(GoogleMap map)
	{
		clusterManager.setRenderer(clusterRenderer);
		clusterManager.setOnClusterItemClickListener(clusterRenderer);

		// Marker clicks go to the manager, which dispatches item clicks to the renderer registered
		// above.
		map.setOnMarkerClickListener(clusterManager);
	}

	public void addMarkers(List<PointOfInterest> pointOfInterests)
	{
		// Clearing before adding makes this a replacement, so repeated calls do not stack
		// duplicate items; cluster() then re-renders.
		clusterManager.clearItems();
		clusterManager.addItems(pointOfInterests);
		clusterManager.cluster();
	}

	public void clearData()
	{
		// This does not call cluster(), unlike addMarkers.
		clusterManager.clearItems();
	}

	public void onClusterItemClick(PointOfInterest pointOfInterest)
	{
		clusterRenderer.onClusterItemClick(pointOfInterest);
	}

	public void onSaveInstanceState(Bundle outState)
	{
		clusterRenderer.onSaveInstanceState(outState);
	}

	public void onRestoreInstanceState(@Nullable Bundle savedInstanceState)
	{
		clusterRenderer.onRestoreInstanceState(savedInstanceState);
	}

	public void resetActiveMarker()
	{
		clusterRenderer.resetActivePoi();
	}

	public void onCameraIdle()
	{
		// The manager is registered here only as the marker click listener, so camera idle must be
		// forwarded for it to recluster.
		clusterManager.onCameraIdle();
	}

	public interface MarkerListener<T>
	{
		void onMarkerClick(T pointOfInterest);
	}
}
