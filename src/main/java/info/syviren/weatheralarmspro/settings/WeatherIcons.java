/*
 * Maps weather condition codes and wind-direction strings to drawable resource ids. getWeatherIcon
 * also reads the icon style from WeatherPrefs.getIconType(), so the preferences must be loaded
 * before it is called; otherwise the style holds its default field value. getWindIcon depends only
 * on its argument.
 */
package info.syviren.weatheralarmspro.settings;

import android.support.v7.d2.R;

public class WeatherIcons {
    /**
     * Obtiene el recurso del icono correspondiente al tiempo asociado al icono del parĂ¡metro.
     *
     * @param icon identificador del tiempo.
     */
    public static int getWeatherIcon(String icon) {
        // -1 marks "nothing chosen yet". It stays -1 when the code matches no branch, or when the
        // icon type is neither 0 nor 1, and in both cases the info icon is used further down.
        int weatherDrawableResId = -1;
        // 0: iconos realistas, 1: iconos minimalistas
        int iconType = WeatherPrefs.getIconType();

        // A null icon throws NullPointerException here. Codes 01, 02 and 10 are matched in full,
        // so day and night get separate images; the other groups compare only the first two
        // characters, so "03d" and "03n" share one image.
        if (icon.equals("01d")) {
            if (iconType == 0) // Cielo despejado
                weatherDrawableResId = R.drawable.icon_01d_realistic;
            else if (iconType == 1) // Cielo despejado
                weatherDrawableResId = R.drawable.icon_01d_minimal;
        } else if (icon.equals("01n")) {
            if (iconType == 0) // Cielo despejado
                weatherDrawableResId = R.drawable.icon_01n_realistic;
            else if (iconType == 1) // Cielo despejado
                weatherDrawableResId = R.drawable.icon_01n_minimal;
        } else if (icon.equals("02d")) {
            if (iconType == 0) // Nubes dispersas
                weatherDrawableResId = R.drawable.icon_02d_realistic;
            else if (iconType == 1) // Nubes dispersas
                weatherDrawableResId = R.drawable.icon_02d_minimal;
        } else if (icon.equals("02n")) {
            if (iconType == 0) // Nubes dispersas
                weatherDrawableResId = R.drawable.icon_02n_realistic;
            else if (iconType == 1) // Nubes dispersas
                weatherDrawableResId = R.drawable.icon_02n_minimal;
        } else if (icon.substring(0, 2).equals("03")) { // Nubes
            if (iconType == 0)
                weatherDrawableResId = R.drawable.icon_03_realistic;
            else if (iconType == 1)
                weatherDrawableResId = R.drawable.icon_03_minimal;
        } else if (icon.substring(0, 2).equals("04")) { // Nubes rotas
            if (iconType == 0)
                weatherDrawableResId = R.drawable.icon_04_realistic;
            else if (iconType == 1)
                weatherDrawableResId = R.drawable.icon_04_minimal;
        } else if (icon.substring(0, 2).equals("09")) { // Chubascos
            if (iconType == 0)
                weatherDrawableResId = R.drawable.icon_09_realistic;
            else if (iconType == 1)
                weatherDrawableResId = R.drawable.icon_09_minimal;
        } else if (icon.equals("10d")) { // Lluvia
            if (iconType == 0)
                weatherDrawableResId = R.drawable.icon_10d_realistic;
            else if (iconType == 1)
                weatherDrawableResId = R.drawable.icon_10d_minimal;
        } else if (icon.equals("10n")) { // Lluvia
            if (iconType == 0)
                weatherDrawableResId = R.drawable.icon_10n_realistic;
            else if (iconType == 1)
                weatherDrawableResId = R.drawable.icon_10n_minimal;
        } else if (icon.substring(0, 2).equals("11")) { // Tormentas
            if (iconType == 0)
                weatherDrawableResId = R.drawable.icon_11_realistic;
            else if (iconType == 1)
                weatherDrawableResId = R.drawable.icon_11_minimal;
        } else if (icon.substring(0, 2).equals("13")) { // Nieve
            if (iconType == 0)
                weatherDrawableResId = R.drawable.icon_13_realistic;
            else if (iconType == 1)
                weatherDrawableResId = R.drawable.icon_13_minimal;
        } else if (icon.substring(0, 2).equals("50")) { // Niebla
            if (iconType == 0)
                weatherDrawableResId = R.drawable.icon_50_realistic;
            else if (iconType == 1)
                weatherDrawableResId = R.drawable.icon_50_minimal;
        }

        // Si no se encuentra el icono del tipo correspondiente, se usa el de info
        if (weatherDrawableResId == -1) {
            // This fallback means the method never returns -1, so callers always get a usable
            // drawable id.
            weatherDrawableResId = R.drawable.info_white_36dp;
        }

        return weatherDrawableResId;
    }

    /**
     * Obtiene el recurso del icono correspondiente a la direcciĂ³n del viento.
     *
     * @param direction cadena que describe la direcciĂ³n del viento en terminologĂ­a inglesa.
     */
    public static int getWindIcon(String direction) {
        int icon;

        // The match is exact and case-sensitive, so "ne" goes to the default icon, and a null
        // direction throws NullPointerException. Each three-letter point is drawn with its
        // neighbouring diagonal: "NNE" and "ENE" both use the NE arrow, and "WNW" and "NNW" both
        // use the NW arrow.
        switch (direction) {
            case "NE":
            case "NNE":
            case "ENE":
                icon = R.drawable.icon_wind_ne;
                break;
            case "SE":
            case "SSE":
            case "ESE":
                icon = R.drawable.icon_wind_se;
                break;
            case "SW":
            case "SSW":
            case "WSW":
                icon = R.drawable.icon_wind_sw;
                break;
            case "NW":
            case "WNW":
            case "NNW":
                icon = R.drawable.icon_wind_nw;
                break;
            // Each of the four cardinal icons is used only for the exact one-letter string.
            case "N":
                icon = R.drawable.icon_wind_n;
                break;
            case "S":
                icon = R.drawable.icon_wind_s;
                break;
            case "W":
                icon = R.drawable.icon_wind_w;
                break;
            case "E":
                icon = R.drawable.icon_wind_e;
                break;
            // Any direction not listed above, such as a lowercase form, gets the generic wind icon
            // rather than an arrow.
            default:
                icon = R.drawable.icon_wind;
        }
        return icon;
    }
}
