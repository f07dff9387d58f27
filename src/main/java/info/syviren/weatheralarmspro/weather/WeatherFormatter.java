package info.syviren.weatheralarmspro.weather;

import android.content.Context;

import android.support.v7.d2.R;
import info.syviren.weatheralarmspro.events.Event;
import info.syviren.weatheralarmspro.settings.WeatherPrefs;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Conversión y formato de fechas, unidades y descripciones del tiempo. Las fechas llegan en
 * segundos Unix y se muestran en la zona horaria del dispositivo.
 */
public class WeatherFormatter {

    /** Límites superiores en m/s de los grados 0 a 11 de la escala de Beaufort. */
    private static final double[] BEAUFORT_LIMITS = { 0.3, 1.6, 3.4, 5.5, 8.0, 10.8, 13.9, 17.2, 20.8, 24.5, 28.5, 32.7 };

    /** Los 16 rumbos de la rosa de los vientos, desde el norte en el sentido de las agujas. */
    private static final String[] COMPASS_POINTS = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW" };

    /**
     * Fecha y hora como "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatDateTime(long seconds) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. The
        // seconds are widened with a long multiply, so 1717270200 becomes 1717270200000 ms.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000L));
    }

    /**
     * Hora como "HH:mm".
     */
    public static String formatTime(long seconds) {
        return new SimpleDateFormat("HH:mm").format(new Date(seconds * 1000L));
    }

    /**
     * Nombre del día de la semana.
     */
    public static String formatDayName(long seconds) {
        // Uses the default locale, so the day name follows the device language.
        return new SimpleDateFormat("EEEE").format(new Date(seconds * 1000L));
    }

    /**
     * Día de la semana como en Calendar: 1 domingo a 7 sábado.
     */
    public static int getDayOfWeek(long seconds) {
        // Uses the default zone, so the same timestamp can fall on a different weekday on a device
        // in another zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000L);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Convierte una temperatura entre "kelvin", "celsius" y "fahrenheit".
     */
    public static float convertTemperature(double value, String from, String to) {
        // Any unit other than "kelvin" or "fahrenheit" is taken as celsius, on both the source and
        // the target side.
        double celsius = value;
        if (from.equals("kelvin"))
            celsius = value - 273.15;
        else if (from.equals("fahrenheit"))
            celsius = (value - 32) / 1.8;

        // Example: 293.15 kelvin becomes 20 °C, then 68 °F.
        if (to.equals("kelvin"))
            return (float) (celsius + 273.15);
        if (to.equals("fahrenheit"))
            return (float) (celsius * 1.8 + 32);
        return (float) celsius;
    }

    /**
     * Temperatura convertida a la unidad indicada, con el redondeo de las preferencias y su signo.
     */
    public static String formatTemperature(double value, String from, String to) {
        String sign = to.equals("fahrenheit") ? "\u00B0F" : (to.equals("kelvin") ? " K" : "\u00B0C");
        // getTempRounding is used as the format pattern, so it must hold exactly one float
        // conversion.
        return String.format(WeatherPrefs.getTempRounding(), convertTemperature(value, from, to)) + sign;
    }

    /**
     * Velocidad del viento, recibida en m/s, en la unidad de las preferencias.
     */
    public static String formatWindMs(double metersPerSecond) {
        String unit = WeatherPrefs.getWindUnit();
        // Example: 5 m/s gives 18.0 km/h or about 11.2 mph. Any other unit falls back to m/s.
        if (unit.equals("km/h"))
            return formatFloat((float) (metersPerSecond * 3.6), 1) + " km/h";
        if (unit.equals("mph"))
            return formatFloat((float) (metersPerSecond / 0.44704), 1) + " mph";
        return formatFloat((float) metersPerSecond, 1) + " m/s";
    }

    /**
     * Número con los decimales indicados.
     */
    public static String formatFloat(float value, int decimals) {
        // Uses the default locale, so the decimal separator can be a comma.
        return String.format("%." + decimals + "f", value);
    }

    /**
     * Número en texto con como mucho los decimales indicados; un texto que no es número se
     * devuelve tal cual.
     */
    public static String formatNumber(String value, int decimals) {
        try {
            // Grouping is off so 1013 does not become 1,013, and the separators still follow the
            // default locale.
            DecimalFormat format = new DecimalFormat();
            format.setGroupingUsed(false);
            format.setMaximumFractionDigits(decimals);
            // Example: "1012.456" with 1 decimal gives 1012.5, and "12.0" gives 12 because
            // trailing zeros are dropped.
            return format.format(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * Rumbo de la rosa de los vientos (16 puntos) de una dirección en grados.
     */
    public static String getCompassDirection(double degrees) {
        // Each point covers 22.5 degrees centred on its heading. 350 gives round(15.56) = 16,
        // which wraps to 0 (N). A negative angle leaves a negative remainder, which adding 16 maps
        // back into range.
        int index = (int) Math.round(degrees / 22.5) % 16;
        return COMPASS_POINTS[index < 0 ? index + 16 : index];
    }

    /**
     * Nombre del grado de la escala de Beaufort de una velocidad en m/s.
     */
    public static String getBeaufortDescription(double metersPerSecond, Context context) {
        int force = 0;
        // force ends as the number of limits reached, from 0 to 12, so the string array must hold
        // 13 names. Example: 5.5 m/s reaches the 5.5 limit, giving force 4.
        while (force < BEAUFORT_LIMITS.length && metersPerSecond >= BEAUFORT_LIMITS[force])
            force++;
        return context.getResources().getStringArray(R.array.beaufort)[force];
    }

    /**
     * Nombre de la condición meteorológica de un identificador de OpenWeatherMap.
     */
    public static String getConditionDescription(String weatherId, Context context) {
        int id;
        try {
            id = Integer.parseInt(weatherId);
        } catch (NumberFormatException e) {
            // A non-numeric id gives empty text, the same as an unknown one.
            return "";
        }
        int text;
        // Exact ids are checked before the ranges that contain them. That way 701, 721 and 741
        // never get the general 7xx text, and 800 to 802 never reach the cloud range.
        if (id == 701)
            text = R.string.condMist;
        else if (id == 721)
            text = R.string.condHaze;
        else if (id == 741)
            text = R.string.condFog;
        else if (id == 800)
            text = R.string.condClear;
        else if (id == 801 || id == 802)
            text = R.string.condFewClouds;
        else if (id > 802 && id < 900)
            text = R.string.condClouds;
        else if (id >= 200 && id < 300)
            text = R.string.condThunderstorm;
        else if (id >= 300 && id < 400)
            text = R.string.condDrizzle;
        else if (id >= 500 && id < 600)
            text = R.string.condRain;
        else if (id >= 600 && id < 700)
            text = R.string.condSnow;
        else if (id >= 700 && id < 800)
            text = R.string.condAtmosphere;
        else
            return "";
        return context.getString(text);
    }

    /**
     * Icono de un tipo de evento.
     */
    public static int getEventIconRes(int type) {
        // Any type outside 0 to 5, including 6, gets the thunderstorm icon.
        switch (type) {
            case 0: return R.drawable.ic_tipo_evento_rain;
            case 1: return R.drawable.ic_tipo_evento_temp;
            case 2: return R.drawable.ic_tipo_evento_wind;
            case 3: return R.drawable.ic_tipo_evento_fog;
            case 4: return R.drawable.ic_tipo_evento_snow;
            case 5: return R.drawable.ic_tipo_evento_cloudness;
            default: return R.drawable.ic_tipo_evento_thunderstorm;
        }
    }

    /**
     * Nombre de un tipo de evento.
     */
    public static String getEventTypeName(int type, Context context) {
        // Any type outside 0 to 5, including 6, gets the thunderstorm name.
        switch (type) {
            case 0: return context.getString(R.string.eventoRain);
            case 1: return context.getString(R.string.eventoTemp);
            case 2: return context.getString(R.string.eventoWind);
            case 3: return context.getString(R.string.eventoFog);
            case 4: return context.getString(R.string.eventoSnow);
            case 5: return context.getString(R.string.eventoCloudness);
            default: return context.getString(R.string.eventoThunderstorm);
        }
    }

    /**
     * Texto "más de / menos de valor unidad" de un evento de lluvia, temperatura, viento o
     * nubosidad; vacío en los demás tipos.
     */
    public static String describeEvent(Event event, Context context) {
        // Any comparison other than "<" reads as "more than", which matches the default ">".
        String comparison = context.getString(event.getComparison().equals("<") ? R.string.eventoMenosDe : R.string.eventoMasDe);
        switch (event.getType()) {
            case 0:
                // Rain always reads as "more than", whatever its comparison.
                return String.format(context.getString(R.string.masDeXMm), formatFloat(event.getValue(), 1));
            case 1:
                // The stored value is in kelvin. Example: 292.15 with celsius reads "More than
                // 19.0°C".
                return comparison + " " + formatTemperature(event.getValue(), "kelvin", WeatherPrefs.getTempUnit());
            case 2:
                return comparison + " " + formatWindMs(event.getValue());
            case 5:
                // Cloudiness has its own more/less strings, and the percent sign is appended after
                // formatting.
                return String.format(context.getString(event.getComparison().equals("<") ? R.string.menosDeXPorcentaje
                        : R.string.masDeXPorcentaje), formatFloat(event.getValue(), 0)) + " %";
            // Fog, snow and thunderstorm have no threshold, so they get no text.
            default:
                return "";
        }
    }
}
