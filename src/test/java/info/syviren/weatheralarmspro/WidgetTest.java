/*
 * Tests the home-screen widget through Robolectric's widget manager. It covers an update broadcast
 * with no saved place, a refresh with no network, a refresh that downloads the current weather,
 * and a tap on the widget that opens MainActivity. After each step the test compares the widget
 * view's texts with the message or weather it should show.
 */
package info.syviren.weatheralarmspro;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.d2.MainActivity;
import android.support.v7.d2.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowConnectivityManager;

import info.syviren.weatheralarmspro.widget.WeatherWidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the home-screen widget. */
public class WidgetTest extends AlarmTestBase {

    @Test
    public void widgetShowsMessagesOrTheCurrentWeatherRefreshesAndOpensTheApp() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = 1; // placed, then updated by the system's broadcast
        // Binding the id to WeatherWidget lets the update broadcast below reach it.
        widgets.bindAppWidgetId(id, new ComponentName(app, WeatherWidget.class));
        // The broadcast names only this one widget id.
        runAndJoin(() -> app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, app, WeatherWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id })));
        // With no place saved, the message is the widget's only text.
        assertEquals(Collections.singletonList("No place selected."), texts(widgets.getViewFor(id)));

        savePlace();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        // With no active network, a refresh replaces the content with the network message.
        network.setActiveNetworkInfo(null);
        runAndJoin(() -> widgets.getViewFor(id).findViewById(R.id.ibRefresh).performClick());
        assertEquals(Collections.singletonList("No network connection."), texts(widgets.getViewFor(id)));

        network.setActiveNetworkInfo(connected);
        runWhileServerWaits(() -> widgets.getViewFor(id).findViewById(R.id.ibRefresh).performClick());
        // The texts come from the place that savePlace() stores and from the test server's current
        // weather.
        assertEquals(Arrays.asList("Saturday", "01", "Testville", "20.0°C", "Clear sky", "Light breeze", "19:30"),
                texts(widgets.getViewFor(id)));

        // A tap on the widget's root layout starts MainActivity.
        widgets.getViewFor(id).findViewById(R.id.rlWidget).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
