/*
 * Scores a five-dice poker game for 2 to 4 players, with one score sheet per player id. A move
 * arrives through AddResult as a count of dice for each face. It is wrapped in a DiceScore command
 * and run through the shared command stack, which writes the figure's value into that player's
 * DiceCollection and can later revert it. ResultOK checks whether a set of face counts forms the
 * chosen figure, and the Show methods tell the caller which face counts a figure needs. Sheet
 * totals add the six upper figures, each scored against a par of three dice, to the pip sums of
 * the lower figures plus fixed bonuses.
 */
package com.dorbedor.player123;

import java.util.HashMap;
import java.util.Map;

public class DicePokerGame extends DiceGame {
    // Unos 5 dados. Luego se elige una combinación, la mejor posible.

    // ToDo: Comprobar que incluye todas las figuras.

    private Map<Integer, DiceCollection> playerDiceCollectionMap = new HashMap<Integer, DiceCollection>();

    /**
     * Ordinals are the figure ids used everywhere else. Ids 0 to 5 are the upper figures, 6 to 14
     * are the lower ones, and rounds (15) is a count rather than a playable figure.
     */
    public enum dicesFigures {
        ones,
        twos,
        threes,
        fours,
        fives,
        sixes,

        pair,
        two_pairs,
        three,
        four,
        full_house,
        small_straight,
        large_straight,
        poker,
        chance,
        rounds;
    }


    /*
     * As table is fixed we provide it here, so we don't need to know in which position each element is
     */
    int[] figureDrawables = new int[] {
            R.drawable.p123_dice_ones, // Unos,
            R.drawable.p123_dice_twos, //"2"
            R.drawable.p123_dice_threes, //"3"
            R.drawable.p123_dice_fours, //"4"
            R.drawable.p123_dice_fives, //"5"
            R.drawable.p123_dice_sixes, //"6"

            R.drawable.p123_dice_pair, //"pareja",
            R.drawable.p123_dice_twopairs, //"doble"
            R.drawable.p123_dice_three, //"trio"
            R.drawable.p123_dice_four,//"poker"
            R.drawable.p123_dice_fullhouse, //"full"
            R.drawable.p123_dice_sstraight, //"esc.peq"
            R.drawable.p123_dice_lstraight, //"esc.grnde"
            R.drawable.p123_dice_general,//"general"
            R.drawable.p123_dice_chance //"chance"
    };

    /**
     * Equals 15, the number of scoring figures that come before rounds in the enum.
     */
    public final int Rounds = dicesFigures.rounds.ordinal();

    public DicePokerGame() {
        super(GamesManager.GameType.dices);
    }

    @Override
    public void PrepareGame() {
        // Clearing the command stack first keeps Undo from reaching moves from a previous game.
        commands.Clear();
        PreparePlayers();
    }

    @Override
    public boolean Save(String name) {

        // Builds the classification as player name mapped to final total, with bonuses included,
        // before handing it to Utils for storage.
        GameStore savedGame = new GameStore(GamesManager.GameType.dices, name);
        //ToDo: Incluir estadísticas.
        for (Map.Entry<Integer, DiceCollection> elem : playerDiceCollectionMap.entrySet()) {
            Player player = GamesManager.Instance().GetPlayer(elem.getKey());
            savedGame.classification.put(player.GetName(), elem.getValue().GetTotalResult());
        }
        return Utils.SaveGame(savedGame);
    }

    private void PreparePlayers() {
        // Reads the players from the game GamesManager reports as current, not from this object,
        // so this game is expected to be the current one when prepared.
        for (Player player : GamesManager.Instance().GetCurrentGame().GetPlayers()) {
            // A repeated player id replaces that player's earlier sheet with an empty one.
            playerDiceCollectionMap.put(player.GetId(), new DiceCollection());
        }
    }

    @Override
    public DiceCollection GetDices(int currentPlayer) {
        // Returns null for an id that got no sheet in PreparePlayers.
        return playerDiceCollectionMap.get(currentPlayer);
    }


    /**
     * figures maps each face to how many dice show it, and figureId is a figure ordinal. After the
     * dice-count limit, each figure has its own test. A block that does not return true falls
     * through to the final false.
     */
    @Override
    public boolean ResultOK(HashMap<diceType, Integer> figures, int figureId) {
        dicesFigures figure = dicesFigures.values()[figureId];

        int totalCount = 0;
        for (Map.Entry<diceType, Integer> elem : figures.entrySet()) {
            totalCount += elem.getValue();
        }
        // More than five dice can never be valid. This limit also lets the later tests ignore
        // impossible cases such as two triples.
        if (totalCount > 5) {
            return false; // Alguien se ha pasado.
        }
        // Upper figures accept any counts up to five, because their score is derived later from
        // the dice entered.
        if ((figure == dicesFigures.ones) || (figure == dicesFigures.twos) || (figure == dicesFigures.threes) || (figure == dicesFigures.fours) ||
                (figure == dicesFigures.fives) || (figure == dicesFigures.sixes)) {
            return true; // any is ok here. En el upper no deberíamos necesitar nada más, porque lo calcularemos a partir de los resultados.
        }

        // Needs exactly one face at 2 and every other face at 0. For example, {two:2} passes,
        // {two:2, five:2} fails, and {two:2, five:1} fails because of the stray die.
        if (figure == dicesFigures.pair) {
            boolean foundPair = false;
            for (Map.Entry<diceType, Integer> elem : figures.entrySet()) {
                if (elem.getValue() == 2) {
                    if (!foundPair) {
                        foundPair = true;
                        // Seguimos.
                    } else {
                        foundPair = false;  // Encontramos dos veces el 2
                        break;
                    }
                } else if (elem.getValue() == 0) {
                    // ok
                } else // cualquier otro resultado estaría mal.
                {
                    foundPair = false;
                    break;
                }

            }
            return foundPair;


        }
        // cont2 reaches 2 either from two faces at 2 or from one face at 4. Any other nonzero
        // count rejects the hand, so {three:2, five:2, six:1} fails.
        if (figure == dicesFigures.two_pairs) {
            // Tenemos que encontrar o dos parejas o poker.
            int cont2 = 0;
            boolean twolastItems = false;
            for (Map.Entry<diceType, Integer> elem : figures.entrySet()) {
                if (elem.getValue() == 2) {
                    cont2++;
                } else if (elem.getValue() == 4)  {
                    cont2 += 2; // 4 iguales son 2 pares del mismo valor.
                } else if (elem.getValue() == 0) {
                    // ok.
                } else {
                    twolastItems = true; // encontramos otro valor. Eso está mal.
                    break;
                }
            }
            if ((twolastItems == false) && (cont2 == 2))
            {
                return true;
            }
        }
        // Exactly one face at 3 with every other face at 0, so the two leftover dice must not be
        // entered.
        if (figure == dicesFigures.three) {
            boolean first = false;
            boolean twolastItems = false;

            for (Map.Entry<diceType, Integer> elem : figures.entrySet()) {
                if (elem.getValue() == 3) {
                    if (first) {
                        first = false;
                        break; // Tenemos dos trios.
                    } else {
                        first = true;
                    }
                } else if (elem.getValue() == 0) {
                    // ok
                } else {
                    twolastItems = true;
                    break; // encontramos otro valor
                }
            }
            if ((twolastItems == false) && (first == true)) {
                return true;
            }
        }
        // Exactly one face at 4, with all others 0.
        if (figure == dicesFigures.four)
        {
            boolean first = false;
            boolean twolastItems = false;

            for (Map.Entry<diceType, Integer> elem : figures.entrySet()) {
                if (elem.getValue() == 4) {
                    if (first)
                    {
                        first = false;
                        break;
                    }
                    first = true;
                }
                else if (elem.getValue() == 0) {
                    // ok
                }
                else {
                    twolastItems = true;
                    break; // encontramos otro valor
                }
            }
            if ((twolastItems == false) && (first == true)) {
                return true;
            }
        }
        // All five dice on a single face.
        if (figure == dicesFigures.poker)
        {
            boolean first = false;
            boolean twolastItems = false;

            for (Map.Entry<diceType, Integer> elem : figures.entrySet()) {
                if (elem.getValue()==5) {
                    if (first)
                    {
                        first = false;
                        break;
                    }
                    first = true;
                }
                else if (elem.getValue() == 0) {
                    // ok
                }
                else {
                    twolastItems = true;
                    break; // encontramos otro valor
                }
            }
            if ((twolastItems == false) && (first == true)) {
                return true;
            }
        }
        // Needs one face at 2 and one at 3, so {two:3, five:2} passes. A single face at 5 sets
        // both flags, so five of a kind also counts as a full house.
        if (figure == dicesFigures.full_house) {
            // un par y un 3 igual.
            boolean first = true;
            boolean pair = false;
            boolean three = false;
            boolean twolastItems = false;

            for (Map.Entry<diceType, Integer> elem : figures.entrySet()) {
                if (elem.getValue() == 2){
                    // Hay dos iguales
                    if (pair) {
                        first = false;
                        break;
                    }
                    pair = true;
                }
                else if (elem.getValue() == 3) {
                    // Hay 3 iguales.
                    if (three) {
                        first = false;
                        break;
                    }
                    three = true;
                }
                else if (elem.getValue() == 5) {
                    if (pair)
                    {
                        first = false;
                        break;
                    }
                    else if (three)
                    {
                        pair = true;
                        three = false;
                        break;
                    }
                    pair = true;
                    three = true;
                }
                else if (elem.getValue() == 0){
                    // vale.
                }
                else { twolastItems = true; break;}
            }
            if ((twolastItems == false) && (first == true) && (three) && (pair))
            {
                return true;
            }

        }
        // Faces one to five must each be exactly 1. This reads keys without a null check, so a map
        // missing one of them throws NullPointerException on unboxing. With the five-dice cap, six
        // is then necessarily 0.
        if (figure == dicesFigures.small_straight)
        {
            // ponemos una escala 1-5.
            return ((figures.get(diceType.one) == 1) &&
                    (figures.get(diceType.two) == 1) &&
                    (figures.get(diceType.three) == 1) &&
                    (figures.get(diceType.four) == 1) &&
                    (figures.get(diceType.five) == 1)
            );
        }
        // Same as the small straight but over faces two to six, so the cap forces one to 0.
        if (figure == dicesFigures.large_straight)
        {
            // ponemos una escala 2-6.
            return ((figures.get(diceType.six) == 1) &&
                    (figures.get(diceType.two) == 1) &&
                    (figures.get(diceType.three) == 1) &&
                    (figures.get(diceType.four) == 1) &&
                    (figures.get(diceType.five) == 1)
            );
        }
        // Any five dice pass. Fewer than five fail.
        if (figure == dicesFigures.chance) {
            return (totalCount == 5);
        }
        return false;
    }

    /**
     * True only for the nine lower figures. It is false for the six upper ones and for rounds.
     */
    private boolean isFromLowerTable(int figureId) {
        dicesFigures figure = dicesFigures.values()[figureId];
        return ( (figure == dicesFigures.three) || (figure == dicesFigures.pair) ||
                (figure == dicesFigures.two_pairs) || (figure == dicesFigures.full_house) ||
                (figure == dicesFigures.small_straight) || (figure == dicesFigures.large_straight) || (figure == dicesFigures.four) ||
                (figure == dicesFigures.poker) || (figure == dicesFigures.chance) );
    }

    @Override
    public boolean CanEnableFigure(int player, int figureId) {
        // Every figure stays selectable for every player in this game.
        return true;
    }

    /**
     * A face's count input is shown for its own upper figure and for every lower figure. For
     * example, figure threes (2) shows only the threes input, while pair (6) shows all six.
     */
    @Override
    public boolean ShowOnes(int figure) {
        return ((figure == dicesFigures.ones.ordinal()) ||  (isFromLowerTable(figure))) ;
    }

    @Override
    public boolean ShowTwos(int figure) {
        return ((figure == dicesFigures.twos.ordinal()) ||  (isFromLowerTable(figure))) ;
    }

    @Override
    public boolean ShowThrees(int figure) {
        return ((figure == dicesFigures.threes.ordinal()) ||  (isFromLowerTable(figure))) ;
    }

    @Override
    public boolean ShowFours(int figure) {
        return ((figure == dicesFigures.fours.ordinal()) ||  (isFromLowerTable(figure))) ;
    }

    @Override
    public boolean ShowFives(int figure) {
        return ((figure == dicesFigures.fives.ordinal()) ||  (isFromLowerTable(figure))) ;
    }

    @Override
    public boolean ShowSixes(int figure) {

        return ((figure == dicesFigures.sixes.ordinal()) ||  (isFromLowerTable(figure))) ;
    }

    /**
     * Indexes the drawable table by figure ordinal. The table lists ones through chance in enum
     * order.
     */
    @Override
    public int GetDrawable(int figure)
    {
        return figureDrawables[figure];
    }


    /**
     * Maps each figure ordinal to its description string resource. rounds falls to the default and
     * yields 0.
     */
    @Override
    public int GetFigureDescription(int figure) {
        int retval = 0;
        dicesFigures figureEnum = dicesFigures.values()[figure];


        switch (figureEnum)
        {

            case ones: retval = R.string.dice_ones_desc;
                break;
            case twos:  retval = R.string.dice_twos_desc;
                break;
            case threes:  retval = R.string.dice_threes_desc;
                break;
            case fours:  retval = R.string.dice_fours_desc;
                break;
            case fives:  retval = R.string.dice_fives_desc;
                break;
            case sixes: retval= R.string.dice_sixes_desc;
                break;
            case pair: retval = R.string.dice_pair_desc;
                break;
            case two_pairs: retval = R.string.dice_twopairs_desc;
                break;
            case three: retval = R.string.dice_three_desc;
                break;
            case four: retval = R.string.dice_four_desc;
                break;
            case full_house: retval = R.string.dice_fullhouse_desc;
                break;
            case small_straight: retval = R.string.dice_sstraight_desc;
                break;
            case large_straight: retval = R.string.dice_lstraight_desc;
                break;
            case poker:  retval = R.string.dice_poker_desc;
                break;
            case chance: retval = R.string.dice_chance_desc;
                break;
            default: retval = 0;
        }
        return retval;
    }

    /**
     * Selects the bonus description string for the upper or lower part of the sheet.
     */
    @Override
    public int GetBonusDescription(boolean upperTable) {
        if (upperTable)
            return R.string.dice_poker_bonus_upper;
        else
            return R.string.dice_poker_bonus_lower;
    }

    /**
     * Counts are passed through unchecked here. Running the move as a command is what lets Undo
     * revert it later.
     */
    public void AddResult(int Player, int figure, int ones, int twos, int threes, int fours, int fives, int sixes)
    {
        commands.Execute(
                new DiceScore(
                        Player,
                        figure,
                        ones,
                        twos,
                        threes,
                        fours,
                        fives,
                        sixes));
    }

    public void Undo()
    {
        // Reverts the most recently executed move, if the command stack holds one.
        commands.Undo();
    }

    /**
     * One recorded move: the player, the figure, and the six face counts needed to replay it.
     */
    class DiceScore implements ICommand
    {
        private int playerId;
        private dicesFigures figure;

        int ones;
        int twos;
        int threes;
        int fours;
        int fives;
        int sixes;
        /**
         * Set by execute to whether the figure was still empty at that moment, so undo knows
         * whether this move wrote it.
         */
        boolean isPut;

        public DiceScore (int playerId, int figureId, int ones, int twos, int threes, int fours, int fives, int sixes){
            this.playerId = playerId;
            this.figure = dicesFigures.values()[figureId];

            this.ones = ones;
            this.twos = twos;
            this.threes = threes;
            this.fours = fours;
            this.fives = fives;
            this.sixes = sixes;
        }

        @Override
        public void execute() {
            // A put on a filled figure is ignored, so its undo must leave the figure alone.
            isPut = !((DicePokerGame) GamesManager.Instance().GetCurrentGame()).GetDices(playerId).IsResultSet(figure.ordinal());
            ((DicePokerGame) GamesManager.Instance().GetCurrentGame()).GetDices(playerId).PutResult(figure,
                    ones, twos, threes, fours, fives, sixes);
        }

        @Override
        public void undo() {
            // A false isPut means execute found the figure already filled and stored nothing.
            if (isPut)
                ((DicePokerGame) GamesManager.Instance().GetCurrentGame()).GetDices(playerId).RemoveResult(figure);
        }
    }

    /**
     * A single player's score sheet. results holds the stored value for each filled figure: a dice
     * count for upper figures and a pip sum for lower ones. resultsSet marks which figures are
     * filled, and both maps are always written and removed together.
     */
    class DiceCollection extends DicesCollection
    {
        private HashMap<dicesFigures, Integer> results = new HashMap<dicesFigures, Integer>();
        private HashMap<dicesFigures, Boolean> resultsSet = new HashMap<dicesFigures, Boolean>();

        public DiceCollection() {}

        /**
         * The first write for a figure wins. Later writes leave the stored value untouched until
         * RemoveResult clears it.
         */
        private void PutResult(dicesFigures figure, int result){
            // algo para no sobreescribir algo ya puesto..
            if (!resultsSet.containsKey(figure))  {
                results.put(figure, result);
                resultsSet.put(figure, true);
            }
        }

        public void PutResult(dicesFigures figure, int ones, int twos, int threes, int fours, int fives, int sixes)
        {
            // For upper figures the stored value is the first positive count, checked from ones to
            // sixes, or sixes if none is positive. For example, figure fours with fours=5 and all
            // other counts 0 stores 5.
            if (IsUpper(figure))
            {
                // Obtenemos el troll porque no se sabe cual cogemos.
                int selectedValue = ones; // default to avoid compile problems.
                if (ones > 0) {
                    selectedValue = ones;
                } else if (twos > 0) {
                    selectedValue = twos;
                } else if (threes > 0) {
                    selectedValue = threes;
                } else if (fours > 0) {
                    selectedValue = fours;
                } else if (fives > 0) {
                    selectedValue = fives;
                } else {
                    selectedValue = sixes;
                }
                PutResult(figure, selectedValue);
            }
            else
            {
                // ponemos por cuantas veces
                // ponemos por cuantas veces
                // ponemos por cuantas veces
                int result = 0;
                // For lower figures the stored value is the pip sum, where zero or negative counts
                // add nothing. For example, three twos and two fives give 2*3 + 5*2 = 16.
                if (ones > 0) {
                    result += 1 * ones;
                }

                if (twos > 0) {
                    result += 2 * twos;
                }
                if (threes > 0) {
                    result += 3 * threes;
                }

                if (fours > 0) {
                    result += 4 * fours;
                }

                if (fives > 0) {
                    result += 5 * fives;
                 }

                if (sixes > 0) {
                    result += 6 * sixes;
                }
                PutResult(figure, result);
            }
        }

        /**
         * This clears whatever is stored for the figure.
         */
        public void RemoveResult(dicesFigures figure)
        {
            // Clearing both maps makes the figure unset again, so a later PutResult can fill it.
            if (resultsSet.containsKey(figure))
            {
                results.remove(figure);
                resultsSet.remove(figure);
            }
        }

        private boolean IsUpper(dicesFigures figure){

            return ((figure == dicesFigures.ones) || (figure == dicesFigures.twos) || (figure == dicesFigures.threes) || (figure == dicesFigures.fours) || (figure == dicesFigures.fives) || (figure == dicesFigures.sixes));
        }

        private boolean IsLower(dicesFigures figure){
            return (!IsUpper(figure));
        }

        /**
         * figure is an ordinal. The result counts as set once a value is stored, even if that
         * value is 0.
         */
        @Override
        public boolean IsResultSet(int figure)
        {
            return resultsSet.containsKey(dicesFigures.values()[figure]);
        }

        @Override
        public int GetResult(int figure)
        {
            if (IsResultSet(figure))
            {
                // en el upper ponemos el conseguido por el resultado.
                if (IsUpper(dicesFigures.values()[figure])) {
                    // Upper figures score against a par of three dice, multiplied by the face
                    // value (ordinal + 1). For fours (ordinal 3), five dice give (5-3)*4 = 8, one
                    // die gives -8, and three dice give 0.
                    return (results.get(dicesFigures.values()[figure]) - 3) * (figure + 1);
                }
                else
                {
                    return results.get(dicesFigures.values()[figure]);
                }
            }
            return 0;
        }

        @Override
        public int GetUpper()
        {
            int total = 0;
            // Sums GetResult only for the upper figures present in results, so unfilled figures
            // count as 0.
            for (Map.Entry<dicesFigures, Integer> elem : results.entrySet())
            {
                if (IsUpper(elem.getKey())) {
                   total += GetResult(elem.getKey().ordinal());
                }

            }
            return total;
        }

        @Override
        public int GetUpperBonus()
        {
            int upperTotal = GetUpper();
            int retval = 0;
            // An upper total of 10 or more earns +30, a total of 0 or less costs 30, and 1 to 9
            // gives nothing. A sheet with no upper figures filled totals 0 and so already carries
            // the -30.
            if (upperTotal >= 10) {
                retval = 30;
            }
            else if (upperTotal <= 0)
            {
                retval = -30;
            }
            return retval; // si es negativo podemos seguir restando.
        }

        @Override
        public int GetUpperTotal()
        {
            // The upper subtotal with its bonus or penalty applied.
            return GetUpper() + GetUpperBonus();
        }

        @Override
        public int GetLower()
        {
            int total = 0;
            // Lower figures add their stored pip sums directly, with no par.
            for (Map.Entry<dicesFigures, Integer> elem : results.entrySet())
            {
                if (IsLower(elem.getKey())) {
                    total += elem.getValue();
                }

            }
            return total;
        }

        @Override
        public int GetLowerBonus() {
            // Fixed bonuses for a filled, nonzero full house (+10), four of a kind (+20) and poker
            // (+50). The resultsSet check comes first so results.get is never unboxed for a
            // missing figure.
            int bonus = 0;
            if ((resultsSet.get(dicesFigures.full_house) != null) && results.get(dicesFigures.full_house) != 0)
                bonus += 10;

            if ((resultsSet.get(dicesFigures.four) != null) && results.get(dicesFigures.four) != 0)
                bonus += 20;

            if ((resultsSet.get(dicesFigures.poker) != null) && results.get(dicesFigures.poker) != 0)
                bonus += 50;

            // Podria tener en cuenta el resto.
            return bonus;
        }

        @Override
        public int GetLowerTotal()
        {
            // The lower subtotal plus the fixed bonuses.
            return GetLower() + GetLowerBonus();
        }

        @Override
        public int GetTotalResult(){
            // The final score that Save records. It combines both subtotals with their bonuses, so
            // an upper penalty can bring it below the raw dice sums.
            return GetLowerTotal() + GetUpperTotal();
        }


    }

    @Override
    public int GetMinPlayers() {
        // This game needs at least 2 players.
        return 2;
    }

    @Override
    public int GetMaxPlayers() {
        // This game allows at most 4 players.
        return 4;
    }

}
