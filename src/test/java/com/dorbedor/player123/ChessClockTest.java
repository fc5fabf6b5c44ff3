/*
 * Each test starts from openChess, which rebuilds the app with a fresh GamesManager and adds two
 * players. App.idle advances the paused main looper, and the clocks here move as the tests idle.
 * Tests either drive the settings screen or write its preference keys straight into prefs() before
 * startGame, and read them back from the same file.
 */
package com.dorbedor.player123;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chess clock from its players screen: its settings, a timed game, and untimed and count-up
 * games.
 */
@RunWith(RobolectricTestRunner.class)
public class ChessClockTest {
    private PlayersActivity players;
    private ChessGameActivity game;

    @Before
    public void openChess() throws Exception {
        players = App.openGame(App.start(), R.string.game_chess_clock);
        App.addPlayers(players, 2);
    }

    @Test
    public void settingsAreStoredByOkAndDroppedByTheBackArrow() {
        players.findViewById(R.id.settings).performClick();
        ChessGameSettingsActivity settings = App.follow(players, ChessGameSettingsActivity.class);
        TextView time = settings.findViewById(R.id.chessSettingsTime);
        View minus = settings.findViewById(R.id.chessSettingsTimeMinus), plus = settings.findViewById(R.id.chessSettingsTimePlus);
        assertEquals("900", time.getText().toString());
        press(minus, 10000); // a hold steps ever faster and stops at 1
        press(minus, 0);     // and so does a tap
        assertEquals("1", time.getText().toString());
        // From 1 the taps go 2, 3 and back to 2.
        press(plus, 0);
        press(plus, 0);
        press(minus, 0);
        assertEquals("2", time.getText().toString());
        // Both switches start on, so these clicks turn counting down and timing off, which the
        // stored false values below confirm.
        settings.findViewById(R.id.chessSettingsIsCountdown).performClick();
        settings.findViewById(R.id.chessSettingsIsTime).performClick();
        press(minus, 0); // untimed: the time buttons are off
        assertEquals("2", time.getText().toString());
        settings.findViewById(R.id.chessSettingsIsSound).performClick();
        settings.findViewById(R.id.chessSettingsOK).performClick();
        assertTrue(settings.isFinishing());
        SharedPreferences prefs = prefs();
        // Each getBoolean defaults to true and getInt to 0, so these pass only if OK wrote the
        // values.
        assertFalse(prefs.getBoolean("Chess_istime", true));
        assertFalse(prefs.getBoolean("Chess_isCountdown", true));
        assertEquals(2, prefs.getInt("Chess_time", 0));
        assertFalse(prefs.getBoolean("issound", true));

        // Reopening shows the stored 2; the changes made next are cancelled and the preferences
        // keep the values OK wrote.
        players.findViewById(R.id.settings).performClick();
        settings = App.follow(players, ChessGameSettingsActivity.class);
        assertEquals("2", ((TextView) settings.findViewById(R.id.chessSettingsTime)).getText().toString());
        settings.findViewById(R.id.chessSettingsIsTime).performClick();
        press(settings.findViewById(R.id.chessSettingsTimePlus), 0);
        settings.findViewById(R.id.chessSettingsCancel).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(prefs.getBoolean("Chess_istime", true));
        assertEquals(2, prefs.getInt("Chess_time", 0));
    }

    @Test
    public void timedGamePassesTurnsPausesAndEndsWhenAClockRunsOut() {
        prefs().edit().putInt("Chess_time", 6).commit(); // timed, counting down and sound are the defaults
        game = App.startGame(players, ChessGameActivity.class);
        View board = game.findViewById(R.id.chessLayout);
        TextView name = game.findViewById(R.id.chessPlayerName);
        assertEquals("Start", name.getText().toString());
        assertClocks("00 : 00 : 06", "00 : 00 : 06");

        assertTrue(board.performLongClick()); // a pause before the start, which the start ends
        board.performClick(); // player 1's clock starts, at once a second down
        // 6 drops to 5 on the tap and to 4 one second later; 1.5 s covers that tick but not the
        // next, so each turn below costs two seconds.
        App.idle(1500);
        assertClocks("00 : 00 : 04", "00 : 00 : 06");
        assertTurn(0, 0);
        board.performClick(); // player 2's turn
        // The tick sound starts on a turn change.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(game.tickPlayer).getState());
        App.idle(1500);
        assertClocks("00 : 00 : 04", "00 : 00 : 04");
        // Player 2's name is shown turned 180 degrees.
        assertTurn(1, 180);
        board.performClick(); // player 1's clock runs again
        App.idle(1500);
        assertClocks("00 : 00 : 02", "00 : 00 : 04");
        assertTurn(0, 0);

        assertTrue(board.performLongClick()); // pause
        game.onBackPressed();
        // The negative button keeps the game; five seconds of idling then show the paused clocks
        // stand still.
        leaveDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle(5000);
        assertFalse(game.isFinishing());
        assertEquals("Pause", name.getText().toString());
        assertClocks("00 : 00 : 02", "00 : 00 : 04");
        // Resuming gives the same immediate drop, 2 to 1, and the next second reaches 0.
        board.performClick(); // resumes player 1, whose clock runs out
        App.idle(1500);
        assertClocks("00 : 00 : 00", "00 : 00 : 04");
        assertEquals("Finished", name.getText().toString());
        // Five more seconds show neither clock moves after finishing.
        App.idle(5000);
        assertClocks("00 : 00 : 00", "00 : 00 : 04");

        board.performClick(); // once finished, a tap only offers to leave
        leaveDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the button posted before the check.
        App.idle(0);
        assertTrue(game.isFinishing());
    }

    @Test
    public void untimedClocksCountMovesACountUpEndsAtTheLimitAndLeavingStopsTheClocks() {
        prefs().edit().putBoolean("Chess_istime", false).commit();
        game = App.startGame(players, ChessGameActivity.class);
        View board = game.findViewById(R.id.chessLayout);
        board.performClick();     // start
        board.performClick();     // player 1 moved
        board.performLongClick(); // pause
        board.performClick();     // resume: no move
        board.performClick();     // player 2 moved
        board.performClick();     // player 1 moved
        // Counts: player 1 moved twice, player 2 once; the resume after the pause adds nothing,
        // and idling shows time plays no part.
        App.idle(5000);
        assertClocks("2", "1");

        prefs().edit().putBoolean("Chess_istime", true).putBoolean("Chess_isCountdown", false).putInt("Chess_time", 2).commit();
        game = App.startGame(players, ChessGameActivity.class);
        assertClocks("00 : 00 : 00", "00 : 00 : 00");
        game.findViewById(R.id.chessLayout).performClick();
        App.idle(1500);
        // 0 goes to 1 on the tap and to 2, the limit, a second later, which finishes the game.
        assertClocks("00 : 00 : 02", "00 : 00 : 00");
        assertEquals("Finished", ((TextView) game.findViewById(R.id.chessPlayerName)).getText().toString());
        App.idle(5000);
        assertClocks("00 : 00 : 02", "00 : 00 : 00");

        // Chess_time is still 2 from above, so this game counts down from 2.
        prefs().edit().putBoolean("Chess_isCountdown", true).commit();
        game = App.startGame(players, ChessGameActivity.class);
        game.findViewById(R.id.chessLayout).performClick();
        game.onBackPressed();
        leaveDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The tap took player 1 from 2 to 1; after leaving, five seconds show no tick lands on the
        // finishing screen.
        App.idle(5000);
        assertTrue(game.isFinishing());
        assertClocks("00 : 00 : 01", "00 : 00 : 02");

        // the system closes the screen while a clock runs: its ticks end with it
        players.findViewById(R.id.startGame).performClick();
        // Built by hand rather than through App.follow so the controller can drive pause, stop and
        // destroy.
        ActivityController<ChessGameActivity> closed = Robolectric.buildActivity(ChessGameActivity.class, shadowOf(players).getNextStartedActivity()).setup();
        game = closed.get();
        game.findViewById(R.id.chessLayout).performClick();
        // Half a second: only the tap's immediate drop from 2 to 1 has happened.
        App.idle(500);
        closed.pause().stop().destroy();
        App.idle(5000);
        assertClocks("00 : 00 : 01", "00 : 00 : 02");
    }

    private void assertClocks(String player1, String player2) {
        assertEquals(player1, ((TextView) game.findViewById(R.id.chessTimePlayer1)).getText().toString());
        assertEquals(player2, ((TextView) game.findViewById(R.id.chessTimePlayer2)).getText().toString());
    }

    /** The player on turn: the name shown, turned for player 2, on the board in the player's colour. */
    private void assertTurn(int index, float rotation) {
        Player player = GamesManager.Instance().GetCurrentGame().GetPlayers().get(index);
        TextView name = game.findViewById(R.id.chessPlayerName);
        assertEquals(player.GetName(), name.getText().toString());
        // Delta 0: the rotation must match exactly.
        assertEquals(rotation, name.getRotation(), 0);
        // The board background must be a ColorDrawable holding that player's colour, else the cast
        // fails.
        assertEquals(player.GetColor(), ((ColorDrawable) game.findViewById(R.id.chessLayout).getBackground()).getColor());
    }

    private AlertDialog leaveDialog() {
        // Takes the latest dialog shown anywhere and checks its message, so an unexpected dialog
        // fails here instead of being clicked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.leave_game), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private SharedPreferences prefs() {
        // The package-named private file whose keys the settings screen writes.
        return players.getSharedPreferences("com.dorbedor.player123", Context.MODE_PRIVATE);
    }

    /** Presses a button for the given time: a tap at 0, a hold above it. */
    private static void press(View button, long millis) {
        // Both events share one down time; ACTION_UP's event time lies millis later, and idling
        // between them lets a hold's repeated steps run.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        App.idle(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
