/*
 * Checks the saved-game history. Games are played and saved through their quit dialogs, or written
 * straight into the save folder. The history screen is then opened from the games screen, and its
 * list, sort cycle, details screen and delete are checked. Rows are read back as the texts of
 * their buttons through names. After a delete is confirmed, App.idle runs the pending work, and
 * the folder contents and open file handles show what was written, read and removed.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameHistoryTest {

    @Test
    public void savedGamesShowInTheHistoryWithTheirDetailsAndCanBeDeleted() throws Exception {
        GamesActivity games = App.start();

        // A points game: the first player scores twice, the second once.
        PlayersActivity players = App.openGame(games, R.string.game_points);
        App.addPlayers(players, 2);
        PointsGameActivity points = App.startGame(players, PointsGameActivity.class);
        ListView pointsList = points.findViewById(R.id.pointsList);
        View first = App.row(pointsList, 0), second = App.row(pointsList, 1);
        String name1 = text(first, R.id.pointsPlayerName), name2 = text(second, R.id.pointsPlayerName);
        // Tapping a name scores a point for that player, so the first ends on 2 and the second on
        // 1.
        first.findViewById(R.id.pointsPlayerName).performClick();
        second.findViewById(R.id.pointsPlayerName).performClick();
        first.findViewById(R.id.pointsPlayerName).performClick();
        saveOnBack(points, "Evening");

        // The history tells its rows apart by the second of their save.
        Thread.sleep(1100);

        // A snooker frame: the first player pots a red and the frame is finished (two presses).
        players = App.openGame(games, R.string.game_snooker);
        App.addPlayers(players, 2);
        SnookerGameActivity snooker = App.startGame(players, SnookerGameActivity.class);
        snooker.findViewById(R.id.snookerCueRed).performClick();
        snooker.findViewById(R.id.snookerFinishFrame).performClick();
        snooker.findViewById(R.id.snookerFinishFrame).performClick();
        saveOnBack(snooker, null);

        // The history lists both, newest first, each with its game's icon, its name and the date.
        games.findViewById(R.id.gamesHistory).performClick();
        GameHistoryActivity history = App.follow(games, GameHistoryActivity.class);
        ListView list = history.findViewById(R.id.historyList);
        // Newest first: the snooker frame, saved last, is on top under its game's name, since no
        // name was typed.
        assertEquals("[Snooker, Evening]", names(list));
        ViewGroup row = (ViewGroup) App.row(list, 1);
        // Child 0 of a row holds the game's icon and child 2 its date, in the MMM d, yyyy pattern.
        assertEquals(R.drawable.ic_looks_5, shadowOf(row.getChildAt(0).getBackground()).getCreatedFromResId());
        String today = new SimpleDateFormat("MMM d, yyyy").format(new Date());
        assertEquals(today, ((TextView) row.getChildAt(2)).getText().toString());
        // The sort button: by name, by type (snooker before points), by date again.
        history.findViewById(R.id.historySort).performClick();
        assertEquals("[Evening, Snooker]", names(list));
        history.findViewById(R.id.historySort).performClick();
        assertEquals("[Snooker, Evening]", names(list));
        history.findViewById(R.id.historySort).performClick();
        assertEquals("[Snooker, Evening]", names(list));

        // The snooker game's details: frames won and the frame's score.
        App.button(App.row(list, 0)).performClick();
        history.findViewById(R.id.historyDisplay).performClick();
        GameHistoryDetailsActivity details = App.follow(history, GameHistoryDetailsActivity.class);
        assertEquals("Snooker", text(details, R.id.historyDetailsTitle));
        // Snooker's classification counts frames won: 1 for the player who potted the red.
        assertEquals("[" + name1 + "=1, " + name2 + "=0]", classification(details));
        View frame = App.row(details.findViewById(R.id.historyDetailsPoints), 0);
        assertEquals(name1 + " 1 0 " + name2, text(frame, R.id.scoreSimplePlayer1Name) + " " + text(frame, R.id.scoreSimplePlayer1Score)
                + " " + text(frame, R.id.scoreSimplePlayer2Score) + " " + text(frame, R.id.scoreSimplePlayer2Name));

        // A second tap unselects it: display opens nothing (the intents started so far are let go first).
        App.button(App.row(list, 0)).performClick();
        while (shadowOf(history).getNextStartedActivity() != null) ;
        history.findViewById(R.id.historyDisplay).performClick();
        assertNull(shadowOf(history).getNextStartedActivity());

        // The points game's details: name, date and time, the points and one line per point.
        App.button(App.row(list, 1)).performClick();
        history.findViewById(R.id.historyDisplay).performClick();
        details = App.follow(history, GameHistoryDetailsActivity.class);
        assertEquals("Evening", text(details, R.id.historyDetailsTitle));
        // The date line adds the time of the save to the day.
        assertTrue(text(details, R.id.historyDetailsDate).matches(today + " \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("[" + name1 + "=2, " + name2 + "=1]", classification(details));
        ListView lines = details.findViewById(R.id.historyDetailsDetails);
        assertEquals(3, lines.getAdapter().getCount());
        TextView line = App.row(lines, 1).findViewById(R.id.detailedHistory);
        assertEquals("0'0\" : " + name2, line.getText().toString());
        // A null typeface also counts as not bold.
        assertFalse(line.getTypeface() != null && line.getTypeface().isBold());

        // Delete asks first, then removes the row and its file.
        history.findViewById(R.id.historyDelete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work, so the list and folder reflect the delete.
        App.idle(0);
        assertEquals("[Snooker]", names(list));
        // One save file is left, the snooker game's.
        assertEquals(1, Utils.GetListFiles(new File(GamesManager.Instance().GetIO().getPath())).size());
    }

    @Test
    public void historyReadsOnlyGameFilesItCanLoad() throws Exception {
        GamesActivity games = App.start();
        File dir = new File(GamesManager.Instance().GetIO().getPath());
        // Saved now, so it is the newest. The three below are dated 1 to 3 days back, giving by
        // date Kept, Dinner, Brunch, Lunch.
        assertTrue(Utils.SaveGame(new GameStore(GamesManager.GameType.countdown, "Kept")));
        save(dir, "Dinner", 1);
        save(dir, "Brunch", 2);
        save(dir, "Lunch", 3);
        // A broken save, and a file of another kind in a folder below.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "1.game.bin"))) {
            out.write(new byte[] {1, 2, 3});
        }
        File sub = new File(dir, "old");
        assertTrue(sub.mkdir());
        assertTrue(new File(sub, "notes.txt").createNewFile());

        games.findViewById(R.id.gamesHistory).performClick();
        GameHistoryActivity history = App.follow(games, GameHistoryActivity.class);
        ListView list = history.findViewById(R.id.historyList);
        // Neither the unreadable 1.game.bin nor the file in the subfolder is listed.
        assertEquals("[Kept, Dinner, Brunch, Lunch]", names(list));
        assertEquals(0, openGameFiles());   // each file read, the broken one too, is closed
        ViewGroup row = (ViewGroup) App.row(list, 0);
        assertEquals(R.drawable.ic_timer, shadowOf(row.getChildAt(0).getBackground()).getCreatedFromResId());

        // A delete keeps the chosen sort: by name, then (past by type) by date.
        history.findViewById(R.id.historySort).performClick();
        // By name the order is Brunch, Dinner, Kept, Lunch, so row 2 removes Kept.
        delete(history, list, 2);
        assertEquals("[Brunch, Dinner, Lunch]", names(list));
        history.findViewById(R.id.historySort).performClick();
        history.findViewById(R.id.historySort).performClick();
        // Back in date order, Dinner, Brunch, Lunch, so row 2 removes Lunch.
        delete(history, list, 2);
        assertEquals("[Dinner, Brunch]", names(list));
    }

    /** A saved game as Utils.SaveGame writes it, dated some days back. */
    private static void save(File dir, String name, int daysBack) throws Exception {
        GameStore store = new GameStore(GamesManager.GameType.countdown, name);
        // 86400000 ms make a day; the L keeps the product a long.
        store.SetDate(new Date(System.currentTimeMillis() - daysBack * 86400000L));
        // Named by the store's id with the .game.bin ending the history reads.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, store.GetId() + ".game.bin")))) {
            out.writeObject(store);
        }
    }

    /** The saved-game files this process still holds open. */
    private static int openGameFiles() throws Exception {
        int open = 0;
        // Each entry in /proc/self/fd is a link to what that descriptor has open, so this count
        // works only where that folder exists, as on Linux.
        for (File fd : new File("/proc/self/fd").listFiles())
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().endsWith(".game.bin"))
                    open++;
            } catch (IOException e) {
                // closed while being listed
            }
        return open;
    }

    /** Selects a row, then delete and yes. */
    private static void delete(GameHistoryActivity history, ListView list, int row) {
        App.button(App.row(list, row)).performClick();
        history.findViewById(R.id.historyDelete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(0);
    }

    /** Back on a game screen: the quit dialog (save ticked, the game's name unless 'name' is given), then yes. */
    private static void saveOnBack(Activity game, String name) {
        game.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Save is ticked by default when the dialog opens.
        assertTrue(((CheckBox) dialog.findViewById(R.id.quitDialogSave)).isChecked());
        if (name != null)
            ((TextView) dialog.findViewById(R.id.quitDialogSaveName)).setText(name);
        dialog.findViewById(R.id.quitDialogOK).performClick();
        assertEquals(game.getString(R.string.game_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(game.isFinishing());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The classification rows as name=points, in name order. */
    private static String classification(Activity details) {
        ListView list = details.findViewById(R.id.historyDetailsClasification);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(text(App.row(list, i), R.id.pointsSimplePlayerName) + "=" + text(App.row(list, i), R.id.pointsSimplePlayerScore));
        // Sorted so the check does not depend on the order in which the screen lists the players.
        Collections.sort(rows);
        return rows.toString();
    }

    private static String names(ListView list) {
        List<String> names = new ArrayList<>();
        // A row's button text is the saved game's name.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(App.button(App.row(list, i)).getText().toString());
        return names.toString();
    }
}
