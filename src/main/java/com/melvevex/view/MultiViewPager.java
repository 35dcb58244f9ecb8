package com.melvevex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that can show several pages side by side: with a count of n, each page takes 1/n of
 * the width and the next pages show in the space to its right.
 */
public class MultiViewPager extends ViewPager {

    private int visiblePageCount = 1;
    private boolean childScrollable = true;

    public MultiViewPager(Context context) {
        super(context);
    }

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisiblePageCount(int count) {
        // Counts below 1 are treated as 1.
        visiblePageCount = Math.max(1, count);
        // Before the first layout the width is 0; onSizeChanged applies the padding again.
        applyPageWidth(getWidth());
    }

    /**
     * False lets the pager take every horizontal swipe, even over children that could scroll.
     */
    public void setIsChildScrollable(boolean childScrollable) {
        this.childScrollable = childScrollable;
    }

    /**
     * Moves to the item; callers that must not hear about it detach their listener around the call.
     */
    public void moveToItem(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyPageWidth(w);
    }

    private void applyPageWidth(int width) {
        // The right padding leaves room for the following pages. A width of 900 with a count of 3
        // gives padding 600, so each page is 300 wide.
        int rightPadding = visiblePageCount > 1 ? width * (visiblePageCount - 1) / visiblePageCount : 0;
        // setPadding requests a new layout, so an unchanged value is skipped.
        if (rightPadding != getPaddingRight()) {
            setPadding(getPaddingLeft(), getPaddingTop(), rightPadding, getPaddingBottom());
        }
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // When false, no child is asked, and the pager takes the swipe.
        return childScrollable && super.canScroll(v, checkV, dx, x, y);
    }
}
