/*
 * An abstract Game built from a GameType that adds enums for the six die faces and for table
 * filters, and leaves every dice-specific rule to subclasses as abstract methods.
 */
package com.dorbedor.player123;

import com.dorbedor.player123.GamesManager.GameType;

import java.util.HashMap;

public abstract class DiceGame extends Game {
    public DiceGame(GameType gametype) {
        super(gametype);
    }

    public enum diceType {one, two, three, four, five, six};

    public enum filterDiceTable {all, remaining, upper, lower, max};

    public abstract boolean CanEnableFigure(int n, int c);
    public abstract boolean ShowTwos(int c);
    public abstract boolean ShowThrees(int c);
    public abstract boolean ShowFours(int c);
    public abstract boolean ShowFives(int c);
    public abstract boolean ShowSixes(int c);
    public abstract boolean ShowOnes(int c);
    public abstract int GetDrawable(int n);
    public abstract int GetFigureDescription(int n);
    public abstract int GetBonusDescription(boolean addUp);
    public abstract DicesCollection GetDices(int count);
    /**
     * Dice arrive as a map from face to an integer per face and are checked against one table
     * cell, chosen by index.
     */
    public abstract boolean ResultOK(HashMap<diceType, Integer> dices, int cellIndex);
}
