/*
 * Shows the score table of a five-dice poker game and routes the player's actions into the current
 * game held by GamesManager. The roll button opens RollTheDicesActivity, and the dice it returns
 * are drawn on five image buttons; a returned scoring result is added to the game, the turn passes
 * to the next player and the table is rebuilt. Each rebuild goes through UpdateView, which clears
 * the dice images and regenerates every table row for the current filter. Undo reverses the last
 * result and steps back one player, the filter button cycles which rows are listed, and the back
 * key opens a dialog that can save the game and show an interstitial ad before closing.
 */
package com.dorbedor.player123;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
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

public class DicePokerGameActivity extends DiceActivity {

	/**
	 * Request codes that let onActivityResult tell a scoring result (player, figure, dice values)
	 * apart from a plain roll (dice faces to display).
	 */
	public static final int GET_RESULT 		= 1;
	public static final int GET_DICES 		= 2;

    /**
     * Both row lists are cleared and refilled on every rebuild, and new adapters are created
     * around them each time rather than being updated in place.
     */
    ArrayList<DicesPlayersRow> playersRows;
    DicesPlayersRowAdapter playersAdapter;
    ArrayList<DicesRow> scoreRows;
    DicesRowAdapter scoreAdapter;

    ListView playersList;
    ListView scoreList;

    ImageButton rollButton;
    ImageButton undoButton;
    ImageButton filterButton;
    /**
     * The five buttons, in order, that show the faces returned by a GET_DICES result; index i
     * shows the extra named "dice" + i.
     */
    ArrayList<ImageButton> diceButtons;

    MediaPlayer diceSound;

    /**
     * Loaded once in onCreate and reloaded after each close, so a fresh ad can be ready when the
     * player leaves the game.
     */
    private InterstitialAd mInterstitialAd;

    void initAd(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Utils.Ad());
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Requesting the next ad here is what keeps isLoaded() true for a later exit;
                // without it an ad could be shown at most once per activity.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

        });
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dices_game);

        // Started before the table is built so the ad has the whole game to finish loading.
        initAd();
		
		GamesManager.Instance().ReinitIO(getApplicationContext());

        initSounds();
				
		// Create array list of rows of table
		playersRows = new ArrayList<DicesPlayersRow>();
        // The table is split into two lists: a single header row of players and the scoring rows
        // below it.
        scoreRows = new ArrayList<DicesRow>();
        playersList = (ListView) findViewById(R.id.dicesPlayers);
        scoreList = (ListView) findViewById(R.id.dicesList);

        Utils.StayAwake(scoreList);

        // prepare ROLL button
        rollButton = (ImageButton) findViewById(R.id.rollTheDices);
        rollButton.setBackground(Utils.Convert(getApplicationContext().getResources().getDrawable(R.drawable.ic_dices), Utils.convertMode.normal));

        rollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dicesintent = new Intent(DicePokerGameActivity.this, RollTheDicesActivity.class);
                // Asks for five dice; the faces come back as a GET_DICES result and are drawn on
                // diceButtons.
                dicesintent.putExtra("dicescount", 5);
                startActivityForResult(dicesintent, GET_DICES );
            }
        });
        // end of prepare ROLL button

        // prepare UNDO button
        undoButton = (ImageButton) findViewById(R.id.diceUndo);
        undoButton.setBackground(Utils.Convert(getApplicationContext().getResources().getDrawable(R.drawable.ic_undo), Utils.convertMode.normal));
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DicePokerGame game = (DicePokerGame)GamesManager.Instance().GetCurrentGame();
                // With nothing recorded there is nothing to undo, so the player is left unchanged
                // too.
                if( game.commands.Size() > 0 ) {
                    // Undo then PreviousPlayer mirrors AddResult then NextPlayer in
                    // onActivityResult, so each undo hands the turn back to whoever made the
                    // removed entry.
                    game.Undo();
                    game.PreviousPlayer();
                    UpdateView();
                }
            }
        });
        // end of prepare UNDO button

        // prepare filter button
        filterButton = (ImageButton) findViewById(R.id.diceFilter);
        filterButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_filter_list), Utils.convertMode.normal));
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps to the next filter value by ordinal and wraps to ordinal 0 on reaching
                // max, so max itself is never selected; for example, the value just before max
                // goes back to the first value.
                int i = getFilter().ordinal();
                i++;
                if( i == DiceGame.filterDiceTable.max.ordinal() )
                    i=0;
                DiceGame.filterDiceTable dt = DiceGame.filterDiceTable.values()[i];
                // setFilter also rebuilds the table, so only the icon is left to update here: red
                // whenever rows are being hidden, normal for all.
                setFilter( dt );
                if( dt == DiceGame.filterDiceTable.all )
                    filterButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_filter_list), Utils.convertMode.normal));
                else
                    filterButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_filter_list), Color.RED));
            }
        });
        // end of prepare filter button

        // prepare dice buttons
        diceButtons = new ArrayList<ImageButton>();
        // The order here fixes which button each returned die index is drawn on.
        diceButtons.add((ImageButton)findViewById(R.id.diceRes1));
        diceButtons.add((ImageButton)findViewById(R.id.diceRes2));
        diceButtons.add((ImageButton)findViewById(R.id.diceRes3));
        diceButtons.add((ImageButton)findViewById(R.id.diceRes4));
        diceButtons.add((ImageButton)findViewById(R.id.diceRes5));


        // Builds the first table from the filter held by the activity, which is only changed
        // through setFilter.
        UpdateView();
	}


    /**
     * Decides whether a figure's row is listed under a filter: all keeps every row, upper and
     * lower keep rows of that table part, and remaining keeps only figures the current player has
     * not filled yet, whatever their part; since && binds tighter than ||, each clause pairs one
     * filter value with its test. The current player is looked up on every call, even when the
     * filter does not need it.
     */
    private boolean acceptFilter( DiceGame.filterDiceTable table, DicesRow.TableKind tk, DicePokerGame.dicesFigures df ) {
        DicePokerGame g = (DicePokerGame)GamesManager.Instance().GetCurrentGame();
        int id = g.GetCurrentPlayer().GetId();

        return
                table == DiceGame.filterDiceTable.all ||
                        table == DiceGame.filterDiceTable.upper && tk == DicesRow.TableKind.Upper ||
                        table == DiceGame.filterDiceTable.lower && tk == DicesRow.TableKind.Lower ||
                        table == DiceGame.filterDiceTable.remaining && !g.GetDices(id).IsResultSet( df.ordinal()
                        );


    }


	/**
	 * Rebuilds both lists: one header row holding all players, the upper figures that pass the
	 * filter, then the lower ones, then a final total. A part's total and bonus rows are added
	 * only if at least one of its figures passed, while the final total is always added. For
	 * example, the all filter gives 6 + 2 + 9 + 2 + 1 = 20 score rows, and the lower filter gives
	 * 9 + 2 + 1 = 12.
	 */
	private void dicesToDicesRows(DiceGame.filterDiceTable table) {
		ArrayList<Player> players = GamesManager.Instance().GetCurrentGame().GetPlayers();
		playersRows.clear();
		scoreRows.clear();
		playersRows.add(new DicesPlayersRow(players, this));

        // upper part of table ...

        boolean isUpperPoints = false;

        if( acceptFilter(table,DicesRow.TableKind.Upper,DicePokerGame.dicesFigures.ones) ) {
            // Score rows carry the figure's ordinal; total and bonus rows below pass 0 and are
            // told apart by their row type and total type.
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Score, players, DicePokerGame.dicesFigures.ones.ordinal(), DicesRow.TableKind.Upper, DicesRow.TotalType.Upper, this));
            isUpperPoints = true;
        }
        if( acceptFilter(table,DicesRow.TableKind.Upper,DicePokerGame.dicesFigures.twos) ) {
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Score, players, DicePokerGame.dicesFigures.twos.ordinal(), DicesRow.TableKind.Upper, DicesRow.TotalType.Upper, this));
            isUpperPoints = true;
        }
        if( acceptFilter(table,DicesRow.TableKind.Upper,DicePokerGame.dicesFigures.threes) ) {
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Score, players, DicePokerGame.dicesFigures.threes.ordinal(), DicesRow.TableKind.Upper, DicesRow.TotalType.Upper, this));
            isUpperPoints = true;
        }
        if( acceptFilter(table,DicesRow.TableKind.Upper,DicePokerGame.dicesFigures.fours) ) {
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Score, players, DicePokerGame.dicesFigures.fours.ordinal(), DicesRow.TableKind.Upper, DicesRow.TotalType.Upper, this));
            isUpperPoints = true;
        }
        if( acceptFilter(table,DicesRow.TableKind.Upper,DicePokerGame.dicesFigures.fives) ) {
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Score, players, DicePokerGame.dicesFigures.fives.ordinal(), DicesRow.TableKind.Upper, DicesRow.TotalType.Upper, this));
            isUpperPoints = true;
        }
        if( acceptFilter(table,DicesRow.TableKind.Upper,DicePokerGame.dicesFigures.sixes) ) {
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Score, players, DicePokerGame.dicesFigures.sixes.ordinal(), DicesRow.TableKind.Upper, DicesRow.TotalType.Upper, this));
            isUpperPoints = true;
        }

        // total points for upper part
        if( isUpperPoints )
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Total,  players, 0, DicesRow.TableKind.Upper, DicesRow.TotalType.Upper, this));

        // bonus points for upper part
        if( isUpperPoints )
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Bonus, players, 0, DicesRow.TableKind.Upper, DicesRow.TotalType.Upper, this));

        // lower part of table ...
        boolean isLowerPoints = false;

        if( acceptFilter(table,DicesRow.TableKind.Lower,DicePokerGame.dicesFigures.pair) ) {
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Score, players, DicePokerGame.dicesFigures.pair.ordinal(), DicesRow.TableKind.Lower, DicesRow.TotalType.Lower, this));
            isLowerPoints = true;
        }
        if( acceptFilter(table,DicesRow.TableKind.Lower,DicePokerGame.dicesFigures.two_pairs) ) {
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Score, players, DicePokerGame.dicesFigures.two_pairs.ordinal(), DicesRow.TableKind.Lower, DicesRow.TotalType.Lower, this));
            isLowerPoints = true;
        }
        if( acceptFilter(table,DicesRow.TableKind.Lower,DicePokerGame.dicesFigures.three) ) {
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Score, players, DicePokerGame.dicesFigures.three.ordinal(), DicesRow.TableKind.Lower, DicesRow.TotalType.Lower, this));
            isLowerPoints = true;
        }
        if( acceptFilter(table,DicesRow.TableKind.Lower,DicePokerGame.dicesFigures.full_house) ) {
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Score, players, DicePokerGame.dicesFigures.full_house.ordinal(), DicesRow.TableKind.Lower, DicesRow.TotalType.Lower, this));
            isLowerPoints = true;
        }
        if( acceptFilter(table,DicesRow.TableKind.Lower,DicePokerGame.dicesFigures.small_straight) ) {
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Score, players, DicePokerGame.dicesFigures.small_straight.ordinal(), DicesRow.TableKind.Lower, DicesRow.TotalType.Lower, this));
            isLowerPoints = true;
        }
        if( acceptFilter(table,DicesRow.TableKind.Lower,DicePokerGame.dicesFigures.large_straight) ) {
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Score, players, DicePokerGame.dicesFigures.large_straight.ordinal(), DicesRow.TableKind.Lower, DicesRow.TotalType.Lower, this));
            isLowerPoints = true;
        }
        if( acceptFilter(table,DicesRow.TableKind.Lower,DicePokerGame.dicesFigures.four) ) {
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Score, players, DicePokerGame.dicesFigures.four.ordinal(), DicesRow.TableKind.Lower, DicesRow.TotalType.Lower, this));
            isLowerPoints = true;
        }
        if( acceptFilter(table,DicesRow.TableKind.Lower,DicePokerGame.dicesFigures.poker) ) {
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Score, players, DicePokerGame.dicesFigures.poker.ordinal(), DicesRow.TableKind.Lower, DicesRow.TotalType.Lower, this));
            isLowerPoints = true;
        }
        if( acceptFilter(table,DicesRow.TableKind.Lower,DicePokerGame.dicesFigures.chance) ) {
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Score, players, DicePokerGame.dicesFigures.chance.ordinal(), DicesRow.TableKind.Lower, DicesRow.TotalType.Lower, this));
            isLowerPoints = true;
        }

        // total points for lower part
        if( isLowerPoints )
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Total, players, 0, DicesRow.TableKind.Lower, DicesRow.TotalType.Lower, this));

        // bonus points for lower part
        if( isLowerPoints )
            scoreRows.add(new DicesRow(DicesRow.DicesRowType.Bonus, players, 0, DicesRow.TableKind.Lower, DicesRow.TotalType.Lower, this));

        // total final
        scoreRows.add(new DicesRow(DicesRow.DicesRowType.Total, players, 0, DicesRow.TableKind.Lower, DicesRow.TotalType.Total, this));
		
		// The list views only show the rebuilt rows once new adapters are attached.
		dicesRowsToListView();
	}

	private void dicesRowsToListView() {
        playersAdapter = new DicesPlayersRowAdapter(this, R.layout.dices_row_players, playersRows);
        playersList.setAdapter(playersAdapter);
        
        scoreAdapter = new DicesRowAdapter(this, R.layout.dices_row_score, scoreRows);
        scoreList.setAdapter(scoreAdapter);
	}

    /**
     * Removes the faces drawn after the last roll, so the table is never shown beside dice from an
     * earlier turn.
     */
    private void ClearDiceButtons() {
        for( ImageButton ib : diceButtons ) {
            ib.setBackgroundColor( getResources().getColor( R.color.colorBackground) );
            ib.setBackground(null);
        }
    }

	/**
	 * Called after every recorded result, every undo and every filter change.
	 */
	public void UpdateView() {
        ClearDiceButtons();
		dicesToDicesRows( getFilter() );
	}

    private void initSounds() {
        // Re-run from onActivityResult when the player was released by onStop and sound is wanted
        // again.
        diceSound = MediaPlayer.create(this, R.raw.dice_throw);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check and reset let onStop run more than once and let a later result create the
        // player again.
        if( diceSound != null ) {
            diceSound.release();
            diceSound = null;
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK, a cancel included, leaves the game and the view
        // untouched.
        if( resultCode != RESULT_OK ) {
            // user cancelled
            return ;
        }

        if( requestCode == GET_RESULT ) {
            boolean abandon = intent.getBooleanExtra("abandon", false );

            // A missing player id falls back to -1 and the result is dropped; a missing figure is
            // passed on as -1.
            int playerId = intent.getIntExtra("player", -1);
            if( playerId < 0 )
                return;
            int figure = intent.getIntExtra("figure", -1);

            DicePokerGame game = ((DicePokerGame)GamesManager.Instance().GetCurrentGame());
            if( game != null ) {
                // Missing dice extras count as 0.
                int d1 = intent.getIntExtra("dice1", 0);
                int d2 = intent.getIntExtra("dice2", 0);
                int d3 = intent.getIntExtra("dice3", 0);
                int d4 = intent.getIntExtra("dice4", 0);
                int d5 = intent.getIntExtra("dice5", 0);
                int d6 = intent.getIntExtra("dice6", 0);
                // An abandoned figure is recorded with all six dice values set to zero.
                if( abandon ) {
                    d1 = d2 = d3 = d4 = d5 = d6 = 0;
                }
                game.AddResult( playerId, figure, d1, d2, d3, d4, d5, d6 );
                if( game.Settings.GetIsSound() ) {
                    if( diceSound == null )
                        initSounds();
                    diceSound.start();
                }

                // next player
                game.NextPlayer();

                // set all dices cell before next turn
                this.setFilter( DiceGame.filterDiceTable.all );
                // setFilter does not touch the icon, so it is reset here to match the all filter.
                filterButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_filter_list), Utils.convertMode.normal));

                // setFilter has already rebuilt the table once; this call runs UpdateView again.
                UpdateView();
            }
        } else if( requestCode == GET_DICES ) {
            // A returned die value d is used directly as an index here, so it must lie in 0 to 5;
            // for example, 3 selects ic_dice_4.
            int[] imgRes = new int[]{ R.drawable.ic_dice_1, R.drawable.ic_dice_2, R.drawable.ic_dice_3, R.drawable.ic_dice_4, R.drawable.ic_dice_5, R.drawable.ic_dice_6 };
            for( int i=0; i<5; i++ ) {
                // Reads extras dice0 to dice4, one for each of the five buttons.
                int d = intent.getIntExtra("dice" + i, 0);
                diceButtons.get(i).setBackground(Utils.Convert(getResources().getDrawable(imgRes[d]), Utils.convertMode.normal));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Workaround for bug 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed(){
        // Looked up once when the dialog opens and captured by the OK handler, which saves this
        // game object.
        final DicePokerGame game = (DicePokerGame)GamesManager.Instance().GetCurrentGame();
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_quit);
        dialog.setTitle(getResources().getString(R.string.leave_game));
        TextView tv = (TextView) dialog.findViewById(R.id.quitDialogTitle);
        tv.setText(getResources().getString(R.string.leave_game));
        final EditText et = (EditText) dialog.findViewById(R.id.quitDialogSaveName);
        // The save name is prefilled from the game's type, and the save box starts checked, so a
        // plain confirm saves under that name.
        et.setText(GamesManager.Instance().GetGameName(getApplicationContext(),game.GetType()));
        final CheckBox cb = (CheckBox) dialog.findViewById(R.id.quitDialogSave);
        cb.setChecked(true);
        cb.setText(getResources().getString(R.string.do_save_game));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the box disables the name field, since the name is only read when
                // saving.
                et.setEnabled(isChecked);
            }
        });
        Button dialogOK = (Button) dialog.findViewById(R.id.quitDialogOK);
        dialogOK.setText(getResources().getString(R.string.yes));

        dialogOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onStop();
                if (cb.isChecked()) {
                    // The saved message appears only when Save reports success; a failed save
                    // closes the game without any notice.
                    if (game.Save(et.getText().toString()))
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.game_saved), Toast.LENGTH_SHORT).show();
                }
                // An ad is shown only when Utils.showAd allows it and one has finished loading;
                // otherwise the activity simply finishes.
                if( Utils.showAd() )
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                finish();
            }
        });
        Button dialogCancel = (Button) dialog.findViewById(R.id.quitDialogCancel);
        dialogCancel.setText(getResources().getString(R.string.no));
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and the game goes on unchanged.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    void setFilter( DiceGame.filterDiceTable table ) {
        // The filter field is inherited from DiceActivity; every change is followed at once by a
        // rebuilt table, so view and filter stay in step.
        filter = table;
        UpdateView();
    }

    @Override
    DiceGame.filterDiceTable getFilter() {
        return filter;
    }

}
