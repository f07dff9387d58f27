/*
 * Fetches only the current weather for a place in the background and stores it in
 * MainActivity.currentWeather. start keeps the name and coordinates in static fields and launches
 * LocalLoadTask, which reads them. awaitResult then blocks for up to the given number of
 * milliseconds for the task's true or false result.
 */
package info.syviren.weatheralarmspro.forecast;

import android.os.AsyncTask;

import android.support.v7.d2.MainActivity;
import info.syviren.weatheralarmspro.location.CurrentWeatherParser;
import info.syviren.weatheralarmspro.weather.WeatherApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LocalForecastLoader {

	private static String cityName, latitude, longitude;

    private static LocalLoadTask task;
	
	/**
	 * Each call replaces the task that awaitResult waits on.
	 */
	public static void start(String name, String lat, String lon)
	{
		cityName = name;
		latitude = lat;
		longitude = lon;

        task = new LocalLoadTask();
		task.execute();
	}
	
	public static boolean awaitResult(int timeout)
	{
		try
		{
            // A download that failed counts as not arrived
            return (Boolean) task.get(timeout, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException | ExecutionException | TimeoutException e)
		{
		}
        catch (Exception e) {}
        // A timeout, an interrupt, a failed download, or a call made before start (the null task
        // is caught by the general catch) all give false.
        return false;
	}
	
	private static void reset()
	{
	}
	
	public static class LocalLoadTask extends AsyncTask<Object, Void, Object>
	{
		@Override
		protected Object doInBackground(Object... params) {
			try
			{
                InputStream inputStream =
                        WeatherApi.openStream(WeatherApi.buildCurrentWeatherUrl(latitude, longitude));
                MainActivity.currentWeather = CurrentWeatherParser.parseCurrentWeather(inputStream);
                inputStream.close();
                // A null parse result throws here and is reported as false.
                MainActivity.currentWeather.setCityName(cityName);
        	}
			catch (IOException | NullPointerException e)
			{
				return false;
			}
			catch (Exception e) {
				return false;
			}
			
			return true;
		}
		
		@Override
        protected void onPreExecute()
        {
        }
		
		@Override
        protected void onPostExecute(Object result)
        {
            if ((Boolean)result)
            {
                MainActivity.lastUpdateTime = System.currentTimeMillis();
                // refreshMode 1 records that only current weather was loaded.
                MainActivity.refreshMode = 1;
            }
            else
            {
            	// On failure any earlier current weather is cleared, so no stale value remains.
            	MainActivity.currentWeather = null;
            	LocalForecastLoader.reset();
            }
        }
	}
}
