// Stand-in for SwipeToLoadLayout (com.github.Aspsine:SwipeToLoadLayout), which no registry serves.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
