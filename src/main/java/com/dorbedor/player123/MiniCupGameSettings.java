/*
 * Holds the mini cup points awarded for a win, a draw and a loss, reading and writing each one
 * through the games manager's IO under the minicup game type. Each getter re-reads the stored
 * value, with defaults 3, 1 and 0, and caches it in its field. Each setter updates the field and
 * stores the value.
 */
package com.dorbedor.player123;

import java.util.HashMap;

public class MiniCupGameSettings extends GameSettings {

    /**
     * Maps each parameter to the key its value is stored under.
     */
    HashMap<parameters, String> settingNames = new HashMap<>();
    int winPoints;
    int drawPoints;
    int lossPoints;

    enum parameters {
        pointsForWin,
        pointsForDraw,
        pointsForLoss
    }

    /**
     * The keys must be put in before the getters run, because each getter looks its key up in
     * settingNames.
     */
    public MiniCupGameSettings()
    {
        settingNames.put(parameters.pointsForWin, "pointsforwin");
        settingNames.put(parameters.pointsForDraw, "pointsfordraw");
        settingNames.put(parameters.pointsForLoss, "pointsforloss");

        winPoints = GetPointsForWin();
        drawPoints = GetPointsForDraw();
        lossPoints = GetPointsForLoss();
    }

    public int GetPointsForWin()
    {
        winPoints = GamesManager.Instance().GetIO().GetSetting(GamesManager.GameType.minicup, settingNames.get(parameters.pointsForWin), 3);
        return winPoints;
    }

    public void SetPointsForWin(int points)
    {
        winPoints = points;
        GamesManager.Instance().GetIO().SetSetting(GamesManager.GameType.minicup, settingNames.get(parameters.pointsForWin), winPoints);
    }

    public int GetPointsForDraw()
    {
        drawPoints = GamesManager.Instance().GetIO().GetSetting(GamesManager.GameType.minicup, settingNames.get(parameters.pointsForDraw), 1);
        return drawPoints;
    }

    public void SetPointsForDraw(int points)
    {
        drawPoints = points;
        GamesManager.Instance().GetIO().SetSetting(GamesManager.GameType.minicup, settingNames.get(parameters.pointsForDraw), drawPoints);
    }

    public int GetPointsForLoss()
    {
        lossPoints = GamesManager.Instance().GetIO().GetSetting(GamesManager.GameType.minicup, settingNames.get(parameters.pointsForLoss), 0);
        return lossPoints;
    }

    public void SetPointsForLoss(int points)
    {
        lossPoints = points;
        GamesManager.Instance().GetIO().SetSetting(GamesManager.GameType.minicup, settingNames.get(parameters.pointsForLoss), lossPoints);
    }
}
