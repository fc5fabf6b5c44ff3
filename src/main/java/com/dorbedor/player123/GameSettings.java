package com.dorbedor.player123;

public class GameSettings {
    private boolean isSound;

     /**
      * With no IO, isSound keeps its default of false.
      */
     public GameSettings() {
         if (!hasNoIO()) {
             isSound = GamesManager.Instance().GetIO().GetIsSound();
         }
     }

    //Checks if game has no IO
    protected boolean hasNoIO() {
         if (GamesManager.Instance().GetIO() == null) {
             return true;
         } else return false;
    }

    //Is sound turned on
    public boolean GetIsSound() {
        // Rereads IO on every call, so unlike the constructor this requires IO to exist.
        isSound = GamesManager.Instance().GetIO().GetIsSound();
        return isSound;
    }

    //Sets is sound turned on
    public void SetIsSound(boolean value) {
        isSound = value;
        GamesManager.Instance().GetIO().SetIsSound(isSound);
    }
}
