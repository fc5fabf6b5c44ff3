/*
 * Draws each GameRow as a name button and an image button, reusing inflated views through a holder
 * stored in the view's tag. The rows are copied into an array when the adapter is built, so
 * getView does not see later changes to the list that was passed in.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.ArrayList;

public class GameRowAdapter extends ArrayAdapter<GameRow> {
    final int transparentColor = Color.argb(0, Color.red(R.color.colorBackground), Color.green(R.color.colorBackground), Color.blue(R.color.colorBackground));
    int layoutResId;
    Context context;

    GameRow[] rowArray = null;

    public GameRowAdapter(Context context, int layoutResourceId, ArrayList<GameRow> rows) {
        super(context, layoutResourceId, rows);
        this.layoutResId = layoutResourceId;
        this.context = context;
        rowArray = rows.toArray(new GameRow[rows.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        GameRowHolder holder;

        // Inflates and caches child views only when there is no recycled view to reuse.
        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder = new GameRowHolder();
            holder.nameButton = (Button) row.findViewById(R.id.gameName);
            holder.image = (ImageButton) row.findViewById(R.id.gameImage);

            row.setTag(holder);
        } else {
            holder = (GameRowHolder) row.getTag();
        }

        // Only the name button gets the row's listener; no listener is set on the image button
        // here.
        GameRow rowItem = rowArray[position];
        holder.nameButton.setText(rowItem.gameName);
        holder.nameButton.setOnClickListener(rowItem.onClickListener);
        holder.image.setBackground(context.getResources().getDrawable(rowItem.gameImage));

        return row;
    }


    static class GameRowHolder {
        Button nameButton;
        ImageButton image;

    }
}
