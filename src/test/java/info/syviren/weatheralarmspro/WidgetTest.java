package info.syviren.weatheralarmspro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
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
    public void widgetShowsMessagesOrTheCurrentWeatherRefreshesAndOpensTheApp() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WeatherWidget.class, R.layout.widget_weather);
        assertEquals(Collections.singletonList("No place selected."), texts(widgets.getViewFor(id)));

        savePlace();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        widgets.getViewFor(id).findViewById(R.id.ibRefresh).performClick();
        idle();
        assertEquals(Collections.singletonList("No network connection."), texts(widgets.getViewFor(id)));

        network.setActiveNetworkInfo(connected);
        widgets.getViewFor(id).findViewById(R.id.ibRefresh).performClick();
        idle();
        assertEquals(Arrays.asList("Saturday", "01", "Testville", "20.0°C", "Clear sky", "Light breeze", "19:30"),
                texts(widgets.getViewFor(id)));

        widgets.getViewFor(id).findViewById(R.id.rlWidget).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
