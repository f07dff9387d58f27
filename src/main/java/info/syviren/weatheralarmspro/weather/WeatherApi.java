package info.syviren.weatheralarmspro.weather;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import info.syviren.weatheralarmspro.settings.WeatherPrefs;

/**
 * Direcciones de los servicios de tiempo (OpenWeatherMap) y de mapas (geocodificación y
 * autocompletado). La dirección base de cada servicio se puede cambiar con las propiedades del
 * sistema "weather.service.url" y "maps.service.url"; por defecto son los servicios reales.
 */
public class WeatherApi {

    /**
     * API Keys de OpenWeatherMap entre las que WeatherPrefs elige una en el primer arranque. Es un
     * texto de ejemplo: la clave real se pone aquí antes de compilar.
     */
    public static final String[] apiKeys = { "YOUR_OPENWEATHERMAP_API_KEY" };

    /**
     * Obtiene la dirección base del servicio del tiempo.
     */
    public static String weatherServiceUrl() {
        // The property is read on every call, so setting it at run time affects the next request.
        return System.getProperty("weather.service.url", "https://api.openweathermap.org");
    }

    /**
     * Obtiene la dirección base del servicio de mapas.
     */
    public static String mapsServiceUrl() {
        return System.getProperty("maps.service.url", "https://maps.googleapis.com");
    }

    /**
     * Obtiene la URL de la previsión cada 3 horas de unas coordenadas.
     */
    public static String buildForecastUrl(String lat, String lon) {
        // lat and lon are inserted as given, without URL encoding, so they must already be plain
        // decimal text such as "10.0".
        return weatherServiceUrl() + "/data/2.5/forecast?lat=" + lat + "&lon=" + lon + "&appid=" + WeatherPrefs.getApiKey();
    }

    /**
     * Obtiene la URL del tiempo actual de unas coordenadas.
     */
    public static String buildCurrentWeatherUrl(String lat, String lon) {
        // This builds the same query as the forecast URL; only the path differs.
        return weatherServiceUrl() + "/data/2.5/weather?lat=" + lat + "&lon=" + lon + "&appid=" + WeatherPrefs.getApiKey();
    }

    /**
     * Abre el flujo de lectura de la URL indicada; una respuesta de error lanza IOException.
     */
    public static InputStream openStream(String url) throws IOException {
        // The caller owns the returned stream and must close it.
        return new URL(url).openConnection().getInputStream();
    }
}
