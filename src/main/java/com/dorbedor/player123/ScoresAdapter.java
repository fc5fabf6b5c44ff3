/*
 * Binds each ScoreRow to a list row that shows two player names and their scores. getView inflates
 * the row layout only when the list passes no view to reuse. In that case it stores the looked-up
 * views in a ScoreRowHolder kept in the row tag; otherwise it reads the holder back from the tag.
 * Each name button gets a gradient from that player's colour to a transparent copy of the
 * background colour.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class ScoresAdapter extends ArrayAdapter<ScoreRow> {

    private Context context;
    private int layoutResourceId;
    /**
     * Snapshot of the list taken in the constructor; getView reads rows from this array by
     * position rather than through the adapter's own list.
     */
    private ScoreRow data[] = null;

    public ScoresAdapter(Context context, int layoutResourceId, ArrayList<ScoreRow> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data.toArray(new ScoreRow[data.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ScoreRowHolder scoreRowHolder = null;

        if (row == null) {
            // Casts the context to Activity, so the adapter must be built with an Activity and not
            // with an application context.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            scoreRowHolder = new ScoreRowHolder();
            scoreRowHolder.player1NameView = (Button) row.findViewById(R.id.scorePlayer1Name);
            scoreRowHolder.player2NameView = (Button) row.findViewById(R.id.scorePlayer2Name);
            scoreRowHolder.player1ScoreView = (TextView) row.findViewById(R.id.scorePlayer1Score);
            scoreRowHolder.player2ScoreView = (TextView) row.findViewById(R.id.scorePlayer2Score);

            row.setTag(scoreRowHolder);
        }
        else {
            // A recycled row was inflated from the same layout, so its tag already holds the
            // matching holder.
            scoreRowHolder = (ScoreRowHolder)row.getTag();
        }

        ScoreRow scoreRow = data[position];

        // Keeps the RGB of the background colour with alpha 0, so each gradient fades out to the
        // background colour.
        int color0 = Color.argb(0, Color.red(context.getResources().getColor(R.color.colorBackground)), Color.green(context.getResources().getColor(R.color.colorBackground)), Color.blue(context.getResources().getColor(R.color.colorBackground)));

        GradientDrawable gradient1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {scoreRow.player1.GetColor(), color0});
        gradient1.setCornerRadius(10f);
        gradient1.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        scoreRowHolder.player1NameView.setBackground(gradient1);
        scoreRowHolder.player1NameView.setText(scoreRow.player1.GetName());

        // RIGHT_LEFT makes player 2's colour fade in the opposite direction to player 1's.
        GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {scoreRow.player2.GetColor(), color0});
        gradient2.setCornerRadius(10f);
        gradient2.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        scoreRowHolder.player2NameView.setBackground(gradient2);
        scoreRowHolder.player2NameView.setText(scoreRow.player2.GetName());

        // Concatenating with an empty string passes a String, because setText(int) would treat the
        // score as a resource id.
        scoreRowHolder.player1ScoreView.setText("" + scoreRow.score1);
        scoreRowHolder.player2ScoreView.setText("" + scoreRow.score2);

        return row;
    }

    static class ScoreRowHolder {
        Button player1NameView;
        Button player2NameView;
        TextView player1ScoreView;
        TextView player2ScoreView;
    }
}
