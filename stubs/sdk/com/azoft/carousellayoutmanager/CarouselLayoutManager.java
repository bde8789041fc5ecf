/*
 * CarouselLayoutManager stand-in (com.azoft.carousellayoutmanager): a RecyclerView layout manager that lays its
 * items out in a row (HORIZONTAL) or a column (VERTICAL) around a centre item, each item half an item apart, the
 * items nearest the centre drawn on top. A PostLayoutListener may scale and move each item by its distance from
 * the centre.
 */
package com.azoft.carousellayoutmanager;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The library's setMaxVisibleItems is not offered here; instead, the items laid out are those the
 * view's length can reach.
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final int orientation;
    private PostLayoutListener postLayoutListener;
    private int itemWidth;
    private int itemHeight;
    /** Scroll position in pixels: item i is at the centre when it equals i * step(). */
    private int scrollOffset;
    private int pendingPosition = RecyclerView.NO_POSITION;

    /**
     * Only the orientation is taken here, whereas the library also has a constructor that turns on
     * a circular layout.
     */
    public CarouselLayoutManager(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("orientation must be HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public int getCenterItemPosition() {
        int count = getItemCount();
        if (count == 0) {
            return 0;
        }
        if (pendingPosition != RecyclerView.NO_POSITION || step() == 0) {
            return clamp(pendingPosition == RecyclerView.NO_POSITION ? 0 : pendingPosition, 0, count - 1);
        }
        return clamp(Math.round(scrollOffset / (float) step()), 0, count - 1);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        removeAllViews();
        itemWidth = 0;
        itemHeight = 0;
        scrollOffset = 0;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL && getChildCount() > 0;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL && getChildCount() > 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            scrollOffset = 0;
            return;
        }
        detachAndScrapAttachedViews(recycler);
        if (itemWidth == 0 || itemHeight == 0 || state.didStructureChange()) {
            int oldStep = step();
            int centered = oldStep == 0 ? 0 : Math.round(scrollOffset / (float) oldStep);
            View probe = recycler.getViewForPosition(0);
            addView(probe);
            measureChildWithMargins(probe, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(probe);
            itemHeight = getDecoratedMeasuredHeight(probe);
            detachAndScrapView(probe, recycler);
            scrollOffset = centered * step();
        }
        if (pendingPosition != RecyclerView.NO_POSITION) {
            scrollOffset = clamp(pendingPosition, 0, count - 1) * step();
            pendingPosition = RecyclerView.NO_POSITION;
        }
        scrollOffset = clamp(scrollOffset, 0, maxOffset(count));
        fill(recycler, count);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                return orientation == HORIZONTAL ? -offsetFor(getPosition(view)) : 0;
            }

            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                return orientation == VERTICAL ? -offsetFor(getPosition(view)) : 0;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0 || step() == 0) {
            return null;
        }
        float direction = Math.signum(targetPosition * step() - scrollOffset);
        return orientation == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }

    /** Pixels to scroll so that the item nearest the centre sits exactly at the centre. */
    int getOffsetToCenter() {
        if (getItemCount() == 0 || step() == 0) {
            return 0;
        }
        return offsetFor(getCenterItemPosition());
    }

    int getOrientation() {
        return orientation;
    }

    private int offsetFor(int position) {
        return position * step() - scrollOffset;
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0 || delta == 0 || step() == 0) {
            return 0;
        }
        int target = clamp(scrollOffset + delta, 0, maxOffset(count));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        fill(recycler, count);
        return consumed;
    }

    private void fill(RecyclerView.Recycler recycler, int count) {
        detachAndScrapAttachedViews(recycler);
        int step = step();
        if (step == 0) {
            return;
        }
        float center = scrollOffset / (float) step;
        int extent = orientation == HORIZONTAL ? getWidth() : getHeight();
        int reach = (int) Math.ceil((extent / 2f + (orientation == HORIZONTAL ? itemWidth : itemHeight)) / step) + 1;
        int first = Math.max(0, (int) Math.floor(center) - reach);
        int last = Math.min(count - 1, (int) Math.ceil(center) + reach);

        List<Integer> positions = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            positions.add(i);
        }
        Collections.sort(positions, (a, b) -> Float.compare(Math.abs(b - center), Math.abs(a - center)));

        int centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        for (int position : positions) {
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            float diff = position - center;
            int shift = Math.round(diff * step);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            int left = (orientation == HORIZONTAL ? centerX + shift : centerX) - width / 2;
            int top = (orientation == VERTICAL ? centerY + shift : centerY) - height / 2;
            layoutDecoratedWithMargins(child, left, top, left + width, top + height);
            ItemTransformation t = postLayoutListener == null ? null
                    : postLayoutListener.transformChild(child, diff, orientation);
            if (t == null) {
                t = ItemTransformation.IDENTITY;
            }
            child.setScaleX(t.scaleX);
            child.setScaleY(t.scaleY);
            child.setTranslationX(t.translationX);
            child.setTranslationY(t.translationY);
        }
        for (RecyclerView.ViewHolder scrap : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(scrap.itemView);
        }
    }

    private int step() {
        return (orientation == HORIZONTAL ? itemWidth : itemHeight) / 2;
    }

    private int maxOffset(int count) {
        return (count - 1) * step();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public interface PostLayoutListener {
        ItemTransformation transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }
}
