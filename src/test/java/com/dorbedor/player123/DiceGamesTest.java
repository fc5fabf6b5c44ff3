/*
 * Drives the dice poker and Yahtzee screens end to end under Robolectric, and checks their rule
 * objects directly. Each test begins with start, which opens the game from the games list with two
 * players. Roll and open tap a game button, follow the screen started for a result and keep its
 * intent in the shared request field; App.returnResult then hands that screen back to the game
 * with the intent. Dice on screen are read back as digit strings through faces, and the table as
 * space-separated cell texts through column, so each expected state is a short string.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dice poker and Yahtzee, from the players screen's Start: rolling, recording figures, the table.
 */
@RunWith(RobolectricTestRunner.class)
public class DiceGamesTest {
    /**
     * Drawable of each die face, index 0 for face 1; faces turns a button's background back into
     * its face number by its position here.
     */
    private static final int[] FACES = {R.drawable.ic_dice_1, R.drawable.ic_dice_2, R.drawable.ic_dice_3,
            R.drawable.ic_dice_4, R.drawable.ic_dice_5, R.drawable.ic_dice_6};
    /**
     * Buttons of the five dice on the rolling screen, left to right; tapping one after a roll
     * keeps it.
     */
    private static final int[] ROLLED = {R.id.diceRoll0, R.id.diceRoll1, R.id.diceRoll2, R.id.diceRoll3, R.id.diceRoll4};
    /**
     * Where the game screen shows the five dice last handed back to it.
     */
    private static final int[] SHOWN = {R.id.diceRes1, R.id.diceRes2, R.id.diceRes3, R.id.diceRes4, R.id.diceRes5};
    /**
     * Count buttons in each face row of the result screen: entry n - 1 sets that face to n dice,
     * so ok can choose a count from 1 to 5.
     */
    private static final int[] COUNT = {R.id.dicesDice1, R.id.dicesDice2, R.id.dicesDice3, R.id.dicesDice4, R.id.dicesDice5};

    /**
     * Players screen the current test began from, kept so a test can start a new game from it
     * after quitting.
     */
    private PlayersActivity players;
    /**
     * Intent of the screen most recently started for a result. Each roll or open replaces it, so
     * App.returnResult has to be called for one screen before the next is opened.
     */
    private Intent request;

    /**
     * Three rolls: before any roll OK is off and tapping a die does nothing. After the first roll
     * a toast tells how to keep dice; the first four are kept and stay unchanged through two more
     * rolls, and the counter reads Roll 3.
     */
    @Test
    public void pokerRollKeepsSortsAndShowsTheFaces() throws Exception {
        DicePokerGameActivity game = start(R.string.game_dice_poker, DicePokerGameActivity.class);
        RollTheDicesActivity roll = roll(game);
        assertFalse(roll.findViewById(R.id.dicesOK).isEnabled());
        roll.findViewById(ROLLED[0]).performClick(); // nothing to keep before the first roll
        roll.findViewById(R.id.roller).performClick();
        assertEquals(game.getString(R.string.press_to_keep), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++)
            roll.findViewById(ROLLED[i]).performClick();
        String kept = faces(roll, ROLLED).substring(0, 4);
        roll.findViewById(R.id.roller).performClick();
        roll.findViewById(R.id.roller).performClick();
        assertEquals("Roll 3", text(roll, R.id.diceRollCount));
        assertEquals(kept, faces(roll, ROLLED).substring(0, 4));
        // Sort orders the five faces ascending, so the expected string is the same digits sorted,
        // e.g. 52314 becomes 12345.
        roll.findViewById(R.id.dicesSort).performClick();
        char[] sorted = faces(roll, ROLLED).toCharArray();
        Arrays.sort(sorted);
        assertEquals(new String(sorted), faces(roll, ROLLED));
        roll.findViewById(R.id.dicesOK).performClick(); // after the third roll one press returns
        App.returnResult(game, request, roll);
        assertEquals(new String(sorted), faces(game, SHOWN));

        // After only one roll OK needs a second press: the first only shows a toast and leaves the
        // screen open.
        roll = roll(game);
        roll.findViewById(R.id.roller).performClick();
        String rolled = faces(roll, ROLLED);
        roll.findViewById(R.id.dicesOK).performClick();
        assertEquals(game.getString(R.string.press_again_to_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(roll.isFinishing());
        roll.findViewById(R.id.dicesOK).performClick();
        App.returnResult(game, request, roll);
        assertEquals(rolled, faces(game, SHOWN));

        // Close after a roll ends the screen without taking the new dice, so the game keeps those
        // from the previous roll.
        roll = roll(game);
        roll.findViewById(R.id.roller).performClick();
        roll.findViewById(R.id.dicesClose).performClick();
        assertTrue(roll.isFinishing());
        App.returnResult(game, request, roll);
        assertEquals(rolled, faces(game, SHOWN));
    }

    /**
     * A player's cell is enabled only on their turn. The result screen lists the face rows a
     * figure needs: one for fours, six for a full house.
     */
    @Test
    public void pokerRecordsFiguresScoresThemAndPassesTheTurn() throws Exception {
        DicePokerGameActivity game = start(R.string.game_dice_poker, DicePokerGameActivity.class);
        assertFalse(cell(game, 3, 1).isEnabled());
        DiceResultActivity result = open(game, 3, 0);
        assertEquals(game.getString(R.string.dice_fours_desc), text(result, R.id.dicesFigure));
        assertEquals(1, ((ListView) result.findViewById(R.id.dicesDices)).getAdapter().getCount());
        ok(game, result, 5); // five fours: (5 - 3) * 4
        // Recording a figure plays the dice sound and disables that cell, which passes the turn.
        assertTrue(game.diceSound.isPlaying());
        assertFalse(cell(game, 3, 0).isEnabled());

        result = open(game, 11, 1); // full house
        assertEquals(6, ((ListView) result.findViewById(R.id.dicesDices)).getAdapter().getCount());
        // Three ones and one two make no full house: a toast is shown and the screen stays open.
        ok(game, result, 3, 1);
        assertEquals(game.getString(R.string.invalid_dices), ShadowToast.getTextOfLatestToast());
        assertFalse(result.isFinishing());
        ok(game, result, 0, 2); // three ones and two twos: 7, and 10 of bonus

        result = open(game, 8, 0); // pair, abandoned
        // Abandoning takes two presses of noDices; the first only warns that the figure would
        // count zero.
        result.findViewById(R.id.noDices).performClick();
        assertEquals(game.getString(R.string.press_for_zero), ShadowToast.getTextOfLatestToast());
        assertFalse(result.isFinishing());
        result.findViewById(R.id.noDices).performClick();
        App.returnResult(game, request, result);

        // Cancel closes without recording, so the same cell opens again for player 2 just after.
        result = open(game, 5, 1);
        result.findViewById(R.id.cancelDices).performClick();
        App.returnResult(game, request, result);
        ok(game, open(game, 5, 1), 1); // one six: (1 - 3) * 6, and -30 of bonus
        // Player 1: fours 8 at row 3, upper sum 8 at row 6, upper bonus 0, the abandoned pair 0 at
        // row 8, lower sum and bonus 0, total 8. Player 2: sixes -12, upper bonus -30, full house
        // 7, lower sum 7, lower bonus 10, total -12 - 30 + 7 + 10 = -25.
        assertEquals("? ? ? 8 ? ? 8 0 0 ? ? ? ? ? ? ? ? 0 0 8", column(game, 0));
        assertEquals("? ? ? ? ? -12 -12 -30 ? ? ? 7 ? ? ? ? ? 7 10 -25", column(game, 1));
        // Each player has now played twice, so it is player 1's turn again.
        assertTrue(cell(game, 0, 0).isEnabled());
    }

    /**
     * The filter button cycles through four views of the table, and the fourth press shows all 20
     * rows again. Undo takes back the last recorded figure, one per press.
     */
    @Test
    public void pokerTableFiltersUndoesAndDescribesItsRows() throws Exception {
        DicePokerGameActivity game = start(R.string.game_dice_poker, DicePokerGameActivity.class);
        // Player 1 scores ones with four ones, (4 - 3) * 1 = 1; player 2 scores five of a kind,
        // 30, with a lower bonus of 50.
        ok(game, open(game, 0, 0), 4);
        ok(game, open(game, 15, 1), 0, 0, 0, 0, 0, 5); // five of a kind
        game.findViewById(R.id.diceFilter).performClick(); // player 1's open figures
        assertEquals("? ? ? ? ? 1 0 ? ? ? ? ? ? ? ? ? 0 0 1", column(game, 0));
        assertEquals("? ? ? ? ? 0 -30 ? ? ? ? ? ? ? 30 ? 30 50 50", column(game, 1));
        game.findViewById(R.id.diceFilter).performClick();
        assertEquals("1 ? ? ? ? ? 1 0 1", column(game, 0));
        game.findViewById(R.id.diceFilter).performClick();
        assertEquals("? ? ? ? ? ? ? ? ? 0 0 1", column(game, 0));
        game.findViewById(R.id.diceFilter).performClick();
        assertEquals(20, ((ListView) game.findViewById(R.id.dicesList)).getAdapter().getCount());

        // Undo removes player 2's five of a kind and reopens that cell; their empty upper section
        // still carries the -30 bonus.
        game.findViewById(R.id.diceUndo).performClick();
        assertEquals("? ? ? ? ? ? 0 -30 ? ? ? ? ? ? ? ? ? 0 0 -30", column(game, 1));
        assertTrue(cell(game, 15, 1).isEnabled());
        game.findViewById(R.id.diceUndo).performClick();
        game.findViewById(R.id.diceUndo).performClick(); // nothing left to take back
        // Player 1's ones were taken back as well, so their column now matches player 2's empty
        // one.
        assertEquals("? ? ? ? ? ? 0 -30 ? ? ? ? ? ? ? ? ? 0 0 -30", column(game, 0));
        assertTrue(cell(game, 0, 0).isEnabled());

        // Pressing the icon of a figure, bonus or sum row shows that row's description in a toast.
        int[][] icons = {{0, R.string.dice_ones_desc}, {7, R.string.dice_poker_bonus_upper},
                {18, R.string.dice_poker_bonus_lower}, {19, R.string.sum}};
        for (int[] icon : icons) {
            row(game, icon[0]).findViewById(R.id.dicesResType).performClick();
            assertEquals(game.getString(icon[1]), ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Back shows the quit dialog. Cancel closes it and stays; unticking save disables the name
     * field, and OK then quits.
     */
    @Test
    public void pokerBackAsksBeforeLeavingAndStartBeginsAfresh() throws Exception {
        DicePokerGameActivity game = start(R.string.game_dice_poker, DicePokerGameActivity.class);
        ok(game, open(game, 0, 0), 3);
        game.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.leave_game), text(dialog.findViewById(R.id.quitDialogTitle)));
        dialog.findViewById(R.id.quitDialogCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
        game.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.quitDialogSave).performClick(); // leave without saving
        assertFalse(dialog.findViewById(R.id.quitDialogSaveName).isEnabled());
        dialog.findViewById(R.id.quitDialogOK).performClick();
        assertTrue(game.isFinishing());

        // A new game started from the same players screen begins with empty cells.
        game = App.startGame(players, DicePokerGameActivity.class);
        assertEquals("?", cell(game, 0, 0).getText().toString());
        game.findViewById(R.id.diceUndo).performClick(); // the last game's figure is not this game's
        assertTrue(cell(game, 0, 0).isEnabled());
    }

    @Test
    public void pokerRulesCheckHandsAndScoreBonuses() throws Exception {
        // Checks the poker rules without the screens, on the game object the manager now holds.
        start(R.string.game_dice_poker, DicePokerGameActivity.class);
        DicePokerGame game = (DicePokerGame) GamesManager.Instance().GetCurrentGame();
        DicePokerGame.dicesFigures[] figures = DicePokerGame.dicesFigures.values();
        // Hands are counts of ones to sixes, so 020000 is two twos. Only figures from sixes on are
        // listed, and the six-dice hand 300030 fits none of them.
        assertEquals("sixes pair", accepts(game, figures, "020000"));
        assertEquals("sixes", accepts(game, figures, "021000"));
        assertEquals("sixes two_pairs", accepts(game, figures, "200200"));
        assertEquals("sixes two_pairs four", accepts(game, figures, "000400"));
        assertEquals("sixes three", accepts(game, figures, "300000"));
        assertEquals("sixes full_house chance", accepts(game, figures, "300020"));
        assertEquals("sixes full_house poker chance", accepts(game, figures, "000005"));
        assertEquals("sixes small_straight chance", accepts(game, figures, "111110"));
        assertEquals("sixes large_straight chance", accepts(game, figures, "011111"));
        assertEquals("", accepts(game, figures, "300030"));

        // Face figures score (count - 3) * face. Four sixes give 6 and four threes give 3, so the
        // upper sum is 9 with no bonus.
        int a = game.GetPlayers().get(0).GetId(), b = game.GetPlayers().get(1).GetId();
        add(game, a, 5, "000004");
        add(game, a, 2, "004000");
        assertEquals("9 0 9 0 0 0 9", sheet(game.GetDices(a)));
        add(game, a, 0, "400000"); // 10 earns the upper bonus
        // A full house of three ones and two twos scores 7 with a bonus of 10, and poker scores 30
        // with a bonus of 50. That makes a lower sum of 37, a lower bonus of 60 and a total of 10
        // + 30 + 37 + 60 = 137.
        add(game, a, 10, "320000");
        add(game, a, 9, "000000"); // a four abandoned earns no bonus
        add(game, a, 13, "000005");
        assertEquals("10 30 40 37 60 97 137", sheet(game.GetDices(a)));
        // Three threes score (3 - 3) * 3 = 0, yet an upper sum of 0 gets the -30 bonus. One four
        // then gives (1 - 3) * 4 = -8, and the bonus is unchanged.
        add(game, b, 2, "003000");
        assertEquals("0 -30 -30 0 0 0 -30", sheet(game.GetDices(b)));
        add(game, b, 3, "000100");
        assertEquals("-8 -30 -38 0 0 0 -38", sheet(game.GetDices(b)));
    }

    /**
     * A roll is taken with two OK presses. A roll screen closed before any roll leaves the game
     * showing no dice, 00000.
     */
    @Test
    public void yahtzeeFiveOfAKindOpensTheExtraRowsOneAfterAnother() throws Exception {
        YahtzeeGameActivity game = start(R.string.game_yahtzee, YahtzeeGameActivity.class);
        RollTheDicesActivity roll = roll(game);
        roll.findViewById(R.id.roller).performClick();
        String rolled = faces(roll, ROLLED);
        roll.findViewById(R.id.dicesOK).performClick();
        roll.findViewById(R.id.dicesOK).performClick();
        App.returnResult(game, request, roll);
        assertEquals(rolled, faces(game, SHOWN));
        roll = roll(game);
        roll.findViewById(R.id.dicesClose).performClick();
        App.returnResult(game, request, roll);
        assertEquals("00000", faces(game, SHOWN));

        // The Yahtzee table starts with 17 rows; the extra rows 15 to 17 are added as each opens.
        assertEquals(17, ((ListView) game.findViewById(R.id.dicesList)).getAdapter().getCount());
        ok(game, open(game, 13, 0), 0, 0, 0, 0, 0, 5); // five sixes: 50
        assertTrue(game.diceSound.isPlaying());
        assertFalse(cell(game, 15, 1).isEnabled()); // no extra row for a player without one
        DiceResultActivity result = open(game, 14, 1); // chance, abandoned
        result.findViewById(R.id.noDices).performClick();
        result.findViewById(R.id.noDices).performClick();
        App.returnResult(game, request, result);
        game.findViewById(R.id.diceFilter).performClick(); // player 1's open figures, the open extra row among them
        assertEquals("? ? ? ? ? ? 0 0 ? ? ? ? ? ? ? 50 50", column(game, 0));
        // Three more presses bring back the full table before the extra rows are tapped by index.
        for (int i = 0; i < 3; i++)
            game.findViewById(R.id.diceFilter).performClick();
        // Player 1 fills the extra rows 15, 16 and 17 in turn, each opening the next. Between
        // them, player 2 scores threes 9 and fours 16.
        ok(game, open(game, 15, 0), 0, 5);
        ok(game, open(game, 2, 1), 3);
        ok(game, open(game, 16, 0), 5);
        ok(game, open(game, 3, 1), 4);
        ok(game, open(game, 17, 0), 0, 0, 5);
        // Each extra row counts 100. Player 1's lower sum is the yahtzee's 50, and the total is 50
        // + 300 = 350.
        assertEquals("? ? ? ? ? ? 0 0 ? ? ? ? ? 50 ? 100 100 100 50 350", column(game, 0));
        assertEquals("? ? 9 16 ? ? 0 25 ? ? ? ? ? ? 0 ? ? ? 0 25", column(game, 1));
        row(game, 17).findViewById(R.id.dicesResType).performClick();
        assertEquals(game.getString(R.string.dice_yahtzeeplus_desc), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Player 2's yahtzee opens the first extra row, making 18 rows. Undoing it drops the table
     * back to 17 and reopens the cell.
     */
    @Test
    public void yahtzeeTableFiltersUndoesAndStartBeginsAfresh() throws Exception {
        YahtzeeGameActivity game = start(R.string.game_yahtzee, YahtzeeGameActivity.class);
        ok(game, open(game, 0, 0), 3);
        ok(game, open(game, 13, 1), 5);
        game.findViewById(R.id.diceFilter).performClick(); // player 1's open figures
        assertEquals("? ? ? ? ? 0 3 ? ? ? ? ? ? ? ? 0 3", column(game, 0));
        game.findViewById(R.id.diceFilter).performClick();
        assertEquals("3 ? ? ? ? ? 0 3 3", column(game, 0));
        game.findViewById(R.id.diceFilter).performClick();
        assertEquals("? ? ? ? ? ? ? ? 0 3", column(game, 0));
        assertEquals("? ? ? ? ? 50 ? ? 50 50", column(game, 1));
        game.findViewById(R.id.diceFilter).performClick();
        assertEquals(18, ((ListView) game.findViewById(R.id.dicesList)).getAdapter().getCount());

        game.findViewById(R.id.diceUndo).performClick();
        assertEquals(17, ((ListView) game.findViewById(R.id.dicesList)).getAdapter().getCount());
        assertTrue(cell(game, 13, 1).isEnabled());

        // The game is quit with save left ticked; the new game must not find this game's figures
        // in its undo history.
        game.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.quitDialogSave).performClick();
        dialog.findViewById(R.id.quitDialogOK).performClick();
        assertTrue(game.isFinishing());
        game = App.startGame(players, YahtzeeGameActivity.class);
        assertEquals("?", cell(game, 0, 0).getText().toString());
        game.findViewById(R.id.diceUndo).performClick(); // the last game's figure is not this game's
        assertTrue(cell(game, 0, 0).isEnabled());
    }

    @Test
    public void yahtzeeRulesScoreFiguresBonusAndExtraRows() throws Exception {
        // Checks Yahtzee's figure rules and scoring directly on the current game object.
        start(R.string.game_yahtzee, YahtzeeGameActivity.class);
        YahtzeeGame game = (YahtzeeGame) GamesManager.Instance().GetCurrentGame();
        YahtzeeGame.dicesFigures[] figures = YahtzeeGame.dicesFigures.values();
        assertEquals("sixes three full_house chance", accepts(game, figures, "300020"));
        assertEquals("sixes three four chance", accepts(game, figures, "400010"));
        // Only five of a kind fits the extra rows, and all three accept it here.
        assertEquals("sixes three four full_house yahtzee chance extraYahtzee1 extraYahtzee2 extraYahtzee3",
                accepts(game, figures, "000005"));
        assertEquals("sixes small_straight", accepts(game, figures, "011110"));
        assertEquals("sixes large_straight chance", accepts(game, figures, "111110"));
        assertEquals("sixes", accepts(game, figures, "300000"));
        assertEquals("sixes chance", accepts(game, figures, "220001"));
        assertEquals("", accepts(game, figures, "300030"));

        int a = game.GetPlayers().get(0).GetId(), b = game.GetPlayers().get(1).GetId();
        // Player 1 gets two ones and three of every other face: 2 + 6 + 9 + 12 + 15 + 18 = 62,
        // which earns no bonus. Player 2 has three of each, 63, which earns 35.
        for (int f = 0; f < 6; f++) {
            add(game, a, f, "000000".substring(0, f) + (f == 0 ? 2 : 3) + "00000".substring(f));
            add(game, b, f, "000000".substring(0, f) + 3 + "00000".substring(f));
        }
        // Figures 6 to 12 in order: three of a kind 3 + 10 = 13, four of a kind 4 + 5 = 9, full
        // house 25, small straight 30, large straight 40, yahtzee 50, chance 4 + 5 + 18 = 27; 194
        // in all.
        String[] hands = {"300020", "400010", "020300", "001111", "011111", "000050", "000113"};
        for (int i = 0; i < hands.length; i++)
            add(game, a, 6 + i, hands[i]);
        add(game, b, 11, "000000"); // five of a kind abandoned
        assertEquals("62 0 62 194 0 194 256", sheet(game.GetDices(a)));
        assertEquals("63 35 98 0 0 0 98", sheet(game.GetDices(b)));
        // Player 2 abandoned the yahtzee, so no extra row opens for them. Player 1's extra rows
        // open one at a time as each is filled.
        assertEquals("false false false", extras(game, b));
        assertEquals("true false false", extras(game, a));
        add(game, a, 13, "500000");
        assertEquals("true true false", extras(game, a));
        add(game, a, 14, "050000");
        assertEquals("true true true", extras(game, a));
        add(game, a, 15, "000500");
        // Three extras at 100 make a lower bonus of 300, so 194 + 300 = 494 and 62 + 494 = 556.
        assertEquals("62 0 62 194 300 494 556", sheet(game.GetDices(a)));
    }

    /**
     * Opens the named game from a fresh games screen, adds two players and starts the game screen;
     * players is kept so the test can restart later.
     */
    private <T extends Activity> T start(int name, Class<T> type) throws Exception {
        players = App.openGame(App.start(), name);
        App.addPlayers(players, 2);
        return App.startGame(players, type);
    }

    /**
     * Taps the roll button, follows the rolling screen started for a result, and stores its intent
     * in request.
     */
    private RollTheDicesActivity roll(Activity game) {
        game.findViewById(R.id.rollTheDices).performClick();
        Intent[] started = new Intent[1];
        RollTheDicesActivity roll = App.followForResult(game, RollTheDicesActivity.class, started);
        request = started[0];
        return roll;
    }

    /** Taps player p's cell in a table row, which must be open to that player now. */
    private DiceResultActivity open(Activity game, int row, int p) {
        Button cell = cell(game, row, p);
        assertTrue(cell.isEnabled());
        cell.performClick();
        Intent[] started = new Intent[1];
        DiceResultActivity result = App.followForResult(game, DiceResultActivity.class, started);
        request = started[0];
        return result;
    }

    /** Sets the dice counts, one per face row shown, presses OK and hands back the result if the screen closes. */
    private void ok(Activity game, DiceResultActivity result, int... counts) {
        ListView list = result.findViewById(R.id.dicesDices);
        // A count of 0 skips the row, and a count n taps COUNT[n - 1], so counts run from 0 to 5.
        for (int i = 0; i < counts.length; i++)
            if (counts[i] > 0)
                App.row(list, i).findViewById(COUNT[counts[i] - 1]).performClick();
        result.findViewById(R.id.okDices).performClick();
        // A rejected hand leaves the screen open, and then nothing is handed back.
        if (result.isFinishing())
            App.returnResult(game, request, result);
    }

    private static View row(Activity game, int i) {
        return App.row((ListView) game.findViewById(R.id.dicesList), i);
    }

    private static Button cell(Activity game, int row, int p) {
        // p 0 is the first player's button; any other value gives the second's.
        return row(game, row).findViewById(p == 0 ? R.id.dicesPlayer1 : R.id.dicesPlayer2);
    }

    /** Player p's column of the table as shown, top to bottom. */
    private static String column(Activity game, int p) {
        StringBuilder s = new StringBuilder();
        // Every cell is preceded by a space and the leading one is trimmed, giving e.g. "? 8 0".
        for (int i = 0; i < ((ListView) game.findViewById(R.id.dicesList)).getAdapter().getCount(); i++)
            s.append(' ').append(cell(game, i, p).getText());
        return s.toString().trim();
    }

    /** The faces (1 to 6, 0 for none) the dice buttons show. */
    private static String faces(Activity activity, int[] ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            Drawable face = activity.findViewById(id).getBackground();
            // A button with no background reads as resource 0, which matches no face.
            int res = face == null ? 0 : shadowOf(face).getCreatedFromResId();
            // The search runs from face 6 down. With no match i ends at -1 and 0 is appended;
            // ic_dice_4 at index 3 gives 4.
            int i = FACES.length - 1;
            while (i >= 0 && FACES[i] != res)
                i--;
            s.append(i + 1);
        }
        return s.toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The figures from sixes on that accept a hand given as counts of ones to sixes. */
    private static String accepts(DiceGame game, Enum<?>[] figures, String hand) {
        HashMap<DiceGame.diceType, Integer> counts = new HashMap<>();
        for (DiceGame.diceType type : DiceGame.diceType.values())
            counts.put(type, hand.charAt(type.ordinal()) - '0');
        StringBuilder s = new StringBuilder();
        // Starting at 5 skips the face figures before sixes.
        for (int f = 5; f < figures.length; f++)
            if (game.ResultOK(counts, f))
                s.append(' ').append(figures[f].name());
        return s.toString().trim();
    }

    private static void add(DicePokerGame game, int player, int figure, String hand) {
        // One digit per face, so the hand string must have six digits, each 0 to 9.
        int[] n = hand.chars().map(c -> c - '0').toArray();
        game.AddResult(player, figure, n[0], n[1], n[2], n[3], n[4], n[5]);
    }

    private static void add(YahtzeeGame game, int player, int figure, String hand) {
        int[] n = hand.chars().map(c -> c - '0').toArray();
        game.AddResult(player, figure, n[0], n[1], n[2], n[3], n[4], n[5]);
    }

    /** Upper, its bonus and total, lower, its bonus and total, and the grand total. */
    private static String sheet(DicesCollection d) {
        return d.GetUpper() + " " + d.GetUpperBonus() + " " + d.GetUpperTotal() + " " + d.GetLower() + " "
                + d.GetLowerBonus() + " " + d.GetLowerTotal() + " " + d.GetTotalResult();
    }

    private static String extras(YahtzeeGame game, int player) {
        // Whether the player may fill figures 13, 14 and 15, the three extra rows, as true or
        // false words.
        return game.CanEnableFigure(player, 13) + " " + game.CanEnableFigure(player, 14) + " "
                + game.CanEnableFigure(player, 15);
    }
}
