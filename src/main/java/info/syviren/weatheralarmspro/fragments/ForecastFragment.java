package info.syviren.weatheralarmspro.fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.a.i;
import android.support.v4.a.j;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v7.d2.MainActivity;
import android.support.v7.d2.R;
import info.syviren.weatheralarmspro.adapters.ForecastAdapter;
import info.syviren.weatheralarmspro.forecast.ForecastDownloader;
import info.syviren.weatheralarmspro.settings.WeatherIcons;
import info.syviren.weatheralarmspro.settings.WeatherPrefs;
import info.syviren.weatheralarmspro.location.CurrentWeather;
import info.syviren.weatheralarmspro.location.GeoLocation;
import info.syviren.weatheralarmspro.ui.MessageDialog;
import info.syviren.weatheralarmspro.ui.Toaster;
import info.syviren.weatheralarmspro.weather.LocationResolver;
import info.syviren.weatheralarmspro.weather.WeatherFormatter;

//*****************************************************************************
//
// File: ForecastFragment.java
//
// Description: Pestaña de datos actuales y previsión
//
//*****************************************************************************

public class ForecastFragment extends i
{
	/** Actividad del fragmento */
	private static j activity;
	/** Lista de previsión */
	private static ListView lvPrevisionHoras;
	/** Botón de refresco */
	private static FloatingActionButton fabRefrescar;
	// Elementos de la cabecera
	/** Campo de ciudad para cabecera */
	private static TextView tvCiudad;
	/** Campo de hora para cabecera */
	private static TextView tvHora;
	/** Campo del nombre de la estación */
	private static TextView tvStation;
	/** Campo del nombre del día */
	private static TextView tvDayName;
	/** Campo de humedad */
	private static TextView tvHumidityValue;
	/** Campo de día */
	private static TextView tvDayNumber;
	/** Campo de dirección del viento */
	private static ImageView ivDirViento;
	/** Campo del nombre de la dirección del viento */
	private static TextView tvDirViento;
	/** Campo de velocidad del viento */
	private static TextView tvWindSpeed;
	/** Campo de presión */
	private static TextView tvPressureValue;
	/** Campo de lluvia */
	private static TextView tvRainMM;
	/** Campo de imagen representativa de condición meteorológica */
	private static ImageView ivImageWeather;
	/** Campo de nombre de condición meteorológica */
	private static TextView tvConditionName;
	/** Campo del nombre del viento */
	private static TextView tvWindName;
	/** Campo de temeperatura */
	private static TextView tvTemperatura;
	/** Campo de hora del amanecer */
	private static TextView tvHoraAmanecer;
	/** Campo de hora de la puesta del sol */
	private static TextView tvHoraOcaso;
	/** Campo de nubosidad */
	private static TextView tvClouds;

	/**
	 * Método para mostrar la pantalla que permite descargar la previsión si no hay previsión disponible
	 * 
	 * @param inflater Inflater del contexto de la aplicación
	 * @param container Contenedor del fragmento
	 * @return Vista con el contenido
	 */
	public static View createNoForecastView(final LayoutInflater inflater, final ViewGroup container)
	{
		// Shown when a location exists but no forecast does; the button retries the download.
		final View view = inflater.inflate(R.layout.fragment_no_hay_prevision, container, false);

		Button btDescargarPrevision = (Button) view.findViewById(R.id.btDescargarPrevision);

		btDescargarPrevision.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Si existe la ubicación actual establecida...
				GeoLocation currentWeatherLocation = LocationResolver.getCurrentLocation(activity);
				
				// The download is started only with a stored location; otherwise the click does
				// nothing.
				if(currentWeatherLocation != null)
					// Cargamos previsión para la localidad establecida
					ForecastDownloader.load(activity, currentWeatherLocation.getAddress(), currentWeatherLocation.getLatitude(), currentWeatherLocation.getLongitude());
			}
		});

		return view;
	}

	/**
	 * Método para mostrar el selector de Localidad
	 * 
	 * @param inflater Inflater del contexto de la aplicación
	 * @param container Contenedor del fragmento
	 * @return Vista con el contenido
	 */
	private static View createLocationPickerView(final LayoutInflater inflater, final ViewGroup container)
	{
		// Shown when there is no usable location; it only sends the user to the Options tab to
		// pick one.
		final View view = inflater.inflate(R.layout.fragment_seleccionar_localidad, container, false);

		Button btSelectLocation = (Button) view.findViewById(R.id.btSelectLocation);

		btSelectLocation.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Seleccionamos la pestaña de Opciones
				MainActivity.selectOptionsTab();
			}
		});

		return view;
	}

	/**
	 * Método para actualizar la previsión en pantalla
	 */
	public static void updateViews() 
	{
		// Si se han recuperado los datos de previsión...
		if(MainActivity.forecastItems != null && MainActivity.currentWeather != null && MainActivity.forecastItems.size() > 0) 
		{
			// All header views are static and set in a(), so this method assumes a() has run with
			// forecast data.
			CurrentWeather currentWeather = MainActivity.currentWeather;

			// Establecemos el día en forma numérica
			tvDayNumber.setText(WeatherFormatter.formatDateTime(currentWeather.getTime()).substring(8, 10));
			// Establecemos el nombre de la estación
			tvStation.setText(activity.getResources().getString(R.string.estacion) + ": " + (currentWeather.getName() == null ? 
			                  activity.getString(R.string.stationUnknown) : currentWeather.getName()));
			// Establecemos el nombre del día
			tvDayName.setText(WeatherFormatter.formatDayName(currentWeather.getTime()));

			tvHumidityValue.setText(currentWeather.getHumidity() + "%");

			// Guardamos el nombre de la dirección del viento según la recibida en grados
			String dirViento = WeatherFormatter.getCompassDirection(currentWeather.getWindDirection());
			// Establecemos el icono de la dirección del viento según la dirección actual
			ivDirViento.setBackgroundResource(WeatherIcons.getWindIcon(dirViento));
			tvDirViento.setText(dirViento);
			tvWindSpeed.setText(WeatherFormatter.formatWindMs(currentWeather.getWindSpeed()));

			tvPressureValue.setText(currentWeather.getPressure() + " hPa");
			tvRainMM.setText(currentWeather.getRainAmount() + " mm");
			// Imagen representativa de la condición meteorológica
			ivImageWeather.setBackgroundResource(WeatherIcons.getWeatherIcon(currentWeather.getIcon()));
			// Establecemos la condición meteorológica
			tvConditionName.setText(WeatherFormatter.getConditionDescription(currentWeather.getWeatherId(), activity));
			// Establecemos el nombre del viento
			tvWindName.setText(WeatherFormatter.getBeaufortDescription(currentWeather.getWindSpeed(), activity));

			// La temperatura recibida por la localidad se encuentra en grados kelvin
			// La devolvemos a lo definido
			tvTemperatura.setText(WeatherFormatter.formatTemperature(currentWeather.getTemperature(), "kelvin", WeatherPrefs.getTempUnit()));

			// Establecemos a LCD las horas del amanecer y ocaso
			tvHoraAmanecer.setTypeface(MainActivity.lcdTypeface);
			tvHoraOcaso.setTypeface(MainActivity.lcdTypeface);
			tvDayNumber.setTypeface(MainActivity.lcdTypeface);

			// Positions 11 to 19 give an 8 character time, for example "07:42:10".
			tvHoraAmanecer.setText(WeatherFormatter.formatDateTime(currentWeather.getSunrise()).substring(11, 19));
			tvHoraOcaso.setText(WeatherFormatter.formatDateTime(currentWeather.getSunset()).substring(11, 19));
			// Missing cloudiness is shown as 0 %.
			tvClouds.setText(activity.getString(R.string.clouds) + ": " + (currentWeather.getCloudiness() == null ? "0" : currentWeather.getCloudiness()) + " %");

			tvCiudad.setText(currentWeather.getCityName());
			// Establecemos la hora en LCD de la previsión
			tvHora.setTypeface(MainActivity.lcdTypeface);
			tvHora.setText(activity.getString(R.string.lasUpdate) + ": " + 
			               WeatherFormatter.formatDateTime(currentWeather.getTime()).substring(11));
		}

		// The list is refreshed even when the header is skipped because data is missing.
		refreshList();
	}


	/**
	 * Método para recuperar el listado de previsión
	 */
	public static void refreshList() 
	{
		// Si se ha obtenido la actividad del fragmento...
		if(activity != null) 
		{
			// Posted to the UI thread so this can be called from download callbacks on background
			// threads.
			activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					// Actualizamos la lista de previsión horaria
					lvPrevisionHoras.setAdapter(new ForecastAdapter(activity, MainActivity.forecastItems));
					// Notificamos al arrayAdapter que hay datos nuevos
					MainActivity.forecastAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Each call rebuilds every static view reference, so views from an earlier layout are
	 * replaced.
	 */
	@Override
	public View a(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		View view;
		// Obtenemos la actividad a la que se enlanza el fragmento
		activity = m();
		// Coordinates are compared as strings, so only the exact text "0.0" counts as an unset
		// location.
		final GeoLocation location = LocationResolver.getCurrentLocation(activity);

		//  ¿Hay localidad establecida con coordenadas 0.0, 0.0?...
		if(location != null && location.getLatitude().equals("0.0") && location.getLongitude().equals("0.0"))
			// Mostramos la pantalla de selección de localidad
			view = createLocationPickerView(inflater, container);

		// ¿Hay localidad establecida?...
		else if(MainActivity.isLocationReady && MainActivity.forecastItems != null && MainActivity.currentWeather != null && 
		        MainActivity.forecastItems.size() > 0) 
		{
			view = inflater.inflate(R.layout.fragment_prevision_horas, container, false);
		
			lvPrevisionHoras = (ListView) view.findViewById(R.id.lvPrevisionHoras);
			// The header is inflated without a parent because addHeaderView attaches it.
			View header = inflater.inflate(R.layout.cabecera_listview_prevision, null);
		
			// Capturamos los elementos
			// Layout
			tvCiudad = (TextView) view.findViewById(R.id.tvCiudadPrevisionHoras);
			tvHora = (TextView) view.findViewById(R.id.tvHoraActualizacion);
			fabRefrescar = (FloatingActionButton) view.findViewById(R.id.fabRefrescar);
			// bringToFront keeps the refresh button above the list.
			fabRefrescar.bringToFront();
		
			// Asignamos un listener al botón de refrescar
			fabRefrescar.setOnClickListener(new View.OnClickListener() 
			{
				// refreshMode 1 always allows a refresh; mode 0 allows it once 600000 ms (10 min)
				// have passed since lastUpdateTime; any other mode always makes the user wait.
				@Override
				public void onClick(View v) 
				{
					// Tiempo mínimo entre actualizaciones (10 minutos)
					long minToUpdate = 600000L;
					// Si ya se ha superado el tiempo límite desde la última actualización,
					// se desplaza la hora de la última actualización más allá del límite
					if((minToUpdate - (System.currentTimeMillis() - MainActivity.lastUpdateTime)) < 0) 
						MainActivity.lastUpdateTime = System.currentTimeMillis() - minToUpdate - 1000L;

					if(MainActivity.refreshMode != 1 &&
					   (MainActivity.refreshMode != 0 || 
					    (System.currentTimeMillis() - MainActivity.lastUpdateTime) <= minToUpdate))
					{
						// For example 250 s left gives 250/60+1 = 5 minutes; 45 s left is shown as
						// 45 seconds.
						long secondsToFinish = (minToUpdate - (System.currentTimeMillis() - MainActivity.lastUpdateTime)) / 1000L;
						// Si quedan más de 60 segundos...
						if(secondsToFinish > 60L)
						{
							// The resource strings must each hold one integer format placeholder.
							Toaster.showText(String.format(n().getString(R.string.youMustWaitMinutes), ((secondsToFinish / 60L) + 1L)), activity);
						}
						else
						{
							Toaster.showText(String.format(n().getString(R.string.youMustWaitSeconds), secondsToFinish), activity);
						}
					}
					else
					{
						// Si hay conexión con Internet...
						if(ForecastDownloader.isConnectionReady(l()))
						{
							// location was captured when the view was created, so a location
							// changed later is not used until the view is rebuilt.
							if(location != null)
								// Cargamos previsión para la localidad establecida
								ForecastDownloader.load(activity, location.getAddress(), location.getLatitude(), location.getLongitude());
						}
					}
				}
			});
		
			// These views live in the header, not the fragment layout, so they are looked up on
			// header.
			tvStation = (TextView) header.findViewById(R.id.tvStation);
			tvDayName = (TextView) header.findViewById(R.id.tvDayName);
			tvHumidityValue = (TextView) header.findViewById(R.id.tvHumidityValue);
			tvDayNumber = (TextView) header.findViewById(R.id.tvDayNumber);
			ivDirViento = (ImageView) header.findViewById(R.id.ivWindDirection);
			tvDirViento = (TextView) header.findViewById(R.id.tvWindDirection);
			tvWindSpeed = (TextView) header.findViewById(R.id.tvWindSpeed);
			tvPressureValue = (TextView) header.findViewById(R.id.tvPressureValue);
			tvRainMM = (TextView) header.findViewById(R.id.tvRainMM);
			ivImageWeather = (ImageView) header.findViewById(R.id.ivWeatherConditionIcon);
			tvConditionName = (TextView) header.findViewById(R.id.tvWeatherConditionName);
			tvWindName = (TextView) header.findViewById(R.id.tvWindName);
			tvTemperatura = (TextView) header.findViewById(R.id.tvTemperatura);
			tvHoraAmanecer = (TextView) header.findViewById(R.id.tvSunRise);
			tvHoraOcaso = (TextView) header.findViewById(R.id.tvSunSet);
			tvClouds = (TextView) header.findViewById(R.id.tvClouds);
		
			// Si no se ha recibido el icono en la consulta meteorológica...
			if(MainActivity.currentWeather.getIcon() == null)
			{
				// Mostramos mensaje de error
				new MessageDialog(l(), R.string.errorServidor).show();
			}
			else
			{
				// Si estamos de noche...
				if(MainActivity.currentWeather.getIcon().charAt(2) == 'n')
					// Fijamos el fondo nocturno
					header.setBackgroundResource(R.drawable.borde_night);
			}

			// Ponemos la cabecera en la lista detalle
			lvPrevisionHoras.addHeaderView(header);
		
			// Any failure filling the header switches to the no forecast screen instead of
			// crashing.
			try 
			{
				updateViews();
			} 
			catch(Exception e) 
			{
				view = createNoForecastView(inflater, container);
			}
		}
		// Si se ha resuelto pero hay algún error...
		else 
		{
			// Si se ha encontrado localidad pero no se ha podido recuperar previsión...
			if(MainActivity.isLocationReady)
				// Actualizamos la IU
				view = createNoForecastView(inflater, container);

			// Si no se pudo resolver la localización...
			else if (!MainActivity.isLocationReady)
				// Solicitamos al usuario que introduzca la localidad
				view = createLocationPickerView(inflater, container);

			else
				// Actualizamos la IU
				view = createNoForecastView(inflater, container);
		}

		// The view is assigned on every branch, so a layout is always returned.
		return view;
	}

	@Override
	public void e(Bundle savedInstanceState)
	{
	}

	@Override
	public void f() 
	{
		super.f();
	}
}
