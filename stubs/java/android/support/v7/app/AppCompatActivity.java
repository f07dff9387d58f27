package android.support.v7.app;

import android.support.v4.a.j;
import android.support.v4.a.n;

/**
 * Stand-in for the support library's app-compat activity (android.support.v7.app.AppCompatActivity),
 * over android.app.Activity through the fragment activity j.
 */
public class AppCompatActivity extends j {

    /** The activity's fragment manager. */
    public n f() {
        // A new wrapper each call, unlike the support library's one manager.
        return new n(getFragmentManager());
    }
}
