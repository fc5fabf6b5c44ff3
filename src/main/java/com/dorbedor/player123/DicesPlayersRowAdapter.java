/*
 * Draws the player header row as up to four image slots, one per player in the row. Each slot
 * shows the player's picture or, if there is none, a person icon tinted with the player's color.
 * Views are recycled through a holder stored as the row's tag, so getView sets every slot again on
 * each call. Tapping a slot shows that player's name in a toast.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

public class DicesPlayersRowAdapter extends ArrayAdapter<DicesPlayersRow>
{
    private int layoutResourceId;
    private Context context;
    private DicesPlayersRow[] data = null;

    public DicesPlayersRowAdapter(Context context, int layoutResourceId, ArrayList<DicesPlayersRow> rows)
    {
        super(context, layoutResourceId, rows);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        // getView reads rows from this array copy, which is taken once here, rather than from the
        // adapter's list.
        this.data = rows.toArray(new DicesPlayersRow[rows.size()]);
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
            holder.player1Image = (ImageView)row.findViewById(R.id.dicesPlayerPlayer1);
            holder.player2Image = (ImageView)row.findViewById(R.id.dicesPlayerPlayer2);
            holder.player3Image = (ImageView)row.findViewById(R.id.dicesPlayerPlayer3);
            holder.player4Image = (ImageView)row.findViewById(R.id.dicesPlayerPlayer4);
            holder.resultTypeImage = (ImageView)row.findViewById(R.id.dicesPlayerResType);
            row.setTag(holder);
        }
        else
        {
            holder = (DicesRowHolder)row.getTag();
        }

        final DicesPlayersRow dr = data[position]; // row == data[pos]
        // Slot k is visible only when the row has at least k players; with three players the
        // fourth slot is invisible but keeps its space. The result-type image is always hidden in
        // this header.
        holder.player1Image.setVisibility(1 <= dr.players.size() ? View.VISIBLE : View.INVISIBLE);
        holder.player2Image.setVisibility(2 <= dr.players.size() ? View.VISIBLE : View.INVISIBLE);
        holder.player3Image.setVisibility(3 <= dr.players.size() ? View.VISIBLE : View.INVISIBLE);
        holder.player4Image.setVisibility(4 <= dr.players.size() ? View.VISIBLE : View.INVISIBLE);
        holder.resultTypeImage.setVisibility(View.INVISIBLE);

        for (int i = 0; i < dr.players.size(); i++) {
            // Indexes 0 to 2 pick the first three slots, and any index of three or more picks the
            // fourth.
            final ImageView playerWindow = (i == 0 ? holder.player1Image : i == 1 ? holder.player2Image : i == 2 ? holder.player3Image : holder.player4Image);
            final Player player = dr.players.get(i);
            Bitmap bm = player.GetImage();
            playerWindow.setImageBitmap(bm);
            // With no bitmap the image is cleared, and the tinted background supplies the fallback
            // icon.
            if (bm == null) {
                playerWindow.setBackground(Utils.Convert(context.getResources().getDrawable(R.drawable.ic_person), dr.players.get(i).GetColor()));
            }
            playerWindow.setScaleType(ImageView.ScaleType.FIT_CENTER);
            playerWindow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Toast.makeText(context, player.GetName(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        return row;
    }

    static class DicesRowHolder
    {
        ImageView player1Image;
        ImageView player2Image;
        ImageView player3Image;
        ImageView player4Image;
        ImageView resultTypeImage;
    }
}
