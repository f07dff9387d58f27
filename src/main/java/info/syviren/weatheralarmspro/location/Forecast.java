/*
 * Container for a parsed forecast: city name, country, coordinate strings and the list of
 * ForecastItem slots built by ForecastParser. The list starts empty, so getItems is non-null until
 * setItems receives null.
 */
package info.syviren.weatheralarmspro.location;

import java.util.ArrayList;

public  class Forecast{

    private String cityName;
    private String country;
    private String latitude;
    private String longitude;

    private ArrayList<ForecastItem> items = new ArrayList<ForecastItem>();

    public Forecast(){

    }

    // Getters/Setters

    public ArrayList<ForecastItem> getItems() {
        return items;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * The list reference is stored as given, so later changes the caller makes to that list show
     * through getItems.
     */
    public void setItems(ArrayList<ForecastItem> items) {
        this.items = items;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
