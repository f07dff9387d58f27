package info.syviren.weatheralarmspro.events;

import java.io.Serializable;

/**
 * Franja de previsión en la que salta un evento: su inicio (segundos Unix) y el valor medido.
 */
public class ForecastPoint implements Serializable {

    /**
     * This is in seconds, not milliseconds, so multiply by 1000 before building a Date.
     */
    private long timestamp;
    private float value;

    public ForecastPoint(long timestamp, float value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getValue() {
        return value;
    }
}
