/*
 * Runs a two-player snooker scoreboard screen around the SnookerGame that GamesManager holds as
 * its current game. Each tap on a ball or foul button goes to game.Pot. The screen then refreshes
 * points left, the scores and which buttons are enabled, all read from the game's current cue.
 * Shared activity state is the game, two pending flags for the two-tap finish and repeat actions,
 * and an opening-shot flag that starts the frame and match timers on the first scoring pot of a
 * frame. Finishing a frame credits frames from the current scores, then either ends the match with
 * the controls disabled or starts a new frame. Back press opens a quit dialog that can save the
 * game and show an interstitial ad.
 */
package com.dorbedor.player123;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class SnookerGameActivity extends AppCompatActivity {

    LinearLayout gameLayout, cuesLayout, foulsLayout, playersLayout, scoreLayout, aheadBehindLayout, actionsLayout, foulLayout, freeBallLayout, foulButtonsLayout, takeRedBallLayout, breakLayout, dataLayout, buttonsLayout;
    TextView player1NameText, player2NameText, player1ScoreText, player2ScoreText, overallScoreText, aheadBehindText, pointsLeftText, redsLeftText, foulText, freeBallText, takeRedBallText, currentBreakText, topBreakText;
    Button redCueButton, yellowCueButton, greenCueButton, brownCueButton, blueCueButton, pinkCueButton, blackCueButton, freeBallButton, foul4Button, foul5Button, foul6Button, foul7Button;
    ImageView player1Image, player2Image;
    ImageButton switchPlayerButton, undoButton, finishFrameButton, repeatFrameButton;
    /**
     * The pending flags make finish and repeat need two taps in a row: the first tap arms the
     * flag, and every other action handler clears both. openingShot stays true until the first
     * scoring pot of a frame, and matchTimerStarted keeps the match timer from being started more
     * than once in this activity.
     */
    boolean repeatPending, finishPending, openingShot, matchTimerStarted;
    RunTimer player1Timer, player2Timer, frameTimer, matchTimer;

    /**
     * scoreCues holds the eight scoring buttons (seven colours plus free ball) and foulCues the
     * four foul buttons; updateCues and disableAll walk both lists.
     */
    ArrayList<CueView> scoreCues, foulCues;

    /**
     * Field initialisers run when the activity is constructed, before onCreate, so GamesManager
     * must already hold a current game, and it must be a SnookerGame or the cast throws during
     * construction.
     */
    final SnookerGame game = (SnookerGame)GamesManager.Instance().GetCurrentGame();
    final SnookerGameSettings gameSettings = (SnookerGameSettings)game.Settings;

    /**
     * Created by initSounds and released and nulled in onStop; the click handlers recreate them
     * lazily when they find them null, so the screen still plays sound after it returns from the
     * background.
     */
    MediaPlayer applauseSound, poolShotSound, bounceSound;

    final int transparentColor = Color.TRANSPARENT;

    private InterstitialAd mInterstitialAd;

    /**
     * Loads the first interstitial at start-up and, through onAdClosed, loads a new one after each
     * close, so an ad can be ready the next time the quit dialog is confirmed.
     */
    void initAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Utils.Ad());
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLeftApplication() {}
            public void onAdOpened() {}
            public void onAdLoaded() {}
            public void onAdFailedToLoad(int errorCode) {}
            @Override
            public void onAdClosed() { mInterstitialAd.loadAd(new AdRequest.Builder().build()); }
        });
    }

    /**
     * The layout must be set before the findViewById calls, and the two cue lists must exist
     * before the CueView objects are added, because each CueView attaches its click listener in
     * its constructor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snooker_game);
        initAds();
        GamesManager.Instance().ReinitIO(getApplicationContext());
        initSounds();

        scoreCues = new ArrayList<>();
        foulCues = new ArrayList<>();

        player1NameText = (TextView)findViewById(R.id.snookerPlayer1Name);
        player2NameText = (TextView)findViewById(R.id.snookerPlayer2Name);
        gameLayout = (LinearLayout)findViewById(R.id.snookerLayout);
        redCueButton = (Button)findViewById(R.id.snookerCueRed);
        yellowCueButton = (Button)findViewById(R.id.snookerCueYellow);
        greenCueButton = (Button)findViewById(R.id.snookerCueGreen);
        brownCueButton = (Button)findViewById(R.id.snookerCueBrown);
        blueCueButton = (Button)findViewById(R.id.snookerCueBlue);
        pinkCueButton = (Button)findViewById(R.id.snookerCuePink);
        blackCueButton = (Button)findViewById(R.id.snookerCueBlack);
        foul4Button = (Button)findViewById(R.id.snookerFoul4);
        foul5Button = (Button)findViewById(R.id.snookerFoul5);
        foul6Button = (Button)findViewById(R.id.snookerFoul6);
        foul7Button = (Button)findViewById(R.id.snookerFoul7);
        player1Image = (ImageView)findViewById(R.id.snookerPlayer1Image);
        player2Image = (ImageView)findViewById(R.id.snookerPlayer2Image);
        playersLayout = (LinearLayout)findViewById(R.id.snookerLayoutPlayers);
        scoreLayout = (LinearLayout)findViewById(R.id.snookerLayoutScore);
        cuesLayout = (LinearLayout)findViewById(R.id.snookerCuesLayout);
        aheadBehindLayout = (LinearLayout)findViewById(R.id.snookerAheadBehindLayout);
        foulsLayout = (LinearLayout)findViewById(R.id.snookerFoulsLayout);
        player1ScoreText = (TextView)findViewById(R.id.snookerPlayer1Score);
        player2ScoreText = (TextView)findViewById(R.id.snookerPlayer2Score);
        overallScoreText = (TextView)findViewById(R.id.snookerOverallScore);
        aheadBehindText = (TextView)findViewById(R.id.snookerAheadBehind);
        pointsLeftText = (TextView)findViewById(R.id.snookerPointsLeft);
        switchPlayerButton = (ImageButton)findViewById(R.id.snookerSwitchPlayer);
        redsLeftText = (TextView)findViewById(R.id.snookerRedsLeft);
        undoButton = (ImageButton)findViewById(R.id.snookerUndo);
        foulText = (TextView)findViewById(R.id.snookerFoul);
        freeBallButton = (Button)findViewById(R.id.snookerFreeBall);
        finishFrameButton = (ImageButton)findViewById(R.id.snookerFinishFrame);
        repeatFrameButton = (ImageButton)findViewById(R.id.snookerRepeatFrame);
        actionsLayout = (LinearLayout)findViewById(R.id.snookerActionsLayout);
        freeBallText = (TextView)findViewById(R.id.snookerFreeBallText);
        currentBreakText = (TextView)findViewById(R.id.snookerCurrentBreak);
        topBreakText = (TextView)findViewById(R.id.snookerTopBreak);
        foulLayout = (LinearLayout)findViewById(R.id.snookerFoulLayout);
        freeBallLayout = (LinearLayout)findViewById(R.id.snookerFreeBallLayout);
        foulButtonsLayout = (LinearLayout)findViewById(R.id.snookerFoulButtonsLayout);
        takeRedBallLayout = (LinearLayout)findViewById(R.id.snookerTakeRedBallLayout);
        breakLayout = (LinearLayout)findViewById(R.id.snookerBreakLayout);
        dataLayout = (LinearLayout)findViewById(R.id.snookerDataLayout);
        buttonsLayout = (LinearLayout)findViewById(R.id.snookerButtons);
        takeRedBallText = (TextView)findViewById(R.id.snookerTakeRedBallText);

        // Most backgrounds below are made transparent so the gradient that updateLayout puts on
        // gameLayout shows through the child views.
        topBreakText.setBackgroundColor(transparentColor);
        currentBreakText.setBackgroundColor(transparentColor);
        Utils.StayAwake(gameLayout);

        player1Image.setBackgroundColor(transparentColor);
        player2Image.setBackgroundColor(transparentColor);

        Utils.SetPlayerImage(getApplicationContext(), player1Image, game.GetFirstPlayer(), Utils.convertMode.normal);
        Utils.SetPlayerImage(getApplicationContext(), player2Image, game.GetSecondPlayer(), Utils.convertMode.normal);

        switchPlayerButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_loop_large), Utils.convertMode.normal));
        undoButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_undo_large), Utils.convertMode.normal));
        repeatFrameButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_refresh), Utils.convertMode.normal));
        redsLeftText.setBackgroundResource(R.drawable.cue_semired);
        playersLayout.setBackgroundColor(transparentColor);
        scoreLayout.setBackgroundColor(transparentColor);
        foulsLayout.setBackgroundColor(transparentColor);
        aheadBehindLayout.setBackgroundColor(transparentColor);
        cuesLayout.setBackgroundColor(transparentColor);
        actionsLayout.setBackgroundColor(transparentColor);
        player1ScoreText.setBackgroundColor(transparentColor);
        player2ScoreText.setBackgroundColor(transparentColor);
        overallScoreText.setBackgroundColor(transparentColor);
        aheadBehindText.setBackgroundColor(transparentColor);
        pointsLeftText.setBackgroundColor(transparentColor);
        foulText.setBackgroundColor(transparentColor);
        foulLayout.setBackgroundColor(transparentColor);
        freeBallLayout.setBackgroundColor(transparentColor);
        foulButtonsLayout.setBackgroundColor(transparentColor);
        takeRedBallLayout.setBackgroundColor(transparentColor);
        breakLayout.setBackgroundColor(transparentColor);
        dataLayout.setBackgroundColor(transparentColor);
        buttonsLayout.setBackgroundColor(transparentColor);
        freeBallText.setBackgroundColor(transparentColor);
        takeRedBallText.setBackgroundColor(transparentColor);
        takeRedBallText.setText(getResources().getString(R.string.remove_red));

        gameLayout.setKeepScreenOn(true);
        player1NameText.setText(game.GetFirstPlayer().GetName());
        player1NameText.setBackgroundColor(transparentColor);
        player2NameText.setText(game.GetSecondPlayer().GetName());
        player2NameText.setBackgroundColor(transparentColor);
        foulText.setText(getResources().getString(R.string.fouls));
        freeBallText.setText(getResources().getString(R.string.snooker_free_ball));

        // The scoring cues pass true, so their listeners call game.Pot with a scoring flag and
        // play the shot sound. The free-ball button starts with the semi-red drawable, which
        // Redraw replaces to match the current cue.
        scoreCues.add(new CueView(redCueButton, SnookerGame.cueType.red, true, R.drawable.cue_red, R.drawable.cue_white));
        scoreCues.add(new CueView(yellowCueButton, SnookerGame.cueType.yellow, true, R.drawable.cue_yellow, R.drawable.cue_white));
        scoreCues.add(new CueView(greenCueButton, SnookerGame.cueType.green, true, R.drawable.cue_green, R.drawable.cue_white));
        scoreCues.add(new CueView(brownCueButton, SnookerGame.cueType.brown, true, R.drawable.cue_brown, R.drawable.cue_white));
        scoreCues.add(new CueView(blueCueButton, SnookerGame.cueType.blue, true, R.drawable.cue_blue, R.drawable.cue_white));
        scoreCues.add(new CueView(pinkCueButton, SnookerGame.cueType.pink, true, R.drawable.cue_pink, R.drawable.cue_white));
        scoreCues.add(new CueView(blackCueButton, SnookerGame.cueType.black, true, R.drawable.cue_black, R.drawable.cue_white));
        scoreCues.add(new CueView(freeBallButton, SnookerGame.cueType.freeball, true, R.drawable.cue_semired, R.drawable.cue_white));

        // The foul buttons map to brown, blue, pink and black and pass false, so game.Pot gets the
        // foul flag and the bounce sound plays; both their drawables are white.
        foulCues.add(new CueView(foul4Button, SnookerGame.cueType.brown, false, R.drawable.cue_white, R.drawable.cue_white));
        foulCues.add(new CueView(foul5Button, SnookerGame.cueType.blue, false, R.drawable.cue_white, R.drawable.cue_white));
        foulCues.add(new CueView(foul6Button, SnookerGame.cueType.pink, false, R.drawable.cue_white, R.drawable.cue_white));
        foulCues.add(new CueView(foul7Button, SnookerGame.cueType.black, false, R.drawable.cue_white, R.drawable.cue_white));

        // SetFirstCue runs after the switch so the next player's cue state is reset before
        // updateAll redraws the gradient, scores and buttons.
        switchPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.SwitchPlayers();
                game.Snooker.SetFirstCue();
                updateAll();
            }
        });

        // Undo calls a full updateAll because the player, the scores and the current cue may all
        // change.
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.Undo();
                updateAll();
            }
        });

        // Tapping the reds counter calls TakeDownRed, then refreshes points, score and cues;
        // unlike updateAll it does not redraw the background gradient.
        redsLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.TakeDownRed();
                updatePointsLeft();
                updateScore();
                updateCues();
                repeatPending = false;
                finishPending = false;
            }
        });

        finishFrameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap only arms the action and shows a toast. Because any other handler
                // clears finishPending, the frame ends only on two finish taps in a row.
                if (!finishPending) {
                    finishPending = true;
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_again_to_finish_frame), Toast.LENGTH_SHORT).show();
                }
                else {
                    SnookerGame.SnookerPlayer player1 = game.GetFirstPlayer(), player2 = game.GetSecondPlayer();
                    // GetBestOfFrames gives the best-of count, and the frames needed to win are
                    // half of it plus one with integer division: best of 7 gives 7/2+1 = 4, best
                    // of 8 gives 8/2+1 = 5.
                    int framesToWin = gameSettings.GetBestOfFrames();
                    int player1Score = player1.GetCurrentScore(), player2Score = player2.GetCurrentScore();
                    // When the scores are equal neither branch runs and no frame is credited;
                    // updateScore disables this button whenever the two scores match.
                    if (player1Score > player2Score) {
                        player1.AddFrameWon();
                        player2.AddFrameLost();
                        // The == test fires on the exact frame that reaches the winning count;
                        // otherwise NewFrame starts the next frame.
                        if (player1.GetFramesWon() == (framesToWin / 2) + 1)
                            endGame(player1);
                        else
                            game.NewFrame();
                    }
                    else if (player2Score > player1Score) {
                        player2.AddFrameWon();
                        player1.AddFrameLost();
                        if (player2.GetFramesWon() == (framesToWin / 2) + 1)
                            endGame(player2);
                        else
                            game.NewFrame();
                    }
                    // resetScore runs in both outcomes, including after endGame, so the score
                    // texts are refreshed either way.
                    resetScore();
                    if (gameSettings.GetIsSound()) {
                        // The sounds can be null after onStop, so they are recreated before
                        // playing.
                        if (applauseSound == null)
                            initSounds();
                        applauseSound.start();
                    }
                    // Twice the leader's frames won minus one is compared with the best-of count.
                    // For best of 7, four frames won by one player gives 4*2-1 = 7, which skips
                    // NextPlayer and updateAll. updateAll would re-enable the cue buttons through
                    // Redraw.
                    if (Math.max(player1.GetFramesWon(), player2.GetFramesWon()) * 2 - 1 != framesToWin) {
                        game.NextPlayer();
                        updateAll();
                    }
                    game.commands.Clear();
                    resetTimers();
                }
            }
        });

        repeatFrameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap in a row restarts the frame with NewFrame without crediting either
                // player; updateAll then clears repeatPending.
                if (!repeatPending) {
                    repeatPending = true;
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_again_to_repeat_frame), Toast.LENGTH_SHORT).show();
                }
                else {
                    game.NewFrame();
                    resetScore();
                    updateAll();
                    resetTimers();
                }
            }
        });

        // The flags are set after the listeners are attached but before the first updateAll, so
        // the first scoring pot starts the frame and match timers.
        repeatPending = false;
        finishPending = false;
        openingShot = true;
        matchTimerStarted = false;
        // Each player timer is labelled with the player's name plus the since-last-pot text, and a
        // scoring pot switches which of the two runs.
        player1Timer = new RunTimer(getApplicationContext(), game.GetFirstPlayer().GetName() + " " + getResources().getString(R.string.since_last_pot), 120000L);
        player2Timer = new RunTimer(getApplicationContext(), game.GetSecondPlayer().GetName() + " " + getResources().getString(R.string.since_last_pot), 120000L);
        frameTimer = new RunTimer(getApplicationContext(), getResources().getString(R.string.frame_time), 300000L);
        matchTimer = new RunTimer(getApplicationContext(), getResources().getString(R.string.match_time), 600000L);
        // The first render, drawn from whatever state the game already holds, so a loaded game
        // shows its scores and enabled buttons at once.
        updateAll();
    }

    @Override
    protected void onStop() {
        // The three players are created together in initSounds, so the bounceSound null check
        // stands for all three. Nulling them lets the click handlers see that they need
        // recreating.
        super.onStop();
        if (bounceSound != null) {
            bounceSound.release();
            bounceSound = null;
            poolShotSound.release();
            poolShotSound = null;
            applauseSound.release();
            applauseSound = null;
        }
    }

    private void initSounds() {
        applauseSound = MediaPlayer.create(this, R.raw.applause);
        poolShotSound = MediaPlayer.create(this, R.raw.poolshot);
        bounceSound = MediaPlayer.create(this, R.raw.bounce);
    }

    private void updateAll() {
        updateLayout();
        updatePointsLeft();
        updateCues();
        updateScore();
        repeatPending = false;
        finishPending = false;
    }

    /**
     * Shows the winner, disables the board controls, stops the frame and player timers, and shows
     * the match time before stopping the match timer.
     */
    private void endGame(Player winner) {
        Toast.makeText(getApplicationContext(), winner.GetName() + " " + getResources().getString(R.string.won), Toast.LENGTH_LONG).show();
        disableAll();
        resetTimers();
        matchTimer.ShowCurrent();
        matchTimer.Stop();
    }

    /**
     * A frame ends here, so the next scoring pot starts the frame timer again.
     */
    private void resetTimers() {
        openingShot = true;
        player1Timer.Stop();
        player2Timer.Stop();
        frameTimer.Stop();
    }

    /**
     * Greys out every cue and foul button and disables switch, repeat, undo and the reds counter.
     * The finish button and back press are left to their own handling.
     */
    private void disableAll() {
        for (CueView cue : scoreCues)
            cue.Disable();
        for (CueView cue : foulCues)
            cue.Disable();
        switchPlayerButton.setEnabled(false);
        repeatFrameButton.setEnabled(false);
        undoButton.setEnabled(false);
        redsLeftText.setEnabled(false);
        resetTimers();
    }

    /**
     * Binds one Button to a cue type and to whether it scores or marks a foul; Redraw recomputes
     * its enabled state, background and text from game.Snooker.GetCurrentCue().
     */
    class CueView {
        private Button button;
        private SnookerGame.cueType cue;
        private int activeDrawable, inactiveDrawable;
        private boolean scoreCue;

        /**
         * The listener is built once from the final scoreCue and cue values, so later changes to
         * activeDrawable do not affect what a tap sends to game.Pot.
         */
        public CueView(Button b, SnookerGame.cueType c, boolean s, int aD, int iD) {
            button = b;
            cue = c;
            scoreCue = s;
            button.setOnClickListener(createOnClickListener(scoreCue, cue));
            activeDrawable = aD;
            inactiveDrawable = iD;
        }

        public void Disable() {
            button.setBackgroundResource(inactiveDrawable);
            button.setEnabled(false);
        }

        /**
         * The first background set here is provisional: score cues overwrite it below and foul
         * cues keep their inactive drawable. For the free-ball button, activeDrawable and the
         * label follow the current cue: current blue gives the semi-blue drawable and "5". Red,
         * not_red, end and any other value fall to the default, semi-red and "1".
         */
        public void Redraw() {
            button.setBackgroundResource(scoreCue ? activeDrawable : inactiveDrawable);
            SnookerGame.cueType currentCue = game.Snooker.GetCurrentCue();
            if (cue == SnookerGame.cueType.freeball) {
                switch (currentCue) {
                    case yellow: activeDrawable = R.drawable.cue_semiyellow; button.setText("2"); break;
                    case green: activeDrawable = R.drawable.cue_semigreen; button.setText("3"); break;
                    case brown: activeDrawable = R.drawable.cue_semibrown; button.setText("4"); break;
                    case blue: activeDrawable = R.drawable.cue_semiblue; button.setText("5"); break;
                    case pink: activeDrawable = R.drawable.cue_semipink; button.setText("6"); break;
                    case black: activeDrawable = R.drawable.cue_semiblack; button.setText("7"); break;
                    default: activeDrawable = R.drawable.cue_semired; button.setText("1"); break;
                }
            }
            if (scoreCue) {
                button.setTextColor(Color.WHITE);
                // any colour may be potted after a red; red stays available while reds remain
                boolean en = ((cue == currentCue) || (cue == SnookerGame.cueType.freeball) || ((cue == SnookerGame.cueType.black) && (currentCue == SnookerGame.cueType.end) && game.IsDraw()) || ((cue != SnookerGame.cueType.red) && (currentCue == SnookerGame.cueType.not_red))) || (cue == SnookerGame.cueType.red && currentCue == SnookerGame.cueType.not_red && game.Snooker.GetRedsLeft() > 0);
                // At end the free-ball button is the one case that overrides its otherwise
                // unconditional enabling.
                if (cue == SnookerGame.cueType.freeball && currentCue == SnookerGame.cueType.end)
                    en = false;
                button.setEnabled(en);
                // While a colour is due after a red, the red button shows semi-red whether or not
                // it is enabled; the others show their colour when enabled and white when not.
                if (cue == SnookerGame.cueType.red && currentCue == SnookerGame.cueType.not_red)
                    button.setBackgroundResource(R.drawable.cue_semired);
                else
                    button.setBackgroundResource(en ? activeDrawable : R.drawable.cue_white);
            }
            else {
                // Foul buttons are disabled by the current cue: foul 4 (brown) once the cue is
                // blue, pink, black or end; foul 5 (blue) from pink; foul 6 (pink) from black;
                // foul 7 (black) only at end. Example: current pink greys out foul 4 and foul 5
                // and leaves foul 6 and foul 7 enabled. For any earlier cue all four stay enabled.
                if ((((currentCue == SnookerGame.cueType.blue) || (currentCue == SnookerGame.cueType.pink) || (currentCue == SnookerGame.cueType.black) || (currentCue == SnookerGame.cueType.end)) && (cue == SnookerGame.cueType.brown))) {
                    button.setTextColor(Color.GRAY);
                    button.setEnabled(false);
                }
                else if ((((currentCue == SnookerGame.cueType.pink) || (currentCue == SnookerGame.cueType.black) || (currentCue == SnookerGame.cueType.end)) && (cue == SnookerGame.cueType.blue))) {
                    button.setTextColor(Color.GRAY);
                    button.setEnabled(false);
                }
                else if ((((currentCue == SnookerGame.cueType.black) || (currentCue == SnookerGame.cueType.end)) && (cue == SnookerGame.cueType.pink))) {
                    button.setTextColor(Color.GRAY);
                    button.setEnabled(false);
                }
                else if (currentCue == SnookerGame.cueType.end && cue == SnookerGame.cueType.black) {
                    button.setTextColor(Color.GRAY);
                    button.setEnabled(false);
                }
                else {
                    button.setTextColor(Color.BLACK);
                    button.setEnabled(true);
                }
            }
        }
    }

    /**
     * The game is updated first so that the sound choice, the timer switch and the refresh below
     * all read the state after the pot.
     */
    private View.OnClickListener createOnClickListener(final boolean s, final SnookerGame.cueType cue) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.Pot(cue, s);
                if (gameSettings.GetIsSound()) {
                    // Only poolShotSound is checked, but initSounds recreates all three players,
                    // so bounceSound is restored as well.
                    if (poolShotSound == null)
                        initSounds();
                    if (s)
                        poolShotSound.start();
                    else
                        bounceSound.start();
                }
                // Only scoring pots drive the timers; a foul tap changes the score display but
                // starts or switches no timer.
                if (s) {
                    // The first scoring pot of a frame starts frameTimer; the match timer starts
                    // on the first scoring pot after the activity is created.
                    if (openingShot) {
                        openingShot = false;
                        frameTimer.Start();
                        if (!matchTimerStarted) {
                            matchTimerStarted = true;
                            matchTimer.Start();
                        }
                    }
                    // The player index is read after game.Pot has run. Index 1 runs player2Timer,
                    // and index 0 runs player1Timer.
                    if (game.GetCurrentPlayerIndex() == 1) {
                        player2Timer.Start();
                        player1Timer.Stop();
                    }
                    else if (game.GetCurrentPlayerIndex() == 0) {
                        player1Timer.Start();
                        player2Timer.Stop();
                    }
                }
                // The background gradient is not redrawn here, so a change of current player after
                // a pot shows up only on the next updateAll.
                updatePointsLeft();
                updateScore();
                updateCues();
                repeatPending = false;
                finishPending = false;
            }
        };
    }

    /**
     * Used after a frame is finished or repeated, then refreshes the score texts.
     */
    private void resetScore() {
        game.GetFirstPlayer().ResetScore();
        game.GetSecondPlayer().ResetScore();
        updateScore();
    }

    /**
     * Ahead or behind is worded from the current player's side, and a tie counts as ahead.
     * Example: player 1 on 30 and player 2 on 45 shows "behind : 15" when index 0 is current and
     * "ahead : 15" when index 1 is current. The frame line reads "framesWon1 (bestOf) framesWon2",
     * and the break figures are those of the current player.
     */
    private void updateScore() {
        SnookerGame.SnookerPlayer player1 = game.GetFirstPlayer(), player2 = game.GetSecondPlayer();
        int player1Score = player1.GetCurrentScore(), player2Score = player2.GetCurrentScore();
        String aheadOrBehind = (player1Score >= player2Score) ? getResources().getString(R.string.ahead) : getResources().getString(R.string.behind);
        if (game.GetCurrentPlayerIndex() == 1)
            aheadOrBehind = (player2Score >= player1Score) ? getResources().getString(R.string.ahead) : getResources().getString(R.string.behind);
        aheadBehindText.setText(aheadOrBehind + " : " + Math.abs(player2Score - player1Score));
        player1ScoreText.setText(player1Score + "");
        player2ScoreText.setText(player2Score + "");
        overallScoreText.setText(player1.GetFramesWon() + " (" + gameSettings.GetBestOfFrames() + ") " + player2.GetFramesWon());
        SnookerGame.SnookerPlayer currentPlayer = (game.GetCurrentPlayerIndex() == 1) ? player2 : player1;
        currentBreakText.setText(getResources().getString(R.string.current_break) + ": " + currentPlayer.GetCurrentBreak());
        topBreakText.setText(getResources().getString(R.string.top_break) + ": " + currentPlayer.GetTopBreak());
        // Equal scores grey the finish button and disable it, which keeps a tied frame from being
        // finished; any difference enables it with a green icon.
        if (player1Score == player2Score) {
            finishFrameButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_check_circle), Utils.convertMode.normal));
            finishFrameButton.setEnabled(false);
        }
        else {
            finishFrameButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_check_circle), Color.GREEN));
            finishFrameButton.setEnabled(true);
        }
    }

    /**
     * redsLeftText ends up showing the number of reds left, and pointsLeftText shows the
     * points-left figure after the left label.
     */
    private void updatePointsLeft() {
        redsLeftText.setText(getResources().getString(R.string.left) + " : " + game.Snooker.GetPointsLeft());
        pointsLeftText.setText(getResources().getString(R.string.left) + " : " + game.Snooker.GetPointsLeft());
        redsLeftText.setText(game.Snooker.GetRedsLeft() + "");
    }

    /**
     * Redraws all twelve buttons; each Redraw reads the current cue from the game.
     */
    private void updateCues() {
        for (CueView cue : scoreCues)
            cue.Redraw();
        for (CueView cue : foulCues)
            cue.Redraw();
    }

    /**
     * With index 0 current, the current player's colour sits on the left and fades to the app
     * background. With any other index the gradient is reversed so the colour sits on the right.
     */
    private void updateLayout() {
        GradientDrawable newBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { game.GetCurrentPlayer().GetColor(), getResources().getColor(R.color.colorBackground) });
        if (game.GetCurrentPlayerIndex() != 0)
            newBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { getResources().getColor(R.color.colorBackground), game.GetCurrentPlayer().GetColor() });
        newBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gameLayout.setBackground(newBackground);
    }

    /**
     * Back press does not leave at once: a dialog asks first, and only its Yes button calls the
     * superclass back behaviour.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_quit);
        dialog.setTitle(getResources().getString(R.string.leave_game));
        TextView title = (TextView)dialog.findViewById(R.id.quitDialogTitle);
        title.setText(getResources().getString(R.string.leave_game));
        final EditText saveNameText = (EditText)dialog.findViewById(R.id.quitDialogSaveName);
        // The save name is pre-filled from the game type and the save box starts checked;
        // unchecking it disables the name field.
        saveNameText.setText(GamesManager.Instance().GetGameName(getApplicationContext(), game.GetType()));
        final CheckBox saveCheckBox = (CheckBox)dialog.findViewById(R.id.quitDialogSave);
        saveCheckBox.setChecked(true);
        saveCheckBox.setText(getResources().getString(R.string.do_save_game));
        saveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                saveNameText.setEnabled(checked);
            }
        });
        Button okButton = (Button)dialog.findViewById(R.id.quitDialogOK);
        okButton.setText(getResources().getString(R.string.yes));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The save toast appears only when the box is checked and game.Save returns true.
                // The ad is shown only when Utils.showAd() allows it and an ad has loaded. The
                // timers are stopped before the activity is left.
                if (saveCheckBox.isChecked() && game.Save(saveNameText.getText().toString()))
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.game_saved), Toast.LENGTH_SHORT).show();
                if (Utils.showAd() && mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
                resetTimers();
                matchTimer.Stop();
                SnookerGameActivity.super.onBackPressed();
            }
        });
        Button cancelButton = (Button)dialog.findViewById(R.id.quitDialogCancel);
        cancelButton.setText(getResources().getString(R.string.no));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
