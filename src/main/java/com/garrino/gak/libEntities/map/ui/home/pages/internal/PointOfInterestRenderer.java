/*
 * Draws point-of-interest markers for the clustering library. One active point gets its own icon,
 * anchor and full alpha, and every other item gets the inactive pin. The active point is compared
 * by getId. When a rendered item matches, the field is replaced with that item, which turns the
 * id-only stub from onRestoreInstanceState into the real object. onClusterItemClick restyles the
 * old and new markers and then reports the click to the listener; only the id is saved to a
 * Bundle.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import com.garrino.gak.libEntities.map.ui.home.pages.internal.model.PointOfInterest;
import com.garrino.genericak.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class PointOfInterestRenderer extends DefaultClusterRenderer<PointOfInterest> implements ClusterManager.OnClusterItemClickListener<PointOfInterest>
{
	// Active POI keys
	private static final String ACTIVE_POI_ID = "ACTIVE_POI_ID";

	// Pins configuration
	private static final float INACTIVE_PIN_ALPHA = 0.85f;
	/**
	 * The anchor is a fraction of the icon's width and height; 0.5, 0.5 centers the inactive icon
	 * on the position.
	 */
	private static final float INACTIVE_PIN_ANCHOR_X = 0.5f;
	private static final float INACTIVE_PIN_ANCHOR_Y = 0.5f;

	private static final float ACTIVE_PIN_ALPHA = 1.0f;
	private static final float ACTIVE_PIN_ANCHOR_X = 0.5f;
	/**
	 * With 0.85 on y, the point 85% down the icon sits on the location.
	 */
	private static final float ACTIVE_PIN_ANCHOR_Y = 0.85f;

	/**
	 * After restore, this can be a stub that holds only an id until a matching item is rendered.
	 */
	private PointOfInterest activePoi;
	private MarkersDelegate.MarkerListener<PointOfInterest> markerListener;

	public PointOfInterestRenderer(Context context, GoogleMap map, ClusterManager<PointOfInterest> clusterManager, MarkersDelegate.MarkerListener<PointOfInterest> markerListener)
	{
		super(context, map, clusterManager);
		this.markerListener = markerListener;
	}

	@Override
	protected void onBeforeClusterItemRendered(PointOfInterest poi, MarkerOptions markerOptions)
	{
		// This styles the options before the marker exists, so a new marker first appears already
		// active or inactive.
		if (activePoi != null && activePoi.getId() == poi.getId())
		{
			setActive(markerOptions);
			activePoi = poi;
		}
		else
		{
			setInactive(markerOptions);
		}
	}

	@Override
	protected void onClusterItemRendered(PointOfInterest poi, Marker marker)
	{
		// The poi null check covers the result of getClusterItem in onClusterItemClick when the
		// clicked marker is not an item marker.
		if (activePoi != null && poi != null && activePoi.getId() == poi.getId())
		{
			setActive(marker);
			activePoi = poi;
		}
		else
		{
			setInactive(marker);
		}
	}

	private MarkerOptions setInactive(MarkerOptions markerOptions)
	{
		return markerOptions
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_inactive_poi))
				.anchor(INACTIVE_PIN_ANCHOR_X, INACTIVE_PIN_ANCHOR_Y)
				.alpha(INACTIVE_PIN_ALPHA);
	}

	private MarkerOptions setActive(MarkerOptions markerOptions)
	{
		return markerOptions
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_active_poi))
				.anchor(ACTIVE_PIN_ANCHOR_X, ACTIVE_PIN_ANCHOR_Y)
				.alpha(ACTIVE_PIN_ALPHA);
	}

	private void setActive(Marker marker)
	{
		updateMarkerAppearance(marker, R.drawable.ic_active_poi, ACTIVE_PIN_ANCHOR_X, ACTIVE_PIN_ANCHOR_Y, ACTIVE_PIN_ALPHA);
	}

	private void setInactive(Marker marker)
	{
		updateMarkerAppearance(marker, R.drawable.ic_inactive_poi, INACTIVE_PIN_ANCHOR_X, INACTIVE_PIN_ANCHOR_Y, INACTIVE_PIN_ALPHA);
	}

	private void updateMarkerAppearance(Marker marker, @DrawableRes int drawableId, float anchorPinX, float anchorPinY, float pinAlpha)
	{
		// getMarker gives null for items that are inside a cluster or not rendered, and those are
		// skipped.
		if (marker != null)
		{
			marker.setIcon(BitmapDescriptorFactory.fromResource(drawableId));
			marker.setAnchor(anchorPinX, anchorPinY);
			marker.setAlpha(pinAlpha);
		}
	}

	public void syncActiveMarker()
	{
		if (activePoi != null)
		{
			Marker marker = getMarker(activePoi);
			setActive(marker);
		}
	}

	@Override
	public boolean onClusterItemClick(PointOfInterest pointOfInterest)
	{
		// The old point and both markers are captured before activePoi changes, because the
		// restyle below compares against the new value.
		PointOfInterest oldActivePoi = activePoi;
		Marker oldActiveMarker = getMarker(oldActivePoi);
		Marker newMarker = getMarker(pointOfInterest);

		activePoi = pointOfInterest;

		if (oldActivePoi != null && oldActiveMarker != null)
		{
			// Since activePoi now holds the clicked item, the old marker no longer matches and
			// turns inactive, unless the same item was clicked again.
			onClusterItemRendered(oldActivePoi, oldActiveMarker);
		}

		onClusterItemRendered(getClusterItem(newMarker), newMarker);

		markerListener.onMarkerClick(pointOfInterest);

		// Returning true consumes the click, so the map's default marker click handling does not
		// run.
		return true;
	}

	public void onSaveInstanceState(Bundle outState)
	{
		if (activePoi != null)
		{
			// Nothing is saved when no point is active, so a later restore leaves activePoi as it
			// is.
			outState.putInt(ACTIVE_POI_ID, activePoi.getId());
		}
	}

	public void onRestoreInstanceState(@Nullable Bundle savedInstanceState)
	{
		if (savedInstanceState != null && savedInstanceState.containsKey(ACTIVE_POI_ID))
		{
			// getInt yields 0 when the key is missing, so a stub is only made when an id was
			// saved.
			int activePoiId = savedInstanceState.getInt(ACTIVE_POI_ID);
			// The stub carries only the id, which is enough for the id comparisons in the render
			// callbacks.
			activePoi = new PointOfInterest.Builder().id(activePoiId).build();
		}
	}

	public PointOfInterest getActivePoi()
	{
		return activePoi;
	}

	public void setActivePoi(PointOfInterest activePoi)
	{
		this.activePoi = activePoi;
	}

	public void resetActivePoi()
	{
		// The marker is restyled while activePoi still refers to it; it is cleared only
		// afterwards.
		setInactive(getMarker(activePoi));
		activePoi = null;
	}
}
