/*
 * Draws the score list rows, each either a finished round showing stored totals or the current
 * round showing live results with a pulsing confirm button. The confirm button totals the round in
 * the game, writes the new totals to the activity and the row, marks the row started, and returns
 * the activity to bidding or to its leave dialog. A map from player id to button, rebuilt as the
 * current row is drawn, lets the activity's UpdateScoresViews reach the right button.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WistScoreRowAdapter extends ArrayAdapter<ThousandScoreRow>
{
	private Context context; 
	private int layoutResourceId;    
	/**
	 * A copy taken at construction, so rows added to the list later need a new adapter.
	 */
	private ThousandScoreRow data[] = null;
	/**
	 * Filled only when a current row is drawn, because started rows return early; it holds the
	 * buttons of the last such row.
	 */
	private Map<Integer, Button> player2buttons = new HashMap<Integer, Button>();
	private boolean initialized = false;
	
	Animation pulseAnimation = new ScaleAnimation(0.95f, 1.2f, 0.95f, 1.2f,
          Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	
	public WistScoreRowAdapter(Context _context, int _layoutResourceId, ArrayList<ThousandScoreRow> _data) 
	{
		super(_context, _layoutResourceId, _data);
		layoutResourceId = _layoutResourceId;
		context = _context;
		data = _data.toArray(new ThousandScoreRow[_data.size()]);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		ThousandScoreRowHolder holder;
		
		// Re-applied on every call, with the same settings the activity uses.
		pulseAnimation.setInterpolator(new LinearInterpolator());
		pulseAnimation.setRepeatCount(Animation.INFINITE);
		pulseAnimation.setDuration(1000);
		pulseAnimation.setRepeatMode(Animation.REVERSE);
		
		// Inflates a new row only when there is no view to reuse; reused views carry their buttons
		// in the holder tag.
		if (row == null)
		{
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			holder = new ThousandScoreRowHolder();
			holder.player1Button = (Button)row.findViewById(R.id.thousandScorePlayer1);
			holder.player2Button = (Button)row.findViewById(R.id.thousandScorePlayer2);
			holder.player3Button = (Button)row.findViewById(R.id.thousandScorePlayer3);
			holder.player4Button = (Button)row.findViewById(R.id.thousandScorePlayer4);
			holder.numberButton = (Button)row.findViewById(R.id.thousandScoreNumber);
			
			row.setTag(holder);
		}
		else
		{
			holder = (ThousandScoreRowHolder)row.getTag();
		}
		
		final ThousandScoreRow scoreRow = data[position];
        final WistGame game = (WistGame)GamesManager.Instance().GetCurrentGame();

        // With two players both extra buttons are hidden; with three, only the fourth is.
        holder.player3Button.setVisibility(game.GetPlayers().size()>2 ? View.VISIBLE : View.INVISIBLE);
        holder.player4Button.setVisibility(game.GetPlayers().size()>3 ? View.VISIBLE : View.INVISIBLE);

		// Look
		if (scoreRow.started)
        {
            for (int i=0; i<game.GetPlayers().size(); ++i)
            {
                final Button button;
                // Index 0 to 2 pick the first three buttons; any other index uses the fourth.
                if (i==0)
                    button = holder.player1Button;
                else if (i==1)
                    button = holder.player2Button;
                else if (i==2)
                    button = holder.player3Button;
                else
                    button = holder.player4Button;
                button.setText("" + String.valueOf(scoreRow.scores.get(i)));
                button.setEnabled(false);
            }
            holder.numberButton.setEnabled(false);
            holder.numberButton.clearAnimation();
            return row;
        }
		else
        {
            for (int i=0; i<game.GetPlayers().size(); ++i)
            {
                final Button button;
                if (i==0)
                    button = holder.player1Button;
                else if (i==1)
                    button = holder.player2Button;
                else if (i==2)
                    button = holder.player3Button;
                else
                    button = holder.player4Button;
                // The current row shows each player's result for the round in progress, read from
                // the game.
                button.setText("" + game.GetRoundScores().GetResultForPlayer(game.GetPlayers().get(i).GetId()));
                button.setEnabled(true);
            }
            holder.numberButton.setVisibility(View.VISIBLE);
            holder.numberButton.setEnabled(true);
			holder.numberButton.setAnimation(pulseAnimation);
		}
		// Logic  
		if (!initialized)
		{
			init();
			initialized = true;
		}

        player2buttons.clear();
        for (int i=0; i<game.GetPlayers().size(); ++i)
        {
            final Button button;
            if (i==0)
                button = holder.player1Button;
            else if (i==1)
                button = holder.player2Button;
            else if (i==2)
                button = holder.player3Button;
            else
                button = holder.player4Button;
            final Player player = game.GetPlayers().get(i);
            player2buttons.put(player.GetId(), button);

            // Empty listeners replace any left on a reused view; the long-click listener returns
            // true to consume the press.
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                }
            });
            button.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    return true;
                }
            });
        }
        holder.numberButton.setBackground(Utils.Convert(context.getResources().getDrawable(R.drawable.ic_check_circle),
                Utils.convertMode.normal));
		final ThousandScoreRowHolder holderCopy = holder;
		holder.numberButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The row must have been built with a WistGameActivity, or this cast fails.
				WistGameActivity activity = ((WistGameActivity) scoreRow.activity);
                // Runs first, so GetPoints below returns the totals that include this round.
                game.GetRoundScores().UpdateScores();
                for (int i=0; i<game.GetPlayers().size(); ++i)
                {
                    int playerId = game.GetPlayers().get(i).GetId();
                    activity.UpdateScoresViews(playerId, game.GetPoints(playerId));
                    scoreRow.scores.add(i, game.GetPoints(playerId));
                }
				holderCopy.numberButton.setVisibility(View.INVISIBLE);
                holderCopy.numberButton.setEnabled(false);
                holderCopy.numberButton.clearAnimation();
                holderCopy.player1Button.setEnabled(false);
                holderCopy.player2Button.setEnabled(false);
                holderCopy.player3Button.setEnabled(false);
                holderCopy.player4Button.setEnabled(false);
				// Marks the row done, so later draws take the frozen branch.
				scoreRow.started = true;
				// If the game is finished the leave dialog opens, and the call below then keeps
				// bidding closed; otherwise bidding reopens for the next round.
				if (activity.IsFinished())
					activity.Finish();
                activity.SetIsAuction(!activity.IsFinished());
			}
		});

		return row;
	}

	private void init()
	{
		player2buttons = new HashMap<Integer, Button>();
	}

	/**
	 * Returns null for any id not drawn in the last current row, for example before such a row is
	 * shown.
	 */
	public Button GetButton(int playerId)
	{
		return player2buttons.get(playerId);
	}
	
	/**
	 * Caches a row's four player buttons and its confirm button so reused views skip the lookups.
	 */
	static class ThousandScoreRowHolder
	{
		Button player1Button;
		Button player2Button;
		Button player3Button;
		Button player4Button;
		Button numberButton;
	}

}
