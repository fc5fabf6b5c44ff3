/*
 * Runs the screen for a bidding-and-scoring game: an auction phase in which up to four player
 * buttons raise the top bet, then a round phase in which score rows are filled from results
 * returned by another activity. SetIsAuction switches between the two phases and always ends in
 * updateAuctionButtons, which repaints the bet buttons and the OK/reset icons. That repaint also
 * checks for winners and, once any exist, locks the screen into a finished state. Most methods
 * fetch the current game from the GamesManager singleton again, while the auction object is cached
 * once in init. Leaving goes through a quit dialog that can save the game and show an interstitial
 * ad.
 */
package com.dorbedor.player123;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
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
import java.util.List;

public class ThousandGameActivity extends DiceActivity {
    boolean initialized = false;
    /**
     * Indexed by player position 0 to 3; slots past the player count are hidden in onCreate, and
     * only the first GetPlayers().size() entries are ever updated.
     */
    Button[] betButtons;
    /**
     * Same four slots as betButtons; during the auction repaint their background turns red for
     * dropped players.
     */
    Button[] dropButtons;

    ListView playersList;
    ListView scoresList;

    DicesPlayersRowAdapter playersAdapter;
    ThousandScoreRowAdapter scoreAdapter;

    /**
     * Always holds a single row built from the whole player list.
     */
    ArrayList<DicesPlayersRow> playersRows;
    /**
     * One row per round, newest at index 0.
     */
    ArrayList<ThousandScoreRow> scoreRows;

    Button betOkButton;
    Button dropDummyButton;
    ImageButton betResetButton;

    /**
     * Cached from the game in init; every bet, reset and round change goes through this object.
     */
    ThousandGame.ThousandAuction auction;
    /**
     * Request code that onActivityResult requires before reading a player's round result.
     */
    public static final int GET_RESULT = 1;

    /**
     * Set by endGame once any winner exists; it blocks further bets, greys the OK/reset icons and
     * stops SetIsAuction from re-entering the auction.
     */
    boolean finished;

    /**
     * Released and nulled in onStop, so each play site recreates it when it is null.
     */
    MediaPlayer soundPlayer;
    /**
     * Scales from 95% to 120% around the view centre; onCreate makes it loop forever, reversing
     * every 1000 ms, to pulse the OK button while a bid can be confirmed.
     */
    Animation pulseAnimation = new ScaleAnimation(
            0.95f, 1.2f, 0.95f, 1.2f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);

    private InterstitialAd mInterstitialAd;

    /**
     * Loads one interstitial up front and reloads it after each close, so a later quit can show a
     * fresh ad if loading succeeded.
     */
    void setupInterstitialAd(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Utils.Ad());
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // reload the ad for the next time
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
            @Override
            public void onAdLeftApplication() {
            }
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Starts in the auction phase; only SetIsAuction changes it.
     */
    private boolean isAuction = true;

    /**
     * No dice table filter is used here: the setter ignores its argument and the getter returns
     * null.
     */
    @Override
    void setFilter(DiceGame.filterDiceTable filter) {

    }

    @Override
    DiceGame.filterDiceTable getFilter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thousand_game);
        setupInterstitialAd();
        GamesManager.Instance().ReinitIO(getApplicationContext());

        playersList = (ListView) findViewById(R.id.thousandPlayers);
        scoresList = (ListView) findViewById(R.id.thousandScores);

        betButtons = new Button[4];
        betButtons[0] = ((Button) findViewById(R.id.thousandBetPlayer1));
        betButtons[1] = ((Button) findViewById(R.id.thousandBetPlayer2));
        betButtons[2] = ((Button) findViewById(R.id.thousandBetPlayer3));
        betButtons[3] = ((Button) findViewById(R.id.thousandBetPlayer4));

        dropButtons = new Button[4];
        dropButtons[0] = ((Button) findViewById(R.id.thousandDropPlayer1));
        dropButtons[1] = ((Button) findViewById(R.id.thousandDropPlayer2));
        dropButtons[2] = ((Button) findViewById(R.id.thousandDropPlayer3));
        dropButtons[3] = ((Button) findViewById(R.id.thousandDropPlayer4));

        betResetButton = (ImageButton) findViewById(R.id.thousandBetReset);
        // Reset acts on the auction; the repaint afterwards shows its new top bet on every bet
        // button.
        betResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auction.Reset();
                updateAuctionButtons();
            }
        });

        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setDuration(1000);
        pulseAnimation.setRepeatMode(Animation.REVERSE);

        // Final so the click listeners below can read it; it is the game that was current when the
        // activity was created.
        final ThousandGame game = (ThousandGame) GamesManager.Instance().GetCurrentGame();

        // With three players, for example, only slot index 3 is hidden, and its drop button is
        // also disabled.
        for(int i=0; i<4; i++)
            if(i >= game.GetPlayers().size()) {
                betButtons[i].setVisibility(View.INVISIBLE);
                dropButtons[i].setVisibility(View.INVISIBLE);
                dropButtons[i].setEnabled(false);
            }

        dropDummyButton = (Button) findViewById(R.id.thousandDropDummy);
        dropDummyButton.setEnabled(false);
        dropDummyButton.setVisibility(View.INVISIBLE);

        // confirm the top bet, end the auction and start the round
        betOkButton = (Button) findViewById(R.id.thousandBetOK);
        betOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locks every bet button and marks the auction winner: with a top bet of 120 the
                // top bidder's button reads 120! and every other one reads -, over the player
                // colour passed through Utils.Opacitize with 20.
                betOkButton.setEnabled(false);
                for(int i=0; i<game.GetPlayers().size(); i++){
                    betButtons[i].setEnabled(false);
                    betButtons[i].setBackgroundColor(
                            Utils.Opacitize(game.GetPlayers().get(i).GetColor(), 20));
                    betButtons[i].setTextColor(Color.WHITE);
                    if(game.GetPlayers().get(i).GetId() == auction.GetTopBetter())
                        betButtons[i].setText(auction.GetTopBet() + "!");
                    else
                        betButtons[i].setText("-");
                }
                // The order matters: the bet is stored, the new score row is added at the top,
                // then SetIsAuction(false) greys the icons without touching the bet labels set
                // above, and only then does the game start its round.
                game.SetTopBet(auction.GetTopBet(), auction.GetTopBetter());
                AddNewScoreRow();
                SetIsAuction(false);
                game.StartNewRound();

                // The player may have been released in onStop, so it is recreated before playing.
                if (game.Settings.GetIsSound()) {
                    if (soundPlayer == null)
                        initSounds();
                    soundPlayer.start();
                }
            }
        });

        // set up lists and adapters only once
        if(!initialized) {
            init();
            initialized = true;
        }

        // First paint of the buttons, then the score adapter is rebuilt over scoreRows and the
        // sound is loaded.
        updateAuctionButtons();
        scoresToListView();
        initSounds();
    }

    /**
     * Caches the auction and builds both adapters; the score list starts empty.
     */
    private void init() {
        ThousandGame game = (ThousandGame)GamesManager.Instance().GetCurrentGame();
        ArrayList<Player> players = GamesManager.Instance().GetCurrentGame().GetPlayers();
        auction = game.GetAuction();
        finished = false;

        playersRows = new ArrayList<>();
        scoreRows = new ArrayList<>();

        playersRows.add(new DicesPlayersRow(players, this));
        playersAdapter = new DicesPlayersRowAdapter(this, R.layout.dices_row_players, playersRows);
        playersList.setAdapter(playersAdapter);

        scoreAdapter = new ThousandScoreRowAdapter(this, R.layout.thousand_score_row, scoreRows);
        scoresList.setAdapter(scoreAdapter);
    }

    private void initSounds() {
        soundPlayer = MediaPlayer.create(this, R.raw.cardshuffle);
    }

    /**
     * Besides the lifecycle, the quit dialog's OK handler calls this directly before finishing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(soundPlayer != null){
            soundPlayer.release();
            soundPlayer = null;
        }
    }

    public boolean IsFinished(){
        return finished;
    }

    /**
     * Does not close directly: it opens the same quit dialog as the back key.
     */
    public void Finish(){
        onBackPressed();
    }

    /**
     * Rebuilds the adapter over the same scoreRows list instead of notifying the old one, so every
     * row is redrawn.
     */
    private void scoresToListView() {
        scoreAdapter = new ThousandScoreRowAdapter(this, R.layout.thousand_score_row, scoreRows);
        scoresList.setAdapter(scoreAdapter);
    }

    public void AddNewScoreRow(){
        ThousandGame game = (ThousandGame) GamesManager.Instance().GetCurrentGame();
        scoreRows.add(0, new ThousandScoreRow(game.GetPlayers(), this));
        scoresToListView();
    }

    public boolean IsAuction(){
        return isAuction;
    }

    /**
     * The auction can be entered only while the game is unfinished: SetIsAuction(true) after a win
     * leaves isAuction false. Entering it advances the auction to its next round and plays the
     * sound; either way the buttons are repainted.
     */
    public void SetIsAuction(boolean value){
        this.isAuction = value && !this.finished;
        if(isAuction) {
            auction.NextRound();
            if(((ThousandGame)GamesManager.Instance().GetCurrentGame()).Settings.GetIsSound()) {
                if (soundPlayer == null)
                    initSounds();
                soundPlayer.start();
            }
        }
        updateAuctionButtons();
    }

    /**
     * Winners are checked here only while in the auction, so finished is current before
     * updateAuctionButtons wires the bet buttons. An unfinished auction shows a pulsing normal
     * check, a finished one greyed check and undo without pulse, and the round phase a greyed
     * pause icon.
     */
    private void updateBetOKButton(){
        if(isAuction){
            endGame(((ThousandGame) GamesManager.Instance().GetCurrentGame()).GetPlayersWon());

            betOkButton.setBackground(
                    Utils.Convert(getResources().getDrawable(R.drawable.ic_check_circle),
                            finished ? Utils.convertMode.grayedOut : Utils.convertMode.normal));
            betResetButton.setBackground(
                    Utils.Convert(getResources().getDrawable(R.drawable.ic_undo),
                            finished ? Utils.convertMode.grayedOut : Utils.convertMode.normal));

            if(!finished)
                betOkButton.startAnimation(pulseAnimation);
            else
                betOkButton.clearAnimation();
        }
        else{
            betOkButton.setBackground(
                    Utils.Convert(getResources().getDrawable(R.drawable.ic_pause_circle_outline),
                            Utils.convertMode.grayedOut));
            betResetButton.setBackground(
                    Utils.Convert(getResources().getDrawable(R.drawable.ic_undo),
                            Utils.convertMode.grayedOut));
            betOkButton.clearAnimation();
        }

        // Both controls are usable only in an unfinished auction.
        betOkButton.setEnabled(isAuction && !finished);
        betResetButton.setEnabled(isAuction && !finished);
    }

    private void updateAuctionButtons(){
        updateBetOKButton();
        final ThousandGame game = (ThousandGame) GamesManager.Instance().GetCurrentGame();
        // Bet buttons are repainted only during the auction, so the labels set by the OK click
        // stay during the round.
        if(game != null && IsAuction()) {
            for (int i = 0; i < game.GetPlayers().size(); i++) {
                final Button button = betButtons[i];
                final Player player = game.GetPlayers().get(i);
                button.setBackgroundColor(player.GetColor());
                // With four players one seat sits out: the waiting player's button shows X and
                // cannot bid, and its drop button colour is not refreshed.
                if(game.GetPlayers().size() == 4 && player.GetId() == auction.GetWaitingPlayerId()){
                    button.setText("X");
                    button.setEnabled(false);
                } else {
                    button.setEnabled(true);
                    // The current player sees the bet they hold and the others the next step of
                    // 10: with a top bet of 100 the current player reads 100! and the rest 110?.
                    int topBet = auction.GetTopBet();
                    if (player.GetId() == auction.GetCurrentPlayerId())
                        button.setText(topBet + "!");
                    else
                        button.setText((topBet + 10) + "?");

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Once the game is finished, any bet button opens the quit dialog
                            // and raises nothing.
                            if(finished) {
                                onBackPressed();
                                return;
                            }
                            // A false RaiseBet leaves the screen unchanged; if, after the raise,
                            // the clicked player is not the current one, NextPlayer is called
                            // before repainting.
                            if (auction.RaiseBet(player.GetId())) {
                                if (player.GetId() != auction.GetCurrentPlayerId()) {
                                    auction.NextPlayer();
                                }
                                updateAuctionButtons();
                            }
                        }
                    });

                    // Red marks a dropped player.
                    dropButtons[i].setBackgroundColor(
                            game.IsPlayerDropped(player.GetId()) ? Color.RED : Color.TRANSPARENT);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing or negative playerId is ignored, and a missing result counts as 0.
        if ((resultCode == RESULT_OK) && (requestCode == GET_RESULT)) {
            ThousandGame game = (ThousandGame) GamesManager.Instance().GetCurrentGame();
            int playerId = data.getIntExtra("playerId", -1);
            if(playerId < 0)
                return;
            int result = data.getIntExtra("result", 0);
            // A drop rewrites every player's round score from GetPoints: the dropping player keeps
            // GetPoints unchanged and everyone else gets GetPoints plus 60, so 140 becomes 200.
            // Each player's score button in the adapter is then disabled.
            if(data.getBooleanExtra("dropped", false)) { // drop
                game.GetRoundScores().Drop(playerId);
                for (Player p : game.GetPlayers()) {
                    int id = p.GetId();
                    int addition = playerId == id ? 0 : 60;
                    int newScore = game.GetPoints(id) + addition;
                    game.GetRoundScores().AddScore(id, newScore);
                    UpdateScoresViews(id, newScore);
                    ThousandScoreRowAdapter adapter = (ThousandScoreRowAdapter) scoresList.getAdapter();
                    if(adapter != null)
                        adapter.GetButton(id).setEnabled(false);
                }
            } else {
                // A normal result is stored as given for that player and written onto their
                // button.
                game.GetRoundScores().AddScore(playerId, result);
                UpdateScoresViews(playerId, result);
            }
        }
    }

    /**
     * Writes the number onto the adapter's button for the player; it does nothing without a
     * current game or adapter.
     */
    public void UpdateScoresViews(int playerId, int result) {
        ThousandGame game = (ThousandGame) GamesManager.Instance().GetCurrentGame();

        if(game == null)
            return;

        ThousandScoreRowAdapter adapter = (ThousandScoreRowAdapter) scoresList.getAdapter();
        if(adapter != null) {
            adapter.GetButton(playerId).setText("" + result);
        }
    }

    /**
     * Toasts each winner's name followed by the won string; finished becomes true only if the list
     * is non-empty and is never reset here.
     */
    private void endGame(List<Integer> playersWon) {
        for(int playerId : playersWon){
            Player player = GamesManager.Instance().GetPlayer(playerId);
            Toast.makeText(getApplicationContext(),
                    player.GetName() + getResources().getString(R.string.won), Toast.LENGTH_LONG).show();
            finished = true;
        }
    }

    /**
     * The back key, Finish and any bet button after the game is finished all lead to this dialog.
     */
    @Override
    public void onBackPressed() {
        final ThousandGame game = (ThousandGame) GamesManager.Instance().GetCurrentGame();
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.dialog_quit);
        dialog.setTitle(getResources().getString(R.string.leave_game));

        TextView title = (TextView) dialog.findViewById(R.id.quitDialogTitle);
        title.setText(getResources().getString(R.string.leave_game));

        final EditText saveName = (EditText) dialog.findViewById(R.id.quitDialogSaveName);
        // Prefilled with the name GamesManager gives for this game type; saving is on by default
        // and unticking it disables the name field.
        saveName.setText(GamesManager.Instance().GetGameName(getApplicationContext(), game.GetType()));

        final CheckBox doSave = (CheckBox) dialog.findViewById(R.id.quitDialogSave);
        doSave.setChecked(true);
        doSave.setText(getResources().getString(R.string.do_save_game));
        doSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveName.setEnabled(isChecked);
            }
        });


        Button ok = (Button) dialog.findViewById(R.id.quitDialogOK);
        ok.setText(getResources().getString(R.string.yes));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls onStop directly to release the sound player before saving. The toast
                // appears only when Save reports success, and the ad shows only if allowed and
                // already loaded before the activity finishes.
                dialog.dismiss();
                onStop();
                if (doSave.isChecked()) {
                    if (game.Save(saveName.getText().toString()))
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.game_saved), Toast.LENGTH_SHORT).show();
                }
                if (Utils.showAd() && mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
                finish();
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.quitDialogCancel);
        cancel.setText(getResources().getString(R.string.no));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
