// Stand-in for android.support.v4.view.ViewPager (support library not served): a small pager showing one page at a time.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Each page lives in its own child container with a generated id, to which the adapter adds the
 * page's fragment; only the current page's container is visible. No swiping: the page changes by
 * setCurrentItem. As in the real pager, pages are made only while the pager is attached to a
 * window (setAdapter in an activity's onCreate makes them when the window is first attached), all
 * pages within the offscreen page limit of the current one, and they are kept from then on.
 */
public class ViewPager extends ViewGroup {

    private static final int DEFAULT_OFFSCREEN_PAGES = 1;

    private FragmentStatePagerAdapter adapter;
    private FrameLayout[] pages;
    private Object[] items;
    private int curItem;
    private int offscreenPageLimit = DEFAULT_OFFSCREEN_PAGES;
    private OnPageChangeListener onPageChangeListener;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentStatePagerAdapter adapter) {
        // The support pager lets the adapter be replaced. This stub throws on a second adapter.
        if (this.adapter != null) {
            throw new IllegalStateException("This stand-in pager takes one adapter only");
        }
        this.adapter = adapter;
        curItem = 0;
        populate();
    }

    public void setOffscreenPageLimit(int limit) {
        if (limit < DEFAULT_OFFSCREEN_PAGES) {
            limit = DEFAULT_OFFSCREEN_PAGES;
        }
        if (limit != offscreenPageLimit) {
            offscreenPageLimit = limit;
            populate();
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    /** Reports onPageSelected only when the item changes, then onPageScrolled at rest. */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == curItem) {
            return;
        }
        curItem = item;
        populate();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(item);
            onPageChangeListener.onPageScrolled(item, 0f, 0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        populate();
    }

    private void populate() {
        if (adapter == null || getWindowToken() == null) {
            return;
        }
        int count = adapter.getCount();
        if (count <= 0) {
            return;
        }
        if (pages == null) {
            pages = new FrameLayout[count];
            items = new Object[count];
        }
        int first = Math.max(0, curItem - offscreenPageLimit);
        int last = Math.min(count - 1, curItem + offscreenPageLimit);
        // Pages never get destroyItem here. The support pager destroys pages outside the limit.
        for (int i = first; i <= last; i++) {
            if (pages[i] == null) {
                FrameLayout page = new FrameLayout(getContext());
                page.setId(View.generateViewId());
                pages[i] = page;
                addView(page);
                // startUpdate is never called, unlike the support pager, which calls it before
                // instantiating items.
                items[i] = adapter.instantiateItem(page, i);
            }
        }
        adapter.setPrimaryItem(this, curItem, items[curItem]);
        adapter.finishUpdate(this);
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                pages[i].setVisibility(i == curItem ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
            }
        }
    }

    public interface OnPageChangeListener {

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
