/*
 * Runs a tenths-of-a-second clock shown in a TextView that counts either up or down to zero. A
 * click on the view starts it. When the clock is pausable, another click pauses it, and a finished
 * countdown ignores clicks. A java.util.Timer calls timerMethod every 100 ms on a background
 * thread, which updates the hour, minute, second and ms fields, checks for zero and posts Redraw
 * to the UI thread. SetTime loads a countdown value and computes the per-second color step that
 * moves the text from green toward red. Start, pause and finish each give a sound or a vibration,
 * chosen by the current game's settings.
 */
package com.dorbedor.player123;

import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Clock {

    private long time;
    public enum displayType {normal, randomized};

    private TextView view;
    private boolean pausable;
    private int hours;
    private int minutes;
    private int seconds;
    private int ms;
    private AppCompatActivity activity;
    private boolean countdown;
    int color;
    private displayType display;
    Timer timer;
    private boolean started;
    boolean colorChanged = false;
    /**
     * Posted through runOnUiThread because timerMethod runs on the Timer's thread, and views may
     * only be touched on the UI thread.
     */
    private Runnable redraw = new Runnable() {
        @Override
        public void run() {
            Redraw();
        }
    };
    MediaPlayer startSound, finishSound;
    private boolean soundsInitalized;
    private Random random = new Random();

    /**
     * When pausable is false, a click on a running clock does nothing, so the clock halts only
     * through End or by reaching zero.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (finished) return;
            if (!started) {
                started = true;
                Start();
            }
            else {
                if (pausable) {
                    started = false;
                    Stop();
                }
            }
        }
    };

    public Clock(AppCompatActivity context, TextView view, boolean countdown, boolean pausable) {
        this.view = view;
        this.pausable = pausable;
        hours = 0;
        ms = 0;
        minutes = 0;
        seconds = 0;

        this.countdown = countdown;
        activity = context;
        color = Color.GREEN;
        view.setTextColor(color);
        display = displayType.normal;
        init();
        initSounds();
    }

    /**
     * Each start makes a new Timer because a cancelled Timer cannot be scheduled again; the first
     * tick comes after 1 ms, then one every 100 ms.
     */
    private void Start() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                timerMethod();
            }
        }, 1, 100);
        if (GamesManager.Instance().GetCurrentGame().Settings.GetIsSound()) {
            if (!soundsInitalized) initSounds();
            startSound.start();
        }
        else Utils.Vibrate(activity.getApplicationContext());
    }

    boolean finished = false;
    int colorStep;


    // Per-second color shift so the text goes from green towards red over the whole countdown
    private void calcTimeDecrement() {
        // Worked example: a 60-second countdown gives floor(255 / 60) = 4, so each second adds 4
        // to red and takes 4 from green. The total leaves out milliseconds.
        colorStep = (int)Math.floor(1.0 * 255 / HMStoSeconds());
    }

    /**
     * Reads the current text color back from the view, so each call steps on from where the last
     * one stopped; starting from pure green, 60 steps of 4 end at red 240 and green 15.
     */
    private void updateColor() {
        int oldColor = view.getTextColors().getDefaultColor();
        int red = Color.red(oldColor);
        int green = Color.green(oldColor);
        oldColor = Color.argb(255, red + colorStep, green - colorStep, 0);
        view.setTextColor(oldColor);
    }

    private void timerMethod() {
        if (countdown) {
            // Counting down borrows from the next unit: ms 0 becomes -100, which wraps to 900 and
            // takes one second, so 00:00:01:0 needs ten ticks to reach 00:00:00:0.
            ms -= 100;
            if (ms < 0) {
                ms = 900;
                seconds--;
                // Marks one color step per elapsed second for Redraw to apply on the UI thread.
                colorChanged = true;
                if (seconds == -1) {
                    seconds = 59;
                    minutes--;
                    if (minutes == -1) {
                        minutes = 59;
                        hours--;
                    }
                }
            }
        }
        else {
            // ms only lands on exactly 1000 when it holds a multiple of 100, as it does after the
            // constructor or SetTime(int). Hours have no upper limit.
            ms += 100;
            if (ms == 1000) {
                ms = 0;
                seconds++;
                if (seconds == 60) {
                    seconds = 0;
                    minutes++;
                    if (minutes == 60) {
                        minutes = 0;
                        hours++;
                    }
                }
            }
        }
        // The finish check runs before the redraw is posted, so the final 00:00:00:0 frame is
        // drawn after the timer has been cancelled.
        CheckFinished();
        activity.runOnUiThread(redraw);
    }

    public void SetDisplayType(displayType display) {
        this.display = display;
        this.Redraw();
    }

    public int GetCurrentTime() {
        return HMStoSeconds();
    }

    private void Redraw() {
        if (view != null) {
            if (display == displayType.normal) {
                // Each field is zero-padded to two digits; hours 1, minutes 5, seconds 9 and ms
                // 300 show as 01:05:09:3.
                String hoursS = "" + (hours < 10 ? "0" : "") + hours, minutesS = "" + (minutes < 10 ? "0" : "") + minutes;
                String secondS = "" + (seconds < 10 ? "0" : "") + seconds;
                String tenth = "" + (ms / 100);
                String s = hoursS + ":" + minutesS + ":" + secondS + ":" + tenth;
                view.setText(s);
                // The color only moves in normal mode; in randomized mode colorChanged stays set
                // and no steps are applied.
                if (colorChanged) {
                    updateColor();
                    colorChanged = false;
                }
            }
            else {
                // Randomized mode draws fresh random digits on every redraw and shows this fixed
                // placeholder once finished.
                String s = "XX:XX:XX:X";
                if (!finished) {
                    int rand = random.nextInt(100);
                    String hoursS = "" + (rand < 10 ? "0" : "") + rand;
                    rand = random.nextInt(100);
                    String minutesS = "" + (rand < 10 ? "0" : "") + rand;
                    rand = random.nextInt(100);
                    String secondS = "" + (rand < 10 ? "0" : "") + rand;
                    rand = random.nextInt(10);
                    String tenth = "" + rand;
                    s = hoursS + ":" + minutesS + ":" + secondS + ":" + tenth;
                }
                view.setText(s);
            }
        }
    }

    /**
     * Called from the constructor after view and activity are set, because it needs both to attach
     * the click handler and load the asset font.
     */
    private void init() {
        view.setOnClickListener(onClickListener);
        view.setTypeface(Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "fonts/digitaldream.ttf"));
        Redraw();
    }

    /**
     * Unlike SetTime(int), this overload keeps the current text color, so any red shift left by an
     * earlier countdown remains.
     */
    public void SetTime(int hours, int minutes, int seconds, int ms) {
        this.hours = hours;
        this.ms = ms;
        this.minutes = minutes;
        this.seconds = seconds;
        calcTimeDecrement();
        finished = false;
        started = false;
        this.Redraw();
    }

    /**
     * Resets the color to green so the shift from calcTimeDecrement starts over; it also clears
     * finished and started so the next click starts the clock again.
     */
    public void SetTime(int totoalSeconds) {
        secondsToHMS(totoalSeconds);
        view.setTextColor(Color.GREEN);
        calcTimeDecrement();
        finished = false;
        started = false;
        this.Redraw();
    }

    /**
     * Example: 3725 gives seconds 5, then (3725 - 5) / 60 = 62, minutes 2, then (62 - 2) / 60 = 1
     * hour, so the clock reads 01:02:05:0.
     */
    private void secondsToHMS(int totoalSeconds) {
        ms = 0;
        seconds = totoalSeconds % 60;
        totoalSeconds = (totoalSeconds - seconds) / 60;
        minutes = totoalSeconds % 60;
        totoalSeconds = (totoalSeconds - minutes) / 60;
        hours = totoalSeconds;
    }

    /**
     * Counts whole seconds only; ms is ignored, so 00:00:00:9 counts as 0.
     */
    private int HMStoSeconds() {
        return hours * 3600 + minutes * 60 + seconds;
    }

    /**
     * Cancels the timer and plays the same cue as Start. It does not clear started; the click
     * listener does that itself.
     */
    public void Stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (GamesManager.Instance().GetCurrentGame().Settings.GetIsSound()) {
            if (!soundsInitalized) initSounds();
            startSound.start();
        }
        else Utils.Vibrate(activity.getApplicationContext());
    }

    /**
     * Cancels the timer with no sound and leaves started, finished and the time unchanged.
     */
    public void End() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public boolean IsFinished() {
        return finished;
    }

    /**
     * True before the first start and after a pause. A countdown that reached zero keeps started
     * true, so use IsFinished for that case.
     */
    public boolean IsStopped() {
        return !started;
    }

    /**
     * Runs on the timer thread on every tick. finished is recomputed each time, and a count-up
     * clock never finishes; at zero the timer is cancelled through Stop, and then the finish sound
     * or a vibration follows.
     */
    private void CheckFinished() {
        finished = false;
        if (countdown) {
            if (ms == 0 && seconds == 0 && minutes == 0 && hours == 0) finished = true;
        }
        if (finished) {
            Stop();
            if (GamesManager.Instance().GetCurrentGame().Settings.GetIsSound()) {
                if (!soundsInitalized) initSounds();
                finishSound.start();
            }
            else Utils.Vibrate(activity.getApplicationContext());
        }
    }

    /**
     * Creates one player for each cue; Release frees them and clears soundsInitalized so the next
     * cue creates them again.
     */
    private void initSounds() {
        startSound = MediaPlayer.create(activity.getApplicationContext(), R.raw.beep);
        finishSound = MediaPlayer.create(activity.getApplicationContext(), R.raw.whistle);
        soundsInitalized = true;
    }

    /**
     * Both players are created together, so only startSound is checked before both are freed.
     */
    public void Release() {
        if (startSound != null) {
            startSound.release();
            startSound = null;
            finishSound.release();
            finishSound = null;
        }
        soundsInitalized = false;
    }
}
