/*
 * Scores a two-player snooker match: each frame's table state, which ball is on, points still
 * available, scores, breaks and frames won. Pot, TakeDownRed and SwitchPlayers wrap each action in
 * a PotCue or SwitchPlayer command and run it through commands, so Undo reverses actions in the
 * reverse order they were made. Those commands share the SnookerCues table object. SnookerCues
 * keeps history and nexts stacks so each undo can step back exactly one action. SnookerPlayer
 * keeps stacks of totals, breaks and free-ball values so that RemoveScore mirrors AddScore.
 * PrepareGame must run before the player accessors are used, because it builds the player array.
 */
package com.dorbedor.player123;

import java.util.ArrayList;
import java.util.Stack;

public class SnookerGame extends Game {

    /**
     * Table state for the current frame. PrepareGame and NewFrame replace it, the commands change
     * it, and SnookerPlayer.AddScore reads its currentCue to value a free ball.
     */
    public SnookerCues Snooker;
    /**
     * Indexed like GetCurrentPlayerIndex(). It stays null until PrepareGame builds it from the
     * first two registered players.
     */
    private SnookerPlayer[] snookerPlayers;

    @Override
    public void PrepareGame() {

        // Passing -1 makes SnookerCues take its red count from the settings rather than from the
        // argument.
        Snooker = new SnookerCues(-1);

        snookerPlayers = new SnookerPlayer[2];
        snookerPlayers[0] = new SnookerPlayer(GetPlayers().get(0));
        snookerPlayers[1] = new SnookerPlayer(GetPlayers().get(1));

        // Clearing the command stack stops Undo from reaching back into actions from an earlier
        // game.
        commands.Clear();
    }

    @Override
    public boolean Save(String gameName) {

        // Classification maps each player's name to frames won, and scores gets one entry per
        // finished frame. The loop length comes from the first player's list, so the second
        // player's list needs at least as many entries. AddFrameWon and AddFrameLost each append
        // one entry, which keeps the lists in step when called once per player per frame.
        GameStore gs = new GameStore(GetType(), gameName);
        gs.classification.put(snookerPlayers[0].GetName(), snookerPlayers[0].GetFramesWon());
        gs.classification.put(snookerPlayers[1].GetName(), snookerPlayers[1].GetFramesWon());
        int c = snookerPlayers[0].GetPointsInFrames().size();
        for (int i = 0; i < c; i++)
            gs.scores.add(new GameStoreScore(snookerPlayers[0].GetName(), snookerPlayers[1].GetName(),
                    snookerPlayers[0].GetPointsInFrames().get(i), snookerPlayers[1].GetPointsInFrames().get(i)));
        return Utils.SaveGame(gs);
    }

    /**
     * Gives a fresh table and an empty undo history. Players' totals, break stacks and frame lists
     * are left as they are; ResetScore is the separate step that clears totals.
     */
    public void NewFrame() {

        Snooker = new SnookerCues(-1);
        ResetCurrentPlayer();
        commands.Clear();
    }

    public SnookerGame() {

        super(GamesManager.GameType.snooker);
        // Must be a SnookerGameSettings, because SnookerCues casts Settings to read the red count.
        Settings = new SnookerGameSettings();
    }

    public SnookerPlayer GetFirstPlayer () {

        return snookerPlayers[0];
    }

    public SnookerPlayer GetSecondPlayer () {

        return snookerPlayers[1];
    }

    private SnookerPlayer getCurrentPlayer() {

        return snookerPlayers[GetCurrentPlayerIndex()];
    }

    private SnookerPlayer getOtherPlayer() {

        return snookerPlayers[GetCurrentPlayerIndex() == 0 ? 1 : 0];
    }

    public boolean IsDraw() {

        // Compares only the running frame totals, not frames won.
        return getCurrentPlayer().GetCurrentScore() == getOtherPlayer().GetCurrentScore();
    }

    /**
     * On a legal pot the table advances, and the current player's total and break grow by the
     * ball's value. On a foul the ball stays on the table, and the flag lets only the total
     * change, with no break credit.
     */
    public void Pot(cueType ct, boolean isLegal) {

        // a foul scores for the opponent
        commands.Execute(new PotCue(isLegal ? GetCurrentPlayerIndex() : GetNextPlayerIndex(), ct, !isLegal, true));
    }

    public void TakeDownRed() {

        // Removes a red from the count without anyone scoring. The player index -1 is never read
        // because updateScore is false.
        commands.Execute(new PotCue(-1, cueType.dummyRed, false, false));
    }

    public void SwitchPlayers() {

        // Passes the player whose turn is ending, so the command clears that player's break and
        // can give it back on undo.
        commands.Execute(new SwitchPlayer(Snooker, GetCurrentPlayerIndex() == 0 ? GetFirstPlayer() : GetSecondPlayer()));
    }

    public void Undo() {

        commands.Undo();
    }

    @Override
    public int GetMaxPlayers() {

        return 2;
    }

    @Override
    public int GetMinPlayers() {

        return 2;
    }

    class SwitchPlayer implements ICommand {

        SnookerCues cues;
        SnookerPlayer player;
        int previousBreak;

        public SwitchPlayer(SnookerCues c, SnookerPlayer p) {

            cues = c;
            player = p;
        }

        public void execute() {

            // NextPlayer runs first. SetFirstCue then picks the new ball on: red while reds
            // remain, otherwise the lowest colour still marked on the table.
            NextPlayer();
            cues.SetFirstCue();
            cues.calcPointsLeft();
            // The break is saved before it is cleared so undo can restore it.
            previousBreak = player.GetCurrentBreak();
            player.ClearCurrentBreak();
            // Pushes the resulting ball on, so SetLast has a matching nexts entry to pop on undo.
            Snooker.UpdateNexts();
        }

        public void undo() {

            PreviousPlayer();
            // SetLast pops that nexts entry and restores the previous ball on. It only peeks
            // history, because no ball was taken down.
            cues.SetLast();
            player.SetCurrentBreak(previousBreak);
        }
    }

    class PotCue implements ICommand {

        private cueType cue;
        /**
         * Looks up whichever game GamesManager reports as current when the command is built, not
         * the enclosing instance. The two must be the same game.
         */
        private SnookerGame snooker = (SnookerGame)GamesManager.Instance().GetCurrentGame();
        private int playerIdx;
        private boolean isFoul;
        private boolean updateScore;

        public PotCue(int playerIdx, cueType ct, boolean isFoul, boolean updateScore) {

            cue = ct;
            this.playerIdx = playerIdx;
            this.isFoul = isFoul;
            this.updateScore = updateScore;
        }

        public void execute() {

            // The table is advanced before scoring. For a legal free ball, AddScore therefore
            // reads the ball on as it stands after the pot.
            if (!isFoul)
                snooker.Snooker.TakeDownCue(cue);
            if (updateScore)
                if (playerIdx == 0)
                    snooker.GetFirstPlayer().AddScore(cue, isFoul);
                else
                    snooker.GetSecondPlayer().AddScore(cue, isFoul);
        }

        public void undo() {

            // Uses the same flags as execute to decide whether the table and the score are
            // reverted.
            if (!isFoul)
                snooker.Snooker.RestoreCue(cue);
            if (updateScore)
                if (playerIdx == 0)
                    snooker.GetFirstPlayer().RemoveScore(cue, isFoul);
                else
                    snooker.GetSecondPlayer().RemoveScore(cue, isFoul);
        }
    }

    /**
     * Each TakeDownCue call pushes the ball into history and exactly one resulting ball on into
     * nexts. Undo paths pop these entries one step at a time.
     */
    class SnookerCues {

        private int pointsLeft;
        private cueType currentCue;
        /**
         * Sized end.ordinal(), which is 10. Entries 0 to 7 start true. Colours are indexed by
         * getValue(), which matches the ordinal for yellow to black (2 to 7).
         */
        private boolean[] isCue = new boolean[cueType.end.ordinal()];
        private boolean colorCuesOnly;
        private int reds;
        private Stack<cueType> history;
        private Stack<cueType> nexts;

        public SnookerCues(int startReds) {

            // Marks not_red, red and every colour as present. calcPointsLeft later reads only the
            // colour entries 2 to 7.
            for (int i = cueType.not_red.ordinal(); i <= cueType.black.ordinal(); i++)
                isCue[i] = true;
            colorCuesOnly = false;
            if (startReds < 0)
                reds = ((SnookerGameSettings)Settings).GetRedsCount();
            else
                reds = startReds;
            SetFirstCue();
            history = new Stack<cueType>();
            nexts = new Stack<cueType>();
        }

        /**
         * With reds left the ball on is red. Otherwise it is the first colour still present. For
         * example, if yellow and green are gone, brown is on. If all colours are gone, end is on.
         */
        public void SetFirstCue() {

            if (reds <= 0)
            {
                boolean done = false;
                for (int i = cueType.yellow.getValue(); i <= cueType.black.getValue(); i++)
                    if (isCue[i])
                    {
                        currentCue = cueType.values()[i];
                        done = true;
                        break;
                    }
                if (!done)
                    currentCue = cueType.end;
            }
            else
                currentCue = cueType.red;
            calcPointsLeft();
        }

        public void SetLast() {

            historyUpdate(false);
            calcPointsLeft();
        }

        public void UpdateNexts() {

            nexts.push(currentCue);
        }

        /**
         * Records the ball, then derives the new ball on from the ball potted, the reds left and
         * colorCuesOnly. It pushes that ball on to nexts and refreshes pointsLeft.
         */
        public void TakeDownCue(cueType ct) {

            history.add(ct);
            switch (ct)
            {
                case dummyRed:
                    // A dummy red only lowers the count, never below zero, and leaves the ball on
                    // unchanged.
                    if (reds > 0)
                        reds--;
                    break;
                case not_red:
                    // Taking down not_red with no reds left starts the colours-only sequence at
                    // yellow.
                    if (reds == 0)
                    {
                        currentCue = cueType.yellow;
                        colorCuesOnly = true;
                    }
                    break;
                case red:            // + 1
                    // This uses the count before the decrement. With 3 reds, potting one leaves 2
                    // reds and puts not_red (a colour) on. With colorCuesOnly set, yellow is on
                    // instead.
                    currentCue = reds == 0 || colorCuesOnly ? cueType.yellow : cueType.not_red;
                    reds--;
                    break;
                case freeball:
                    // While reds remain, a free ball counts like a red, so a colour is on next.
                    // Otherwise the ball on does not change.
                    currentCue = reds == 0 || colorCuesOnly ? currentCue : cueType.not_red;
                    break;
                case yellow:        // + 2
                    // After the last red, the colour just potted is not removed and the sequence
                    // starts at yellow. In the colours-only phase the ball on moves to the next
                    // colour and the potted colour is marked gone. Otherwise a red is on again.
                    if (currentCue == cueType.not_red && reds == 0)
                        currentCue = cueType.yellow;
                    else
                        if (reds <= 0 || colorCuesOnly)
                        {
                            currentCue = cueType.green;
                            isCue[cueType.yellow.getValue()] = false;
                        }
                        else
                            currentCue = cueType.red;
                    break;
                case green:            // + 3
                    if (currentCue == cueType.not_red && reds == 0)
                        currentCue = cueType.yellow;
                    else
                        if (reds <= 0 || colorCuesOnly)
                        {
                            currentCue = cueType.brown;
                            isCue[cueType.green.getValue()] = false;
                        }
                        else
                            currentCue = cueType.red;
                    break;
                case brown:            // + 4
                    if (currentCue == cueType.not_red && reds == 0)
                        currentCue = cueType.yellow;
                    else
                        if (reds <= 0 || colorCuesOnly)
                        {
                            currentCue = cueType.blue;
                            isCue[cueType.brown.getValue()] = false;
                        }
                        else
                            currentCue = cueType.red;
                    break;
                case blue:            // + 5
                    if (currentCue == cueType.not_red && reds == 0)
                        currentCue = cueType.yellow;
                    else
                        if (reds <= 0 || colorCuesOnly)
                        {
                            currentCue = cueType.pink;
                            isCue[cueType.blue.getValue()] = false;
                        }
                        else
                            currentCue = cueType.red;
                    break;
                case pink:            // + 6
                    if (currentCue == cueType.not_red && reds == 0)
                        currentCue = cueType.yellow;
                    else
                        if (reds <= 0 || colorCuesOnly)
                        {
                            currentCue = cueType.black;
                            isCue[cueType.pink.getValue()] = false;
                        }
                        else
                            currentCue = cueType.red;
                    break;
                case black:            // + 7
                    // The frame ends only when no reds remain and pink is already gone, which
                    // makes black the last ball.
                    if (reds == 0 && !isCue[cueType.pink.getValue()])
                    {
                        isCue[cueType.black.getValue()] = false;
                        currentCue = cueType.end;
                    } else
                        currentCue = reds > 0 ? cueType.red : cueType.yellow;
                    break;
            }
            nexts.push(currentCue);
            calcPointsLeft();
        }

        public void RestoreCue(cueType ct) {

            // Only red and dummyRed undo a change to the red count.
            if (ct == cueType.red || ct == cueType.dummyRed) reds++;
            historyUpdate(true);
            calcPointsLeft();
        }

        private void historyUpdate(boolean restore) {

            // With nothing taken down yet, the frame is back at its start, so red is on.
            if (history.size() == 0)
            {
                currentCue = cueType.red;
                return;
            }
            // true while all colours are still on the table
            boolean allColorsOnTable = false;
            // The flag is set true on each pass and drops to false at the first colour that is
            // gone.
            for (int i = cueType.yellow.getValue(); i <= cueType.black.getValue(); i++)
            {
                allColorsOnTable = true;
                if (!isCue[i])
                {
                    allColorsOnTable = false;
                    break;
                }
            }
            boolean afterSwitchUndo = commands.Size() > 0 && commands.Peek() instanceof SwitchPlayer;
            cueType prev2 = restore && !afterSwitchUndo ? history.pop() : history.peek();
            if (nexts.size() > 0)
                nexts.pop();
            // Popping removes the ball on recorded for the step being undone. The new top is the
            // ball on before that step, or red when the stack is empty.
            currentCue = nexts.size() > 0 ? nexts.peek() : cueType.red;
            // Once any colour is gone, the restored ball on is marked present again, so a colour
            // potted in the colours-only phase comes back.
            if (!allColorsOnTable)
                isCue[currentCue.getValue()] = true;
        }

        public int GetRedsLeft() {

            return reds;
        }

        public int GetPointsLeft() {

            return pointsLeft;
        }

        public cueType GetCurrentCue() {

            return currentCue;
        }

        /**
         * Each red is worth 8, a red plus the black. For example, 15 reds with red on gives 120 +
         * 27 = 147. After a red is potted, 14 reds with not_red on gives 112 + 7 + 27 = 146.
         */
        private void calcPointsLeft() {

            pointsLeft = reds * 8;
            if (currentCue == cueType.not_red || reds == 0 && currentCue == cueType.not_red)    // a colour is on after a red: count the black
                pointsLeft += 7;

            for (int i = cueType.yellow.getValue(); i <= cueType.black.getValue(); i++)
                if (isCue[i])
                    pointsLeft += i;
        }
    }

    /**
     * getValue() gives the points a ball scores. not_red, the ball on after a red, has value 0.
     * freeball defaults to 1, and AddScore revalues it.
     */
    public enum cueType {

        not_red(0),
        red(1),
        yellow(2),
        green(3),
        brown(4),
        blue(5),
        pink(6),
        black(7),
        freeball(1),
        dummyRed(0),    // used to take down a red without scoring
        end(9);  // not an actual cue, just here to mark end of frame
        private final int id;

        cueType(int val) { this.id = val; }

        public int getValue() {

            return id;
        }
    }

    /**
     * Holds one player's frame total and current break, plus stacks that let each scoring step be
     * undone in order.
     */
    class SnookerPlayer extends Player {

        private int currentScore;
        private int currentBreak;
        private Stack<Integer> points;
        private Stack<Integer> breaks;
        private Stack<Integer> freeballValues;        // store previous freeball value
        /**
         * One frame total per finished frame, appended by AddFrameWon or AddFrameLost.
         */
        private ArrayList<Integer> pointsInFrames;
        private int framesWon;
        private int cuesPotted;
        private int topBreak;

        public SnookerPlayer() {

            init();
        }

        public SnookerPlayer(Player p) {

            super(p);
            init();
        }

        private void init() {

            topBreak = 0;
            framesWon = 0;
            currentScore = 0;
            currentBreak = 0;
            cuesPotted = 0;
            points = new Stack<Integer>();
            breaks = new Stack<Integer>();
            freeballValues = new Stack<Integer>();
            pointsInFrames = new ArrayList<Integer>();
        }

        /**
         * breaks holds the running break after each legal pot, and topBreak is its largest entry.
         * For example, [3, 1, 8] gives 8; undoing to [3, 1] gives 3; an empty stack gives 0.
         */
        public void UpdateTopBreak() {

            int lastBreak;
            lastBreak = breaks.size() > 0 ? breaks.peek() : 0;
            for(int bk : breaks)
                if (bk > lastBreak)
                    lastBreak = bk;
            topBreak = lastBreak;
        }

        public int GetTopBreak() {

            return topBreak;
        }

        public int GetCurrentBreak() {

            return currentBreak;
        }

        public void ClearCurrentBreak() {

            currentBreak = 0;
        }

        public void SetCurrentBreak(int v) {

            currentBreak = v;
        }

        public void AddFrameWon() {

            framesWon ++;
            pointsInFrames.add(currentScore);
        }

        public void AddFrameLost() {

            pointsInFrames.add(currentScore);
        }

        public void RemoveFrameWon() {

            framesWon --;
        }

        public int GetFramesWon() {

            return framesWon;
        }

        public void AddScore(cueType ct, boolean isFoul) {

            int ctv = ct.getValue();
            if (ct == cueType.freeball)
            {
                // A free ball takes the ordinal of the ball on. For example, with green on it is
                // worth 3. When not_red is on (reds remain) it keeps 1. The value is pushed so
                // RemoveScore subtracts the same amount.
                ctv = Snooker.currentCue != cueType.not_red ? Snooker.currentCue.ordinal() : ctv;
                freeballValues.push(ctv);
            }
            currentScore += ctv;
            // points holds the running total after each scoring step.
            points.push(currentScore);
            cuesPotted ++;
            // Fouls add to the total but never extend the break or change the top break.
            if (!isFoul)
            {
                currentBreak += ctv;
                breaks.push(currentBreak);
                UpdateTopBreak();
            }
        }

        public void RemoveScore(cueType ct, boolean isFoul) {

            int ctv = ct.getValue();
            if (ct == cueType.freeball)
                ctv = freeballValues.pop();
            currentScore -= ctv;
            points.pop();
            cuesPotted --;
            if (!isFoul)
            {
                currentBreak -= ctv;
                breaks.pop();
                // Recomputes the top break from the entries left after the pop.
                UpdateTopBreak();
            }
        }

        public int GetCurrentScore() {

            return currentScore;
        }

        public ArrayList<Integer> GetPointsInFrames() {

            return pointsInFrames;
        }

        /**
         * Clears only the total and current break. The stacks, frames won and top break stay.
         */
        public void ResetScore() {
            currentScore = 0;
            currentBreak = 0;
        }

        public int GetCuesPotted() {

            return cuesPotted;
        }
    }
}
