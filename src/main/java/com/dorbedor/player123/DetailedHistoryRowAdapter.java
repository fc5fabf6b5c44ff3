/*
 * An ArrayAdapter that shows each DetailedHistoryRow as one TextView, bold or normal as the row
 * says. getView recycles row views through a tag holder and reads items from an array copied once
 * in the constructor.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DetailedHistoryRowAdapter extends ArrayAdapter<DetailedHistoryRow> {
    private Context context;
    private int layoutResourceId;
    private DetailedHistoryRow data[] = null;

    public DetailedHistoryRowAdapter(Context context, int layoutResourceId, ArrayList<DetailedHistoryRow> dataList) {
        super(context, layoutResourceId, dataList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        // getView reads from this copy, not from the list, so later changes to the list do not
        // reach the row contents.
        this.data = dataList.toArray(new DetailedHistoryRow[dataList.size()]);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        DetailedHistoryRowHolder holder;

        if (row == null) {
            // The context has to be an Activity, since the cast throws otherwise.
            LayoutInflater li = ((Activity) context).getLayoutInflater();
            row = li.inflate(layoutResourceId, parent, false);

            holder = new DetailedHistoryRowHolder();
            holder.label = (TextView) row.findViewById(R.id.detailedHistory);
            row.setTag(holder);

        } else {
            holder = (DetailedHistoryRowHolder) row.getTag();
        }

        DetailedHistoryRow rowItem = data[position];
        holder.label.setText("" + rowItem.line);
        // Text and typeface are both set every time because a recycled row may still carry the
        // previous item's style.
        holder.label.setTypeface(null, rowItem.bold ? Typeface.BOLD : Typeface.NORMAL);

        return row;
    }

    static class DetailedHistoryRowHolder {
        TextView label;
    }
}
