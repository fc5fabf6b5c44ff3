/*
 * Holds one saved game for the history list, with its tap listener, its type's image and a
 * selected flag that selectRow sets.
 */
package com.dorbedor.player123;

import android.view.View;

public class GameHistoryRow {
    public GameStore gameStore;
    public View.OnClickListener onClickListener;
    int imageResId;
    boolean selected;

    public GameHistoryRow(GameStore gameStore, View.OnClickListener onClickListener, int imageResId) {
        this.gameStore = gameStore;
        this.onClickListener = onClickListener;
        this.imageResId = imageResId;
        selected = false;
    }
}
