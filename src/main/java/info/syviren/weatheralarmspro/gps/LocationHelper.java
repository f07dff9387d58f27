/*
 * Looks up the device's most accurate last known fix among the enabled providers and caches its
 * coordinates in WeatherPrefs. When no provider has a fix, it falls back to the cached
 * coordinates. The whole lookup runs only when the GPS provider is enabled and either fine or
 * coarse location permission is granted; otherwise the result is null. Coordinates travel as
 * strings in a GeoLocation whose address stays null.
 */
package info.syviren.weatheralarmspro.gps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

import info.syviren.weatheralarmspro.location.GeoLocation;
import info.syviren.weatheralarmspro.settings.WeatherPrefs;

public class LocationHelper {
	
	/**
	 * Reports only the GPS provider, even when network location is available.
	 */
	public static boolean isGpsEnabled(Context pContext){
		LocationManager lm = (LocationManager) pContext.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled( LocationManager.GPS_PROVIDER);
	}
	
    public static GeoLocation getLastKnownGeoLocation(Context pContext) {

        GeoLocation result = null;
        Location lastLocation = null;
        Location bestLocation = null;
    	
    	// The address stays null, and only latitude and longitude are filled below.
    	GeoLocation geoLocation = new GeoLocation(null,null,null);
        
        // Get the location manager
        LocationManager locationManager = (LocationManager) pContext.getSystemService(Context.LOCATION_SERVICE);
        
        // Only the GPS provider gates the lookup, yet every enabled provider is queried
        // afterwards. If GPS is off, null is returned without touching the cache.
        if (locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
        
        // Comprobramos los permisos de la app
        if (( android.support.v4.a.a_2.a(pContext,
    			android.Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED )
    			|| ( android.support.v4.a.a_2.a(pContext,
    			android.Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED )){
        
        // Keep the most accurate last known location of the enabled providers
        List<String> matchingProviders  = locationManager.getProviders(true);
        // A smaller accuracy value means a tighter fix. For example, a 12 m GPS fix beats a 40 m
        // network fix. On a tie the provider seen first is kept.
        for (String provider: matchingProviders) {
            lastLocation = locationManager.getLastKnownLocation(provider);
            if ((lastLocation != null) && ((bestLocation == null) || ((lastLocation.getAccuracy()) < (bestLocation.getAccuracy())))) {
            	bestLocation = lastLocation;
            }
        }
        
        // With no fix from any provider, the coordinates last stored in WeatherPrefs are returned
        // as they are.
        if(bestLocation == null) {
        	geoLocation.setLatitude(WeatherPrefs.getLastLatGps());
            geoLocation.setLongitude(WeatherPrefs.getLastLonGps());
            result = geoLocation;
        } else {
        	// The fix is cached first, so a later call with no fix can fall back to it.
        	// Concatenating with "" turns 40.4168 into "40.4168".
        	WeatherPrefs.setLastGpsCoords(pContext, bestLocation.getLatitude() + "", bestLocation.getLongitude() + "");
            geoLocation.setLatitude(bestLocation.getLatitude() + "");
            geoLocation.setLongitude(bestLocation.getLongitude() + "");
            result = geoLocation;
        }
           	
    	}
        
        }
        
    	// Null when GPS is disabled or neither location permission is granted, so callers must
    	// check for it.
    	return result;
    
    }
	
}
