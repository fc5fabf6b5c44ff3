/*
 * Nests the card values nine to ace and the four suits as enums; the constructor just passes the
 * game type to Game.
 */
package com.dorbedor.player123;

/**
 * Base for the card games. It names the card values and suits that Card is built from.
 */
public abstract class CardGame extends Game {

    public enum CardType{
        nine,
        ten,
        jack,
        queen,
        king,
        ace
    }

    public enum CardColors{
        hearts,
        diamonds,
        clubs,
        spades
    }

    public CardGame(GamesManager.GameType type) {
        super(type);
    }
}
