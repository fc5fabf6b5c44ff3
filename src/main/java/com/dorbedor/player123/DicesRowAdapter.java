/*
 * Draws the dice score table, one line per DicesRow, with a column for each player up to four and
 * a leading icon that describes the row. Score rows show each player's result for a figure, or "?"
 * if none is set, and tapping an enabled cell starts DiceResultActivity for a result. Bonus and
 * Total rows show values computed by each player's DicesCollection and cannot be tapped. Every
 * value comes from the current DiceGame while a row is drawn, so results entered later appear only
 * when rows are drawn again.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

public class DicesRowAdapter extends ArrayAdapter<DicesRow>
{
    private Context context;
    private int layoutResourceId;
    private DicesRow[] data = null;

    public DicesRowAdapter(Context context, int layoutResourceId, ArrayList<DicesRow> rows)
    {
        super(context, layoutResourceId, rows);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        // getView reads rows from this array copy, taken once at construction.
        this.data = rows.toArray(new DicesRow[rows.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        DicesRowHolder holder;

        if (row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new DicesRowHolder();
            holder.player1Button = (Button)row.findViewById(R.id.dicesPlayer1);
            holder.player2Button = (Button)row.findViewById(R.id.dicesPlayer2);
            holder.player3Button = (Button)row.findViewById(R.id.dicesPlayer3);
            holder.player4Button = (Button)row.findViewById(R.id.dicesPlayer4);
            holder.resultTypeImage = (ImageView)row.findViewById(R.id.dicesResType);
            row.setTag(holder);
        }
        else
        {
            holder = (DicesRowHolder)row.getTag();
        }

        final DicesRow dr = data[position]; // row == data[pos]
        // Button k is visible only when the row has at least k players; e.g. two players leave
        // buttons three and four invisible.
        holder.player1Button.setVisibility(1 <= dr.players.size() ? View.VISIBLE : View.INVISIBLE);
        holder.player2Button.setVisibility(2 <= dr.players.size() ? View.VISIBLE : View.INVISIBLE);
        holder.player3Button.setVisibility(3 <= dr.players.size() ? View.VISIBLE : View.INVISIBLE);
        holder.player4Button.setVisibility(4 <= dr.players.size() ? View.VISIBLE : View.INVISIBLE);
        // The toast is chosen at click time: figure description for Score, bonus text for Bonus
        // with true meaning the upper table, and a sum label for Total.
        holder.resultTypeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DiceGame game = (DiceGame) GamesManager.Instance().GetCurrentGame();
                if (game != null) {
                    if (dr.rowType == DicesRow.DicesRowType.Score) {
                        Toast.makeText(context, game.GetFigureDescription(dr.figure), Toast.LENGTH_SHORT).show();
                    }
                    else if (dr.rowType == DicesRow.DicesRowType.Bonus) {
                        Toast.makeText(context, game.GetBonusDescription(dr.tableKind == DicesRow.TableKind.Upper), Toast.LENGTH_LONG).show();
                    }
                    else if (dr.rowType == DicesRow.DicesRowType.Total) {
                        Toast.makeText(context, context.getResources().getString(R.string.sum), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Type of row can be score, bonus and total
        switch (dr.rowType)
        {
            case Bonus:
                holder.resultTypeImage.setBackgroundColor(Color.TRANSPARENT);
                holder.resultTypeImage.setBackground(Utils.Convert(context.getResources().getDrawable(R.drawable.ic_star_border), Utils.convertMode.normal));
                break;
            case Total:
                holder.resultTypeImage.setBackgroundColor(Color.TRANSPARENT);
                holder.resultTypeImage.setBackground(Utils.Convert(context.getResources().getDrawable(R.drawable.ic_functions), Utils.convertMode.normal));
                break;
        }

        final DiceGame game = (DiceGame)GamesManager.Instance().GetCurrentGame();
        if (game != null) {
            switch (dr.rowType) {
                case Score: // one of the dice figures - row shows results of each player for this figure
                    holder.resultTypeImage.setBackground(context.getResources().getDrawable(game.GetDrawable(dr.figure)));
                    // Only the cell whose index equals the current player index gets that player's
                    // color at opacity 125; the others use the plain background. Both get a
                    // rounded, bordered shape, which also replaces the transparent look a recycled
                    // bonus or total view had.
                    final int currentPlayerIndex = game.GetCurrentPlayerIndex();
                    for (int i = 0; i < dr.players.size(); i++) {
                        final int playerId = dr.players.get(i).GetId();
                        final DicesCollection dc = game.GetDices(playerId);
                        final Button resultButton = (i == 0 ? holder.player1Button : i == 1 ? holder.player2Button : i == 2 ? holder.player3Button : holder.player4Button);
                        // A recycled bonus or total view leaves its italic text behind.
                        resultButton.setTypeface(null, Typeface.NORMAL);
                        int colorId = context.getResources().getColor(R.color.colorBackground);
                        if (currentPlayerIndex == i) {
                            colorId = Utils.Opacitize(dr.players.get(currentPlayerIndex).GetColor(), 125);
                        }
                        GradientDrawable d = new GradientDrawable();
                        d.setColor(colorId);
                        d.setCornerRadius(5);
                        d.setStroke(2, context.getResources().getColor(R.color.colorForeground));
                        resultButton.setBackground(d);
                        boolean playerDice = currentPlayerIndex == i;
                        boolean resultNotSet = !dc.IsResultSet(dr.figure);
                        boolean canEnableFigure = game.CanEnableFigure(playerId, dr.figure);
                        // Enabled only when the cell belongs to the current player, that player
                        // has no result for the figure yet and the game allows the figure. E.g.
                        // with current index 1 and an unset, allowed figure, only the second
                        // button is enabled.
                        resultButton.setEnabled((playerDice && resultNotSet) && canEnableFigure);
                        if (dc.IsResultSet(dr.figure)) {
                            resultButton.setText("" + dc.GetResult(dr.figure));
                        }
                        else {
                            resultButton.setText("?");
                        }
                        resultButton.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                // Sends only figure and player id, so DiceResultActivity starts
                                // with every count at 0. Its answer goes to dr.activity's
                                // onActivityResult under request code 1.
                                Intent intent = new Intent(dr.activity, DiceResultActivity.class);
                                intent.putExtra("figure", dr.figure);
                                intent.putExtra("player", playerId);
                                dr.activity.startActivityForResult(intent, 1);
                            }
                        });
                    }
                    break;
                case Bonus:
                    // players cells will be filled with Bonus info - not
                    // clickable and only showing result...
                    for (int i = 0; i < dr.players.size(); i++) {
                        final Button resultButton = (i == 0 ? holder.player1Button : i == 1 ? holder.player2Button : i == 2 ? holder.player3Button : holder.player4Button);
                        // Bonus cells show the upper or lower bonus chosen by tableKind; the
                        // transparent background replaces any score shape left by recycling.
                        resultButton.setTypeface(null, Typeface.ITALIC);
                        resultButton.setText("" + (dr.tableKind == DicesRow.TableKind.Upper ? game.GetDices(dr.players.get(i).GetId()).GetUpperBonus() : game.GetDices(dr.players.get(i).GetId()).GetLowerBonus()));
                        resultButton.setBackgroundColor(Color.TRANSPARENT);
                        resultButton.setEnabled(false);
                    }
                    break;
                case Total:
                    // players cells will be filled with a total
                    for (int i = 0; i < dr.players.size(); i++) {
                        final Button resultButton = (i == 0 ? holder.player1Button : i == 1 ? holder.player2Button : i == 2 ? holder.player3Button : holder.player4Button);
                        int result = 0;
                        resultButton.setTypeface(null, Typeface.BOLD_ITALIC);
                        // totalType picks whether the upper sum, the lower sum or the overall
                        // result of the player's DicesCollection is shown.
                        switch (dr.totalType) {
                            case Upper:
                                result = game.GetDices(dr.players.get(i).GetId()).GetUpper();
                                break;
                            case Lower:
                                result = game.GetDices(dr.players.get(i).GetId()).GetLower();
                                break;
                            case Total:
                                result = game.GetDices(dr.players.get(i).GetId()).GetTotalResult();
                                break;
                        }
                        resultButton.setText("" + result);
                        resultButton.setBackgroundColor(Color.TRANSPARENT);
                        resultButton.setEnabled(false);
                    }
                    break;
            }
        }

        return row;
    }

    static class DicesRowHolder
    {
        Button player1Button;
        Button player2Button;
        Button player3Button;
        Button player4Button;
        ImageView resultTypeImage;
    }
}
