/*
 * Each follow method pops the next intent the given activity started, asserts its target class,
 * and builds that activity through create, start and resume with the same intent, so calls must
 * come in the order the screens were started. start() clears the singleton, stubs media lengths
 * and walks from the splash to the games list. followForResult and returnResult pair up: the first
 * keeps the request intent, the second hands the child's result code and data back under it.
 * addPlayers and startGame chain these the way a user taps through the screens.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the app as a user does and follows the activities it starts.
 */
class App {
    /** Robolectric keeps static fields between tests, so each test starts with a new GamesManager. */
    static void reset() throws Exception {
        Field field = GamesManager.class.getDeclaredField("gamesManager");
        field.setAccessible(true);
        // Reflection reaches the private static field; the first null in set() is the instance,
        // ignored for a static field, and the second clears the stored manager.
        field.set(null, null);
    }

    /** The splash, its one second, then the games list it opens. */
    static GamesActivity start() throws Exception {
        reset();
        // Robolectric's MediaPlayer plays any raw sound once it knows its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper's clock by a second so the splash's delayed work runs and
        // starts the games list.
        idle(1000);
        return follow(main, GamesActivity.class);
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Opens the activity that 'from' started last, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a second follow from the same
        // activity needs a second start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity that 'from' started for a result; 'request' keeps its intent. */
    static <T extends Activity> T followForResult(Activity from, Class<T> type, Intent[] request) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result from " + from.getClass().getSimpleName(), started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The array carries the intent out because the method returns the activity; returnResult
        // needs it to match the request.
        request[0] = started.intent;
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the finished child's result back to its caller. */
    static void returnResult(Activity parent, Intent request, Activity child) {
        ShadowActivity child1 = shadowOf(child);
        // receiveResult looks up the request code by this intent, then calls the parent's
        // onActivityResult with the child's code and data.
        shadowOf(parent).receiveResult(request, child1.getResultCode(), child1.getResultIntent());
    }

    /** Row i of a list, as its adapter binds it. */
    static View row(ListView list, int i) {
        // Passing no view to recycle asks the adapter for a newly bound row, so rows from two
        // calls are separate views.
        return list.getAdapter().getView(i, null, list);
    }

    static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The first Button in a row (row adapters give their buttons run-time ids). */
    static Button button(View view) {
        // Depth-first in child order; an ImageButton is not a Button subclass, so it is skipped.
        if (view instanceof Button)
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = button(((ViewGroup) view).getChildAt(i));
                if (button != null)
                    return button;
            }
        return null;
    }

    /** Taps the named game in the games list and returns its players screen. */
    static PlayersActivity openGame(GamesActivity games, int nameId) {
        String name = games.getString(nameId);
        ListView list = games.findViewById(R.id.listOfGames);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Button button = row(list, i).findViewById(R.id.gameName);
            if (name.contentEquals(button.getText())) {
                button.performClick();
                return follow(games, PlayersActivity.class);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Adds n players to the game through the all-players list: it picks the two players that list
     * creates when none exist, and makes any more with the player editor.
     */
    static void addPlayers(PlayersActivity players, int n) {
        players.findViewById(R.id.addPlayer).performClick();
        Intent[] request = new Intent[1];
        PlayersAllActivity all = followForResult(players, PlayersAllActivity.class, request);
        ListView list = all.findViewById(R.id.listOfPlayers);
        // Counted before any clicks. With n = 3 and two listed, the first loop picks rows 0 and 1
        // and the second makes one player.
        int existing = list.getAdapter().getCount();
        for (int i = 0; i < Math.min(n, existing); i++)
            button(((ListView) all.findViewById(R.id.listOfPlayers)).getAdapter().getView(i, null, list)).performClick();
        for (int i = existing; i < n; i++) {
            // Each new player comes from the editor's add button, and its result goes back to the
            // all-players list before the next.
            all.findViewById(R.id.addAllPlayer).performClick();
            Intent[] editRequest = new Intent[1];
            PlayerActivity editor = followForResult(all, PlayerActivity.class, editRequest);
            editor.findViewById(R.id.addPlayer).performClick();
            returnResult(all, editRequest[0], editor);
        }
        // OK ends the picker; its result is then handed to the players screen under the first
        // request.
        all.findViewById(R.id.okAllPlayer).performClick();
        returnResult(players, request[0], all);
    }

    /** Starts the game from its players screen and returns the game's screen. */
    static <T extends Activity> T startGame(PlayersActivity players, Class<T> type) {
        players.findViewById(R.id.startGame).performClick();
        return follow(players, type);
    }
}
