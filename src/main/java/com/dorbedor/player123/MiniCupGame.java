/*
 * A league of two-player matches. PrepareGame gives each current player a zeroed ScoreTable row
 * and empties the selection, match list and detail notes, so it must run before any of them is
 * used. Players are picked two at a time with SelectPlayer, and each match result goes in through
 * AddScore. The table's win, draw and loss counters add points whose sizes come from
 * MiniCupGameSettings. Save copies points, matches and detail notes into a GameStore and hands it
 * to Utils.SaveGame.
 */
package com.dorbedor.player123;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MiniCupGame extends Game implements Serializable {
    private ScoreTable scoreTable;
    private ArrayList<Player> selectedPlayers;
    private ArrayList<Score> scores;
    public HashMap<String, ArrayList<String>> detailedScores;

    public MiniCupGame(){
        super(GamesManager.GameType.minicup);
        Settings = new MiniCupGameSettings();
    }

    @Override
    public void PrepareGame() {
        scoreTable= new ScoreTable();
        for(Player player: GetPlayers()){
            scoreTable.AddPlayer(player.GetId());
        }
        selectedPlayers= new ArrayList<>();
        scores= new ArrayList<>();
        detailedScores= new HashMap<>();
    }

    @Override
    public int GetMinPlayers() {
        return 2;
    }

    @Override
    public int GetMaxPlayers() {
        return 12;
    }

    /**
     * Per-player counters keyed by player id; GetScoresForPlayer returns null for an id that was
     * never added.
     */
    class ScoreTable{
        private Map<Integer, Scores> _table= new HashMap<>();

        public ScoreTable(){

        }

        public void AddPlayer(int id){
            _table.put(id, new Scores());
        }

        public Scores GetScoresForPlayer(int id){
            return _table.get(id);
        }

        /**
         * Wins, loses and draws also add settings-based points; gained and lost are plain running
         * totals with no effect on points.
         */
        class Scores{
            int points= 0;
            int lost= 0;
            int gained= 0;
            int loses= 0;
            int draws= 0;
            int wins= 0;

            public Scores(){

            }

            public void AddWin(){
                wins++;
                AddPoints(1);
            }
            public int GetWins(){
                return wins;
            }

            public void AddLoses(){
                loses++;
                AddPoints(-1);
            }
            public int GetLoses(){
                return loses;
            }


            public void AddDraws(){
                draws++;
                AddPoints(0);
            }
            public int GetDraws(){
                return draws;
            }

            public void AddGained(int amount){
                gained+= amount;
            }
            public int GetGained(){
                return gained;
            }

            public void AddLost(int amount){
                lost+= amount;
            }
            public int GetLost(){
                return lost;
            }

            public int GetPoints(){
                return points;
            }

            /**
             * Reads point values from the settings of GamesManager's current game, not of the
             * enclosing game, so that game must be a MiniCupGame or the cast throws. With 3 for a
             * win, 1 for a draw and 0 for a loss, two wins and a draw give 7.
             */
            private void AddPoints(int how){
                MiniCupGameSettings s= (MiniCupGameSettings) ((MiniCupGame)GamesManager.Instance().GetCurrentGame()).Settings;
                if(how<0)
                    points+=s.GetPointsForLoss();
                else if(how==0)
                    points+=s.GetPointsForDraw();
                else if(how>0)
                    points+=s.GetPointsForWin();
            }
        }
    }

    /**
     * Toggles p in a selection of at most two and returns true only when p was added. Selecting A,
     * B, then C gives true, true, false, with C left out; selecting A again then removes it and
     * returns false.
     */
    public boolean SelectPlayer(Player p){
        if(!selectedPlayers.contains(p)){
            //add player
            if(selectedPlayers.size() ==2){
                return false;
            }
            else{
                selectedPlayers.add(p);
                return true;
            }
        }
        else{
            //remove player
            selectedPlayers.remove(p);
            return false;
        }
    }

    public void ClearSelectedPlayers(){
        selectedPlayers.clear();
    }

    public ArrayList<Player> GetSelectedPlayers(){
        return selectedPlayers;
    }

    public boolean IsSelectedPlayer(int playerId){
        for(Player p: selectedPlayers){
            if(p.GetId()== playerId){
                return true;
            }
        }
        return false;
    }


    public ScoreTable GetScoreTable(){
        return scoreTable;
    }

    /**
     * The argument order differs from Score's constructor, which takes both ids first and then
     * both points.
     */
    public void AddScore(int player1Id, int p1points, int player2Id, int p2points){
        scores.add(new Score(player1Id, player2Id, p1points, p2points));
    }

    public ArrayList<Score> GetScores(){
        return scores;
    }

    class Score{
        private int player1ID;
        private int player2ID;
        private int score1;
        private int score2;

        public Score(int p1ID, int p2ID, int s1, int s2){
            player1ID= p1ID;
            player2ID= p2ID;
            score1= s1;
            score2= s2;
        }

        public int GetPlayer1Id(){
            return player1ID;
        }
        public int GetPlayer2Id(){
            return player2ID;
        }
        public int GetScore1(){
            return score1;
        }
        public int GetScore2(){
            return score2;
        }
    }

    /**
     * Classification is keyed by player name, so players sharing a name collapse into one entry.
     * Each detail key becomes a bold line followed by its values as plain lines, with the groups
     * in HashMap iteration order, which is unspecified.
     */
    @Override
    public boolean Save(String n){
        GameStore gameStore= new GameStore(GamesManager.GameType.minicup, n);
        for(Player p: GetPlayers()){
            gameStore.classification.put(p.GetName(), scoreTable.GetScoresForPlayer(p.GetId()).GetPoints());
        }
        for(Score score: scores){
            String player1name= GamesManager.Instance().GetPlayer(score.GetPlayer1Id()).GetName();
            String player2name= GamesManager.Instance().GetPlayer(score.GetPlayer2Id()).GetName();
            int s1= score.GetScore1();
            int s2= score.GetScore2();
            gameStore.scores.add(new GameStoreScore(player1name, player2name, s1, s2));
        }

        for(Map.Entry<String, ArrayList<String>> entry : detailedScores.entrySet()){
                gameStore.detailedScores.add(new GameStore.Detail(entry.getKey(), true));
            for(String s: entry.getValue()){
                gameStore.detailedScores.add(new GameStore.Detail(s, false));
            }
        }

        return Utils.SaveGame(gameStore);
    }

}
