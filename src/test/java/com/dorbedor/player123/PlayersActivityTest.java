/*
 * Covers a game's players screen, each test starting from App.start and opening a game by its
 * title. Players are added through App.addPlayers and the list is read back as button texts, both
 * on the open screen and after reopening the game, which shows what is kept per game. A player is
 * selected by tapping the name button and made inactive by tapping the picture. refusedStart
 * empties the queue of started intents before tapping Start, so a refusal shows as no new activity
 * plus a toast.
 */
package com.dorbedor.player123;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game's players screen: adding, editing, removing, reordering and deactivating players, the
 * settings button and Start.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersActivityTest {

    @Test
    public void addedPlayersJoinThisGameOnceInTheirStoredOrder() throws Exception {
        GamesActivity games = App.start();
        PlayersActivity players = App.openGame(games, R.string.game_custom);
        assertEquals("Custom", ((TextView) players.findViewById(R.id.playerGameName)).getText().toString());

        App.addPlayers(players, 3);
        App.addPlayers(players, 2); // the first two again

        // Adding the first two players again leaves three names, not five.
        assertEquals(asList("Player 1", "Player 2", "Player 3"), names(players));
        // Reopening the same game lists the same players, while the points game has none, so
        // players belong to one game.
        assertEquals(asList("Player 1", "Player 2", "Player 3"), names(App.openGame(games, R.string.game_custom)));
        assertEquals(0, names(App.openGame(games, R.string.game_points)).size());
    }

    @Test
    public void editRemoveAndRemoveAllChangeThisGameOnly() throws Exception {
        GamesActivity games = App.start();
        PlayersActivity players = App.openGame(games, R.string.game_custom);
        App.addPlayers(players, 3);

        // Player 2 is selected first, since edit and remove act on the selected row.
        tap(players, "Player 2");
        players.findViewById(R.id.editPlayer).performClick();
        Intent[] request = new Intent[1];
        PlayerActivity editor = App.followForResult(players, PlayerActivity.class, request);
        ((EditText) editor.findViewById(R.id.namePlayer)).setText("Zoe");
        editor.findViewById(R.id.addPlayer).performClick();
        // The editor's result goes back to the players screen; the new name shows in the list and
        // at the same place in the current game's players.
        App.returnResult(players, request[0], editor);
        assertEquals(asList("Player 1", "Zoe", "Player 3"), names(players));
        assertEquals("Zoe", GamesManager.Instance().GetCurrentGame().GetPlayers().get(1).GetName());

        players.findViewById(R.id.removePlayer).performClick(); // Zoe is still selected
        assertEquals(asList("Player 1", "Player 3"), names(players));

        // Reopening shows that the removal was kept for this game.
        players = App.openGame(games, R.string.game_custom);
        assertEquals(asList("Player 1", "Player 3"), names(players));
        // A long click on remove empties the game at once and reports the click as handled; the
        // empty list stays on reopening.
        assertTrue(players.findViewById(R.id.removePlayer).performLongClick());
        assertEquals(0, names(players).size());
        assertEquals(0, names(App.openGame(games, R.string.game_custom)).size());

        // All players are kept, Zoe with her new name.
        players.findViewById(R.id.addPlayer).performClick();
        PlayersAllActivity all = App.followForResult(players, PlayersAllActivity.class, request);
        // Zoe comes last here, which is name order and not the order in which the players were
        // created.
        assertEquals(asList("Player 1", "Player 3", "Zoe"), names((ListView) all.findViewById(R.id.listOfPlayers)));
    }

    @Test
    public void upDownAndRotateReorderTheGameAndAreStored() throws Exception {
        GamesActivity games = App.start();
        PlayersActivity players = App.openGame(games, R.string.game_points);
        App.addPlayers(players, 3);

        tap(players, "Player 3");
        // Up moves Player 3 above Player 2, giving [1, 3, 2].
        players.findViewById(R.id.upPlayer).performClick();
        assertEquals(asList("Player 1", "Player 3", "Player 2"), names(players));
        // switchPlayer rotates the whole list, moving the first to the end: [1, 3, 2] becomes [3,
        // 2, 1].
        players.findViewById(R.id.switchPlayer).performClick();
        assertEquals(asList("Player 3", "Player 2", "Player 1"), names(players));
        // Player 3 is still selected, now at the top, and moves down one: [2, 3, 1].
        players.findViewById(R.id.downPlayer).performClick();
        assertEquals(asList("Player 2", "Player 3", "Player 1"), names(players));

        // The points game lists its rows in the stored order, and reopening the game shows the
        // same order.
        PointsGameActivity game = App.startGame(players, PointsGameActivity.class);
        ListView list = game.findViewById(R.id.pointsList);
        assertEquals("Player 2", ((Button) App.row(list, 0).findViewById(R.id.pointsPlayerName)).getText().toString());
        assertEquals("Player 1", ((Button) App.row(list, 2).findViewById(R.id.pointsPlayerName)).getText().toString());
        assertEquals(asList("Player 2", "Player 3", "Player 1"), names(App.openGame(games, R.string.game_points)));
    }

    @Test
    public void aTapOnThePictureTogglesAPlayerOutOfCountAndPlay() throws Exception {
        PlayersActivity players = App.openGame(App.start(), R.string.game_points);
        App.addPlayers(players, 2);

        // Row 0's player becomes inactive, with a toast naming them.
        picture(players, 0);
        assertEquals("Player 1 is not active", ShadowToast.getTextOfLatestToast());
        picture(players, 1);
        // With both inactive Start is refused; the number in the message is the game's limit, not
        // the active count: points needs at least 1 here, and chess needs 2 in the next test.
        assertEquals("Too few players (1) ", refusedStart(players));

        picture(players, 1);
        // Reactivating Player 2 leaves one active player, and the game lists only the active ones.
        assertEquals("Player 2 is active", ShadowToast.getTextOfLatestToast());
        PointsGameActivity game = App.startGame(players, PointsGameActivity.class);
        ListView list = game.findViewById(R.id.pointsList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Player 2", ((Button) App.row(list, 0).findViewById(R.id.pointsPlayerName)).getText().toString());
    }

    @Test
    public void settingsOpenTheScreenOfTheGamesType() throws Exception {
        GamesActivity games = App.start();
        // The four plain games share SettingsActivity; each other game opens its own settings
        // screen.
        Object[][] screens = {
                {R.string.game_custom, CustomGameSettingsActivity.class},
                {R.string.game_dice_poker, SettingsActivity.class},
                {R.string.game_thousand, SettingsActivity.class},
                {R.string.game_yahtzee, SettingsActivity.class},
                {R.string.game_points, SettingsActivity.class},
                {R.string.game_snooker, SnookerSettingsActivity.class},
                {R.string.game_chess_clock, ChessGameSettingsActivity.class},
                {R.string.game_countdown, CountdownGameSettingsActivity.class},
                {R.string.game_mini_cup, MiniCupGameSettingsActivity.class}};
        for (Object[] screen : screens) {
            PlayersActivity players = App.openGame(games, (Integer) screen[0]);
            players.findViewById(R.id.settings).performClick();
            // Unchecked cast, since the table holds the class as an Object.
            App.follow(players, (Class<? extends android.app.Activity>) screen[1]);
        }
    }

    @Test
    public void startNeedsAnActivePlayerCountWithinTheGamesLimits() throws Exception {
        PlayersActivity players = App.openGame(App.start(), R.string.game_chess_clock);
        App.addPlayers(players, 1);
        // One player is fewer than the 2 chess needs.
        assertEquals("Too few players (2) ", refusedStart(players));

        // Repeated names are not added twice, as the first test shows, so this gives three
        // players, one above the limit.
        App.addPlayers(players, 3);
        assertEquals("Too many players (2) Click a player to disable them.", refusedStart(players));

        // Making row 2 inactive leaves exactly the two players chess allows.
        picture(players, 2);
        App.startGame(players, ChessGameActivity.class);
    }

    @Test
    public void aNewGameFromTheSameScreenCannotUndoTheGameBefore() throws Exception {
        PlayersActivity players = App.openGame(App.start(), R.string.game_points);
        App.addPlayers(players, 1);
        PointsGameActivity first = App.startGame(players, PointsGameActivity.class);
        // Tapping the only player's name scores in the first game, which the second game must not
        // be able to take back.
        App.row((ListView) first.findViewById(R.id.pointsList), 0).findViewById(R.id.pointsPlayerName).performClick();

        first.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        ((CheckBox) leave.findViewById(R.id.quitDialogSave)).setChecked(false);
        leave.findViewById(R.id.quitDialogOK).performClick();
        assertTrue(first.isFinishing());

        PointsGameActivity second = App.startGame(players, PointsGameActivity.class);
        // Undo in the new game finds nothing to take back: points stay 0 and the score list stays
        // empty.
        second.findViewById(R.id.pointsUndo).performClick();
        ListView list = second.findViewById(R.id.pointsList);
        assertEquals("0", ((Button) App.row(list, 0).findViewById(R.id.pointsPlayerPoints)).getText().toString());
        assertEquals(0, ((ListView) second.findViewById(R.id.pointsScores)).getAdapter().getCount());
    }

    /** The names the list shows, in order. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(App.button(App.row(list, i)).getText().toString());
        return names;
    }

    private static List<String> names(PlayersActivity players) {
        return names((ListView) players.findViewById(R.id.listOfPlayers));
    }

    /** Taps the named player's row. */
    private static void tap(PlayersActivity players, String name) {
        ListView list = players.findViewById(R.id.listOfPlayers);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Button button = App.button(App.row(list, i));
            // contentEquals takes the CharSequence from getText directly, without converting it to
            // a String.
            if (name.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        // Fails when no row has that name, instead of silently tapping nothing.
        throw new AssertionError(name + " is not listed");
    }

    /** Start when it must start nothing: returns its toast. */
    private static String refusedStart(PlayersActivity players) {
        // getNextStartedActivity removes one queued intent per call, so looping until null empties
        // the queue and the check after Start sees only what Start did.
        while (shadowOf(players).getNextStartedActivity() != null)
            ; // what was started before
        players.findViewById(R.id.startGame).performClick();
        assertNull(shadowOf(players).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the picture in row i. */
    private static void picture(PlayersActivity players, int i) {
        // The picture toggles the player's active state, unlike the name button, which selects the
        // row.
        App.row((ListView) players.findViewById(R.id.listOfPlayers), i).findViewById(R.id.playerImage).performClick();
    }
}
