/*
 * Holds one player's id, name, colour, image path, active flag and team data. The default
 * constructor takes the next free id from GamesManager, uses that id as the name and picks a
 * random opaque colour. The copy constructor copies the fields but shares the team member list
 * with its source. GetImage decodes the stored image path into a Bitmap when the file exists.
 */
package com.dorbedor.player123;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class Player {
    private boolean isActive;
    private int id;
    private String name;
    private int color;
    private String imagePath;
    /**
     * Meaningful only together with isTeam; it is empty for players made by the default or the
     * id-based constructor.
     */
    private ArrayList<TeamMember> teamMembers;
    private boolean isTeam;

    public Player() {
        this.id = GamesManager.Instance().GetFreePlayerId();
        // The default name is the id as text, so id 7 gives the name "7".
        this.name = id + "";
        this.color = RandomColor();
        this.imagePath = "";
        this.isActive = true;
        teamMembers = new ArrayList<TeamMember>();
        isTeam = false;
    }

    public Player(Player player) {
        id = player.GetId();
        name = player.GetName();
        color = player.GetColor();
        imagePath = player.GetImagePath();
        isActive = player.GetIsActive();
        // The list is shared, not copied: a change to the members of either player shows in the
        // other.
        teamMembers = player.teamMembers;
        isTeam = player.isTeam;
    }

    /**
     * nextInt(255) gives 0 to 254 for each channel and alpha is 255, so the colour is always
     * opaque; white is kept only if an exception is thrown.
     */
    public static int RandomColor() {
        int color  = Color.WHITE;
        try {
            Random rand = new Random();
            color = Color.argb(255, rand.nextInt(255), rand.nextInt(255), rand.nextInt(255));
        } catch (Exception e) {

        }
        return color;
    }

    public Player(int id, String name, int color, String imagePath) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.imagePath = imagePath;
        teamMembers = new ArrayList<TeamMember>();
        isTeam = false;
        isActive = true;
    }

    public int GetId() {
        return id;
    }

    public void SetColor(int color) {
        this.color = color;
    }

    public int GetColor() {
        return color;
    }

    public void SetName(String name) {
        this.name = name;
    }

    public String GetName() {
        return name;
    }

    /**
     * A null or empty path is ignored, so the previous image path stays.
     */
    public void SetImage(String imagePath) {
        if(imagePath != null && !imagePath.isEmpty())
            this.imagePath = imagePath;
    }

    /**
     * A null path is returned as "", so callers and GetImage never get null here.
     */
    public String GetImagePath() {
        if(imagePath == null)
            return "";
        return imagePath;
    }

    /**
     * Returns null when the file is missing or an IOException occurs, and also when BitmapFactory
     * cannot decode the file, since decodeStream then returns null.
     */
    public Bitmap GetImage() {
        File imgFile;
        try {
            imgFile = new File(GetImagePath());
            if(imgFile.exists()){
                FileInputStream stream = new FileInputStream(imgFile);
                Bitmap myBitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                return myBitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
        return null;
    }

    public void SetIsActive(boolean value) {
        isActive = value;
    }

    public boolean GetIsActive() {
        return isActive;
    }

    public ArrayList<TeamMember> GetTeamMembers() {
        return teamMembers;
    }

    public void SetTeamMembers(ArrayList<TeamMember> teamMembers) {
        this.teamMembers = teamMembers;
    }

    public boolean IsTeam() {
        return isTeam;
    }

    public void SetTeam(boolean isTeam) {
        this.isTeam = isTeam;
    }

}
