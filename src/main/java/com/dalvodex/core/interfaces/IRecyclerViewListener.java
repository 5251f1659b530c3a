/*
 * Adds scroll-to-top and first-visible-position callbacks to the inherited load-more callback.
 */
package com.dalvodex.core.interfaces;

public interface IRecyclerViewListener extends IRecyclerViewLoadMoreListener {
    void onScrollToTop();
    void onFirstVisibleItemPositionChanged(int firstVisibleItemPosition);
}
