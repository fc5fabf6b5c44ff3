/*
 * Runs a two-player chess clock screen: a tap on the board or the name label hands the turn to the
 * other player, stopping one ChessTime clock and starting the other, and a long press pauses.
 * Settings copied from the current ChessGame in onCreate decide whether the clocks count down from
 * a limit, count up to it, or stay untimed and only count moves. Each timed clock ticks once a
 * second on a Handler, and when a clock reaches its limit it sets finishedGame, after which every
 * tap opens the leave dialog. The flags firstStart, toBeContinued and continuation carry the start
 * and pause state between the listeners and the clocks.
 */
package com.dorbedor.player123;

import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

//class ChessGameActivity
//This class is the main part of the Chess game.
//It controls the turns and timing of the current game and allows pausing and continuation.
public class ChessGameActivity extends AppCompatActivity
{
    //properties of the activity
    private InterstitialAd mInterstitialAd;
    TextView player1TimeView, player2TimeView, playerNameView;
    LinearLayout boardLayout;
    ChessTime player1Timer, player2Timer;
    /**
     * Stays true until the first tap, which starts player 1's clock without calling NextPlayer.
     */
    boolean firstStart = true;
    /**
     * Set by ChessTime.CheckFinished when a clock reaches its limit; from then on both listeners
     * only call onBackPressed.
     */
    public boolean finishedGame = false;
    /**
     * Set by a long press so that the next tap resumes the same player instead of advancing the
     * turn.
     */
    private boolean toBeContinued;
    /**
     * True only during the tap that resumes from a pause; ChessTime.Stop reads it so an untimed
     * clock does not count the resume as a move.
     */
    private boolean continuation;
    boolean soundEnabled = false;
    MediaPlayer tickPlayer;
    /**
     * Copied from the settings in onCreate; if there is no current game they keep false, false and
     * 0, so both clocks become untimed move counters.
     */
    boolean countdown, timed;
    /**
     * Seconds: the start value when counting down and the end value when counting up (the settings
     * default is 15*60).
     */
    int timeLimit;

    //initialises the interstitial ad and reloads it after it is closed
    void initInterstitialAd()
    {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Utils.Ad());
        // The first ad is requested at creation so one may already be loaded when the leave dialog
        // checks isLoaded.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
            }

            @Override
            public void onAdOpened()
            {
            }

            @Override
            public void onAdLeftApplication()
            {
            }

            @Override
            public void onAdClosed()
            {
                // A fresh ad is requested after each close so a later leave can show one again.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    //main method of the activity
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chess_game);
        initInterstitialAd();

        // Rebinds the manager's IO to the application context before the settings getters below
        // read through GetIO.
        GamesManager.Instance().ReinitIO(getApplicationContext());

        //Initialise board
        boardLayout = (LinearLayout)findViewById(R.id.chessLayout);
        ChessGame currentGame = (ChessGame)GamesManager.Instance().GetCurrentGame();
        if( currentGame != null )
        {
            // The board starts in the colour of whichever player is current.
            boardLayout.setBackgroundColor(currentGame.GetCurrentPlayer().GetColor());
            countdown = currentGame.Settings.GetIsCountdown();
            timed = currentGame.Settings.GetIsTime();
            timeLimit = currentGame.Settings.GetTime();
            soundEnabled = currentGame.Settings.GetIsSound();
        }

        //Display correct texts
       player1TimeView = (TextView)findViewById(R.id.chessTimePlayer1);
        player2TimeView = (TextView)findViewById(R.id.chessTimePlayer2);
        playerNameView = (TextView)findViewById(R.id.chessPlayerName);
        // The label shows the start text until the first tap replaces it with a player name.
        playerNameView.setText(getString(R.string.start));
        // Board and label share the same listeners, so either can be tapped to switch turns.
        playerNameView.setOnClickListener(onClickListener);
        playerNameView.setOnLongClickListener(onLongClickListener);
        playerNameView.setBackgroundColor(Color.TRANSPARENT);

        //Create timers
        player1Timer = new ChessTime(player1TimeView, countdown, timed, timeLimit);
        player2Timer = new ChessTime(player2TimeView,  countdown, timed, timeLimit);
        boardLayout.setOnClickListener(onClickListener);
        boardLayout.setOnLongClickListener(onLongClickListener);

        //Keep the screen on while playing
        Utils.StayAwake(boardLayout);
        toBeContinued = false;
        // One sound player is created here and reused for every turn and released in onDestroy.
        tickPlayer = MediaPlayer.create(this, R.raw.tick);
    }

    //How Players interact with game
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            //The next player is displayed and the game switched to next player
            if( finishedGame )
            {
                onBackPressed();
            }
            else
            {
                ChessGame currentGame = (ChessGame)GamesManager.Instance().GetCurrentGame();
                if( currentGame != null )
                {
                    // Reset on every tap so that only a resuming tap marks itself as a
                    // continuation.
                    continuation = false;
                    // The name label is turned to 180 degrees while player index 1 moves and back
                    // to 0 for player index 0.
                    int rotation = 0;

                    // The first tap starts player 1's clock without advancing the turn, and ends
                    // a pause made before it.
                    if( firstStart )
                    {
                        player1Timer.Start();
                        firstStart = false;
                        toBeContinued = false;
                    }
                    else
                    {
                        // Example: player 0 moves, a long press pauses, then a tap flips
                        // toBeContinued back, sets continuation and keeps index 0, so player 2's
                        // clock stops without a counted move and player 1's clock starts again.
                        if (!toBeContinued)
                            currentGame.NextPlayer();
                        else
                        {
                            toBeContinued = !toBeContinued;
                            continuation = true;
                        }

                        // In untimed games Stop increments the count of the clock being stopped,
                        // so each hand-over adds a move to the player who just moved.
                        if( currentGame.GetCurrentPlayerIndex() == 0 )
                        {
                            player2Timer.Stop();
                            player1Timer.Start();
                        }
                        else
                        {
                            player1Timer.Stop();
                            player2Timer.Start();
                            rotation = 180;
                        }

                    }

                    boardLayout.setBackgroundColor(currentGame.GetCurrentPlayer().GetColor());
                    playerNameView.setText(currentGame.GetCurrentPlayer().GetName());
                    if (soundEnabled) tickPlayer.start();

                    // The rotation animates over 500 ms rather than snapping.
                    playerNameView.animate().rotation(rotation).setDuration(500).start();
                }
            }
        }
    };

    //Long click pauses the game
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            if( finishedGame )
            {
                onBackPressed();
            }
            else
            {
                // Only timed clocks are stopped here, because Stop on an untimed clock would add
                // to its move count.
                if (timed)
                {
                    player2Timer.Stop();
                    player1Timer.Stop();
                }

                toBeContinued = true;
                playerNameView.setText(getResources().getString(R.string.pause));
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
            return true;
        }
    };

    //Stops both clocks' ticks and frees the tick sound when the screen goes
    @Override
    protected void onDestroy()
    {
        // Each clock's tick task is stopped and its pending posts removed so nothing ticks after
        // the screen is gone.
        player1Timer.onStopThread();
        player2Timer.onStopThread();
        if (tickPlayer != null) tickPlayer.release();
        super.onDestroy();
    }

    //Dialog to user
    @Override
    public void onBackPressed()
    {
        // One listener serves both buttons; only the positive button leaves, any other choice just
        // closes the dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch(which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        // An ad is shown only when Utils.showAd allows it and one has finished
                        // loading.
                        if( Utils.showAd() && Utils.showAd() && mInterstitialAd.isLoaded() )
                            mInterstitialAd.show();
                        player1Timer.Stop();
                        player2Timer.Stop();
                        // The qualified super call runs the default back behaviour; calling
                        // onBackPressed here would reopen this dialog.
                        ChessGameActivity.super.onBackPressed();
                        break;
                    default:
                        break;
                }
            }
        };

        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.leave_game))
                .setPositiveButton(getResources().getString(R.string.yes), listener)
                .setNegativeButton(getResources().getString(R.string.no), listener).show();
    }

    //class ChessTime
    class ChessTime
    {
        //Variables and helper methods
        private Handler mHandler;
        /**
         * Its stoppableRun performs one tick and ends by calling CheckFinished.
         */
        private StoppableRunnable mTask;

        TextView display;
        /**
         * hours, minutes and seconds hold the shown time; moveCount is used only when the game is
         * untimed.
         */
        int hours, minutes, seconds, moveCount;
        boolean isCountdown;

        /**
         * Example: 3725 gives seconds 5, rest (3725-5)/60 = 62, minutes 2, hours (62-2)/60 = 1,
         * shown as 01 : 02 : 05.
         */
        private void secondsToHMS(int secondsTime)
        {
            this.seconds = (secondsTime % 60);
            int restTime = (secondsTime-this.seconds)/60;
            this.minutes = (restTime % 60);
            this.hours = (restTime-this.minutes)/60;
        }

        /**
         * Inverse of secondsToHMS; CheckFinished uses it to compare an upward count with
         * timeLimit.
         */
        private int HMStoSeconds()
        {
            return this.hours*60*60 + this.minutes*60 + this.seconds;
        }

        public ChessTime(TextView display, boolean isCountdown, boolean isTime, int timeLimit)
        {
            this.display = display;
            this.isCountdown = isCountdown;
            this.moveCount = 0;
            // A countdown starts at the limit; an upward count starts at zero.
            if (isCountdown)
            {
                this.secondsToHMS(timeLimit);
            }
            else
            {
                this.seconds = 0;
                this.minutes = 0;
                this.hours = 0;
            }
            this.toString();
            Redraw();

            // The Handler binds to the thread running the constructor, the UI thread in onCreate,
            // so ticks may update views.
            mHandler = new Handler();
            mTask = new StoppableRunnable()
            {
                @Override
                public void stoppableRun()
                {
                    if (isCountdown)
                    {
                        // Borrowing example: 01 : 00 : 00 minus one gives seconds -1 to 59,
                        // minutes -1 to 59, hours 0, so 00 : 59 : 59.
                        seconds--;
                        if (seconds == -1)
                        {
                            seconds = 59;
                            minutes--;
                            if (minutes==-1)
                            {
                                minutes = 59;
                                hours--;
                            }
                        }
                    }
                    else
                    {
                        // Carrying example: 00 : 59 : 59 plus one gives 01 : 00 : 00.
                        seconds++;
                        if (seconds == 60)
                        {
                            seconds = 0;
                            minutes++;
                            if (minutes==60)
                            {
                                minutes = 0;
                                hours++;
                            }
                        }
                    }
                    // Each tick ends here, so the next tick is scheduled only while the clock has
                    // not finished.
                    CheckFinished();
                }
            };
        }

        private void CheckFinished()
        {
            boolean finished = false;
            if (isCountdown)
            {
                if (hours == 0 && minutes == 0 && seconds == 0)
                    finished = true;
            }
            else
            {
                // Counting up ends when the total equals timeLimit exactly, e.g. 900 ends at 00 :
                // 15 : 00.
                if (HMStoSeconds() == timeLimit)
                    finished = true;
            }
            // Redrawn before the finish check so the final value is visible.
            Redraw();
            if (finished)
            {
                if (timed && soundEnabled)
                    for (int i = 0; i < 3; i++)
                        tickPlayer.start();

                playerNameView.setText(getString(R.string.finish));
                playerNameView.animate().rotation(360).setDuration(2000).start();
                finishedGame = true;
                onStopThread();
            }
            else
            {
                // Schedules the next tick one second later.
                onStartThread(1000);
            }
        }

        public void Start()
        {
            // Untimed clocks never tick; timed ones post the tick task with no delay.
            if (timed) onStartThread(0);
        }

        public void Stop()
        {
            if (timed)
            {
                onStopThread();
            }
            else
            {
                // A resuming tap stops a clock without adding a move.
                if (!continuation)
                    moveCount++;
                Redraw();
            }
        }

        private void Redraw()
        {
            if( display != null ) display.setText(this.toString());
        }

        private void onStopThread()
        {
            // Both steps are used: the task is marked stopped and its queued posts are removed.
            mTask.stop();
            mHandler.removeCallbacks(mTask);
        }

        private void onStartThread(long ms)
        {
            mHandler.postDelayed(mTask, ms);
        }

        @Override
        public String toString()
        {
            // The display mode follows the activity's timed flag, not the clock's own fields.
            String result;
            if (timed)
            {
                //Chess clock is timed, so writing time to display
                String hourN, minN, secN;
                // Each part below 10 gets a leading zero, e.g. 9 becomes "09"; larger values are
                // written as they are.
                if (this.hours < 10) hourN = "0"+hours; else hourN = "" + this.hours;
                if (this.minutes < 10) minN = "0"+minutes; else minN = "" + this.minutes;
                if (this.seconds < 10) secN = "0"+seconds; else secN = "" + this.seconds;
                result = hourN+" : "+minN+" : "+secN;
            }
            else
            {
                //In untimed games the number of moves is counted
                result = ""+this.moveCount;
            }
            return result;
        }
    }
}
