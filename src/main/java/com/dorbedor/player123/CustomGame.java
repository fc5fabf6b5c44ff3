/*
 * Defines the custom game type: a fixed range of two to eight players, its own settings object, an
 * empty preparation step, and a Save that returns false.
 */
package com.dorbedor.player123;

public final class CustomGame extends Game {
    public CustomGameSettings Settings;

    public CustomGame()
    {
        super(GamesManager.GameType.custom);
        Settings = new CustomGameSettings();
    }

    @Override
    public void PrepareGame() {

    }

    @Override
    public int GetMaxPlayers() {
        return 8;
    }

    @Override
    public int GetMinPlayers() {
        return 2;
    }

    @Override
    public boolean Save(String name) {
        return false;
    }
}
