package info.syviren.weatheralarmspro.fragments;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import info.syviren.weatheralarmspro.weather.WeatherApi;

//*****************************************************************************
//
// File: PlaceAutocompleteAdapter.java
//
// Description: Adaptador para búsqueda de localidades según texto introducido
//
//*****************************************************************************

public class PlaceAutocompleteAdapter extends ArrayAdapter implements Filterable 
{
	/** Lista de localidades encontradas */
	private ArrayList<String> predictions;

	/**
	 * Constructor
	 * 
	 * @param context Contexto de la aplicación
	 * @param textViewResourceId Identificador del layout
	 */
	public PlaceAutocompleteAdapter(Context context, int textViewResourceId) 
	{
		// predictions starts null; getCount guards it but getPrediction does not, so getItem must
		// not be called before a filter has run.
		super(context, textViewResourceId);
	}

	/**
	 * Obtiene las posibles localidades utilizando la API de Google Places
	 * 
	 * @param input Palabra a buscar en base de datos de localidades
	 * @return Lista de localidades que coinciden con el texto buscado
	 */
	public static ArrayList<String> fetchPredictions(String input) 
	{
		HttpURLConnection conn = null;
		ArrayList<String> resultList;
		StringBuilder jsonResults = new StringBuilder();

		try 
		{
			// The query is URL encoded as UTF-8 so spaces and accents do not break the request.
			String encodedInput = "&input=" + URLEncoder.encode(input, "utf8");
			// types=(regions) limits results to regions and excludes street addresses.
			URL url = new URL(WeatherApi.mapsServiceUrl() + "/maps/api/place/autocomplete/json?key=YOUR_PLACES_API_KEY" + encodedInput + "&types=(regions)");
			// This blocks on the network, so it must only run off the UI thread, as
			// performFiltering does.
			conn = (HttpURLConnection)url.openConnection();
			InputStreamReader inReader = new InputStreamReader(conn.getInputStream());
			// Lectura de caracteres del flujo de entrada
			char[] buff = new char[1024];
			// Chunks of up to 1024 chars are appended until read returns -1 at end of stream.
			int read = -1;

			while((read = inReader.read(buff)) != -1)
				jsonResults.append(buff, 0, read);
			
		} 
		catch(MalformedURLException e) 
		{
			// Any URL or I/O failure returns null instead of an empty list.
			return null;
		} 
		catch(IOException e) 
		{
			return null;
		} 
		finally 
		{
			// disconnect runs on both success and failure paths.
			if(conn != null)
				// Cerramos la conexión
				conn.disconnect();
		}

		// Parsing happens only after the connection is closed, using the buffered text.
		try 
		{
			// Creamos un objeto JSONObject para poder acceder a los atributos (campo)
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			// Obtenemos el array de estimaciones
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
			// Extraemos los descriptores de los lugares
			resultList = new ArrayList<>(predsJsonArray.length());

			// If an entry lacks "description", the list keeps the entries read before it instead
			// of failing entirely.
			try 
			{
				for(int i = 0; i < predsJsonArray.length(); i++) 
				{
					resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
				}                
			} 
			catch(JSONException e) 
			{
			}

		} 
		catch(JSONException e) 
		{
			// A body that is not JSON or has no "predictions" array returns null.
			return null;
		}

		// Devolvemos la lista de lugares
		return resultList;
	}

	/**
	 * Obtiene el descriptor según la posición seleccionada
	 * 
	 * @param index Posición del elemento en la lista
	 * @return Cadena que define el lugar de la posición indicada del array
	 */
	public String getPrediction(int index) 
	{
		// Si nos pasamos del máximo índice...
		if(index > (predictions.size() - 1))
			index = 0;

		// An index past the end wraps to 0; an empty list still throws here.
		return predictions.get(index);
	}

	/**
	 * Obtiene el número de elementos del array con los resultados
	 * 
	 * @return Número de elementos del array con los resultados
	 */
	@Override
	public int getCount() 
	{
		// Null predictions count as zero rows so the list can draw before any search.
		return (predictions == null ? 0 : predictions.size());
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Filter getFilter() 
	{
		return new Filter() 
		{
			@SuppressWarnings("unchecked")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) 
			{
				// A null constraint returns empty results. This runs on a background thread, so
				// the list shown is only replaced in publishResults, on the UI thread.
				FilterResults filterResults = new FilterResults();

				if(constraint != null) 
				{
					// Recuperamos el resultado de llamada al servicio de Place API
					ArrayList<String> found = fetchPredictions(constraint.toString());
					// Actualizamos el array con los valores (resultados)
					filterResults.values = found;
					// Obtenemos el número de elementos de la lista de resultados obtenida
					filterResults.count = (found == null ? 0 : found.size());
				}

				return filterResults;
			}

			// notifyDataSetInvalidated on empty results lets the dropdown close instead of showing
			// stale rows.
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) 
			{
				predictions = (ArrayList<String>) results.values;

				// Si hay resultados...
				if(results != null && results.count > 0) 
					notifyDataSetChanged();

				// En cualquier otro caso...
				else 
					notifyDataSetInvalidated();
			}
		};
	}

	@Override
	public Object getItem(int pos) 
	{
		return getPrediction(pos);
	}
}
