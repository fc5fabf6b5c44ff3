/*
 * A points game whose countdown length comes from its settings: a random value between the minimum
 * and maximum time when the random option is set, otherwise the maximum. Creating one makes it the
 * current game in GamesManager, and it allows 1 to 8 players.
 */
package com.dorbedor.player123;

public class CountdownGame extends PointsGame {
    public CountdownGameSettings Settings;

    public CountdownGame() {
        super(GamesManager.GameType.countdown);
        GamesManager.Instance().SetCurrentGame(this);
        Settings = new CountdownGameSettings();
    }

    @Override
    public void PrepareGame() {
        super.PrepareGame();
    }

    public int GetCountdownTime() {
        int min = Settings.GetMinTime(), max = Settings.GetMaxTime();
        if (Settings.GetIsRandom()) {
            return Utils.GetRandomInt(min, max);
        }
        return max;
    }

    @Override
    public int GetMaxPlayers() {
        return 8;
    }

    @Override
    public int GetMinPlayers() {
        return 1;
    }
}
