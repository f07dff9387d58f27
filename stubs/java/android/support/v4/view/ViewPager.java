package android.support.v4.view;

import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.a.r;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's view pager (android.support.v4.view.ViewPager), over
 * android.widget.FrameLayout: one container per page holds the page's fragment, and only the
 * current page's container is shown (no swiping).
 */
public class ViewPager extends FrameLayout {

    private r adapter;
    private FrameLayout[] pages = new FrameLayout[0];
    private int current;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts each page's fragment, asked for once per position, into a container of its own, added
     * through the adapter's fragment manager.
     */
    public void setAdapter(r adapter) {
        this.adapter = adapter;
        int count = adapter.b();
        pages = new FrameLayout[count];
        FragmentTransaction transaction = adapter.getFragmentManager().beginTransaction();
        for (int position = 0; position < count; position++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setId(View.generateViewId());
            page.setVisibility(position == current ? View.VISIBLE : View.GONE);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pages[position] = page;
            transaction.add(page.getId(), adapter.a(position));
        }
        transaction.commitNow();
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
        for (int index = 0; index < pages.length; index++) {
            pages[index].setVisibility(index == position ? View.VISIBLE : View.GONE);
        }
    }
}
