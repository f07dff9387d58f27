package android.support.v4.view;

import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.a.i;
import android.support.v4.a.r;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's view pager (android.support.v4.view.ViewPager), over
 * android.widget.FrameLayout: one container per page holds the page's fragment, and only the
 * current page's container is shown (no swiping). As in the real pager, only the pages within one
 * of the current page are attached; the others are detached until they come near again.
 */
public class ViewPager extends FrameLayout {

    private r adapter;
    private FrameLayout[] pages = new FrameLayout[0];
    private i[] fragments = new i[0];
    private int current;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes a container for each page and attaches the pages near the current one. */
    public void setAdapter(r adapter) {
        this.adapter = adapter;
        int count = adapter.b();
        pages = new FrameLayout[count];
        fragments = new i[count];
        for (int position = 0; position < count; position++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setId(View.generateViewId());
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pages[position] = page;
        }
        populate();
    }

    /** The adapter (for TabLayout). */
    public r getAdapter() {
        return adapter;
    }

    /** The position of the page shown (for TabLayout). */
    public int getCurrentItem() {
        return current;
    }

    /** Shows a page and hides the others (for TabLayout). */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= pages.length) {
            return;
        }
        current = position;
        populate();
    }

    /**
     * Adds a page's fragment, asked for once per position, when the page first comes within one of
     * the current page, attaches it again when it comes back, and detaches it when it leaves,
     * through the adapter's fragment manager.
     */
    private void populate() {
        FragmentTransaction transaction = adapter.getFragmentManager().beginTransaction();
        for (int position = 0; position < pages.length; position++) {
            pages[position].setVisibility(position == current ? View.VISIBLE : View.GONE);
            boolean near = Math.abs(position - current) <= 1;
            if (near && fragments[position] == null) {
                // The adapter is always asked here, unlike the support library, which first looks
                // up by tag a fragment left by an earlier pager.
                fragments[position] = adapter.a(position);
                transaction.add(pages[position].getId(), fragments[position]);
            } else if (near && fragments[position].isDetached()) {
                transaction.attach(fragments[position]);
            } else if (!near && fragments[position] != null && !fragments[position].isDetached()) {
                transaction.detach(fragments[position]);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }
}
