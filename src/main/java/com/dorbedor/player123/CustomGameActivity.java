/*
 * Runs the turn screen of a custom game. The current player's picture, or their name if there is
 * no picture, swings on screen, and play moves through the player list in forward or reversed
 * order. setPlayer shows a player and restarts the swing and the turn clock, and nextPlayer and
 * prevPlayer wrap the index before calling it. In a timed game each half swing of the endless
 * back-and-forth rotation is one tick, and the turn passes by itself when the ticks run out. A
 * single tap passes the turn, a double tap pauses, a long press steps back and the corner button
 * flips direction; leaving asks for confirmation and may show an interstitial ad.
 */
package com.dorbedor.player123;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CustomGameActivity extends AppCompatActivity {

    /**
     * Built and loaded in setupAds, and shown only from the confirmed-exit branch of
     * onBackPressed.
     */
    private InterstitialAd mInterstitialAd;

    ArrayList<Player> players;
    /**
     * Index into players that only nextPlayer and prevPlayer move, and both wrap it at either end.
     */
    int currentPlayerIndex = 0;
    /**
     * Taken once in onCreate; the wrap-around in nextPlayer and prevPlayer relies on it matching
     * players.size().
     */
    int playerCount;

    RelativeLayout gameLayout;

    ImageButton playerButton;
    ImageButton playerImageButton;
    TextView playerNameView;
    ImageButton refreshButton;

    /**
     * Ticks per turn. It stays 30 in untimed games, which makes getDuration give 2000 ms per
     * swing.
     */
    int timeLimit = 30;
    boolean isTimed;

    /**
     * Starting value only: setPlayer overwrites it with getDuration before the first swing runs.
     */
    int animationDuration = 1900; // miliseconds
    /**
     * Ticks left in the current turn. setPlayer resets it, and each animation repeat in a timed
     * game takes one away.
     */
    int remainingTime = 0;

    /**
     * Toggled by the refresh button. It picks prevPlayer or nextPlayer for timeouts and single
     * taps, but not for long presses.
     */
    boolean reversed = false;

    /**
     * Both players become null after onStop releases them, and the code recreates them lazily
     * before use.
     */
    MediaPlayer tickSound;
    MediaPlayer swishSound;

    PausableAnimation spinAnimation;

    /**
     * These initializers run when the activity object is constructed, before onCreate calls
     * ReinitIO. GetCurrentGame() must return a CustomGame here, and isSoundOn is read only once
     * for the life of this screen.
     */
    final CustomGame game = (CustomGame)GamesManager.Instance().GetCurrentGame();
    final CustomGameSettings settings = game.Settings;
    final boolean isSoundOn = settings.GetIsSound();

    void setupAds()
    {
        // Create an ad.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Utils.Ad());

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequest);


        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // A new ad loads after each close because the exit branch checks isLoaded() before
                // showing one.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        setupAds();

        GamesManager.Instance().ReinitIO(getApplicationContext());

        initSounds();
        isTimed = settings.GetIsTime();

        // Only a timed game replaces the default of 30 with the stored turn length.
        if (isTimed) {
            timeLimit = settings.GetTime();
            remainingTime = timeLimit;
            animationDuration = getDuration(remainingTime);
        }

        // Rotates from -5 to 5 degrees about the view's centre. With infinite REVERSE repeats the
        // view swings back and forth, and each leg fires onAnimationRepeat once.
        spinAnimation = new PausableAnimation(-5, 5, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setDuration(animationDuration);
        spinAnimation.setRepeatMode(Animation.REVERSE);

        spinAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The endless swing ends only when setPlayer clears it from the view it hides:
                // that is no tick, so the new turn keeps its full time.
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // A repeat that arrives while paused must not cost the turn a tick.
                if (spinAnimation.isPaused())
                    return;
                if (isTimed) {
                    // onStop may have released and cleared the sounds while the animation kept its
                    // listener.
                    if (tickSound == null)
                        initSounds();

                    if(isSoundOn)
                        tickSound.start();

                    remainingTime--;

                    // With a limit of 30, the turn passes after 30 legs of the swing, in the
                    // direction the refresh button currently shows.
                    if (remainingTime == 0) {
                        if (!reversed)
                            nextPlayer();
                        else
                            prevPlayer();
                    }

                    // After a pass, setPlayer has already reset remainingTime, so this gives the
                    // full duration. Otherwise the swing quickens as ticks run out: with a limit
                    // of 30 and 15 left, 15*10/29 = 5, and 5*200 = 1000 ms.
                    spinAnimation.setDuration(getDuration(remainingTime));
                }
            }
        });

        gameLayout = (RelativeLayout)findViewById(R.id.customGameLayout);

        refreshButton = new ImageButton(this);

        refreshButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_refresh), Utils.convertMode.normal));
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reversed = !reversed;
                // Mirrors the icon so the button shows which way turns currently go.
                refreshButton.setScaleX(reversed? -1: 1);
            }
        });

        // Size and margins are in pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200,200);
        params.leftMargin = 20;
        params.bottomMargin = 20;

        gameLayout.addView(refreshButton, params);

        playerButton = (ImageButton)findViewById(R.id.gamePlayer);
        // All three player views share the same listeners, so a tap or long press anywhere on the
        // player area acts the same.
        playerButton.setOnClickListener(onClickListener);
        playerButton.setOnLongClickListener(onLongClickListener);
        Utils.StayAwake(playerButton);

        playerImageButton = (ImageButton)findViewById(R.id.currentPlayerImage);
        playerImageButton.setOnClickListener(onClickListener);
        playerImageButton.setOnLongClickListener(onLongClickListener);

        playerNameView = (TextView)findViewById(R.id.currentPlayerName);
        playerNameView.setOnClickListener(onClickListener);
        playerNameView.setOnLongClickListener(onLongClickListener);

        players = GamesManager.Instance().GetCurrentGame().GetPlayers();
        // The list must not be empty, because the first player is fetched by index 0 just below.
        playerCount = players.size();

        setPlayer(players.get(currentPlayerIndex));

        String hint = getResources().getString(R.string.start);
        Toast.makeText(getApplicationContext(),hint,Toast.LENGTH_SHORT).show();

        // setPlayer raises the player views, so the refresh button is raised again afterwards to
        // stay clickable.
        refreshButton.bringToFront();
    }

    /**
     * Both sounds are always created together, which lets onStop test only tickSound before
     * releasing both.
     */
    private void initSounds()
    {
        tickSound = MediaPlayer.create(this, R.raw.tick);
        swishSound = MediaPlayer.create(this, R.raw.swishdown);
    }

    /**
     * Colours the three player views, restarts the turn clock, gives the swing to the image or the
     * name, and plays the swish sound.
     */
    private void setPlayer(Player player)
    {
        playerButton.setBackgroundColor(player.GetColor() );
        playerNameView.setBackgroundColor(player.GetColor());
        playerNameView.setText(player.GetName());

        playerImageButton.setBackgroundColor(player.GetColor());

        // Every turn starts with the full limit, whether the last one timed out or was passed by a
        // tap.
        remainingTime = timeLimit;
        animationDuration = getDuration(remainingTime);
        spinAnimation.setDuration(animationDuration);

        // A player with no image path is shown by name.
        if (player.GetImagePath() == null || player.GetImagePath() == "") {
            playerImageButton.setImageBitmap(null);
            playerImageButton.clearAnimation();
            playerImageButton.setVisibility(View.INVISIBLE);

            playerNameView.setVisibility(View.VISIBLE);
            playerNameView.bringToFront();
            playerNameView.startAnimation(spinAnimation);
        }
        else {
            playerImageButton.setVisibility(View.VISIBLE);
            playerImageButton.bringToFront();

            Bitmap bitmap = null;
            try
            {
                // A missing file throws FileNotFoundException, which is an IOException, so it
                // lands in the catch with bitmap still null.
                FileInputStream stream = new FileInputStream(new File(player.GetImagePath()));
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            playerImageButton.setImageBitmap(bitmap);

            // A failed decode also leaves bitmap null and falls back to the name. Only one view
            // carries the swing, and clearAnimation stops it on the view being hidden.
            if (bitmap != null) {
                playerNameView.clearAnimation();
                playerNameView.setVisibility(View.INVISIBLE);

                playerImageButton.setVisibility(View.VISIBLE);
                playerImageButton.bringToFront();
                playerImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                playerImageButton.startAnimation(spinAnimation);

            } else {
                playerImageButton.clearAnimation();
                playerImageButton.setVisibility(View.INVISIBLE);

                playerNameView.setVisibility(View.VISIBLE);
                playerNameView.bringToFront();
                playerNameView.startAnimation(spinAnimation);
            }

        }

        // The bringToFront calls above place the player views over the refresh button, so it is
        // raised again here.
        refreshButton.bringToFront();

        // Sounds are recreated here if the activity returned after onStop released them.
        if(swishSound == null)
            initSounds();

        if(isSoundOn)
            swishSound.start();
    }

    /**
     * Wraps backwards: with 4 players, index 0 goes to 3.
     */
    private void prevPlayer()
    {
        if(currentPlayerIndex == 0)
            currentPlayerIndex = playerCount - 1;
        else
            currentPlayerIndex--;

        setPlayer(players.get(currentPlayerIndex));

    }

    private void nextPlayer()
    {
        // Wraps forwards: with 4 players, index 3 goes to 0.
        if(currentPlayerIndex == playerCount - 1)
            currentPlayerIndex = 0;
        else
            currentPlayerIndex++;

        setPlayer(players.get(currentPlayerIndex));
    }

    private void pausePlayer()
    {
        // Freezes the swing at its current angle; see PausableAnimation.
        spinAnimation.pause();
    }

    private void restorePlayer()
    {
        spinAnimation.resume();
    }

    /**
     * Integer arithmetic, evaluated left to right, so results come in steps of 200 ms. With a
     * limit of 30: time 30 gives 300/29 = 10, so 2000 ms; time 1 gives 10/29 = 0, so 0 ms. The
     * max() keeps a limit of 1 from dividing by zero.
     */
    private int getDuration(int time)
    {
        return time * 10 / Math.max(timeLimit - 1, 1) * 200;
    }

    /**
     * Tells a single tap from a double tap using a 200 ms window opened by the first tap.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        private Handler handler;
        private boolean canBeDblClick = false;
        // Runs 200 ms after the first tap and acts on whether a second tap arrived in the
        // meantime.
        Runnable clickTask = new Runnable() {
            @Override
            public void run() {
                // Still true here means no second tap came, so this was a single tap.
                if(canBeDblClick)
                {
                    if(spinAnimation.isPaused())
                    {
                        String hint = getResources().getString(R.string.play);
                        Toast.makeText(getApplicationContext(), hint, Toast.LENGTH_SHORT).show();
                        restorePlayer();
                    }
                    else
                    {
                        if (reversed)
                            prevPlayer();
                        else
                            nextPlayer();
                    }
                }
                else
                {
                    // A second tap cleared the flag, so this was a double tap and the swing
                    // pauses.
                    String hint = getResources().getString(R.string.pause);
                    Toast.makeText(getApplicationContext(), hint, Toast.LENGTH_SHORT).show();
                    pausePlayer();
                }

                // Cleared so the next tap starts a new gesture.
                canBeDblClick = false;
            }
        };

        @Override
        public void onClick(View view) {

            // Any tap while paused resumes at once and drops a pending click task.
            if(spinAnimation.isPaused()) {
                if (handler != null) {
                    handler.removeCallbacks(clickTask);
                    handler = null;
                }
                restorePlayer();
                return;
            }

            // The first tap schedules clickTask; a second tap inside the window only clears the
            // flag, which clickTask reads as a double tap.
            if (!canBeDblClick) {
                handler = new Handler();
                handler.postDelayed(clickTask, 200);
                canBeDblClick = true;
            } else {
                canBeDblClick = false;
            }
        }
    };

    /**
     * Always steps back, whatever the reversed setting. Returning true consumes the long press, so
     * no click is also handled for it.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View view) {
            prevPlayer();
            return true;
        }
    };

    @Override
    protected void onStop() {
        super.onStop();

        // initSounds creates both players together, so testing tickSound alone covers swishSound
        // as well.
        if(tickSound != null)
        {
            tickSound.release();
            swishSound.release();
            tickSound = null;
            swishSound = null;
        }
    }

    @Override
    public void onBackPressed(){
        // Only the positive button leaves the game; the negative button does nothing and the
        // dialog simply closes.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case AlertDialog.BUTTON_POSITIVE:
                        // The ad is shown only when Utils.showAd() returns true and an ad has
                        // finished loading; the screen closes either way.
                        if (Utils.showAd() && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                        // Calls the inherited back handling directly to close the screen; calling
                        // this override again would only reopen the dialog.
                        CustomGameActivity.super.onBackPressed();
                        break;
                    default :
                        break;
                }
            }
        };

        String dialogText = getResources().getString(R.string.leave_game);
        String yes = getResources().getString(R.string.yes);
        String no = getResources().getString(R.string.no);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(dialogText).setPositiveButton(yes, dialogClickListener)
                .setNegativeButton(no, dialogClickListener).show();
    }

    /**
     * A rotation that pauses by moving its start time forward, so the elapsed time, and with it
     * the angle, stays fixed while paused.
     */
    public class PausableAnimation extends RotateAnimation
    {
        /**
         * Zero means the elapsed time has not been captured since the last pause() call.
         */
        private long mElapsedAtPause = 0;

        private boolean mPaused = false;

        public PausableAnimation(float fromDegrees, float toDegrees,
                                 int pivotXType, float pivotXValue, int pivotYType,
                                 float pivotYValue) {
            super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType,
                    pivotYValue);
        }

        public boolean isPaused()
        {
            return mPaused;
        }

        @Override
        public boolean getTransformation(long currentTime, Transformation outTransformation) {
            // The first frame after pause() records how far the animation had run.
            if(mPaused && mElapsedAtPause == 0) {
                mElapsedAtPause = currentTime - getStartTime();
            }
            // Each paused frame moves the start time up, keeping the elapsed time constant. For
            // example, if it started at 1000 and paused at 1600, elapsed is 600, and the frame at
            // 1700 sets the start to 1100. After resume() the animation continues from that angle.
            if(mPaused)
                setStartTime(currentTime - mElapsedAtPause);
            return super.getTransformation(currentTime, outTransformation);
        }

        public void pause() {
            // Cleared so the next frame captures the elapsed time afresh.
            mElapsedAtPause = 0;
            mPaused = true;
        }

        public void resume() {
            mPaused = false;
        }
    };
}
