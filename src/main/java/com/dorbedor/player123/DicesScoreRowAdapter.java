/*
 * Draws one row per face for DiceResultActivity: a clear button and a strip of buttons that each
 * show that face's die. Tapping the k-th button lights buttons 1 to k, greys the rest and reports
 * count k through SetResult; clear greys all and reports 0. Both kinds of tap also reset the
 * activity's pending zero confirmation. The lit state lives only in the button images, never in
 * the adapter.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class DicesScoreRowAdapter extends ArrayAdapter<DicesScoreRow>
{
    private int layoutResourceId;
    private Context context;
    private DicesScoreRow[] data = null;

    public DicesScoreRowAdapter(Context context, int layoutResourceId, ArrayList<DicesScoreRow> rows) {
        super(context, layoutResourceId, rows);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = rows.toArray(new DicesScoreRow[rows.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        DicesRowHolder holder;
        if (view == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            view = inflater.inflate(layoutResourceId, parent, false);
            holder = new DicesRowHolder();
            holder.dice0Button = (ImageButton)view.findViewById(R.id.dicesDice0);
            holder.dice1Button = (ImageButton)view.findViewById(R.id.dicesDice1);
            holder.dice2Button = (ImageButton)view.findViewById(R.id.dicesDice2);
            holder.dice3Button = (ImageButton)view.findViewById(R.id.dicesDice3);
            holder.dice4Button = (ImageButton)view.findViewById(R.id.dicesDice4);
            holder.dice5Button = (ImageButton)view.findViewById(R.id.dicesDice5);
            holder.dice6Button = (ImageButton)view.findViewById(R.id.dicesDice6);
            view.setTag(holder);
        }
        else
        {
            holder = (DicesRowHolder)view.getTag();
        }

        final DicesScoreRow row = data[position]; // row == data[pos]
        // Every button in a row shows the image at the row's diceType ordinal, so all of them
        // picture the same face.
        final int resources[] = new int[] {R.drawable.ic_dice_1, R.drawable.ic_dice_2, R.drawable.ic_dice_3, R.drawable.ic_dice_4, R.drawable.ic_dice_5, R.drawable.ic_dice_6 };
        final List<ImageView> buttons = new ArrayList<ImageView>();
        buttons.add(holder.dice1Button);
        buttons.add(holder.dice2Button);
        buttons.add(holder.dice3Button);
        buttons.add(holder.dice4Button);
        buttons.add(holder.dice5Button);
        buttons.add(holder.dice6Button);
        // Each draw starts all buttons grey, whatever count the activity holds for this face.
        for (ImageView button : buttons) {
            button.setBackground(Utils.Convert(context.getResources().getDrawable(resources[row.diceType.ordinal()]), Utils.convertMode.grayedOut));
        }
        // The sixth button is hidden, so five is the largest count a user can pick on screen.
        holder.dice6Button.setVisibility(View.INVISIBLE);
        // clear result...
        holder.dice0Button.setBackground(Utils.Convert(context.getResources().getDrawable(R.drawable.ic_clear), Utils.convertMode.normal));
        holder.dice0Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clear sends 0 for this face and greys all six buttons.
                row.activity.SetResult(row.diceType, 0);
                row.activity.ResetEnforcedZero();
                for (int i = 0; i < 6; i++) {
                    buttons.get(i).setBackground(Utils.Convert(context.getResources().getDrawable(resources[row.diceType.ordinal()]), Utils.convertMode.grayedOut));
                }
            }
        });

        for (int i = 0; i < 6; i++) {
            // Button i stands for count i + 1: tapping the third button (diceIndex 2) lights
            // buttons one to three, greys four to six and sends 3.
            final ImageButton diceButton = (i == 0 ? holder.dice1Button : i == 1 ? holder.dice2Button : i == 2 ? holder.dice3Button : i == 3 ? holder.dice4Button : i == 4 ? holder.dice5Button : holder.dice6Button);
            final int diceIndex = i;
            diceButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    for (int j = 0; j < 6; j++) {
                        if (j <= diceIndex) {
                            buttons.get(j).setBackground(Utils.Convert(context.getResources().getDrawable(resources[row.diceType.ordinal()]), Utils.convertMode.normal));
                        }
                        else {
                            buttons.get(j).setBackground(Utils.Convert(context.getResources().getDrawable(resources[row.diceType.ordinal()]), Utils.convertMode.grayedOut));
                        }
                    }
                    row.activity.SetResult(row.diceType, diceIndex + 1);
                    row.activity.ResetEnforcedZero();
                }
            });
        }

        return view;
    }

    static class DicesRowHolder
    {
        ImageButton dice1Button;
        ImageButton dice2Button;
        ImageButton dice3Button;
        ImageButton dice4Button;
        ImageButton dice5Button;
        ImageButton dice6Button;
        ImageButton dice0Button; // clear
    }
}
