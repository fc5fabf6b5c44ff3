/*
 * Draws one row per player in a points or countdown match: an avatar, a name button shaded from
 * the player's color, and a points label. Rows come from a copy of the list taken at construction,
 * and views are recycled through a holder kept in each view's tag. Tapping a name adds one point,
 * stamped with the hosting activity's clock time, to the current game in GamesManager. It then
 * asks that activity to redraw its event list.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * PointsRowAdapter.java:
 * Adaptador para la vista de los juegos de puntaje.
 */
public class PointsRowAdapter extends ArrayAdapter<PointsRow> {
    static class PointsRowHolder {
        ImageView playerImage;
        Button playerName;
        Button playerPoints;
    }

    private int layoutResourceId;
    private Context context;
    /**
     * Copied from the list in the constructor, so rows added afterwards are not shown until a new
     * adapter is built.
     */
    private PointsRow data[] = null;

    public PointsRowAdapter(Context context, int layoutResourceId, ArrayList<PointsRow> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data.toArray(new PointsRow[data.size()]);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        View itemView = row;
        PointsRowHolder holder = null;

        /* Preparar vista. */
        if (itemView == null) {
            // The context must be an Activity, since inflation goes through its inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            itemView = inflater.inflate(layoutResourceId, parent, false);
            holder = new PointsRowHolder();
            holder.playerImage = (ImageView) itemView.findViewById(R.id.pointsPlayerImage);
            holder.playerName = (Button) itemView.findViewById(R.id.pointsPlayerName);
            holder.playerPoints = (Button) itemView.findViewById(R.id.pointsPlayerPoints);
            itemView.setTag(holder);
        } else
            holder = (PointsRowHolder) itemView.getTag();

        /* Obtener elemento de la lista. */
        final PointsRow elem = data[position];
        Bitmap image = elem.player.GetImage();
        holder.playerImage.setImageBitmap(image);
        if (image == null)
            // No hay imagen, usar imagen por defecto.
            holder.playerImage.setBackground(Utils.Convert(this.context.getResources().getDrawable(R.drawable.ic_account_circle), Utils.convertMode.normal));

        int backgroundColor = context.getResources().getColor(R.color.colorBackground);
        // Same RGB as the background with alpha 0, so the gradient fades the player's color toward
        // the background instead of toward transparent black.
        int transparentColor = Color.argb(0, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{elem.player.GetColor(), transparentColor});
        gd.setCornerRadius(10f);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        holder.playerName.setBackground(gd);
        holder.playerName.setText(elem.player.GetName());

        // Final copy so the click listener can update this row's points label.
        final PointsRowHolder rowHolder = holder;

        /* Agregar evento de click al nombre. */
        holder.playerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity type picks the game type: the current game is cast to PointsGame or
                // CountdownGame to match. The label then shows that game's new total rather than a
                // locally incremented count.
                if (elem.activity instanceof PointsGameActivity) {
                    PointsGame pg = (PointsGame) GamesManager.Instance().GetCurrentGame();
                    PointsGameActivity pga = (PointsGameActivity) elem.activity;
                    pg.AddPoints(elem.player.GetId(), 1, pga.clock.GetCurrentTime());
                    elem.score = pg.GetPoints(elem.player.GetId());
                    rowHolder.playerPoints.setText(elem.score + "");
                    pga.UpdateScores();
                } else if (elem.activity instanceof CountdownGameActivity) {
                    CountdownGame cg = (CountdownGame) GamesManager.Instance().GetCurrentGame();
                    CountdownGameActivity cga = (CountdownGameActivity) elem.activity;
                    cg.AddPoints(elem.player.GetId(), 1, cga.clock.GetCurrentTime());
                    elem.score = cg.GetPoints(elem.player.GetId());
                    rowHolder.playerPoints.setText(elem.score + "");
                    cga.UpdateScores();
                }
            }
        });

        // Points are read from the current game, so an undo shows whenever rows are redrawn. If
        // the current game is not a PointsGame, the cast throws and the label keeps its previous
        // text.
        try {
            PointsGame pg = (PointsGame) GamesManager.Instance().GetCurrentGame();
            if (pg != null)
                holder.playerPoints.setText(pg.GetPoints(elem.player.GetId()) + "");
        } catch (Exception e) {
        }

        return itemView;
    }
}
