/*
 * Shows a mini cup standings table for the current game's players and runs matches between two
 * selected players. onCreate builds one zeroed MiniCupRow per player, and updateList redraws the
 * list whenever the rows change. With exactly two players selected, the forward button opens
 * PointsGameActivity for a result. onActivityResult then folds the returned scores into the game's
 * score table, records the detailed scores and clears the selection. The sort button copies
 * score-table figures into the rows and reorders them, and backing out asks whether to save, may
 * show an interstitial ad and then leaves.
 */
package com.dorbedor.player123;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MiniCupGameActivity extends AppCompatActivity {

    /**
     * Request code for the match started from the forward button; onActivityResult ignores results
     * carrying any other code.
     */
    public static final int GET_RESULT = 1;
    ListView listView;
    ImageButton extensionButton;
    ImageButton showScoresButton;
    ImageButton sortButton;
    /**
     * Rebuilt by updateList on every refresh, always over the list currently held in rows.
     */
    MiniCupRowAdapter adapter;
    /**
     * One row per player of the current game; the sort handler replaces this list with a new,
     * ordered one.
     */
    ArrayList<MiniCupRow> rows;
    private InterstitialAd mInterstitialAd;
    TextView titleView;

    /**
     * Creates the interstitial and starts loading it at once, so it may be ready when the player
     * leaves through the quit dialog, which shows it only if isLoaded is true.
     */
    void setupInterstitialAd()
    {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Utils.Ad());

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            // An interstitial is shown once per load, so requesting a fresh one right after
            // closing keeps one ready for the next show.
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_cup);

        setupInterstitialAd();

        // Reinitialises the games manager's IO with the application context before the current
        // game and its settings are read below.
        GamesManager.Instance().ReinitIO(getApplicationContext());

        listView = (ListView) findViewById(R.id.miniCupList);
        extensionButton = (ImageButton) findViewById(R.id.miniCupExtension);
        extensionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a two-player points match. The ids sent here are the same first and
                // second selected players that onActivityResult later reads the returned scores
                // for. The button is enabled only while exactly two players are selected, so both
                // get calls have an entry.
                Intent intent = new Intent(MiniCupGameActivity.this, PointsGameActivity.class);
                intent.putExtra("forresult", true);

                MiniCupGame game = (MiniCupGame) GamesManager.Instance().GetCurrentGame();
                intent.putExtra("playerscount", 2);
                intent.putExtra("player1", game.GetSelectedPlayers().get(0).GetId());
                intent.putExtra("player2", game.GetSelectedPlayers().get(1).GetId());
                startActivityForResult(intent, GET_RESULT);
            }
        });

        showScoresButton = (ImageButton)findViewById(R.id.miniCupShowScores);
        showScoresButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_format_align_justify), Utils.convertMode.normal));
        showScoresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent scoresIntent = new Intent(MiniCupGameActivity.this, MiniCupScoresActivity.class);
                startActivity(scoresIntent);
            }
        });
        Utils.StayAwake(showScoresButton);


        sortButton = (ImageButton)findViewById(R.id.miniCupSort);
        sortButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_loop), Utils.convertMode.normal));
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Every row takes the score table's current figures, drawn or not.
                MiniCupGame game = (MiniCupGame)GamesManager.Instance().GetCurrentGame();
                for (MiniCupRow row : rows) {
                    MiniCupGame.ScoreTable.Scores scores = game.GetScoreTable().GetScoresForPlayer(row.player.GetId());
                    row.points = scores.GetPoints();
                    row.wins = scores.GetWins();
                    row.gained = scores.GetGained();
                    row.lost = scores.GetLost();
                }
                // Selection sort: points, then wins, then gained, then fewest lost
                ArrayList<MiniCupRow> newRows = new ArrayList<>();
                // For each position i, the inner loop keeps the best row seen so far in best. When
                // a better row turns up at j, the previous best is parked in slot j, so slots
                // after i still hold every row not yet placed. Example with points 1, 4, 2: i=0
                // picks 4 and leaves 1, 1, 2; i=1 picks 2 over 1; i=2 takes 1, giving 4, 2, 1.
                for(int i=0; i<rows.size(); ++i)
                {
                    MiniCupRow best = rows.get(i);
                    for(int j=i+1; j<rows.size(); ++j)
                    {
                        MiniCupRow current = rows.get(j);
                        if(current.points > best.points)
                        {
                            rows.set(j, best);
                            best = current;
                            continue;
                        }
                        if(current.points == best.points)
                        {
                            if(current.wins > best.wins)
                            {
                                rows.set(j, best);
                                best = current;
                                continue;
                            }
                            if(current.wins == best.wins)
                            {
                                if(current.gained > best.gained)
                                {
                                    rows.set(j, best);
                                    best = current;
                                    continue;
                                }
                                if(current.gained == best.gained)
                                {
                                    // Rows equal on all four figures are never swapped, so best
                                    // stays as it is.
                                    if(current.lost < best.lost)
                                    {
                                        rows.set(j, best);
                                        best = current;
                                    }
                                }
                            }
                        }
                    }
                    newRows.add(best);
                }
                // rows now refers to a new list object, so updateList must build a new adapter
                // over it because the old adapter still holds the previous list.
                rows = newRows;
                updateList();
            }
        });

        titleView = (TextView)findViewById(R.id.minicupTitle);
        titleView.setText(getResources().getString(R.string.table));

        rows = new ArrayList<>();

        // Every row starts at zero, and figures appear only after the sort button copies them from
        // the score table.
        for(Player player : ((MiniCupGame)GamesManager.Instance().GetCurrentGame()).GetPlayers())
            rows.add(new MiniCupRow(this, player, 0,0,0,0,0,0));

        updateList();
        UpdateButton();

        Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_two_players), Toast.LENGTH_LONG).show();
    }

    private void updateList()
    {
        // A new adapter is made on each call rather than notifying the old one, which also covers
        // the case where rows has been replaced by another list.
        adapter = new MiniCupRowAdapter(this, R.layout.mini_cup_row_score, rows);
        listView.setAdapter(adapter);
    }

    /**
     * Enables the forward button with its normal icon only when exactly two players are selected.
     * With fewer or more it is greyed out and disabled, so the match-start handler and
     * onActivityResult can read selected players 0 and 1.
     */
    public void UpdateButton()
    {
        if(((MiniCupGame)GamesManager.Instance().GetCurrentGame()).GetSelectedPlayers().size() == 2)
        {
            extensionButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_forward), Utils.convertMode.normal));
            extensionButton.setEnabled(true);
        }
        else
        {
            extensionButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_forward), Utils.convertMode.grayedOut));
            extensionButton.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a confirmation dialog; the activity closes only
        // when OK is pressed.
        final MiniCupGame game = (MiniCupGame)GamesManager.Instance().GetCurrentGame();
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_quit);
        dialog.setTitle(getResources().getString(R.string.leave_game));

        TextView title = (TextView)dialog.findViewById(R.id.quitDialogTitle);
        title.setText(getResources().getString(R.string.leave_game));

        final EditText saveName = (EditText) dialog.findViewById(R.id.quitDialogSaveName);
        // Pre-fills the save name with the game's name, and the box below starts checked, so
        // saving is the default.
        saveName.setText(GamesManager.Instance().GetGameName(getApplicationContext(), game.GetType()));

        final CheckBox saveCheckBox = (CheckBox) dialog.findViewById(R.id.quitDialogSave);
        saveCheckBox.setChecked(true);
        saveCheckBox.setText(getResources().getString(R.string.do_save_game));
        saveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The name field is editable only while saving is selected.
                saveName.setEnabled(isChecked);
            }
        });

        Button okButton = (Button) dialog.findViewById(R.id.quitDialogOK);
        okButton.setText(getResources().getString(R.string.yes));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(saveCheckBox.isChecked())
                {
                    // The saved-game toast appears only when Save reports success; a failed save
                    // shows nothing, and the activity still closes.
                    if(game.Save(saveName.getText().toString()))
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.game_saved), Toast.LENGTH_SHORT).show();
                }
                // The ad is shown only when Utils allows ads and one has finished loading; either
                // way the back action continues straight after.
                if (Utils.showAd() && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                // Calls the base class's back handling directly, bypassing this override so the
                // dialog is not shown again.
                MiniCupGameActivity.super.onBackPressed();
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.quitDialogCancel);
        cancelButton.setText(getResources().getString(R.string.no));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and leaves the game open.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled match changes nothing.
        if(resultCode == RESULT_OK)
        {
            if(requestCode == GET_RESULT)
            {
                MiniCupGame game = (MiniCupGame)GamesManager.Instance().GetCurrentGame();
                // The selection must be read here, before ClearSelectedPlayers below; it is the
                // same pair whose ids were sent when the match started.
                int p1 = game.GetSelectedPlayers().get(0).GetId();
                int p2 = game.GetSelectedPlayers().get(1).GetId();
                // Example: selected ids 7 and 9 with extras player_7 = 3 and player_9 = 1 give
                // player 7 gained +3, lost +1 and a win, and player 9 gained +1, lost +3 and a
                // loss. Equal scores give each player a draw, and a missing extra counts as 0.
                int score1 = intent.getIntExtra("player_"+p1, 0);
                int score2 = intent.getIntExtra("player_"+p2, 0);

                game.GetScoreTable().GetScoresForPlayer(p1).AddGained(score1);
                game.GetScoreTable().GetScoresForPlayer(p2).AddGained(score2);
                game.GetScoreTable().GetScoresForPlayer(p1).AddLost(score2);
                game.GetScoreTable().GetScoresForPlayer(p2).AddLost(score1);
                if(score1 > score2)
                {
                    game.GetScoreTable().GetScoresForPlayer(p1).AddWin();
                    game.GetScoreTable().GetScoresForPlayer(p2).AddLoses();
                }
                else if(score1 < score2)
                {
                    game.GetScoreTable().GetScoresForPlayer(p2).AddWin();
                    game.GetScoreTable().GetScoresForPlayer(p1).AddLoses();
                }
                else
                {
                    game.GetScoreTable().GetScoresForPlayer(p1).AddDraws();
                    game.GetScoreTable().GetScoresForPlayer(p2).AddDraws();
                }

                // The detail list starts with the final score and then holds score_1 to
                // score_scorecount in order; with scorecount 0 it holds only the total.
                int scorecount = intent.getIntExtra("scorecount", 0);
                ArrayList<String> detailedScores = new ArrayList<>();
                detailedScores.add(score1+" : "+score2);
                for(int i=1; i<=scorecount; ++i)
                    detailedScores.add(intent.getStringExtra("score_"+i));

                // Keyed by the two player names in selection order, so another match between the
                // same ordered pair uses the same key.
                String key = game.GetSelectedPlayers().get(0).GetName()+" : "+game.GetSelectedPlayers().get(1).GetName();
                game.detailedScores.put(key, detailedScores);

                updateList();

                // AddScore and ClearSelectedPlayers run after the score table update. UpdateButton
                // then re-checks the selection count and sets the forward button's state.
                game.AddScore(p1, score1, p2, score2);
                game.ClearSelectedPlayers();

                UpdateButton();
            }
        }
    }

}
