/*
 * Holds one player-list entry: the player, the click handlers the adapter puts on its name button,
 * its active and selected flags, and the hosting activity.
 */
package com.dorbedor.player123;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * One row in the ListView of players.
 */
public class PlayerRow {
    public Player player;
    public View.OnClickListener onClickListener;
    public View.OnLongClickListener onLongClickListener;
    public boolean IsActive;
    public boolean IsSelected;
    public AppCompatActivity activity;

    public PlayerRow()
    {}

    public PlayerRow(Player player, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener, AppCompatActivity act)
    {
        this.player = player;
        this.onClickListener = onClickListener;
        this.onLongClickListener = onLongClickListener;
        // New rows start active and unselected.
        this.IsActive = true;
        this.IsSelected = false;
        this.activity = act;
    }
}
