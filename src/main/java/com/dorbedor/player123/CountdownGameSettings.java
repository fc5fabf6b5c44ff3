/*
 * Holds the countdown game's random flag and its minimum and maximum times, stored through
 * GamesManager's IO under the countdown game type. Each getter re-reads the stored value into its
 * field on every call, with defaults of false, 30 and 60 when nothing is stored. Each setter
 * updates the field and writes it straight back, and settingKeys maps each parameter to its
 * storage key.
 */
package com.dorbedor.player123;

import java.util.HashMap;

public class CountdownGameSettings extends GameSettings {

    enum parameters { isRandom, timeMin, timeMax}
    HashMap<parameters, String> settingKeys = new HashMap<>();

    boolean isRandom;
    int minTime, maxTime;

    /**
     * The keys must be in settingKeys before the getters run, since each getter looks up its key
     * there; the three getters then load the stored values into the fields.
     */
    public CountdownGameSettings()
    {
        settingKeys.put(parameters.isRandom, "ismintime");
        settingKeys.put(parameters.timeMin, "timemin");
        settingKeys.put(parameters.timeMax, "timemax");

        maxTime = GetMaxTime();
        minTime = GetMinTime();
        isRandom = GetIsRandom();
    }

    public boolean GetIsRandom(){
        isRandom = GamesManager.Instance().GetIO().GetSetting(GamesManager.GameType.countdown, settingKeys.get(parameters.isRandom), false);
        return isRandom;
    }

    public void SetIsRandom(boolean isRandom){
        this.isRandom = isRandom;
        GamesManager.Instance().GetIO().SetSetting(GamesManager.GameType.countdown, settingKeys.get(parameters.isRandom), this.isRandom);
    }

    public int GetMinTime(){
        minTime = GamesManager.Instance().GetIO().GetSetting(GamesManager.GameType.countdown, settingKeys.get(parameters.timeMin), 30);
        return minTime;
    }

    public void SetMinTime(int minTime){
        this.minTime = minTime;
        GamesManager.Instance().GetIO().SetSetting(GamesManager.GameType.countdown, settingKeys.get(parameters.timeMin), this.minTime);
    }

    public int GetMaxTime(){
        maxTime = GamesManager.Instance().GetIO().GetSetting(GamesManager.GameType.countdown, settingKeys.get(parameters.timeMax), 60);
        return maxTime;
    }

    public void SetMaxTime(int maxTime) {
        this.maxTime = maxTime;
        GamesManager.Instance().GetIO().SetSetting(GamesManager.GameType.countdown, settingKeys.get(parameters.timeMax), this.maxTime);
    }
}
