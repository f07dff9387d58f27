package android.support.v4.a;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the support library's permission helpers (obfuscated name android.support.v4.a.a_2),
 * over Context.checkSelfPermission and Activity.requestPermissions.
 */
public class a_2 {

    /** Checks a permission: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int a(Context context, String permission) {
        // Needs API 23, unlike the support library's check, which works on every version.
        return context.checkSelfPermission(permission);
    }

    /** Requests permissions; the answer goes to the activity's onRequestPermissionsResult. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
