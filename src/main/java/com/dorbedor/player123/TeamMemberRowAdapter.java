/*
 * Binds TeamMemberRow items to rows that each hold one button. A row with a team member shows its
 * number and name in normal type, and a row without one shows its default text in lowercase
 * italics. The list is copied into an array when the adapter is built. getView reads that array by
 * position and reuses recycled row views through a holder stored in the view's tag.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.ArrayList;

public class TeamMemberRowAdapter extends ArrayAdapter<TeamMemberRow> {

    private int layoutResourceId;
    private Context context;
    private TeamMemberRow data[] = null;

    public TeamMemberRowAdapter(Context context, int layoutResourceId, ArrayList<TeamMemberRow> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        // getView reads rows from this array snapshot, not from the list handed to the superclass.
        this.data = data.toArray(new TeamMemberRow[data.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TeamMemberRowHolder holder = null;
        TeamMemberRow teamRow = data[position];

        if (row == null) {
            // The cast requires the adapter to be built with an Activity as its context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new TeamMemberRowHolder();
            // The holder caches the lookup so recycled rows skip findViewById.
            holder.button = (Button) row.findViewById(R.id.teamData);

            row.setTag(holder);
        } else {
            holder = (TeamMemberRowHolder) row.getTag();
        }


        boolean isPlayer = teamRow.teamMember != null;
        String text = isPlayer
        							? teamRow.teamMember.GetNumber()
    									+ ". " + teamRow.teamMember.GetName() 
    									: teamRow.defaultText.toLowerCase();

        // Listeners, typeface and id are reassigned on every call because a recycled row may still
        // carry another item's settings.
        holder.button.setOnClickListener(teamRow.onClickListener);
        holder.button.setOnLongClickListener(teamRow.onLongClickListener);
        holder.button.setTypeface(null, isPlayer ? Typeface.NORMAL : Typeface.ITALIC);
        holder.button.setText(text);
        // Non-player rows get id 0.
        holder.button.setId(isPlayer ? teamRow.teamMember.GetNumber() : 0);

        return row;
    }
    
    static class TeamMemberRowHolder {
    	Button button;
    }
}
