/*
 * Describes one game type, as returned by GamesManager.GetGameInfo: its short name, image
 * resource, type and kind, and the classes of its game object, play activity and settings
 * activity. Every field is set once in the constructor and is only read through getters
 * afterwards, so an instance never changes after it is built.
 */
package com.dorbedor.player123;

public final class GameInfo {
    private String shortGameName;                       //Short game name
    private Class objectClass;                          //Game object class
    private GamesManager.GameType gameType;             //Game Type
    private GamesManager.GameKind gameKind;             //Game Kind
    private Class activityClass;                        //Game Activity class
    private int gameImage;                              //Game image id
    private Class settingsClass;                        //Game settings

    //Constructor
    public GameInfo(String name, int image, GamesManager.GameType type, GamesManager.GameKind kind, Class gameClass, Class activity, Class settings) {
        gameType = type;
        objectClass = gameClass;
        activityClass = activity;
        shortGameName = name;
        gameImage = image;
        settingsClass = settings;
        gameKind = kind;
    }

    public Class GetActivityClass() { return activityClass; }

    public Class GetGameClass() { return objectClass; }

    public GamesManager.GameType GetType() { return gameType; }

    public String GetShortGameName() { return shortGameName; }

    public int GetImage() { return gameImage; }

    public Class GetSettingsActivityClass() { return settingsClass; }

    public GamesManager.GameKind GetGameKind() { return gameKind; }
}
