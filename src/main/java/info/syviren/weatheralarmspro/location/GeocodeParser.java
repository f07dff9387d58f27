/*
 * Reads the whole stream as UTF-8 and returns the "formatted_address" of the first element of
 * "results". It returns null on a read failure, an empty body, an empty or missing "results"
 * array, or a missing address field.
 */
package info.syviren.weatheralarmspro.location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeParser {
	
	
	public static String parseGeocodeAddress(InputStream is){
		
		String address = null;
		
		StringBuilder builder = new StringBuilder();
		
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			
			String line = null;
			
			while ((line = reader.readLine()) != null) {
			    builder.append(line);
			}
			
		} catch (UnsupportedEncodingException e) {
			return address;
		} catch (IOException e) {
			return address;
		}
		
		if(builder.length() != 0) {
			
			try {
				
				JSONObject jsonObject = new JSONObject(builder.toString());
				
				JSONArray results = jsonObject.getJSONArray("results");
				
				// An empty results array makes getJSONObject(0) throw, which the catch turns into
				// a null return.
				JSONObject result = results.getJSONObject(0);
				
				address = result.getString("formatted_address");
				
			} catch (JSONException e) {
			}
			
		}
		
		return address;
		
	}

}
