/*
 * Unlike GameStoreScore, the constructor takes each player followed by that player's score, and
 * keeps Player objects rather than names.
 */
package com.dorbedor.player123;

/**
 * One match of the mini cup shown by ScoresAdapter: both players and their scores.
 */
public class ScoreRow {
    public Player player1;
    public Player player2;
    public int score1;
    public int score2;

    public ScoreRow(Player p1, int s1, Player p2, int s2) {
        player1 = p1; score1 = s1;
        player2 = p2; score2 = s2;
    }
}
