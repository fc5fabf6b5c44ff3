/*
 * Runs one card game's screen, alternating between a bidding phase and a scoring phase. In
 * bidding, each player's bet button raises that player's bet on a tap and drops it on a long
 * press. The OK button freezes the bets, puts a new score row at the top of the score list and
 * starts a new round in the game. That row's confirm button in WistScoreRowAdapter later calls
 * SetIsAuction, which reopens bidding unless finished is set. The auction object, the isAuction
 * and finished flags, and the current game held by GamesManager are shared by all these handlers,
 * and a back press opens a quit dialog that can save the game.
 */
package com.dorbedor.player123;

import android.app.Dialog;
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

public class WistGameActivity extends DiceActivity
{
    /**
     * Created in onCreate, and created again lazily before any start if it is null; released in
     * onDestroy.
     */
    MediaPlayer soundPlayer;
    ListView playersList;
    ListView scoresList;
    DicesPlayersRowAdapter playersAdapter;
    /**
     * Holds a single row that is built from the whole player list.
     */
    ArrayList<DicesPlayersRow> playersRows;
    WistScoreRowAdapter scoreAdapter;
    /**
     * Newest row first, because AddNewScoreRow inserts at index 0.
     */
    ArrayList<ThousandScoreRow> scoreRows;
    /**
     * Four slots, one for each possible player; slots past the player count are hidden in
     * onCreate.
     */
    Button[] betButtons;
    ImageButton betResetButton;
    Button betOKButton;
    /**
     * Taken from the game in init and shared by the bet buttons, the reset button and
     * SetIsAuction.
     */
    WistGame.WistAuction auction;
    boolean initialized = false;
    /**
     * When true, bet buttons open the leave dialog, OK and reset stay disabled, and SetIsAuction
     * cannot reopen bidding.
     */
    boolean finished;
    /**
     * Scales between 95% and 120% of the view's size around its centre; timing and repeat are set
     * in onCreate.
     */
    Animation pulseAnimation = new ScaleAnimation(0.95f, 1.2f, 0.95f, 1.2f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    /**
     * Starts true, so a new screen opens in the bidding phase.
     */
    private boolean isAuction = true;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wist);
        // Requested early so an ad has time to load before the player quits.
        loadInterstitialAd();

        // Runs before the current game is read below.
        GamesManager.Instance().ReinitIO(getApplicationContext());
        playersList = (ListView) findViewById(R.id.wistPlayers);
        scoresList = (ListView) findViewById(R.id.wistScores);
        betButtons = new Button[4];
        betButtons[0] = (Button) findViewById(R.id.wistBetPlayer1);
        betButtons[1] = (Button) findViewById(R.id.wistBetPlayer2);
        betButtons[2] = (Button) findViewById(R.id.wistBetPlayer3);
        betButtons[3] = (Button) findViewById(R.id.wistBetPlayer4);
        betResetButton = (ImageButton) findViewById(R.id.wistBetReset);
        betResetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Redraws after the reset so the buttons show the cleared bets.
                auction.Reset();
                updateAuctionButtons();
            }
        });
        // One-second linear pulse that reverses forever, so the button grows and then shrinks
        // back.
        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setDuration(1000);
        pulseAnimation.setRepeatMode(Animation.REVERSE);

        final WistGame game = (WistGame) GamesManager.Instance().GetCurrentGame();
        // With three players, only index 3 is hidden; INVISIBLE keeps its space in the layout.
        for (int i = 0; i< 4; ++i)
            if (i >= game.GetPlayers().size())
                betButtons[i].setVisibility(View.INVISIBLE);

        betOKButton = (Button) findViewById(R.id.wistBetOK);
        betOKButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Locks bidding: each bet button shows its player's final bet on a dimmed player
                // colour (opacity 20), then the score row is added and the round starts.
                betOKButton.setEnabled(false);
                for (int i = 0; i< game.GetPlayers().size(); ++i)
                {
                    betButtons[i].setEnabled(false);
                    betButtons[i].setBackgroundColor(Utils.Opacitize(game.GetPlayers().get(i).GetColor(), 20));
                    betButtons[i].setTextColor(Color.WHITE);
                    betButtons[i].setText("" + auction.GetBetForPlayer(game.GetPlayers().get(i).GetId()));
                }
                AddNewScoreRow();
                game.StartNewRound();

                if (game.Settings.GetIsSound())
                {
                    // Guards against a player that is not yet created before playing the shuffle
                    // sound.
                    if (soundPlayer == null)
                        initSounds();
                    soundPlayer.start();
                }
            }
        });

        // Always false on a new instance, so init runs here before the auction field is used.
        if (!initialized)
        {
            init();
            initialized = true;
        }
        // Must follow init, because updateAuctionButtons reads the auction set there.
        updateAuctionButtons();
        scoresToListView();

        // Creates a fresh player on every onCreate, so the lazy checks above only matter if this
        // is skipped.
        initSounds();
    }

    private void init()
    {
        final WistGame game = (WistGame) GamesManager.Instance().GetCurrentGame();
        final ArrayList<Player> players = GamesManager.Instance().GetCurrentGame().GetPlayers();
        auction = game.GetAuction();
        playersRows = new ArrayList<DicesPlayersRow>();
        scoreRows = new ArrayList<ThousandScoreRow>();

        // A single players row built from the whole player list.
        playersRows.add(new DicesPlayersRow(players, this));
        playersAdapter = new DicesPlayersRowAdapter(this, R.layout.dices_row_players, playersRows);
        playersList.setAdapter(playersAdapter);
        // Replaced right away by scoresToListView in onCreate.
        scoreAdapter = new WistScoreRowAdapter(this, R.layout.thousand_score_row, scoreRows);
        scoresList.setAdapter(scoreAdapter);
    }

    private void initSounds()
    {
        soundPlayer = MediaPlayer.create(WistGameActivity.this, R.raw.cardshuffle);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (soundPlayer != null)
            soundPlayer.release();
    }

    public boolean IsFinished()
    {
        return finished;
    }

    public void Finish()
    {
        onBackPressed();
    }

    /**
     * A new adapter is built each time because the adapter copies the list into an array in its
     * constructor, so a changed list is not seen otherwise.
     */
    private void scoresToListView()
    {
        scoreAdapter = new WistScoreRowAdapter(this, R.layout.thousand_score_row, scoreRows);
        scoresList.setAdapter(scoreAdapter);
    }

    public void AddNewScoreRow()
    {
        // The same game is cast to ThousandGame here and to WistGame elsewhere, so it must be
        // usable as both.
        ThousandGame game = (ThousandGame) GamesManager.Instance().GetCurrentGame();
        scoreRows.add(0, new ThousandScoreRow(game.GetPlayers(), this));
        scoresToListView();
    }

    public boolean IsAuction()
    {
        return isAuction;
    }

    /**
     * Bidding opens only if value is true and the game is not finished; for example, value true
     * with finished false advances the auction and plays the sound, while finished true leaves
     * bidding closed.
     */
    public void SetIsAuction(boolean value)
    {
        isAuction = value && (!finished);
        if (isAuction)
        {
            auction.NextRound();
            if (((WistGame) GamesManager.Instance().GetCurrentGame()).Settings.GetIsSound())
            {
                if (soundPlayer == null)
                    initSounds();
                soundPlayer.start();
            }
        }
        updateAuctionButtons();
    }

    /**
     * In bidding, the check and undo icons are drawn normally and OK pulses, or both are grayed
     * and still when finished; outside bidding OK shows a grayed pause icon. Both buttons are
     * enabled only while bidding and not finished.
     */
    private void updateBetOKButton()
    {
        if (isAuction)
        {
            final WistGame game = (WistGame) GamesManager.Instance().GetCurrentGame();
            betOKButton.setBackground(Utils.Convert(this.getResources().getDrawable(R.drawable.ic_check_circle),
                    finished ? Utils.convertMode.grayedOut : Utils.convertMode.normal));
            betResetButton.setBackground(Utils.Convert(this.getResources().getDrawable(R.drawable.ic_undo),
                    finished ? Utils.convertMode.grayedOut : Utils.convertMode.normal));
            if (!finished)
                betOKButton.startAnimation(pulseAnimation);
            else
                betOKButton.clearAnimation();
        }
        else
        {
            betOKButton.setBackground(Utils.Convert(this.getResources().getDrawable(R.drawable.ic_pause_circle_outline), Utils.convertMode.grayedOut));
            betResetButton.setBackground(Utils.Convert(this.getResources().getDrawable(R.drawable.ic_undo), Utils.convertMode.grayedOut));
            betOKButton.clearAnimation();
        }
        betOKButton.setEnabled(isAuction && !finished);
        betResetButton.setEnabled(isAuction && !finished);
    }

    /**
     * Sets the OK and reset state first, then, while bidding, gives each player's button its
     * colour, its current bet and new listeners. Outside bidding, the buttons keep the locked look
     * set by OK.
     */
    private void updateAuctionButtons()
    {
        updateBetOKButton();
        WistGame game = (WistGame) GamesManager.Instance().GetCurrentGame();
        if ((game != null) && IsAuction())
        {
            for (int i = 0; i< game.GetPlayers().size(); ++i)
            {
                final Button button = betButtons[i];
                final Player player = game.GetPlayers().get(i);
                button.setBackgroundColor(player.GetColor());
                button.setEnabled(true);
                button.setText("" + auction.GetBetForPlayer(player.GetId()));
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // After the game ends, tapping a bet button opens the leave dialog and
                        // raises nothing.
                        if (finished)
                        {
                            onBackPressed();
                            return;
                        }
                        // Bets are keyed by player id, not by button index.
                        auction.RaiseBetForPlayer(player.GetId());
                    }
                });
                // Returning true consumes the long press, so no click follows it.
                button.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View view)
                    {
                        if (finished)
                        {
                            onBackPressed();
                            return true;
                        }
                        auction.DropBetForPlayer(player.GetId());
                        return true;
                    }
                });
            }
        }

    }

    /**
     * The dice filter does not apply to this game: setting it does nothing and getting it returns
     * null.
     */
    @Override
    void setFilter(DiceGame.filterDiceTable _filter) {
        ;
    }

    @Override
    DiceGame.filterDiceTable getFilter() {
        return null;
    }

    /**
     * Looks up the button the current adapter mapped for this player id and writes the new total
     * into it.
     */
    public void UpdateScoresViews(int playerId, int score)
    {
        WistGame game = (WistGame) GamesManager.Instance().GetCurrentGame();
        if (game != null)
        {
            WistScoreRowAdapter adapter = (WistScoreRowAdapter) scoresList.getAdapter();
            if (adapter != null)
                adapter.GetButton(playerId).setText(""+score);
        }
    }

    /**
     * Shows one toast for each winner; finished is set only if the list is not empty.
     */
    private void endGame(List<Integer> winners)
    {
        for (int winner: winners)
        {
            Player player = GamesManager.Instance().GetPlayer(winner);
            Toast.makeText(getApplicationContext(), player.GetName()+getResources().getString(R.string.won), Toast.LENGTH_LONG).show();
            finished = true;
        }
    }

    /**
     * Opens a quit dialog with the save box checked and the name field filled with the game type's
     * default name; unchecking the box disables the name field.
     */
    @Override
    public void onBackPressed()
    {
        // Cast to ThousandGame for GetType and Save.
        final ThousandGame game = (ThousandGame) GamesManager.Instance().GetCurrentGame();
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_quit);
        dialog.setTitle(getResources().getString(R.string.leave_game));
        TextView title = (TextView) dialog.findViewById(R.id.quitDialogTitle);
        title.setText(getResources().getString(R.string.leave_game));
        final EditText saveNameEdit = (EditText) dialog.findViewById(R.id.quitDialogSaveName);
        saveNameEdit.setText(GamesManager.Instance().GetGameName(getApplicationContext(), game.GetType()));
        final CheckBox saveCheckBox = (CheckBox) dialog.findViewById(R.id.quitDialogSave);
        saveCheckBox.setChecked(true);
        saveCheckBox.setText(getResources().getString(R.string.do_save_game));
        saveCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                saveNameEdit.setEnabled(b);
            }
        });
        Button button = (Button) dialog.findViewById(R.id.quitDialogOK);
        button.setText(getResources().getString(R.string.yes));
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Yes dismisses the dialog and saves if the box is checked, toasting only when
                // Save returns true; it then shows an ad if one is allowed and loaded, and closes
                // the activity.
                dialog.dismiss();
                onStop();
                if (saveCheckBox.isChecked())
                    if (game.Save(saveNameEdit.getText().toString()))
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.game_saved),Toast.LENGTH_SHORT).show();
                // If the ad has not loaded, the screen closes without one.
                if (Utils.showAd() && mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
                WistGameActivity.this.finish();
            }
        });
        // No only closes the dialog and keeps the game open.
        button = (Button) dialog.findViewById(R.id.quitDialogCancel);
        button.setText(getResources().getString(R.string.no));
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Creates the interstitial ad with the unit id from Utils.Ad and starts loading it; the
     * listener reloads it after each close so a later show has a fresh ad.
     */
    void loadInterstitialAd()
    {
        // Load an AD
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Utils.Ad());

        // Begin loading your interstitial.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Set an AdListener on the InterstitialAd.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) { }

            @Override
            public void onAdLeftApplication() { }

            @Override
            public void onAdOpened() { }

            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

}
