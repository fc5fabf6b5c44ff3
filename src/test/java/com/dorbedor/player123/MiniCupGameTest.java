/*
 * Exercises the mini cup league: its win, draw and loss points settings, matches played as a
 * nested points game, the league table and its sort, and the list of played matches. A match is
 * driven by tapping players' pictures in the table, opening the points game for a result, tapping
 * names there, leaving through a quit dialog and handing the result back to the cup screen. Table
 * rows are read as text after idling the main looper, so the list shows the latest data, and
 * FIGURES fixes the column order in which a row's figures are compared.
 */
package com.dorbedor.player123;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MiniCupGameTest {
    /**
     * Column order used both by figures and by the toast check, whose meanings array must follow
     * the same order.
     */
    private static final int[] FIGURES = {R.id.miniCupWins, R.id.miniCupDraws, R.id.miniCupLoses,
            R.id.miniCupGained, R.id.miniCupLost, R.id.miniCupPoints};

    @Test
    public void settingsAreStoredByOkAndDroppedByTheBackArrow() throws Exception {
        PlayersActivity players = App.openGame(App.start(), R.string.game_mini_cup);
        App.addPlayers(players, 2);
        MiniCupGameSettingsActivity settings = settings(players);
        // Defaults are 3 for a win, 1 for a draw and 0 for a loss. The taps then give win 3+1=4,
        // draw 1-1=0 and a second minus stays 0, loss 0 stays 0 on minus and plus makes 1, so
        // values stop at 0.
        assertEquals("3 1 0", values(settings));
        tap(settings, R.id.miniCupSettingsWinPointsPlus, R.id.miniCupSettingsDrawPointsMinus, R.id.miniCupSettingsDrawPointsMinus,
                R.id.miniCupSettingsLossPointsMinus, R.id.miniCupSettingsLossPointsPlus, R.id.miniCupSettingsIsSound, R.id.miniCupSettingsOK);
        settings = settings(players);
        assertEquals("4 0 1", values(settings));
        // Cancel drops both the win raise to 5 and the sound toggle: the values stay 4 0 1 and
        // sound stays off from the earlier OK.
        tap(settings, R.id.miniCupSettingsWinPointsPlus, R.id.miniCupSettingsIsSound, R.id.miniCupSettingsCancel);
        assertEquals("4 0 1", values(settings(players)));
        assertFalse(GamesManager.Instance().GetCurrentGame().Settings.GetIsSound());

        MiniCupGameActivity cup = App.startGame(players, MiniCupGameActivity.class);
        // Row 0 wins 1:0 against row 1: the winner gets one win, +1 gained and the stored 4
        // points, the loser one loss, -1 lost and the stored 1 point.
        match(cup, "A", true, 0, 1);
        assertEquals("1 0 0 +1 -0 4", figures(shown(table(cup), 0)));
        assertEquals("0 0 1 +0 -1 1", figures(shown(table(cup), 1)));
    }

    @Test
    public void aLeagueCountsEachMatchInTheTable() throws Exception {
        MiniCupGameActivity cup = start(3);
        String[] names = names(cup);
        // An undo in the match counts: 1 : 1 is a draw. A third pick is refused.
        match(cup, "ABB-", true, 0, 1);
        // The pick of row 0 is refused, so row 1 (A) beats row 2 by 2:0.
        match(cup, "AA", true, 1, 2, 0);
        // Left by the back arrow, this match is not counted: row 0 keeps only its draw and row 2
        // only its loss.
        match(cup, "B", false, 0, 2);

        assertEquals("0 1 0 +1 -1 1", figures(shown(table(cup), 0)));
        // Row 1 has the draw (1 point) and the win (3 points), so 4 points, gained 1+2=3 and lost
        // 1.
        assertEquals("1 1 0 +3 -1 4", figures(shown(table(cup), 1)));
        assertEquals("0 0 1 +0 -2 0", figures(shown(table(cup), 2)));
        int[] meanings = {R.string.points_for_win, R.string.points_for_draw, R.string.points_for_loss,
                R.string.gained, R.string.lost, R.string.points};
        for (int i = 0; i < FIGURES.length; i++) {
            // Tapping each figure shows a toast naming what that column means.
            shown(table(cup), 0).findViewById(FIGURES[i]).performClick();
            assertEquals(cup.getString(meanings[i]), ShadowToast.getTextOfLatestToast());
        }

        // Sort puts row 1 with 4 points first, then row 0 with 1 and row 2 with 0.
        cup.findViewById(R.id.miniCupSort).performClick();
        assertEquals(String.join(",", names[1], names[0], names[2]), String.join(",", names(cup)));
    }

    @Test
    public void sortOrdersByPointsThenWinsThenGainedThenFewestLost() throws Exception {
        MiniCupGameActivity cup = start(5);
        String[] names = names(cup);
        MiniCupGame game = (MiniCupGame) GamesManager.Instance().GetCurrentGame();
        // wins, draws, gained, lost for each player: 3 points for all but the second, who has 6.
        int[][] results = {{0, 3, 9, 0}, {1, 3, 0, 9}, {1, 0, 5, 1}, {1, 0, 6, 3}, {1, 0, 5, 0}};
        // Figures are added straight to the current game's score table, bypassing matches; the
        // sort tap then reorders from that table.
        for (int i = 0; i < results.length; i++) {
            MiniCupGame.ScoreTable.Scores scores = game.GetScoreTable().GetScoresForPlayer(game.GetPlayers().get(i).GetId());
            for (int w = 0; w < results[i][0]; w++)
                scores.AddWin();
            for (int d = 0; d < results[i][1]; d++)
                scores.AddDraws();
            scores.AddGained(results[i][2]);
            scores.AddLost(results[i][3]);
        }
        cup.findViewById(R.id.miniCupSort).performClick();
        // Player 1 leads with 6 points. Of the four with 3, player 0 has no win and goes last;
        // player 3 gained 6 and comes before players 2 and 4, who both gained 5, where player 4
        // lost 0 and beats player 2 with 1.
        assertEquals(String.join(",", names[1], names[3], names[4], names[2], names[0]), String.join(",", names(cup)));
    }

    @Test
    public void theScoresButtonListsEveryMatch() throws Exception {
        MiniCupGameActivity cup = start(3);
        // Rows 0 and 1 play B, A, B: row 0 scores 1 and row 1 scores 2.
        match(cup, "BAB", true, 0, 1);
        // Rows are picked as 2 then 0, and A scores for the player picked first, so the match
        // reads player 2 1 : 0 player 0.
        match(cup, "A", true, 2, 0);
        cup.findViewById(R.id.miniCupShowScores).performClick();
        MiniCupScoresActivity scores = App.follow(cup, MiniCupScoresActivity.class);

        ListView list = App.view(scores, R.id.miniCupScores);
        // One entry per match, listed in the order played.
        assertEquals(2, list.getAdapter().getCount());
        Game game = GamesManager.Instance().GetCurrentGame();
        assertEquals(score(game.GetPlayers().get(0), 1, 2, game.GetPlayers().get(1)), score(shown(list, 0)));
        assertEquals(score(game.GetPlayers().get(2), 1, 0, game.GetPlayers().get(0)), score(shown(list, 1)));
    }

    private static MiniCupGameActivity start(int n) throws Exception {
        PlayersActivity players = App.openGame(App.start(), R.string.game_mini_cup);
        App.addPlayers(players, n);
        return App.startGame(players, MiniCupGameActivity.class);
    }

    private static MiniCupGameSettingsActivity settings(PlayersActivity players) {
        // Each call opens a new settings screen from the players screen, showing the values stored
        // at that point.
        players.findViewById(R.id.settings).performClick();
        return App.follow(players, MiniCupGameSettingsActivity.class);
    }

    private static String values(MiniCupGameSettingsActivity settings) {
        return text(settings.findViewById(R.id.miniCupSettingsWinPoints)) + " " + text(settings.findViewById(R.id.miniCupSettingsDrawPoints))
                + " " + text(settings.findViewById(R.id.miniCupSettingsLossPoints));
    }

    private static void tap(MiniCupGameSettingsActivity settings, int... ids) {
        for (int id : ids)
            settings.findViewById(id).performClick();
    }

    /**
     * Taps the players in the given table rows, plays their match in the points game (A and B tap
     * the first and second player's name, - is undo) and leaves it by OK or by the back arrow.
     */
    private static void match(MiniCupGameActivity cup, String play, boolean ok, int... rows) {
        for (int row : rows)
            shown(table(cup), row).findViewById(R.id.miniCupPlayerImage).performClick();
        cup.findViewById(R.id.miniCupExtension).performClick();
        // One-slot array that receives the intent started for result, so returnResult can answer
        // that request with the points screen's result.
        Intent[] request = new Intent[1];
        PointsGameActivity points = App.followForResult(cup, PointsGameActivity.class, request);
        for (char c : play.toCharArray())
            if (c == '-')
                points.findViewById(R.id.pointsUndo).performClick();
            else
                shown(App.view(points, R.id.pointsList), c - 'A').findViewById(R.id.pointsPlayerName).performClick();
        points.findViewById(ok ? R.id.pointsExtention : R.id.pointsBack).performClick();
        // Both OK and the back arrow raise a quit dialog, and its OK confirms leaving.
        ShadowDialog.getLatestDialog().findViewById(R.id.quitDialogOK).performClick();
        App.returnResult(cup, request[0], points);
    }

    private static ListView table(MiniCupGameActivity cup) {
        return App.view(cup, R.id.miniCupList);
    }

    private static String[] names(MiniCupGameActivity cup) {
        String[] names = new String[table(cup).getAdapter().getCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = text(shown(table(cup), i).findViewById(R.id.miniCupPlayerName));
        return names;
    }

    private static String figures(View row) {
        StringBuilder figures = new StringBuilder();
        for (int id : FIGURES)
            figures.append(figures.length() > 0 ? " " : "").append(text(row.findViewById(id)));
        return figures.toString();
    }

    /** A match as the scores list shows it: each name with its colour, and both scores. */
    private static String score(Player player1, int score1, int score2, Player player2) {
        // Pairs each name with its player's colour; the row side prints the first gradient colour
        // of the name button, so equality shows each button is painted in its player's colour.
        return player1.GetName() + "/" + player1.GetColor() + " " + score1 + " : " + score2 + " " + player2.GetName() + "/" + player2.GetColor();
    }

    private static String score(View row) {
        return name(row.findViewById(R.id.scorePlayer1Name)) + " " + text(row.findViewById(R.id.scorePlayer1Score)) + " : "
                + text(row.findViewById(R.id.scorePlayer2Score)) + " " + name(row.findViewById(R.id.scorePlayer2Name));
    }

    private static String name(View button) {
        return text(button) + "/" + ((GradientDrawable) button.getBackground()).getColors()[0];
    }

    /** Row i as the list shows it now. */
    private static View shown(ListView list, int i) {
        // Idling with no delay runs pending list updates, so getChildAt reads current views; i
        // must be among the children laid out.
        App.idle(0);
        return list.getChildAt(i);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
