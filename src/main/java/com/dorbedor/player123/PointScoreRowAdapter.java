/*
 * Turns PointScoreRow items into list rows, each with four player buttons. Buttons past the number
 * of players are hidden but keep their space. Each shown button gets a rounded, outlined
 * background: the player's own colour when its index is the game's current player index, and the
 * plain background colour otherwise. A row view is inflated only when none is given for reuse, and
 * its views are cached in a holder kept in the tag.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

public class PointScoreRowAdapter extends ArrayAdapter<PointScoreRow> {
    private Context context;
    private int layoutResourceId;

    private PointScoreRow[] data = null;

    public PointScoreRowAdapter(Context context, int layoutResourceId, ArrayList<PointScoreRow> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data.toArray(new PointScoreRow[data.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PointsRowHolder holder;

        if (convertView == null) {
            final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new PointsRowHolder();
            holder.player1Button = (Button) row.findViewById(R.id.pointsPlayer1);
            holder.player2Button = (Button) row.findViewById(R.id.pointsPlayer2);
            holder.player3Button = (Button) row.findViewById(R.id.pointsPlayer3);
            holder.player4Button = (Button) row.findViewById(R.id.pointsPlayer4);
            holder.resultTypeView = (ImageView) row.findViewById(R.id.pointsResType);

            row.setTag(holder);
        } else {
            holder = (PointsRowHolder) row.getTag();
        }

        // The rows are read from the array copied in the constructor, not from the base class's
        // list.
        PointScoreRow psr = data[position];

        // INVISIBLE keeps the layout space, so with 3 players buttons 1 to 3 show and button 4
        // leaves a gap.
        holder.player1Button.setVisibility(1 <= psr.players.size() ? View.VISIBLE : View.INVISIBLE);
        holder.player2Button.setVisibility(2 <= psr.players.size() ? View.VISIBLE : View.INVISIBLE);
        holder.player3Button.setVisibility(3 <= psr.players.size() ? View.VISIBLE : View.INVISIBLE);
        holder.player4Button.setVisibility(4 <= psr.players.size() ? View.VISIBLE : View.INVISIBLE);

        int currentIndex = psr.game.GetCurrentPlayerIndex();
        for(int i = 0; i < psr.players.size(); i++)
        {
            psr.players.get(i).GetId();

            Button button = null;
            // Index 3 and every higher index map to the fourth button, so with 6 players the
            // fourth button ends up with the background chosen for index 5.
            if (i == 0) button = holder.player1Button;
            else if (i == 1) button = holder.player2Button;
            else if (i == 2) button = holder.player3Button;
            else button = holder.player4Button;

            int col = context.getResources().getColor(R.color.colorBackground);
            // With current index 1, only the second button takes player 1's colour; an index
            // outside the player range highlights no button.
            if (currentIndex == i)
            {
                col = psr.players.get(currentIndex).GetColor();
            }
            // Each bind makes a new drawable with a 5-pixel corner radius and a 2-pixel stroke in
            // the foreground colour.
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setColor(col);
            shapeDrawable.setCornerRadius(5f);
            shapeDrawable.setStroke(2, context.getResources().getColor(R.color.colorForeground));

            button.setBackground(shapeDrawable);
        }

        return row;
    }

    static class PointsRowHolder {
        Button player1Button;
        Button player2Button;
        Button player3Button;
        Button player4Button;
        ImageView resultTypeView;
    }
}
