/*
 * Binds each MiniCupRow to one list row that shows a player's image, name and six score cells,
 * reading the figures from the current MiniCupGame's score table at bind time and storing them
 * back on the row. Row views are recycled, with their child views cached in a MiniCupRowHolder
 * kept as the view's tag. Tapping the name or image goes through selectPlayer, which toggles the
 * player's selection in the game, repaints the row through updateBackground and asks the
 * MiniCupGameActivity to refresh its button. Tapping a score cell only shows a short toast
 * explaining that column. The adapter needs context to be an Activity, row.activity to be a
 * MiniCupGameActivity and GamesManager's current game to be a MiniCupGame, since each is cast
 * without a check.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;

public class MiniCupRowAdapter extends ArrayAdapter<MiniCupRow>{

    private Context context;
    private int layoutResourceId;
    /**
     * Copy of the rows taken at construction; getView reads each position from this array rather
     * than from the ArrayAdapter's own list.
     */
    private MiniCupRow data[] = null;

    public MiniCupRowAdapter(Context context, int layoutResourceId, ArrayList<MiniCupRow> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        // Passing an array of the exact size makes toArray fill and return that same array, in
        // list order.
        this.data = data.toArray(new MiniCupRow[data.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MiniCupRowAdapter.MiniCupRowHolder holder;
        // A view is inflated and its children looked up only when the list has no recycled view to
        // hand back, so findViewById runs once per inflated row.
        if (convertView == null) {
            // The cast throws ClassCastException if the adapter was built with a context that is
            // not an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // attachToRoot is false because the ListView attaches the returned view itself.
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new MiniCupRowAdapter.MiniCupRowHolder();
            holder.playerImage = (ImageButton) convertView.findViewById(R.id.miniCupPlayerImage);
            holder.playerName = (Button) convertView.findViewById(R.id.miniCupPlayerName);
            holder.wins = (Button) convertView.findViewById(R.id.miniCupWins);
            holder.draws = (Button) convertView.findViewById(R.id.miniCupDraws);
            holder.loses = (Button) convertView.findViewById(R.id.miniCupLoses);
            holder.gained = (Button) convertView.findViewById(R.id.miniCupGained);
            holder.lost = (Button) convertView.findViewById(R.id.miniCupLost);
            holder.points = (Button) convertView.findViewById(R.id.miniCupPoints);

            // The holder rides on the view as its tag, so a recycled view comes back with its
            // child references already resolved.
            convertView.setTag(holder);
        } else {
            holder = (MiniCupRowAdapter.MiniCupRowHolder) convertView.getTag();
        }

        final MiniCupRow row = data[position];

        // Orientation is taken from the row's activity on every bind, so a rotation changes the
        // layout mode the next time rows are bound.
        final int orientation = ((MiniCupGameActivity)row.activity).getResources().getConfiguration().orientation;

        // In portrait the name is hidden but still keeps its space, since INVISIBLE is used, and
        // the image is the tap target. In landscape the name is shown and the image is disabled,
        // so only the name selects.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            holder.playerName.setVisibility(View.INVISIBLE);
            holder.playerImage.setEnabled(true);
        } else {
            holder.playerName.setVisibility(View.VISIBLE);
            holder.playerImage.setEnabled(false);
        }

        // GetImage reads and decodes the file on every bind and gives null when there is no file
        // or it cannot be read.
        final Bitmap image = row.player.GetImage();
        holder.playerImage.setImageBitmap(image);

        if(image == null) {
            Drawable img = context.getResources().getDrawable(R.drawable.ic_person_outline);
            holder.playerImage.setBackground(Utils.Convert(img, row.player.GetColor()));
        }

        // Cast without a check: any other game type in GamesManager makes this throw.
        final MiniCupGame game = (MiniCupGame)GamesManager.Instance().GetCurrentGame();

        // The selection state is read from the game by player id, so a recycled view shows the
        // current row's state and not that of the row it last held.
        updateBackground(row.activity, holder, row.player.GetColor(), game.IsSelectedPlayer(row.player.GetId()));

        holder.playerName.setText(row.player.GetName());
        // Listeners are set again on every bind so that each closure captures this bind's row and
        // holder. A recycled view would otherwise act on the player it showed before.
        holder.playerName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectPlayer(holder, row);
            }
        });

        holder.playerImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectPlayer(holder, row);
            }
        });

        // Each value is fetched from the score table, cached on the row and shown as text. Gained
        // gets a "+" prefix and lost a "-" prefix, so gained 5 and lost 3 show as "+5" and "-3".
        row.wins = game.GetScoreTable().GetScoresForPlayer(row.player.GetId()).GetWins();
        holder.wins.setText("" + row.wins);
        row.draws = game.GetScoreTable().GetScoresForPlayer(row.player.GetId()).GetDraws();
        holder.draws.setText("" + row.draws);
        row.loses = game.GetScoreTable().GetScoresForPlayer(row.player.GetId()).GetLoses();
        holder.loses.setText("" + row.loses);
        row.gained = game.GetScoreTable().GetScoresForPlayer(row.player.GetId()).GetGained();
        holder.gained.setText("+" + row.gained);
        row.lost = game.GetScoreTable().GetScoresForPlayer(row.player.GetId()).GetLost();
        holder.lost.setText("-" + row.lost);
        row.points = game.GetScoreTable().GetScoresForPlayer(row.player.GetId()).GetPoints();
        holder.points.setText("" + row.points);

        // The six score cells are buttons only so they can explain themselves; each shows its own
        // string resource as a short toast through getContext().
        holder.wins.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CharSequence text = getContext().getResources().getString(R.string.points_for_win);
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(getContext(), text, duration);
                toast.show();
            }
        });

        holder.draws.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CharSequence text = getContext().getResources().getString(R.string.points_for_draw);
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(getContext(), text, duration);
                toast.show();
            }
        });

        holder.loses.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CharSequence text = getContext().getResources().getString(R.string.points_for_loss);
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(getContext(), text, duration);
                toast.show();
            }
        });

        holder.gained.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CharSequence text = getContext().getResources().getString(R.string.gained);
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(getContext(), text, duration);
                toast.show();
            }
        });

        holder.lost.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CharSequence text = getContext().getResources().getString(R.string.lost);
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(getContext(), text, duration);
                toast.show();
            }
        });

        holder.points.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CharSequence text = getContext().getResources().getString(R.string.points);
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(getContext(), text, duration);
                toast.show();
            }
        });
        return convertView;
    }

    /**
     * The boolean that SelectPlayer returns is taken as the player's selection state after the
     * toggle, and it drives the repaint.
     */
    private void selectPlayer(MiniCupRowHolder holder, MiniCupRow row) {
        MiniCupGame game = (MiniCupGame)GamesManager.Instance().GetCurrentGame();

        MiniCupGameActivity act = (MiniCupGameActivity)row.activity;

        boolean isSelected = game.SelectPlayer(row.player);

        updateBackground(act, holder, row.player.GetColor(), isSelected);
        // Runs after the game's selection has changed, so the activity sees the new state when it
        // refreshes its button.
        act.UpdateButton();
    }

    /**
     * Selected rows get a solid player-colour name background and the filled person icon. Other
     * rows get a left-to-right gradient from the player colour to a clear background and the
     * outline icon. The score cells are tinted with their column colours, more strongly when the
     * row is selected.
     */
    private void updateBackground(AppCompatActivity activity, MiniCupRowAdapter.MiniCupRowHolder holder, int color, boolean isSelected) {
        if (isSelected) {
            holder.playerName.setBackgroundColor(color);
            Drawable img = context.getResources().getDrawable(R.drawable.ic_person);
            holder.playerImage.setBackground(Utils.Convert(img, color));
        }
        else {
            int red = Color.red(context.getResources().getColor(R.color.colorBackground));
            int green = Color.green(context.getResources().getColor(R.color.colorBackground));
            int blue = Color.blue(context.getResources().getColor(R.color.colorBackground));
            // Alpha 0 keeps the RGB of colorBackground, so the gradient fades toward that hue
            // rather than toward transparent black.
            int transparent = Color.argb(0, red, green, blue);
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { color, transparent });
            // GradientDrawable takes the corner radius in pixels, so the rounding does not scale
            // with screen density.
            gradient.setCornerRadius(10);
            gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            holder.playerName.setBackground(gradient);
            Drawable img = context.getResources().getDrawable(R.drawable.ic_person_outline);

            holder.playerImage.setBackground(Utils.Convert(img, color));
        }

        // Selected rows pass 60 and unselected rows pass 20 to Utils.Opacitize, applied to each
        // score column's own colour below.
        int alpha = isSelected ? 60 : 20;

        holder.wins.setBackgroundColor(Utils.Opacitize(activity.getResources().getColor(R.color.colorWins), alpha));
        holder.draws.setBackgroundColor(Utils.Opacitize(activity.getResources().getColor(R.color.colorDraws), alpha));
        holder.loses.setBackgroundColor(Utils.Opacitize(activity.getResources().getColor(R.color.colorLosses), alpha));
        holder.gained.setBackgroundColor(Utils.Opacitize(activity.getResources().getColor(R.color.colorGained), alpha));
        holder.lost.setBackgroundColor(Utils.Opacitize(activity.getResources().getColor(R.color.colorLost), alpha));
        holder.points.setBackgroundColor(Utils.Opacitize(activity.getResources().getColor(R.color.colorPoints), alpha));
    }


    /**
     * Child views of one inflated row, filled once when the row is inflated and read back from the
     * view tag on reuse.
     */
    static class MiniCupRowHolder {
        ImageButton playerImage;
        Button playerName;
        Button wins;
        Button draws;
        Button loses;
        Button gained;
        Button lost;
        Button points;
    }
}
