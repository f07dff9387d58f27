package android.support.v4.a;

import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's fragment transaction (obfuscated name android.support.v4.a.t),
 * over android.app.FragmentTransaction.
 */
public class t {

    /** The platform transaction doing the work. */
    FragmentTransaction transaction;

    t(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Detaches a fragment: its view is destroyed, the fragment stays in the manager. */
    public t b(i fragment) {
        transaction.detach(fragment);
        return this;
    }

    /** Attaches a detached fragment again: its view is rebuilt into its container. */
    public t c(i fragment) {
        // The platform manager keeps the view when one transaction detaches and attaches the same
        // fragment, so what came before is carried out first and the attach gets its own.
        transaction.commitNow();
        transaction = fragment.getFragmentManager().beginTransaction();
        transaction.attach(fragment);
        return this;
    }

    /** Commits the transaction. */
    public int d() {
        // Ops before the last attach are already carried out.
        return transaction.commit();
    }
}
