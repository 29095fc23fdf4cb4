package app.location;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import app.util.Logger;

/**
 * The listener callbacks below are empty. Position values come only from the getLastKnownLocation
 * reads in startLocationUpdates.
 */
public class LocationService extends Service implements LocationListener {

	private final Context context;

	Location lastLocation; // location

	/**
	 * Stays 0.0 until a last known location is read, so callers cannot tell 0.0 from no fix.
	 */
	double latitude; // latitude

	double longitude; // longitude

	// Declaring a Location Manager
	protected LocationManager locationManager;

	/**
	 * The context must be assigned before startLocationUpdates runs, because that method reads it.
	 */
	public LocationService(Context context) {
		this.context = context;
		startLocationUpdates();
	}

	/**
	 * Refreshes from lastLocation when one exists; otherwise returns the cached value, which is
	 * 0.0 if nothing was ever read.
	 */
	public double getLatitude() {
		if (this.lastLocation != null) {
			latitude = lastLocation.getLatitude();
		}
		// return latitude
		return latitude;
	}

	/**
	 * Requests location updates and reads the last known location,
	 * from the network provider first and from GPS if that gave none.
	 * */

	public void startLocationUpdates() {
		try {
			locationManager = (LocationManager) this.context.getSystemService(LOCATION_SERVICE);

			// getting GPS status
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// When both providers are disabled, nothing is requested and lastLocation stays null.
			if (isGPSEnabled || isNetworkEnabled) {
				// get the latitude and longitude
				// First get location from Network Provider
				int finePermission = ContextCompat.checkSelfPermission(context
					,Manifest.permission.ACCESS_FINE_LOCATION);
				int coarsePermission = ContextCompat.checkSelfPermission(context
					,Manifest.permission.ACCESS_COARSE_LOCATION);
				// Either fine or coarse (approximate) permission is enough. If both are missing, no
				// updates are requested and nothing is thrown.
				if(finePermission == PackageManager.PERMISSION_GRANTED || coarsePermission == PackageManager.PERMISSION_GRANTED) {
					if (isNetworkEnabled) {
						// 1000*60 = 60000 ms minimum time and 10 m minimum distance between
						// updates.
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000*60, 10, this);
						if (locationManager != null) {
							lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							if (lastLocation != null) {
								latitude = lastLocation.getLatitude();
								longitude = lastLocation.getLongitude();
							}
						}
					}
					// if GPS Enabled get lat/long using GPS Services
					if (isGPSEnabled && lastLocation == null) {
						// GPS is requested only when the network provider gave no last known
						// location.
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000*60, 10, this);
						if (locationManager != null) {
							lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (lastLocation != null) {
								latitude = lastLocation.getLatitude();
								longitude = lastLocation.getLongitude();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a SecurityException, is only logged, and the fields keep
			// their earlier values.
			Logger.logError("GpsTracker", "metaldetector", e);
		}
	}

	/**
	 * Removes the update requests that startLocationUpdates made for this listener.
	 */
	public void stopLocationUpdates() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	/**
	 * Function to get longitude
	 * */

	public double getLongitude() {
		// return longitude
		if (this.lastLocation != null) {
			longitude = lastLocation.getLongitude();
		}
		return longitude;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
