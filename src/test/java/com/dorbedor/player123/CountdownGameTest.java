/*
 * run() sleeps for real and then lets the main looper draw what the clock posted, and checks on
 * its display allow for a tick landing late. Settings go either through the settings screen or
 * through CountdownGameSettings setters before startGame, and a fresh CountdownGameSettings reads
 * back what was stored. The games list is kept in a field because the history screen is opened
 * from it.
 */
package com.dorbedor.player123;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Countdown from its players screen: its settings, and points scored against its clock. Its clock
 * ticks on a java.util.Timer, in real time, so the games here last a second or two.
 */
@RunWith(RobolectricTestRunner.class)
public class CountdownGameTest {
    private GamesActivity games;
    private PlayersActivity players;
    private CountdownGameActivity game;

    @Before
    public void openCountdown() throws Exception {
        games = App.start();
        players = App.openGame(games, R.string.game_countdown);
        App.addPlayers(players, 2);
    }

    @Test
    public void settingsKeepTheMinimumFromOneToTheMaximum() {
        players.findViewById(R.id.settings).performClick();
        CountdownGameSettingsActivity settings = App.follow(players, CountdownGameSettingsActivity.class);
        TextView max = settings.findViewById(R.id.countdownSettingsMaxTime), min = settings.findViewById(R.id.countdownSettingsMinTime);
        View minMinus = settings.findViewById(R.id.countdownSettingsMinTimeMinus), minPlus = settings.findViewById(R.id.countdownSettingsMinTimePlus);
        View maxMinus = settings.findViewById(R.id.countdownSettingsMaxTimeMinus), maxPlus = settings.findViewById(R.id.countdownSettingsMaxTimePlus);
        press(minMinus, 0); // the minimum is off until random is on
        assertEquals("30", min.getText().toString());
        settings.findViewById(R.id.countdownSettingsIsRandom).performClick();
        // Held ten seconds, 30 falls to 1 and stops.
        press(minMinus, 10000);
        assertEquals("1", min.getText().toString());
        // Three taps lift the minimum from 1 to 4.
        press(minPlus, 0);
        press(minPlus, 0);
        press(minPlus, 0);
        press(minMinus, 3000); // one step at a time down to 1, not below
        assertEquals("1", min.getText().toString());
        press(minMinus, 0);
        assertEquals("1", min.getText().toString());
        press(maxMinus, 10000); // the maximum stops at the minimum
        assertEquals("1", max.getText().toString());
        // Both stand at 1; two taps lift the maximum to 3, and the minimum then climbs 1, 2, 3 up
        // to it.
        press(maxPlus, 0);
        press(maxPlus, 0);
        press(minPlus, 0);
        press(minPlus, 0);
        assertEquals("3", max.getText().toString());
        assertEquals("3", min.getText().toString());
        settings.findViewById(R.id.countdownSettingsIsSound).performClick();
        settings.findViewById(R.id.countdownSettingsOK).performClick();
        assertTrue(settings.isFinishing());
        // A new settings object reads what OK stored, so these checks go past the screen.
        CountdownGameSettings stored = new CountdownGameSettings();
        assertTrue(stored.GetIsRandom());
        assertEquals(3, stored.GetMaxTime());
        assertEquals(3, stored.GetMinTime());
        assertFalse(stored.GetIsSound());

        players.findViewById(R.id.settings).performClick();
        settings = App.follow(players, CountdownGameSettingsActivity.class);
        // Turning random back off and raising the maximum, then cancelling, leave the stored
        // values as they were.
        settings.findViewById(R.id.countdownSettingsIsRandom).performClick();
        press(settings.findViewById(R.id.countdownSettingsMaxTimePlus), 0);
        settings.findViewById(R.id.countdownSettingsCancel).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(stored.GetIsRandom());
        assertEquals(3, stored.GetMaxTime());
    }

    @Test
    public void pointsAreStampedWithTheClockThatRunsDownToZero() throws Exception {
        // Written before the game starts so its clock opens at two seconds.
        new CountdownGameSettings().SetMaxTime(2);
        game = App.startGame(players, CountdownGameActivity.class);
        TextView clock = game.findViewById(R.id.scoreClock);
        // Hours, minutes, seconds and one more digit; green while the clock can run.
        assertEquals("00:00:02:0", clock.getText().toString());
        assertEquals(Color.GREEN, clock.getCurrentTextColor());

        clock.performClick(); // start, with a beep
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(game.clock.startSound).getState());
        run(300);
        clock.performClick(); // pause; a tick already under way may still be drawn
        run(100);
        String paused = clock.getText().toString();
        // After roughly 0.3 s of running only the whole seconds are checked, since real time makes
        // the last digit vary.
        assertTrue(paused, paused.startsWith("00:00:01:"));
        run(300);
        assertEquals(paused, clock.getText().toString());

        ListView points = game.findViewById(R.id.pointsList), scores = game.findViewById(R.id.pointsScores);
        // Row 0 scores for player 1, row 1 for player 2; App.button finds each row's point button.
        App.button(App.row(points, 0)).performClick();
        App.button(App.row(points, 1)).performClick();
        App.button(App.row(points, 1)).performClick();
        game.findViewById(R.id.pointsUndo).performClick(); // takes back player 2's second point
        assertEquals("1", ((TextView) App.row(points, 0).findViewById(R.id.pointsPlayerPoints)).getText().toString());
        assertEquals("1", ((TextView) App.row(points, 1).findViewById(R.id.pointsPlayerPoints)).getText().toString());
        // Three points scored and one undone leave two entries.
        assertEquals(2, scores.getAdapter().getCount());
        View first = App.row(scores, 0);
        // Stamped with the paused clock's reading.
        assertEquals("0'1\"", ((TextView) first.findViewById(R.id.detailedPointTime)).getText().toString());
        assertEquals(name(0), ((TextView) first.findViewById(R.id.detailedPointScorer)).getText().toString());

        clock.performClick(); // runs on to zero, turns red and whistles
        // 2.5 s of real time is more than the time left, so the clock has reached zero.
        run(2500);
        assertEquals("00:00:00:0", clock.getText().toString());
        // Channel bounds rather than an exact colour: only a strong red is required.
        assertTrue(Color.red(clock.getCurrentTextColor()) > 200 && Color.green(clock.getCurrentTextColor()) < 50);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(game.clock.finishSound).getState());
        clock.performClick(); // a finished clock does not start
        run(300);
        assertEquals("00:00:00:0", clock.getText().toString());
        game.findViewById(R.id.scoreClockReset).performClick();
        assertEquals("00:00:02:0", clock.getText().toString());
        assertEquals(Color.GREEN, clock.getCurrentTextColor());

        game.onBackPressed(); // the quit dialog saves the game: history lists it as a countdown
        // The quit dialog has its own layout, so its OK is found by id rather than as an
        // AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById(R.id.quitDialogOK).performClick();
        assertTrue(game.isFinishing());
        assertEquals(game.getString(R.string.game_saved), ShadowToast.getTextOfLatestToast());
        games.findViewById(R.id.gamesHistory).performClick();
        GameHistoryActivity history = App.follow(games, GameHistoryActivity.class);
        View saved = App.row((ListView) history.findViewById(R.id.historyList), 0);
        // getCreatedFromResId tells which drawable the history row's type icon was loaded from.
        assertEquals(R.drawable.ic_timer, shadowOf(saved.findViewById(R.id.gameHistoryType).getBackground()).getCreatedFromResId());
    }

    @Test
    public void randomModeHidesTheTimeItDrewAndSilentClocksVibrate() throws Exception {
        CountdownGameSettings settings = new CountdownGameSettings();
        settings.SetIsRandom(true);
        settings.SetMinTime(1);
        settings.SetMaxTime(2); // draws from 1 up to, not including, 2
        settings.SetIsSound(false);
        game = App.startGame(players, CountdownGameActivity.class);
        TextView clock = game.findViewById(R.id.scoreClock);
        // Only the shape of the drawn time is checked, since the draw differs from run to run.
        assertNotEquals("00:00:01:0", clock.getText().toString());
        assertTrue(clock.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d:\\d"));

        clock.performClick();
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        // With sound off, starting vibrates for 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        run(1500);
        // In random mode the running clock hides its value behind placeholders.
        assertEquals("XX:XX:XX:X", clock.getText().toString());
        // Reset shows a drawn time in digits again.
        game.findViewById(R.id.scoreClockReset).performClick();
        assertTrue(clock.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d:\\d"));
    }

    private String name(int player) {
        return GamesManager.Instance().GetCurrentGame().GetPlayers().get(player).GetName();
    }

    /** Lets the clock's timer run for real time, then the main looper draw what it posted. */
    private static void run(long millis) throws InterruptedException {
        // Sleeping lets the Timer thread run for real; idle(0) then runs the main-thread work it
        // posted without moving the looper clock.
        Thread.sleep(millis);
        App.idle(0);
    }

    /** Presses a button for the given time: a tap at 0, a hold above it. */
    private static void press(View button, long millis) {
        // Same as ChessClockTest's press: one down time, ACTION_UP millis later, with the looper
        // idled in between.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        App.idle(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
