package a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Plain stand-in for a third-party app-rating prompt (obfuscated name a.a.a.a_2).
 * a(Context) gives the settings; its chain sets
 *   b(int)     days since the first launch before the prompt may show,
 *   a(int)     counted launches before the prompt may show,
 *   c(int)     days to wait after "Later" before showing it again,
 *   a(boolean) whether the prompt has a "Later" button,
 *   b(boolean) whether the prompt has a "No, thanks" button (never again),
 *   c(boolean) debug: show the prompt on every call, whatever the counts;
 * and a() counts a launch. a(Activity) shows the prompt once the counts are reached, until the
 * user rates or declines. The counters live in SharedPreferences named "rating_prompt".
 */
public class a_2 {

    private static final String PREFS = "rating_prompt";
    private static final String FIRST_LAUNCH = "first_launch";
    private static final String LAUNCHES = "launches";
    private static final String LATER_TIME = "later_time";
    private static final String DONE = "done";
    private static final long DAY = 24L * 60L * 60L * 1000L;

    /** The settings, kept for the whole process. */
    private static int days = 10;
    private static int launches = 10;
    private static int remindDays = 1;
    private static boolean laterButton = true;
    private static boolean neverButton = true;
    private static boolean debug = false;

    private final SharedPreferences prefs;

    private a_2(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The prompt's settings. */
    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** Days since the first launch before the prompt may show. */
    public a_2 b(int days) {
        a_2.days = days;
        return this;
    }

    /** Counted launches before the prompt may show. */
    public a_2 a(int launches) {
        a_2.launches = launches;
        return this;
    }

    /** Days to wait after "Later". */
    public a_2 c(int remindDays) {
        a_2.remindDays = remindDays;
        return this;
    }

    /** Whether the prompt has a "Later" button. */
    public a_2 a(boolean laterButton) {
        a_2.laterButton = laterButton;
        return this;
    }

    /** Whether the prompt has a "No, thanks" button. */
    public a_2 b(boolean neverButton) {
        a_2.neverButton = neverButton;
        return this;
    }

    /** Debug: show the prompt on every call. */
    public a_2 c(boolean debug) {
        a_2.debug = debug;
        return this;
    }

    /** Counts a launch; the first one also records the first-launch time. */
    public void a() {
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(FIRST_LAUNCH, 0L) == 0L) {
            editor.putLong(FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.putInt(LAUNCHES, prefs.getInt(LAUNCHES, 0) + 1);
        editor.apply();
    }

    /** Shows the prompt when the counted launches and days reach the set values, else nothing. */
    public static void a(Activity activity) {
        a_2 s = a((Context) activity);
        if (s.shouldShow() && !activity.isFinishing()) {
            s.show(activity);
        }
    }

    private boolean shouldShow() {
        if (prefs.getBoolean(DONE, false)) {
            return false;
        }
        if (debug) {
            return true;
        }
        long now = System.currentTimeMillis();
        long first = prefs.getLong(FIRST_LAUNCH, now);
        long later = prefs.getLong(LATER_TIME, 0L);
        return prefs.getInt(LAUNCHES, 0) >= launches
                && now - first >= days * DAY
                && (later == 0L || now - later >= remindDays * DAY);
    }

    private void show(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, would you take a moment to rate it? Thanks for your support!")
                .setPositiveButton("Rate it now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONE, true).apply();
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName()));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no store app on the device: nothing to open
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        remindLater();
                    }
                });
        if (laterButton) {
            builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    remindLater();
                }
            });
        }
        if (neverButton) {
            builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().putBoolean(DONE, true).apply();
                }
            });
        }
        builder.show();
    }

    private void remindLater() {
        prefs.edit().putLong(LATER_TIME, System.currentTimeMillis()).apply();
    }
}
