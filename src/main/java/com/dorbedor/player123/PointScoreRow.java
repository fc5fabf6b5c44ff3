/*
 * Holds the data one points-list row needs: the players to show, the game whose current player is
 * highlighted, and the owning activity.
 */
package com.dorbedor.player123;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

public class PointScoreRow {
    public ArrayList<Player> players;
    public AppCompatActivity activity;
    public Game game;

    public PointScoreRow(){}
    public PointScoreRow(ArrayList<Player> ap, Game g, AppCompatActivity a){
        players = ap;
        activity = a;
        game = g;
    }
}
