/*
 * Data for one line of the dice score table: a Score row for one figure, a Bonus row for the upper
 * or lower table, or a Total row. DicesRowAdapter reads rowType first, then figure, tableKind or
 * totalType as that type needs, and the constructor always sets gameType to dices.
 */
package com.dorbedor.player123;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * A row in the Dices table can represent a figure, a bonus or a total.
 */
public class DicesRow
{
    public enum DicesRowType
    {
        Score,
        Bonus,
        Total
    }

    public enum TotalType {
        Upper,
        Lower,
        Total
    }

    public enum TableKind {
        Upper,
        Lower
    }

    public ArrayList<Player> players;
    public int figure;
    public GamesManager.GameType gameType;
    public DicesRowType rowType;
    public TableKind tableKind;
    public TotalType totalType;
    public AppCompatActivity activity;

    public DicesRow() {
    }

    public DicesRow(DicesRowType type, ArrayList<Player> p, int fig, TableKind tk, TotalType tt, AppCompatActivity act) {
        players = p;
        figure = fig;
        activity = act;
        gameType = GamesManager.GameType.dices;
        tableKind = tk;
        totalType = tt;
        rowType = type;
    }
}
