/*
 * Runs a home-screen weather widget, doing each update on a background thread that picks an error
 * or weather layout per widget id and fills it from MainActivity's static weather data.
 * updateWidget chooses the layout from the saved location, the network state and the age of
 * MainActivity.lastUpdateTime, then either reuses recent data after a short pause or starts
 * LocalForecastLoader and waits. fillWeatherViews and showServerError both write into one
 * RemoteViews, which is pushed first with an updating text and then with the result. onReceive
 * turns the refresh and launch broadcasts built here into an onUpdate call or an activity start.
 */
package info.syviren.weatheralarmspro.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import android.support.v7.d2.MainActivity;
import android.support.v7.d2.R;
import info.syviren.weatheralarmspro.location.GeoLocation;
import info.syviren.weatheralarmspro.settings.WeatherIcons;
import info.syviren.weatheralarmspro.settings.WeatherPrefs;
import info.syviren.weatheralarmspro.weather.LocationResolver;
import info.syviren.weatheralarmspro.weather.NetworkStatus;
import info.syviren.weatheralarmspro.weather.WeatherFormatter;

public class WeatherWidget extends AppWidgetProvider {

    private void updateWidget(Context context, AppWidgetManager appWidgetManager,
                              int appWidgetId) {

        RemoteViews rv;

        GeoLocation stationLocation;

        // Load preferences
        WeatherPrefs.loadPreferences(context);

        // Fetch saved location
        stationLocation = LocationResolver.getCurrentLocation(context);

        // Pending intent for refresh widget
        Intent updateIntent = new Intent(context, WeatherWidget.class);
        updateIntent.putExtra("idWidget", appWidgetId);
        updateIntent.setAction("updateWidget");
        // The widget id doubles as the request code so each widget gets its own PendingIntent;
        // with flags 0, an intent that differs only in extras would otherwise reuse an existing
        // PendingIntent and keep its old idWidget.
        PendingIntent widgetUpdatePI = PendingIntent.getBroadcast(context, appWidgetId,
                updateIntent, 0);

        // Pending intent for start app
        Intent launchIntent = new Intent(context, WeatherWidget.class);
        launchIntent.setAction("launchApp");
        // Request code 0 is shared by every widget, which is enough because this intent carries no
        // per-widget extras.
        PendingIntent launchAppPI = PendingIntent.getBroadcast(context, 0, launchIntent,
                0);

        // && binds tighter than ||, so a null location short-circuits before any coordinate is
        // read; the coordinates are compared as strings, so only the exact text "0.0" for both
        // counts as no station.
        if (stationLocation == null ||
                stationLocation.getLatitude().equals("0.0") && stationLocation.getLongitude().equals("0.0")) { // No station selected
            rv = new RemoteViews(context.getPackageName(), R.layout.widget_error);
            rv.setTextViewText(R.id.tvMensajeError, context.getString(R.string.noHayLocalidadSeleccionada));

        } else { // Station selected
            // Airplane mode is checked apart from connectivity, and either one shows the
            // no-network message without contacting the server.
            if (NetworkStatus.isAirplaneModeOn(context) || !NetworkStatus.isConnected(context)) { // No hay red
                rv = new RemoteViews(context.getPackageName(), R.layout.widget_error);
                rv.setTextViewText(R.id.tvMensajeError, context.getString(R.string.noHayRed));
            } else { // Hay conexion
                rv = new RemoteViews(context.getPackageName(), R.layout.widget_weather);

                {
                    // Refresh mode 1 with recent data in MainActivity: reuse it
                    if (MainActivity.refreshMode == 1 &&
                            System.currentTimeMillis() - MainActivity.lastUpdateTime < 600000) { // lastUpdateTime less than 10 minutes
                        // 600000 ms is 10 minutes. In refresh mode 1 recent data is reused without
                        // checking currentWeather, so a null there ends in the server-error view
                        // through the NullPointerException catch in fillWeatherViews.
                        refreshWithDelay(rv, appWidgetManager, appWidgetId, context);

                        // Other refresh modes with recent data available
                    } else if (MainActivity.refreshMode != 1 &&
                            System.currentTimeMillis() - MainActivity.lastUpdateTime < 600000 && // lastUpdateTime less than 10 minutes
                            MainActivity.currentWeather != null) {
                        refreshWithDelay(rv, appWidgetManager, appWidgetId, context);

                    } else {
                        // Show Updating
                        rv.setTextViewText(R.id.tvHora, context.getString(R.string.updating));
                        // Pushing the updating text now lets the widget show progress before the
                        // blocking wait; the final updateAppWidget at the end of this method
                        // replaces it.
                        appWidgetManager.updateAppWidget(appWidgetId, rv);

                        // Request forecast data and wait for it
                        info.syviren.weatheralarmspro.forecast.LocalForecastLoader.start(
                                stationLocation.getAddress(),
                                stationLocation.getLatitude(),
                                stationLocation.getLongitude());
                        // Waits for up to 4500 ms, on the thread that onUpdate starts
                        if (info.syviren.weatheralarmspro.forecast.LocalForecastLoader.awaitResult(4500)) {
                            // Fill view
                            fillWeatherViews(context, rv);
                        } else {
                            // Show defaults and error message
                            showServerError(rv, context);
                        }
                    }
                }
            }
        }

        // Register intent for launch app
        rv.setOnClickPendingIntent(R.id.rlWidget, launchAppPI);

        // Register intent for update widget
        rv.setOnClickPendingIntent(R.id.ibRefresh, widgetUpdatePI);

        // Update ui
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    /**
     * Any missing field in currentWeather raises a NullPointerException that falls back to the
     * server-error view. substring(8, 10) assumes formatDate returns at least 10 characters, with
     * the day at positions 8 to 9.
     */
    private void fillWeatherViews(Context context, RemoteViews rv) {
        try {
            rv.setTextViewText(R.id.tvDayName, WeatherFormatter.formatDayName(MainActivity.currentWeather.getTime()));
            rv.setTextViewText(R.id.tvDayNumber, WeatherFormatter.formatDateTime(MainActivity.currentWeather.getTime()).substring(8, 10));
            rv.setTextViewText(R.id.tvStation, MainActivity.currentWeather.getName());
            // The temperature is converted from kelvin into WeatherPrefs.getTempUnit(), which
            // relies on loadPreferences having run at the start of updateWidget.
            rv.setTextViewText(R.id.tvTemperatura, WeatherFormatter.formatTemperature(MainActivity.currentWeather.getTemperature(), "kelvin", WeatherPrefs.getTempUnit()));
            rv.setImageViewResource(R.id.ivWeatherConditionIcon, WeatherIcons.getWeatherIcon(MainActivity.currentWeather.getIcon()));
            rv.setTextViewText(R.id.tvWindName, WeatherFormatter.getBeaufortDescription(MainActivity.currentWeather.getWindSpeed(), context));
            rv.setTextViewText(R.id.tvWeatherConditionName, WeatherFormatter.getConditionDescription(MainActivity.currentWeather.getWeatherId(), context));
            rv.setTextViewText(R.id.tvHora, WeatherFormatter.formatTime(MainActivity.currentWeather.getTime()));
        } catch (NullPointerException npe) {
            // Show defaults and error message
            showServerError(rv, context);
        }
    }

    private void refreshWithDelay(RemoteViews rv, AppWidgetManager appWidgetManager, int appWidgetId, Context context) {
        // Show Updating
        rv.setTextViewText(R.id.tvHora, context.getString(R.string.updating));
        appWidgetManager.updateAppWidget(appWidgetId, rv);

        try {
            // The one-second pause keeps the updating text on screen before updateWidget pushes
            // the filled views; an interrupt only cuts the pause short and filling goes on.
            Thread.sleep(1000); // Wait 1 second
        } catch (InterruptedException ignored) {
        }
        fillWeatherViews(context, rv);
    }

    /**
     * Only edits rv, so the caller must still pass it to updateAppWidget. Every data field is
     * blanked and the time slot holds the server error text, which also clears anything
     * fillWeatherViews set before its exception.
     */
    public static void showServerError(RemoteViews rv, Context context) {
        rv.setTextViewText(R.id.tvDayName, null);
        rv.setTextViewText(R.id.tvDayNumber, null);
        rv.setTextViewText(R.id.tvStation, null);
        rv.setTextViewText(R.id.tvTemperatura, null);
        rv.setImageViewBitmap(R.id.ivWeatherConditionIcon, null);
        rv.setTextViewText(R.id.tvWindName, null);
        rv.setTextViewText(R.id.tvWeatherConditionName, null);
        rv.setTextViewText(R.id.tvHora, context.getString(R.string.errorServidor));
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first so the standard widget broadcasts still reach onUpdate; the
        // two custom actions below come from the PendingIntents built in updateWidget.
        super.onReceive(context, intent);
        if (intent.getAction().equals("updateWidget")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // A missing idWidget extra falls back to widget id 0.
            onUpdate(context, appWidgetManager, new int[] { intent.getIntExtra("idWidget", 0) });

        } else if (intent.getAction().equals("launchApp")) {
            Intent launchApp = new Intent(context, MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
            // context rather than from an activity.
            launchApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchApp);
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Updating may wait for the server, so it runs off the main thread while the broadcast is
        // kept open.
        final PendingResult pendingResult = goAsync();
        // goAsync keeps the broadcast open after onUpdate returns; the widgets are updated one
        // after another on this thread, so the sleeps and server waits of each widget add up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int appWidgetId : appWidgetIds) {
                        updateWidget(context, appWidgetManager, appWidgetId);
                    }
                } finally {
                    // finish sits in finally so the pending broadcast is released even when an
                    // update throws.
                    pendingResult.finish();
                }
            }
        }).start();
    }

}
