package info.syviren.weatheralarmspro.settings;

import android.support.v7.d2.R;

/**
 * Listado de fondos de pantalla.
 */
public class BackgroundResources {
    /**
     * Lista de imagenes disponibles para el fondo de pantalla.
     */
    public static final int[] backgroundDrawables = {
            R.drawable.fondo_1,
            R.drawable.fondo_2,
            R.drawable.fondo_3,
            R.drawable.fondo_4,
            R.drawable.fondo_5,
            R.drawable.fondo_6,
            R.drawable.fondo_7
    };
}
