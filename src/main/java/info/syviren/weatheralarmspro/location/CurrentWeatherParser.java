/*
 * Reads the whole stream as UTF-8 into one string and parses it as a current-weather JSON object
 * into a CurrentWeather. A non-null object is always returned. After a read failure or an empty
 * body it keeps all defaults. A JSON failure stops filling at the first missing or malformed
 * field, and the fields set before that point are kept.
 */
package info.syviren.weatheralarmspro.location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentWeatherParser {
	
	
	public static CurrentWeather parseCurrentWeather(InputStream is){
		
		CurrentWeather currentWeather = new CurrentWeather();
		
		StringBuilder builder = new StringBuilder();
		
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			
			String line = null;
			
			while ((line = reader.readLine()) != null) {
			    // Line breaks are dropped while joining lines, which JSON ignores as whitespace.
			    builder.append(line);
			}
			
		} catch (UnsupportedEncodingException e) {
			return currentWeather;
		} catch (IOException e) {
			return currentWeather;
		}
		
		// An empty body skips parsing, leaving every field at its default.
		if(builder.length() != 0) {
			
			try {
				
				JSONObject jsonObject = new JSONObject(builder.toString());
				
				// Coordinates are read as doubles and stored as text, so 40.42 becomes "40.42".
				currentWeather.setLatitude( "" + jsonObject.getJSONObject("coord").getDouble("lat") );
				
				currentWeather.setLongitude( "" + jsonObject.getJSONObject("coord").getDouble("lon") );
				
				// Only the first element of "weather" is read, and an empty array ends parsing
				// here.
				currentWeather.setWeatherId( "" + jsonObject.getJSONArray("weather").getJSONObject(0).getInt("id") );
				
				currentWeather.setIcon( jsonObject.getJSONArray("weather").getJSONObject(0).getString("icon") );
				
				currentWeather.setCountry( jsonObject.getJSONObject("sys").getString("country") );
				
				// Fecha y hora del amanecer (segundos Unix)
				currentWeather.setSunrise( jsonObject.getJSONObject("sys").getLong("sunrise") );
				
				// Fecha y hora del anochecer (segundos Unix)
				currentWeather.setSunset( jsonObject.getJSONObject("sys").getLong("sunset") );
				
				currentWeather.setTemperature( jsonObject.getJSONObject("main").getDouble("temp") );
				
				currentWeather.setTempMax( jsonObject.getJSONObject("main").getDouble("temp_max") );
				
				currentWeather.setTempMin( jsonObject.getJSONObject("main").getDouble("temp_min") );
				
				// getString also accepts numeric JSON values, so a pressure of 1013 is stored as
				// "1013".
				currentWeather.setPressure( jsonObject.getJSONObject("main").getString("pressure") );
				
				currentWeather.setHumidity( jsonObject.getJSONObject("main").getString("humidity") );
				
				currentWeather.setWindSpeed( jsonObject.getJSONObject("wind").getDouble("speed") );
				
				// "deg" is optional, and a missing value records direction 0.
				if( jsonObject.getJSONObject("wind").has("deg") ){
					
					currentWeather.setWindDirection( jsonObject.getJSONObject("wind").getDouble("deg"));
				}else{
					currentWeather.setWindDirection(0);
				}
				
				
				// Cloud cover "all" is read as an int and stored as text, for example 75 becomes
				// "75".
				currentWeather.setCloudiness( "" + jsonObject.getJSONObject("clouds").getInt("all") );
				
				currentWeather.setTime( jsonObject.getLong("dt") );
				
				currentWeather.setName( jsonObject.getString("name") );
				
				// Precipitation type: 1 = rain, 0 = snow
				if(jsonObject.has("rain")){
					// Rain takes priority over snow. If the block lacks "3h", the JSONException is
					// swallowed, but the type has already been set by then.
					currentWeather.setPrecipitationType(1);
					currentWeather.setRainAmount( jsonObject.getJSONObject("rain").getDouble("3h") );
				} else {
					if(jsonObject.has("snow")){
						currentWeather.setPrecipitationType(0);
						currentWeather.setRainAmount( jsonObject.getJSONObject("snow").getDouble("3h") );
					}
				}
				

				
				
				
			    } catch (JSONException e) {
				}
			
			}
		
		// Callers cannot tell a complete reading from a partly filled one, since both come back
		// the same way.
		return currentWeather;
		
	}

}
