/*
 * Reads the whole stream as UTF-8 and parses a forecast JSON object: city details first, then each
 * entry of "list" into a ForecastItem. Each entry has its own try block, so a malformed entry is
 * dropped while the others are kept. A failure in the city block or a missing "list" leaves the
 * forecast's initial empty item list in place. A non-null Forecast is always returned.
 */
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

public class ForecastParser {
	
	/**
	 * pContext is used only to build the Beaufort wind label.
	 */
	public static Forecast parseForecast(InputStream is, Context pContext){
		
		Forecast forecast = new Forecast();
		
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
			return forecast;
		} catch (IOException e) {
			return forecast;
		}
		
		// An empty body returns a Forecast with null city fields and an empty item list.
		if(builder.length() != 0) {
			
			try {
				
				JSONObject jsonObject = new JSONObject(builder.toString());
				
				// A missing "city" throws straight to the outer catch, so no items are parsed even
				// if "list" is valid.
				JSONObject jsonCity = jsonObject.getJSONObject("city");
				
				forecast.setCityName( jsonCity.getString("name") );
				
				forecast.setCountry( jsonCity.getString("country") );
				
				forecast.setLatitude( "" + jsonCity.getJSONObject("coord").getDouble("lat") );
				
				forecast.setLongitude( "" + jsonCity.getJSONObject("coord").getDouble("lon") );
				
				JSONArray jsonList = jsonObject.getJSONArray("list");
				
				for (int i = 0; i < jsonList.length(); i++) {
					
					// Both catches skip the entry silently. For example, a slot lacking "wind.deg"
					// is dropped entirely rather than defaulting to 0.
					try {
						
					JSONObject jsonItem = jsonList.getJSONObject(i);
					
					ForecastItem forecastItem = new ForecastItem();
					
					forecastItem.setCloudiness( "" + jsonItem.getJSONObject("clouds").getInt("all") );
					
					// Humidity is read as an int and stored as text, so 82 becomes "82".
					forecastItem.setHumidity( "" + jsonItem.getJSONObject("main").getInt("humidity") );
					
					// Precipitation type: 1 = rain, 0 = snow
					if (jsonItem.has("rain") && jsonItem.getJSONObject("rain").has("3h")) {
						forecastItem.setPrecipitation( "" + jsonItem.getJSONObject("rain").getDouble("3h") );
						forecastItem.setPrecipitationType(1);
			        } else if (jsonItem.has("snow") && jsonItem.getJSONObject("snow").has("3h")) {
			        	forecastItem.setPrecipitation( "" + jsonItem.getJSONObject("snow").getDouble("3h") );
			        	forecastItem.setPrecipitationType(0);
			        } else {
			        	// With neither rain nor snow, the amount is "0" and the type keeps its
			        	// default.
			        	forecastItem.setPrecipitation( "0" );
			        }
					
					// Pressure is read as a double before becoming text, so 1013 is stored as
					// "1013.0".
					forecastItem.setPressure( ""  + jsonItem.getJSONObject("main").getDouble("pressure") );
					
					forecastItem.setIcon( jsonItem.getJSONArray("weather").getJSONObject(0).getString("icon") );
					
					forecastItem.setWeatherId( "" + jsonItem.getJSONArray("weather").getJSONObject(0).getInt("id") );
					
					forecastItem.setDescription( jsonItem.getJSONArray("weather").getJSONObject(0).getString("description") );
					
					forecastItem.setTemperature( jsonItem.getJSONObject("main").getDouble("temp") );
					
					forecastItem.setTempMax( jsonItem.getJSONObject("main").getDouble("temp_max") );
					
					forecastItem.setTempMin( jsonItem.getJSONObject("main").getDouble("temp_min") );
					
					// dt is in Unix seconds.
					forecastItem.setTime( jsonItem.getInt("dt") );
					
					// Each forecast item covers three hours (10800 seconds)
					forecastItem.setEndTime( jsonItem.getInt("dt") + 10800 );
					
					forecastItem.setWindDirection( WeatherFormatter.getCompassDirection( jsonItem.getJSONObject("wind").getDouble("deg") ) );
					
					double windSpeedValue = jsonItem.getJSONObject("wind").getDouble("speed");
			        forecastItem.setWindSpeed( windSpeedValue );
					
			        forecastItem.setWindSpeedText( WeatherFormatter.getBeaufortDescription( windSpeedValue, 
			        		pContext ) );
					
			        // An item is added only after every field above succeeds, so the list never
			        // holds half-filled items.
			        forecastItems.add(forecastItem);
			        
			        } catch (JSONException e) {
					} catch (Exception e) {
					}
					
				}
				
				// Reached only when the city block and "list" parsed, and it replaces the empty
				// default list.
				forecast.setItems(forecastItems);
				
				
			    } catch (JSONException e) {
				}
			
			}
		
		return forecast;
		
	}

}
