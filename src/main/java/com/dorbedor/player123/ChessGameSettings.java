package com.dorbedor.player123;

import java.util.HashMap;

//class ChessGameSettings
//This class represents the adjustable settings a player is allowed to set prior to any chess game.
//Specifically, it is allowed to choose the timing mechanism and surrounding parameters, as well as whether a Chess game is timed at all.
public class ChessGameSettings extends GameSettings
{
    boolean isCountdown, isTime;
    int time;
    /**
     * These strings are the storage keys. Changing one, including the lowercase "istime", stops
     * earlier saved values from being found.
     */
    HashMap<parameters, String> settingKeys = new HashMap<>();

    //Generic Constructor
    public ChessGameSettings()
    {
        settingKeys.put(parameters.isCountdown, "isCountdown");
        settingKeys.put(parameters.isTime, "istime");
        settingKeys.put(parameters.time, "time");
        // This must run after the keys are registered, because each getter looks up its key.
        isCountdown = GetIsCountdown();
        isTime = GetIsTime();
        time = GetTime();
    }

    //Methods

    public boolean GetIsCountdown()
    {
        // Every getter re-reads storage and refreshes its field. The defaults are countdown on,
        // timed on, and 900 seconds, which ChessTime reads as seconds.
        isCountdown = GamesManager.Instance().GetIO().GetSetting(GamesManager.GameType.chess, settingKeys.get(parameters.isCountdown), true);
        return isCountdown;
    }
    public void SetIsCountdown(boolean newValue)
    {
        isCountdown = newValue;
        // Setters update both the field and the stored value.
        GamesManager.Instance().GetIO().SetSetting(GamesManager.GameType.chess, settingKeys.get(parameters.isCountdown), isCountdown);
    }

    public boolean GetIsTime()
    {
        isTime = GamesManager.Instance().GetIO().GetSetting(GamesManager.GameType.chess, settingKeys.get(parameters.isTime), true);
        return isTime;
    }
    public void SetIsTime(boolean isTime)
    {
        this.isTime = isTime;
        GamesManager.Instance().GetIO().SetSetting(GamesManager.GameType.chess, settingKeys.get(parameters.isTime), this.isTime);
    }

    public int GetTime()
    {
        time = GamesManager.Instance().GetIO().GetSetting(GamesManager.GameType.chess, settingKeys.get(parameters.time), 15*60);
        return time;
    }
    public void SetTime(int time)
    {
        this.time = time;
        GamesManager.Instance().GetIO().SetSetting(GamesManager.GameType.chess, settingKeys.get(parameters.time), this.time);
    }

    enum parameters {isCountdown, isTime, time};

}
