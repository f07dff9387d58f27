package info.syviren.weatheralarmspro.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import android.support.v7.d2.R;

//*****************************************************************************
//
// File: MessageDialog.java
//
// Description: Cuadro de dialogo con mensaje y botón "Aceptar"
//
//*****************************************************************************

public class MessageDialog extends Dialog 
{
	/**
	 * Constructor
	 * 
	 * @param context Contexto de la aplicación
	 * @param idMensaje Identificador del mensaje
	 */
	public MessageDialog(final Context context, final int idMensaje) 
	{
		// requestWindowFeature must run before setContentView; Android throws if a window feature
		// is requested after content has been added.
		super(context);

		// Eliminamos el titulo
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Asignamos un Layout
		setContentView(R.layout.dialog_info);
		// Establecemos el nombre de la aplicación como rótulo del cuadro de diálogo
		setTitle(R.string.app_name);
		// Evitamos que el diálogo desaparezca al pulsar fuera o en las teclas
		setCancelable(false);
		// Obtenemos el botón Ok
		Button btnOk = (Button) findViewById(R.id.btOk);
		// Obtenemos el TextView para mensajes
		TextView tvMensaje = (TextView) findViewById(R.id.tvMensaje);
		// Establecemos el mensaje
		tvMensaje.setText(idMensaje);

		// Asignamos comportamiento al elemento
		btnOk.setOnClickListener(new android.view.View.OnClickListener() 
		{
			// setCancelable(false) disables back and outside taps, so this button is the only way
			// the dialog closes.
			@Override
			public void onClick(View v) 
			{
				// Ocultamos el cuadro de diálogo
				dismiss();
			}
		});
	}
}
