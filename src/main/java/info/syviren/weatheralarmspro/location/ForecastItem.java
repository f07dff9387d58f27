/*
 * One forecast time slot as filled by ForecastParser. time and endTime are Unix seconds, wind
 * direction and the Beaufort label are display text, and precipitation is an amount string with a
 * type flag. description, temperature bounds and the wind-speed label have setters here but no
 * getters.
 */
package info.syviren.weatheralarmspro.location;

public class ForecastItem {

    private long time;
    /**
     * ForecastParser always sets this to time plus 10800, one three-hour slot.
     */
    private long endTime;

    private String weatherId;
    private String description;
    private String icon;

    private double temperature;
    private double tempMin;
    private double tempMax;
    private String pressure;
    private String humidity;

    private double windSpeed;
    /**
     * Holds the compass text from WeatherFormatter.getCompassDirection, not degrees.
     */
    private String windDirection;
    private String windSpeedText;
    private String cloudiness;

    /**
     * Set to 1 for rain and 0 for snow. When neither is present it stays at the default 0 while
     * precipitation is "0".
     */
    private int precipitationType;
    private String precipitation;


    public ForecastItem(){

    }

    // Getters/Setters
    public String getCloudiness() {
        return cloudiness;
    }

    public void setTempMax(double tempMax) {
        this.tempMax = tempMax;
    }

    public void setPrecipitationType(int precipitationType) {
        this.precipitationType = precipitationType;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCloudiness(String cloudiness) {
        this.cloudiness = cloudiness;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setTempMin(double tempMin) {
        this.tempMin = tempMin;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getPrecipitation() {
        return precipitation;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public void setPrecipitation(String precipitation) {
        this.precipitation = precipitation;
    }

    public int getPrecipitationType() {
        return precipitationType;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getPressure() {
        return pressure;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWeatherId() {
        return weatherId;
    }

    public void setWeatherId(String weatherId) {
        this.weatherId = weatherId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public long getTime() {
        return time;
    }

    public void setWindSpeedText(String windSpeedText) {
        this.windSpeedText = windSpeedText;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public double getWindSpeed() {
        return windSpeed;
    }
}
