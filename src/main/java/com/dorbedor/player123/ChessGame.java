package com.dorbedor.player123;

//class ChessGame
//This class represents a Chess Game.
//A game of chess is played turn by turn by two players.
//Any game of chess must have 2 participating players.
public class ChessGame extends Game
{
    public ChessGameSettings Settings;

    //constructor default
    public ChessGame()
    {
        super(GamesManager.GameType.chess);
        // Registering as the current game lets the chess activities fetch this instance through
        // GetCurrentGame and cast it to ChessGame.
        GamesManager.Instance().SetCurrentGame(this);
        this.Settings = new ChessGameSettings();
    }

    public int GetMaxPlayers() {return 2;}
    public int GetMinPlayers() {return 2;}
    public void PrepareGame() {}
    public boolean Save(String destinationName) {return false;}
}
