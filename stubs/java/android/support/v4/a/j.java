package android.support.v4.a;

import android.app.Activity;

/**
 * Stand-in for the support library's fragment activity (obfuscated name android.support.v4.a.j),
 * over android.app.Activity, whose own fragment manager hosts the fragments.
 */
public class j extends Activity {
}
