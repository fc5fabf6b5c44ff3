/*
 * Shows name and score pairs from a copy of the rows made when the adapter is built; views are
 * recycled through a holder stored in each view's tag.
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

/**
 * PointsSimpleRowAdapter.java:
 * Adaptador para los puntajes en diferentes listas.
 */
public class PointsSimpleRowAdapter extends ArrayAdapter<PointsSimpleRow> {
    static class PointsSimpleRowHolder {
        Button playerName;
        TextView playerScore;
    }

    private int layoutResourceId;
    private Context context;
    /**
     * Snapshot of the list passed in; later changes need a new adapter.
     */
    private PointsSimpleRow data[] = null;

    public PointsSimpleRowAdapter(Context context, int layoutResourceId, ArrayList<PointsSimpleRow> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data.toArray(new PointsSimpleRow[data.size()]);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        View row_view = row;
        PointsSimpleRowHolder holder = null;

        if (row_view == null) {
            // Requires an Activity context for its layout inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row_view = inflater.inflate(layoutResourceId, parent, false);
            holder = new PointsSimpleRowHolder();
            holder.playerName = (Button) row_view.findViewById(R.id.pointsSimplePlayerName);
            holder.playerScore = (TextView) row_view.findViewById(R.id.pointsSimplePlayerScore);
            row_view.setTag(holder);
        } else
            holder = (PointsSimpleRowHolder) row_view.getTag();

        final PointsSimpleRow simple_elem = data[position];

        holder.playerName.setText(simple_elem.playerName);
        // Appending to an empty string turns the int into text; passing the int alone would make
        // setText treat it as a string resource id.
        holder.playerScore.setText(simple_elem.score + "");

        return row_view;
    }
}
