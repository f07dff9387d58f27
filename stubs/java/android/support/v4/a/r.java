package android.support.v4.a;

import android.app.FragmentManager;

/**
 * Stand-in for the support library's fragment pager adapter (obfuscated name android.support.v4.a.r):
 * gives ViewPager one fragment per page, added with the adapter's fragment manager.
 */
public abstract class r {

    private final n fragmentManager;

    public r(n fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The fragment of a page; asked for once per page. */
    public abstract i a(int position);

    /** The number of pages. */
    public abstract int b();

    /** The title of a page. */
    public CharSequence c(int position) {
        return null;
    }

    /** The platform manager the pages are added with (for ViewPager). */
    public final FragmentManager getFragmentManager() {
        return fragmentManager.manager;
    }
}
