package info.syviren.weatheralarmspro.weather;

import android.content.Context;

import info.syviren.weatheralarmspro.gps.LocationHelper;
import info.syviren.weatheralarmspro.location.GeoLocation;
import info.syviren.weatheralarmspro.settings.WeatherPrefs;

/**
 * Ubicación para la que se consulta el tiempo, según el modo de ubicación elegido.
 */
public class LocationResolver {

    /**
     * Obtiene la localidad guardada en el modo 1 (manual) o la última posición GPS en el modo 0,
     * con el nombre "GPS" que la aplicación da a sus descargas por GPS.
     * Si no hay ninguna se retorna null.
     */
    public static GeoLocation getCurrentLocation(Context context) {
        if (WeatherPrefs.getLocationMode() == 1)
            return WeatherPrefs.getSavedLocation();
        // Any other mode returns null, the same as having no saved place or no fix.
        if (WeatherPrefs.getLocationMode() == 0) {
            GeoLocation location = LocationHelper.getLastKnownGeoLocation(context);
            // The address is set only when a fix exists, because the helper can return null.
            if (location != null)
                location.setAddress("GPS");
            return location;
        }
        return null;
    }
}
