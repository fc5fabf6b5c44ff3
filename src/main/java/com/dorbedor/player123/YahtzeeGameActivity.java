/*
 * Shows and drives the Yahtzee score table for the game that GamesManager holds as current. Every
 * change goes through UpdateView, which clears the five dice images and rebuilds the player and
 * score rows from the game and the active filter. Rolling starts RollTheDicesActivity and shows
 * the five dice it returns. A scored result arriving under GET_RESULT is added to the game, the
 * turn moves on and the filter resets to all. Undo reverses the last command and steps the turn
 * back. Back opens a dialog that can save the game, show an interstitial ad and finish.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class YahtzeeGameActivity extends DiceActivity {

    /**
     * Request codes matched in onActivityResult. The roll button uses GET_DICES, and results under
     * GET_RESULT carry a player, a figure and dice values to score.
     */
    public static final int GET_RESULT = 1;
    public static final int GET_DICES = 2;

    /**
     * Both adapters are replaced with new ones on every rebuild, in dicesRowsToListView.
     */
    DicesPlayersRowAdapter playersAdapter;
    DicesRowAdapter dicesAdapter;
    ListView playersListView;
    ListView dicesListView;
    ImageButton rollButton;
    ImageButton undoButton;
    ImageButton filterButton;

    /**
     * playersRows holds the single header row built from all players. dicesRows holds score, bonus
     * and total rows in display order. Both are cleared and refilled on each rebuild.
     */
    ArrayList<DicesPlayersRow> playersRows;
    ArrayList<DicesRow> dicesRows;
    /**
     * Filled in diceRes1 to diceRes5 order, so index i shows the roll result's extra "dice" + i.
     */
    ArrayList<ImageButton> resultButtons;

    /**
     * Created in initSounds and released and nulled in onStop. It is recreated when a result is
     * scored with sound on.
     */
    MediaPlayer diceSound;

    /**
     * Ordinals of the three extra yahtzee figures, in the order their rows are shown and counted.
     */
    static int[] extraYahtzeeFigures = new int[] {
            YahtzeeGame.dicesFigures.extraYahtzee1.ordinal(),
            YahtzeeGame.dicesFigures.extraYahtzee2.ordinal(),
            YahtzeeGame.dicesFigures.extraYahtzee3.ordinal()};

    private InterstitialAd mInterstitialAd;

    /**
     * Starts loading an ad at once. The listener loads a new one after each close, so a later back
     * press can find a loaded ad. The other callbacks do nothing.
     */
    void initInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Utils.Ad());
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
           @Override public void onAdLeftApplication() {
           }

           @Override public void onAdClosed() {
               mInterstitialAd.loadAd(new AdRequest.Builder().build());
           }

           @Override public void onAdFailedToLoad(int errorCode) {
           }

           @Override public void onAdLoaded() {
           }

           @Override public void onAdOpened() {
           }

       });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resultButtons must be filled before the closing UpdateView, because ClearDiceButtons
        // walks that list.
        setContentView(R.layout.activity_dices_game);

        initInterstitialAd();

        GamesManager.Instance().ReinitIO(getApplicationContext());

        initSounds();

        playersRows = new ArrayList<>();
        dicesRows = new ArrayList<>();

        playersListView = (ListView) findViewById(R.id.dicesPlayers);
        dicesListView = (ListView) findViewById(R.id.dicesList);
        Utils.StayAwake(dicesListView);

        rollButton = (ImageButton) findViewById(R.id.rollTheDices);
        rollButton.setBackground(Utils.Convert(
                getApplicationContext().getResources().getDrawable(R.drawable.ic_dices), Utils.convertMode.normal));
        rollButton.setScaleType(ImageView.ScaleType.FIT_XY);
        rollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent roll = new Intent(YahtzeeGameActivity.this, RollTheDicesActivity.class);
                // Asks the roller for five dice. The faces come back under GET_DICES and only
                // update the buttons, not the score.
                roll.putExtra("dicescount", 5);
                startActivityForResult(roll, GET_DICES);
            }
        });

        undoButton = (ImageButton) findViewById(R.id.diceUndo);
        undoButton.setBackground(Utils.Convert(
                getApplicationContext().getResources().getDrawable(R.drawable.ic_undo), Utils.convertMode.normal));
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the command history is non-empty. Undo followed by PreviousPlayer
                // mirrors AddResult followed by NextPlayer in onActivityResult, so the turn
                // returns to whoever scored last.
                YahtzeeGame game = (YahtzeeGame) GamesManager.Instance().GetCurrentGame();
                if (game.commands.Size() > 0) {
                    game.Undo();
                    game.PreviousPlayer();
                    UpdateView();
                }
            }
        });

        filterButton = (ImageButton) findViewById(R.id.diceFilter);
        filterButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_filter_list), Utils.convertMode.normal));
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps to the next filter by ordinal and wraps to ordinal 0 on reaching max, so
                // max itself is never chosen. setFilter rebuilds the table. The icon turns red for
                // every filter except all.
                DiceGame.filterDiceTable filter = getFilter();
                int nextFilter = filter.ordinal() + 1;
                if (nextFilter == DiceGame.filterDiceTable.max.ordinal()) nextFilter = 0;
                filter = DiceGame.filterDiceTable.values()[nextFilter];
                setFilter(filter);
                if (filter == DiceGame.filterDiceTable.all)
                    filterButton.setBackground(Utils.Convert(
                            getResources().getDrawable(R.drawable.ic_filter_list), Utils.convertMode.normal));
                else
                    filterButton.setBackground(Utils.Convert(
                            getResources().getDrawable(R.drawable.ic_filter_list), Color.RED));
            }
        });

        // List order must match the dice index used when a roll comes back.
        resultButtons = new ArrayList<>();
        resultButtons.add((ImageButton) findViewById(R.id.diceRes1));
        resultButtons.add((ImageButton) findViewById(R.id.diceRes2));
        resultButtons.add((ImageButton) findViewById(R.id.diceRes3));
        resultButtons.add((ImageButton) findViewById(R.id.diceRes4));
        resultButtons.add((ImageButton) findViewById(R.id.diceRes5));

        UpdateView();
    }

    /**
     * Clears any shown dice, then rebuilds every row and rebinds both lists.
     */
    public void UpdateView()
    {
        ClearDiceButtons();
        dicesToDicesRows();
    }

    /**
     * all accepts every row, and upper and lower accept by table kind. remaining accepts rows
     * whose figure the current player has not yet set, so it follows whose turn it is. Any other
     * filter value accepts nothing.
     */
    private boolean acceptFilter(DiceGame.filterDiceTable filter, DicesRow.TableKind tk, YahtzeeGame.dicesFigures figure) {
        YahtzeeGame game = (YahtzeeGame) GamesManager.Instance().GetCurrentGame();
        int playerId = game.GetCurrentPlayer().GetId();
        return (filter == DiceGame.filterDiceTable.all ||
                ((filter == DiceGame.filterDiceTable.upper) && (tk == DicesRow.TableKind.Upper)) ||
                ((filter == DiceGame.filterDiceTable.lower) && (tk == DicesRow.TableKind.Lower)) ||
                (filter == DiceGame.filterDiceTable.remaining &&
                        (game.GetDices(playerId).IsResultSet(figure.ordinal()) == false))
        );
    }

    /**
     * Builds rows in a fixed order: the six upper scores, then the upper bonus and total, the
     * seven lower scores, the extra yahtzee rows, the lower total and finally the grand total. For
     * example, with filter lower, no upper row passes, so no upper bonus or total is added and the
     * list starts at the first lower score.
     */
    private void dicesToDicesRows() {
        ArrayList<Player> players = GamesManager.Instance().GetCurrentGame().GetPlayers();
        playersRows.clear();
        dicesRows.clear();
        playersRows.add(new DicesPlayersRow(players, this));
        // Records whether any score row of the current section was added. It decides the section's
        // summary rows and is reset at the section change.
        boolean filled = false;
        if (acceptFilter(filter, DicesRow.TableKind.Upper, YahtzeeGame.dicesFigures.ones)) {
            dicesRows.add(new DicesRow(DicesRow.DicesRowType.Score, players,
                    YahtzeeGame.dicesFigures.ones.ordinal(), DicesRow.TableKind.Upper,
                    DicesRow.TotalType.Upper, this));
            filled = true;
        }
        if (acceptFilter(filter, DicesRow.TableKind.Upper, YahtzeeGame.dicesFigures.twos)) {
            dicesRows.add(new DicesRow(DicesRow.DicesRowType.Score, players,
                    YahtzeeGame.dicesFigures.twos.ordinal(), DicesRow.TableKind.Upper,
                    DicesRow.TotalType.Upper, this));
            filled = true;
        }
        if (acceptFilter(filter, DicesRow.TableKind.Upper, YahtzeeGame.dicesFigures.threes)) {
            dicesRows.add(new DicesRow(DicesRow.DicesRowType.Score, players,
                    YahtzeeGame.dicesFigures.threes.ordinal(), DicesRow.TableKind.Upper,
                    DicesRow.TotalType.Upper, this));
            filled = true;
        }
        if (acceptFilter(filter, DicesRow.TableKind.Upper, YahtzeeGame.dicesFigures.fours)) {
            dicesRows.add(new DicesRow(DicesRow.DicesRowType.Score, players,
                    YahtzeeGame.dicesFigures.fours.ordinal(), DicesRow.TableKind.Upper,
                    DicesRow.TotalType.Upper, this));
            filled = true;
        }
        if (acceptFilter(filter, DicesRow.TableKind.Upper, YahtzeeGame.dicesFigures.fives)) {
            dicesRows.add(new DicesRow(DicesRow.DicesRowType.Score, players,
                    YahtzeeGame.dicesFigures.fives.ordinal(), DicesRow.TableKind.Upper,
                    DicesRow.TotalType.Upper, this));
            filled = true;
        }
        if (acceptFilter(filter, DicesRow.TableKind.Upper, YahtzeeGame.dicesFigures.sixes)) {
            dicesRows.add(new DicesRow(DicesRow.DicesRowType.Score, players,
                    YahtzeeGame.dicesFigures.sixes.ordinal(), DicesRow.TableKind.Upper,
                    DicesRow.TotalType.Upper, this));
            filled = true;
        }
        // The bonus and upper total appear only when at least one upper score row passed the
        // filter.
        if (filled) {
            dicesRows.add(new DicesRow(DicesRow.DicesRowType.Bonus, players,
                    0, DicesRow.TableKind.Upper, DicesRow.TotalType.Upper, this));

        }
        if (filled) {
            dicesRows.add(new DicesRow(DicesRow.DicesRowType.Total, players, 0,
                    DicesRow.TableKind.Upper, DicesRow.TotalType.Upper, this));
        }
        // Reset so the lower total depends only on the lower section.
        filled = false;
        if (acceptFilter(filter, DicesRow.TableKind.Lower, YahtzeeGame.dicesFigures.three)) {
            dicesRows.add(new DicesRow(DicesRow.DicesRowType.Score, players,
                    YahtzeeGame.dicesFigures.three.ordinal(), DicesRow.TableKind.Lower,
                    DicesRow.TotalType.Lower, this));
            filled = true;
        }
        if (acceptFilter(filter, DicesRow.TableKind.Lower, YahtzeeGame.dicesFigures.four)) {
            dicesRows.add(new DicesRow(DicesRow.DicesRowType.Score, players,
                    YahtzeeGame.dicesFigures.four.ordinal(), DicesRow.TableKind.Lower,
                    DicesRow.TotalType.Lower, this));
            filled = true;
        }
        if (acceptFilter(filter, DicesRow.TableKind.Lower, YahtzeeGame.dicesFigures.full_house)) {
            dicesRows.add(new DicesRow(DicesRow.DicesRowType.Score, players,
                    YahtzeeGame.dicesFigures.full_house.ordinal(), DicesRow.TableKind.Lower,
                    DicesRow.TotalType.Lower, this));
            filled = true;
        }
        if (acceptFilter(filter, DicesRow.TableKind.Lower, YahtzeeGame.dicesFigures.small_straight)) {
            dicesRows.add(new DicesRow(DicesRow.DicesRowType.Score, players,
                    YahtzeeGame.dicesFigures.small_straight.ordinal(), DicesRow.TableKind.Lower,
                    DicesRow.TotalType.Lower, this));
            filled = true;
        }
        if (acceptFilter(filter, DicesRow.TableKind.Lower, YahtzeeGame.dicesFigures.large_straight)) {
            dicesRows.add(new DicesRow(DicesRow.DicesRowType.Score, players,
                    YahtzeeGame.dicesFigures.large_straight.ordinal(), DicesRow.TableKind.Lower,
                    DicesRow.TotalType.Lower, this));
            filled = true;
        }
        if (acceptFilter(filter, DicesRow.TableKind.Lower, YahtzeeGame.dicesFigures.yahtzee)) {
            dicesRows.add(new DicesRow(DicesRow.DicesRowType.Score, players,
                    YahtzeeGame.dicesFigures.yahtzee.ordinal(), DicesRow.TableKind.Lower,
                    DicesRow.TotalType.Lower, this));
            filled = true;
        }
        if (acceptFilter(filter, DicesRow.TableKind.Lower, YahtzeeGame.dicesFigures.chance)) {
            dicesRows.add(new DicesRow(DicesRow.DicesRowType.Score, players,
                    YahtzeeGame.dicesFigures.chance.ordinal(), DicesRow.TableKind.Lower,
                    DicesRow.TotalType.Lower, this));
            filled = true;
        }

        // The row count is recomputed on every pass, and index i walks extraYahtzeeFigures in
        // order. Each row passes the filter on its own figure, and they do not set filled.
        for (short i = 0; i < doShowExtraYahtzee(); i++) {
            if (acceptFilter(filter, DicesRow.TableKind.Lower, YahtzeeGame.dicesFigures.values()[extraYahtzeeFigures[i]])) {
                dicesRows.add(new DicesRow(DicesRow.DicesRowType.Score, players,
                        extraYahtzeeFigures[i], DicesRow.TableKind.Lower,
                        DicesRow.TotalType.Lower, this));
            }
        }

        // Only the seven standard lower rows set filled. If only extra yahtzee rows pass the
        // filter, no lower total is added.
        if (filled) {
            dicesRows.add(new DicesRow(DicesRow.DicesRowType.Total, players, 0,
                    DicesRow.TableKind.Lower, DicesRow.TotalType.Lower, this));
        }
        // Always appended, so even a filter that rejects every score row leaves one row in the
        // table.
        dicesRows.add(new DicesRow(DicesRow.DicesRowType.Total, players, 0,
                DicesRow.TableKind.Lower, DicesRow.TotalType.Total, this));
        dicesRowsToListView();
    }

    /**
     * Returns the largest extra-yahtzee count over all players, so every player gets the same
     * number of extra rows. A player counts 1 for a set yahtzee row plus 1 for each later extra
     * with a positive score. For example, yahtzee set, extra1 = 50, extra2 unset and extra3 = 50
     * gives 3; yahtzee set with extra1 = 0 gives 1. A player whose yahtzee row is unset counts 0,
     * whatever the extras hold. The count is capped at the number of extra rows.
     */
    private short doShowExtraYahtzee()
    {
        // Per-player example for the cap below: yahtzee set and all three extras positive counts
        // 4, and the return is capped at 3.
        YahtzeeGame game = (YahtzeeGame)GamesManager.Instance().GetCurrentGame();
        int res = 0;
        // With no current game the count stays 0 and no extra rows are shown.
        if (game != null) {
            final ArrayList<Player> players = game.GetPlayers();
            for (Player p : players) {
                short yahtzees = 0;
                YahtzeeGame.DiceCollection dices = game.GetDices(p.GetId());
                if (dices.IsResultSet(YahtzeeGame.dicesFigures.yahtzee.ordinal())) {
                    yahtzees++;
                    // Unset extra figures are skipped; a scored zero ends the count
                    for (int ext : extraYahtzeeFigures) {
                        if (dices.IsResultSet(ext)) {
                            if (dices.GetResult(ext) <= 0) break;
                            yahtzees++;
                        }
                    }
                }
                // Keeps the highest count, so one player's extras add rows for every player.
                if (yahtzees > res) res = yahtzees;
            }
        }
        return (short) Math.min(res, extraYahtzeeFigures.length);
    }

    /**
     * Binds freshly built adapters over the rebuilt lists. The header list and the score list each
     * get their own row layout.
     */
    private void dicesRowsToListView() {
        playersAdapter = new DicesPlayersRowAdapter(this, R.layout.dices_row_players, playersRows);
        playersListView.setAdapter(playersAdapter);
        dicesAdapter = new DicesRowAdapter(this, R.layout.dices_row_score, dicesRows);
        dicesListView.setAdapter(dicesAdapter);
    }

    private void ClearDiceButtons() {
        // Removes the dice faces left from a previous roll.
        for (ImageButton button : resultButtons) {
            button.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            button.setBackground(null);
        }
    }

    @Override
    public void onBackPressed() {
        // The save box starts checked and the name field is prefilled from GamesManager for this
        // game type. Unchecking the box disables the name field.
        final YahtzeeGame game = (YahtzeeGame) GamesManager.Instance().GetCurrentGame();
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_quit);
        dialog.setTitle(getResources().getString(R.string.leave_game));
        TextView title = (TextView) dialog.findViewById(R.id.quitDialogTitle);
        title.setText(getResources().getString(R.string.leave_game));
        final EditText saveGameName = (EditText) dialog.findViewById(R.id.quitDialogSaveName);
        saveGameName.setText(GamesManager.Instance().GetGameName(getApplicationContext(), game.GetType()));
        final CheckBox saveGame = (CheckBox) dialog.findViewById(R.id.quitDialogSave);
        saveGame.setChecked(true);
        saveGame.setText(getResources().getString(R.string.do_save_game));
        saveGame.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveGameName.setEnabled(isChecked);
            }
        });

        Button dialogButton = (Button) dialog.findViewById(R.id.quitDialogOK);
        dialogButton.setText(getResources().getString(R.string.yes));
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After dismissing, onStop runs and releases the dice sound before any save. The
                // saved toast appears only when Save returns true.
                dialog.dismiss();

                YahtzeeGameActivity.this.onStop();
                if ((saveGame.isChecked()))
                    if (game.Save(saveGameName.getText().toString()))
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.game_saved), Toast.LENGTH_SHORT).show();

                // The ad is shown only when Utils.showAd allows it and loading has finished.
                // Otherwise the activity finishes without one.
                if (Utils.showAd()) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }


                finish();
            }
        });
        Button dialogCancel = (Button) dialog.findViewById(R.id.quitDialogCancel);
        dialogCancel.setText(getResources().getString(R.string.no));
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog, and the game continues unchanged.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void initSounds() {
        diceSound = MediaPlayer.create(this, R.raw.dice_throw);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Nulling after release makes a second call do nothing and signals onActivityResult to
        // recreate the player.
        if (diceSound != null) {
            diceSound.release();
            diceSound = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK clears the five dice images, whatever the request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == GET_RESULT) {
                boolean abandoned = data.getBooleanExtra("abandon", false);
                int playerId = data.getIntExtra("player", -1);
                int figure = data.getIntExtra("figure", -1);
                // A missing player or figure extra defaults to -1, and handling ends without
                // touching the game.
                if (playerId < 0 || figure < 0) return;

                YahtzeeGame game = (YahtzeeGame) GamesManager.Instance().GetCurrentGame();
                if (game != null) {
                    int dice1, dice2, dice3, dice4, dice5, dice6;
                    dice1 = data.getIntExtra("dice1", 0);
                    dice2 = data.getIntExtra("dice2", 0);
                    dice3 = data.getIntExtra("dice3", 0);
                    dice4 = data.getIntExtra("dice4", 0);
                    dice5 = data.getIntExtra("dice5", 0);
                    dice6 = data.getIntExtra("dice6", 0);
                    // An abandoned result still calls AddResult with all six values at zero and
                    // moves to the next player, so the turn is used up.
                    if (abandoned) {
                        dice1 = 0;
                        dice2 = 0;
                        dice3 = 0;
                        dice4 = 0;
                        dice5 = 0;
                        dice6 = 0;
                    }

                    game.AddResult(playerId, figure, dice1, dice2, dice3, dice4, dice5, dice6);
                    if (game.Settings.GetIsSound()) {
                        // Recreated here because onStop may have released it earlier.
                        if (diceSound == null) initSounds();
                        diceSound.start();
                    }
                    game.NextPlayer();

                    // Scoring always returns the table to the all filter and restores the normal
                    // icon.
                    setFilter(DiceGame.filterDiceTable.all);
                    filterButton.setBackground(Utils.Convert(
                            getResources().getDrawable(R.drawable.ic_filter_list), Utils.convertMode.normal));

                    UpdateView();
                }
            } else if (requestCode == GET_DICES) {
                // A die extra v picks resources[v], so 0 shows ic_dice_1 and 5 shows ic_dice_6. A
                // missing extra defaults to 0 and shows ic_dice_1.
                int[] resources = new int[] {R.drawable.ic_dice_1, R.drawable.ic_dice_2,
                        R.drawable.ic_dice_3, R.drawable.ic_dice_4,
                        R.drawable.ic_dice_5, R.drawable.ic_dice_6};
                for (int i = 0; i < 5; i++) {
                    ImageButton button = resultButtons.get(i);
                    button.setBackground(Utils.Convert(getResources().getDrawable(resources[data.getIntExtra(
                            "dice" + i, 0)]), Utils.convertMode.normal));
                }
            }
        } else {
            for (int i=0; i<5; i++) {
                ImageButton button = resultButtons.get(i);
                button.setBackground(null);
            }
        }
    }

    @Override
    void setFilter(DiceGame.filterDiceTable filter) {
        // Rebuilds right after storing the filter, so callers need no separate UpdateView.
        this.filter = filter;
        UpdateView();
    }

    @Override
    DiceGame.filterDiceTable getFilter() {
        return filter;
    }
}
