package android.support.v4.a;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's dialog fragment (obfuscated name android.support.v4.a.h),
 * over android.app.DialogFragment.
 */
public class h extends DialogFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** Makes the dialog's content view; the dialog itself already exists. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    /** Creates the dialog. */
    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /** The dialog. */
    public final Dialog c() {
        return getDialog();
    }

    /** Dismisses the dialog. */
    public final void b() {
        dismiss();
    }

    /** Shows the dialog, added to the given manager. */
    public final void a(n manager, String tag) {
        show(manager.manager, tag);
    }

    /** Shows the dialog, added and committed in the given transaction. */
    public final void a(t transaction, String tag) {
        // The commit's id is dropped here; the support library's show returns it.
        show(transaction.transaction, tag);
    }

    /** The activity the fragment is in. */
    public final j m() {
        return (j) getActivity();
    }

    /** The fragment's context. */
    public final Context l() {
        return getContext();
    }

    /** The fragment manager the fragment is in, or null when it is in none. */
    public final n o() {
        FragmentManager manager = getFragmentManager();
        return manager == null ? null : new n(manager);
    }

    /** The fragment's arguments. */
    public final Bundle j() {
        return getArguments();
    }

    /** Sets the fragment's arguments. */
    public final void g(Bundle args) {
        setArguments(args);
    }

    /** A string resource. */
    public final String a(int resId) {
        return getString(resId);
    }
}
