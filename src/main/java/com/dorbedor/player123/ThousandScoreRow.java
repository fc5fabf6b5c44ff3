/*
 * Groups the given players and activity with four integer scores, each set to 0, and a started
 * flag that begins false.
 */
package com.dorbedor.player123;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

public class ThousandScoreRow {
    public ArrayList<Player> players;
    public ArrayList<Integer> scores;
    public AppCompatActivity activity;
    boolean started;
    public ThousandScoreRow(ArrayList<Player> p, AppCompatActivity a)
    {
        players = p;
        activity = a;
        scores = new ArrayList<>();
        for(int i = 0; i < 4; i++)
        {
            scores.add(0);
        }
        started = false;
    }
}
