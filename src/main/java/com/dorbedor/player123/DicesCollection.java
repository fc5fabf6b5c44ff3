package com.dorbedor.player123;

/**
 * Dices Results per player.
 */
public abstract class DicesCollection {
    // implemented by children, used in DiceGame and DicesRowAdapter

    public abstract boolean IsResultSet(int dicesFigure);

    /**
     * The value only means something once IsResultSet is true for that figure. DicesRowAdapter
     * checks that first.
     */
    public abstract int GetResult(int dicesFigure);

    public abstract int GetUpperTotal();

    public abstract int GetLowerTotal();

    public abstract int GetTotalResult();

    public abstract int GetUpperBonus();

    public abstract int GetLowerBonus();

    public abstract int GetUpper();

    public abstract int GetLower();
}
