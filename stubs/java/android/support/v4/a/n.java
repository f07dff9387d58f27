package android.support.v4.a;

import android.app.FragmentManager;

/**
 * Stand-in for the support library's fragment manager (obfuscated name android.support.v4.a.n),
 * over android.app.FragmentManager.
 */
public class n {

    /** The platform manager doing the work. */
    final FragmentManager manager;

    public n(FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction, run op by op as in the support library (no reordering). */
    public t a() {
        return new t(manager.beginTransaction().setReorderingAllowed(false));
    }
}
