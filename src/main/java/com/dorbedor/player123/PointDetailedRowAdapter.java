/*
 * Turns PointDetailedRow items into list rows. Each row shows the formatted time and a button
 * labelled with the player's name, followed by the scorer in brackets when there is one and " ..."
 * when the row is clickable. A row view is inflated only when none is given for reuse, and its
 * child views are cached in a holder kept in the view's tag.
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
import java.util.Map;

public class PointDetailedRowAdapter extends ArrayAdapter<PointDetailedRow> {
    private Context context;
    private int layoutResourceId;
    private Map<Integer, Button> player2buttons;

    /**
     * The rows are copied into this array once, in the constructor, and getView reads them from it
     * by position.
     */
    private PointDetailedRow[] data = null;

    public PointDetailedRowAdapter(Context context, int layoutResourceId, ArrayList<PointDetailedRow> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data.toArray(new PointDetailedRow[data.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PointDetailedRowHolder holder;

        if (convertView == null) {
            // The context must be an Activity, because the inflater is taken from it.
            final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new PointDetailedRowHolder();
            holder.timeView = (TextView) row.findViewById(R.id.detailedPointTime);
            holder.scorerButton = (Button) row.findViewById(R.id.detailedPointScorer);

            row.setTag(holder);
        } else {
            holder = (PointDetailedRowHolder) row.getTag();
        }

        PointDetailedRow pdr = data[position];
        holder.timeView.setText(Utils.SecondsToTime(pdr.time));
        // Player "Ann" with scorer "Bo" on a clickable row gives the label "Ann (Bo) ..."; with no
        // scorer on a non-clickable row the label is just "Ann".
        String scorer = "";
        if (pdr.scorer != null && !pdr.scorer.isEmpty())
        {
            scorer = " ("+pdr.scorer+")";
        }
        if (pdr.isClickable)
            scorer += " ...";
        holder.scorerButton.setText(pdr.player.GetName() + scorer);
        // The handler is set again on every bind, so a reused row never keeps the handler of the
        // item it showed before.
        holder.scorerButton.setOnClickListener(pdr.onClickListener);

        return row;
    }

    static class PointDetailedRowHolder {
        TextView timeView;
        Button scorerButton;
    }
}
