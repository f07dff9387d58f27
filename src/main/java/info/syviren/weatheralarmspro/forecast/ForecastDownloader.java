/*
 * Refreshes the forecast while the user watches. load stores the activity, city and coordinates in
 * static fields that DownloadTask later reads. The task shows a wait dialog, then downloads the
 * forecast and the current weather into MainActivity's static fields. At the end it either marks
 * the update time or clears that data and shows a server error. isConnectionReady checks network
 * and location first and shows at most one message dialog of each kind at a time.
 */
package info.syviren.weatheralarmspro.forecast;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import android.support.v7.d2.MainActivity;
import android.support.v7.d2.MainPagerAdapter;
import android.support.v7.d2.R;
import info.syviren.weatheralarmspro.location.CurrentWeatherParser;
import info.syviren.weatheralarmspro.location.Forecast;
import info.syviren.weatheralarmspro.location.ForecastParser;
import info.syviren.weatheralarmspro.ui.MessageDialog;
import info.syviren.weatheralarmspro.ui.WaitDialog;
import info.syviren.weatheralarmspro.weather.LocationResolver;
import info.syviren.weatheralarmspro.weather.NetworkStatus;
import info.syviren.weatheralarmspro.weather.WeatherApi;

import java.io.IOException;
import java.io.InputStream;

public class ForecastDownloader {

	private static Activity activity;
	private static String cityName, latitude, longitude;
	private static WaitDialog loadingDialog;
	private static MessageDialog noNetworkDialog, noLocationDialog, serverErrorDialog;
	
	public static void load(Activity a, String cityname, String lat, String lon)
	{
		activity = a;
		cityName = cityname;
		latitude = lat;
		longitude = lon;
		
		// A download starts unless both coordinates are exactly "0.0"; that pair means no location
		// and opens the options tab instead.
		if (!lat.equals("0.0") || !lon.equals("0.0"))
			new DownloadTask().execute();
		else
		{
			MainActivity.isLocationReady = false;
			MainActivity.selectOptionsTab();
		}
	}
	
	public static boolean isConnectionReady(Context context)
	{
		// While a refresh is running this returns false without showing any dialog.
		if (!MainActivity.isRefreshing)
		{
			if (!NetworkStatus.isConnected(context))
			{	
				// A new dialog is created only when none of that kind is showing, so repeated
				// checks do not stack them.
				if (noNetworkDialog == null || !noNetworkDialog.isShowing())
	        	{
	            	noNetworkDialog = new MessageDialog(context, R.string.noHayRed);
	        		noNetworkDialog.show();
	        	}
			}
			else if (LocationResolver.getCurrentLocation(context) == null)
			{
				if (noLocationDialog == null || !noLocationDialog.isShowing())
	        	{
	            	noLocationDialog = new MessageDialog(context, R.string.noHayLocalidadSeleccionada);
	        		noLocationDialog.show();
	        		MainActivity.selectOptionsTab();
	        	}
			}
			else if (NetworkStatus.isConnected(context) && 
					LocationResolver.getCurrentLocation(context) != null)
				return true;
		}
		return false;
	}
	
	private static void showServerError()
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The dialog is posted to the UI thread and is skipped while the activity is
				// finishing.
				if (!activity.isFinishing())
	            {
	            	if (serverErrorDialog == null || !serverErrorDialog.isShowing())
		            {
		            	serverErrorDialog = new MessageDialog(activity, R.string.errorServidor);
		        		serverErrorDialog.show();
		            }
	            }
			}
		});
	}
	
	public static class DownloadTask extends AsyncTask<Object, Void, Object>
	{
		@Override
		protected Object doInBackground(Object... params) {
			try
			{
                // Both requests use the coordinates stored by load.
                InputStream json = WeatherApi.openStream(WeatherApi.buildForecastUrl(latitude, longitude));
                Forecast forecast = ForecastParser.parseForecast(json, activity);
                json.close();
                // A null forecast skips the current-weather request and still counts as success.
                if (forecast != null)
                {
                	MainActivity.forecastItems = forecast.getItems();
                	if (MainActivity.forecastItems != null && MainActivity.forecastItems.size() != 0)
                	{
	                	InputStream inputStream = WeatherApi.openStream(WeatherApi.buildCurrentWeatherUrl(latitude, longitude));
	                	MainActivity.currentWeather = CurrentWeatherParser.parseCurrentWeather(inputStream);
	                	inputStream.close();
	                	// If parseCurrentWeather returns null, this line throws
	                	// NullPointerException, and the task returns false.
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
            // The flag is raised before the background work, so isConnectionReady returns false
            // until onPostExecute clears it.
            MainActivity.isRefreshing = true;
            
            activity.runOnUiThread(new Runnable()
            {
            	@Override
            	public void run()
            	{
            		loadingDialog = new WaitDialog(activity, R.string.descargandoPrevision);
            		loadingDialog.show();
            	}
            });
        }
		
		@Override
        protected void onPostExecute(Object result)
        {
        	if (loadingDialog != null && loadingDialog.isShowing())
        		loadingDialog.dismiss();
        	
            // result is the Boolean returned by doInBackground.
            if ((Boolean)result)
            {
            	if (serverErrorDialog != null && serverErrorDialog.isShowing())
        			serverErrorDialog.dismiss();
    			if (noNetworkDialog != null && noNetworkDialog.isShowing())
    				noNetworkDialog.dismiss();
    			
            	MainPagerAdapter.removeWeatherFragment();
            	
                MainActivity.lastUpdateTime = System.currentTimeMillis();
                // refreshMode 0 marks this loader as the source; LocalForecastLoader sets 1 and
                // RemoteForecastLoader sets 2.
                MainActivity.refreshMode = 0;
            }
            else
            {
            	// Both fields are cleared because the forecast items may already be set when the
            	// current-weather step fails.
            	MainActivity.forecastItems = null;
            	MainActivity.currentWeather = null;
            	
            	MainPagerAdapter.removeWeatherFragment();
            	
            	showServerError();
            }
            MainActivity.isRefreshing = false;
        }
	}
}
