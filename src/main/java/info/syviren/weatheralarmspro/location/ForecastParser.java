package info.syviren.weatheralarmspro.location;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import info.syviren.weatheralarmspro.weather.WeatherFormatter;

/**
 * Builds a Forecast from the JSON forecast body.
 */
public class ForecastParser {
	
	/**
	 * Never returns null; on read or top-level parse failure the result has no city data and an
	 * empty item list.
	 */
	public static Forecast parseForecast(InputStream is, Context pContext){
		
		Forecast MiForecast = new Forecast();
		
		ArrayList<ForecastItem> forecastItems = new ArrayList<ForecastItem>();
		
		StringBuilder builder = new StringBuilder();
		
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			
			String line = null;
			
			while ((line = reader.readLine()) != null) {
			    builder.append(line);
			}
			
		} catch (UnsupportedEncodingException e) {
			return MiForecast;
		} catch (IOException e) {
			return MiForecast;
		}
		
		if(builder.length() != 0) {
			
			try {
				
				JSONObject jsonObject = new JSONObject(builder.toString());
				
				JSONObject jsonObCity = jsonObject.getJSONObject("city");
				
				MiForecast.setCityName( jsonObCity.getString("name") );
				
				MiForecast.setCountry( jsonObCity.getString("country") );
				
				MiForecast.setLatitude( "" + jsonObCity.getJSONObject("coord").getDouble("lat") );
				
				MiForecast.setLongitude( "" + jsonObCity.getJSONObject("coord").getDouble("lon") );
				
				JSONArray jsonArList = jsonObject.getJSONArray("list");
				
				// Each entry is parsed on its own, so one malformed entry is dropped without
				// losing the rest.
				for (int i = 0; i < jsonArList.length(); i++) {
					
					try {
						
					JSONObject jsonObItem = jsonArList.getJSONObject(i);
					
					ForecastItem forecastItem = new ForecastItem();
					
					forecastItem.setCloudiness( "" + jsonObItem.getJSONObject("clouds").getInt("all") );
					
					forecastItem.setHumidity( "" + jsonObItem.getJSONObject("main").getInt("humidity") );
					
					// Precipitation type: 1 = rain, 0 = snow
					if (jsonObItem.has("rain") && jsonObItem.getJSONObject("rain").has("3h")) {
						forecastItem.setPrecipitation( "" + jsonObItem.getJSONObject("rain").getDouble("3h") );
						forecastItem.setPrecipitationType(1);
			        } else if (jsonObItem.has("snow") && jsonObItem.getJSONObject("snow").has("3h")) {
			        	forecastItem.setPrecipitation( "" + jsonObItem.getJSONObject("snow").getDouble("3h") );
			        	forecastItem.setPrecipitationType(0);
			        } else {
			        	// With no precipitation the type stays at its default of 0, the same value
			        	// used for snow.
			        	forecastItem.setPrecipitation( "0" );
			        }
					
					forecastItem.setPressure( ""  + jsonObItem.getJSONObject("main").getDouble("pressure") );
					
					forecastItem.setIcon( jsonObItem.getJSONArray("weather").getJSONObject(0).getString("icon") );
					
					forecastItem.setWeatherId( "" + jsonObItem.getJSONArray("weather").getJSONObject(0).getInt("id") );
					
					forecastItem.setDescription( jsonObItem.getJSONArray("weather").getJSONObject(0).getString("description") );
					
					forecastItem.setTemperature( jsonObItem.getJSONObject("main").getDouble("temp") );
					
					forecastItem.setTempMax( jsonObItem.getJSONObject("main").getDouble("temp_max") );
					
					forecastItem.setTempMin( jsonObItem.getJSONObject("main").getDouble("temp_min") );
					
					forecastItem.setTime( jsonObItem.getInt("dt") );
					
					// Each forecast item covers three hours (10800 seconds)
					forecastItem.setEndTime( jsonObItem.getInt("dt") + 10800 );
					
					// A missing "wind" or "deg" drops this whole entry through the catch below.
					forecastItem.setWindDirection( WeatherFormatter.getCompassDirection( jsonObItem.getJSONObject("wind").getDouble("deg") ) );
					
					double windSpeedValue = jsonObItem.getJSONObject("wind").getDouble("speed");
			        forecastItem.setWindSpeed( windSpeedValue );
					
			        forecastItem.setWindSpeedText( WeatherFormatter.getBeaufortDescription( windSpeedValue, 
			        		pContext ) );
					
			        forecastItems.add(forecastItem);
			        
			        } catch (JSONException e) {
					} catch (Exception e) {
					}
					
				}
				
				// Items are set only after the city block parsed; a failure there leaves the list
				// empty.
				MiForecast.setItems(forecastItems);
				
				
			    } catch (JSONException e) {
				}
			
			}
		
		return MiForecast;
		
	}

}
