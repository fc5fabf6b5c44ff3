/*
 * Exercises the points game: a tap on a name scores, a team's point can name one of its members,
 * undo takes back a point, and the clock beeps or vibrates. Each test builds its players on the
 * players screen before starting PointsGameActivity. The clock counts on its own thread in real
 * time, so reads of the screen first let time pass and then drain the main looper.
 */
package com.dorbedor.player123;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointsGameTest {
    @Test
    public void aTapOnANameAddsAPointAtTheClocksTime() throws Exception {
        PointsGameActivity game = start(2);
        TextView clock = App.view(game, R.id.scoreClock);
        clock.performClick();
        run(1500);
        clock.performClick();
        run(0);
        // The display has the form 00:00:00:0, and characters 6 and 7 are the seconds, so
        // 00:00:01:5 gives 1.
        int seconds = Integer.parseInt(clock.getText().toString().substring(6, 8));
        assertTrue(seconds >= 1);

        // Both taps go to row 1, which leaves row 0 at 0, and each tap adds one line to the score
        // list.
        View row = shown(points(game), 1);
        row.findViewById(R.id.pointsPlayerName).performClick();
        row.findViewById(R.id.pointsPlayerName).performClick();
        assertEquals("2", text(row, R.id.pointsPlayerPoints));
        assertEquals("0", text(shown(points(game), 0), R.id.pointsPlayerPoints));
        ListView lines = App.view(game, R.id.pointsScores);
        assertEquals(2, lines.getChildCount());
        // A line's time is minutes, an apostrophe, unpadded seconds and a double quote, so 1 s
        // shows as 0'1".
        assertEquals("0'" + seconds + "\"", text(shown(lines, 1), R.id.detailedPointTime));
        assertEquals(text(row, R.id.pointsPlayerName), text(shown(lines, 1), R.id.detailedPointScorer));
    }

    @Test
    public void aTeamsLinePicksTheScorerAmongItsMembersOrDiscard() throws Exception {
        // Turns the only player into a team with member 7 Ann, using the editor that a long press
        // on its row in the players screen opens.
        PlayersActivity players = App.openGame(App.start(), R.string.game_points);
        App.addPlayers(players, 1);
        App.button(App.row(App.view(players, R.id.listOfPlayers), 0)).performLongClick();
        Intent[] request = new Intent[1];
        PlayerActivity editor = App.followForResult(players, PlayerActivity.class, request);
        editor.findViewById(R.id.playerIsTeam).performClick();
        App.button(App.row(App.view(editor, R.id.teamMemberList), 0)).performClick();
        Dialog member = ShadowDialog.getLatestDialog();
        ((EditText) member.findViewById(R.id.memberDialogNumber)).setText("7");
        ((EditText) member.findViewById(R.id.memberDialogName)).setText("Ann");
        member.findViewById(R.id.memberDialogOK).performClick();
        editor.findViewById(R.id.addPlayer).performClick();
        App.returnResult(players, request[0], editor);
        PointsGameActivity game = App.startGame(players, PointsGameActivity.class);

        View team = shown(points(game), 0);
        String name = text(team, R.id.pointsPlayerName);
        team.findViewById(R.id.pointsPlayerName).performClick();
        ListView lines = App.view(game, R.id.pointsScores);
        // Until a scorer is picked, the team's line shows its name followed by an ellipsis.
        assertEquals(name + " ...", text(shown(lines, 0), R.id.detailedPointScorer));
        // Item 1 is the first member, and item 0 clears the choice again.
        pickScorer(lines, 1);
        assertEquals(name + " (7. Ann) ...", text(shown(lines, 0), R.id.detailedPointScorer));
        pickScorer(lines, 0);
        assertEquals(name + " ...", text(shown(lines, 0), R.id.detailedPointScorer));
    }

    @Test
    public void undoTakesBackTheLastPoint() throws Exception {
        PointsGameActivity game = start(2);
        shown(points(game), 0).findViewById(R.id.pointsPlayerName).performClick();
        shown(points(game), 1).findViewById(R.id.pointsPlayerName).performClick();
        // Undo drops the last point, row 1's, together with its line, which leaves row 0's single
        // point.
        game.findViewById(R.id.pointsUndo).performClick();

        assertEquals("1", text(shown(points(game), 0), R.id.pointsPlayerPoints));
        assertEquals("0", text(shown(points(game), 1), R.id.pointsPlayerPoints));
        ListView lines = App.view(game, R.id.pointsScores);
        assertEquals(1, lines.getChildCount());
        assertEquals(text(shown(points(game), 0), R.id.pointsPlayerName), text(shown(lines, 0), R.id.detailedPointScorer));
    }

    @Test
    public void aTapStartsOrPausesTheClockAndResetSetsItToZero() throws Exception {
        PointsGameActivity game = start(1);
        TextView clock = App.view(game, R.id.scoreClock);
        clock.performClick();
        // Starting the clock plays the start sound, and 1.2 s of real time then moves the display
        // off zero.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(game.clock.startSound).getState());
        run(1200);
        assertFalse(clock.getText().toString().startsWith("00:00:00"));

        // Reset while running beeps; then a tap pauses the clock, which then stays where it is.
        game.findViewById(R.id.scoreClockReset).performClick();
        // A reset while the clock runs plays the game's soundPlayer.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(game.soundPlayer).getState());
        clock.performClick();
        run(0);
        String paused = clock.getText().toString();
        run(500);
        assertEquals(paused, clock.getText().toString());

        game.findViewById(R.id.scoreClockReset).performClick();
        assertEquals("00:00:00:0", clock.getText().toString());
        // A reset while paused clears both the display and the clock's count.
        assertEquals(0, game.clock.GetCurrentTime());
    }

    @Test
    public void withSoundOffTheClockVibratesInsteadOfBeeping() throws Exception {
        PlayersActivity players = App.openGame(App.start(), R.string.game_points);
        App.addPlayers(players, 1);
        // Sound starts out on, as the other tests' beeps show, so one tap on the switch turns it
        // off before OK saves it.
        players.findViewById(R.id.settings).performClick();
        SettingsActivity settings = App.follow(players, SettingsActivity.class);
        settings.findViewById(R.id.settingsIsSound).performClick();
        settings.findViewById(R.id.settingsOK).performClick();
        PointsGameActivity game = App.startGame(players, PointsGameActivity.class);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        View clock = game.findViewById(R.id.scoreClock);
        for (View tap : new View[]{clock, clock, game.findViewById(R.id.scoreClockReset)}) {
            // The one-second wait outlasts the previous 500 ms vibration, so each tap has to start
            // a new one.
            App.idle(1000);
            assertFalse(shadowOf(vibrator).isVibrating());
            tap.performClick();
            assertTrue(shadowOf(vibrator).isVibrating());
            assertEquals(500, shadowOf(vibrator).getMilliseconds());
        }
        // With sound off, the start sound is never played.
        assertFalse(game.clock.startSound.isPlaying());
    }

    /**
     * Builds n players in a points game and starts it.
     */
    private static PointsGameActivity start(int n) throws Exception {
        PlayersActivity players = App.openGame(App.start(), R.string.game_points);
        App.addPlayers(players, n);
        return App.startGame(players, PointsGameActivity.class);
    }

    /** The clock counts on its own timer thread in real time and posts what it shows. */
    private static void run(long millis) throws InterruptedException {
        // The sleep comes before the idle so that the posts made during the wait are drained.
        Thread.sleep(millis);
        App.idle(0);
    }

    private static ListView points(PointsGameActivity game) {
        return App.view(game, R.id.pointsList);
    }

    /** Row i as the list shows it now. */
    private static View shown(ListView list, int i) {
        // getChildAt counts only the rows laid out, not adapter items, so idling first lets new
        // rows appear.
        App.idle(0);
        return list.getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void pickScorer(ListView lines, int item) {
        shown(lines, 0).findViewById(R.id.detailedPointScorer).performClick();
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        pick.getListView().performItemClick(null, item, item);
    }
}
