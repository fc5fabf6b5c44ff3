/*
 * A process-wide singleton, created on the first Instance call, that holds the game catalogue, the
 * set of players mirrored from the DB and the game in progress. The catalogue is built once in the
 * constructor and ties each GameType to its game class, screen and settings screen. A Context must
 * reach InitIO or ReinitIO before player methods run, since they read and write through the DB;
 * GetPlayers reloads the set from the DB on every call. NewGame replaces the current game with a
 * new instance built by reflection.
 */
package com.dorbedor.player123;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;

public class GamesManager {
    private static GamesManager gamesManager;
    private HashSet<Player> allPlayers= new HashSet<>();
    ArrayList<GameInfo> gameInfos;
    private Game currentGame;
    private DB IO;
    private Context context;

    public enum SortType{
        byName,
        byKind,
        byTime
    }


    public static GamesManager Instance(){
        if(gamesManager == null)
            gamesManager = new GamesManager();
        return gamesManager;
    }

    public void InitIO(Context c){
        IO = new DB(c);
        context = c;
        readPlayers();
    }

    /**
     * When no DB exists, rebuilds it from the context kept by the last InitIO.
     */
    public DB GetIO() {
        if (IO == null)
            InitIO(context);
        return IO;
    }

    /**
     * Only a call made while no DB exists initialises; later calls keep the existing DB and player
     * set.
     */
    public void ReinitIO(Context c){
        if (IO == null) {
            InitIO(c);
        }
    }

    public enum GameType{
        custom,
        dices,
        thousand,
        yahtzee,
        chess,
        snooker,
        countdown,
        pointsgame,
        minicup,
        wist,
    }

    public enum GameKind{
        other,
        dices,
        cards
    }

    private GamesManager(){
        gameInfos = new ArrayList<>();
        initGames();
    }

    /**
     * wist has a GameType and a name string but no entry here, so it never appears in the lists,
     * and GetGameInfo and GetGameOfType return null for it.
     */
    private void initGames(){
        gameInfos.add(new GameInfo("Custom", R.drawable.ic_play_circle_outline, GameType.custom, GameKind.other, CustomGame.class, CustomGameActivity.class, CustomGameSettingsActivity.class));
        gameInfos.add(new GameInfo("DicePoker", R.drawable.ic_casino, GameType.dices, GameKind.dices, DicePokerGame.class, DicePokerGameActivity.class, SettingsActivity.class));
        gameInfos.add(new GameInfo("Thousand", R.drawable.ic_ace, GameType.thousand, GameKind.cards, ThousandGame.class, ThousandGameActivity.class, SettingsActivity.class));
        gameInfos.add(new GameInfo("Yahtzee", R.drawable.ic_casino, GameType.yahtzee, GameKind.dices, YahtzeeGame.class, YahtzeeGameActivity.class, SettingsActivity.class));
        gameInfos.add(new GameInfo("Snooker", R.drawable.ic_cueball, GameType.snooker, GameKind.other, SnookerGame.class, SnookerGameActivity.class, SnookerSettingsActivity.class));
        gameInfos.add(new GameInfo("Chess", R.drawable.ic_pawn, GameType.chess, GameKind.other, ChessGame.class, ChessGameActivity.class, ChessGameSettingsActivity.class));
        gameInfos.add(new GameInfo("Countdown", R.drawable.ic_timer, GameType.countdown, GameKind.other, CountdownGame.class, CountdownGameActivity.class, CountdownGameSettingsActivity.class));
        gameInfos.add(new GameInfo("Points", R.drawable.ic_looks_5, GameType.pointsgame, GameKind.other, PointsGame.class, PointsGameActivity.class, SettingsActivity.class));
        gameInfos.add(new GameInfo("MiniCup", R.drawable.ic_trophy, GameType.minicup, GameKind.other, MiniCupGame.class, MiniCupGameActivity.class, MiniCupGameSettingsActivity.class));
    }


    public void SetCurrentGame(Game game){
        currentGame = game;
    }

    public Game GetCurrentGame(){
        return currentGame;
    }

    public GameInfo GetCurrentGameInfo(){
        return GetGameInfo(currentGame.GetType());
    }

    public GameInfo GetGameInfo(GameType gameType){
        for(GameInfo gi : gameInfos)
            if(gameType == gi.GetType())
                return gi;
        return null;
    }

    public void NewGame(GameType gameType){
        currentGame = GetGameOfType(gameType);
    }

    /**
     * Calls the public no-argument constructor of the matching game class. A reflection failure is
     * printed and yields null, as does a type missing from the catalogue.
     */
    public Game GetGameOfType(GameType gameType){
        try {
            for(GameInfo gi:gameInfos){
                if(gameType == gi.GetType())
                    return (Game) gi.GetGameClass().getConstructor().newInstance();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<GameInfo> GetGameInfos(){
        return gameInfos;
    }

    public String GetGameName(Context context, GameType gameType){
        switch (gameType){
            case custom:
                return context.getResources().getString(R.string.game_custom);

            case dices:
                return context.getResources().getString(R.string.game_dice_poker);

            case thousand:
                return context.getResources().getString(R.string.game_thousand);

            case yahtzee:
                return context.getResources().getString(R.string.game_yahtzee);

            case chess:
                return context.getResources().getString(R.string.game_chess_clock);

            case snooker:
                return context.getResources().getString(R.string.game_snooker);
            case countdown:
                return context.getResources().getString(R.string.game_countdown);
            case pointsgame:
                return context.getResources().getString(R.string.game_points);
            case minicup:
                return context.getResources().getString(R.string.game_mini_cup);
            case wist:
                return context.getResources().getString(R.string.wist);

            default:
                return "";
        }
    }

    /**
     * Replaces the set's contents with what the DB holds; with no DB, the set is left as it was.
     */
    private void readPlayers(){
        if(allPlayers == null)
            allPlayers = new HashSet<>();
        if(IO!= null) {
            allPlayers.clear();
            allPlayers.addAll(IO.playersAllRead());
        }
    }

    /**
     * Reads IO directly rather than through GetIO, so InitIO must already have run.
     */
    public int GetFreePlayerId(){
        return IO.GetFreePlayerNumber();
    }

    public void AddPlayer(Player player){
        allPlayers.add(player);
        Instance().GetIO().playerAdd(player);
    }

    /**
     * Besides updating the set and the DB, calls RemovePlayer on a newly built game of every
     * catalogue type. It then puts back the current game reference held before the loop.
     */
    public void RemovePlayer(Player player){
        allPlayers.remove(player);
        Instance().GetIO().playerDelete(player);
        Game realCurrentGame = Instance().GetCurrentGame();

        for(GameInfo gameInfo : gameInfos){
            Game game = GetGameOfType(gameInfo.GetType());
            game.RemovePlayer(player);

        }
        Instance().SetCurrentGame(realCurrentGame);
    }

    public Player GetPlayer(int id){
        for(Player p: allPlayers){
            if(p.GetId() == id)
                return p;
        }
        return null;
    }

    /**
     * Swaps in the given player for the stored one with the same id, in memory only. The loop
     * stops right after changing the set, since iterating a HashSet after changing it throws
     * ConcurrentModificationException. An unknown id changes nothing.
     */
    public void UpdatePlayer(Player player){
        for(Player p: allPlayers){
            if(player.GetId() == p.GetId()){
                allPlayers.remove(p);
                allPlayers.add(player);
                break;
            }
        }
    }

    /**
     * Follows the same pattern as RemovePlayer, clearing every player from a new game of each
     * catalogue type.
     */
    public void RemoveAllPlayers(){
        allPlayers.clear();
        Instance().GetIO().playersDelete();
        Game realCurrentGame = Instance().GetCurrentGame();

        for(GameInfo gameInfo : gameInfos){
            Game game = GetGameOfType(gameInfo.GetType());
            game.RemoveAllPlayers();
        }
        Instance().SetCurrentGame(realCurrentGame);
    }

    /**
     * Returns the live set, which the next GetPlayers call clears and refills.
     */
    public HashSet<Player> GetPlayers(){
        readPlayers();
        return allPlayers;
    }

}
