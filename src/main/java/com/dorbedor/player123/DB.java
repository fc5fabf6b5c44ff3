/*
 * Persists app state in one private SharedPreferences file plus a photo directory: global options,
 * per-game settings and player order keyed by each game's short name, and player records in
 * numbered slots 1..N, with N stored under the key named by R.string.noOfPlayes. playerAdd writes
 * a player into the slot named by its id, and GetFreePlayerNumber, playerDelete, playerUpdate and
 * playersAllRead all work on those same slots. Each game's order is a ';'-joined id list that
 * playersRead resolves against playersAllRead. Photos are files Player_<id>.jpg under the
 * directory given to setPath, which needs to be called before saveImage, loadImage or removeFile.
 */
package com.dorbedor.player123;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorbedor.player123.GamesManager.GameType;
import com.dorbedor.player123.GamesManager.SortType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DB {
    private SharedPreferences sharedPreferences;
    private Context context;
    /**
     * Directory for player photo files; it is null until setPath is called, and then File(null,
     * name) resolves the bare file name on its own.
     */
    private String path;

    public DB(Context _context) {
        this.context = _context;

        sharedPreferences = context.getSharedPreferences("com.dorbedor.player123", Context.MODE_PRIVATE);
    }

    public SortType GetSortType() {
        // The ordinal stored by SetSortType indexes SortType.values(), so reordering the enum
        // changes what saved values mean. With nothing saved, 0 picks the first constant, and a
        // stored number past the last constant throws ArrayIndexOutOfBoundsException.
        int i = sharedPreferences.getInt("sorttype",0);
        return SortType.values()[i];
    }

    public void SetSortType(SortType t) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("sorttype", t.ordinal());
        editor.apply();
    }

    public String [] GetGamesOrder() {
        // Returns null, not an empty array, when nothing is stored or an empty list was saved.
        // Each entry ends with ';' and String.split drops the trailing empty piece, so [a, b]
        // saved as "a;b;" reads back as [a, b]; an entry containing ';' would come back split in
        // two.
        String str = sharedPreferences.getString("gamesorder", "");
        if (str.isEmpty()) return null;

        return str.split(";");
    }

    public void SetGamesOrder(ArrayList<String> list) {
        StringBuilder builder = new StringBuilder();
        for (String s : list) {
            builder.append(s);
            builder.append(";");
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("gamesorder", builder.toString());
        editor.apply();
    }

    public boolean GetIsSound() {
        // Sound counts as on until it has been switched off once.
        boolean enabled = sharedPreferences.getBoolean("issound",true);
        return enabled;
    }

    public void SetIsSound(boolean enabled) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("issound", enabled);
        editor.apply();
    }

    public boolean GetSetting(GameType gameType, String name, boolean defaultValue) {
        // Every typed GetSetting/SetSetting pair builds the key as the game's short name, '_',
        // then name, so one setting name is kept apart per game. Read a key with the same type it
        // was written with, since SharedPreferences throws ClassCastException when the stored
        // value has another type.
        String key = GamesManager.Instance().GetGameInfo(gameType).GetShortGameName() + "_" + name;
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void SetSetting(GameType gameType, String name, boolean value) {
        String key = GamesManager.Instance().GetGameInfo(gameType).GetShortGameName() + "_" + name;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public int GetSetting(GameType gameType, String name, int defaultValue) {
        String key = GamesManager.Instance().GetGameInfo(gameType).GetShortGameName() + "_" + name;
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void SetSetting(GameType gameType, String name, int value) {
        String key = GamesManager.Instance().GetGameInfo(gameType).GetShortGameName() + "_" + name;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public float GetSetting(GameType gameType, String name, float defaultValue) {
        String key = GamesManager.Instance().GetGameInfo(gameType).GetShortGameName() + "_" + name;
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public void SetSetting(GameType gameType, String name, float value) {
        String key = GamesManager.Instance().GetGameInfo(gameType).GetShortGameName() + "_" + name;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public String GetSetting(GameType gameType, String name, String defaultValue) {
        String key = GamesManager.Instance().GetGameInfo(gameType).GetShortGameName() + "_" + name;
        return sharedPreferences.getString(key, defaultValue);
    }

    public void SetSetting(GameType gameType, String name, String value) {
        String key = GamesManager.Instance().GetGameInfo(gameType).GetShortGameName() + "_" + name;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void playerAdd(Player player) {
        // Writes the player into the slot named by its own id, so the id has to lie in 1..N, as
        // GetFreePlayerNumber returns, for the scans in the other methods to reach it. Member
        // entries are numbered from 0 and written only for a team, while _teamcount is always the
        // member list size.
        int numberOfPlayers = sharedPreferences.getInt(context.getResources().getString(R.string.noOfPlayes), 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        String prefix = Integer.toString(player.GetId());
        editor.putInt(prefix + "_id", player.GetId());
        editor.putString(prefix + "_name", player.GetName());
        editor.putString(prefix + "_image", player.GetImagePath());
        editor.putInt(prefix + "_color", player.GetColor());
        editor.putBoolean(prefix + "_isteam", player.IsTeam());
        editor.putInt(prefix + "_teamcount", player.GetTeamMembers().size());
        if (player.IsTeam()) {
            for (int j = 0; j < player.GetTeamMembers().size(); j++) {
                editor.putString(prefix + "_team" + j + "Name", player.GetTeamMembers().get(j).GetName());
                editor.putInt(prefix + "_team" + j + "Number", player.GetTeamMembers().get(j).GetNumber());
            }
        }
        editor.apply();
    }

    public void playerDelete(Player player) {
        // Finds the slot whose stored _id matches and removes its keys and photo; with no match
        // nothing changes. N is not lowered, and the removed _id lets GetFreePlayerNumber hand the
        // slot out again.
        int numberOfPlayers = sharedPreferences.getInt(context.getResources().getString(R.string.noOfPlayes), 0);

        for (int i = 1; i <= numberOfPlayers; i++) {
            String s = Integer.toString(i);
            int id = sharedPreferences.getInt(s + "_id", 0);
            if (id == player.GetId()) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove(s + "_name");
                editor.remove(s + "_id");
                editor.remove(s + "_image");
                editor.remove(s + "_color");
                editor.remove(s + "_isteam");
                // The old team count bounds how many numbered member entries are removed.
                int count = sharedPreferences.getInt(s + "_teamcount", 0);
                editor.remove(s + "_teamcount");
                for (int j = 0; j < count; j++) {
                    editor.remove(s + "_team" + j + "Number");
                    editor.remove(s + "_team" + j + "Name");
                }
                editor.apply();
                removeFile("Player_" + id + ".jpg");
                break;
            }
        }
    }

    /**
     * Slots with an id of 0 or less are skipped. The count is reset to 0, and each player's photo is
     * deleted; the saved games in the image directory stay.
     */
    public void playersDelete() {
        int numberOfPlayers = sharedPreferences.getInt(context.getResources().getString(R.string.noOfPlayes), 0);
        if (numberOfPlayers > 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (int i = 1; i <= numberOfPlayers; i++) {
                String s = Integer.toString(i);
                int id = sharedPreferences.getInt(s + "_id", 0);
                if (id > 0) {
                    editor.remove(s + "_name");
                    editor.remove(s + "_id");
                    editor.remove(s + "_image");
                    editor.remove(s + "_color");
                    int count = sharedPreferences.getInt(s + "_teamcount", 0);
                    editor.remove(s + "_teamcount");
                    for (int j = 0; j < count; j++) {
                        editor.remove(s + "_team" + j + "Number");
                        editor.remove(s + "_team" + j + "Name");
                    }
                    removeFile("Player_" + id + ".jpg");
                }
            }
            // One editor batches every removal together with the count reset, so they are applied
            // as one change.
            editor.putInt(context.getResources().getString(R.string.noOfPlayes),0);
            editor.apply();
        }
    }

    public void playerUpdate(Player player) {
        // Overwrites the matching slot in place. If the team shrank, member entries past the new
        // _teamcount stay stored but are never read, because playersAllRead stops at _teamcount.
        int numberOfPlayers = sharedPreferences.getInt(context.getResources().getString(R.string.noOfPlayes), 0);

        for (int i = 1; i <= numberOfPlayers; i++) {
            String s = Integer.toString(i);
            int id = sharedPreferences.getInt(s + "_id", 0);
            if (id == player.GetId()) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(s + "_id", player.GetId());
                editor.putString(s + "_name", player.GetName());
                editor.putString(s + "_image", player.GetImagePath());
                editor.putInt(s + "_color", player.GetColor());
                editor.putBoolean(s + "_isteam", player.IsTeam());
                editor.putInt(s + "_teamcount", player.GetTeamMembers().size());
                if (player.IsTeam()) {
                    for (int j = 0; j < player.GetTeamMembers().size(); j++) {
                        editor.putString(s + "_team" + j + "Name", player.GetTeamMembers().get(j).GetName());
                        editor.putInt(s + "_team" + j + "Number", player.GetTeamMembers().get(j).GetNumber());
                    }
                }
                editor.apply();
                break;
            }
        }
    }

    public void playerClear(Player player, GameType gametype) {
        // Drops every occurrence of the player's id from the game's order string, e.g. "3;5;7;"
        // without 5 becomes "3;7;". Each entry goes through Integer.parseInt, so a non-numeric
        // entry throws NumberFormatException; an empty or missing order is left unwritten.
        String prefix = GamesManager.Instance().GetGameInfo(gametype).GetShortGameName() + "_Order";
        String str = sharedPreferences.getString(prefix, "");
        StringBuilder builder = new StringBuilder();
        if (!str.isEmpty()) {
            String[] ids = str.split(";");
            if (ids.length > 0) {
                for (String id : ids) {
                    if (player.GetId() != Integer.parseInt(id)) {
                        builder.append(id);
                        builder.append(";");
                    }
                }
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(prefix, builder.toString());
            editor.apply();
        }
    }

    public void playersClear(GameType gametype) {
        // An empty order makes playersRead return an empty list for this game, while the player
        // records themselves stay.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(GamesManager.Instance().GetGameInfo(gametype).GetShortGameName() + "_Order", "");
        editor.apply();
    }

    public ArrayList<Player> playersRead(GameType gametype) {
        // Returns players in the order stored for the game by matching each id against all stored
        // players. Ids with no record are skipped, a repeated id yields the same player twice, and
        // the list is empty when no order is stored.
        ArrayList<Player> players = new ArrayList<>();

        String prefix = GamesManager.Instance().GetGameInfo(gametype).GetShortGameName() + "_Order";
        String str = sharedPreferences.getString(prefix, "");

        if (!str.isEmpty()) {
            String[] ids = str.split(";");

            if (ids.length > 0) {
                ArrayList<Player> allPlayers = playersAllRead();

                for (String id : ids) {
                    for (Player player : allPlayers) {
                        if (player.GetId() == Integer.parseInt(id)) {
                            players.add(player);
                            break;
                        }
                    }
                }
            }
        }

        return players;
    }

    public ArrayList<Player> playersAllRead() {
        // Scans slots 1..N and treats a slot with a missing or empty name as free, so deleted
        // slots are skipped; other missing values fall back to 0, "" and false.
        ArrayList<Player> players = new ArrayList<>();

        int count = sharedPreferences.getInt(context.getResources().getString(R.string.noOfPlayes), 0);

        for (int i = 1; i <= count; i++) {
            String s = Integer.toString(i);
            String name = sharedPreferences.getString(s + "_name", "");
            if (!name.isEmpty()) {
                String imagePath = sharedPreferences.getString(s + "_image", "");
                int id = sharedPreferences.getInt(s + "_id", 0);
                int color = sharedPreferences.getInt(s + "_color", 0);
                Player player = new Player(id, name, color, imagePath);
                player.SetTeam(sharedPreferences.getBoolean(s + "_isteam", false));
                int teamCount = sharedPreferences.getInt(s + "_teamcount", 0);
                ArrayList<TeamMember> members = new ArrayList<>();
                for (int j = 0; j < teamCount; j++) {
                    String teamName = sharedPreferences.getString(s + "_team" + j + "Name", "");
                    int number = sharedPreferences.getInt(s + "_team" + j + "Number", 0);
                    members.add(new TeamMember(number, teamName));
                }
                player.SetTeamMembers(members);

                players.add(player);
            }
        }

        return players;
    }

    public void setPlayersOrder(ArrayList<PlayerRow> list) {
        // Saves ids in the list's order for the current game rather than a given one. apply
        // updates the in-memory preferences at once, so anything UpdatePlayers reads from here
        // already sees the new order.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String prefix = GamesManager.Instance().GetCurrentGameInfo().GetShortGameName() + "_Order";
        StringBuilder builder = new StringBuilder();
        for (PlayerRow row : list) {
            builder.append(Integer.toString(row.player.GetId()));
            builder.append(";");
        }
        editor.putString(prefix,builder.toString());
        editor.apply();

        GamesManager.Instance().GetCurrentGame().UpdatePlayers();
    }

    public int GetFreePlayerNumber() {
        // Returns the lowest slot in 1..N with no _id, as left by playerDelete or playersDelete;
        // if every slot is taken it raises N by one and returns the new N. Example: N = 3 with
        // slot 2 freed gives 2 and N stays 3; with no gap N becomes 4 and 4 is returned; with N =
        // 0 it returns 1. N is raised here, before any player is written.
        int count = 0;
        int numberOfPlayers = sharedPreferences.getInt(context.getResources().getString(R.string.noOfPlayes), 0);

        for (int i = 1; i <= numberOfPlayers; i++) {
            String s = Integer.toString(i);

            int id = sharedPreferences.getInt(s + "_id", -1);
            if (id < 0) {
                count = i;
                break;
            }
        }

        if (count == 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(context.getResources().getString(R.string.noOfPlayes), numberOfPlayers + 1);
            editor.apply();
            count = numberOfPlayers + 1;
        }
        return count;
    }

    public String saveImage(Bitmap finalBitmap, int playerID) {
        // Writes the bitmap, PNG-encoded, to Player_<id>.jpg under path and returns that absolute
        // path; a playerID of 0 or less writes nothing and returns "". Write errors are only
        // printed, so the path is returned even when the file was not written.
        String file_path = "";
        if (playerID > 0) {
            String fname = "Player_" + playerID + ".jpg";
            File file = new File (path, fname);
            file_path = file.getAbsolutePath();

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        return file_path;
    }

    public Bitmap loadImage(Player player) {
        // Reads the file saveImage wrote for the player's id. A missing file throws
        // FileNotFoundException, an IOException, so null is returned; BitmapFactory also yields
        // null for data it cannot decode.
        try {
            String fname = "Player_" + player.GetId() + ".jpg";
            File file = new File (path, fname);
            FileInputStream stream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();

            return bitmap;

        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setPath(String _path) {
        path = _path;
    }

    public String getPath() {
        return path;
    }

    public void removeFile(String file_Path) {

        if (file_Path.isEmpty())
            return;

        File file = new File(path, file_Path);

        if (file.exists())
            file.delete();
    }
}
