package formal.twocodedemo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import formal.adapter.VHBaseAdapter;

/**
 * Table that scrolls both ways: the adapter's title row stays on top and its first column stays on
 * the left, each scrolling in step with the cells. Every column is as wide as its widest view and
 * every row as tall as its tallest, so titles, first column and cells line up.
 */
public class VHTableView extends LinearLayout {
    private final LinearLayout corner;
    private final LinearLayout titleRow;
    private final LinearLayout firstColumn;
    private final LinearLayout rows;

    public VHTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        corner = new LinearLayout(context);
        header.addView(corner);
        SyncScrollView titleScroll = new SyncScrollView(context);
        titleRow = new LinearLayout(context);
        titleScroll.addView(titleRow);
        header.addView(titleScroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header);

        ScrollView body = new ScrollView(context);
        LinearLayout bodyRow = new LinearLayout(context);
        firstColumn = new LinearLayout(context);
        firstColumn.setOrientation(VERTICAL);
        bodyRow.addView(firstColumn);
        SyncScrollView cellScroll = new SyncScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        cellScroll.addView(rows);
        bodyRow.addView(cellScroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        body.addView(bodyRow);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        titleScroll.partner = cellScroll;
        cellScroll.partner = titleScroll;
    }

    /**
     * Builds the table anew from the adapter: column 0 of the titles and cells goes to the fixed
     * left column, the other columns to the scrolling part.
     */
    public void setAdapter(VHBaseAdapter adapter) {
        int columns = adapter.getContentColumn();
        int count = adapter.getContentRows();
        int[] widths = new int[columns];
        int[] heights = new int[count + 1];
        View[] titles = new View[columns];
        View[][] cells = new View[count][columns];
        for (int c = 0; c < columns; c++) {
            titles[c] = adapter.getTitleView(c, titleRow);
            fit(titles[c], widths, c, heights, 0);
        }
        for (int r = 0; r < count; r++) {
            for (int c = 0; c < columns; c++) {
                // The adapter empties the parent it is given, so each cell gets its own holder.
                LinearLayout cell = new LinearLayout(getContext());
                cell.addView(adapter.getTableCellView(r, c, null, cell));
                cells[r][c] = cell;
                fit(cell, widths, c, heights, r + 1);
            }
        }
        corner.removeAllViews();
        titleRow.removeAllViews();
        firstColumn.removeAllViews();
        rows.removeAllViews();
        for (int c = 0; c < columns; c++) {
            (c == 0 ? corner : titleRow).addView(titles[c], new LayoutParams(widths[c], heights[0]));
        }
        for (int r = 0; r < count; r++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int c = 0; c < columns; c++) {
                (c == 0 ? firstColumn : row).addView(cells[r][c], new LayoutParams(widths[c], heights[r + 1]));
            }
            rows.addView(row);
        }
    }

    private static void fit(View view, int[] widths, int column, int[] heights, int row) {
        int any = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(any, any);
        widths[column] = Math.max(widths[column], view.getMeasuredWidth());
        heights[row] = Math.max(heights[row], view.getMeasuredHeight());
    }

    /**
     * Horizontal scroller that moves its partner along with it.
     */
    private static class SyncScrollView extends HorizontalScrollView {
        private HorizontalScrollView partner;

        SyncScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            partner.scrollTo(l, 0);
        }
    }
}
