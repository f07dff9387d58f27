/*
 * Handles the two buttons of the weather notification. It removes notification 1 and stops the
 * sound; then "borrar" deletes the stored events, while any other action opens
 * DetallesAlarmaActivity.
 */
package info.syviren.weatheralarmspro.alarmas;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import info.syviren.weatheralarmspro.weather.SoundPlayer;

public class BotonesNotificacionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1);
        SoundPlayer.stop();
        if(intent.getAction().equals("borrar")){
            EventStorage.deleteEvents();
        }else {
            Intent i = new Intent(context, DetallesAlarmaActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Passes on the notification's epoch-second timestamp, or 0 if the broadcast carries
            // none.
            i.putExtra("hora", intent.getLongExtra("hora",0));
            context.startActivity(i);
        }
    }
}
