package com.dorbedor.player123;

//class Card
//Representation of a Card object with attributes:
//type: defining what card value the card has.
//color: defining of which color the card is.
public class Card
{
    private CardGame.CardType type;
    private CardGame.CardColors color;

    /**
     * The class has no setters, so a card keeps the type and color it was built with.
     */
    public Card(CardGame.CardType type, CardGame.CardColors color)
    {
        this.type = type;
        this.color = color;
    }

    public CardGame.CardType GetCardType() {return this.type;}
    public CardGame.CardColors GetCardColor() {return this.color;}
}
