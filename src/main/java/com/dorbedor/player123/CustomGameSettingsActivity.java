/*
 * Edits the custom game's sound flag, timed flag and turn length. All three are held in fields
 * until the check button saves them through the game's settings and finishes; the back arrow
 * finishes without saving anything. The turn length lives only in timeText: the minus and plus
 * buttons change it by one on a tap and, while held, repeat with growing speed and step size, and
 * the check button parses it back. updateButtons enables the stepper and shows its icons in normal
 * colours only while the game is timed.
 */
package com.dorbedor.player123;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class CustomGameSettingsActivity extends AppCompatActivity
{
    ImageButton soundButton;
    ImageButton timeToggleButton;
    ImageButton timeMinusButton;
    ImageButton timePlusButton;
    ImageButton okButton;
    ImageButton cancelButton;
    TextView timeText;

    boolean isSoundOn;
    boolean isTimed;
    int timeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_game_settings);

        GamesManager.Instance().ReinitIO(getApplicationContext());

        final CustomGame game = (CustomGame) GamesManager.Instance().GetCurrentGame();

        // With no current game, the layout is shown but no button gets a listener.
        if(game == null)
            return;

        isSoundOn = game.Settings.GetIsSound();
        isTimed = game.Settings.GetIsTime();
        // These are working copies; nothing is stored until the check button is pressed.
        timeValue = game.Settings.GetTime();

        soundButton = (ImageButton) findViewById(R.id.customSettingsIsSound);

        if(isSoundOn)
            soundButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_volume_up), Utils.convertMode.normal) );
        else
            soundButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_volume_off), Utils.convertMode.normal) );

        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSoundOn = !isSoundOn;
                if(isSoundOn)
                    soundButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_volume_up), Utils.convertMode.normal) );
                else
                    soundButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_volume_off), Utils.convertMode.normal) );
            }
        });

        timeToggleButton = (ImageButton) findViewById(R.id.customSettingsIsTime);
        timeToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isTimed = !isTimed;
                updateButtons();
            }
        });

        okButton = (ImageButton) findViewById(R.id.customSettingsOK);
        okButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_check), Utils.convertMode.normal));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                game.Settings.SetIsTime(isTimed);
                game.Settings.SetIsSound(isSoundOn);
                // The value is read from the text because the stepper writes only there; the text
                // only ever holds integers set by this code.
                timeValue = Integer.parseInt(timeText.getText().toString());
                game.Settings.SetTime( timeValue);
                finish();
            }
        });

        cancelButton = (ImageButton) findViewById(R.id.customSettingsCancel);
        cancelButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_back), Utils.convertMode.normal));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        timeText = (TextView) findViewById(R.id.customSettingsTime);
        // Written with the stored length on open, and from then on changed only by the stepper.
        timeText.setText(timeValue + "");

        timeMinusButton = (ImageButton) findViewById(R.id.customSettingsTimeMinus);
        timePlusButton = (ImageButton) findViewById(R.id.customSettingsTimePlus);


        timeMinusButton.setOnTouchListener(new View.OnTouchListener() {
            // Non-null while a press is in progress and a repeat is scheduled.
            private Handler handler;
            // Gap in ms before the next repeat: 500 at first, 200 from the fourth run on.
            private int delay = 500;
            // Repeat runs since this press began.
            private int count = 0;
            // Set by any repeat run so that release does not also apply a tap step.
            private boolean actionPerformed = false;
            Runnable delayedTask = new Runnable() {
                @Override
                public void run() {
                    count++;
                    actionPerformed = true;
                    int currentTime = Integer.parseInt(timeText.getText().toString());
                    int value;

                    // At the floor of 1 the task ends without rescheduling, so holding the button
                    // longer changes nothing.
                    if (currentTime == 1)
                        return;

                    // Values below 1 are snapped to 1, and again no repeat is scheduled.
                    if (currentTime < 1)
                        timeText.setText(Integer.toString(1));
                    else {

                        // Runs 1 to 3 step by one at 500 ms, and runs 4 to 7 step by one at 200
                        // ms. From the eighth run on, the value jumps to the next multiple of five
                        // minus ten. For example, 37 becomes 40 - 10 = 30, then 20, then 10, then
                        // 0, which is clamped to 1.
                        if (count > 3 && count <= 7) {
                            value = currentTime - 1;
                            delay = 200;
                        } else if (count > 7) {
                            value = roundTo5(currentTime) - 10;
                            if (value < 1)
                                value = 1;
                        } else {
                            value = currentTime - 1;
                        }

                        timeText.setText(Integer.toString(value));

                        handler.postDelayed(this, delay);
                    }
                }

            };

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // A second DOWN during an active press is swallowed.
                        if(handler != null)
                            return true;

                        handler = new Handler();
                        // The first repeat waits 500 ms, so a quick tap is handled on release
                        // instead.
                        handler.postDelayed(delayedTask, 500);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // No repeat ran and the press was released, not cancelled, so this was a
                        // tap: one step.
                        if (actionPerformed == false && motionEvent.getAction() == MotionEvent.ACTION_UP)
                        {
                            int currentTime = Integer.parseInt(timeText.getText().toString());
                            timeText.setText(Integer.toString(Math.max(currentTime - 1, 1)));
                        }

                        // No press is active in this listener, so there is nothing to reset.
                        if (handler == null)
                            return true;

                        handler.removeCallbacks(delayedTask);
                        handler = null;
                        // Reset so the next press starts again at the slow stage.
                        delay = 500;
                        count = 0;
                        actionPerformed = false;
                        break;
                }

                // Returning false leaves the event to the button's own touch handling.
                return false;
            }
        });


        timePlusButton.setOnTouchListener(new View.OnTouchListener() {
            private Handler handler;
            private int delay = 500;
            private int count = 0;
            private boolean actionPerformed = false;
            // Uses the same schedule as the minus button but has no upper limit. For example, 23
            // on the eighth run becomes roundTo5(23) + 10 = 25 + 10 = 35.
            Runnable repeatTask = new Runnable() {
                @Override
                public void run() {
                    count++;
                    actionPerformed = true;
                    int currentTime = Integer.parseInt(timeText.getText().toString());
                    int value;

                    if (count > 3 && count <= 7) {
                        value = currentTime + 1;
                        delay = 200;
                    } else if (count > 7) {
                        value = roundTo5(currentTime) + 10;
                    } else {
                        value = currentTime + 1;
                    }

                    timeText.setText(Integer.toString(value));

                    handler.postDelayed(this, delay);

                }

            };

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (handler != null)
                            return true;

                        handler = new Handler();
                        handler.postDelayed(repeatTask, 500);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A tap adds one, with no maximum.
                        if (actionPerformed == false && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            int currentTime = Integer.parseInt(timeText.getText().toString());
                            timeText.setText(Integer.toString(currentTime + 1));
                        }

                        if (handler == null)
                            return true;

                        handler.removeCallbacks(repeatTask);
                        handler = null;
                        delay = 500;
                        count = 0;
                        actionPerformed = false;
                        break;
                }

                return false;
            }
        });

        updateButtons();
    }

    /**
     * Rounds up to a multiple of five: 37 gives 40, and 40 stays 40. For a negative n, the
     * remainder is negative and n is returned unchanged.
     */
    final int roundTo5(int n)
    {
        int rest = n % 5;
        if(rest > 0)
            return n + (5 - rest);
        else
            return n;
    }

    /**
     * Uses every button and timeText, so onCreate calls it only after all of them are looked up.
     */
    private void updateButtons() {
        if(isTimed)
        {
            timePlusButton.setEnabled(true);
            timeMinusButton.setEnabled(true);
            timeText.setEnabled(true);

            timeMinusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_remove_circle_outline), Utils.convertMode.normal));
            timePlusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_add_circle_outline), Utils.convertMode.normal));

            // The clock icon greyed out marks an untimed game.
            timeToggleButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_access_time), Utils.convertMode.normal));
        }
        else
        {
            timePlusButton.setEnabled(false);
            timeMinusButton.setEnabled(false);
            timeText.setEnabled(false);

            timeMinusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_remove_circle_outline), Utils.convertMode.grayedOut));
            timePlusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_add_circle_outline), Utils.convertMode.grayedOut));

            timeToggleButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_access_time), Utils.convertMode.grayedOut));
        }
    }

}
