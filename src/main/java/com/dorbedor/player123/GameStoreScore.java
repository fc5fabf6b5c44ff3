/*
 * A plain holder: the constructor stores its four arguments in public fields in order, with no
 * checks, and callers may change them afterwards.
 */
package com.dorbedor.player123;

import java.io.Serializable;

/**
 * One match or frame of a saved game: the two players' names and their scores. It is written
 * inside a GameStore, so it stays serializable.
 */
public class GameStoreScore implements Serializable {
    public String player1;
    public String player2;
    public int score1;
    public int score2;

    public GameStoreScore(String p1, String p2, int s1, int s2) {
        player1 = p1;
        player2 = p2;
        score1 = s1;
        score2 = s2;
    }
}
