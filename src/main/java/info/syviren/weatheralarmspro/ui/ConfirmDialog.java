package info.syviren.weatheralarmspro.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.d2.R;

//*****************************************************************************
//
// File: ConfirmDialog.java
//
// Description: Cuadro de dialogo de confirmación con icono, mensaje
//              y botones "Si" y "No"
//
//*****************************************************************************

public abstract class ConfirmDialog extends Dialog 
{
	/**
	 * Constructor
	 * 
	 * @param context Contexto de la aplicación
	 * @param idMensaje Identificador del mensaje
	 * @param idIcono Identificador icono a mostrar
	 */
	public ConfirmDialog(final Context context, final int idMensaje, final int idIcono) 
	{
		// Subclasses get onConfirm and onCancel called from this constructor's listeners, so
		// subclass fields assigned after super() are in place by the time a button is pressed.
		super(context);

		// Eliminamos el titulo
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Configuramos layout para mostrar el cuadro al 100% de ancho
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// Starting from a copy of the current attributes keeps every other window setting; only
		// width, height and dim are overridden below.
		layoutParams.copyFrom(getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Habilitamos el atenuado del fondo
		layoutParams.dimAmount = 0.5f;
		// Mostramos el cuadro de diálogo
		show();
		// The attributes are applied right after show(), so the dialog appears as soon as it is
		// built and callers must not call show() again.
		getWindow().setAttributes(layoutParams);
		// Define attributes: FLAG_DIM_BEHIND
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Ponemos nuestro Layout
		setContentView(R.layout.dialog_yes_no);
		// Evitamos que el diálogo desaparezca al pulsar fuera o en las teclas
		setCancelable(false);
		// Obtenemos el ImageView para icono
		ImageView icono = (ImageView) findViewById(R.id.ivIcon);
		// Establecemos el icono
		icono.setBackgroundResource(idIcono);
		// Obtenemos el TextView para mensajes
		TextView tvMensaje = (TextView) findViewById(R.id.tvMensaje);
		// Establecemos el mensaje
		tvMensaje.setText(idMensaje);
		// Obtenemos los botones Si y No
		Button btnYes = (Button) findViewById(R.id.btYes);
		Button btnNo = (Button) findViewById(R.id.btNo);

		// Asignamos comportamiento al elemento
		btnYes.setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// onConfirm runs before dismiss, so its work starts while the dialog is still
				// showing.
				onConfirm();
				// Ocultamos el cuadro de diálogo
				dismiss();
			}
		});

		// Asignamos comportamiento al elemento
		btnNo.setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// onCancel is called only from the No button, because with setCancelable(false)
				// back and outside taps never close the dialog.
				onCancel();
				// Ocultamos el cuadro de diálogo
				dismiss();
			}
		});
	}

	// ************************************************************************************************

	/**
	 * Método abstracto para lógica cuando se pulsa en el botón de confirmación
	 */
	public abstract void onConfirm();

	// ************************************************************************************************

	/**
	 * Método abstracto para lógica cuando se pulsa en el botón de cancelación
	 */
	public abstract void onCancel();
}
