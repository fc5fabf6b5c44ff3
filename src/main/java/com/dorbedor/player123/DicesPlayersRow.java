package com.dorbedor.player123;

import java.util.ArrayList;

/**
 * Information needed to show a row in the player header.
 */
public class DicesPlayersRow
{
    /**
     * Filled in list order into the header's four image slots.
     */
    public ArrayList<Player> players;
    public DiceActivity activity;

    public DicesPlayersRow() {
    }

    public DicesPlayersRow(ArrayList<Player> p, DiceActivity act) {

        players = p;
        activity = act;
    }
}
