/*
 * Registers itself with the LocationManager for GPS and network updates as soon as it is built,
 * keeps the newest fix from either provider and rebroadcasts it locally.
 */
package es.garbero.android.meparking;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Location updates from the GPS and network providers. Each fix is broadcast locally as
 * "myGPSevent" with the doubles "latitude" and "longitude".
 */
public class MyGps implements LocationListener {

	Context context = null;
	Location lastLocation = null;

	public MyGps(Context ctx) {
		context = ctx;
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// Updates come at most every 10000 ms and after 10 meters of movement; both providers
		// share this listener, so lastLocation is whichever reported last.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, this);
	}

	/**
	 * Null until the first fix.
	 */
	public Location GetLastLocation() {
		return lastLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Stored before the broadcast, so a receiver calling GetLastLocation sees this same fix.
		lastLocation = location;
		Intent i = new Intent("myGPSevent");
		i.putExtra("latitude", location.getLatitude());
		i.putExtra("longitude", location.getLongitude());
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
