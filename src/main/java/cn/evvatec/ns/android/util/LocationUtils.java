package cn.evvatec.ns.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public final class LocationUtils {
     
        static String TAG = "LocationUtils";
        /**
         * Set by getLocation; only the value "mobilephone" makes requestLocationUpdates register
         * for updates.
         */
        private static String provider="";
        /** The one listener for updates; asking again with it renews its request. */
        private static final LocationListener listener = new LogLocationListener();
        public static void requestLocationUpdates(Context ctx) {
                LogUtils.debug(TAG, provider);
                if(provider.equals("mobilephone")){
                	LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                	// Zero minimum time and distance, with the same listener on each call.
                	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
                	
                }
                
        }
         
        public static Location getLocation(Context ctx, String providerName) {
                provider=providerName;
                LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                // Only the network provider is queried, whatever providerName says; providerName
                // only decides whether updates are requested on a miss.
                Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                        LogUtils.debug(TAG, "lm-->" + location.toString());
                } else {
                        // With no cached fix, updates are requested so a later call may find one;
                        // this call still returns null.
                        requestLocationUpdates(ctx);
                }
                return location;
        }
}
