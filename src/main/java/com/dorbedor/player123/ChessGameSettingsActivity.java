/*
 * Lets the user edit the current chess game's settings: sound, whether the game is timed,
 * countdown or upward counting, and the time limit that the clock screen reads as seconds. Values
 * are read from the game's settings into fields, changed by buttons, and written back only when OK
 * is pressed, while cancel finishes with RESULT_CANCELED and stores nothing. The plus and minus
 * buttons change the number by one on a quick tap and repeat with growing steps while held.
 * updateButtons redraws the icons and enables the time controls only while timing is on.
 */
package com.dorbedor.player123;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

//class ChessGameSettingsActivity
//This class is responsible for the settings screen of the chess game and ensuring the settings are stored.
public class ChessGameSettingsActivity extends AppCompatActivity
{
    //properties
    ImageButton timeToggleButton, countdownButton, minusButton, plusButton, soundButton, okButton, cancelButton;
    /**
     * The number shown here is what OK saves; the plus and minus handlers change only this text,
     * not timeValue.
     */
    TextView timeText;
    int timeValue;
    /**
     * Working copies; the stored settings change only when OK is pressed.
     */
    boolean soundEnabled, timeEnabled, countdownEnabled;

    //main method
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chess_game_settings);

        // Rebinds the manager's IO to the application context before the settings are read.
        GamesManager.Instance().ReinitIO(getApplicationContext());

        ChessGame currentGame = (ChessGame)GamesManager.Instance().GetCurrentGame();
        // Without a current game the method returns before any button is found or given a
        // listener.
        if( currentGame == null ) return;

        soundEnabled = currentGame.Settings.GetIsSound();
        timeEnabled = currentGame.Settings.GetIsTime();
        timeValue = currentGame.Settings.GetTime();
        countdownEnabled = currentGame.Settings.GetIsCountdown();

        //Initialise the buttons and their rendering
        soundButton = (ImageButton)findViewById(R.id.chessSettingsIsSound);
        // The icon reflects the current state; each click flips the flag and redraws it.
        soundButton.setBackground(Utils.Convert(getResources().getDrawable(soundEnabled ? R.drawable.ic_volume_up : R.drawable.ic_volume_off), Utils.convertMode.normal));
        soundButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                soundEnabled = !soundEnabled;
                soundButton.setBackground(Utils.Convert(getResources().getDrawable(soundEnabled ? R.drawable.ic_volume_up : R.drawable.ic_volume_off), Utils.convertMode.normal));
            }
        });

        //time adjusting settings
        timeToggleButton = (ImageButton) findViewById(R.id.chessSettingsIsTime);
        timeToggleButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                timeEnabled = !timeEnabled;
                // updateButtons enables or greys out the time controls to match the new state.
                updateButtons();
            }
        });

        //countdown buttons
        countdownButton = (ImageButton)findViewById(R.id.chessSettingsIsCountdown);
        countdownButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                countdownEnabled = !countdownEnabled;
                // The countdown icon is redrawn by updateButtons.
                updateButtons();
            }
        });

        //initialisation of buttons and rendering
        okButton = (ImageButton)findViewById(R.id.chessSettingsOK);
        okButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_check), Utils.convertMode.normal));
        okButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                currentGame.Settings.SetIsTime(timeEnabled);
                currentGame.Settings.SetIsSound(soundEnabled);
                // Parses the displayed value because holding plus or minus changes only the text.
                timeValue = Integer.parseInt(timeText.getText().toString());
                currentGame.Settings.SetTime(timeValue);
                currentGame.Settings.SetIsCountdown(countdownEnabled);

                // finish is called without setResult here, unlike cancel.
                finish();
            }
        });

        //cancel button if wrong value picked
        cancelButton = (ImageButton)findViewById(R.id.chessSettingsCancel);
        cancelButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_back), Utils.convertMode.normal));
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Nothing is written to the settings on cancel.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        //Time buttons
        timeText = (TextView)findViewById(R.id.chessSettingsTime);
        // Shows the stored time before any plus or minus press.
        timeText.setText(timeValue+"");

        minusButton = (ImageButton) findViewById(R.id.chessSettingsTimeMinus);
        plusButton  = (ImageButton) findViewById(R.id.chessSettingsTimePlus);

        //time minus button is being controlled
        minusButton.setOnTouchListener(new View.OnTouchListener()
        {
            // handler is non-null while a hold is active; count numbers the repeats, and
            // actionPerformed tells a hold from a tap.
            private Handler handler;
            private int delay = 500;
            private int count = 0;
            private boolean actionPerformed = false;

            Runnable repeatTask = new Runnable()
            {
                public void run()
                {
                   // Schedule: repeats 1 to 3 subtract 1 every 500 ms; 4 to 7 subtract 1 every 200
                   // ms; 8 to 12 round up to a multiple of 5 then subtract 10; after 12 subtract
                   // 30; the delay stays 200 ms until release.
                   count++;
                   actionPerformed = true;
                   int time = Integer.parseInt(timeText.getText().toString());

                   //minimum reached, stop repeating
                   if (time == 1)
                   {
                       return;
                   }
                   else
                   {
                       //If time value is below the minimum
                       if (time < 1)
                       {
                           timeText.setText(Integer.toString(1));
                           return;
                       }
                   }

                    if( count > 3 && count <= 7 )
                    {
                        delay = 200;
                        time--;
                    }
                    else if( count > 7 && count <= 12 )
                    {
                        // Example: 23 rounds to 25, giving 15; from 8 it rounds to 10, gives 0,
                        // and the next line clamps it to 1.
                        time = roundTo5(time) - 10;
                        time = time >= 1 ? time : 1;
                    }
                    else if( count > 12)
                    {
                        time -= 30;
                        // Example: 20 minus 30 gives -10, clamped to 1, after which the next
                        // repeat returns without rescheduling.
                        time = time >= 1 ? time : 1;
                    }
                    else
                    {
                        time--;
                    }

                    timeText.setText(Integer.toString(time));
                    // Reschedules itself, so repeats continue until release or until the value
                    // reaches 1.
                    handler.postDelayed(this, delay);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        // A further press while a hold is active is ignored.
                        if( handler != null ) return true;
                        handler = new Handler();
                        // The first repeat waits 500 ms, so a short tap never triggers it.
                        handler.postDelayed(repeatTask, 500);
                        break;
                    }
                    // A cancelled press ends the hold like a release, but is no tap.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
                        // A plain tap subtracts one but never goes below 1; at 1 the value stays
                        // 1.
                        if( !actionPerformed && event.getAction() == MotionEvent.ACTION_UP )
                        {
                            int time = Integer.parseInt(timeText.getText().toString()) - 1;
                            if (time >= 1) timeText.setText(Integer.toString(time));
                        }

                        // Clears the hold state so the next press starts the schedule from the
                        // beginning.
                        if( handler == null ) return true;
                        handler.removeCallbacks(repeatTask);
                        handler = null;
                        delay = 500;
                        count = 0;
                        actionPerformed = false;
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });

        //Time plus button is being controlled
        plusButton.setOnTouchListener(new View.OnTouchListener()
        {
            private Handler handler;
            private int delay = 500;
            private int count = 0;
            private boolean actionPerformed = false;

            Runnable repeatTask = new Runnable()
            {
                public void run()
                {
                    count++;
                    actionPerformed = true;
                    int time = Integer.parseInt(timeText.getText().toString());
                    // Same schedule as the minus button with no upper bound; example at repeat 8:
                    // 23 rounds to 25 and becomes 35.
                    if( count > 3 && count <= 7 )
                    {
                        delay = 200;
                        time++;
                    }
                    else if( count > 7 && count <= 12 )
                    {
                        time = roundTo5(time) + 10;
                    }
                    else if( count > 12)
                    {
                        time += 30;
                    }
                    else
                    {
                        time++;
                    }

                    timeText.setText(Integer.toString(time));
                    handler.postDelayed(this, delay);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        if( handler != null ) return true;
                        handler = new Handler();
                        handler.postDelayed(repeatTask, 500);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
                        if( !actionPerformed && event.getAction() == MotionEvent.ACTION_UP )
                        {
                            // A plain tap adds exactly one.
                            int time = Integer.parseInt(timeText.getText().toString()) + 1;
                            timeText.setText(Integer.toString(time));
                        }

                        // Clears the hold state so the next press starts the schedule from the
                        // beginning.
                        if( handler == null ) return true;
                        handler.removeCallbacks(repeatTask);
                        handler = null;
                        delay = 500;
                        count = 0;
                        actionPerformed = false;
                        break;
                    }
                }
                return false;
            }
        });

        //updating of buttons
        updateButtons();
    }

    //rounds up to the next multiple of 5
    final int roundTo5(int num)
    {
        // Examples: 23 becomes 25 and 25 stays; a negative input gives a remainder of zero or
        // below, so it returns unchanged.
        int i = num%5;
        if (i>0) num += (5-i);
        return num;
    }

    //updating of the time related buttons - timer and countdown
    private void updateButtons()
    {
        // Timing on enables plus, minus and the value with normal icons; off disables them and
        // greys their icons.
        if( timeEnabled )
        {
            plusButton.setEnabled(true);
            minusButton.setEnabled(true);
            timeText.setEnabled(true);
            minusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_remove_circle_outline), Utils.convertMode.normal));
            plusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_add_circle_outline), Utils.convertMode.normal));
            timeToggleButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_alarm), Utils.convertMode.normal));
        }
        else
        {
            plusButton.setEnabled(false);
            minusButton.setEnabled(false);
            timeText.setEnabled(false);
            minusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_remove_circle_outline), Utils.convertMode.grayedOut));
            plusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_add_circle_outline), Utils.convertMode.grayedOut));
            timeToggleButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_alarm_off), Utils.convertMode.normal));

        }

        // The countdown button works only while timed; its icon shows countdown or upward counting
        // and is greyed when untimed.
        countdownButton.setEnabled(timeEnabled);
        if( countdownEnabled )
            countdownButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_history), timeEnabled ? Utils.convertMode.normal : Utils.convertMode.grayedOut));
        else
            countdownButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_update), timeEnabled ? Utils.convertMode.normal : Utils.convertMode.grayedOut));
    }
}
