package info.syviren.weatheralarmspro.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import android.support.v7.d2.MainActivity;
import android.support.v7.d2.R;
import info.syviren.weatheralarmspro.settings.WeatherPrefs;

//*****************************************************************************
//
// File: IntroDialog.java
//
// Description: Cuadro de dialogo inicial en la aplicación (tutorial)
//
//*****************************************************************************

public class IntroDialog extends Dialog 
{
	/** Página actual del cuadro de diálogo */
	private int pagina = 0;
	/** Mensaje de la página actual */
	private TextView tvMensaje;
	/** Botón de siguiente página */
	private Button btnSiguiente;
	/** Botón de página anterior */
	private Button btnAnterior;
	/** Checkbox de no volver a mostrar pantallas iniciales */
	private CheckBox cbNoMostrar;
	/** Animación de entrada */
	private Animation fadeIn;
	/** Animación de salida */
	private Animation fadeOut;

	/**
	 * Constructor
	 * 
	 * @param context Contexto de la aplicación
	 */
	public IntroDialog(final Context context) 
	{
		// The tutorial drives MainActivity tabs statically, so it assumes MainActivity is already
		// showing.
		super(context);

		// Se elimina la barra de título
		requestWindowFeature(Window.FEATURE_NO_TITLE);					
		// Asignamos un Layout
		setContentView(R.layout.dialog_presentacion);
		// Establecemos el nombre de la aplicación como rótulo del cuadro de diálogo
		setTitle(R.string.app_name);
		// Evitamos que el diálogo desaparezca al pulsar fuera o en las teclas
		setCancelable(false);

		// Layout
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// With NOT_TOUCH_MODAL and WATCH_OUTSIDE_TOUCH, taps outside reach the activity
		// underneath, so the user can look at the tabs each page points to.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		// The dialog sits at the bottom, lifted 30 pixels by params.y below, so it covers less of
		// the tabs.
		getWindow().setGravity(Gravity.BOTTOM);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Ponemos una separación desde la parte inferior de 30 pixels
		params.y = 30;

		getWindow().setAttributes(params);

		btnSiguiente = (Button) findViewById(R.id.btSiguiente);
		btnAnterior = (Button) findViewById(R.id.btAnterior);
		tvMensaje = (TextView) findViewById(R.id.tvMensaje);
		cbNoMostrar = (CheckBox) findViewById(R.id.cbNoMostrar);

		// Cargamos las animaciones
		fadeIn = new AlphaAnimation(0.0f , 1.0f);
		// Each page change takes about 1.2 s: 600 ms fade out, text swap, then 600 ms fade in.
		fadeIn.setDuration(600);
		fadeOut = new AlphaAnimation(1.0f , 0.0f);
		fadeOut.setDuration(600);

		// Situamos el mensaje de la página actual
		updatePage();

		// Pages run 0 to 5; going past 5 is blocked because page 5 swaps this listener for one
		// that closes the dialog.
		btnSiguiente.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Si no es la última, pasamos a la siguiente página
				if(pagina < 6)
					pagina++;

				// Situamos el mensaje de la página actual
				updatePage();
			}
		});

		// Going back from page 5 is not possible because page 5 hides the back button, so the
		// replaced listener never has to be restored.
		btnAnterior.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Si no es la primera, pasamos a la página anerior
				if(pagina > 0)
					pagina--;

				// Situamos el mensaje de la página actual
				updatePage();
			}
		});
	}

	/**
	 * Actualiza los mensajes y situación de botones según página actual
	 */
	private void updatePage() 
	{
		// Each case sets only what changes from its neighbours; for example page 4 resets the
		// checkbox and button text that page 5 changed.
		switch(pagina) 
		{
			case 0:
				// Animamos el mensaje
				animateMessage(fadeOut, R.string.pantallaComienzo1);
				btnAnterior.setVisibility(View.GONE);
				// Seleccionamos la pestaña de Tiempo
				MainActivity.selectWeatherTab();
				break;
		
			case 1:
				// Animamos el mensaje
				animateMessage(fadeOut, R.string.pantallaComienzo2);
				btnAnterior.setVisibility(View.VISIBLE);
				// Seleccionamos la pestaña de Tiempo
				MainActivity.selectWeatherTab();
				break;
		
			case 2:
				// Animamos el mensaje
				animateMessage(fadeOut, R.string.pantallaComienzo3);
				// Seleccionamos la pestaña de Tiempo
				MainActivity.selectWeatherTab();
				break;
		
			case 3:
				// Animamos el mensaje
				animateMessage(fadeOut, R.string.pantallaComienzo4);
				// Seleccionamos la pestaña de Alarmas
				MainActivity.selectAlarmsTab();
				break;
		
			case 4:
				// Page 4 is reached only from pages 3 or 5, so these calls undo any page 5
				// changes.
				cbNoMostrar.setVisibility(View.GONE);
				btnAnterior.setVisibility(View.VISIBLE);
				btnSiguiente.setText(R.string.siguiente);
				// Animamos el mensaje
				animateMessage(fadeOut, R.string.pantallaComienzo5);
				// Seleccionamos la pestaña de Opciones
				MainActivity.selectOptionsTab();
				break;
		
			case 5:
				cbNoMostrar.setVisibility(View.VISIBLE);
				btnAnterior.setVisibility(View.GONE);
				btnSiguiente.setText(R.string.entendido);
				// Animamos el mensaje
				animateMessage(fadeOut, R.string.pantallaComienzo6);
				// Asignamos procedimiento al botón siguiente
				btnSiguiente.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						// Si está marcada la opción de Ocultar instrucciones iniciales...
						if(cbNoMostrar.isChecked())
							// Marcamos que en inicio no se muestre la pantalla de comienzo
							WeatherPrefs.setShowIntro(getContext(), false);

						// ... en caso contrario, en el inicio se volverá a mostrar
						else
							// Marcamos que en inicio se muestre la pantalla de comienzo
							WeatherPrefs.setShowIntro(getContext(), true);
						
						// The preference is written on every close, so unchecking the box turns
						// the intro back on for the next start.
						dismiss();
					}
				});
				// Seleccionamos la pestaña de Opciones
				MainActivity.selectOptionsTab();
				break;
		}

	}

	/**
	 * Animamos el mensaje indicado y asignamos nuevo texto al finalizar la animación
	 * 
	 * @param animation Animación a aplicar antes del cambio de texto
	 * @param idMensaje Identificador del mensaje
	 */
	private void animateMessage(Animation animation, final int idMensaje) 
	{
		// The shared fadeOut animation gets a new listener each time, so only the last requested
		// text is set when it ends.
		animation.setAnimationListener(new Animation.AnimationListener() 
		{
			public void onAnimationStart(Animation animation) 
			{
			}

			public void onAnimationRepeat(Animation animation) 
			{
			}

			public void onAnimationEnd(Animation animation) 
			{
				// The text changes only after the fade out ends, so the old message is never seen
				// at full opacity with new text.
				tvMensaje.setText(idMensaje);
				tvMensaje.startAnimation(fadeIn);
			}
		});

		// The first call, from the constructor, fades out the still empty message before the first
		// text appears.
		tvMensaje.startAnimation(animation);
	}
}
