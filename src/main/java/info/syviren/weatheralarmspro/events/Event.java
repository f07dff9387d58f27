package info.syviren.weatheralarmspro.events;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Alarma meteorológica definida por el usuario.
 * Tipos: 0 lluvia, 1 temperatura, 2 viento, 3 niebla, 4 nieve, 5 nubosidad, 6 tormenta.
 * El valor está en mm, kelvin, m/s o %, según el tipo. El periodo es "anytime" o "HH:mm-HH:mm" y
 * los días son 7 caracteres empezando en domingo, 'X' activo y '_' inactivo.
 */
public class Event implements Serializable {

    private int id;
    private int type;
    private float value;
    /** Por defecto = mayor que, también en los tipos sin umbral. */
    private String comparison = ">";
    private String description;
    /**
     * Stored as an int, with 1 meaning active; EventDatabase.getActiveEvents selects rows whose
     * value is 1.
     */
    private int enabled;
    private String period;
    private String days;
    /** Franjas en las que ha saltado la alarma; null hasta que se añade una. */
    private ArrayList<ForecastPoint> forecastPoints = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getComparison() {
        return comparison;
    }

    public void setComparison(String comparison) {
        this.comparison = comparison;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    /**
     * Returns the event's own list, so adding to it changes the event, and it returns null for an
     * event that never triggered.
     */
    public ArrayList<ForecastPoint> getForecastPoints() {
        return forecastPoints;
    }

    public void addForecastPoint(ForecastPoint point) {
        // The list is created only on the first add, so callers must check getForecastPoints for
        // null.
        if (forecastPoints == null)
            forecastPoints = new ArrayList<ForecastPoint>();
        forecastPoints.add(point);
    }

    /**
     * Dos eventos son iguales cuando tienen el mismo identificador.
     */
    @Override
    public boolean equals(Object o) {
        // Only the id counts, so two unsaved events that both keep the default id 0 compare equal.
        return (o instanceof Event) && ((Event) o).id == id;
    }

    @Override
    public int hashCode() {
        // This matches equals by using the id alone, so events behave consistently as keys in hash
        // sets and maps.
        return id;
    }
}
