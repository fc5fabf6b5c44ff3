/*
 * Holds one scored point for the detail list: the time in seconds, the player, an optional scorer
 * note, whether the row is clickable and its tap handler.
 */
package com.dorbedor.player123;

import android.view.View;

public class PointDetailedRow {
    public int time;
    public boolean isClickable;
    public String scorer;
    public Player player;
    public View.OnClickListener onClickListener;

    public PointDetailedRow(){}
    public PointDetailedRow(int t, Player p, String s, boolean c, View.OnClickListener onClickListener){
        time = t;
        this.onClickListener = onClickListener;
        player = p;
        scorer = s;
        isClickable = c;
    }
}
