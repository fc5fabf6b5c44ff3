package com.dorbedor.player123;

/**
 * PointsSimpleRow.java:
 * Valores para las filas de los puntajes simples.
 */
public class PointsSimpleRow {
    public String playerName;
    public int score;

    /**
     * Plain name and score pair shown by PointsSimpleRowAdapter.
     */
    public PointsSimpleRow(String n, int s) {
        this.playerName = n; this.score = s;
    }
}
