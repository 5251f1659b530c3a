/*
 * Declares one callback that receives a RecyclerView and an item position.
 */
package com.dalvodex.core.interfaces;

import android.support.v7.widget.RecyclerView;

public interface IRecyclerViewSelectedItemListener {
    void onSelectedItemChanged(RecyclerView recyclerView, int position);
}
