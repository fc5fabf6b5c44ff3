/*
 * Binds each PlayerRow to a row view with a name button and a player image, and lets a tap on the
 * image switch a player between active and inactive. getView reads rows from an array copied from
 * the list at construction and reuses views through PlayerRowHolder. It draws the name button as a
 * selected outline or as a gradient fading to transparent, and decodes the player's photo file on
 * each bind. Inactive players are shown in gray through toGrayScale. The image tap handler writes
 * the new state to the current game and calls back into the hosting PlayersActivity.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Class for adding a row in the list of players.
 */
public class PlayerRowAdapter extends ArrayAdapter<PlayerRow>{
    Context context;
    int layoutResId;
    /**
     * Snapshot of the list taken at construction; later changes to that list do not reach getView.
     */
    PlayerRow rows[]=null;
    /**
     * The background color with alpha 0, used as the gradient's end so the fade keeps the
     * background's hue.
     */
    final int transparentColor;

    /**
     * Standard constructor.
     * @param context Standard context for the activity.
     * @param resource Layout resource of a row.
     * @param objects Objects (rows) to add to the list.
     */
    public PlayerRowAdapter(Context context, int resource, ArrayList<PlayerRow> objects) {
        super(context, resource, objects);
        this.layoutResId=resource;
        this.context=context;

        transparentColor = Color.argb(0,
                Color.red(context.getResources().getColor(R.color.colorBackground)),
                Color.green(context.getResources().getColor(R.color.colorBackground)),
                Color.blue(context.getResources().getColor(R.color.colorBackground)));

        this.rows = objects.toArray(new PlayerRow[objects.size()]);
    }

    /**
     * Returns the row in the list.
     * @param position Position of the obejct we want to show.
     * @param convertView View to reuse, or null.
     * @param parent Parent the row is inflated into.
     * @return the current view for the row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated and looked up only for a new view; a reused view brings its holder in
        // its tag.
        final PlayerRowHolder holder ;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new PlayerRowHolder();
            holder.nameButton = (Button) convertView.findViewById(R.id.playerName);
            holder.imageView = (ImageView) convertView.findViewById(R.id.playerImage);
            convertView.setTag(holder);
        } else {
            holder = (PlayerRowHolder) convertView.getTag();
        }

        final PlayerRow row = rows[position];

        // A disabled name button marks an inactive player.
        holder.nameButton.setEnabled(row.IsActive);
        holder.nameButton.setText(row.player.GetName());
        // The button's id becomes the player id, so listeners can tell from the view which player
        // was pressed.
        holder.nameButton.setId(row.player.GetId());

        // Selected rows get a solid player-colored fill with a 2 px foreground stroke; the rest
        // get a left-to-right fade from the player color to transparentColor.
        if(row.IsSelected) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(row.player.GetColor());
            gd.setCornerRadius(5);
            gd.setStroke(2, context.getResources().getColor(R.color.colorForeground));
            holder.nameButton.setBackground(gd);
        }else {
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{row.player.GetColor(), transparentColor});
            gd.setCornerRadius(10);
            gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            holder.nameButton.setBackground(gd);
        }

        Bitmap bitmap = null;
        String path = row.player.GetImagePath();
        final PlayerRowHolder rowHolder = holder;
        // A null or empty path shows the account icon, grayed out for an inactive row.
        if (path != null && path.compareTo("") != 0) {
            try {
                // A missing or unreadable file throws an IOException, caught here, which leaves
                // bitmap null; the account icon is then shown in normal mode.
                FileInputStream stream = new FileInputStream(new File(path));
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                // Inactive players keep their photo but without color. A reused view may still
                // hold the placeholder icon as its background, so that is cleared.
                Bitmap imageToShow = row.IsActive ? bitmap : toGrayScale (bitmap);
                holder.imageView.setImageBitmap(imageToShow);
                holder.imageView.setBackground(null);
            } else {
                holder.imageView.setImageBitmap(null);
                holder.imageView.setBackground(Utils.Convert(context.getResources().getDrawable(R.drawable.ic_account_circle), Utils.convertMode.normal));
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
        else
        {
            holder.imageView.setImageBitmap(null);
            holder.imageView.setBackground(Utils.Convert(context.getResources().getDrawable(R.drawable.ic_account_circle), row.IsActive ? Utils.convertMode.normal : Utils.convertMode.grayedOut ));
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // The row's own handlers go on the name button, while the image gets the active toggle
        // defined below.
        holder.nameButton.setOnClickListener(row.onClickListener);
        holder.nameButton.setOnLongClickListener(row.onLongClickListener);
        final View.OnClickListener SelectPlayer = new View.OnClickListener() {
            public void onClick(View c) {

                // In PlayersAllActivity a tap on the image changes nothing.
                if(row.activity instanceof PlayersAllActivity)
                    return; // All players allowed to play always ...

                row.IsActive = !row.IsActive;
                rowHolder.nameButton.setEnabled(row.IsActive);

                // Deactivating also unselects the row and asks the activity to cancel its
                // selection.
                if(!row.IsActive) {
                    row.IsSelected = false; // if not playing -> not selected ...
                    PlayersActivity pa = (PlayersActivity) row.activity;
                    if(pa!=null)
                        pa.CancelSelected();
                }

                // The photo is decoded again from the path so the tapped view is redrawn at once,
                // without waiting for the list to bind it again.
                Bitmap bitmap = null;
                try {
                    FileInputStream stream = new FileInputStream(new File(row.player.GetImagePath()));
                    bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(!row.IsActive) {
                    // c is the tapped image view, since this listener is set only on
                    // holder.imageView.
                    ImageView v = (ImageView) c;
                    if (v != null) {
                        if (bitmap != null) {
                            Bitmap imageToShow = toGrayScale(bitmap);
                            v.setImageBitmap(imageToShow);
                        } else {
                            v.setImageBitmap(null);
                            v.setBackground(Utils.Convert(context.getResources().getDrawable(R.drawable.ic_account_circle), Utils.convertMode.grayedOut));
                        }
                        Toast.makeText(context, row.player.GetName() + " " + context.getResources().getString(R.string.notactive), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    ImageView v = (ImageView) c;
                    if (v != null) {
                        v.setImageBitmap(bitmap);
                        if (bitmap != null)
                            v.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        else {
                            v.setBackgroundColor(row.player.GetColor());
                            v.setBackground(Utils.Convert(context.getResources().getDrawable(R.drawable.ic_account_circle), Utils.convertMode.normal));
                        }
                        Toast.makeText(context, row.player.GetName() + " " + context.getResources().getString(R.string.active),Toast.LENGTH_SHORT).show();
                    }
                }

                // Stores the new state in the current game by player id, then lets the activity
                // refresh its buttons.
                GamesManager.Instance().GetCurrentGame().SetIsPlayerActive(row.player.GetId(), row.IsActive);

                PlayersActivity pa = (PlayersActivity) row.activity;
                if(pa!=null)
                    pa.UpdateButtons();
            }
        };

        holder.imageView.setOnClickListener(SelectPlayer);

        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In PlayersActivity the long press is consumed and does nothing; elsewhere a
                // toast shows the name, id and image path.
                if(row.activity instanceof PlayersActivity)
                    return true;
                String s = row.player.GetName() + " id:" + row.player.GetId() + " img:" + row.player.GetImagePath();
                Toast.makeText(row.activity.getApplicationContext(), s, Toast.LENGTH_LONG).show();
                // Returning true keeps the tap handler from also firing after the long press.
                return true;
            }
        });


        return convertView;
    }

    /**
     * Converts an image to gray scale.
     * @param bmpOriginal Bitmap to convert.
     * @return The gray scaled bitmap
     */
    private Bitmap toGrayScale(Bitmap bmpOriginal)
    {
        // Draws the original into a new ARGB_8888 bitmap of the same size through a
        // zero-saturation color matrix; the original bitmap is not changed.
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        Bitmap bmpGrayScale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayScale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayScale;
    }


    /**
     * Holder for the rows so that they can be reused.
     */
    static class PlayerRowHolder
    {
        /**
         * Found once per inflated view and kept in its tag, so reuse skips findViewById.
         */
        Button nameButton;
        ImageView imageView;
    }
}
