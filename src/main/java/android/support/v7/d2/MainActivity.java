package android.support.v7.d2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import info.syviren.weatheralarmspro.adapters.ForecastAdapter;
import info.syviren.weatheralarmspro.events.Event;
import info.syviren.weatheralarmspro.events.EventDatabase;
import info.syviren.weatheralarmspro.forecast.ForecastDownloader;
import info.syviren.weatheralarmspro.gps.LocationHelper;
import info.syviren.weatheralarmspro.location.CurrentWeather;
import info.syviren.weatheralarmspro.location.ForecastItem;
import info.syviren.weatheralarmspro.location.GeoLocation;
import info.syviren.weatheralarmspro.settings.WeatherPrefs;
import info.syviren.weatheralarmspro.ui.IntroDialog;
import info.syviren.weatheralarmspro.weather.LocationResolver;

import java.util.ArrayList;

/**
 * Main screen of the app. Most state lives in static fields so that adapters, fragments and
 * background downloads can reach it without holding a reference to this activity.
 */
public class MainActivity extends AppCompatActivity {

    /* estaticos */
    public static boolean isRefreshing = false;                                                                 /* refrescamiento de datos */
    /**
     * Holds the activity itself during onCreate, then the application context from onResume
     * onwards.
     */
    public static Context applicationContext;                                                                   /* variable con el contexto de la aplicación */
    public static int refreshMode = 0;                                                                          /* modo de refresco de datos */
    /**
     * Milliseconds since the epoch, compared with System.currentTimeMillis() in onResume.
     */
    public static long lastUpdateTime;                                                                          /* momento de la última descarga de tiempo */
    public static Activity activity;                                                                            /* actividad principal de la app */
    public static ImageView backgroundImage;                                                                    /* fondo de pantalla de la aplicación */
    public static Typeface lcdTypeface;                                                                         /* fuente LCD */
    public static ForecastAdapter forecastAdapter;                                                              /* adaptador de previsiones del tiempo */
    public static TabLayout tabLayout;                                                                          /* objeto que contiene las pestañas de la app */
    public static Event[] events;                                                                               /* listado de eventos disponibles */
    /**
     * Stays null until forecast data has been loaded, so readers must check for null.
     */
    public static CurrentWeather currentWeather = null;                                                         /* datos del tiempo actual de una localización */
    public static ArrayList<ForecastItem> forecastItems = null;                                                 /* últimos datos sobre las previsiones recogidos */
    /**
     * Recomputed on every onCreate from the location mode and either the saved location or the GPS
     * state.
     */
    public static boolean isLocationReady = false;                                                              /* variable que indica si la localización está lista o no */

    /* objetos */
    private ViewPager viewPager;                                                                                /* navegador para cambiar entre pestañas */
    private MainPagerAdapter pagerAdapter;                                                                      /* adaptador de pestañas */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before any findViewById call below, or those lookups return null.
        super.onCreate(savedInstanceState);
        /* cargar interfaz */
        setContentView(R.layout.activity_main);
        /* definir objetos */
        applicationContext = this;
        // Background image and context statics are set before preferences are loaded, since
        // applyBackground further down depends on them being ready.
        activity = this;
        backgroundImage = (ImageView)findViewById(R.id.ivBackground);
        /* cargar preferencias */
        WeatherPrefs.loadPreferences(this);
        /* cargar listado de eventos */
        EventDatabase.openDatabase(this);
        events = EventDatabase.getAllEvents();
        /* comprobamos si la localización está disponible */
        isLocationReady = false;
        // Mode 1 uses a saved location and is ready only when one exists. Mode 0 uses GPS and is
        // ready only when GPS is on. Any other mode leaves the flag false.
        if ((WeatherPrefs.getLocationMode() == 1) && WeatherPrefs.getSavedLocation() != null)
        {
            isLocationReady = true;
        }
        else if ((WeatherPrefs.getLocationMode() == 0) && LocationHelper.isGpsEnabled(this))
        {
            isLocationReady = true;
        }
        /* cargar fuente LCD */
        if (lcdTypeface == null)
        {
            // The font is loaded once per process and shared by every forecast row. Later activity
            // instances reuse it.
            lcdTypeface = Typeface.createFromAsset(this.getAssets(), "lcd.ttf");
        }
        /* preparar adaptadores de datos */
        forecastAdapter = new ForecastAdapter(this, forecastItems);
        // The forecast adapter wraps the current static list, which may still be null here.
        pagerAdapter = new MainPagerAdapter(this.f(), this);
        /* preparar componentes gráficos */
        viewPager = (ViewPager)findViewById(R.id.container);
        // The adapter must be attached before setupWithViewPager, so the tabs are built from its
        // three pages and titles.
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout)findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Applied only after the views exist, because it changes the background image found above.
        WeatherPrefs.applyBackground(WeatherPrefs.getBackground(), this);
        /* poner foco en la pestaña de previsión del tiempo */
        selectWeatherTab();
        /* mostrar introducción al usuario si procede */
        if (WeatherPrefs.isShowIntro()) (new IntroDialog(this)).show();
        /* configurar e iniciar librería externa */
        a.a.a.a_2.a((Context)this).b(10).a(15).c(3).a(true).c(false).b(false).a();
        // The builder chain and this second call run in this order on every onCreate.
        a.a.a.a_2.a(this);
    }

    /**
     * Refreshes the forecast only when a connection is available. Mode 1 refreshes on every
     * resume. Mode 0 refreshes once the last download is more than 600000 ms (10 minutes) old. Any
     * other mode never refreshes here.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        /* definir variable del contexto de la aplicación */
        applicationContext = getApplicationContext();
        /* descarga automática de previsiones en segundo plano */
        if ( ((refreshMode==1) || ((refreshMode==0) && (System.currentTimeMillis()-lastUpdateTime > 600000L)))
             && ForecastDownloader.isConnectionReady(this) )
        {
            // A null location means nothing can be requested, so no download starts.
            GeoLocation loc = LocationResolver.getCurrentLocation(this);
            if (loc!=null) ForecastDownloader.load(this, loc.getAddress(), loc.getLatitude(), loc.getLongitude());
        }
    }

    /**
     * Nothing is written to outState, so a recreated activity rebuilds everything from preferences
     * and the static fields.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        /* no se guarda el estado de la actividad */
    }

    /**********************************************************
     * Método que se utiliza para mostrar el tab del tiempo
     **********************************************************/
    public static void selectWeatherTab()
    {
        // Tab index 0 matches page 0 of MainPagerAdapter, the forecast.
        tabLayout.a(0).e();
    }

    /**********************************************************
     * Método que se utiliza para mostrar el tab de las alarmas
     **********************************************************/
    public static void selectAlarmsTab()
    {
        // Tab index 1 matches the alarm list page.
        tabLayout.a(1).e();
    }

    /**********************************************************
     * Método que se utiliza para mostrar el tab de las opciones
     **********************************************************/
    public static void selectOptionsTab()
    {
        // Tab index 2 matches the options page.
        tabLayout.a(2).e();
    }

}
