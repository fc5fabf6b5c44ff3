/*
 * Holds one player's line in the mini cup table: the player, an activity reference and public
 * counters that start as given and are overwritten in place when the table is sorted.
 */
package com.dorbedor.player123;

import android.support.v7.app.AppCompatActivity;

public class MiniCupRow {
    public MiniCupRow() {}

    public Player player;
    public int wins, loses, draws, gained, lost, points;
    public AppCompatActivity activity;

    public MiniCupRow(AppCompatActivity activity, Player player, int wins, int loses, int draws, int gained, int lost, int points)
    {
        this.player = player;
        this.wins = wins;
        this.loses = loses;
        this.draws = draws;
        this.gained = gained;
        this.lost = lost;
        this.points = points;

        this.activity = activity;
    }
}
