/*
 * Holds names as GameStoreScore does, but its constructor orders arguments name, score, name,
 * score, so copying between the two must reorder them.
 */
package com.dorbedor.player123;

/**
 * One match or frame of a saved game shown by ScoresSimpleAdapter: two names and their scores.
 */
public class ScoreSimpleRow {
    public String player1;
    public String player2;
    public int score1;
    public int score2;

    public ScoreSimpleRow(String p1, int s1, String p2, int s2) {
        player1 = p1; score1 = s1;
        player2 = p2; score2 = s2;
    }
}
