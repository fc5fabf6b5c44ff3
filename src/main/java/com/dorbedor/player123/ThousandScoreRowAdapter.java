/*
 * Binds each score row of the current Thousand game to a list row of up to four player buttons and
 * a confirm button, one per player in turn order. A row already marked started shows its stored
 * totals with every button disabled and returns early. An open row shows the live round results,
 * makes its buttons clickable, highlights the holding player and the top bidder, and records each
 * player's button in player2buttons for GetButton. Tapping a player opens ThousandScoreActivity
 * for a result. Tapping the pulsing confirm button commits the round, stores the new totals in the
 * row and marks it started, so later binds take the stored path.
 */
package com.dorbedor.player123;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class ThousandScoreRowAdapter extends ArrayAdapter<ThousandScoreRow> {

	private int layoutResourceId;
	private Context context;
	private ThousandScoreRow[] data = null;
	private Map<Integer,android.widget.Button> player2buttons;
	private boolean initialized = false;
	/**
	 * Scales between 95% and 120% around the view's centre; getView makes it linear and endless,
	 * reversing every 1000 ms, so one grow plus one shrink takes two seconds.
	 */
	Animation pulseAnimation = new ScaleAnimation(
		0.95f, 1.2f, 0.95f, 1.2f,
		Animation.RELATIVE_TO_SELF,
		0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	public ThousandScoreRowAdapter(Context context, int layoutResourceId, ArrayList<ThousandScoreRow> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		// getView reads rows by position from this array snapshot, taken from the list as it is at
		// construction.
		this.data = data.toArray(new ThousandScoreRow[data.size()]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ThousandScoreRowHolder holder;
		pulseAnimation.setInterpolator(new LinearInterpolator());
		pulseAnimation.setRepeatCount(Animation.INFINITE);
		pulseAnimation.setDuration(1000);
		pulseAnimation.setRepeatMode(Animation.REVERSE);


		// Only freshly inflated rows look their buttons up; recycled rows reuse the holder kept in
		// the view's tag.
		if(row == null) {
			LayoutInflater inflater = ((android.app.Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ThousandScoreRowHolder();
			holder.player1Button = (Button)row.findViewById(R.id.thousandScorePlayer1);
			holder.player2Button = (Button)row.findViewById(R.id.thousandScorePlayer2);
			holder.player3Button = (Button)row.findViewById(R.id.thousandScorePlayer3);
			holder.player4Button = (Button)row.findViewById(R.id.thousandScorePlayer4);
			holder.numberButton = (Button)row.findViewById(R.id.thousandScoreNumber);
			// The cells' own background, put back wherever no highlight belongs.
			holder.background = holder.player1Button.getBackground().getConstantState();

			row.setTag(holder);
		}else {

			holder = (ThousandScoreRowHolder)row.getTag();
		}

		final ThousandScoreRow scoreRow = data[position];

		final ThousandGame game = (ThousandGame) GamesManager.Instance().GetCurrentGame();

		// Hidden cells use INVISIBLE, so they keep their space; with three players, player 3 shows
		// and player 4 stays hidden.
		boolean visible = (game.GetPlayers().size() > 2);
		holder.player3Button.setVisibility((visible)?View.VISIBLE:View.INVISIBLE);

		visible = (game.GetPlayers().size() > 3);
		holder.player4Button.setVisibility((visible)?View.VISIBLE:View.INVISIBLE);

		if(scoreRow.started) {
			for(int i = 0; i < game.GetPlayers().size(); i++){
				Button currentButton = null;
				// Index 0 to 2 pick their own button and every index from 3 up shares
				// player4Button.
				if(i == 0)
					currentButton = holder.player1Button;
				else if(i == 1)
					currentButton = holder.player2Button;
				else if(i == 2)
					currentButton = holder.player3Button;
				else
					currentButton = holder.player4Button;
				currentButton.setText("" + scoreRow.scores.get(i));
				currentButton.setEnabled(false);
				// Each button gets its own drawable from the shared state, clearing any red or
				// green tint left on a recycled view.
				currentButton.setBackground(holder.background.newDrawable());
			}
			holder.numberButton.setEnabled(false);
			holder.numberButton.clearAnimation();
			// Started rows return here, so they get no click listeners and leave player2buttons as
			// the last open row filled it.
			return row;
		}
		else{
			for(int i = 0; i < game.GetPlayers().size(); i++){
				Button currentButton = null;
				if(i == 0)
					currentButton = holder.player1Button;
				else if(i == 1)
					currentButton = holder.player2Button;
				else if(i == 2)
					currentButton = holder.player3Button;
				else
					currentButton = holder.player4Button;
				currentButton.setText("" + game.GetRoundScores().GetResultForPlayer(game.GetPlayers().get(i).GetId()));
				currentButton.setEnabled(true);
				currentButton.setBackground(holder.background.newDrawable());
			}
			holder.numberButton.setVisibility(View.VISIBLE);
			holder.numberButton.setEnabled(true);
			holder.numberButton.setAnimation(pulseAnimation);
		}

		// player2buttons is first created on the first bind of a row that is not started.
		if (!initialized) {
			init();
			initialized = true;
		}

		// Clearing first leaves the map holding only the buttons of the open row bound most
		// recently.
		player2buttons.clear();

		for(int i = 0; i < game.GetPlayers().size(); i++){

			Button currentButton = null;
			if(i == 0)
				currentButton = holder.player1Button;
			else if(i == 1)
				currentButton = holder.player2Button;
			else if(i == 2)
				currentButton = holder.player3Button;
			else
				currentButton = holder.player4Button;

			// Red marks the holding player, and only in four-player games; green marks the top
			// bidder and, being set second, wins if one player is both.
			boolean isWaiting = ((game.GetPlayers().size()==4) && (game.GetAuction().GetHoldingPlayerIndex() == i));
			boolean isBetting = (game.GetAuction().GetTopBetterIdx() == i);
			// The top bet is captured at bind time, so a click sends the bet as it stood when the
			// row was last bound.
			final int topBet = game.GetAuction().GetTopBet();

			if(isWaiting)
				currentButton.setBackgroundColor(Color.argb(30, 255, 0, 0));
			if(isBetting)
				currentButton.setBackgroundColor(Color.argb(30, 0, 255, 0));

			final Player player = game.GetPlayers().get(i);

			player2buttons.put(player.GetId(), currentButton);

			final boolean finalIsWaiting = isWaiting;
			final boolean finalIsBetting = isBetting;

			// The chosen result comes back to the row's activity under the GET_RESULT request
			// code.
			currentButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(scoreRow.activity, ThousandScoreActivity.class);
					intent.putExtra("playerId", player.GetId());
					intent.putExtra("iswaiting", finalIsWaiting);
					intent.putExtra("isbetting", finalIsBetting);
					intent.putExtra("score", game.GetRoundScores().GetResultForPlayer(player.GetId()));
					intent.putExtra("bet", topBet);
					scoreRow.activity.startActivityForResult(intent, ThousandGameActivity.GET_RESULT);
				}
			});

		}

		holder.numberButton.setBackground(Utils.Convert(
				context.getResources().getDrawable(R.drawable.ic_check_circle),
				Utils.convertMode.normal
			));

		holder.numberButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ThousandGameActivity activity = (ThousandGameActivity) scoreRow.activity;
				// Applies the round's scores to the game before the totals are read below.
				game.GetRoundScores().UpdateScores();;
				for(int i = 0; i < game.GetPlayers().size(); i++){
					int playerId = game.GetPlayers().get(i).GetId();
					activity.UpdateScoresViews(playerId, game.GetPoints(playerId));
					// Inserting at index i puts the totals in player order when the list starts
					// empty.
					scoreRow.scores.add(i, game.GetPoints(playerId));
				}
				holder.numberButton.setVisibility(View.INVISIBLE);
				holder.numberButton.setEnabled(false);
				holder.numberButton.clearAnimation();
				holder.player1Button.setEnabled(false);
				holder.player2Button.setEnabled(false);
				holder.player3Button.setEnabled(false);
				holder.player4Button.setEnabled(false);
				// Marking started makes the next bind of this row take the disabled, stored-score
				// path.
				scoreRow.started = true;
				if(activity.IsFinished())
					activity.Finish();
				// The auction restarts only while the game is not finished.
				activity.SetIsAuction(!activity.IsFinished());

			}
		});

		return row;
	}

	private void init() {
		player2buttons = new HashMap<Integer, Button>();
	}

	public android.widget.Button GetButton(int id){return player2buttons.get(id);}

	/**
	 * Caches a row's looked-up buttons and the player cells' default background state.
	 */
	static class ThousandScoreRowHolder
	{
		android.widget.Button player1Button;
		android.widget.Button player2Button;
		android.widget.Button player3Button;
		android.widget.Button player4Button;
		android.widget.Button numberButton;
		android.graphics.drawable.Drawable.ConstantState background;
	}

}
