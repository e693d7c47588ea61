/*
 * Implementers must handle onItemFocusChanged, while topSelect has an empty default so that only
 * lists that care about it override it.
 */
package com.qy.kktv.home.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when an item of a RecyclerView list gains or loses focus.
 */
public interface ItemFocusListener {
    void onItemFocusChanged(View view, RecyclerView.ViewHolder holder, int position, boolean hasFocus);

    /** Told when focus moves above the first item; most lists ignore it. */
    default void topSelect() {
    }
}
