package info.syviren.weatheralarmspro.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.a.i;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import android.support.v7.d2.MainActivity;
import android.support.v7.d2.MainPagerAdapter;
import android.support.v7.d2.R;
import info.syviren.weatheralarmspro.events.EventDatabase;
import info.syviren.weatheralarmspro.forecast.ForecastDownloader;
import info.syviren.weatheralarmspro.gps.LocationHelper;
import info.syviren.weatheralarmspro.info.InfoActivity;
import info.syviren.weatheralarmspro.location.GeocodeParser;
import info.syviren.weatheralarmspro.location.GeoLocation;
import info.syviren.weatheralarmspro.location.XmlLocationParser;
import info.syviren.weatheralarmspro.settings.BackgroundResources;
import info.syviren.weatheralarmspro.settings.WeatherPrefs;
import info.syviren.weatheralarmspro.ui.LocationSettingsDialog;
import info.syviren.weatheralarmspro.ui.MessageDialog;
import info.syviren.weatheralarmspro.ui.Toaster;
import info.syviren.weatheralarmspro.ui.WaitDialog;
import info.syviren.weatheralarmspro.weather.NetworkStatus;
import info.syviren.weatheralarmspro.weather.WeatherApi;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.Normalizer;

public class OptionsFragment extends i {

    /**
     * Shared by every instance of this fragment, so a cached address survives the view being
     * rebuilt. The "0" coordinates never equal a real reading such as "0.0", so the first real
     * reading always starts a geocode lookup.
     */
    private static GeoLocation lastLocation = new GeoLocation(null, "0", "0");

    private TextView latitudeText;
    private TextView longitudeText;
    private TextView selectedCityText;
    private TextView addressText;
    private TextView addressLabel;

    private RelativeLayout cityInputLayout;
    private RelativeLayout locationDataLayout;

    private FloatingActionButton previsionButton;

    /**
     * Gets the last GEO coordinates and calls geocode service
     * @param gpsIcon ImageView with the GPS status (on/off)
     * @param gpsDataLayout RelativeLayout with geo coordinates
     * @param latitud TextView with the latitude
     * @param longitud TextView with the longitude
     */
    private void updateGpsState(View rootView, ImageView gpsIcon, RelativeLayout gpsDataLayout, TextView latitud, TextView longitud) {
        GeoLocation myLocation;
        myLocation = LocationHelper.getLastKnownGeoLocation(m());

        // Both coordinates equal to the string "0.0" means there is no GPS fix. In that case no
        // lookup runs, but the coordinate rows below are still filled in and shown.
        if(myLocation.getLongitude().equals("0.0") && myLocation.getLatitude().equals("0.0")){
            addressLabel.setVisibility(View.GONE);
            addressText.setText(R.string.noGPSSignal);
        }
        else{
            // If new location equals last location and an address is cached, get the address from cache
            if(myLocation.getLatitude().equals(lastLocation.getLatitude()) && myLocation.getLongitude().equals(lastLocation.getLongitude()) && lastLocation.getAddress() != null){
                String address = lastLocation.getAddress();

                // An empty cached address shows the "not available" text instead of a blank field.
                if(address == null || address.equals("")){
                    address = a(R.string.noDisponible);
                }

                addressText.setText(address);
            }
            else{
                // The coordinates are stored before the lookup finishes, and the previous place's
                // address is dropped. The address is only written in onPostExecute, and only when
                // the lookup succeeds.
                lastLocation.setLatitude(myLocation.getLatitude());
                lastLocation.setLongitude(myLocation.getLongitude());
                lastLocation.setAddress(null);

                GeocodeTask geocodeTask = new GeocodeTask(m(), rootView, myLocation.getLatitude(), myLocation.getLongitude());
                geocodeTask.execute();
            }
        }

        // These run on every path, including the no-fix path, so the GPS block is always visible
        // and the manual location block is always hidden afterwards.
        latitud.setText(myLocation.getLatitude());
        longitud.setText(myLocation.getLongitude());
        gpsDataLayout.setVisibility(View.VISIBLE);
        gpsIcon.setBackgroundResource(R.drawable.gps_white_24dp);
        locationDataLayout.setVisibility(View.GONE);
    }

    /**
     * Gets the entered address and starts location task
     * @param ciudad AutoCompleteTextView with the address
     */
    private void searchCity(AutoCompleteTextView ciudad){
        // An empty field only shows a toast. Any other text is cleared once the search starts or
        // the no-network dialog is posted.
        String city = ciudad.getText().toString();

        if(city.length() != 0){
            if(NetworkStatus.isConnected(l())){
                AddressSearchTask locationTask = new AddressSearchTask(m(), city);
                locationTask.execute();
            }
            else{
                m().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MessageDialog(l(), R.string.noHayRed).show();
                    }
                });
            }

            // The field is cleared even when there is no network, so the user has to type the city
            // again.
            ciudad.setText("");
        }
        else {
            Toaster.showMessage(R.string.debeEscribirCiudad, l());
        }
    }

    /**
     * Store an address
     * @param location GeoLocation object with the latitude and longitude
     * @param address String with the address
     */
    private void saveLocation(GeoLocation location, String address){
        // Builds a new GeoLocation so the saved entry carries the searched text as its address,
        // along with the parsed coordinates.
        WeatherPrefs.setSavedLocation(l(), new GeoLocation(address, location.getLatitude(), location.getLongitude()));
    }

    /**
     * Shows a stored or calculated location
     * @param coordenada GeoLocation with the latitude and longitude
     * @param direccion String with the city
     */
    private void showLocation(GeoLocation coordenada, String direccion){
        // This shows the manual result and hides the city input. The caller decides
        // isLocationReady.
        locationDataLayout.setVisibility(View.VISIBLE);
        selectedCityText.setText(direccion);
        latitudeText.setText(coordenada.getLatitude());
        longitudeText.setText(coordenada.getLongitude());
        cityInputLayout.setVisibility(View.GONE);
    }

    /**
     * The shake starts 4000 ms later. The view may be gone already when a search ends, or by
     * then, which is why both are checked for null.
     */
    private void shakeFabLater() {
        if (previsionButton == null) return;
        // shake FAB after some time
        previsionButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (previsionButton != null) {
                    previsionButton.startAnimation(AnimationUtils.loadAnimation(l(), R.anim.shake));
                }
            }
        }, 4000);
    }

    @Override
    public void w() {
        super.w();

        // Cleared here so a shake still pending from shakeFabLater finds null and does nothing.
        previsionButton = null;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rootview
        final View rootView = inflater.inflate(R.layout.fragment_opciones, container, false);

        // Get ScrollView in order to scroll the view programmatically when selecting an option from the list
        final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.svOpciones);

        // Radio buttons temp
        RadioButton celsiusRB = (RadioButton)rootView.findViewById(R.id.rbC);
        RadioButton fahrenheitRB = (RadioButton)rootView.findViewById(R.id.rbF);
        final RadioGroup tempUnitRG = (RadioGroup) rootView.findViewById(R.id.rgTemperatureUnit);

        // Radio buttons wind
        RadioButton mphRB = (RadioButton)rootView.findViewById(R.id.rbMph);
        RadioButton msRB = (RadioButton)rootView.findViewById(R.id.rbMs);
        RadioButton kmhRB = (RadioButton)rootView.findViewById(R.id.rbKmh);
        RadioGroup windRG = (RadioGroup) rootView.findViewById(R.id.rgWindSpeed);

        // Radio buttons the round temperatures
        final RadioButton noDecimalRB = (RadioButton)rootView.findViewById(R.id.rbNodecimal);
        final RadioButton oneDecimalRB = (RadioButton)rootView.findViewById(R.id.rbOneDecimal);
        RadioGroup roundingRG = (RadioGroup) rootView.findViewById(R.id.rgTempRounding);

        // Radio buttons icons weather
        RadioButton minimalIconRB = (RadioButton)rootView.findViewById(R.id.rbIconMinimal);
        final RadioButton realisticIconRB = (RadioButton)rootView.findViewById(R.id.rbIconRealistic);
        final RadioGroup iconRG = (RadioGroup) rootView.findViewById(R.id.rgWeatherIcon);
        ImageView ivIconColor = (ImageView)rootView.findViewById(R.id.ivRealisticIcon);
        ImageView ivIconVector = (ImageView)rootView.findViewById(R.id.ivMinimalIcon);

        // Weather tab
        previsionButton=(FloatingActionButton) rootView.findViewById(R.id.fabPrevision);
        previsionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.selectWeatherTab();
            }
        });

        // Layouts
        locationDataLayout = (RelativeLayout) rootView.findViewById(R.id.rlDatosUbicacion);
        final ImageView gpsIcon= (ImageView)rootView.findViewById(R.id.ivGPSOnOff);
        final RelativeLayout gpsDataLayout= (RelativeLayout)rootView.findViewById(R.id.rlLatitudeLongitudeYDatosGPS);
        cityInputLayout = (RelativeLayout) rootView.findViewById(R.id.rlAutocompletarCiudad);

        // Radio buttons GPS/Texto
        final RadioButton manualModeRB = (RadioButton) rootView.findViewById(R.id.rbUbicacionManual);
        final RadioButton GPSModeRB = (RadioButton)rootView.findViewById(R.id.rbUbicacionGPS);

        // TextViews for automatic location
        final TextView latitudeGPS = (TextView) rootView.findViewById(R.id.tvLatitudGPS);
        final TextView longitudeGPS = (TextView) rootView.findViewById(R.id.tvLongitudGPS);
        addressText= (TextView) rootView.findViewById(R.id.tvDireccionValor);
        addressLabel= (TextView) rootView.findViewById(R.id.tvDireccionTexto);

        // TextViews for manual location
        this.selectedCityText = (TextView) rootView.findViewById(R.id.tvLocalidadSeleccionada);
        this.latitudeText = (TextView) rootView.findViewById(R.id.tvValorLatitud);
        this.longitudeText = (TextView) rootView.findViewById(R.id.tvValorLongitud);

        // Autocomplete text view for manual mode
        final AutoCompleteTextView ciudad = (AutoCompleteTextView) rootView.findViewById(R.id.autoCompleteTextView);
        ciudad.setAdapter(new PlaceAutocompleteAdapter(l(), R.layout.list_item_ciudad));
        ciudad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str=(String)parent.getItemAtPosition(position);

                // This hides the keyboard, then scrolls to the top 600 ms later so the layout has
                // settled after the keyboard change.
                m().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager)m().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

                        // Scroll back to the top after a short delay
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_UP);
                            }
                        }, 600);
                    }
                });

                // Picking a suggestion starts the same search as the add button.
                searchCity(ciudad);
            }
        });

        // Button
        final Button anadirCiudad = (Button) rootView.findViewById(R.id.btAnadirCiudad);
        anadirCiudad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchCity(ciudad);
            }
        });

        // Mode 0 is GPS and mode 1 is manual. These are two separate ifs, not an if/else. In mode
        // 0 with GPS disabled or not permitted (no location at all), neither radio button is
        // checked and the city input stays hidden.
        if(WeatherPrefs.getLocationMode() == 0){
            // Get current GPS coordinate
            GeoLocation myLocation = LocationHelper.getLastKnownGeoLocation(l());
            if(myLocation != null){
                // A "0.0"/"0.0" reading counts as no location, so the weather page is removed.
                if(!(myLocation.getLongitude().equals("0.0")&&myLocation.getLatitude().equals("0.0"))){
                    MainActivity.isLocationReady = true;
                }
                else{
                    MainActivity.isLocationReady = false;
                    MainPagerAdapter.removeWeatherFragment();
                }

                GPSModeRB.setChecked(true);
                updateGpsState(rootView, gpsIcon, gpsDataLayout, latitudeGPS, longitudeGPS);
            }

            cityInputLayout.setVisibility(View.GONE);
        }

        if(WeatherPrefs.getLocationMode() == 1) {
            manualModeRB.setChecked(true);
            gpsDataLayout.setVisibility(View.GONE);
            gpsIcon.setBackgroundResource(R.drawable.gps_off_white_24dp);
            GeoLocation loc = WeatherPrefs.getSavedLocation();

            if (loc != null) {
                MainActivity.isLocationReady = true;
                // Only the coordinates are copied, with a null address. The saved address is
                // passed separately as the displayed city name.
                showLocation(new GeoLocation(null, loc.getLatitude(), loc.getLongitude()), loc.getAddress());
            } else {
                MainActivity.isLocationReady = false;
            }
        }

        // Listeners radio buttons GPS or manual
        GPSModeRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LocationHelper.isGpsEnabled(l())){
                    MainActivity.isLocationReady = true;

                    // If changes from manual to gps mode and current GPS coordinate exists, download forecast
                    GeoLocation loc = LocationHelper.getLastKnownGeoLocation(m());
                    if(manualModeRB.isChecked() || loc == null) {
                        // A forecast is downloaded only when switching from manual mode.
                        // Re-clicking while already in GPS mode just refreshes the GPS display,
                        // unless there is no location, which asks for the permission below.

                        // A null location leads to a permission request with request code 1. The
                        // method then returns before the mode is saved, so the stored mode stays
                        // as it was.
                        if(loc == null){
                            MainActivity.isLocationReady = false;
                            GPSModeRB.setChecked(false);
                            android.support.v4.a.a_2.a(MainActivity.activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                            return;
                        }
                        else if(!(loc.getLatitude().equals("0.0")&&loc.getLongitude().equals("0.0"))) {
                            // Download forecast
                            ForecastDownloader.load(m(), "GPS", loc.getLatitude(), loc.getLongitude());

                            shakeFabLater();
                        } else {
                            MainActivity.isLocationReady = false;

                            // Remove weather fragment
                            MainPagerAdapter.removeWeatherFragment();
                        }
                    }

                    manualModeRB.setChecked(false);
                    cityInputLayout.setVisibility(View.GONE);
                    gpsIcon.setBackgroundResource(R.drawable.gps_white_24dp);
                    // The mode is persisted only after GPS is confirmed enabled. With GPS off, the
                    // click leaves the stored mode unchanged.
                    WeatherPrefs.setLocationMode(l(), 0);
                    updateGpsState(rootView, gpsIcon, gpsDataLayout, latitudeGPS, longitudeGPS);
                }
                else{
                    MainActivity.isLocationReady = false;
                    GPSModeRB.setChecked(false);
                    gpsIcon.setBackgroundResource(R.drawable.gps_off_white_24dp);

                    // Display message to enable location
                    new LocationSettingsDialog(l(), R.string.enableGPS, R.drawable.gps_white_24dp).show();
                }
            }
        });

        manualModeRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved location is read before the mode changes. GPSModeRB is still checked
                // at this point, which is how a switch from GPS is detected.
                GeoLocation loc = WeatherPrefs.getSavedLocation();

                WeatherPrefs.setLocationMode(l(), 1);

                // If changes from gps to manual mode and last city exists, download forecast
                if(GPSModeRB.isChecked()&&loc!=null) {
                    MainActivity.isLocationReady = true;

                    // Download forecast
                    ForecastDownloader.load(m(), loc.getAddress(), loc.getLatitude(), loc.getLongitude());
                    showLocation(new GeoLocation(null, loc.getLatitude(), loc.getLongitude()), loc.getAddress());
                }

                GPSModeRB.setChecked(false);
                gpsIcon.setBackgroundResource(R.drawable.gps_off_white_24dp);
                gpsDataLayout.setVisibility(View.GONE);

                // If there is no saved location, show city input text view
                if(loc==null){
                    MainActivity.isLocationReady = false;
                    cityInputLayout.setVisibility(View.VISIBLE);
                    MainActivity.forecastItems = null;
                    MainActivity.currentWeather = null;
                }
                else{
                    showLocation(loc, loc.getAddress());
                    MainActivity.isLocationReady = true;
                }
            }
        });

        // Button for changing location
        final ImageButton deleteCityButton = (ImageButton) rootView.findViewById(R.id.ibEliminarLocalidad);
        deleteCityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting the city clears the saved location and the forecast state but keeps
                // mode 1, so the user lands on the city input.
                MainActivity.isLocationReady = false;
                locationDataLayout.setVisibility(View.GONE);
                cityInputLayout.setVisibility(View.VISIBLE);
                ciudad.setEnabled(true);
                anadirCiudad.setEnabled(true);
                WeatherPrefs.setSavedLocation(l(), null);
                MainActivity.forecastItems = null;
                MainActivity.currentWeather = null;
            }
        });

        // Temperature unit, search last unit
        if(WeatherPrefs.getTempUnit().equals("celsius")){
            celsiusRB.setChecked(true);
        }
        else if(WeatherPrefs.getTempUnit().equals("fahrenheit")){
            fahrenheitRB.setChecked(true);
        }

        // Checked temperature unit
        tempUnitRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only the values "celsius" and "fahrenheit" are written here. The initial check
                // above matches exactly these strings.
                if (i == R.id.rbC) {
                    if(WeatherPrefs.getTempUnit() != "celsius") WeatherPrefs.setTempUnit(l(), "celsius");
                }
                else if (i == R.id.rbF) {
                    if(WeatherPrefs.getTempUnit() != "fahrenheit") WeatherPrefs.setTempUnit(l(), "fahrenheit");
                }

                // If there are alarms, remove the alarms fragment
                if(EventDatabase.countEvents() > 0)
                    MainPagerAdapter.removeAlarmsFragment();
            }
        });

        // Wind units, show last saved wind unit
        if(WeatherPrefs.getWindUnit().equals("m/s")){
            msRB.setChecked(true);
        }
        else if(WeatherPrefs.getWindUnit().equals("km/h")){
            kmhRB.setChecked(true);
        }
        else if(WeatherPrefs.getWindUnit().equals("mph")){
            mphRB.setChecked(true);
        }

        // Store wind unit
        windRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The stored strings "m/s", "mph" and "km/h" must match the checks above that
                // restore the selection.
                if (i == R.id.rbMs) WeatherPrefs.setWindUnit(l(), "m/s");
                else if (i == R.id.rbMph) WeatherPrefs.setWindUnit(l(), "mph");
                else if (i == R.id.rbKmh) WeatherPrefs.setWindUnit(l(), "km/h");

                // Remove the alarms fragment
                MainPagerAdapter.removeAlarmsFragment();
            }
        });

        // Measurement unit of temperature (Decimal/No decimals); display last saved rounding
        if(WeatherPrefs.getTempRounding().equals("%.1f")){
            oneDecimalRB.setChecked(true);
        }
        else if(WeatherPrefs.getTempRounding().equals("%.0f")){
            noDecimalRB.setChecked(true);
        }

        // Store rounded units
        roundingRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rbNodecimal){
                    if(WeatherPrefs.getTempRounding() != "%.0f") WeatherPrefs.setTempRounding(l(), "%.0f");
                }
                else if (i == R.id.rbOneDecimal){
                    if(WeatherPrefs.getTempRounding() != "%.1f") WeatherPrefs.setTempRounding(l(), "%.1f");
                }
            }
        });

        // Display last icon type
        if(WeatherPrefs.getIconType() == 1) {
            minimalIconRB.setChecked(true);
        } else if(WeatherPrefs.getIconType() == 0) {
            realisticIconRB.setChecked(true);
        }

        // Listener for selecting icon type
        iconRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rbIconMinimal) {
                    if(WeatherPrefs.getIconType() != 1) WeatherPrefs.setIconType(l(), 1);
                }
                else if (i == R.id.rbIconRealistic) {
                    if(WeatherPrefs.getIconType() != 0) WeatherPrefs.setIconType(l(), 0);
                }
            }
        });

        // Select vector icon by clicking on the image
        ivIconVector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check() also fires the iconRG listener. Because the preference is already
                // updated, that listener's guard skips a second write.
                if(WeatherPrefs.getIconType() != 1){
                    WeatherPrefs.setIconType(l(), 1);
                    iconRG.check(R.id.rbIconMinimal);
                }
            }
        });

        // Select realistic icon by clicking on the image
        ivIconColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WeatherPrefs.getIconType() != 0){
                    WeatherPrefs.setIconType(l(), 0);
                    iconRG.check(R.id.rbIconRealistic);
                }
            }
        });

        final Button cambiarFondo = (Button) rootView.findViewById(R.id.btChangeBackground);
        cambiarFondo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = WeatherPrefs.getBackground();

                // This cycles through the backgrounds and wraps to the first. For example, with 5
                // drawables, index 4 goes to 0 and index 2 goes to 3.
                if(value == (BackgroundResources.backgroundDrawables.length - 1)){
                    value = 0;
                }
                else{
                    value = value + 1;
                }

                WeatherPrefs.setBackground(l(), value);
                WeatherPrefs.applyBackground(value, l());
            }
        });

        // info button
        final Button about = (Button) rootView.findViewById(R.id.btAbout);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a(new Intent(l(), InfoActivity.class));
            }
        });

        return rootView;
    }

    /**
     * Gets the address related to a location. This method has a dependency on a Google geocode API.
     */
    private class GeocodeTask extends AsyncTask{
        private ProgressBar progressBar;
        private Activity activity;
        private String latitude;
        private String longitude;
        private View anchorView;

        // Constructor
        public GeocodeTask(Activity activity, View anchorView, String latitude, String longitude) {
            this.activity = activity;
            this.latitude = latitude;
            this.longitude = longitude;
            this.anchorView = anchorView;
        }

        private void showErrorDialog(final int textId){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MessageDialog(activity, textId).show();
                }
            });
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Request geocode API
            String urlDir = WeatherApi.mapsServiceUrl() + "/maps/api/geocode/json?latlng=" + latitude + "," + longitude;
            String address = null;

            try {
                // On an IOException the error dialog is posted to the UI thread and null is
                // returned, so onPostExecute leaves the old address text in place.
                address = GeocodeParser.parseGeocodeAddress(WeatherApi.openStream(urlDir));
            } catch (IOException e) {
                showErrorDialog(R.string.errorLocalizacion);
            }

            return address;
        }

        @Override
        protected void onPostExecute(Object address) {
            // progressBar is assigned in onPreExecute, which always runs before this method.
            progressBar.setVisibility(View.GONE);
            addressLabel.setText(R.string.direccion);

            // A failed lookup leaves lastLocation without an address, so the next refresh at the
            // same position looks it up again.
            if(address != null){
                String foundAddress = (String) address;
                addressText.setText(foundAddress);
                lastLocation.setAddress(foundAddress);
            }
        }

        @Override
        protected void onPreExecute() {
            progressBar = (ProgressBar) anchorView.findViewById(R.id.pbGeolocation);
            progressBar.setVisibility(View.VISIBLE);
            addressLabel.setText(R.string.localizandoDireccion);
        }
    }

    /**
     * Gets the latitude and longitude from a search key. This method has a dependency on a Google geocode API.
     */
    private class AddressSearchTask extends AsyncTask{
        private WaitDialog progressDialog;

        private final String geocodeUrl = WeatherApi.mapsServiceUrl() + "/maps/api/geocode/xml";
        private Activity activity;
        private String address;

        public AddressSearchTask(Activity activity, String address) {
            this.activity = activity;
            this.address =  address;
        }

        private void showServerError(){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MessageDialog(activity, R.string.errorServidor).show();
                }
            });
        }

        private void showLocationError(){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MessageDialog(activity, R.string.errorLocalizacion).show();
                }
            });
        }

        @Override
        protected Object doInBackground(Object[] params) {
            GeoLocation location = null;

            try{
                // Build API URL
                String urlDir = address;

                // Decomposing accents and then dropping non-ASCII characters turns "Málaga" into
                // "Malaga"; the result is URL encoded so spaces and "&" reach the service as typed.
                urlDir = Normalizer.normalize(urlDir, Normalizer.Form.NFD);
                urlDir = urlDir.replaceAll("[^\\p{ASCII}]","");
                urlDir = geocodeUrl + "?address=" + URLEncoder.encode(urlDir, "UTF-8");

                location = XmlLocationParser.parseXmlLocation(WeatherApi.openStream(urlDir));

                // A parsed result without a latitude means no match, reported as a location error
                // rather than a server error.
                if (location.getLatitude() == null) {
                    showLocationError();
                    location = null;
                }
            }
            catch (IOException| NullPointerException e){
                showServerError();
            }

            return location;
        }

        @Override
        protected void onPostExecute(Object location) {
            // A screen that turned meanwhile took its dialog and page with it, so the result is dropped.
            if(activity.isDestroyed()) return;
            // The dialog is created by a posted Runnable, so it may still be null here.
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            // Only a successful search shows, saves and downloads the forecast. The search text,
            // not the parsed name, becomes the stored city name.
            if(location != null){
                GeoLocation foundLocation = (GeoLocation) location;

                // Display calculated location
                showLocation(foundLocation, address);

                // Store location
                saveLocation(foundLocation, address);

                MainActivity.isLocationReady = true;

                ForecastDownloader.load(activity, address, foundLocation.getLatitude(), foundLocation.getLongitude());

                shakeFabLater();
            }
        }

        @Override
        protected void onPreExecute() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog=new WaitDialog(activity, R.string.descargandoPrevision);
                    progressDialog.show();
                }
            });
        }
    }
}
