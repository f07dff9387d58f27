package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.a.r;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the design library's tab strip (android.support.design.widget.TabLayout), over
 * android.widget.LinearLayout: one text tab per pager page; the selected tab is opaque and
 * underlined, and selecting a tab shows its page.
 */
public class TabLayout extends LinearLayout {

    private final Paint indicator = new Paint();
    private ViewPager pager;
    private Tab[] tabs = new Tab[0];

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    /** Makes one tab per page of the pager, titled by the page's title. */
    public void setupWithViewPager(ViewPager viewPager) {
        pager = viewPager;
        removeAllViews();
        // Tabs are built once here; the support library rebuilds them when the adapter's data
        // changes, but later changes to the page count are not followed.
        r adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.b();
        tabs = new Tab[count];
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        for (int position = 0; position < count; position++) {
            TextView view = new TextView(getContext());
            view.setText(adapter.c(position));
            view.setGravity(Gravity.CENTER);
            view.setPadding(padding, padding, padding, padding);
            view.setClickable(true);
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            final Tab tab = new Tab(this, position, view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tab.e();
                }
            });
            tabs[position] = tab;
        }
        select(viewPager.getCurrentItem());
    }

    /** The tab at a position. */
    public Tab a(int position) {
        return tabs[position];
    }

    /** Marks a tab selected and shows its page. */
    private void select(int position) {
        if (position < 0 || position >= tabs.length) {
            return;
        }
        for (int index = 0; index < tabs.length; index++) {
            tabs[index].view.setSelected(index == position);
            tabs[index].view.setAlpha(index == position ? 1f : 0.6f);
        }
        pager.setCurrentItem(position);
        invalidate();
    }

    /** Underlines the selected tab. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (tabs.length > 0) {
            TextView view = tabs[pager.getCurrentItem()].view;
            indicator.setColor(view.getCurrentTextColor());
            float height = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(view.getLeft(), getHeight() - height, view.getRight(), getHeight(), indicator);
        }
    }

    /**
     * Stand-in for the tab of the tab strip.
     */
    public static class Tab {

        private final TabLayout parent;
        private final int position;
        private final TextView view;

        Tab(TabLayout parent, int position, TextView view) {
            this.parent = parent;
            this.position = position;
            this.view = view;
        }

        /** Selects this tab. */
        public void e() {
            parent.select(position);
        }
    }
}
