package com.dorbedor.player123;

import android.support.v7.app.AppCompatActivity;

/**
 * PointsRow.java:
 * Valores de la fila para los juegos de puntaje.
 */
public class PointsRow {
    public Player player;
    public int score;
    /**
     * Kept so the adapter's click handler can reach this activity's clock and refresh its scores.
     */
    public AppCompatActivity activity;

    public PointsRow() {

    }

    public PointsRow(Player player, int score, AppCompatActivity activity) {
        this.player = player;
        this.score = score;
        this.activity = activity;
    }
}
