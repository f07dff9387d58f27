package info.syviren.weatheralarmspro.weather;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Holds at most one player for the whole process; each play() call replaces the previous one, so
 * only one sound plays at a time.
 */
public class SoundPlayer {
    private static MediaPlayer mp;

    /** Stop old sound and prepare the new sound of specified id */
    public static void play(int resource, Context c, boolean loop) {
        // Stop and release mp if it already exists
        if (mp != null) {
            // Failures while tearing down an old player are ignored so a new sound can still be
            // created.
            try {
                mp.reset();
                mp.release();
            } catch (Exception ignored) {
            }
            mp = null;
        }

        // Create sound
        mp = MediaPlayer.create(c, resource);
        // Called right after create(), so a resource that cannot be loaded throws here.
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (loop) {
            mp.setLooping(true);
        } else {
            // Reset and release the player upon completion
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The parameter shadows the static field, so this releases the finished player
                    // while the field still points to it; stop() or play() later call reset on it
                    // and swallow the resulting exception.
                    mp.reset();
                    mp.release();
                }
            });
        }
    }

    public static void start() {
        // Requires a prior play(); after stop() the field is null and this throws.
        mp.start();
    }

    public static void stop() {
        if (mp != null) {
            try {
                mp.reset();
                mp.release();
            } catch (Exception ignored) {
            }
            mp = null;
        }
    }
}
