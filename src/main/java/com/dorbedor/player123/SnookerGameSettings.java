/*
 * Stores the two snooker options, the red-count index and the best-of frame count. It caches each
 * value in a field and reads or writes it through the game IO when hasNoIO() is false. When
 * hasNoIO() is true the setters change only the cached fields. The index selects from a fixed list
 * of red counts.
 */
package com.dorbedor.player123;

import java.util.ArrayList;
import java.util.HashMap;

public class SnookerGameSettings extends GameSettings {

    private ArrayList<Integer> reds;
    HashMap<parameters, String > settingNames;
    /**
     * Defaults used when no IO is available. Index 3 selects 15 reds.
     */
    int cachedRedCuesCountIdx = 3;
    int cachedBestOfFrames = 3;

    enum parameters {

        redCuesCountIdx,
        bestOfFrames
    }

    public SnookerGameSettings() {

        reds = new ArrayList<>();
        settingNames = new HashMap<>();
        settingNames.put(parameters.redCuesCountIdx, "redcuescountidx");
        settingNames.put(parameters.bestOfFrames, "bestofframes");
        cachedRedCuesCountIdx = GetRedCuesCountIdx();
        cachedBestOfFrames = GetBestOfFrames();
        // The list is filled after the cached reads, which do not use it. Indices 0 to 3 give 3,
        // 6, 10 and 15 reds.
        reds.add(3);
        reds.add(6);
        reds.add(10);
        reds.add(15);
    }

    public int GetRedsCount() {

        return reds.get(GetRedCuesCountIdx());
    }

    public int GetRedsCount(int idx) {

        // An out-of-range index falls back to the stored index. For example, -1 or 4 gives the
        // configured count.
        return idx < 0 || idx >= reds.size() ? GetRedsCount() : reds.get(idx);
    }

    public int GetRedCuesCountIdx() {

        if (!hasNoIO())
            cachedRedCuesCountIdx = GamesManager.Instance().GetIO().GetSetting(
                    GamesManager.GameType.snooker, settingNames.get(parameters.redCuesCountIdx), 3);
        return cachedRedCuesCountIdx;
    }

    public void SetRedCuesCountIdx(int idx) {

        cachedRedCuesCountIdx = idx;
        if (!hasNoIO())
            GamesManager.Instance().GetIO().SetSetting(
                    GamesManager.GameType.snooker, settingNames.get(parameters.redCuesCountIdx), cachedRedCuesCountIdx);
    }

    public int GetBestOfFrames() {

        if (!hasNoIO())
            cachedBestOfFrames = GamesManager.Instance().GetIO().GetSetting(
                    GamesManager.GameType.snooker, settingNames.get(parameters.bestOfFrames), 3);
        return cachedBestOfFrames;
    }

    public void SetBestOfFrames(int framesCount) {

        cachedBestOfFrames = framesCount;
        if (!hasNoIO())
            GamesManager.Instance().GetIO().SetSetting(
                    GamesManager.GameType.snooker, settingNames.get(parameters.bestOfFrames), cachedBestOfFrames);
    }

    public int GetMaxRedsAllowedIdx() {

        return reds.size() - 1;
    }
}
