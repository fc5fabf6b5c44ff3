/*
 * Sound starts are counted rather than heard: media info registered per raw resource schedules an
 * event 1 ms in, which bumps ticks or swishes. Choreographer frames are paused, and frames()
 * advances the main looper in 10 ms steps while driving the swing animations by hand, so turn
 * changes and ticks happen at the times the assertions name. Settings are driven through the
 * settings screen, whose stored values the game then plays, and each test opens the game anew from
 * App.start.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The custom game from its players screen: its settings, its turns and its timer.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomGameTest {
    /** How often the tick and the swish sound have started. */
    private int ticks, swishes;

    @Before
    public void sounds() {
        // Each start of a sound plays it from its beginning, past 1 ms.
        ShadowMediaPlayer.MediaInfo tick = new ShadowMediaPlayer.MediaInfo(50, 0);
        // JUnit makes a new test instance per test, so both counts begin at zero each time.
        tick.scheduleEventAtOffset(1, (player, shadow) -> ticks++);
        // Robolectric matches media info by data source, so this android.resource URI has to equal
        // the one the app's player is given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dorbedor.player123/" + R.raw.tick), tick);
        ShadowMediaPlayer.MediaInfo swish = new ShadowMediaPlayer.MediaInfo(50, 0);
        swish.scheduleEventAtOffset(1, (player, shadow) -> swishes++);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dorbedor.player123/" + R.raw.swishdown), swish);
        // Frames come as the clock runs, not all at once.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void settingsAreStoredOnOkDroppedOnBackAndShownAgain() throws Exception {
        PlayersActivity players = App.openGame(App.start(), R.string.game_custom);
        CustomGameSettingsActivity settings = settings(players);
        View minus = settings.findViewById(R.id.customSettingsTimeMinus);
        View plus = settings.findViewById(R.id.customSettingsTimePlus);
        // Timing starts off, so the time buttons are disabled at the default 30.
        assertEquals("30", time(settings));
        assertFalse(minus.isEnabled());
        assertFalse(plus.isEnabled());

        settings.findViewById(R.id.customSettingsIsTime).performClick();
        assertTrue(minus.isEnabled());
        assertTrue(plus.isEnabled());
        touch(plus, MotionEvent.ACTION_DOWN);
        frames(null, 2700); // seven steps of one, the later ones faster
        assertEquals("37", time(settings));
        frames(null, 200);  // then up to the next five and ten more
        assertEquals("50", time(settings));
        touch(plus, MotionEvent.ACTION_UP);
        // A second hold: within 600 ms one step takes 50 to 51; after the cancel, 2 s of idling
        // adds nothing, showing the repeat stopped.
        touch(plus, MotionEvent.ACTION_DOWN);
        frames(null, 600);
        touch(plus, MotionEvent.ACTION_CANCEL); // a hold taken away ends as a release does
        frames(null, 2000);
        assertEquals("51", time(settings));
        // With no time between down and up, a tap is exactly one step.
        press(plus);
        assertEquals("52", time(settings));
        // Four seconds of holding runs 52 down to the floor of 1.
        hold(minus, 4000); // down to 1, where it stops
        assertEquals("1", time(settings));
        press(minus);
        assertEquals("1", time(settings));
        settings.findViewById(R.id.customSettingsIsSound).performClick();
        settings.findViewById(R.id.customSettingsOK).performClick();
        assertTrue(settings.isFinishing());

        // The default arguments oppose the expected values, so each check passes only if OK wrote
        // the key.
        SharedPreferences stored = settings.getSharedPreferences("com.dorbedor.player123", Context.MODE_PRIVATE);
        assertTrue(stored.getBoolean("Custom_isTime", false));
        assertEquals(1, stored.getInt("Custom_time", 0));
        assertFalse(stored.getBoolean("issound", true));

        settings = settings(players);
        assertEquals("1", time(settings));
        // The plus tap and both switch changes are cancelled, so the next visit shows 1 with
        // timing still on.
        press(settings.findViewById(R.id.customSettingsTimePlus));
        settings.findViewById(R.id.customSettingsIsTime).performClick();
        settings.findViewById(R.id.customSettingsIsSound).performClick();
        settings.findViewById(R.id.customSettingsCancel).performClick();
        assertTrue(settings.isFinishing());
        settings = settings(players);
        assertEquals("1", time(settings));
        assertTrue(settings.findViewById(R.id.customSettingsTimePlus).isEnabled());

        // The game plays them: silent, and the turn passes after one swing of 2 seconds.
        App.addPlayers(players, 2);
        CustomGameActivity game = App.startGame(players, CustomGameActivity.class);
        TextView name = game.findViewById(R.id.currentPlayerName);
        // Player 1 still holds the turn at 1.9 s and Player 2 has it by 2.1 s.
        frames(game, 1900);
        assertEquals("Player 1", name.getText().toString());
        frames(game, 200);
        assertEquals("Player 2", name.getText().toString());
        // Sound was switched off above, so neither sound started.
        assertEquals(0, ticks + swishes);
    }

    @Test
    public void aTapPassesTheTurnALongPressGoesBackAndTheDirectionButtonReverses() throws Exception {
        PlayersActivity players = App.openGame(App.start(), R.string.game_custom);
        App.addPlayers(players, 3);
        // Player index 1, the second player, gets a photo.
        photo(players, 1);
        CustomGameActivity game = App.startGame(players, CustomGameActivity.class);
        TextView name = game.findViewById(R.id.currentPlayerName);
        ImageButton picture = game.findViewById(R.id.currentPlayerImage);
        frames(game, 100);
        assertEquals("Player 1", name.getText().toString());
        // Player 1's turn shows on red, and the photo player below on blue.
        assertEquals(Color.RED, ((ColorDrawable) name.getBackground()).getColor());
        assertEquals(1, swishes);

        name.performClick();
        frames(game, 300);
        assertEquals(View.INVISIBLE, name.getVisibility()); // Player 2 has a photo
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getDrawable());
        assertEquals(Color.BLUE, ((ColorDrawable) picture.getBackground()).getColor());
        // A long press on the player area steps back to Player 1, whose name is shown again.
        game.findViewById(R.id.gamePlayer).performLongClick();
        frames(game, 100);
        assertEquals("Player 1", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());

        // Reversed, the turn after Player 1 goes to Player 3, wrapping round, then to Player 2.
        direction(game).performClick();
        name.performClick();
        frames(game, 300);
        assertEquals("Player 3", name.getText().toString());
        name.performClick();
        frames(game, 300);
        assertEquals("Player 2", name.getText().toString());
        // Swishes: start, tap, long press and two reversed taps make 5.
        assertEquals(5, swishes);
        assertEquals(0, ticks); // not timed

        game.onBackPressed();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        leave.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A short idle lets the dialog's click take effect; the negative button keeps the game
        // open.
        App.idle(10);
        assertFalse(game.isFinishing());
        game.onBackPressed();
        leave = (AlertDialog) ShadowDialog.getLatestDialog();
        leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle(10);
        assertTrue(game.isFinishing());
    }

    @Test
    public void timedEachSwingCountsDownAndAtZeroTheTurnPasses() throws Exception {
        PlayersActivity players = App.openGame(App.start(), R.string.game_custom);
        App.addPlayers(players, 3);
        photo(players, 1);
        CustomGameSettingsActivity settings = settings(players);
        settings.findViewById(R.id.customSettingsIsTime).performClick();
        // Hold to the floor of 1, then two taps give 3.
        hold(settings.findViewById(R.id.customSettingsTimeMinus), 4000);
        press(settings.findViewById(R.id.customSettingsTimePlus));
        press(settings.findViewById(R.id.customSettingsTimePlus));
        assertEquals("3", time(settings));
        settings.findViewById(R.id.customSettingsOK).performClick();

        // Swings of 3 and 2 seconds count two ticks down; a tap passes the turn.
        CustomGameActivity game = App.startGame(players, CustomGameActivity.class);
        TextView name = game.findViewById(R.id.currentPlayerName);
        frames(game, 5100);
        assertEquals(2, ticks);
        name.performClick();
        frames(game, 300);
        assertEquals("Player 2", name.getText().toString());
        // Two swishes: the game's start and the tap.
        assertEquals(2, swishes);

        // Player 2, shown by a photo, swings 3, 2 and 1 seconds, and at zero the turn passes by itself.
        frames(game, 5800);
        // 6.1 s into the turn the 3 s and 2 s swings have ticked, 4 in all; the 1 s swing ends
        // just after, ticking a fifth time and passing the turn with a third swish.
        assertEquals("Player 2", name.getText().toString());
        assertEquals(4, ticks);
        frames(game, 200);
        assertEquals("Player 3", name.getText().toString());
        assertEquals(5, ticks);
        assertEquals(3, swishes);

        // A double tap pauses: no swing, no tick, no turn change.
        name.performClick();
        name.performClick();
        frames(game, 300);
        assertEquals("Pause", ShadowToast.getTextOfLatestToast());
        // Ten idle seconds then change neither turn nor ticks.
        frames(game, 10000);
        assertEquals("Player 3", name.getText().toString());
        assertEquals(5, ticks);

        // A tap resumes, and reversed the turn passes to the one before.
        name.performClick();
        direction(game).performClick();
        // From the resume, 5.6 s brings two more ticks (7) but no pass; 0.3 s more ends the third
        // swing, ticks an eighth time and passes back to Player 2.
        frames(game, 5600);
        assertEquals("Player 3", name.getText().toString());
        assertEquals(7, ticks);
        frames(game, 300);
        assertEquals("Player 2", name.getText().toString());
        assertEquals(8, ticks);
        assertEquals(4, swishes);
    }

    /** Player i takes a photo in the player editor. */
    private static void photo(PlayersActivity players, int i) {
        // Clicks the first Button in player i's row, then the edit button.
        App.button(App.row((ListView) players.findViewById(R.id.listOfPlayers), i)).performClick();
        players.findViewById(R.id.editPlayer).performClick();
        Intent[] request = new Intent[1];
        PlayerActivity editor = App.followForResult(players, PlayerActivity.class, request);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for the capture intent so the editor finds a camera to start.
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        editor.findViewById(R.id.addPhoto).performClick();
        // The photo comes back as a 4×4 bitmap under the data extra, the thumbnail form
        // ACTION_IMAGE_CAPTURE returns.
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The result goes back under the intent the editor started for the camera.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, shot);
        editor.findViewById(R.id.addPlayer).performClick();
        // The edited player returns to the players screen under the request intent.
        App.returnResult(players, request[0], editor);
    }

    private static CustomGameSettingsActivity settings(PlayersActivity players) {
        players.findViewById(R.id.settings).performClick();
        return App.follow(players, CustomGameSettingsActivity.class);
    }

    private static String time(CustomGameSettingsActivity settings) {
        return ((TextView) settings.findViewById(R.id.customSettingsTime)).getText().toString();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, at point (1, 1).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /** A short tap on a time button. */
    private static void press(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        // Nothing idles between down and up, so the repeat never begins.
        touch(view, MotionEvent.ACTION_UP);
    }

    private static void hold(View view, long millis) {
        touch(view, MotionEvent.ACTION_DOWN);
        // frames(null, …) only idles the looper; no animation is drawn.
        frames(null, millis);
        touch(view, MotionEvent.ACTION_UP);
    }

    /** The direction button, which the game adds to its layout without an id. */
    private static ImageButton direction(CustomGameActivity game) {
        ViewGroup layout = game.findViewById(R.id.customGameLayout);
        // The first child without an id is taken; the cast fails if another id-less child comes
        // first.
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i).getId() == View.NO_ID)
                return (ImageButton) layout.getChildAt(i);
        throw new AssertionError("no direction button");
    }

    /**
     * Runs the clock in 10 ms steps (a task posted while idling runs only in a later step) and, in
     * a game, draws its swinging player at each, as the screen does: Robolectric itself draws an
     * endless animation through its first swing only.
     */
    private static void frames(CustomGameActivity game, long millis) {
        // 2700 ms makes 270 steps; a span that is not a multiple of 10 rounds up to one more step.
        for (long t = 0; t < millis; t += 10) {
            App.idle(10);
            // With no game there are no views to draw, so only the looper runs.
            for (int id : game == null ? new int[0] : new int[]{R.id.currentPlayerName, R.id.currentPlayerImage}) {
                Animation swing = game.findViewById(id).getAnimation();
                // getTransformation at the current animation time moves the swing on and fires its
                // listener callbacks, such as a repeat or end.
                if (swing != null)
                    swing.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            }
        }
    }
}
