package info.syviren.weatheralarmspro.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.Window;

import android.support.v7.d2.R;

//*****************************************************************************
//
// File: WaitDialog.java
//
// Description: Cuadro de dialogo de progreso durante espera
//
//*****************************************************************************

@SuppressWarnings("deprecation")
public class WaitDialog extends ProgressDialog 
{
	/**
	 * Constructor
	 * 
	 * @param context Contexto de la aplicación
	 * @param idMensaje Identificador del mensaje
	 */
	public WaitDialog(final Context context, final int idMensaje) 
	{
		// Both strings are resolved up front because either branch below needs them.
		super(context);
		String porFavorEspera = getContext().getString(R.string.porFavorEspera);
		String mensaje = getContext().getString(idMensaje);

		// Si el dispositivo es Android 4.4W (API 20) o superior...
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) 
		{
			// Eliminamos el titulo
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Fijamos un fondo para el diálogo
			getWindow().setBackgroundDrawableResource(R.drawable.borde);
			// Fijamos en icono
			setIcon(R.drawable.connect_white_36dp);
			// Establecemos el título
			setTitle(porFavorEspera);
			// Establecemos el mensaje
			setMessage(mensaje);
		}
		else
		{
			// Before API 20 the default dialog style is used, so colour comes from inline HTML
			// instead; the message text is inserted into the markup without escaping.
			setTitle(Html.fromHtml("<font color='#30aab3'>" + porFavorEspera + "</font>"));
			setMessage(Html.fromHtml("<font color='#30aab3'>" + mensaje + "</font>"));
		}

		// Evitamos que el diálogo desaparezca al pulsar fuera o en las teclas
		setCancelable(false);
	}
}
