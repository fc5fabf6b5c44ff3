/*
 * A serializable record of one saved game: its name and type, a timestamp, a player-name-to-points
 * classification, a list of GameStoreScore results and an ordered list of text lines marked bold
 * or plain. SetDate must be called before GetTime, GetDate or GetId, since all three read the
 * stored date.
 */
package com.dorbedor.player123;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GameStore implements Serializable {
    /**
     * One line of saved detail text; MiniCupGame.Save writes a bold line for each group heading,
     * followed by that group's plain lines.
     */
    static class Detail implements Serializable{
        public String text;
        public boolean isBold;

        public Detail(){}
        public Detail(String t, boolean b){
            text= t;
            isBold= b;
        }
    }
    private String name;
    private GamesManager.GameType gameType;
    private Date date;
    public HashMap<String, Integer> classification= new HashMap<>();
    public ArrayList<GameStoreScore> scores;
    public ArrayList<Detail> detailedScores= new ArrayList<>();

    public GameStore(GamesManager.GameType type, String n){
        gameType= type;
        scores= new ArrayList<>();
        name= n;

    }

    public String GetName(){
        return name;
    }

    public void SetName(String name){
        this.name= name;
    }

    public GamesManager.GameType GetGameType(){
        return gameType;
    }

    public void SetDate(Date d){
        date= d;
    }

    public String GetTime(){
        SimpleDateFormat simpleDateFormat= new SimpleDateFormat("HH:mm:ss");
        return simpleDateFormat.format(date);
    }

    public String GetDate(){
        SimpleDateFormat simpleDateFormat= new SimpleDateFormat("MMM d, yyyy");
        return simpleDateFormat.format(date);
    }

    /**
     * The id is the date in epoch milliseconds, so two stores dated in the same millisecond share
     * an id.
     */
    public long GetId(){
        return date.getTime();
    }
}
