package info.syviren.weatheralarmspro.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Vistas de una fila de la lista de previsión, guardadas en su tag para reutilizarla.
 */
class ForecastViewHolder
{
    /**
     * Fields are package-private so the adapter in this package sets and reads them directly.
     */
    TextView dayName;
    TextView startTime;
    TextView endTime;
    TextView humidity;
    TextView windDirection;
    ImageView windIcon;
    TextView windSpeed;
    TextView temperature;
    ImageView weatherIcon;
    TextView precipitation;
    TextView pressure;
    TextView cloudiness;
    TextView weatherCondition;
}
