package formal.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * What a VHTableView asks of its data: a header row of column titles over a grid of content
 * cells.
 */
public interface VHBaseAdapter {
    int getContentRows();

    int getContentColumn();

    View getTitleView(int columnPosition, ViewGroup parent);

    /** view is the cell view made for this place before, or null; parent is the cell's holder. */
    View getTableCellView(int contentRow, int contentColum, View view, ViewGroup parent);

    Object getItem(int contentRow);

    void OnClickContentRowItem(int row, View convertView);
}
