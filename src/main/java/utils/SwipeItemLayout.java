package utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * List row that can be swiped left: the first child is the row's content and fills the row; the
 * other children form the menu laid out to its right, revealed by scrolling the row. The swiping
 * is driven by OnSwipeItemTouchListener added to the RecyclerView.
 */
public class SwipeItemLayout extends FrameLayout {

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = i == 0 ? getWidth() : child.getMeasuredWidth();
            child.layout(x, 0, x + w, getHeight());
            x += w;
        }
    }

    public int getMenuWidth() {
        int w = 0;
        for (int i = 1; i < getChildCount(); i++) {
            w += getChildAt(i).getWidth();
        }
        return w;
    }

    /** Moves the row so that offset pixels of the menu show (0 = closed). */
    public void setOffset(int offset) {
        scrollTo(Math.max(0, Math.min(offset, getMenuWidth())), 0);
    }

    public void open() {
        ObjectAnimator.ofInt(this, "scrollX", getMenuWidth()).setDuration(200).start();
    }

    public void close() {
        ObjectAnimator.ofInt(this, "scrollX", 0).setDuration(200).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scrollTo(0, 0);
    }

    /**
     * Swipes the SwipeItemLayout rows of a RecyclerView. A horizontal drag opens or closes a row;
     * only one row is open at a time, and any tap closes it (a tap on its menu still clicks).
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        private final int touchSlop;
        private SwipeItemLayout target;
        private SwipeItemLayout openItem;
        private float downX, downY, lastX;
        private boolean dragging, swallow;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            float x = e.getX();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    View child = rv.findChildViewUnder(x, e.getY());
                    target = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    downX = lastX = x;
                    downY = e.getY();
                    dragging = false;
                    // A touch outside the open row's menu only closes that row.
                    swallow = openItem != null && (target != openItem
                            || x - target.getLeft() + target.getScrollX() < target.getWidth());
                    if (swallow) {
                        closeOpenItem();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (target != null && !swallow && !dragging
                            && Math.abs(x - downX) > touchSlop
                            && Math.abs(x - downX) > Math.abs(e.getY() - downY)) {
                        dragging = true;
                        lastX = x;
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        closeOpenItem();
                    }
                    break;
            }
            return dragging || swallow;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (!dragging) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    target.setOffset(target.getScrollX() + (int) (lastX - e.getX()));
                    lastX = e.getX();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    if (target.getScrollX() > target.getMenuWidth() / 2) {
                        target.open();
                        openItem = target;
                    } else {
                        target.close();
                        openItem = null;
                    }
                    break;
            }
        }

        private void closeOpenItem() {
            if (openItem != null) {
                openItem.close();
                openItem = null;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
