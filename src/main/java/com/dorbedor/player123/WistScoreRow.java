/*
 * Holds one score row: the player list, the owning activity, four scores that start at zero, and a
 * finished flag that starts false.
 */
package com.dorbedor.player123;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

public class WistScoreRow
{
	public ArrayList<Player> players;
	public AppCompatActivity activity;
	public ArrayList<Integer> scores;
	boolean finished;

	public WistScoreRow(ArrayList<Player> _players, AppCompatActivity _activity)
	{
		players = _players;
		activity = _activity;
		scores = new ArrayList<Integer>();
		for (int i = 0; i < 4; ++i)
			scores.add(0);
		finished = false;
	}
}
