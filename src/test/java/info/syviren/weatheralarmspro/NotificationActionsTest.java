/*
 * Tests the three ways out of a weather notification: swiping it away, its delete button and its
 * details button. Each round runs the daily check, restarts the process and acts on the
 * notification. It then checks the sound, whether the notification is gone and, after another
 * restart, what EventStorage's file still holds. Swiping and deleting drop the stored alarm;
 * details keep it and open DetallesAlarmaActivity for the notification's time.
 */
package info.syviren.weatheralarmspro;

import android.app.Notification;
import android.content.Intent;
import android.support.v7.d2.R;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import info.syviren.weatheralarmspro.alarmas.DetallesAlarmaActivity;
import info.syviren.weatheralarmspro.alarmas.EventStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14: the weather notification's actions, each taken after the app's process has gone (the
 * triggered alarms then come back from the file EventStorage wrote).
 */
public class NotificationActionsTest extends AlarmTestBase {

    @Test
    public void swipeDeleteAndDetailsStopTheSoundAndKeepOrDropTheStoredAlarms() throws Exception {
        savePlace();
        alarm("Rain at night", 0, ">", 1f, ANYTIME, DAILY);

        Notification n = checkThenRestart();
        // All three listed values are above the alarm's threshold of 1 under ">".
        assertEquals("Rain at night: Sat 21:00 3.0, Sun 00:00 2.0, Sun 03:00 4.0", stored());
        ShadowMediaPlayer sound = playSound(app);
        // The delete intent is the one the system sends when the notification is swiped away.
        n.deleteIntent.send();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, sound.getState());
        assertEquals("none", storedAfterRestart());

        n = checkThenRestart();
        sound = playSound(app);
        click(n, R.id.btNotificacionBorrar);
        assertNull(notification());
        assertEquals(ShadowMediaPlayer.State.END, sound.getState());
        assertEquals("none", storedAfterRestart());

        n = checkThenRestart();
        sound = playSound(app);
        click(n, R.id.btNotificacionDetalles);
        assertNull(notification());
        assertEquals(ShadowMediaPlayer.State.END, sound.getState());
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(DetallesAlarmaActivity.class.getName(), details.getComponent().getClassName());
        // The extra holds the notification's time in seconds, while the notification's when field
        // is in milliseconds.
        assertEquals(n.when / 1000, details.getLongExtra("hora", 0));
        assertEquals("Rain at night: Sat 21:00 3.0, Sun 00:00 2.0, Sun 03:00 4.0", storedAfterRestart());
    }

    /**
     * The restart comes after the check, so each action runs in a new process that must read the
     * stored file.
     */
    private Notification checkThenRestart() throws Exception {
        runDailyCheck();
        restartProcess();
        return notification();
    }

    /** Taps a button of the notification's content view. */
    private void click(Notification n, int button) {
        // The content view is built into a throwaway FrameLayout to get clickable copies of its
        // buttons; idle then runs the work the click posted.
        n.contentView.apply(app, new FrameLayout(app)).findViewById(button).performClick();
        idle();
    }

    private static String stored() {
        // Gives "none" when no events load, otherwise the first event's description followed by
        // its points.
        return EventStorage.loadEvents() == null ? "none"
                : EventStorage.loadEvents().get(0).getDescription() + ": " + points(EventStorage.loadEvents().get(0));
    }

    private static String storedAfterRestart() throws Exception {
        restartProcess();
        return stored();
    }
}
