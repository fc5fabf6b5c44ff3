/*
 * Lets the user edit the countdown settings of the current game: sound on or off, random mode, and
 * minimum and maximum times. Values are loaded from the game's settings into fields and edited on
 * screen, with the times held only in the two text views while editing. They are written back
 * through the settings setters only when OK is pressed; Cancel discards them. The four plus and
 * minus buttons share one pattern: a quick tap changes a time by one, while holding starts a
 * Handler-driven repeater that speeds up the longer it runs.
 */
package com.dorbedor.player123;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class CountdownGameSettingsActivity extends AppCompatActivity {

    /**
     * Working copies of the settings; minTime and maxTime are refreshed from the text views only
     * when OK is pressed, so during editing the text views hold the current times.
     */
    int minTime, maxTime;
    ImageButton soundButton, randomButton, minTimeButton, maxTimeButton, minTimeMinusButton, minTimePlusButton, maxTimeMinusButton, maxTimePlusButton, okButton, cancelButton;
    TextView minTimeText, maxTimeText;
    boolean isSound, isRandom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countdown_game_settings);

        // IO is re-initialised with the application context before anything is read, because the
        // settings getters below read through GamesManager's IO.
        GamesManager.Instance().ReinitIO(getApplicationContext());
        final CountdownGame game = (CountdownGame)GamesManager.Instance().GetCurrentGame();
        // With no current game the method returns before any view is looked up or any listener is
        // attached, so the layout shows with no handlers set.
        if(game == null) return;

        // Each getter re-reads the stored value; min falls back to 30, max to 60 and random to
        // false when nothing is stored.
        isSound = game.Settings.GetIsSound();
        isRandom = game.Settings.GetIsRandom();
        minTime = game.Settings.GetMinTime();
        maxTime = game.Settings.GetMaxTime();

        soundButton = (ImageButton)findViewById(R.id.countdownSettingsIsSound);
        // The icon reflects the current sound state and the click handler redraws it after each
        // flip; nothing is stored until OK.
        soundButton.setBackground(Utils.Convert(getResources().getDrawable(isSound?R.drawable.ic_volume_up : R.drawable.ic_volume_off), Utils.convertMode.normal));
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSound = !isSound;
                soundButton.setBackground(Utils.Convert(getResources().getDrawable(isSound?R.drawable.ic_volume_up : R.drawable.ic_volume_off), Utils.convertMode.normal));
            }
        });

        maxTimeButton = (ImageButton)findViewById(R.id.countdownSettingsIsMaxTime);
        minTimeButton = (ImageButton)findViewById(R.id.countdownSettingsIsMinTime);
        minTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.min_time), Toast.LENGTH_LONG).show();
            }
        });
        randomButton = (ImageButton) findViewById(R.id.countdownSettingsIsRandom);
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRandom = !isRandom;
                if(isRandom) Toast.makeText(getApplicationContext(), getResources().getString(R.string.random_on), Toast.LENGTH_LONG).show();
                else Toast.makeText(getApplicationContext(), getResources().getString(R.string.random_off), Toast.LENGTH_LONG).show();
                // Redraws the random and min-time icons and enables or disables the min-time plus
                // and minus buttons to match the new mode.
                UpdateButtons();
            }
        });

        okButton = (ImageButton) findViewById(R.id.countdownSettingsOK);
        okButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_check), Utils.convertMode.normal));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles are written first; the times are then parsed back from the text views,
                // because the plus and minus handlers change only the text, not the minTime and
                // maxTime fields.
                game.Settings.SetIsRandom(isRandom);
                game.Settings.SetIsSound(isSound);

                maxTime = Integer.parseInt(maxTimeText.getText().toString());
                minTime = Integer.parseInt(minTimeText.getText().toString());
                // Max is stored before min, and each setter writes to IO as it is called.
                game.Settings.SetMaxTime(maxTime);
                game.Settings.SetMinTime(minTime);

                finish();
            }
        });
        cancelButton = (ImageButton) findViewById(R.id.countdownSettingsCancel);
        cancelButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_back), Utils.convertMode.normal));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the stored settings untouched; only OK writes them.
                setResult(RESULT_CANCELED);
                finish();
            }
        });


        // The text views are filled before any touch can arrive, since every plus and minus
        // handler reads them with Integer.parseInt, which throws on non-numeric text.
        maxTimeText = (TextView)findViewById(R.id.countdownSettingsMaxTime);
        maxTimeText.setText(""+maxTime);
        minTimeText= (TextView)findViewById(R.id.countdownSettingsMinTime);
        minTimeText.setText("" + minTime);

        maxTimeMinusButton = (ImageButton)findViewById(R.id.countdownSettingsMaxTimeMinus);
        maxTimePlusButton = (ImageButton)findViewById(R.id.countdownSettingsMaxTimePlus);
        minTimeMinusButton = (ImageButton)findViewById(R.id.countdownSettingsMinTimeMinus);
        minTimePlusButton = (ImageButton)findViewById(R.id.countdownSettingsMinTimePlus);

        // On ACTION_DOWN a Handler is created and the repeater is scheduled after 500 ms.
        // Releasing before it fires counts as a single tap. Release or cancel removes pending
        // callbacks and resets delay, count and actionPerformed for the next press.
        maxTimeMinusButton.setOnTouchListener(new View.OnTouchListener() {
            // Per-press state: handler is non-null only while a press is tracked, delay is the gap
            // between ticks, count is the ticks so far, and actionPerformed records that the
            // repeater fired, so the release makes no extra step.
            private Handler handler;
            private int delay = 500;
            private int count = 0;
            private boolean actionPerformed = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // A second DOWN while a press is still tracked is consumed and ignored, so
                        // only one repeater chain runs for this button.
                        if (handler != null) return true;
                        handler = new Handler();
                        handler.postDelayed(repeater, 500);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // single click event
                        if(!actionPerformed && event.getAction() == MotionEvent.ACTION_UP)
                        {
                            // A single tap lowers max by one only if the result stays at or above
                            // the current minimum; for example, max 30 with min 30 stays 30.
                            int val = Integer.parseInt(maxTimeText.getText().toString()) - 1;
                            if(val >= Integer.parseInt(minTimeText.getText().toString()))
                                maxTimeText.setText(Integer.toString(val));
                        }

                        // Without a tracked press there are no callbacks to remove or state to
                        // reset.
                        if (handler == null) return true;
                        handler.removeCallbacks(repeater);
                        handler = null;
                        delay = 500;
                        count = 0;
                        actionPerformed = false;
                        break;
                }

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }

            // Each tick reads the value back from the text, steps it and reschedules itself. Ticks
            // 1 to 3 subtract 1 every 500 ms and ticks 4 to 7 subtract 1 every 200 ms. Ticks 8 to
            // 12 round up to a multiple of 5 and subtract 10, and later ticks subtract 30. The 200
            // ms delay stays in force until release.
            Runnable repeater = new Runnable()
            {
                public void run()
                {
                    count++;
                    actionPerformed = true;
                    int val = Integer.parseInt(maxTimeText.getText().toString());

                    // At 1 the chain ends; below 1 the value is set to 1 and the chain also ends
                    // without rescheduling.
                    if(val == 1) return;
                    else if(val < 1) maxTimeText.setText(Integer.toString(1));
                    else {
                        if(count > 3 && count <=7)
                        {
                            delay = 200;
                            val--;
                        }
                        else
                        {
                            if(count > 7 && count <= 12)
                            {
                                // Example: 47 at tick 8 rounds up to 50 and then becomes 40.
                                val = roundTo5(val);
                                val -= 10;
                                if(val < 1) val = 1;
                            }
                            else if(count <=12) val--;
                            else
                            {
                                val-=30;
                                if(val<1) val = 1;
                            }
                        }

                        // The minimum is read again on every tick. For example, max 35 with min 30
                        // after a step of 10 gives 25, so 30 is shown instead.
                        int min = Integer.parseInt(minTimeText.getText().toString());
                        // stop repeating once the minimum time is reached
                        if(val <= min)
                        {
                            maxTimeText.setText("" + min);
                            return;
                        }
                        maxTimeText.setText(Integer.toString(val));
                        // Rescheduling with the current delay keeps the chain running until the
                        // release handler removes it.
                        handler.postDelayed(this,delay);
                    }
                }
            };
        });

        maxTimePlusButton.setOnTouchListener(new View.OnTouchListener() {
            private Handler handler;
            private int delay = 500;
            private int count = 0;
            private boolean actionPerformed = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        if (handler != null) return true;
                        handler = new Handler();
                        handler.postDelayed(repeater, 500);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // single click event
                        if(!actionPerformed && event.getAction() == MotionEvent.ACTION_UP)
                        {
                            // A single tap adds one with no upper limit.
                            int val = Integer.parseInt(maxTimeText.getText().toString()) + 1;
                            maxTimeText.setText(Integer.toString(val));
                        }

                        if (handler == null) return true;
                        handler.removeCallbacks(repeater);
                        handler = null;
                        delay = 500;
                        count = 0;
                        actionPerformed = false;
                        break;
                }

                return false;
            }

            Runnable repeater = new Runnable()
            {
                public void run()
                {

                    count++;
                    actionPerformed = true;
                    int val = Integer.parseInt(maxTimeText.getText().toString());
                    // Ticks 1 to 3 add 1 every 500 ms and ticks 4 to 7 add 1 every 200 ms. From
                    // tick 8 on, each tick rounds up to a multiple of 5 and adds 10; for example,
                    // 62 becomes 65 and then 75. No upper bound is applied.
                    if(count > 3 && count <=7)
                    {
                        delay = 200;
                        val++;
                    }
                    else
                    {
                        if(count > 7)
                        {
                            val = roundTo5(val);
                            val += 10;
                        }
                        else
                        {
                            if(count > 12) val+=30;
                            else val++;
                        }

                    }
                    maxTimeText.setText(Integer.toString(val));
                    // No path in this repeater returns early, so only removeCallbacks in the
                    // release handler ends the chain.
                    handler.postDelayed(this,delay);
                }
            };
        });

        minTimeMinusButton.setOnTouchListener(new View.OnTouchListener() {
            private Handler handler;
            private int delay = 500;
            private int count = 0;
            private boolean actionPerformed = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        if (handler != null) return true;
                        handler = new Handler();
                        handler.postDelayed(repeater, 500);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // single click event
                        if(!actionPerformed && event.getAction() == MotionEvent.ACTION_UP)
                        {
                            // A single tap lowers min by one only if the result stays above 0, so
                            // 1 is the floor.
                            int val = Integer.parseInt(minTimeText.getText().toString()) - 1;
                            if(val > 0)
                                minTimeText.setText(Integer.toString(val));
                        }

                        if (handler == null) return true;
                        handler.removeCallbacks(repeater);
                        handler = null;
                        delay = 500;
                        count = 0;
                        actionPerformed = false;
                        break;
                }

                return false;
            }

            Runnable repeater = new Runnable()
            {
                public void run()
                {

                    count++;
                    actionPerformed = true;
                    int val = Integer.parseInt(minTimeText.getText().toString());

                    // At 1 the repeater stops without rescheduling. The 10 and 30 steps clamp to 1.
                    if(val == 1) return;
                    else if(val < 1) minTimeText.setText(Integer.toString(1));
                    else {
                        // Stepping matches the max-minus repeater, but nothing is compared against
                        // the other time, since lowering min cannot pass max.
                        if(count > 3 && count <=7)
                        {
                            delay = 200;
                            val--;
                        }
                        else
                        {
                            if(count > 7 && count <= 12)
                            {
                                val = roundTo5(val);
                                val -= 10;
                                if(val < 1) val = 1;
                            }
                            else if(count <=12) val--;
                            else
                            {
                                val-=30;
                                if(val<1) val = 1;
                            }
                        }

                        minTimeText.setText(Integer.toString(val));
                        handler.postDelayed(this,delay);
                    }

                }
            };
        });

        minTimePlusButton.setOnTouchListener(new View.OnTouchListener() {
            private Handler handler;
            private int delay = 500;
            private int count = 0;
            private boolean actionPerformed = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        if (handler != null) return true;
                        handler = new Handler();
                        handler.postDelayed(repeater, 500);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // single click event
                        if(!actionPerformed && event.getAction() == MotionEvent.ACTION_UP)
                        {
                            // A single tap raises min by one but clamps it to the current max; for
                            // example, min 60 with max 60 stays 60.
                            int val = Integer.parseInt(minTimeText.getText().toString()) + 1;
                            if(val >= Integer.parseInt(maxTimeText.getText().toString()))
                                val =  Integer.parseInt(maxTimeText.getText().toString());

                            minTimeText.setText(Integer.toString(val));

                        }

                        if (handler == null) return true;
                        handler.removeCallbacks(repeater);
                        handler = null;
                        delay = 500;
                        count = 0;
                        actionPerformed = false;
                        break;
                }

                return false;
            }

            Runnable repeater = new Runnable()
            {
                public void run()
                {

                    count++;
                    actionPerformed = true;
                    int val = Integer.parseInt(minTimeText.getText().toString());
                    // Stepping matches the max-plus repeater: +1 for ticks 1 to 7, every 200 ms
                    // from tick 4, then a round up to a multiple of 5 and +10 from tick 8.
                    if(count > 3 && count <=7)
                    {
                        delay = 200;
                        val++;
                    }
                    else
                    {
                        if(count > 7)
                        {
                            val = roundTo5(val);
                            val += 10;
                        }
                        else
                        {
                            if(count > 12) val+=30;
                            else val++;
                        }

                    }

                    // Min is clamped to max on every tick. Unlike the minus repeaters, the chain
                    // keeps rescheduling after reaching max, so it holds the value at max until
                    // release.
                    if(val >= Integer.parseInt(maxTimeText.getText().toString()))
                        val =  Integer.parseInt(maxTimeText.getText().toString());

                    minTimeText.setText(Integer.toString(val));
                    handler.postDelayed(this,delay);
                }
            };
        });

        // The max-time plus and minus icons are drawn only in normal mode here; graying applies
        // only to the min-time controls in UpdateButtons.
        maxTimeMinusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_remove_circle_outline), Utils.convertMode.normal));
        maxTimePlusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_add_circle_outline), Utils.convertMode.normal));

        maxTimeButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_access_time), Utils.convertMode.normal));
        maxTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.max_time), Toast.LENGTH_LONG).show();
            }
        });

        // Must run after the min-time buttons are found above, since it sets their icons and
        // enabled state; it is also where minTimeButton gets its icon.
        UpdateButtons();
    }

    /**
     * Rounds up to the next multiple of 5: 47 becomes 50 and 50 stays 50. A negative x leaves a
     * remainder of 0 or less and is returned unchanged.
     */
    final int roundTo5(int x) {
        int i = x % 5;
        if (i > 0)
            return x + (5 - i);
        else
            return x;
    }

    /**
     * With random on, the random, min-time and min plus and minus icons are drawn normally and the
     * plus and minus buttons are enabled. With random off, those icons are grayed out and the plus
     * and minus buttons are disabled, though the min-time text keeps its value.
     */
    private void UpdateButtons()
    {
        if(isRandom)
        {
            randomButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_av_timer), Utils.convertMode.normal));
            minTimeButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_alarm), Utils.convertMode.normal));
            minTimeMinusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_remove_circle_outline), Utils.convertMode.normal));
            minTimePlusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_add_circle_outline), Utils.convertMode.normal));
            minTimeMinusButton.setEnabled(true);
            minTimePlusButton.setEnabled(true);
        }
        else
        {
            randomButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_av_timer), Utils.convertMode.grayedOut));
            minTimeButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_alarm), Utils.convertMode.grayedOut));
            minTimeMinusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_remove_circle_outline), Utils.convertMode.grayedOut));
            minTimePlusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_add_circle_outline), Utils.convertMode.grayedOut));
            minTimeMinusButton.setEnabled(false);
            minTimePlusButton.setEnabled(false);

        }
    }
}
