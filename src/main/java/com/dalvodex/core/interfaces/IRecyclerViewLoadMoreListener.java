/*
 * Declares one no-argument callback, which IRecyclerViewListener inherits.
 */
package com.dalvodex.core.interfaces;

public interface IRecyclerViewLoadMoreListener {
    void onLoadMore();
}
