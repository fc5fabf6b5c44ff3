package com.dorbedor.player123;

import java.util.ArrayList;

/**
 * Base for each game type. Keeps all registered players, the active subset in stored order, and a
 * turn index into that subset.
 */
public abstract class Game {

    private GamesManager.GameType gameType;

    private ArrayList<Player> players;              // All players of system
    private ArrayList<Player> activePlayers;        // Only active players
    /**
     * Index into activePlayers, not players. Every rebuild of the active list resets it to 0.
     */
    private int currentPlayer;                      // Index of current player in activePlayers list

    public GameSettings Settings;                   // General game settings
    public Commands commands;                       // Commands from various sources

    public Game(GamesManager.GameType type) {
        gameType = type;
        players = new ArrayList<>();
        activePlayers = new ArrayList<>();
        // Players are read before Settings and commands exist. With no IO both player lists stay
        // empty.
        ReadPlayers();
        Settings = new GameSettings();
        commands = new Commands();
    }

    //Gets type of game
    public GamesManager.GameType GetType() {
        return gameType;
    }

    //Reads players from persistent storage
    private void ReadPlayers() {
        if (GamesManager.Instance().GetIO() == null) {
            return;
        }
        // This assigns a new list object rather than refilling the old one, so a list taken
        // earlier from GetAllPlayers no longer follows this game.
        players = GamesManager.Instance().GetIO().playersRead(gameType);
        filterActivePlayers();
    }

    //Filters active players
    private void filterActivePlayers() {
        activePlayers.clear();
        for (Player player : players) {
            if (player.GetIsActive()) {
                activePlayers.add(player);
            }
        }
        // Any change to membership or activity restarts the turn order at the first active player.
        currentPlayer = 0;
    }

    //Gets player by index from players list
    public Player GetPlayer(int index) {
        // Goes through GamesManager rather than this game's own lists.
        return GamesManager.Instance().GetPlayer(index);
    }

    //Get all registered and active players
    public ArrayList<Player> GetPlayers() {
        // activePlayers is only cleared and refilled, never reassigned, so the returned list
        // reflects later changes.
        return activePlayers;
    }

    //Gets all registered players (also inactive)
    public ArrayList<Player> GetAllPlayers() {
        return players;
    }

    //Adds player to game
    public void AddPlayer(Player player) {
        players.add(player);
        filterActivePlayers();
    }

    //Removes player from game
    public void RemovePlayer(Player player) {
        players.remove(player);
        filterActivePlayers();
        GamesManager.Instance().GetIO().playerClear(player, gameType);
    }

    //Removes all players from game
    public void RemoveAllPlayers() {
        players.clear();
        filterActivePlayers();
        GamesManager.Instance().GetIO().playersClear(gameType);
    }

    //Updates player in game
    public void UpdatePlayer(Player player) {
        for (int i = 0; i < players.size(); i++) {
            // Players match by id, not by reference, and only the first match is replaced. The
            // active list is rebuilt so it holds the new object too.
            if (player.GetId() == players.get(i).GetId()) {
                players.set(i, player);
                filterActivePlayers();
                GamesManager.Instance().UpdatePlayer(player);
                break;
            }
        }
    }

    //Updates players list by original list
    public void UpdatePlayers() {
        // Keeps the in-memory list so active flags set since the last read survive reloading.
        // Players missing from the old list keep the stored flag.
        ArrayList<Player> current = players;
        ReadPlayers();
        for (Player p : players) {
            for (Player p2 : current) {
                if (p.GetId() == p2.GetId()) {
                    p.SetIsActive(p2.GetIsActive());
                    break;
                }
            }
        }
        filterActivePlayers();
    }

    //Check if player exists in game
    public boolean ExistsPlayer(Player player) {
        for (Player p : players) {
            if (p.GetId() == player.GetId()) {
                return true;
            }
        }
        return false;
    }

    //Gets actual player
    public Player GetCurrentPlayer() {
        // Requires at least one active player, otherwise get throws.
        return activePlayers.get(currentPlayer);
    }

    //Next player
    public void NextPlayer() {
        currentPlayer++;
        if (currentPlayer >= activePlayers.size()) {
            currentPlayer = 0;
        }
    }

    //Previous player
    public void PreviousPlayer() {
        // Wraps to the last player. With 3 active players, index 0 becomes 2.
        currentPlayer--;
        if (currentPlayer < 0) {
            currentPlayer = activePlayers.size()-1;
        }
    }

    //Get index of current player
    public int GetCurrentPlayerIndex() {
        return currentPlayer;
    }

    //Get index of next player
    public int GetNextPlayerIndex() {
        // Same wrap as NextPlayer, without moving. With 3 players and current 2, returns 0.
        if (currentPlayer + 1 >= activePlayers.size()) {
            return 0;
        } else {
            return currentPlayer + 1;
        }
    }

    //Resets index of current player
    public void ResetCurrentPlayer() {
        currentPlayer = 0;
    }

    //Gets list of players since current to the end of list and from beginning to current
    public ArrayList<Player> GetPlayersFromCurrent() {
        // Rotation starting at the current player. Active A,B,C with current 1 gives B,C,A. No
        // active players gives an empty list.
        ArrayList<Player> list = new ArrayList<>();
        int index = currentPlayer;

        for (int i = 0; i < activePlayers.size(); i++) {
            list.add(activePlayers.get(index));
            index++;
            if (index >= activePlayers.size()) {
                index = 0;
            }
        }
        return list;
    }

    //Setup if player should be active
    public void SetIsPlayerActive(int id, boolean isActive) {
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).GetId() == id) {
                Player player = players.get(i);
                player.SetIsActive(isActive);
                players.set(i, player);
                break;
            }
        }
        // Rebuilding resets the current player to 0 even when the flag did not change.
        filterActivePlayers();
    }

    //Returns maximum players of game
    public abstract int  GetMaxPlayers();
    //Returns minimum players of game
    public abstract int GetMinPlayers();


    public abstract boolean Save(String fileName);

    //Prepares game
    public abstract void PrepareGame();
}
