/*
 * Keeps per-player Yahtzee score sheets and the rules that check and score each figure.
 * PrepareGame gives every player of the current game an empty DiceCollection keyed by player id.
 * AddResult then wraps each score in a DiceScore command and runs it through the shared command
 * history, so the score can be undone. The commands find the game through GamesManager's current
 * game, which the constructor sets, so construction and PrepareGame must come before any score is
 * added. DiceCollection keeps one value per figure, where the first write wins until it is
 * removed, and derives the upper and lower sums, the bonuses and the total; ResultOK judges
 * whether a set of face counts forms a figure, and the other overrides map figure ordinals to
 * drawables, strings, visible count columns and the order in which the extra yahtzee rows unlock.
 */
package com.dorbedor.player123;

import java.util.HashMap;
import java.util.Map;

public class YahtzeeGame extends DiceGame {
    /**
     * Ordinals are the figure ids everywhere. They index diceDrawables, give the upper multiplier
     * in GetResult, and travel as ResultOK's figureId and DiceScore's figure. Constants must not be
     * reordered, and a new one needs a drawable entry and a description case.
     */
    public enum dicesFigures {
        ones,
        twos,
        threes,
        fours,
        fives,
        sixes,
        /**
         * three and four store the sum of all dice; ResultOK accepts them when some face has at
         * least three or four of the five dice.
         */
        three,
        four,
        full_house,
        small_straight,
        large_straight,
        yahtzee,
        chance,
        /**
         * The three extra rows score 100 each on five of a kind. They count toward the lower bonus
         * instead of the lower sum, and CanEnableFigure unlocks them one after another.
         */
        extraYahtzee1,
        extraYahtzee2,
        extraYahtzee3

    }

    @Override
    public void PrepareGame() {
        // The history is cleared before the collections are replaced because DiceScore looks up
        // its collection by player id at undo time. Without this, an older command would act on
        // the fresh sheets.
        commands.Clear();
        PreparePlayers();
    }

    @Override
    public boolean Save(String saveName) {
        GameStore game = new GameStore(GamesManager.GameType.yahtzee, saveName);
        for (Map.Entry<Integer, DiceCollection>entry : playerDiceCollectionMap.entrySet()){
            // Each player's name maps to the grand total from GetTotalResult, so the store holds
            // final totals, not individual rows.
            game.classification.put(GamesManager.Instance().GetPlayer(entry.getKey()).GetName(),
                    entry.getValue().GetTotalResult());
        }
        return Utils.SaveGame(game);
    }
    //region Game
    public YahtzeeGame(){
        super(GamesManager.GameType.yahtzee);
        // Registering as the current game must happen here, because PreparePlayers and every
        // DiceScore reach this instance through GamesManager rather than through a direct
        // reference.
        GamesManager.Instance().SetCurrentGame(this);
        // The map starts empty, so GetDices returns null for every player until PrepareGame fills
        // it.
        playerDiceCollectionMap = new HashMap<Integer, DiceCollection>();
    }
    //endregion

    @Override
    public DiceCollection GetDices(int playerId) {
        return playerDiceCollectionMap.get(playerId);
    }
    /**
     * Calling this again replaces each player's collection with an empty one, because put
     * overwrites the entry for an existing id.
     */
    private void PreparePlayers(){
        for (Player player : GamesManager.Instance().GetCurrentGame().GetPlayers()){
            playerDiceCollectionMap.put(player.GetId(), new DiceCollection());
        }
    }

    /**
     * Keyed by player id; each value is that player's whole score sheet.
     */
    private Map<Integer,DiceCollection> playerDiceCollectionMap;
    /**
     * One player's score sheet. Upper figures are stored as dice counts and only become points in
     * GetResult, while lower figures store their points directly, which is why the sums treat the
     * two groups differently.
     */
    class DiceCollection extends DicesCollection{

        //region Results
        private HashMap<dicesFigures, Integer> results;
        /**
         * A figure counts as filled when it has a key here, checked with containsKey; both maps
         * are written and cleared together.
         */
        private HashMap<dicesFigures, Boolean> resultsSet;

        public DiceCollection(){
            results = new HashMap<dicesFigures, Integer>();
            resultsSet = new HashMap<dicesFigures, Boolean>();
        }

        /**
         * First write wins: a second put for a filled figure is dropped silently, so a score can
         * only change after RemoveResult.
         */
        private void PutResult(dicesFigures fig, int result){
            if(!resultsSet.containsKey(fig)) {
                results.put(fig, result);
                resultsSet.put(fig, true);
            }
        }

        /**
         * The arguments are how many of the dice show each face. The map is built for ResultOK,
         * which only the fixed-score lower figures consult; upper figures and the summed figures
         * never use it.
         */
        public void PutResult(dicesFigures fig, int one_dice, int two_dice, int three_dice, int four_dice, int five_dice, int six_dice){
            //region ResultOK
            HashMap<diceType, Integer> dices = new HashMap<diceType,Integer>();
            dices.put(diceType.one, one_dice);
            dices.put(diceType.two, two_dice);
            dices.put(diceType.three, three_dice);
            dices.put(diceType.four, four_dice);
            dices.put(diceType.five, five_dice);
            dices.put(diceType.six, six_dice);
            //endregion
            if(IsUpper(fig)){
                // The stored value is the first nonzero count in face order one to six, not a
                // count chosen by fig; with all counts zero it falls through to six_dice, so 0 is
                // stored. Example: threes with counts (0,0,3,0,0,0) stores 3, which GetResult
                // later turns into 9.
                int res = 0;
                if(one_dice > 0){
                    res = one_dice;
                }
                else if (two_dice > 0){
                    res = two_dice;
                }
                else if (three_dice > 0){
                    res = three_dice;
                }
                else if (four_dice > 0){
                    res = four_dice;
                }
                else if (five_dice > 0){
                    res = five_dice;
                }
                else {
                    res = six_dice;
                }
                PutResult(fig, res);
            }
            else{
                // Fixed-score figures store their points when ResultOK accepts the counts and 0
                // otherwise, so a rejected throw still fills the row.
                if(fig == dicesFigures.full_house){
                    PutResult(fig, ResultOK(dices, fig.ordinal()) ? 25 : 0);
                }
                else if(fig == dicesFigures.small_straight){
                    PutResult(fig, ResultOK(dices, fig.ordinal()) ? 30 : 0);
                }
                else if(fig == dicesFigures.large_straight){
                    PutResult(fig, ResultOK(dices, fig.ordinal()) ? 40 : 0);
                }
                else if(fig == dicesFigures.yahtzee){
                    PutResult(fig, ResultOK(dices, fig.ordinal()) ? 50 : 0);
                }
                else if (fig == dicesFigures.extraYahtzee1 || fig == dicesFigures.extraYahtzee2 || fig == dicesFigures.extraYahtzee3){
                    // Each extra row is checked as five of a kind and is worth 100.
                    PutResult(fig, ResultOK(dices, fig.ordinal()) ? 100 : 0);
                }
                else{
                    // Reached by three, four and chance, which store the face-weighted sum without
                    // any ResultOK check. Example: counts (0,0,3,0,2,0) give 3*3 + 5*2 = 19; a
                    // negative count is skipped by its guard.
                    int sum = 0;
                    if (one_dice > 0) sum += 1 * one_dice;
                    if (two_dice > 0) sum += 2 * two_dice;
                    if (three_dice > 0) sum += 3 * three_dice;
                    if (four_dice > 0) sum +=4 * four_dice;
                    if (five_dice > 0) sum +=5 * five_dice;
                    if (six_dice > 0) sum +=6 * six_dice;

                    PutResult(fig, sum);
                }
            }
        }

        /**
         * The upper figures are the six face rows, ordinals 0 to 5, which GetResult relies on when
         * it multiplies by id + 1.
         */
        private boolean IsUpper(dicesFigures fig){
            return fig == dicesFigures.ones ||
                    fig == dicesFigures.twos ||
                    fig == dicesFigures.threes ||
                    fig == dicesFigures.fours ||
                    fig == dicesFigures.fives ||
                    fig == dicesFigures.sixes;
        }

        /**
         * Does nothing for an unfilled figure; otherwise the row becomes free again and later
         * PutResult calls are accepted.
         */
        public void RemoveResult(dicesFigures fig){
            if (resultsSet.containsKey(fig)) {
                results.remove(fig);
                resultsSet.remove(fig);
            }
        }

        private boolean IsLower(dicesFigures fig){
            return !IsUpper(fig);
        }
        @Override
        public boolean IsResultSet(int id) {
            // The id is a figure ordinal; an id outside 0 to 15 throws from the values() index.
            return resultsSet.containsKey(dicesFigures.values()[id]);
        }

        @Override
        public int GetResult(int id) {
            if(IsResultSet(id)){
                if(IsUpper(dicesFigures.values()[id])){
                    // Upper rows hold a count, so the face value id + 1 turns it into points:
                    // fives (ordinal 4) with a stored 2 gives 10.
                    return results.get(dicesFigures.values()[id])*(id + 1);
                }
                else{
                    return results.get(dicesFigures.values()[id]);
                }
            }
            else
                return 0;
        }

        @Override
        public int GetUpper() {
            int sum = 0;
            // Only filled rows are in results, so open upper rows add nothing.
            for(Map.Entry<dicesFigures, Integer> result : results.entrySet()){
                if(IsUpper(result.getKey())){
                    sum += GetResult(result.getKey().ordinal());
                }
            }
            return sum;
        }

        @Override
        public int GetUpperBonus() {
            // The 35-point bonus needs at least 63 upper points, which three of each face gives
            // exactly: 3 * (1+2+3+4+5+6) = 63.
            if(GetUpper() >= 63){
                return 35;
            }
            else return 0
            ;
        }

        @Override
        public int GetUpperTotal() {
            return GetUpper() + GetUpperBonus();
        }

        @Override
        public int GetLower() {
            int sum = 0;
            // Only the seven classic lower rows are summed. The extraYahtzee rows' points are the
            // lower bonus.
            for(Map.Entry<dicesFigures, Integer> result : results.entrySet()){
                if(result.getKey() == dicesFigures.three ||
                        result.getKey() == dicesFigures.four ||
                        result.getKey() == dicesFigures.chance
                        ){
                    // Lower values are already points, so they are added without the multiplier
                    // that GetResult applies to upper rows.
                    sum += result.getValue();
                }
                else if(result.getKey() == dicesFigures.full_house){
                    sum += result.getValue();
                }
                else if(result.getKey() == dicesFigures.small_straight){
                    sum += result.getValue();
                }
                else if(result.getKey() == dicesFigures.large_straight){
                    sum += result.getValue();
                }
                else if(result.getKey() == dicesFigures.yahtzee){
                    sum += result.getValue();
                }
            }
            return sum;
        }

        @Override
        public int GetLowerBonus() {
            // Each extra row gives 100 or 0 once filled and 0 while open, so this bonus ranges
            // from 0 to 300 in steps of 100.
            return GetResult(dicesFigures.extraYahtzee1.ordinal()) + GetResult(dicesFigures.extraYahtzee2.ordinal())
                    + GetResult(dicesFigures.extraYahtzee3.ordinal());
        }

        @Override
        public int GetLowerTotal() {
            return GetLower() + GetLowerBonus();
        }

        @Override
        public int GetTotalResult() {
            // This is the grand total that Save stores: the upper sum and bonus plus the lower sum
            // and bonus.
            return GetLowerTotal() + GetUpperTotal();
        }

        //endregion
    }

    /**
     * GetDrawable indexes this by figure ordinal, with one entry per constant in declaration
     * order; yahtzee and the three extra rows share one picture.
     */
    int[] diceDrawables = {
            R.drawable.p123_dice_ones,
            R.drawable.p123_dice_twos,
            R.drawable.p123_dice_threes,
            R.drawable.p123_dice_fours,
            R.drawable.p123_dice_fives,
            R.drawable.p123_dice_sixes,
            R.drawable.p123_dice_three,
            R.drawable.p123_dice_four,
            R.drawable.p123_dice_fullhouse,
            R.drawable.p123_dice_sstraight,
            R.drawable.p123_dice_lstraight,
            R.drawable.p123_dice_general,
            R.drawable.p123_dice_chance,
            R.drawable.p123_dice_general,
            R.drawable.p123_dice_general,
            R.drawable.p123_dice_general,
    };

    @Override
    public boolean ResultOK(HashMap<diceType, Integer> dices, int figureId) {
        // figureId must be a valid ordinal, and dices must hold an entry for all six faces,
        // because each get result is unboxed into an int.
        dicesFigures fig = dicesFigures.values()[figureId];
        int one_dice = dices.get(diceType.one);
        int one = 0;
        int two = 0;
        int three = 0;
        int four = 0;
        int five = 0;
        int six = 0;

        // These flags mark faces that show on exactly one die. A face with two dice reads as 0
        // here, just like an absent face. Only the straight checks use them.
        if (one_dice == 1){
            one = 1;
        }

        if (dices.get(diceType.two) == 1){
            two = 1;
        }

        if (dices.get(diceType.three) == 1){
            three = 1;
        }

        if (dices.get(diceType.four) == 1){
            four = 1;
        }

        if (dices.get(diceType.five) == 1){
            five = 1;
        }

        if (dices.get(diceType.six) == 1){
            six = 1;
        }
        //Count all dices
        int sum = 0;
        for(Map.Entry<diceType, Integer> d : dices.entrySet()){
            sum += d.getValue();
        }
        // A throw totalling more than five dice fails every figure, upper rows included.
        if(sum > 5) {
            return false;
        }
        else if(fig == dicesFigures.twos ||
                fig == dicesFigures.threes ||
                fig == dicesFigures.ones  ||
                fig == dicesFigures.fours ||
                fig == dicesFigures.fives ||
                fig == dicesFigures.sixes){
            // Upper rows accept any counts that total at most five dice.
            return true;
        } else if (fig == dicesFigures.three){
            boolean pair_OK = false;
            short dice_count = 0;
            for (Map.Entry<diceType, Integer> d : dices.entrySet()){
                if (d.getValue() >= 3){
                    dice_count += d.getValue();
                    pair_OK = true;
                }
                else {
                    dice_count += d.getValue();
                }
            }
            // Accepts when some face has three or more dice and exactly five dice were given in
            // all, e.g. (0,3,0,0,1,1).
            return (pair_OK && (dice_count == 5));
        } else if (fig == dicesFigures.four) {
            boolean pair_OK = false;
            short dice_count = 0;
            for (Map.Entry<diceType, Integer> d : dices.entrySet()){
                if (d.getValue() >= 4){
                    dice_count += d.getValue();
                    pair_OK = true;
                }
                else {
                    dice_count += d.getValue();
                }
            }
            // Same test with a threshold of four, e.g. (0,0,4,0,0,1) passes and (0,3,0,0,1,1) does
            // not.
            return (pair_OK && (dice_count == 5));
        } else if ((fig == dicesFigures.yahtzee) || (fig == dicesFigures.extraYahtzee1) || (fig == dicesFigures.extraYahtzee2) || (fig == dicesFigures.extraYahtzee3)) {
            // With at most five dice in total, a face holding 5 leaves every other face at 0, so
            // this returns true only when all five dice show one face.
            boolean pair_OK = false;

            for (Map.Entry<diceType, Integer> d : dices.entrySet()){
                if (d.getValue() == 5){
                    if (!pair_OK){
                        pair_OK = true;
                    }
                    else {
                        pair_OK = false;
                        break;
                    }
                }
                else if(d.getValue() == 0){

                }
                else {
                    pair_OK = false;
                }
            }
            return (pair_OK);
        } else if (fig == dicesFigures.full_house) {
            boolean two_found = false;       //2
            boolean three_found = false;     //3
            boolean five_found = false;      //5
            boolean correct_list = true;              //00032 -> T

            // A count of 1 or 4 anywhere rejects the throw; otherwise it passes with one face at 2
            // and one face at 3, as in (0,2,0,3,0,0). A single face at 5 sets both flags, so five
            // of a kind also counts as a full house.
            for (Map.Entry<diceType, Integer> d : dices.entrySet()){
                if (d.getValue() == 2){
                    if (!two_found){
                        two_found = true;
                    }
                    else {
                        two_found = false;
                        break;
                    }
                }
                else if (d.getValue() == 3){
                    if (!three_found){
                        three_found = true;
                    }
                    else {
                        three_found = false;
                        break;
                    }
                }
                else if (d.getValue() == 5){
                    if (!two_found){
                        if (!three_found){
                            two_found = true;
                            three_found = true;
                        }
                        else {
                            two_found = true;
                            three_found = false;
                            break;
                        }
                    }
                    else {
                        two_found = true;
                        three_found = false;
                        break;
                    }
                }
                else if (d.getValue() == 0){

                }
                else {
                    correct_list = false;
                    break;
                }
            }
            if(correct_list == true && two_found == true && three_found == true)
                return true;
            else
                return false;
        } else if (fig == dicesFigures.small_straight) {
            // Each pattern needs four consecutive faces flagged once and the two other faces
            // unflagged. Example: counts (1,1,1,1,0,0) match the first pattern.
            return (one == 1 && two == 1 && three == 1 && four == 1 && five == 0 && six == 0)
                    || (one == 0 && two == 1 && three == 1 && four == 1 && five == 1 && six == 0)
                    || (one == 0 && two == 0 && three == 1 && four == 1 && five == 1 && six == 1) ;
        } else if (fig == dicesFigures.large_straight) {
            // Five consecutive faces, each on exactly one die: one to five or two to six.
            return (one == 1 && two == 1 && three == 1 && four == 1 && five == 1 && six == 0)
                    || (one == 0 && two == 1 && three == 1 && four == 1 && five == 1 && six == 1) ;
        } else if (fig == dicesFigures.chance) {
            // Chance is accepted only with exactly five dice; its stored score comes from
            // PutResult's sum branch, which skips this check.
            if (sum == 5)
                return true;
            else
                return false;
        }
        return false;
    }

    private boolean isFromLowerTable(int id){
        // Same split as DiceCollection's IsLower, but it takes an ordinal so the outer class can
        // use it without a collection.
        dicesFigures fig = dicesFigures.values()[id];
        return (fig == dicesFigures.three ||
                fig == dicesFigures.full_house ||
                fig == dicesFigures.small_straight ||
                fig == dicesFigures.large_straight ||
                fig == dicesFigures.four ||
                fig == dicesFigures.yahtzee ||
                fig == dicesFigures.extraYahtzee1 ||
                fig == dicesFigures.extraYahtzee2 ||
                fig == dicesFigures.extraYahtzee3 ||
                fig == dicesFigures.chance);
    }

    @Override
    public boolean ShowOnes(int id) {
        //Only ones result or lower table figure result have an 'ones' column
        return (id == dicesFigures.ones.ordinal() || isFromLowerTable(id));
    }

    @Override
    public boolean ShowTwos(int id) {
        //Only twos result or lower table figure result have an 'twos' column
        return (id == dicesFigures.twos.ordinal() || isFromLowerTable(id));
    }

    @Override
    public boolean ShowThrees(int id) {
        //Only threes result or lower table figure result have an 'threes' column
        return (id == dicesFigures.threes.ordinal() || isFromLowerTable(id));
    }

    @Override
    public boolean ShowFours(int id) {
        //Only fours result or lower table figure result have an 'fours' column
        return (id == dicesFigures.fours.ordinal() || isFromLowerTable(id));
    }

    @Override
    public boolean ShowFives(int id) {
        //Only fives result or lower table figure result have an 'fives' column
        return (id == dicesFigures.fives.ordinal() || isFromLowerTable(id));
    }

    @Override
    public boolean ShowSixes(int id) {
        //Only sixes result or lower table figure result have an 'sixes' column
        return (id == dicesFigures.sixes.ordinal() || isFromLowerTable(id));
    }

    @Override
    public int GetDrawable(int id) {
        // The id is a figure ordinal; one outside the array's 16 entries throws.
        return diceDrawables[id];
    }

    @Override
    public int GetFigureDescription(int id) {
        // Every constant has a case, and the three extra rows share one description; source would
        // stay 0 only for a constant without a case.
        dicesFigures fig = dicesFigures.values()[id];
        int source = 0;
        switch (fig) {
            case ones: {
                source = R.string.dice_ones_desc;
                break;
            }
            case twos: {
                source = R.string.dice_twos_desc;
                break;
            }
            case threes: {
                source = R.string.dice_threes_desc;
                break;
            }
            case fours: {
                source = R.string.dice_fours_desc;
                break;
            }
            case fives: {
                source = R.string.dice_fives_desc;
                break;
            }
            case sixes: {
                source = R.string.dice_sixes_desc;
                break;
            }
            case three: {
                source = R.string.dice_threeall_desc;
                break;
            }
            case four: {
                source = R.string.dice_fourall_desc;
                break;
            }
            case full_house: {
                source = R.string.dice_fullhouse_desc;
                break;
            }
            case small_straight: {
                source = R.string.dice_sstraighty_desc;
                break;
            }
            case large_straight: {
                source = R.string.dice_lstraighty_desc;
                break;
            }
            case yahtzee: {
                source = R.string.dice_poker_desc;
                break;
            }
            case extraYahtzee1:
            case extraYahtzee2:
            case extraYahtzee3: {
                source = R.string.dice_yahtzeeplus_desc;
                break;
            }
            case chance: {
                source = R.string.dice_chance_desc;
                break;
            }
        }
        return source;
    }

    @Override
    public boolean CanEnableFigure(int playerId, int figureId) {
        //extra yahtzee 1
        if(figureId == dicesFigures.extraYahtzee1.ordinal()){
            // && binds tighter than ||, so this reads: yahtzee unfilled, or filled with 0. A
            // crossed-out yahtzee therefore keeps every extra row locked.
            if(!GetDices(playerId).IsResultSet(dicesFigures.yahtzee.ordinal())  ||
                    GetDices(playerId).IsResultSet(dicesFigures.yahtzee.ordinal()) &&
                    GetDices(playerId).GetResult(dicesFigures.yahtzee.ordinal()) == 0){
                return false;
            }
        }
        else if(figureId == dicesFigures.extraYahtzee2.ordinal()){
            // Extra row two needs both extra row one and yahtzee filled with nonzero points.
            if(!GetDices(playerId).IsResultSet(dicesFigures.extraYahtzee1.ordinal()) ||
                    GetDices(playerId).IsResultSet(dicesFigures.extraYahtzee1.ordinal()) &&
                            GetDices(playerId).GetResult(dicesFigures.extraYahtzee1.ordinal()) == 0 ||
                    !GetDices(playerId).IsResultSet(dicesFigures.yahtzee.ordinal()) ||
                    GetDices(playerId).IsResultSet(dicesFigures.yahtzee.ordinal()) &&
                            GetDices(playerId).GetResult(dicesFigures.yahtzee.ordinal()) == 0
                    ){
                return false;
            }
        }
        else if(figureId == dicesFigures.extraYahtzee3.ordinal()){
            // Extra row three needs extra rows two and one and yahtzee all filled with nonzero
            // points. Here <= 0 acts like == 0, because these rows store only their fixed score or
            // 0.
            if(!GetDices(playerId).IsResultSet(dicesFigures.extraYahtzee2.ordinal()) ||
                    GetDices(playerId).IsResultSet(dicesFigures.extraYahtzee2.ordinal()) &&
                            GetDices(playerId).GetResult(dicesFigures.extraYahtzee2.ordinal()) == 0 ||
                    !GetDices(playerId).IsResultSet(dicesFigures.extraYahtzee1.ordinal()) ||
                    GetDices(playerId).IsResultSet(dicesFigures.extraYahtzee1.ordinal()) &&
                            GetDices(playerId).GetResult(dicesFigures.extraYahtzee1.ordinal()) == 0 ||
                    !GetDices(playerId).IsResultSet(dicesFigures.yahtzee.ordinal()) ||
                    GetDices(playerId).IsResultSet(dicesFigures.yahtzee.ordinal()) &&
                            GetDices(playerId).GetResult(dicesFigures.yahtzee.ordinal()) <= 0){
                return false;
            }
        }
        // This check always enables every other figure, filled or not; PutResult ignores a second
        // write to a filled row.
        return true;
    }

    public void AddResult(int player, int figure, int one, int two, int three, int four, int five, int six){
        // Scores go through the command history rather than straight into the collection, so that
        // Undo can reverse them.
        commands.Execute(new DiceScore(player, figure, one, two, three, four, five, six));
    }

    public void Undo(){
        commands.Undo();

    }

    /**
     * A command that holds one scoring request: the player, the figure and the six face counts,
     * replayed into that player's collection on execute.
     */
    class DiceScore implements ICommand{
        private int playerId;
        private dicesFigures figure;
        int onesCount;

        int twosCount;
        int threesCount;
        int foursCount;
        int fivesCount;
        int sixesCount;
        boolean isPut;

        public DiceScore(int player_id, int diceFigure, int one, int two, int three, int four, int five, int six){
            playerId = player_id;
            // The ordinal is resolved here, so an invalid figure id throws at construction, before
            // anything reaches the history.
            figure = dicesFigures.values()[diceFigure];
            onesCount = one;
            twosCount = two;
            threesCount = three;
            foursCount = four;
            fivesCount = five;
            sixesCount = six;
        }
        /**
         * The collection is looked up through the current game at run time, so the current game
         * must still be a YahtzeeGame whose map holds playerId.
         */
        @Override
        public void execute() {
            // A put on a filled figure is ignored, so its undo must leave the figure alone.
            isPut = !((YahtzeeGame)GamesManager.Instance().GetCurrentGame()).GetDices(playerId).IsResultSet(figure.ordinal());
            ((YahtzeeGame)GamesManager.Instance().GetCurrentGame()).GetDices(playerId).PutResult(figure, onesCount, twosCount, threesCount, foursCount,fivesCount,sixesCount);
        }

        /**
         * Clears the figure's stored result, which reopens the row, when execute stored it.
         */
        @Override
        public void undo() {
            if (isPut)
                ((YahtzeeGame)GamesManager.Instance().GetCurrentGame()).GetDices(playerId).RemoveResult(figure);
        }
    }

    @Override
    public int GetBonusDescription(boolean upper) {
        if(upper) {
            return R.string.dice_yahtzee_bonus_upper;
        }
        else{
            // The lower bonus reuses the extra yahtzee description, because GetLowerBonus is the
            // sum of those rows.
            return R.string.dice_yahtzeeplus_desc;
        }
    }


    @Override
    public int GetMaxPlayers() {
        // Player count limits for this game are two to four.
        return 4;
    }

    @Override
    public int GetMinPlayers() {
        return 2;
    }
}
