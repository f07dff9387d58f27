/*
 * Receives the deleteIntent broadcast that AlarmaReceiver attaches to its weather notification; it
 * stops any playing sound and deletes the saved events.
 */
package info.syviren.weatheralarmspro.alarmas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import info.syviren.weatheralarmspro.weather.SoundPlayer;

public class CancelaNotificacionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SoundPlayer.stop();
        EventStorage.deleteEvents();
    }
}
