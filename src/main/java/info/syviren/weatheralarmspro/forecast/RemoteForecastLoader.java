/*
 * Downloads the forecast and then the current weather in the background without any dialogs,
 * storing both in MainActivity's static fields. start saves the city, coordinates and a Context
 * for the parser in static fields and launches FetchTask. awaitResult blocks for up to the given
 * number of milliseconds for the outcome. isRefreshing is raised when the task begins and lowered
 * when it ends.
 */
package info.syviren.weatheralarmspro.forecast;

import android.content.Context;
import android.os.AsyncTask;

import android.support.v7.d2.MainActivity;
import info.syviren.weatheralarmspro.location.CurrentWeatherParser;
import info.syviren.weatheralarmspro.location.Forecast;
import info.syviren.weatheralarmspro.location.ForecastParser;
import info.syviren.weatheralarmspro.weather.WeatherApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RemoteForecastLoader {

	private static String cityName, latitude, longitude;
	private static Context context;

    private static FetchTask fetchTask;
	
	/**
	 * Each call replaces fetchTask, so awaitResult waits on the latest download.
	 */
	public static void start(String name, String lat, String lon, Context c)
	{
		cityName = name;
		latitude = lat;
		longitude = lon;
		context = c;

        fetchTask = new FetchTask();
		fetchTask.execute();
	}
	
	/**
	 * start must run first: with no task, the call throws NullPointerException, which is not among
	 * the caught exceptions.
	 */
	public static boolean awaitResult(int timeout)
	{
		try
		{
            // A download that failed counts as not arrived
            return (Boolean) fetchTask.get(timeout, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e)
		{
		}
		catch (ExecutionException e)
		{
		}
		catch (TimeoutException e)
		{
		}
		// A timeout, an interrupt, an execution failure or a download that returned false all give
		// false.
		return false;
	}
	
	private static void reset()
	{
	}
	
	public static class FetchTask extends AsyncTask<Object, Void, Object>
	{
		@Override
		protected Object doInBackground(Object... params) {
			try
			{
                InputStream json = WeatherApi.openStream(WeatherApi.buildForecastUrl(latitude, longitude));
                Forecast forecast = ForecastParser.parseForecast(json, context);
                json.close();
                
                // A null forecast skips the current-weather step and still returns true.
                if (forecast != null)
                {
                    MainActivity.forecastItems = forecast.getItems();
                	if (MainActivity.forecastItems != null && MainActivity.forecastItems.size() != 0)
                	{
                		InputStream inputStream = WeatherApi.openStream(
                                WeatherApi.buildCurrentWeatherUrl(latitude, longitude));
                    	MainActivity.currentWeather = CurrentWeatherParser.parseCurrentWeather(inputStream);
                    	inputStream.close();
                    	// If parseCurrentWeather returns null, this line throws
                    	// NullPointerException, which is reported as false.
                    	MainActivity.currentWeather.setCityName(cityName);
                	}
                	else
                		throw new Exception();
                }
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
            MainActivity.isRefreshing = true;
        }
		
		@Override
        protected void onPostExecute(Object result)
        {
            if ((Boolean)result)
            {
                MainActivity.lastUpdateTime = System.currentTimeMillis();
                // refreshMode 2 marks a full refresh made by this loader.
                MainActivity.refreshMode = 2;
            }
            else
            {
            	// Both fields are cleared, since forecastItems may already be set when the
            	// current-weather step fails.
            	MainActivity.forecastItems = null;
            	MainActivity.currentWeather = null;
            	RemoteForecastLoader.reset();
            }
            MainActivity.isRefreshing = false;
        }
	}
}
