/*
 * Drives the snooker settings and game screens, reached from the players screen, by tapping views
 * by id and reading their text. game(lessReds) lowers the reds in settings before adding two
 * players and starting the game, which then uses the saved settings. The timers for pots, frames
 * and the match run on the clock that App.idle advances and report through toasts.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Snooker from the players screen: its settings, a frame's pots and fouls, and a match of frames.
 */
@RunWith(RobolectricTestRunner.class)
public class SnookerTest {
    /**
     * Settings OK keeps the new values for the next opening and for the game, and cancel drops the
     * changes made since.
     */
    @Test
    public void settingsOkStoresThemAndTheBackArrowDropsThem() throws Exception {
        PlayersActivity players = App.openGame(App.start(), R.string.game_snooker);
        SnookerSettingsActivity settings = settings(players);
        assertEquals("15", text(settings, R.id.snookerSettingsRedCuesCount));
        assertEquals("3", text(settings, R.id.snookerSettingsBOCount));
        // One minus step takes the reds from 15 to 10, and two plus steps take best-of from 3 to
        // 7, so best-of moves by 2 per step.
        tap(settings, R.id.snookerSettingsRedCuesMinus, 1);
        tap(settings, R.id.snookerSettingsBOPlus, 2);
        tap(settings, R.id.snookerSettingsIsSound, 1);
        tap(settings, R.id.snookerSettingsOK, 1);
        assertTrue(settings.isFinishing());

        settings = settings(players);
        assertEquals("10", text(settings, R.id.snookerSettingsRedCuesCount));
        assertEquals("7", text(settings, R.id.snookerSettingsBOCount));
        // Cancel drops these changes, so the next opening still shows 10 and 7, and sound, saved
        // as off, stays off.
        tap(settings, R.id.snookerSettingsRedCuesPlus, 1);
        tap(settings, R.id.snookerSettingsBOMinus, 1);
        tap(settings, R.id.snookerSettingsIsSound, 1);
        tap(settings, R.id.snookerSettingsCancel, 1);
        assertTrue(settings.isFinishing());

        settings = settings(players);
        assertEquals("10", text(settings, R.id.snookerSettingsRedCuesCount));
        assertEquals("7", text(settings, R.id.snookerSettingsBOCount));
        App.addPlayers(players, 2);
        SnookerGameActivity game = App.startGame(players, SnookerGameActivity.class);
        assertEquals("10", text(game, R.id.snookerRedsLeft));
        // The overall score reads player 1's frames, the best-of count in brackets and player 2's
        // frames.
        assertEquals("0 (7) 0", text(game, R.id.snookerOverallScore));
        tap(game, R.id.snookerCueRed, 1);
        // With sound saved as off, a pot plays no shot sound.
        assertFalse(game.poolShotSound.isPlaying());
    }

    @Test
    public void settingsStayWithinTheirSteps() throws Exception {
        SnookerSettingsActivity settings = settings(App.openGame(App.start(), R.string.game_snooker));
        // 15 reds is the top, so plus leaves it at 15; four minus steps end at 3, and two minus
        // steps from 3 reach best-of 1 and stop there.
        tap(settings, R.id.snookerSettingsRedCuesPlus, 1);
        assertEquals("15", text(settings, R.id.snookerSettingsRedCuesCount));
        tap(settings, R.id.snookerSettingsRedCuesMinus, 4);
        assertEquals("3", text(settings, R.id.snookerSettingsRedCuesCount));
        tap(settings, R.id.snookerSettingsBOMinus, 2);
        assertEquals("1", text(settings, R.id.snookerSettingsBOCount));
    }

    @Test
    public void potsFoulsSwitchUndoAndTimers() throws Exception {
        SnookerGameActivity game = game(0);
        String player2 = text(game, R.id.snookerPlayer2Name);
        // 147 is 15 reds at 1 plus a black's 7 each, 120, plus 27 for the colours 2 through 7.
        assertEquals("Left : 147", text(game, R.id.snookerPointsLeft));
        assertTrue(game.findViewById(R.id.snookerCueRed).isEnabled());
        assertFalse(game.findViewById(R.id.snookerCueBlack).isEnabled());

        tap(game, R.id.snookerCueRed, 1);
        assertTrue(game.findViewById(R.id.snookerCueBlack).isEnabled());
        tap(game, R.id.snookerCueBlack, 1);
        assertTrue(game.poolShotSound.isPlaying());
        assertEquals("8", text(game, R.id.snookerPlayer1Score));
        assertEquals("Break: 8", text(game, R.id.snookerCurrentBreak));
        assertEquals("Top break: 8", text(game, R.id.snookerTopBreak));
        assertEquals("14", text(game, R.id.snookerRedsLeft));
        assertEquals("Left : 139", text(game, R.id.snookerPointsLeft));
        // Advancing 121 s puts the timers past their first report, counted from this first pot.
        App.idle(121000);

        // A foul of 5 goes to the other player, 5 against 8, and the gap of 3 reads from the side
        // of player 1, who is still at the table.
        tap(game, R.id.snookerFoul5, 1);
        assertEquals("5", text(game, R.id.snookerPlayer2Score));
        assertEquals("Ahead : 3", text(game, R.id.snookerAheadBehind));

        // After the switch the same gap reads from player 2's side, and the current break restarts
        // at 0.
        tap(game, R.id.snookerSwitchPlayer, 1);
        assertEquals("Behind : 3", text(game, R.id.snookerAheadBehind));
        assertEquals("Break: 0", text(game, R.id.snookerCurrentBreak));
        tap(game, R.id.snookerFreeBall, 1);
        tap(game, R.id.snookerCuePink, 1);
        // 12 is the foul's 5 plus the pink's 7, and the top break shown is player 2's own 7, not
        // player 1's 8.
        assertEquals("12", text(game, R.id.snookerPlayer2Score));
        assertEquals("Top break: 7", text(game, R.id.snookerTopBreak));
        assertEquals("Ahead : 4", text(game, R.id.snookerAheadBehind));

        // Tapping the reds count takes one red off by hand, and points left drop by that red's 8.
        tap(game, R.id.snookerRedsLeft, 1);
        assertEquals("13", text(game, R.id.snookerRedsLeft));
        assertEquals("Left : 131", text(game, R.id.snookerPointsLeft));
        // Two undos take back the red removed by hand and the pink, so 14 reds show again and pink
        // is allowed again.
        tap(game, R.id.snookerUndo, 2);
        assertEquals("14", text(game, R.id.snookerRedsLeft));
        assertEquals("6", text(game, R.id.snookerPlayer2Score));
        assertTrue(game.findViewById(R.id.snookerCuePink).isEnabled());

        // Player 2 has potted nothing for 120 s, so the toast names them.
        App.idle(120000);
        assertEquals(player2 + " since last pot 120 s", ShadowToast.getTextOfLatestToast());
        // A pot counts from 0 again; the frame time runs from the frame's first pot, past the switch.
        tap(game, R.id.snookerCuePink, 1);
        App.idle(120000);
        assertEquals(player2 + " since last pot 120 s", ShadowToast.getTextOfLatestToast());
        // By now 121 + 120 + 120 = 361 s have passed since the first pot, past 300; the next 240 s
        // make 601, past 600.
        assertTrue(ShadowToast.showedToast("Frame time 300 s"));
        App.idle(240000);
        assertTrue(ShadowToast.showedToast("Match time 600 s"));
    }

    @Test
    public void undoingANewTopBreakFallsBackToTheBestBefore() throws Exception {
        // Player 1 makes a break of 3 (red 1, yellow 2); two switches bring player 1 back, whose
        // red and black make 8.
        SnookerGameActivity game = game(0);
        pot(game, R.id.snookerCueRed, R.id.snookerCueYellow);
        tap(game, R.id.snookerSwitchPlayer, 2);
        pot(game, R.id.snookerCueRed, R.id.snookerCueBlack);
        assertEquals("Top break: 8", text(game, R.id.snookerTopBreak));
        // Undoing the black leaves the break at 1, and the top break falls back to the earlier 3.
        tap(game, R.id.snookerUndo, 1);
        assertEquals("Break: 1", text(game, R.id.snookerCurrentBreak));
        assertEquals("Top break: 3", text(game, R.id.snookerTopBreak));
    }

    @Test
    public void theClearanceEnablesOnlyTheBallOn() throws Exception {
        // Three minus taps leave 3 reds: 3 × 8 + 27 = 51 points left.
        SnookerGameActivity game = game(3);
        assertEquals("Left : 51", text(game, R.id.snookerPointsLeft));
        tap(game, R.id.snookerFoul7, 4);
        tap(game, R.id.snookerFoul6, 1);
        tap(game, R.id.snookerFoul4, 1);
        // Fouls of 4 × 7 + 6 + 4 = 38 go to player 2, while player 1 stays at the table.
        assertEquals("38", text(game, R.id.snookerPlayer2Score));
        for (int i = 0; i < 2; i++)
            pot(game, R.id.snookerCueRed, R.id.snookerCueYellow);
        tap(game, R.id.snookerCueRed, 1);
        // After the last red only a colour can go with it, so 27 for the colours plus the black's
        // 7 for that extra colour makes 34.
        assertEquals("Left : 34", text(game, R.id.snookerPointsLeft));
        assertFalse(game.findViewById(R.id.snookerCueRed).isEnabled());
        assertTrue(game.findViewById(R.id.snookerCueBlack).isEnabled());

        tap(game, R.id.snookerCueYellow, 1);
        // Once that colour is potted only the colours in order remain, 2 + 3 + 4 + 5 + 6 + 7 = 27,
        // with yellow on.
        assertEquals("Left : 27", text(game, R.id.snookerPointsLeft));
        assertFalse(game.findViewById(R.id.snookerCueRed).isEnabled());
        assertFalse(game.findViewById(R.id.snookerCueGreen).isEnabled());
        // The free-ball button shows the value of the ball on, yellow's 2; the break of 9 so far
        // (three reds and three yellows) plus 2 makes 11.
        assertEquals("2", text(game, R.id.snookerFreeBall));
        tap(game, R.id.snookerFreeBall, 1);
        assertEquals("Break: 11", text(game, R.id.snookerCurrentBreak));
        assertTrue(game.findViewById(R.id.snookerCueYellow).isEnabled());
        pot(game, R.id.snookerCueYellow, R.id.snookerCueGreen, R.id.snookerCueBrown);
        // The lowest foul allowed follows the ball on: with blue on, 4 is off and 5 is on, and
        // with black on, 6 is off and 7 is on.
        assertFalse(game.findViewById(R.id.snookerFoul4).isEnabled());
        assertTrue(game.findViewById(R.id.snookerFoul5).isEnabled());
        pot(game, R.id.snookerCueBlue, R.id.snookerCuePink);
        assertFalse(game.findViewById(R.id.snookerFoul6).isEnabled());
        assertTrue(game.findViewById(R.id.snookerFoul7).isEnabled());
        assertFalse(game.findViewById(R.id.snookerCuePink).isEnabled());

        tap(game, R.id.snookerCueBlack, 1);
        // 11 + 2 + 3 + 4 + 5 + 6 + 7 = 38 ties player 2, so the black stays playable while free
        // ball, fouls and finishing the frame are disabled.
        assertEquals("38", text(game, R.id.snookerPlayer1Score));
        assertEquals("Left : 0", text(game, R.id.snookerPointsLeft));
        assertTrue(game.findViewById(R.id.snookerCueBlack).isEnabled());
        assertFalse(game.findViewById(R.id.snookerFreeBall).isEnabled());
        assertFalse(game.findViewById(R.id.snookerFoul7).isEnabled());
        assertFalse(game.findViewById(R.id.snookerFinishFrame).isEnabled());
        tap(game, R.id.snookerCueBlack, 1);
        // The second black breaks the tie at 45, and with the table cleared no ball is left on.
        assertEquals("45", text(game, R.id.snookerPlayer1Score));
        assertFalse(game.findViewById(R.id.snookerCueBlack).isEnabled());
    }

    @Test
    public void bestOfThreeRunsToItsWinner() throws Exception {
        SnookerGameActivity game = game(0);
        String player2 = text(game, R.id.snookerPlayer2Name);
        // One red wins the frame for player 1; finishing takes two presses, and the first press
        // only warns.
        tap(game, R.id.snookerCueRed, 1);
        tap(game, R.id.snookerFinishFrame, 1);
        assertEquals("Press again to finish the frame", ShadowToast.getTextOfLatestToast());
        tap(game, R.id.snookerFinishFrame, 1);
        assertEquals("1 (3) 0", text(game, R.id.snookerOverallScore));
        assertEquals("0", text(game, R.id.snookerPlayer1Score));

        // In the second and third frames the red's point goes to player 2, who is at the table
        // when each of those frames starts.
        tap(game, R.id.snookerCueRed, 1);
        assertEquals("1", text(game, R.id.snookerPlayer2Score));
        tap(game, R.id.snookerFinishFrame, 2);
        assertEquals("1 (3) 1", text(game, R.id.snookerOverallScore));
        assertTrue(game.findViewById(R.id.snookerCueRed).isEnabled());
        assertFalse(game.findViewById(R.id.snookerCueYellow).isEnabled());

        tap(game, R.id.snookerCueRed, 1);
        assertEquals("1", text(game, R.id.snookerPlayer2Score));
        tap(game, R.id.snookerFinishFrame, 2);
        // Two frames out of three decide the match, after which the balls and the switch are
        // disabled.
        assertTrue(ShadowToast.showedToast(player2 + " " + game.getString(R.string.won)));
        assertEquals("1 (3) 2", text(game, R.id.snookerOverallScore));
        assertFalse(game.findViewById(R.id.snookerCueRed).isEnabled());
        assertFalse(game.findViewById(R.id.snookerSwitchPlayer).isEnabled());
    }

    @Test
    public void aFrameEndsOnTwoPressesInARowAndNeverOnATie() throws Exception {
        SnookerGameActivity game = game(0);
        assertFalse(game.findViewById(R.id.snookerFinishFrame).isEnabled());
        tap(game, R.id.snookerCueRed, 1);
        tap(game, R.id.snookerRepeatFrame, 1);
        assertEquals("Press again to repeat the frame", ShadowToast.getTextOfLatestToast());
        // The second press restarts the frame: scores go back to 0, all 15 reds return, and the
        // frame count is unchanged.
        tap(game, R.id.snookerRepeatFrame, 1);
        assertEquals("0", text(game, R.id.snookerPlayer1Score));
        assertEquals("15", text(game, R.id.snookerRedsLeft));
        assertEquals("0 (3) 0", text(game, R.id.snookerOverallScore));

        tap(game, R.id.snookerCueRed, 1);
        tap(game, R.id.snookerFinishFrame, 1);
        // The black between two presses makes the press after it count as a first press again, so
        // only the following press ends the frame.
        tap(game, R.id.snookerCueBlack, 1);
        tap(game, R.id.snookerFinishFrame, 1);
        assertEquals("0 (3) 0", text(game, R.id.snookerOverallScore));
        tap(game, R.id.snookerFinishFrame, 1);
        assertEquals("1 (3) 0", text(game, R.id.snookerOverallScore));
    }

    /**
     * lessReds is the number of minus taps in settings; 0 skips the settings screen and keeps the
     * defaults.
     */
    private SnookerGameActivity game(int lessReds) throws Exception {
        PlayersActivity players = App.openGame(App.start(), R.string.game_snooker);
        if (lessReds > 0) {
            SnookerSettingsActivity settings = settings(players);
            tap(settings, R.id.snookerSettingsRedCuesMinus, lessReds);
            tap(settings, R.id.snookerSettingsOK, 1);
        }
        App.addPlayers(players, 2);
        return App.startGame(players, SnookerGameActivity.class);
    }

    private static SnookerSettingsActivity settings(PlayersActivity players) {
        players.findViewById(R.id.settings).performClick();
        return App.follow(players, SnookerSettingsActivity.class);
    }

    private static void tap(Activity activity, int id, int times) {
        for (int i = 0; i < times; i++)
            activity.findViewById(id).performClick();
    }

    /** Taps each ball in turn. */
    private static void pot(Activity activity, int... ids) {
        for (int id : ids)
            activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
