package android.support.v4.a;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's fragment (obfuscated name android.support.v4.a.i),
 * over android.app.Fragment.
 */
public class i extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** Makes the fragment's view. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        e(outState);
    }

    /** Saves the fragment's state. */
    public void e(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        f();
    }

    /** The fragment starts; overrides must call it. */
    public void f() {
        super.onStart();
    }

    @Override
    public final void onDestroyView() {
        w();
    }

    /** The fragment's view was destroyed; overrides must call it. */
    public void w() {
        super.onDestroyView();
    }

    /** The activity the fragment is in. */
    public final j m() {
        return (j) getActivity();
    }

    /** The fragment's context. */
    public final Context l() {
        return getContext();
    }

    /** The resources of the fragment's activity. */
    public final Resources n() {
        return getResources();
    }

    /** The fragment manager the fragment is in, or null when it is in none. */
    public final n o() {
        FragmentManager manager = getFragmentManager();
        // A new wrapper on each call, so two results are never one object, unlike the support
        // library's single manager.
        return manager == null ? null : new n(manager);
    }

    /** A string resource. */
    public final String a(int resId) {
        return getString(resId);
    }

    /** Starts an activity. */
    public final void a(Intent intent) {
        startActivity(intent);
    }
}
