/*
 * Drives the all-players list and the player editor under Robolectric, reaching the list from the
 * games screen that App.start() opens. Activities are chained with App helpers. followForResult
 * catches the editor that was started and stores its request intent in a one-element array.
 * returnResult then hands the editor's result back to the list for that same request. Assertions
 * read both the rows on screen (button text and id) and the players stored by GamesManager's IO,
 * so each step checks that the screen and storage agree.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * All players (PlayersAllActivity) and the player editor (PlayerActivity), and the players they
 * store.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersAllActivityTest {

    /**
     * One flow walks through select, add, edit, sort, long press and OK, so each step depends on
     * the selection that the step before it left.
     */
    @Test
    public void listCreatesTwoPlayersAndSelectsAddsEditsSortsAndReturnsIds() throws Exception {
        PlayersAllActivity all = openAll(App.start());
        assertEquals(Arrays.asList("Player 1", "Player 2"), names(all));
        assertEquals(Color.RED, GamesManager.Instance().GetPlayer(1).GetColor());
        assertEquals(Color.BLUE, GamesManager.Instance().GetPlayer(2).GetColor());

        // A tap toggles a row: the first tap on row 1 selects Player 2 and enables Edit, and the
        // second tap deselects it and disables Edit again.
        tap(all, 1);
        assertTrue(all.findViewById(R.id.editAllPlayer).isEnabled());
        tap(all, 1);
        assertFalse(all.findViewById(R.id.editAllPlayer).isEnabled());

        all.findViewById(R.id.addAllPlayer).performClick();
        // followForResult fills this array with the editor's request so that returnResult can
        // answer exactly that request.
        Intent[] request = new Intent[1];
        PlayerActivity editor = App.followForResult(all, PlayerActivity.class, request);
        ((EditText) editor.findViewById(R.id.namePlayer)).setText("zoe");
        editor.findViewById(R.id.addPlayer).performClick();
        // returnResult delivers the editor's OK to the list, which then shows zoe, stored under id
        // 3, the id after the defaults' 1 and 2.
        App.returnResult(all, request[0], editor);
        assertEquals(Arrays.asList("Player 1", "Player 2", "zoe"), names(all));
        assertEquals("zoe", stored(3).GetName());
        assertTrue(all.findViewById(R.id.editAllPlayer).isEnabled());   // zoe is selected

        // Edit opens the editor on the selected player with its name filled in; saving renames
        // that player in place, so it keeps id 3.
        all.findViewById(R.id.editAllPlayer).performClick();
        editor = App.followForResult(all, PlayerActivity.class, request);
        assertEquals("zoe", ((EditText) editor.findViewById(R.id.namePlayer)).getText().toString());
        ((EditText) editor.findViewById(R.id.namePlayer)).setText("anna");
        editor.findViewById(R.id.addPlayer).performClick();
        App.returnResult(all, request[0], editor);
        assertEquals("anna", stored(3).GetName());

        // anna lands first, although in plain character order the uppercase P of Player comes
        // before a lowercase a.
        all.findViewById(R.id.sortAllPlayer).performClick();
        assertEquals(Arrays.asList("anna", "Player 1", "Player 2"), names(all));

        // A long press opens the editor for that row; its back arrow changes nothing.
        tap(all, 0);
        // After sorting, row 2 is Player 2, whose name the editor shows; the tap on row 0 just
        // before leaves anna unpicked, so id 3 is not in the result below.
        App.button(App.row((ListView) all.findViewById(R.id.listOfPlayers), 2)).performLongClick();
        editor = App.followForResult(all, PlayerActivity.class, request);
        assertEquals("Player 2", ((EditText) editor.findViewById(R.id.namePlayer)).getText().toString());
        ((EditText) editor.findViewById(R.id.namePlayer)).setText("x");
        // Cancel returns without saving, so the stored name stays Player 2 although the field held
        // x.
        editor.findViewById(R.id.cancelPlayer).performClick();
        App.returnResult(all, request[0], editor);
        assertEquals("Player 2", stored(2).GetName());
        // A long press on the player already picked opens the editor again and keeps one pick.
        App.button(App.row((ListView) all.findViewById(R.id.listOfPlayers), 2)).performLongClick();
        editor = App.followForResult(all, PlayerActivity.class, request);
        editor.findViewById(R.id.cancelPlayer).performClick();
        App.returnResult(all, request[0], editor);

        // Tapping Player 1 adds id 1 after the already picked id 2; the result lists the ids in
        // pick order, each ended by a semicolon, and not in row order, since Player 1 sits above
        // Player 2.
        tap(all, 1);
        all.findViewById(R.id.okAllPlayer).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());
        assertEquals("2;1;", shadowOf(all).getResultIntent().getStringExtra("selected"));
    }

    /**
     * Opened from a game's players screen, the list acts as a picker: OK stays disabled until a
     * row is tapped, and cancel adds no one to the game.
     */
    @Test
    public void fromAGameOkWaitsForASelectionAndBackCancels() throws Exception {
        PlayersActivity players = App.openGame(App.start(), R.string.game_points);
        players.findViewById(R.id.addPlayer).performClick();
        Intent[] request = new Intent[1];
        PlayersAllActivity all = App.followForResult(players, PlayersAllActivity.class, request);
        assertFalse(all.findViewById(R.id.okAllPlayer).isEnabled());
        tap(all, 0);
        assertTrue(all.findViewById(R.id.okAllPlayer).isEnabled());

        all.findViewById(R.id.cancelAllPlayer).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(all).getResultCode());
        App.returnResult(players, request[0], all);
        // An empty game list shows that a cancelled result drops the pick made before it.
        assertEquals(0, ((ListView) players.findViewById(R.id.listOfPlayers)).getAdapter().getCount());
    }

    /**
     * Three players join the points game, so removal has to clear them from both the all-players
     * store and that game's store.
     */
    @Test
    public void removeDeletesPlayersFromStorageGamesAndPhotosAndLongPressRemovesAll() throws Exception {
        GamesActivity games = App.start();
        PlayersActivity players = App.openGame(games, R.string.game_points);
        App.addPlayers(players, 3);
        DB db = GamesManager.Instance().GetIO();
        // saveImage stores a photo for player id 1 and returns its path; the file has to exist
        // first so that its absence below shows removal deleted it.
        File photo = new File(db.saveImage(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 1));
        assertTrue(photo.exists());

        PlayersAllActivity all = openAll(games);
        tap(all, 0);
        tap(all, 2);
        // Rows 0 and 2 are Player 1 and Player 3, so only id 2 is left, in the list, in the global
        // store and in the points game.
        all.findViewById(R.id.removeAllPlayer).performClick();
        assertEquals(Arrays.asList("Player 2"), names(all));
        assertEquals(Arrays.asList(2), ids(db.playersAllRead()));
        assertEquals(Arrays.asList(2), ids(db.playersRead(GamesManager.GameType.pointsgame)));
        assertFalse(photo.exists());

        // The freed id is given to the next new player.
        all.findViewById(R.id.addAllPlayer).performClick();
        // A fresh array is passed because this editor is never answered; only its prefilled name
        // is checked.
        PlayerActivity editor = App.followForResult(all, PlayerActivity.class, new Intent[1]);
        assertEquals("Player 1", ((EditText) editor.findViewById(R.id.namePlayer)).getText().toString());

        // Remove all deletes the players' photos and keeps the saved games.
        photo = new File(db.saveImage(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 2));
        // SaveGame writes one game file into the IO folder, and that is the single file the folder
        // count expects after Remove all.
        assertTrue(Utils.SaveGame(new GameStore(GamesManager.GameType.pointsgame, "Kept")));
        // A long press on Remove first asks in an AlertDialog; its positive button confirms, and
        // App.idle(0) runs any queued main-thread work before the checks.
        all.findViewById(R.id.removeAllPlayer).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(0);
        assertFalse(photo.exists());
        assertEquals(1, Utils.GetListFiles(new File(db.getPath())).size());
        assertEquals(0, names(all).size());
        assertEquals(0, db.playersAllRead().size());
        assertEquals(0, db.playersRead(GamesManager.GameType.pointsgame).size());
    }

    /**
     * Two players saved with an empty name are both stored as Player rather than merged.
     */
    @Test
    public void emptyNamesBecomePlayerAndSameNamedPlayersAreEachListedOnce() throws Exception {
        PlayersAllActivity all = openAll(App.start());
        for (int i = 0; i < 2; i++) {
            all.findViewById(R.id.addAllPlayer).performClick();
            Intent[] request = new Intent[1];
            PlayerActivity editor = App.followForResult(all, PlayerActivity.class, request);
            ((EditText) editor.findViewById(R.id.namePlayer)).setText("");
            editor.findViewById(R.id.addPlayer).performClick();
            App.returnResult(all, request[0], editor);
        }
        all.findViewById(R.id.sortAllPlayer).performClick();
        // Player sorts before Player 1 because it is a prefix of it.
        assertEquals(Arrays.asList("Player", "Player", "Player 1", "Player 2"), names(all));
        ListView list = all.findViewById(R.id.listOfPlayers);
        // The row buttons carry ids 3 and 4, the two new players' ids, so the two equal names are
        // two distinct rows.
        assertEquals(Arrays.asList(3, 4), Arrays.asList(App.button(App.row(list, 0)).getId(), App.button(App.row(list, 1)).getId()));
    }

    /**
     * Builds one team player in the editor, saves it, restarts and checks that every field came
     * back from storage, then edits it again to drop the photo and the members.
     */
    @Test
    public void editorNamesColoursPhotographsAndTeamsAPlayerWhoIsStillThereAfterARestart() throws Exception {
        PlayersAllActivity all = openAll(App.start());
        all.findViewById(R.id.addAllPlayer).performClick();
        Intent[] request = new Intent[1];
        PlayerActivity editor = App.followForResult(all, PlayerActivity.class, request);
        EditText name = editor.findViewById(R.id.namePlayer);
        // A new player's default name carries the next free id, 3 here after the two defaults.
        assertEquals("Player 3", name.getText().toString());

        // The team button names it a team and shows the member list with its add row.
        editor.findViewById(R.id.playerIsTeam).performClick();
        // The team button swaps the word in the name to Team but keeps the number.
        assertEquals("Team 3", name.getText().toString());
        ListView members = editor.findViewById(R.id.teamMemberList);
        assertEquals(View.VISIBLE, members.getVisibility());
        // With no members yet, row 0 is the add row, and tapping it opens the member dialog.
        App.button(App.row(members, 0)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.memberDialogName)).setText("Ann");
        dialog.findViewById(R.id.memberDialogOK).performClick();
        assertTrue(dialog.isShowing());   // no number yet
        ((EditText) dialog.findViewById(R.id.memberDialogNumber)).setText("99999999999");
        dialog.findViewById(R.id.memberDialogOK).performClick();
        assertTrue(dialog.isShowing());   // no int
        ((EditText) dialog.findViewById(R.id.memberDialogNumber)).setText("7");
        dialog.findViewById(R.id.memberDialogOK).performClick();
        assertFalse(dialog.isShowing());
        // Tapping the member row reopens the dialog with its number 7 filled in; a new name
        // replaces Ann instead of adding a member, so the list holds that member plus the add row.
        App.button(App.row(members, 0)).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("7", ((EditText) dialog.findViewById(R.id.memberDialogNumber)).getText().toString());
        ((EditText) dialog.findViewById(R.id.memberDialogName)).setText("Bea");
        dialog.findViewById(R.id.memberDialogOK).performClick();
        assertEquals(2, members.getAdapter().getCount());
        // A member row reads the number, a dot and the name, as in 7. Bea.
        assertEquals("7. Bea", App.button(App.row(members, 0)).getText().toString());
        // A long press on a member removes it from the team.
        App.button(App.row(members, 1)).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.memberDialogNumber)).setText("8");
        dialog.findViewById(R.id.memberDialogOK).performClick();
        assertEquals(3, members.getAdapter().getCount());
        App.button(App.row(members, 1)).performLongClick();
        assertEquals(2, members.getAdapter().getCount());

        // The middle of the colour bar is slot 40 of the palette's 81.
        ImageButton bar = editor.findViewById(R.id.colorPlayer);
        // The touch's x picks the colour and y=5 only has to fall on the bar; the picked colour
        // becomes the bar's plain ColorDrawable background.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 5, 0));
        int colour = Color.rgb(0, 255, 175);
        assertEquals(colour, ((ColorDrawable) bar.getBackground()).getColor());

        // A handler for the capture intent is registered before the tap so that the request can be
        // answered.
        registerCamera(editor);
        editor.findViewById(R.id.takePhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // The camera result carries the thumbnail in the data extra, and the photo button shows
        // that very Bitmap.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertEquals(thumbnail, ((BitmapDrawable) ((ImageButton) editor.findViewById(R.id.takePhoto)).getDrawable()).getBitmap());

        editor.findViewById(R.id.addPlayer).performClick();
        App.returnResult(all, request[0], editor);
        // The file name follows the id, Player_3.jpg, even though the player is now named Team 3.
        File photo = new File(GamesManager.Instance().GetIO().getPath(), "Player_3.jpg");
        assertTrue(photo.exists());

        // Starting again means the values below are read back from storage rather than from the
        // editor.
        GamesActivity games = App.start();
        Player team = GamesManager.Instance().GetPlayer(3);
        assertEquals("Team 3", team.GetName());
        assertEquals(colour, team.GetColor());
        assertEquals(photo.getAbsolutePath(), team.GetImagePath());
        assertTrue(team.IsTeam());
        assertEquals(1, team.GetTeamMembers().size());
        assertEquals(7, team.GetTeamMembers().get(0).GetNumber());
        assertEquals("Bea", team.GetTeamMembers().get(0).GetName());

        // Editing it again shows the photo; remove photo deletes the file.
        all = openAll(games);
        tap(all, 2);
        all.findViewById(R.id.editAllPlayer).performClick();
        editor = App.followForResult(all, PlayerActivity.class, request);
        ImageButton photoButton = editor.findViewById(R.id.takePhoto);
        // Width 4 matches the 4×3 thumbnail, so the editor loaded the saved photo.
        assertEquals(4, ((BitmapDrawable) photoButton.getDrawable()).getBitmap().getWidth());
        // The file is deleted as soon as Remove photo is tapped, before saving, and saving does
        // not bring it back.
        editor.findViewById(R.id.removePhoto).performClick();
        assertFalse(photo.exists());
        // A long press on the add row removes every member and keeps the add row.
        members = editor.findViewById(R.id.teamMemberList);
        App.button(App.row(members, 1)).performLongClick();
        assertEquals(1, members.getAdapter().getCount());
        assertEquals("press to add a team member", App.button(App.row(members, 0)).getText().toString());
        editor.findViewById(R.id.addPlayer).performClick();
        App.returnResult(all, request[0], editor);
        assertFalse(photo.exists());
        assertEquals(0, stored(3).GetTeamMembers().size());
    }

    private PlayersAllActivity openAll(GamesActivity games) {
        games.findViewById(R.id.gamesAllPlayers).performClick();
        return App.follow(games, PlayersAllActivity.class);
    }

    private void tap(PlayersAllActivity all, int row) {
        App.button(App.row((ListView) all.findViewById(R.id.listOfPlayers), row)).performClick();
    }

    /**
     * Reads each row's button text in the order shown, so after Sort it returns the sorted order.
     */
    private List<String> names(PlayersAllActivity all) {
        ListView list = all.findViewById(R.id.listOfPlayers);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(App.button(App.row(list, i)).getText().toString());
        return names;
    }

    /**
     * Reads from storage on every call and returns null when no id matches, so a missing player
     * fails at the caller's getter.
     */
    private Player stored(int id) {
        for (Player p : GamesManager.Instance().GetIO().playersAllRead())
            if (p.GetId() == id)
                return p;
        return null;
    }

    private List<Integer> ids(List<Player> players) {
        List<Integer> ids = new ArrayList<>();
        for (Player p : players)
            ids.add(p.GetId());
        return ids;
    }

    /** The camera is a device: a stand-in activity answers the capture intent. */
    private void registerCamera(Activity activity) {
        // Adds an activity for the capture action to the shadow package manager; the filter needs
        // CATEGORY_DEFAULT because Android adds that category to the implicit intents it starts.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(camera, filter);
    }
}
