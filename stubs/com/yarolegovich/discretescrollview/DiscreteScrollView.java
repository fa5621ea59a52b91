/*
 * Slow flings, or all flings while slide-on-fling is off, step exactly one item through the
 * centring smooth scroller, while faster flings fall through to RecyclerView's own fling, which
 * the attached LinearSnapHelper settles. Each layout and scroll reapplies the transformer. An idle
 * state picks the child nearest the centre and notifies listeners only when its adapter position
 * differs from the last one reported.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.yarolegovich:discrete-scrollview's DiscreteScrollView: a horizontal
 * RecyclerView that snaps an item to the centre, applies the item transformer to its children
 * and tells its item-changed listeners when the centred item changes.
 */
public class DiscreteScrollView extends RecyclerView {

    /** Told of the item that settled in the centre. */
    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    private final List<OnItemChangedListener<ViewHolder>> listeners = new ArrayList<>();
    private DiscreteScrollItemTransformer transformer;
    private boolean slideOnFling;
    private int slideOnFlingThreshold = 2100;
    private int itemTransitionTimeMillis = 150;
    private int currentPosition = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Another layout manager can replace this one later, because setLayoutManager is not
        // overridden here, unlike the library, whose setLayoutManager rejects any manager but its
        // own.
        setLayoutManager(new CentringLayoutManager(context));
        setClipToPadding(false);
        new LinearSnapHelper().attachToRecyclerView(this);
    }

    public void setSlideOnFling(boolean slideOnFling) {
        this.slideOnFling = slideOnFling;
    }

    public void setSlideOnFlingThreshold(int threshold) {
        slideOnFlingThreshold = threshold;
    }

    public void setItemTransitionTimeMillis(int millis) {
        itemTransitionTimeMillis = millis;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
        transformItems();
    }

    public void addOnItemChangedListener(OnItemChangedListener<ViewHolder> listener) {
        listeners.add(listener);
    }

    /** Slow flings (or all, without slide-on-fling) move one item; fast ones let the snap helper slide. */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (slideOnFling && Math.abs(velocityX) >= slideOnFlingThreshold) {
            return super.fling(velocityX, velocityY);
        }
        if (velocityX == 0 || currentPosition == NO_POSITION) return false;
        int target = currentPosition + (velocityX > 0 ? 1 : -1);
        if (target < 0 || getAdapter() == null || target >= getAdapter().getItemCount()) return false;
        smoothScrollToPosition(target);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() == 0) return;
        // Side padding of half the free width lets the first and last items reach the centre.
        int pad = (getWidth() - getChildAt(0).getWidth()) / 2;
        if (pad != getPaddingLeft()) {
            setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
            scrollToPosition(Math.max(currentPosition, 0));
            return;
        }
        transformItems();
        if (getScrollState() == SCROLL_STATE_IDLE) notifyCentredItem();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        transformItems();
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == SCROLL_STATE_IDLE) notifyCentredItem();
    }

    private void transformItems() {
        if (transformer == null) return;
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() == 0) continue;
            float childCentre = (child.getLeft() + child.getRight()) / 2f;
            transformer.transformItem(child, (childCentre - centre) / child.getWidth());
        }
    }

    private void notifyCentredItem() {
        View centred = null;
        float best = Float.MAX_VALUE, centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - centre);
            if (distance < best) {
                best = distance;
                centred = child;
            }
        }
        if (centred == null) return;
        int position = getChildAdapterPosition(centred);
        if (position == NO_POSITION || position == currentPosition) return;
        currentPosition = position;
        ViewHolder holder = getChildViewHolder(centred);
        for (OnItemChangedListener<ViewHolder> listener : new ArrayList<>(listeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    /** Scrolls to a position by centring it, taking itemTransitionTimeMillis per item width. */
    private class CentringLayoutManager extends LinearLayoutManager {

        CentringLayoutManager(Context context) {
            super(context, HORIZONTAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                    return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
                }

                @Override
                protected int calculateTimeForScrolling(int dx) {
                    View child = getChildAt(0);
                    int itemWidth = child == null || child.getWidth() == 0 ? 1 : child.getWidth();
                    return Math.max(1, (int) ((long) itemTransitionTimeMillis * Math.abs(dx) / itemWidth));
                }
            };
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }
}
