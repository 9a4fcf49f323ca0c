/*
 * Location listener that only logs the name of each callback under LocationUtils' tag; it does not
 * read or store the location, provider, status or extras it receives.
 */
package cn.evvatec.ns.android.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class LogLocationListener implements LocationListener {

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		LogUtils.debug(LocationUtils.TAG, "onStatusChanged");

	}

	@Override
	public void onProviderEnabled(String provider) {
		LogUtils.debug(LocationUtils.TAG, "onProviderEnabled");

	}

	@Override
	public void onProviderDisabled(String provider) {
		LogUtils.debug(LocationUtils.TAG, "onProviderDisabled");

	}

	@Override
	public void onLocationChanged(Location location) {
		LogUtils.debug(LocationUtils.TAG, "onLocationChanged");

	}

}
