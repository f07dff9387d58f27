package info.syviren.weatheralarmspro.location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a CurrentWeather from the JSON current-weather body.
 */
public class CurrentWeatherParser {
	
	
	/**
	 * Never returns null; fields parsed before a JSON error keep their values and later ones stay
	 * at defaults.
	 */
	public static CurrentWeather parseCurrentWeather(InputStream is){
		
		CurrentWeather MiTiempo = new CurrentWeather();
		
		StringBuilder builder = new StringBuilder();
		
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			
			String line = null;
			
			while ((line = reader.readLine()) != null) {
			    builder.append(line);
			}
			
		} catch (UnsupportedEncodingException e) {
			return MiTiempo;
		} catch (IOException e) {
			return MiTiempo;
		}
		
		if(builder.length() != 0) {
			
			try {
				
				JSONObject jsonObject = new JSONObject(builder.toString());
				
				MiTiempo.setLatitude( "" + jsonObject.getJSONObject("coord").getDouble("lat") );
				
				MiTiempo.setLongitude( "" + jsonObject.getJSONObject("coord").getDouble("lon") );
				
				MiTiempo.setWeatherId( "" + jsonObject.getJSONArray("weather").getJSONObject(0).getInt("id") );
				
				MiTiempo.setIcon( jsonObject.getJSONArray("weather").getJSONObject(0).getString("icon") );
				
				MiTiempo.setCountry( jsonObject.getJSONObject("sys").getString("country") );
				
				// Fecha y hora del amanecer (segundos Unix)
				MiTiempo.setSunrise( jsonObject.getJSONObject("sys").getLong("sunrise") );
				
				// Fecha y hora del anochecer (segundos Unix)
				MiTiempo.setSunset( jsonObject.getJSONObject("sys").getLong("sunset") );
				
				MiTiempo.setTemperature( jsonObject.getJSONObject("main").getDouble("temp") );
				
				MiTiempo.setTempMax( jsonObject.getJSONObject("main").getDouble("temp_max") );
				
				MiTiempo.setTempMin( jsonObject.getJSONObject("main").getDouble("temp_min") );
				
				// Pressure and humidity are read as strings, so numeric values are converted to
				// text.
				MiTiempo.setPressure( jsonObject.getJSONObject("main").getString("pressure") );
				
				MiTiempo.setHumidity( jsonObject.getJSONObject("main").getString("humidity") );
				
				MiTiempo.setWindSpeed( jsonObject.getJSONObject("wind").getDouble("speed") );
				
				// A missing "deg" gives a direction of 0 rather than failing the parse.
				if( jsonObject.getJSONObject("wind").has("deg") ){
					
					MiTiempo.setWindDirection( jsonObject.getJSONObject("wind").getDouble("deg"));
				}else{
					MiTiempo.setWindDirection(0);
				}
				
				
				MiTiempo.setCloudiness( "" + jsonObject.getJSONObject("clouds").getInt("all") );
				
				MiTiempo.setTime( jsonObject.getLong("dt") );
				
				MiTiempo.setName( jsonObject.getString("name") );
				
				// Precipitation type: 1 = rain, 0 = snow
				if(jsonObject.has("rain")){
					MiTiempo.setPrecipitationType(1);
					MiTiempo.setRainAmount( jsonObject.getJSONObject("rain").getDouble("3h") );
				} else {
					if(jsonObject.has("snow")){
						MiTiempo.setPrecipitationType(0);
						MiTiempo.setRainAmount( jsonObject.getJSONObject("snow").getDouble("3h") );
					}
				}
				

				
				
				
			    } catch (JSONException e) {
				}
			
			}
		
		return MiTiempo;
		
	}

}
