/*
 * Shows a one-shot countdown for the current CountdownGame, whose length comes from
 * GetCountdownTime when the screen is created. In random mode an image is shown, and a tap starts
 * a swinging animation whose swing lengths are random pieces of the total; after the last swing a
 * stop icon appears and a whistle plays. Otherwise the text shows the seconds left, growing during
 * each second, and ends with the stop text. The first tap starts the countdown and any later tap
 * goes back.
 */
package com.dorbedor.player123;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class CountdownActivity extends AppCompatActivity {

    ImageView countdownImage;
    TextView countdownClock;
    /**
     * tickIndex is the next random swing length to use, or, in numeric mode, the number on screen.
     */
    int tickIndex, initialSeconds, totalSeconds;
    MediaPlayer whistleSound, tickSound;
    boolean started;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CountdownGame game = (CountdownGame)GamesManager.Instance().GetCurrentGame();
            if (!started) {
                started = true;
                Start(v, game.Settings.GetIsRandom());
            }
            else CountdownActivity.this.onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countdown);
        GamesManager.Instance().ReinitIO(getApplicationContext());
        countdownImage = (ImageView)this.findViewById(R.id.countdownImage);
        countdownClock = (TextView)this.findViewById(R.id.countdownClock);
        countdownImage.setOnClickListener(onClickListener);
        countdownClock.setOnClickListener(onClickListener);
        started = false;
        initSounds();
        CountdownGame game = (CountdownGame)GamesManager.Instance().GetCurrentGame();
        // Without a current game nothing is set up and totalSeconds stays 0.
        if (game != null) {
            totalSeconds = game.GetCountdownTime();
            if (game.Settings.GetIsRandom()) {
                countdownImage.setVisibility(View.VISIBLE);
                countdownImage.setBackground(this.getApplicationContext().getResources().getDrawable(R.drawable.ic_access_time));
                countdownImage.setScaleType(ImageView.ScaleType.FIT_XY);
                countdownClock.setVisibility(View.INVISIBLE);
            }
            else {
                countdownImage.setVisibility(View.INVISIBLE);
                countdownClock.setVisibility(View.VISIBLE);
                countdownClock.setText(getResources().getString(R.string.start));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The whistle is freed when the screen stops; showEnd creates a new one if it is needed
        // again.
        if (whistleSound != null) {
            whistleSound.release();
            whistleSound = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The tick of a random countdown plays to its end; it is freed when the screen goes.
        if (tickSound != null) tickSound.release();
        super.onDestroy();
    }

    private void Start(View v, boolean isRandom) {
        if (isRandom){
            tickIndex = 0;
            initialSeconds = totalSeconds;
            // The total time in milliseconds, to be split into swing lengths.
            int toTick = totalSeconds * 1000, t;
            // Split the total time into random tick lengths of 500-1499 ms
            final ArrayList<Integer> ticks = new ArrayList<Integer>();
            Random r = new Random();
            while (toTick > 0) {
                t = r.nextInt(1000) + 500;
                // When the time left fits within one more draw plus a second, it all becomes the
                // final swing. Example: 3 s gives 3000; a draw of 800 leaves 2200; a next draw of
                // 1300 gives 2200 <= 2300, so the ticks are 800 and 2200.
                if (toTick <= t + 1000) {
                    ticks.add(toTick);
                    break;
                }
                ticks.add(t);
                toTick -= t;
            }
            tickSound = MediaPlayer.create(CountdownActivity.this, R.raw.tick);
            // Swings the view between -15 and 15 degrees about its centre. The first swing uses
            // this fixed 1000 ms, and each repeat takes its length from ticks.
            final RotateAnimation rotation = new RotateAnimation(-15, 15, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.setRepeatCount(Animation.INFINITE);
            rotation.setDuration(1000);
            rotation.setRepeatMode(Animation.REVERSE);
            rotation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tickSound.start();
                    showEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Each change of direction plays a tick. Once every length has been used, the
                    // stop icon and whistle are shown and the animation is cleared.
                    tickSound.start();
                    if (tickIndex != ticks.size()) {
                        rotation.setDuration(ticks.get(tickIndex));
                    }
                    else {
                        showEnd();
                    }
                    tickIndex++;
                }
            });
            // v is the image here, because the invisible clock text receives no taps in random
            // mode.
            v.startAnimation(rotation);
        }
        else {
            // tickIndex holds the number currently shown and drops by one on each repeat.
            tickIndex = totalSeconds;
            final TextView text = (TextView)v;
            text.setText("" + totalSeconds);
            // The text size grows from 30 to 150 over each one-second run.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(30, 150);
            valueAnimator.setDuration(1000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float val = (float)valueAnimator.getAnimatedValue();
                    text.setTextSize(val);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    text.setText(CountdownActivity.this.getResources().getString(R.string.stop));
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    tickIndex--;
                    text.setText("" + tickIndex);
                }
            });
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            // totalSeconds - 1 repeats give totalSeconds runs of one second each. With 3, the text
            // shows 3, 2 and 1, then the stop text when the last run ends.
            valueAnimator.setRepeatCount(totalSeconds - 1);
            valueAnimator.start();
        }
    }

    /**
     * Switches to the stop icon, halts any swing on the image and plays the whistle, creating it
     * again if onStop freed it.
     */
    private void showEnd() {
        countdownClock.setVisibility(View.INVISIBLE);
        countdownImage.setVisibility(View.VISIBLE);
        countdownImage.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_remove_circle_outline),
                Utils.convertMode.normal));
        countdownImage.clearAnimation();
        if (whistleSound == null) initSounds();
        whistleSound.start();
    }

    private void initSounds() {
        whistleSound = MediaPlayer.create(CountdownActivity.this, R.raw.whistle);
    }
}
