package info.syviren.weatheralarmspro.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.d2.R;

//*****************************************************************************
//
// File: Toaster.java
//
// Description: Sistema de mensajes genérico para toda la aplicación
//
//*****************************************************************************

public class Toaster 
{
	/** Vista actual de mensaje */
	private static ToastView currentToast;

	/**
	 * Muestra el mensaje indicado por el identificador en el contexto actual
	 * Establecemos como mensaje, el parámetro idMensaje indicado
	 *
	 * @param idMensaje Identificador del mensaje
	 * @param context Contexto de la aplicación
	 */
	public static void showMessage(final int idMensaje, final Context context) 
	{
		// Only one toast is kept; cancelling the previous one makes a new message replace it
		// instead of queueing behind it.
		if(currentToast != null)
			currentToast.cancel();

		// The static field holds the passed context; an application context avoids keeping an
		// activity alive.
		currentToast = new ToastView(context, idMensaje);
		currentToast.show();
	}

	/**
	 * Muestra el mensaje indicado en el contexto actual
	 * Establecemos como mensaje, el parámetro mensaje indicado
	 *
	 * @param mensaje Mensaje en cadena
	 * @param context Contexto de la aplicación
	 */
	public static void showText(final String mensaje, final Context context) 
	{
		if(currentToast != null)
			currentToast.cancel();

		currentToast = new ToastView(context, mensaje);
		currentToast.show();
	}

	/**
	 * Toast personalizado para representar el juego de mensajes de la aplicación
	 */
	private static class ToastView extends Toast
	{
		/** Identificador del mensaje */
		private int idMensaje = -1;
		/** Mensaje en cadena */
		private String mensaje;
		/** Inflador de la vista */
		private LayoutInflater inflater;

		/**
		 * Constructor
		 * 
		 * @param context Contexto de la aplicación
		 * @param idMensaje Identificador del mensaje
		 */
		private ToastView(final Context context, final int idMensaje) 
		{
			// This constructor leaves mensaje null, and idMensaje is not -1 in normal use, so
			// show() takes the resource branch.
			super(context);
			this.idMensaje = idMensaje;
			setDuration(Toast.LENGTH_SHORT);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Constructor
		 * 
		 * @param context Contexto de la aplicación
		 * @param mensaje Mensaje en cadena
		 */
		private ToastView(final Context context, final String mensaje) 
		{
			// idMensaje stays at -1, which is how show() knows to use the string.
			super(context);
			this.mensaje = mensaje;
			setDuration(Toast.LENGTH_SHORT);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void show() 
		{
			// The layout is inflated on each show so the text is bound at display time.
			View view = inflater.inflate(R.layout.toast, null, false);
			TextView tvMensaje = (TextView) view.findViewById(R.id.tvMensaje);
	
			// A resource id of -1 means "no resource"; real resource ids are never -1.
			if(idMensaje == -1)
				tvMensaje.setText(mensaje);
			else
				tvMensaje.setText(idMensaje);
	
			// setView must come before super.show(); a Toast made with the constructor has no view
			// and throws without one.
			setView(view);
			super.show();
		}
	}
}
