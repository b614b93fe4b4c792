/*
 * Reserves one pixel after each item and paints a gray line in it: orientation 0 puts it under the
 * item, any other value at its right edge.
 */
package formal.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Thin gray divider after every item: orientation 0 (horizontal) draws a line under each item,
 * 1 (vertical) a line at each item's right edge.
 */
public class DrividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int orientation;

    public DrividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // Opaque light gray; the top byte FF is full alpha.
        paint.setColor(0xFFE0E0E0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Without this offset the line drawn in onDraw would lie over the next item instead of in
        // the gap.
        if (orientation == 0) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == 0) {
                // Fills the reserved row: for a child whose bottom is 200, the rect runs from y
                // 200 to 201.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom(), paint);
            }
        }
    }
}
