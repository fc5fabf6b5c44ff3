/*
 * Binds each ScoreSimpleRow to a row with two name buttons and two scores. Recycled rows are
 * reused through a ScoreSimpleRowHolder kept in the view tag, and the layout is inflated only when
 * no row is passed in. Names are set as given, with no colour styling.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class ScoresSimpleAdapter extends ArrayAdapter<ScoreSimpleRow> {

    private Context context;
    private int layoutResourceId;
    /**
     * Copied once from the list in the constructor; getView indexes this array by position.
     */
    private ScoreSimpleRow data[] = null;

    public ScoresSimpleAdapter(Context context, int layoutResourceId, ArrayList<ScoreSimpleRow> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data.toArray(new ScoreSimpleRow[data.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ScoreSimpleRowHolder scoreRowHolder = null;

        if (row == null) {
            // The cast needs an Activity context to succeed.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            scoreRowHolder = new ScoreSimpleRowHolder();
            scoreRowHolder.player1NameView = (Button) row.findViewById(R.id.scoreSimplePlayer1Name);
            scoreRowHolder.player2NameView = (Button) row.findViewById(R.id.scoreSimplePlayer2Name);
            scoreRowHolder.player1ScoreView = (TextView) row.findViewById(R.id.scoreSimplePlayer1Score);
            scoreRowHolder.player2ScoreView = (TextView) row.findViewById(R.id.scoreSimplePlayer2Score);

            row.setTag(scoreRowHolder);
        }
        else {
            // A recycled row came from the same layout, so its tag already holds the holder.
            scoreRowHolder = (ScoreSimpleRowHolder)row.getTag();
        }
        ScoreSimpleRow scoreRow = data[position];

        scoreRowHolder.player1NameView.setText(scoreRow.player1);
        scoreRowHolder.player2NameView.setText(scoreRow.player2);

        // The empty-string concatenation stops setText from treating the number as a resource id.
        scoreRowHolder.player1ScoreView.setText("" + scoreRow.score1);
        scoreRowHolder.player2ScoreView.setText("" + scoreRow.score2);

        return row;
    }

    static class ScoreSimpleRowHolder {
        Button player1NameView;
        Button player2NameView;
        TextView player1ScoreView;
        TextView player2ScoreView;
    }
}
