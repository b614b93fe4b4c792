// Stand-in for SwipeToLoadLayout (com.github.Aspsine:SwipeToLoadLayout), which no registry serves:
// load-more only. Holds the content view (its child, swipe_target); dragging up
// while the content cannot scroll further down calls the OnLoadMoreListener.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeToLoadLayout extends FrameLayout {
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadingMore;
    private float downY;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                && downY - ev.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && !loadingMore && onLoadMoreListener != null && !getChildAt(0).canScrollVertically(1)) {
            loadingMore = true;
            onLoadMoreListener.onLoadMore();
        }
        return super.dispatchTouchEvent(ev);
    }
}
