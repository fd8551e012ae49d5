/*
 * Connects a Google Play services client for the fragment. Once connected, and if location
 * permission is granted, it asks the fused provider for balanced-power updates every 1000 ms.
 * Updates go to the fragment itself, which must implement LocationListener because it is cast on
 * both request and removal. updateLastKnownLocation keeps a new fix only if it is more than 10
 * meters from the stored one. stopLocationUpdates removes updates and disconnects, and
 * buildGoogleApiClientIfNeeded later reconnects the same client.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.garrino.genericak.R;
import com.garrino.genericak.utils.GAKPermissionsUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationDelegate implements GoogleApiClient.ConnectionCallbacks
									   , GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Replaceable through setFragment. It supplies the client's context, the permission check and
	 * the location listener.
	 */
	private Fragment           fragment;
	private GoogleApiClient    googleApiClient;
	private LocationRequest    locationRequest;
	private Location           lastKnownLocation;

	public LocationDelegate(Fragment fragment)
	{
		this.fragment = fragment;
	}

	public void setFragment(Fragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * Synchronized so two callers cannot each build and connect a separate client.
	 */
	public synchronized void buildGoogleApiClientIfNeeded()
	{
		if (googleApiClient == null)
		{
			googleApiClient = new GoogleApiClient.Builder(fragment.getContext())
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();

			googleApiClient.connect();
		}
		else if (!googleApiClient.isConnected())
		{
			// The client already exists but is disconnected, for example after
			// stopLocationUpdates, so it is reconnected rather than rebuilt.
			googleApiClient.connect();
		}
	}

	@Override
	public void onConnected(@Nullable Bundle bundle)
	{
		// A fresh request is built on every connection, so later changes here apply on the next
		// connect.
		locationRequest = new LocationRequest();
		locationRequest.setInterval(1000);
		locationRequest.setFastestInterval(1000);
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

		// When this returns false, no updates are requested for this connection.
		if (isLocationPermissionGranted())
		{
			requestLocationUpdates();
		}
	}

	public boolean isLocationPermissionGranted()
	{
		return GAKPermissionsUtils.requestLocationPermissions(fragment, R.string.location_permission_explanation);
	}

	private void requestLocationUpdates()
	{
		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, (LocationListener) fragment);
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
	{
	}

	public void updateLastKnownLocation(Location location)
	{
		// distanceTo is in meters and measures from the stored fix, not the previous callback. A
		// fix 8 m away is ignored, and one 12 m away replaces it, so small moves add up until they
		// pass 10 m.
		if (lastKnownLocation == null || lastKnownLocation.distanceTo(location) > 10)
		{
			lastKnownLocation = location;
		}
	}

	public void stopLocationUpdates()
	{
		// The guard makes this a no-op if the client was never built or is already disconnected.
		if (googleApiClient != null && googleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, (LocationListener) fragment);
			googleApiClient.disconnect();
		}
	}

	public Location getLastKnownLocation()
	{
		return lastKnownLocation;
	}
}
