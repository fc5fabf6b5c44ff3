/*
 * Drives the home screen under Robolectric through the shared App helper: each test starts a fresh
 * games list, clicks its views and reads back both the rendered rows and the state GamesManager
 * and its DB keep. The sort button cycles byName, byKind, byTime, and several tests rely on that
 * order and on the DB keeping the sort type and the recently played order across restarts. Two
 * private helpers turn screens into comparable text: shown reads each row's name and checks its
 * icon against the game info of the same name, and names resolves string ids through the activity.
 */
package com.dorbedor.player123;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The games list (home screen): its rows, the sort button, opening a game, and the buttons to all
 * players, history and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesActivityTest {

    @Test
    public void listsTheNineGamesOnceWithNameAndIconInEverySortOrder() throws Exception {
        GamesActivity games = App.start();
        // Built from GetGameInfos in their own order, which is the order byTime falls back to when
        // nothing has been played; the size of nine checks that each game appears once.
        List<String> initOrder = new ArrayList<>();
        for (GameInfo gi : GamesManager.Instance().GetGameInfos())
            initOrder.add(GamesManager.Instance().GetGameName(games, gi.GetType()));
        assertEquals(9, initOrder.size());

        // byName must equal a plain String sort of the localized names, which is natural String
        // order rather than locale collation.
        List<String> byName = new ArrayList<>(initOrder);
        Collections.sort(byName);
        assertEquals(byName, shown(games));
        // The first tap switches to byKind; the expected list fixes how the kinds group, from
        // custom first to thousand last.
        games.findViewById(R.id.gamesSort).performClick();
        assertEquals(names(games, R.string.game_custom, R.string.game_snooker, R.string.game_chess_clock,
                R.string.game_countdown, R.string.game_points, R.string.game_mini_cup,
                R.string.game_dice_poker, R.string.game_yahtzee, R.string.game_thousand), shown(games));
        games.findViewById(R.id.gamesSort).performClick();
        // By recently played, with nothing played yet: the order of initGames.
        assertEquals(initOrder, shown(games));
    }

    @Test
    public void sortCyclesIsKeptOnReopeningAndATappedGameComesFirst() throws Exception {
        GamesActivity games = App.start();
        DB db = GamesManager.Instance().GetIO();
        // A fresh start has byName stored, so two taps reach byTime and a third wraps round to
        // byName, as checked at the end.
        assertEquals(GamesManager.SortType.byName, db.GetSortType());
        games.findViewById(R.id.gamesSort).performClick();
        assertEquals(GamesManager.SortType.byKind, db.GetSortType());
        games.findViewById(R.id.gamesSort).performClick();
        assertEquals(GamesManager.SortType.byTime, db.GetSortType());

        // Opening points and then chess clock, with a restart after each, makes chess clock the
        // most recent: byTime puts it first, points second, and the unplayed games follow in the
        // same fixed order as in the next test.
        App.openGame(games, R.string.game_points);
        // The restart rebuilds the list from stored state, so the new order is checked only as
        // read back on creation.
        games = App.start();
        App.openGame(games, R.string.game_chess_clock);
        games = App.start();
        assertEquals(names(games, R.string.game_chess_clock, R.string.game_points, R.string.game_custom,
                R.string.game_dice_poker, R.string.game_thousand, R.string.game_yahtzee,
                R.string.game_snooker, R.string.game_countdown, R.string.game_mini_cup), shown(games));

        games.findViewById(R.id.gamesSort).performClick();
        assertEquals(GamesManager.SortType.byName, GamesManager.Instance().GetIO().GetSortType());
    }

    @Test
    public void anOrderStoredBeforeSomeGamesExistedListsEachGameOnce() throws Exception {
        App.start();
        DB db = GamesManager.Instance().GetIO();
        // The stored order names only two games, by string key; the seven games missing from it
        // must still appear once each after the stored ones.
        db.SetGamesOrder(new ArrayList<>(Arrays.asList("Chess", "Points")));
        // byTime is written straight to the DB before the restart, so the order comes from storage
        // and not from tapping the sort button.
        db.SetSortType(GamesManager.SortType.byTime);
        GamesActivity games = App.start();
        assertEquals(names(games, R.string.game_chess_clock, R.string.game_points, R.string.game_custom,
                R.string.game_dice_poker, R.string.game_thousand, R.string.game_yahtzee,
                R.string.game_snooker, R.string.game_countdown, R.string.game_mini_cup), shown(games));
    }

    @Test
    public void tappingAGameMakesANewGameOfItsTypeCurrentAndOpensItsPlayers() throws Exception {
        GamesActivity games = App.start();
        PlayersActivity players = App.openGame(games, R.string.game_chess_clock);
        // Kept to compare by identity: opening the same type again must make a new Game, not reuse
        // this one.
        Game first = GamesManager.Instance().GetCurrentGame();
        assertEquals(GamesManager.GameType.chess, first.GetType());
        assertEquals(games.getString(R.string.game_chess_clock),
                ((TextView) players.findViewById(R.id.playerGameName)).getText().toString());

        // The same games activity is used again without a restart, so the list stays usable after
        // a game was opened from it.
        players = App.openGame(games, R.string.game_yahtzee);
        assertEquals(GamesManager.GameType.yahtzee, GamesManager.Instance().GetCurrentGame().GetType());
        assertEquals(games.getString(R.string.game_yahtzee),
                ((TextView) players.findViewById(R.id.playerGameName)).getText().toString());

        App.openGame(games, R.string.game_chess_clock);
        assertNotSame(first, GamesManager.Instance().GetCurrentGame());
    }

    @Test
    public void allPlayersButtonOpensTheListAndPulsesWhileNoPlayerExists() throws Exception {
        GamesActivity games = App.start();
        // The pulse is the view's attached animation; an INFINITE repeat count means it runs until
        // it is removed.
        Animation pulse = games.findViewById(R.id.gamesAllPlayers).getAnimation();
        assertEquals(Animation.INFINITE, pulse.getRepeatCount());

        games.findViewById(R.id.gamesAllPlayers).performClick();
        App.follow(games, PlayersAllActivity.class);   // creates the first two players
        games = App.start();
        // With players present after the restart, the button carries no animation at all.
        assertNull(games.findViewById(R.id.gamesAllPlayers).getAnimation());
    }

    @Test
    public void historyButtonOpensTheGameHistory() throws Exception {
        GamesActivity games = App.start();
        games.findViewById(R.id.gamesHistory).performClick();
        GameHistoryActivity history = App.follow(games, GameHistoryActivity.class);
        // The title text is the only check that the history screen was opened and inflated.
        assertEquals(games.getString(R.string.history_of_games),
                ((TextView) history.findViewById(R.id.historyTitle)).getText().toString());
    }

    @Test
    public void settingsToggleSoundOkStoresItBackDropsItAndGamesThenVibrate() throws Exception {
        GamesActivity games = App.start();
        games.findViewById(R.id.gamesSettings).performClick();
        SettingsActivity settings = App.follow(games, SettingsActivity.class);
        ImageButton sound = settings.findViewById(R.id.settingsIsSound);
        // The icon is identified by the drawable resource Robolectric records for the background,
        // so the toggle is seen without drawing.
        assertEquals(R.drawable.ic_volume_up, shadowOf(sound.getBackground()).getCreatedFromResId());
        sound.performClick();
        assertEquals(R.drawable.ic_volume_off, shadowOf(sound.getBackground()).getCreatedFromResId());
        // Cancel finishes the screen and leaves the stored value true even though the button
        // showed sound off.
        settings.findViewById(R.id.settingsCancel).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(GamesManager.Instance().GetIO().GetIsSound());

        games.findViewById(R.id.gamesSettings).performClick();
        settings = App.follow(games, SettingsActivity.class);
        settings.findViewById(R.id.settingsIsSound).performClick();
        // This time the toggle is confirmed, so the stored value becomes false.
        settings.findViewById(R.id.settingsOK).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(GamesManager.Instance().GetIO().GetIsSound());

        // A points game started afterwards must vibrate instead of playing sounds.
        PlayersActivity players = App.openGame(games, R.string.game_points);
        App.addPlayers(players, 2);
        PointsGameActivity game = App.startGame(players, PointsGameActivity.class);
        ShadowVibrator vibrator = shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE));
        // Resetting the clock vibrates and plays nothing; after 500 ms of idle time the vibration
        // has ended.
        game.findViewById(R.id.scoreClockReset).performClick();
        assertTrue(vibrator.isVibrating());
        assertFalse(game.soundPlayer.isPlaying());
        App.idle(500);
        assertFalse(vibrator.isVibrating());
        game.findViewById(R.id.scoreClock).performClick();   // starts the clock
        assertTrue(vibrator.isVibrating());
        // Starting the clock vibrates again, and its start sound stays silent.
        assertFalse(game.clock.startSound.isPlaying());
        game.findViewById(R.id.scoreClock).performClick();   // and stops it
    }

    /** The names of the rows as shown; each row's icon must be its game's. */
    private List<String> shown(GamesActivity games) {
        ListView list = games.findViewById(R.id.listOfGames);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is read from the view the adapter built for position i, so text and
            // background are what the user sees.
            View row = App.row(list, i);
            String name = ((Button) row.findViewById(R.id.gameName)).getText().toString();
            int icon = shadowOf(((ImageButton) row.findViewById(R.id.gameImage)).getBackground()).getCreatedFromResId();
            // The icon is compared with the game info whose localized name matches the row; a name
            // matching no game skips the check but is still returned.
            for (GameInfo gi : GamesManager.Instance().GetGameInfos())
                if (name.equals(GamesManager.Instance().GetGameName(games, gi.GetType())))
                    assertEquals(name, gi.GetImage(), icon);
            shown.add(name);
        }
        return shown;
    }

    private List<String> names(GamesActivity games, int... ids) {
        // Resolves ids through the activity, so expected names use the same locale as the rows.
        List<String> names = new ArrayList<>();
        for (int id : ids)
            names.add(games.getString(id));
        return names;
    }
}
