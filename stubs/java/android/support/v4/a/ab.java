package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Stand-in for the support library's notification helpers (obfuscated name android.support.v4.a.ab),
 * holding the notification builder b over android.app.Notification.Builder.
 */
public class ab {

    /**
     * Stand-in for the notification builder (obfuscated name android.support.v4.a.ab.b).
     */
    public static class b {

        private final Notification.Builder builder;

        public b(Context context, String channelId) {
            // Needs API 26; the support builder takes a channel id on any version and drops it
            // below 26.
            builder = new Notification.Builder(context, channelId);
        }

        /** Content view. */
        public b a(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        /** Lights: colour, milliseconds on, milliseconds off. */
        public b a(int argb, int onMs, int offMs) {
            builder.setLights(argb, onMs, offMs);
            return this;
        }

        /** Small icon. */
        public b a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Accent colour. */
        public b b(int argb) {
            builder.setColor(argb);
            return this;
        }

        /** Title. */
        public b a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public b b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Category. */
        public b a(String category) {
            builder.setCategory(category);
            return this;
        }

        /** Time, in milliseconds since the epoch. */
        public b a(long when) {
            builder.setWhen(when);
            return this;
        }

        /** Intent sent when the notification is tapped. */
        public b a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Removes the notification when tapped. */
        public b a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Intent sent when the notification is swiped away. */
        public b b(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }

        /** Sound, played on an audio stream. */
        public b a(Uri sound, int streamType) {
            builder.setSound(sound, streamType);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            return builder.build();
        }
    }
}
