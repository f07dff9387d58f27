/*
 * Mutable holder for one current-weather reading, filled field by field by CurrentWeatherParser.
 * Coordinates, humidity, pressure, cloudiness and weather id are kept as strings, times as longs,
 * and measurements as doubles. Equality treats two readings as the same place when their city
 * names match ignoring case, or else when their latitude and longitude strings match.
 */
package info.syviren.weatheralarmspro.location;

import android.text.TextUtils;

public class CurrentWeather {

    /**
     * CurrentWeatherParser fills name from the response's "name" but leaves cityName unset, and
     * equals compares cityName.
     */
    private String name;
    private String cityName;
    private String country;
    private String latitude;
    private String longitude;

    /**
     * The parser sets time, sunrise and sunset as Unix seconds from "dt", "sys.sunrise" and
     * "sys.sunset".
     */
    private long time;
    private long sunrise;
    private long sunset;

    private double temperature;
    private double tempMin;
    private double tempMax;
    private String humidity;
    private String pressure;

    private double windSpeed;
    private double windDirection;
    private String cloudiness;

    /**
     * Set to 1 for rain and 0 for snow. It also stays at the default 0, with rainAmount 0, when
     * the response has neither, so read it together with rainAmount.
     */
    private int precipitationType;
    private double rainAmount;

    /**
     * The parser stores the numeric condition code of the first "weather" entry as text.
     */
    private String weatherId;
    private String icon;

    // Constructor
    public CurrentWeather(){

    }

    // Getters and Setters
    public String getCityName() {
        return cityName;
    }

    public void setRainAmount(double rainAmount) {
        this.rainAmount = rainAmount;
    }

    public void setPrecipitationType(int precipitationType) {
        this.precipitationType = precipitationType;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getName() {
        return name;
    }

    public void setTempMax(double tempMax) {
        this.tempMax = tempMax;
    }

    public void setSunrise(long sunrise) {
        this.sunrise = sunrise;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCloudiness() {
        return cloudiness;
    }

    public void setTempMin(double tempMin) {
        this.tempMin = tempMin;
    }

    public void setSunset(long sunset) {
        this.sunset = sunset;
    }

    public void setCloudiness(String cloudiness) {
        this.cloudiness = cloudiness;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setWindDirection(double windDirection) {
        this.windDirection = windDirection;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getTime() {
        return time;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public double getRainAmount() {
        return rainAmount;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getPressure() {
        return pressure;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getSunrise() {
        return sunrise;
    }

    public void setWeatherId(String weatherId) {
        this.weatherId = weatherId;
    }

    public long getSunset() {
        return sunset;
    }

    public double getTemperature() {
        return temperature;
    }

    public String getIcon() {
        return icon;
    }

    public String getWeatherId() {
        return weatherId;
    }

    public double getWindDirection() {
        return windDirection;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    /**
     * o must be a non-null CurrentWeather, because it is cast and dereferenced without checks. For
     * example, "Madrid" and "MADRID" are equal whatever their coordinates. TextUtils.equals treats
     * two nulls as equal, so two readings with no name and no coordinates also compare equal.
     */
    @Override
    public boolean equals(Object o) {
        // This normalisation writes back to the field, so after any equals call a null city name
        // stays "".
        if(this.cityName == null){
            this.cityName = "";
        }
        CurrentWeather currentWeather = (CurrentWeather) o;
        // An empty city name matches nothing, so such records compare by coordinates alone.
        return (!this.cityName.isEmpty() && this.cityName.equalsIgnoreCase(currentWeather.getCityName())) ||
                (TextUtils.equals(currentWeather.getLatitude(), this.latitude) &&
                        TextUtils.equals(currentWeather.getLongitude(), this.longitude));
    }

}
