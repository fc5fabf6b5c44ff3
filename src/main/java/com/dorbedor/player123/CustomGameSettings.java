/*
 * Reads and writes the custom game's two timing settings, whether turns are timed and how long
 * they are, through the shared IO store. The store keys come from the parameters enum. Each getter
 * reads the store on every call and caches the result in its field, with defaults of false and 30;
 * each setter updates the field and writes the value back.
 */
package com.dorbedor.player123;

import java.util.HashMap;

/**
 * Settings for custom games.
 */
public class CustomGameSettings extends GameSettings
{
    HashMap<parameters, String> settingKeys = new HashMap<>();

    boolean isTime;
    int time;

    /**
     * The key map must be filled before the getters below run, because they look up their keys in
     * it.
     */
    public CustomGameSettings()
    {
        settingKeys.put(parameters.isTime, "isTime");
        settingKeys.put(parameters.time, "time");

        isTime = GetIsTime();
        time = GetTime();
    }

    public boolean GetIsTime()
    {
        isTime = GamesManager.Instance().GetIO().GetSetting(GamesManager.GameType.custom, settingKeys.get(parameters.isTime), false);
        return isTime;
    }

    public void SetIsTime(boolean isTime)
    {
        this.isTime = isTime;
        GamesManager.Instance().GetIO().SetSetting(GamesManager.GameType.custom, settingKeys.get(parameters.isTime), this.isTime);
    }

    public int GetTime()
    {
        time = GamesManager.Instance().GetIO().GetSetting(GamesManager.GameType.custom, settingKeys.get(parameters.time), 30);
        return time;
    }

    public void SetTime(int time)
    {
        this.time = time;
        GamesManager.Instance().GetIO().SetSetting(GamesManager.GameType.custom, settingKeys.get(parameters.time), this.time);
    }

    enum parameters
    {
        isTime,
        time
    }
}
