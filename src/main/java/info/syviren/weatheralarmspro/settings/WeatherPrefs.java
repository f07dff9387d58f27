package info.syviren.weatheralarmspro.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import android.support.v7.d2.MainActivity;
import android.support.v7.d2.R;
import info.syviren.weatheralarmspro.location.GeoLocation;
import info.syviren.weatheralarmspro.weather.WeatherApi;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Clase que se encarga de la gestiĂ³n de las diversas preferencias de usuario.
 */
public class WeatherPrefs {
    // Fondo de pantalla.
    private static int background;
    // Estado del GPS.
    private static boolean gpsEnabled;
    // Unidades de temperatura.
    private static String tempUnit;
    // Unidades de viento.
    private static String windUnit;
    // Redondeo de temperatura.
    private static String tempRounding;
    // Ăšltima latitud tomada del GPS.
    private static String lastLatGps;
    // Ăšltima longitud tomada del GPS.
    private static String lastLonGps;
    // Para saber si los iconos son realistas o minimalistas.
    private static int iconType;
    // API Key de OpenWeatherMap.
    private static String apiKey;
    // Modo de ubicaciĂ³n.
    private static int locationMode;
    // Localidad guardada.
    private static String savedCity;
    // Latitud de la localidad guardada.
    private static String savedLatitude;
    // Longitud de la localidad guardada.
    private static String savedLongitude;
    // Alarmas activadas.
    private static boolean alarmsEnabled;
    // NĂºmero de horas de previsiĂ³n.
    private static int forecastHours;
    // Hora de consulta.
    private static String queryTime;
    // Tipo de sonido.
    private static int soundType;
    // Mostrar pantalla de presentaciĂ³n.
    private static boolean showIntro;

    /**
     * Obtiene la ubicaciĂ³n guardada. Si no hay ninguna se retorna null.
     */
    public static GeoLocation getSavedLocation() {
        // Depends only on savedCity. The coordinates may still hold "0" defaults or values from an
        // earlier location.
        GeoLocation location = null;

        if (savedCity != null)
            location = new GeoLocation(savedCity, savedLatitude, savedLongitude);

        return location;
    }

    /**
     * Aplica el fondo de pantalla indicado.
     *
     * @param background fondo de pantalla.
     * @param context    contexto de la aplicaciĂ³n.
     */
    public static void applyBackground(int background, Context context) {
        // With no background view this does nothing, and the chosen background is not recorded
        // either.
        if (MainActivity.backgroundImage != null) {
            Animation fade = AnimationUtils.loadAnimation(context, R.anim.fade_in_anim);
            MainActivity.backgroundImage.setAnimation(fade);
            // background is used as an index into BackgroundResources.backgroundDrawables. Any
            // value outside 0 to 6 throws ArrayIndexOutOfBoundsException.
            MainActivity.backgroundImage.setBackgroundResource(BackgroundResources.backgroundDrawables[background]);
            // Updates memory only. setBackground is what saves the choice.
            WeatherPrefs.background = background;
        }
    }

    /**
     * Carga las preferencias de la aplicaciĂ³n.
     *
     * @param context contexto de la aplicaciĂ³n.
     */
    public static void loadPreferences(Context context) {
        // tempUnit is non-null after any load, so it serves as the "already loaded" flag. Later
        // calls skip reading the file, and values changed through the setters stay in memory.
        if (tempUnit == null) {
            SharedPreferences prefs = context.getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE);
            background = prefs.getInt("background", 0);
            gpsEnabled = prefs.getBoolean("activadaLocalizacionGPS", false);
            tempUnit = prefs.getString("medidaTemp", "celsius");
            windUnit = prefs.getString("medidaViento", "m/s");
            // The rounding is stored as a format pattern. The default "%.1f" shows one decimal,
            // for example 21.37 as "21.4".
            tempRounding = prefs.getString("redondeoTemp", "%.1f");
            lastLatGps = prefs.getString("ultimaLatGPS", "0.0");
            lastLonGps = prefs.getString("ultimaLonGPS", "0.0");
            // Minimal icons (1) are the default, matching the type codes read by WeatherIcons.
            iconType = prefs.getInt("tipoIconos", 1);
            apiKey = prefs.getString("keyOpenWeatherMap", "");
            locationMode = prefs.getInt("modoUbicacion", 1);
            // A null default means no saved location. getSavedLocation relies on this.
            savedCity = prefs.getString("localidadGuardada", null);
            savedLatitude = prefs.getString("latitudGuardada", "0");
            savedLongitude = prefs.getString("longitudGuardada", "0");
            alarmsEnabled = prefs.getBoolean("alarmasActivadas", true);
            forecastHours = prefs.getInt("numeroHorasPrevision", 24);
            Calendar calendar = Calendar.getInstance();
            // When no query time is stored, the default is the current time formatted as HH:mm,
            // for example 07:05.
            queryTime = prefs.getString("horaConsulta", new SimpleDateFormat("HH:mm").format(calendar.getTime()));
            soundType = prefs.getInt("tipoSonido", 0);
            showIntro = prefs.getBoolean("mostrarPresentacion", true);

            // A missing "background" key marks a first run. Every default is then written out so
            // later loads read stored values.
            if (!prefs.contains("background")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("background", background);
                editor.putBoolean("activadaLocalizacionGPS", gpsEnabled);

                // The country of the default locale picks the first-run units. US gets fahrenheit
                // and mph, GB gets celsius and mph, and all others get celsius and km/h. This
                // overrides the values read above.
                if (Locale.getDefault().getCountry().equals("US")) {
                    tempUnit = "fahrenheit";
                    windUnit = "mph";
                } else {
                    tempUnit = "celsius";
                    if (Locale.getDefault().getCountry().equals("GB"))
                        windUnit = "mph";
                    else
                        windUnit = "km/h";
                }

                editor.putString("medidaTemp", tempUnit);
                editor.putString("medidaViento", windUnit);
                editor.putString("redondeoTemp", tempRounding);
                editor.putString("ultimaLatGPS", lastLatGps);
                editor.putString("ultimaLonGPS", lastLonGps);
                editor.putInt("tipoIconos", iconType);
                editor.putInt("modoUbicacion", locationMode);
                editor.putString("localidadGuardada", savedCity);
                editor.putString("latitudGuardada", savedLatitude);
                editor.putString("longitudGuardada", savedLongitude);
                editor.putBoolean("alarmasActivadas", alarmsEnabled);
                editor.putInt("numeroHorasPrevision", forecastHours);
                editor.putString("horaConsulta", queryTime);
                editor.putInt("tipoSonido", soundType);
                editor.putBoolean("mostrarPresentacion", showIntro);

                // Elegir API Key de OpenWeatherMap aleatoriamente.
                Random random = new Random();
                // The key is drawn once on first run and then saved, so it stays the same between
                // launches. nextInt throws if WeatherApi.apiKeys is empty.
                apiKey = WeatherApi.apiKeys[random.nextInt(WeatherApi.apiKeys.length)];
                editor.putString("keyOpenWeatherMap", apiKey);

                // commit writes synchronously, so the defaults are on disk before the background
                // is applied.
                editor.commit();

                // Aplicar el fondo de pantalla.
                applyBackground(background, context);
            }
        }
    }

    /**
     * Establece el nĂºmero de horas a mostrar en la previsiĂ³n.
     *
     * @param context     contexto de la aplicaciĂ³n.
     * @param forecastHours nĂºmero de horas a mostrar.
     */
    public static void setForecastHours(Context context, int forecastHours) {
        // Each setter updates the in-memory copy first, then persists it with a synchronous commit
        // to the same preferences file that loadPreferences reads.
        WeatherPrefs.forecastHours = forecastHours;
        SharedPreferences prefs = context.getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("numeroHorasPrevision", WeatherPrefs.forecastHours);
        editor.commit();
    }

    /**
     * Guarda la localidad indicada.
     *
     * @param context  contexto de la aplicaciĂ³n.
     * @param location localidad a guardar.
     */
    public static void setSavedLocation(Context context, GeoLocation location) {
        SharedPreferences prefs = context.getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Clearing writes null for the city but keeps the stored coordinates. Since the city
        // decides whether a location exists, the leftover coordinates are ignored.
        if (location == null) {
            editor.putString("localidadGuardada", null);
            savedCity = null;
        } else {
            // Coordinates are stored as strings exactly as GeoLocation returns them, with no
            // parsing or range check.
            editor.putString("localidadGuardada", location.getAddress());
            editor.putString("longitudGuardada", location.getLongitude());
            editor.putString("latitudGuardada", location.getLatitude());
            savedCity = location.getAddress();
            savedLatitude = location.getLatitude();
            savedLongitude = location.getLongitude();
        }

        editor.commit();
    }

    /**
     * Establece la hora de consulta.
     *
     * @param context   contexto de la aplicaciĂ³n.
     * @param queryTime hora de consulta.
     */
    public static void setQueryTime(Context context, String queryTime) {
        WeatherPrefs.queryTime = queryTime;
        SharedPreferences prefs = context.getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("horaConsulta", WeatherPrefs.queryTime);
        editor.commit();
    }

    /**
     * Establece la latitud y la longitud GPS indicadas.
     *
     * @param context contexto de la aplicaciĂ³n.
     * @param latitude  latitud GPS.
     * @param longitude longitud GPS.
     */
    public static void setLastGpsCoords(Context context, String latitude, String longitude) {
        WeatherPrefs.lastLatGps = latitude;
        WeatherPrefs.lastLonGps = longitude;

        SharedPreferences prefs = context.getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ultimaLatGPS", latitude);
        editor.putString("ultimaLonGPS", longitude);
        editor.commit();
    }

    /**
     * Asigna el valor de si mostrar la presentaciĂ³n de la aplicaciĂ³n.
     *
     * @param context   contexto de la aplicaciĂ³n.
     * @param showIntro mostrar la presentaciĂ³n de la aplicaciĂ³n.
     */
    public static void setShowIntro(Context context, boolean showIntro) {
        WeatherPrefs.showIntro = showIntro;
        SharedPreferences prefs = context.getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("mostrarPresentacion", WeatherPrefs.showIntro);
        editor.commit();
    }

    /**
     * Obtiene el tipo de sonido.
     */
    public static int getSoundType() {
        return soundType;
    }

    /**
     * Establece el fondo de pantalla.
     *
     * @param context    contexto de la aplicaciĂ³n.
     * @param background fondo de pantalla.
     */
    public static void setBackground(Context context, int background) {
        // Only saves the index. Nothing is redrawn here; applyBackground changes the view.
        WeatherPrefs.background = background;
        SharedPreferences prefs = context.getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("background", background);
        editor.commit();
    }

    /**
     * Establece el formato de temperatura.
     *
     * @param context     contexto de la aplicaciĂ³n.
     * @param tempRounding formato de temperatura.
     */
    public static void setTempRounding(Context context, String tempRounding) {
        // The value is expected to be a format pattern such as "%.1f", as in the default.
        WeatherPrefs.tempRounding = tempRounding;
        SharedPreferences prefs = context.getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("redondeoTemp", tempRounding);
        editor.commit();
    }

    /**
     * Establece el valor de si las alarmas estĂ¡n activadas.
     *
     * @param context         contexto de la aplicaciĂ³n.
     * @param alarmsEnabled alarmas activadas.
     */
    public static void setAlarmsEnabled(Context context, boolean alarmsEnabled) {
        WeatherPrefs.alarmsEnabled = alarmsEnabled;
        SharedPreferences prefs = context.getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("alarmasActivadas", WeatherPrefs.alarmsEnabled);
        editor.commit();
    }

    /**
     * Obtiene el modo de ubicaciĂ³n.
     */
    public static int getLocationMode() {
        return locationMode;
    }

    /**
     * Establece las unidades de temperatura.
     *
     * @param context  contexto de la aplicaciĂ³n.
     * @param tempUnit unidades de temperatura.
     */
    public static void setTempUnit(Context context, String tempUnit) {
        WeatherPrefs.tempUnit = tempUnit;
        SharedPreferences prefs = context.getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("medidaTemp", tempUnit);
        editor.commit();
    }

    /**
     * Establece el tipo de icono,
     *
     * @param context  contexto de la aplicaciĂ³n.
     * @param iconType tipo de icono.
     */
    public static void setIconType(Context context, int iconType) {
        // Only 0 and 1 select icon sets in WeatherIcons. Any other value makes every weather icon
        // fall back to the info icon.
        WeatherPrefs.iconType = iconType;
        SharedPreferences prefs = context.getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("tipoIconos", iconType);
        editor.commit();
    }

    /**
     * Obtiene el tipo de icono,
     */
    public static int getIconType() {
        return iconType;
    }

    /**
     * Establece las unidades de viento.
     *
     * @param context  contexto de la aplicaciĂ³n.
     * @param windUnit unidades de viento.
     */
    public static void setWindUnit(Context context, String windUnit) {
        WeatherPrefs.windUnit = windUnit;
        SharedPreferences prefs = context.getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("medidaViento", windUnit);
        editor.commit();
    }

    /**
     * Establece el modo de ubicaciĂ³n.
     *
     * @param context   contexto de la aplicaciĂ³n.
     * @param locationMode modo de ubicaciĂ³n.
     */
    public static void setLocationMode(Context context, int locationMode) {
        WeatherPrefs.locationMode = locationMode;
        SharedPreferences prefs = context.getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("modoUbicacion", locationMode);
        editor.commit();
    }

    /**
     * Obtiene la latitud del GPS.
     */
    public static String getLastLatGps() {
        return lastLatGps;
    }

    /**
     * Establece el tipo de sonido.
     *
     * @param context   contexto de la aplicacion.
     * @param soundType tipo de sonido.
     */
    public static void setSoundType(Context context, int soundType) {
        WeatherPrefs.soundType = soundType;
        SharedPreferences prefs = context.getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("tipoSonido", soundType);
        editor.commit();
    }

    /**
     * Obtiene la longitud del GPS.
     */
    public static String getLastLonGps() {
        return lastLonGps;
    }

    /**
     * Obtiene las unidades de temperatura.
     */
    public static String getTempUnit() {
        return tempUnit;
    }

    /**
     * Obtiene las unisades de viento.
     */
    public static String getWindUnit() {
        return windUnit;
    }

    /**
     * Obtiene el formato de temperatura.
     */
    public static String getTempRounding() {
        return tempRounding;
    }

    /**
     * Obtiene el fondo de pantalla.
     */
    public static int getBackground() {
        return background;
    }

    /**
     * Obtiene el valor de si las alarmas estĂ¡n activadas.
     */
    public static boolean isAlarmsEnabled() {
        return alarmsEnabled;
    }

    /**
     * Obtiene el nĂºmero de horas que se mostrara la previsiĂ³n.
     */
    public static int getForecastHours() {
        return forecastHours;
    }

    /**
     * Obtiene la hora de consulta.
     */
    public static String getQueryTime() {
        return queryTime;
    }

    /**
     * Obtiene el valor de si se debe mostrar la presentaciĂ³n de la aplicaciĂ³n.
     */
    public static boolean isShowIntro() {
        return showIntro;
    }

    /**
     * Obtiene la API Key de OpenWeatherMap.
     */
    public static String getApiKey() {
        return apiKey;
    }
}
