package info.syviren.weatheralarmspro.ui;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

//*****************************************************************************
//
// File: LocationSettingsDialog.java
//
// Description: Cuadro de dialogo de confirmación para mostrar la opción de
//              acceder a los ajustes de localización
//
//*****************************************************************************

public class LocationSettingsDialog extends ConfirmDialog 
{
	/**
	 * Constructor
	 * 
	 * @param context Contexto de la aplicación
	 * @param idMensaje Identificador del mensaje
	 * @param idIcono Identificador icono a mostrar
	 */
	public LocationSettingsDialog(final Context context, final int idMensaje, final int idIcono) 
	{
		super(context, idMensaje, idIcono);
	}

	// ************************************************************************************************

	/**
	 * Método para lógica cuando se pulsa en el botón de confirmación
	 */
	@Override
	public void onConfirm() 
	{

		// This opens the system location settings screen so the user can turn location providers
		// on.
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// If the context is not an Activity, startActivity needs FLAG_ACTIVITY_NEW_TASK, which
		// this intent does not set.
		getContext().startActivity(intent);
	}

	/**
	 * Método para lógica cuando se pulsa en el botón de cancelación
	 */
	@Override
	public void onCancel() 
	{
	}
}
