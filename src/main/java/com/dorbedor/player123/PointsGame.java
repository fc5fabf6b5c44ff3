/*
 * Keeps a running point total for each player id and a stack of timed scoring events. Points
 * change only through command objects, so each addition can be undone. PrepareGame must run before
 * any scoring or saving: it creates the map and the stack, clears the command history and starts
 * every current player at zero. Save writes the totals keyed by player name and one text line for
 * each event.
 */
package com.dorbedor.player123;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class PointsGame extends Game {
    private Map<Integer, Integer> player2points;
    /**
     * The most recent event is on top; Points.execute pushes it and Points.undo pops it.
     */
    public Stack<ScoreDetail> Scores;

    public PointsGame(GamesManager.GameType gameType){
        super(gameType);
    }

    public PointsGame(){
        super(GamesManager.GameType.pointsgame);
    }

    @Override
    public void PrepareGame() {
        player2points = new HashMap<>();
        Scores = new Stack<>();
        // Drops any undo history left over from a previous round.
        commands.Clear();

        fillPlayerPoints();
    }

    @Override
    public boolean Save(String name) {
        GameStore store = new GameStore(GetType(), name);

        for (Map.Entry<Integer, Integer> entry : player2points.entrySet())
        {
            // Each id must still be known to GamesManager, because its name is looked up here.
            store.classification.put(GamesManager.Instance().GetPlayer(entry.getKey()).GetName(), entry.getValue());
        }

        for(ScoreDetail d : Scores)
        {
            store.detailedScores.add(new GameStore.Detail(d.GetPlayerAndScorer(), false));
        }

        return Utils.SaveGame(store);
    }

    private void fillPlayerPoints(){
        for(Player player : GetPlayers())
        {
            player2points.put(player.GetId(), 0);
        }
    }

    public int GetPoints(int playerId){
        // The id must already be in the map, from PrepareGame or an earlier AddPoints; get
        // otherwise returns null, and unboxing it throws.
        return player2points.get(playerId);
    }

    public void AddPoints(int playerId, int n, int time){
        // Goes through commands so that Undo can reverse the addition later.
        commands.Execute(new Points(playerId, n, time));
    }

    public void Undo(){
        commands.Undo();
    }

    @Override
    public int GetMaxPlayers() {
        return 100;
    }

    @Override
    public int GetMinPlayers() {
        return 1;
    }

    class Points implements ICommand {
        int playerId;
        int points;
        int time;

        public Points(int playerId, int points, int time)
        {
            this.points = points;
            this.playerId = playerId;
            this.time = time;
        }

        @Override
        public void execute() {
            // An id not yet in the map starts from the added amount, so adding 3 to an unknown
            // player gives 3.
            if (player2points.containsKey(playerId))
            {
                int currentPoints = player2points.get(playerId);
                player2points.put(playerId, currentPoints + points);
            }
            else{
                player2points.put(playerId, points);
            }

            Scores.push(new ScoreDetail(time, GamesManager.Instance().GetPlayer(playerId)));
        }

        @Override
        public void undo() {
            // Subtracts the same amount; an id not in the map becomes the negative amount, so
            // undoing 3 gives -3.
            if (player2points.containsKey(playerId))
            {
                int currentPoints = player2points.get(playerId);
                player2points.put(playerId, currentPoints-points);
            }
            else{
                player2points.put(playerId, -points);
            }

            Scores.pop();
        }
    }

    class ScoreDetail implements Serializable {
        public int time;
        public Player player;
        String scorer;

        public ScoreDetail(int t, Player p){
            time = t;
            player = p;
        }

        public String GetPlayerAndScorer()
        {
            // Time 75 with name "Ann" and scorer "Bo" gives SecondsToTime(75) + " : Ann (Bo)".
            String pn =player.GetName();
            if (scorer != null && scorer != "")
            {
                pn = pn + " ("+scorer+")";
            }
            return (Utils.SecondsToTime(time) + " : " + pn);
        }
    }
}
