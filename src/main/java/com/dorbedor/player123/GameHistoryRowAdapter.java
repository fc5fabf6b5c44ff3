/*
 * Draws each history row as a game-type icon, a name button and a date button, reusing inflated
 * views through a holder kept in the view's tag. The rows are copied into an array at
 * construction, so a replaced or reordered list needs a new adapter. Changes to the same row
 * objects, such as selected, need only notifyDataSetChanged. The sort type from SetSortType bolds
 * the name or date column, or enlarges the icon for byType.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.ArrayList;

public class GameHistoryRowAdapter extends ArrayAdapter<GameHistoryRow> {
    final int transparentColor = Color.argb(0, Color.red(R.color.colorBackground), Color.green(R.color.colorBackground), Color.blue(R.color.colorBackground));

    int layoutResId;
    Context context;

    GameHistoryRow[] rowArray = null;
    /**
     * byDate is the default, and getView also falls back to it if the sort type is set to null.
     */
    GameHistoryActivity.sortType sortType = GameHistoryActivity.sortType.byDate;


    public GameHistoryRowAdapter(Context context, int layoutResourceId, ArrayList<GameHistoryRow> rows) {
        super(context, layoutResourceId, rows);
        this.layoutResId = layoutResourceId;
        this.context = context;
        rowArray = rows.toArray(new GameHistoryRow[rows.size()]);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        GameHistoryRowHolder holder;

        // A new view is inflated only when no recycled one is offered; its child views are looked
        // up once and kept in the holder.
        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder = new GameHistoryRowHolder();
            holder.icon = (ImageButton) row.findViewById(R.id.gameHistoryType);
            holder.nameButton = (Button) row.findViewById(R.id.gameHistoryName);
            holder.dateButton = (Button) row.findViewById(R.id.gameHistoryDate);

            row.setTag(holder);
        } else {
            holder = (GameHistoryRowHolder) row.getTag();
        }

        //Set text styles
        if (sortType == null) sortType = GameHistoryActivity.sortType.byDate;
        holder.nameButton.setTypeface(null, (sortType == GameHistoryActivity.sortType.byName) ? Typeface.BOLD : Typeface.NORMAL);
        holder.dateButton.setTypeface(null, (sortType == GameHistoryActivity.sortType.byDate) ? Typeface.BOLD : Typeface.NORMAL);
        if (sortType == GameHistoryActivity.sortType.byType) {
            // When sorting by type, the icon grows to 110% over 300 ms; for the other orders
            // clearAnimation is called instead.
            holder.icon.animate().setDuration(300).scaleX(1.1f).scaleY(1.1f).start();
        } else {
            holder.icon.clearAnimation();
        }

        //Prepare data
        GameHistoryRow rowItem = rowArray[position];
        // The name button's id carries the game id divided by 1000, which selectRow compares
        // against to find the tapped row; e.g. id 1700000123456 gives 1700000123.
        holder.nameButton.setId((int) (rowItem.gameStore.GetId() / 1000));
        holder.icon.setBackground(context.getResources().getDrawable(rowItem.imageResId));
        holder.nameButton.setText(rowItem.gameStore.GetName());
        holder.dateButton.setText(rowItem.gameStore.GetDate());
        holder.nameButton.setOnClickListener(rowItem.onClickListener);


        // A selected row gets a left-to-right gradient from Utils.selectionColor to
        // transparentColor with corner radius 10. Other rows get selectionColor passed through
        // Utils.Opacitize with 0, which also clears any gradient left on a recycled view.
        if (rowItem.selected) {
            int[] colorsSelectedCell = {Utils.selectionColor,transparentColor};
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorsSelectedCell);
            gradient.setCornerRadius(10);
            gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            holder.nameButton.setBackground(gradient);
        } else {
            holder.nameButton.setBackgroundColor(Utils.Opacitize(Utils.selectionColor, 0));
        }

        return row;
    }

    /**
     * Affects only the views drawn after this call.
     */
    public void SetSortType(GameHistoryActivity.sortType type) {
        sortType = type;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    static class GameHistoryRowHolder {
        ImageButton icon;
        Button nameButton;
        Button dateButton;
    }
}
