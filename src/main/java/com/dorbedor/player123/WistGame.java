/*
 * Wist scoring state: running totals per player id, the current round's scores in a RoundScores
 * that StartNewRound replaces, and per-player bets in a WistAuction created on first request. Save
 * copies the totals, keyed by player name, into a GameStore and writes it through Utils.SaveGame.
 * Two to four players are allowed.
 */
package com.dorbedor.player123;

import java.util.HashMap;
import java.util.Map;

public class WistGame extends CardGame {

    /**
     * AddPoints replaces a player's total rather than adding to it; GetPoints needs the id to be
     * present, since unboxing a missing value throws.
     */
    private Map<Integer, Integer> playerPointsCollectionMap = new HashMap<>();
    private RoundScores roundScores;
    private WistAuction auction;

    @Override
    public boolean Save(String name) {
        GameStore gameStore = new GameStore(GamesManager.GameType.wist, name);
        for(Map.Entry<Integer, Integer> data : playerPointsCollectionMap.entrySet())
        {
            // Players sharing a name collapse into one entry, the last one iterated winning.
            gameStore.classification.put(GamesManager.Instance().GetPlayer(data.getKey()).GetName(), data.getValue());
        }
        return Utils.SaveGame(gameStore);
    }

    @Override
    public int GetMaxPlayers() {
        return 4;
    }

    @Override
    public int GetMinPlayers() {
        return 2;
    }

    @Override
    public void PrepareGame() {

    }

    public WistGame() {
        super(GamesManager.GameType.wist);
    }

    /**
     * Stays null until StartNewRound is called.
     */
    public RoundScores GetRoundScores(){return roundScores;}

    class RoundScores
    {
        private HashMap<Integer, Integer> scores;

        public RoundScores()
        {
            scores = new HashMap<>();
        }
        public void UpdateScores(){

        }
        public int GetResultForPlayer(int playerId){
            // The player id must already have a score, or unboxing throws.
            return scores.get(playerId);
        }
    }


    public void StartNewRound(){
        roundScores = new RoundScores();
    }

    public int GetPoints(int playerId)
    {
        return playerPointsCollectionMap.get(playerId);
    }

    public void AddPoints(int playerId, int points){
        playerPointsCollectionMap.put(playerId, points);
    }

    public WistAuction GetAuction(){
        if(auction == null)
            auction = new WistAuction();
        return auction;
    }

    class WistAuction{

        private HashMap<Integer, Integer> bets;

        public WistAuction(){
            bets = new HashMap<>();
        }

        /**
         * Zeroes every existing bet but keeps each player's entry.
         */
        public void Reset(){
            for(Map.Entry<Integer, Integer> entry : bets.entrySet()){
                entry.setValue(0);
            }
        }

        public int GetBetForPlayer(int player){
            return bets.get(player);
        }
        public void SetBetForPlayer(int player, int bet)
        {
            bets.put(player, bet);
        }
        /**
         * Needs an existing bet for the player: 2 becomes 3.
         */
        public void RaiseBetForPlayer(int player){
            int value = GetBetForPlayer(player);
            value++;
            SetBetForPlayer(player, value);
        }
        /**
         * Never goes below zero: 2 becomes 1 and 0 stays 0.
         */
        public void DropBetForPlayer(int player){
            int value = GetBetForPlayer(player);
            value--;
            if(value<0)
                return;
            SetBetForPlayer(player, value);
        }
        public void NextRound(){
            Reset();
        }

    }

}
