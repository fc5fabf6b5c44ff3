/*
 * Drives the Thousand scoring screens through their UI under Robolectric. Each test reaches
 * ThousandGameActivity through App's player setup, clicks bet buttons and OK to run an auction,
 * opens ThousandScoreActivity from a score cell to count one seat's round, and hands its result
 * back with App.returnResult. The helpers read the newest score row as list child 0 and join
 * button texts into space-separated strings, so each assertion compares a whole bet line or score
 * row at once. Seats are 0-based indices into BETS and CELLS.
 */
package com.dorbedor.player123;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThousandGameTest {
    /**
     * Indexed by seat, so both arrays hold four ids and a test can use at most four players.
     */
    private static final int[] BETS = {R.id.thousandBetPlayer1, R.id.thousandBetPlayer2, R.id.thousandBetPlayer3, R.id.thousandBetPlayer4};
    private static final int[] CELLS = {R.id.thousandScorePlayer1, R.id.thousandScorePlayer2, R.id.thousandScorePlayer3, R.id.thousandScorePlayer4};

    @Test
    public void auctionRaisesUndoesAndConfirmsTheBid() throws Exception {
        ThousandGameActivity game = start(4);
        assertEquals("100! 110? 110? X", bets(game, 4));
        // Seat 3 shows X in the bet line and its button is disabled.
        assertFalse(bet(game, 3).isEnabled());
        bet(game, 1).performClick();
        bet(game, 2).performClick();
        assertEquals("130? 130? 120! X", bets(game, 4));
        game.findViewById(R.id.thousandBetReset).performClick();
        assertEquals("100! 110? 110? X", bets(game, 4));
        bet(game, 2).performClick();
        game.findViewById(R.id.thousandBetOK).performClick();
        // With sound left on, confirming the bid starts the game's MediaPlayer; the settings test
        // shows it staying PREPARED when sound is off.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(game.soundPlayer).getState());
        App.idle(0);
        assertEquals("- - 110! -", bets(game, 4));
        // One row exists after the first confirmed auction; the other tests also expect each bet
        // OK to add the row they then read as child 0.
        assertEquals(1, ((ListView) game.findViewById(R.id.thousandScores)).getChildCount());
    }

    @Test
    public void roundScoreIsCountedOnItsScreenAndShownInTheCell() throws Exception {
        ThousandGameActivity game = start(2);
        betOk(game);
        Intent[] request = new Intent[1];
        ThousandScoreActivity screen = open(game, 1, request);
        for (int card : new int[]{R.id.thousand_card9, R.id.thousand_card10, R.id.thousand_cardJ, R.id.thousand_cardQ, R.id.thousand_cardK, R.id.thousand_cardA})
            screen.findViewById(card).performClick();
        screen.findViewById(R.id.thousand_marriage_diamonds).performClick();
        screen.findViewById(R.id.thousand_cardK).performLongClick();
        // 106 fits card points of 0, 10, 2, 3, 4 and 11 (total 30), plus 80 for the diamonds
        // marriage, minus 4 for the king taken back by the long click. Left: 94 is 120 less the 26
        // card points.
        assertEquals("106", field(screen).getText().toString());
        assertEquals("Left: 94", left(screen));
        for (int marriage : new int[]{R.id.thousand_marriage_harts, R.id.thousand_marriage_clubs, R.id.thousand_marriage_spades})
            screen.findViewById(marriage).performClick();
        // The hearts, clubs and spades marriages add 200 (100 + 60 + 40), giving 306.
        assertEquals("306", field(screen).getText().toString());
        screen.findViewById(R.id.thousandResultOK).performClick();
        App.returnResult(game, request[0], screen);
        assertEquals("306", cell(game, 1).getText().toString());
    }

    @Test
    public void committingTheRoundScoresItAndOpensTheNextAuction() throws Exception {
        ThousandGameActivity game = start(3);
        bet(game, 1).performClick();
        betOk(game);
        type(game, 1, "125");
        type(game, 0, "47");
        type(game, 2, "45");
        commit(game);
        // The bidder made 125 against a 110 bid and is credited 110. The others' 47 and 45 are
        // expected as 50 and 40.
        assertEquals("50 110 40", cells(game, 3));
        // The next auction opens at the following seat.
        assertEquals("110? 100! 110?", bets(game, 3));
        betOk(game);
        type(game, 1, "90");
        commit(game);
        // Cells hold running totals: the bidder's 90 misses the 100 bid, so 110 becomes 10, while
        // the seats not typed keep 50 and 40.
        assertEquals("50 10 40", cells(game, 3));
    }

    @Test
    public void aPlayerReachingAThousandWins() throws Exception {
        ThousandGameActivity game = start(2);
        for (int round = 1; round <= 4; round++) {
            assertTrue(game.findViewById(R.id.thousandBetOK).isEnabled());
            for (int i = 0; i < 20; i++)
                bet(game, 1).performClick();
            betOk(game);
            quickOk(game, 1);
            commit(game);
        }
        assertEquals("0 1200", cells(game, 2));
        assertEquals(GamesManager.Instance().GetCurrentGame().GetPlayers().get(1).GetName() + " won",
                ShadowToast.getTextOfLatestToast());
        // Once someone has won, the auction is closed: bet OK is disabled, and a bet click only
        // opens a dialog while the bet line stays as it was.
        assertFalse(game.findViewById(R.id.thousandBetOK).isEnabled());
        String shown = bets(game, 2);
        bet(game, 0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(shown, bets(game, 2));
    }

    @Test
    public void aScrolledRowShowsNoHighlightOfAnotherRow() throws Exception {
        ThousandGameActivity game = start(2);
        for (int round = 0; round < 12; round++) {
            betOk(game);
            // The last auction is left open, so the newest row is the live one that is expected to
            // carry a ColorDrawable highlight.
            if (round < 11)
                commit(game);
        }
        assertTrue(cell(game, 1).getBackground() instanceof ColorDrawable);
        ListView list = game.findViewById(R.id.thousandScores);
        // Scrolling reuses row views; none of the rows then visible may keep the newest row's
        // highlight.
        list.scrollListBy(list.getHeight());
        assertTrue(list.getFirstVisiblePosition() > 0);
        for (int i = 0; i < list.getChildCount(); i++)
            for (int seat = 0; seat < 2; seat++)
                assertFalse(list.getChildAt(i).findViewById(CELLS[seat]).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void auctionStopsAtThreeHundredAndTheNextStarterOpensIt() throws Exception {
        // Sound is turned off in Settings before the game starts, and the soundPlayer assertion
        // below depends on that.
        PlayersActivity players = App.openGame(App.start(), R.string.game_thousand);
        players.findViewById(R.id.settings).performClick();
        SettingsActivity settings = App.follow(players, SettingsActivity.class);
        settings.findViewById(R.id.settingsIsSound).performClick();
        settings.findViewById(R.id.settingsOK).performClick();
        ThousandGameActivity game = start(players, 4);
        for (int i = 0; i < 21; i++)
            bet(game, 1).performClick();
        // The 21st click would give 310, but the bid stops at 300.
        assertEquals("310? 300! 310? X", bets(game, 4));
        betOk(game);
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(game.soundPlayer).getState());
        commit(game);
        // With nothing scored, the 300 bidder is expected to lose 300.
        assertEquals("0 -300 0 0", cells(game, 4));
        // The X moves with the starter: the next auction begins at seat 1 and seat 0 sits out.
        assertEquals("X 100! 110? 110?", bets(game, 4));
        betOk(game);
        commit(game);
        assertEquals("110? X 100! 110?", bets(game, 4));
    }

    @Test
    public void scoreScreenKeepsTheRoundsLimits() throws Exception {
        ThousandGameActivity game = start(4);
        betOk(game);
        Intent[] request = new Intent[1];
        ThousandScoreActivity waiting = open(game, 3, request);
        // Seat 3, the seat that sits out, cannot pick tens and has no quickOK button, and its ace
        // is expected as 50.
        assertFalse(waiting.findViewById(R.id.thousand_card10).isEnabled());
        assertEquals(View.INVISIBLE, waiting.findViewById(R.id.thousand_quickOK).getVisibility());
        waiting.findViewById(R.id.thousand_cardA).performClick();
        assertEquals("50", field(waiting).getText().toString());
        waiting.findViewById(R.id.thousandResultOK).performClick();
        App.returnResult(game, request[0], waiting);

        ThousandScoreActivity bidder = open(game, 0, request);
        for (int i = 0; i < 5; i++)
            bidder.findViewById(R.id.thousand_card10).performClick();
        bidder.findViewById(R.id.thousand_cardQ).performLongClick();
        for (int marriage : new int[]{R.id.thousand_marriage_harts, R.id.thousand_marriage_harts, R.id.thousand_marriage_clubs, R.id.thousand_marriage_spades})
            bidder.findViewById(marriage).performClick();
        assertEquals("240", field(bidder).getText().toString());
        // 69 fits 120 less the 11 booked on seat 3's screen and the bidder's 40 in tens.
        assertEquals("Left: 69", left(bidder));
        // Selecting all three digits and typing 2 replaces them; 90 then gives 290, and the next
        // digit is refused.
        field(bidder).setSelection(0, 3);
        field(bidder).onCreateInputConnection(new EditorInfo()).commitText("2", 1);
        field(bidder).onCreateInputConnection(new EditorInfo()).commitText("90", 1);
        assertEquals("290", field(bidder).getText().toString());
        field(bidder).onCreateInputConnection(new EditorInfo()).commitText("1", 1);
        assertEquals("290", field(bidder).getText().toString());
        bidder.findViewById(R.id.thousand_quickOK).performClick();
        // quickOK replaces the count with the 100 bid, and the remaining points are then shown as
        // unknown.
        assertEquals("100", field(bidder).getText().toString());
        assertEquals("Left: unknown", left(bidder));
    }

    @Test
    public void clearAndCancelTakeBackOnlyThisScreensCards() throws Exception {
        ThousandGameActivity game = start(2);
        betOk(game);
        Intent[] request = new Intent[1];
        ThousandScoreActivity first = open(game, 0, request);
        first.findViewById(R.id.thousand_cardA).performClick();
        first.findViewById(R.id.thousand_cardA).performClick();
        first.findViewById(R.id.thousandResultOK).performClick();
        App.returnResult(game, request[0], first);

        ThousandScoreActivity second = open(game, 1, request);
        for (int id : new int[]{R.id.thousand_cardK, R.id.thousand_marriage_spades}) {
            second.findViewById(id).performClick();
            // Each click is taken back by its long click, so only the ace's 11 is left.
            second.findViewById(id).performLongClick();
        }
        second.findViewById(R.id.thousand_cardA).performClick();
        assertEquals("11", field(second).getText().toString());
        second.findViewById(R.id.thousandResultClear).performClick();
        assertEquals("0", field(second).getText().toString());
        // Clear undoes only this screen's picks: Left returns to 120 less the 22 booked by seat 0.
        assertEquals("Left: 98", left(second));
        second.findViewById(R.id.thousand_marriage_spades).performClick();
        assertEquals("40", field(second).getText().toString());
        second.findViewById(R.id.thousandResultCancel).performClick();
        App.returnResult(game, request[0], second);
        // Cancel returns nothing, so seat 1 stays 0 and the spades marriage picked after Clear is
        // dropped.
        assertEquals("22 0", cells(game, 2));
        ThousandScoreActivity third = open(game, 1, request);
        assertEquals("Left: 98", left(third));
        third.findViewById(R.id.thousand_cardK).performClick();
        // Leaving by the back key also finishes the screen without booking the king, as the next
        // reopen shows.
        third.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        third.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(third.isFinishing());
        App.returnResult(game, request[0], third);
        assertEquals("Left: 98", left(open(game, 1, request)));
    }

    @Test
    public void dropNeedsTwoPressesAndGivesTheOthersSixty() throws Exception {
        ThousandGameActivity game = start(3);
        betOk(game);
        Intent[] request = new Intent[1];
        ThousandScoreActivity screen = open(game, 0, request);
        screen.findViewById(R.id.thousand_drop_cards).performClick();
        assertEquals("Press again to drop out", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.thousand_cardA).performClick();
        // The ace click between the presses resets the count, so this press asks again instead of
        // finishing.
        screen.findViewById(R.id.thousand_drop_cards).performClick();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.thousand_drop_cards).performClick();
        App.returnResult(game, request[0], screen);
        // After the drop, seat 1's cell can no longer be opened.
        assertFalse(cell(game, 1).isEnabled());
        commit(game);
        // The dropping bidder scores 0 and each other seat gets 60.
        assertEquals("0 60 60", cells(game, 3));
    }

    private ThousandGameActivity start(int players) throws Exception {
        // Starts from the app's first screen and picks the Thousand game before adding players.
        return start(App.openGame(App.start(), R.string.game_thousand), players);
    }

    private ThousandGameActivity start(PlayersActivity screen, int players) {
        App.addPlayers(screen, players);
        return App.startGame(screen, ThousandGameActivity.class);
    }

    private static Button bet(ThousandGameActivity game, int seat) {
        return game.findViewById(BETS[seat]);
    }

    /**
     * Joins the first n bet texts with single spaces, such as 100! 110? 110? X.
     */
    private static String bets(ThousandGameActivity game, int n) {
        String text = "";
        for (int i = 0; i < n; i++)
            text += (i > 0 ? " " : "") + bet(game, i).getText();
        return text;
    }

    private static void betOk(ThousandGameActivity game) {
        game.findViewById(R.id.thousandBetOK).performClick();
        // Every auction step in these tests is followed by App.idle(0) before the table is read.
        App.idle(0);
    }

    /** A cell of the newest row, as the list shows it. */
    private static Button cell(ThousandGameActivity game, int seat) {
        // The list shows the newest row first, so child 0 is always the current round.
        return ((ListView) game.findViewById(R.id.thousandScores)).getChildAt(0).findViewById(CELLS[seat]);
    }

    private static String cells(ThousandGameActivity game, int n) {
        String text = "";
        for (int i = 0; i < n; i++)
            text += (i > 0 ? " " : "") + cell(game, i).getText();
        return text;
    }

    /**
     * request receives the intent that started the score screen; App.returnResult needs it to hand
     * the result back to the game.
     */
    private static ThousandScoreActivity open(ThousandGameActivity game, int seat, Intent[] request) {
        cell(game, seat).performClick();
        return App.followForResult(game, ThousandScoreActivity.class, request);
    }

    private static EditText field(ThousandScoreActivity screen) {
        return screen.findViewById(R.id.thousand_score);
    }

    private static String left(ThousandScoreActivity screen) {
        return ((TextView) screen.findViewById(R.id.thousandRoundScore)).getText().toString();
    }

    /**
     * Sets the score text directly, without any card clicks.
     */
    private static void type(ThousandGameActivity game, int seat, String score) {
        Intent[] request = new Intent[1];
        ThousandScoreActivity screen = open(game, seat, request);
        field(screen).setText(score);
        screen.findViewById(R.id.thousandResultOK).performClick();
        App.returnResult(game, request[0], screen);
    }

    private static void quickOk(ThousandGameActivity game, int seat) {
        Intent[] request = new Intent[1];
        ThousandScoreActivity screen = open(game, seat, request);
        screen.findViewById(R.id.thousand_quickOK).performClick();
        screen.findViewById(R.id.thousandResultOK).performClick();
        App.returnResult(game, request[0], screen);
    }

    private static void commit(ThousandGameActivity game) {
        ((ListView) game.findViewById(R.id.thousandScores)).getChildAt(0).findViewById(R.id.thousandScoreNumber).performClick();
        App.idle(0);
    }
}
