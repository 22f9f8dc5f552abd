/*
 * Looks up a last known location once, in the constructor. It tries the network provider before
 * GPS and stops at the first one that has a fix. canGetLocation records that some provider is
 * enabled even if neither had a stored fix; in that case latitude and longitude stay 0.0.
 * showSettingsAlert uses the kept context to offer the system location settings.
 */
package com.pridavio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the last known position from the network or GPS provider, whichever is enabled.
 */
public class GPSTracker {

	private final Context context;
	boolean canGetLocation;
	double latitude, longitude;

	public GPSTracker(Context context) {
		this.context = context;
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER,
				LocationManager.GPS_PROVIDER }) {
			if (manager != null && manager.isProviderEnabled(provider)) {
				canGetLocation = true;
				Location location = null;
				// Without location permission getLastKnownLocation throws SecurityException, which
				// is logged before the next provider is tried.
				try {
					location = manager.getLastKnownLocation(provider);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					return;
				}
			}
		}
	}

	/** Offers to open the location settings when no provider is enabled. */
	public void showSettingsAlert() {
		new AlertDialog.Builder(context).setTitle("GPS settings")
				.setMessage("GPS is not enabled. Do you want to go to the settings menu?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}
}
