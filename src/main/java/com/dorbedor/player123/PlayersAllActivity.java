/*
 * Shows every player stored in GamesManager and lets the user pick some, add or edit one in
 * PlayerActivity, delete the picked ones or all of them, and sort the list by name. Pressing ok
 * returns the picked ids to the caller. Two lists hold the state: playerRows is the display order,
 * and selectedPlayers is the set of picked players. Each row's IsSelected flag is kept in step
 * with selectedPlayers. After most changes playerRowsToListView rebuilds the adapter and refreshes
 * the buttons. Create and edit requests go out through startActivityForResult and come back in
 * onActivityResult.
 */
package com.dorbedor.player123;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

public class PlayersAllActivity extends AppCompatActivity {
    /**
     * Request codes given to startActivityForResult; onActivityResult compares against them to
     * tell a newly created player from an edited one.
     */
    public static final int NEW_PLAYER = 1;
    public static final int EDIT_PLAYER = 2;

    RelativeLayout rootLayout;
    TextView titleView;
    ListView playerListView;
    ImageButton addButton;
    ImageButton editButton;
    ImageButton removeButton;
    ImageButton okButton;
    ImageButton cancelButton;
    ImageButton sortButton;

    /**
     * Remove and sort replace this list with a new one rather than changing it, so a reference to
     * the old list goes stale.
     */
    ArrayList<PlayerRow> playerRows;
    /**
     * Players appear in the order they were picked, and ok returns them in this order;
     * updateButtons enables edit, remove and ok from its size.
     */
    ArrayList<Player> selectedPlayers;
    PlayerRowAdapter rowAdapter;

    /**
     * Scales a view between 95% and 120% of its size around its own centre; onCreate sets it to
     * loop forever, one second each way, reversing direction.
     */
    Animation pulseAnimation = new ScaleAnimation(0.95f, 1.2f, 0.95f, 1.2f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
    /**
     * Read from the "fromgame" extra; when it is true, ok stays disabled until at least one player
     * is picked.
     */
    boolean fromGame = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_players_all);

        // Runs before this screen reads or writes any player through GamesManager.
        GamesManager.Instance().ReinitIO(this.getApplicationContext());

        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setDuration(1000);
        pulseAnimation.setRepeatMode(Animation.REVERSE);
        fromGame = getIntent().getBooleanExtra("fromgame", false);

        playerRows = new ArrayList<>();
        selectedPlayers = new ArrayList<>();

        rootLayout = (RelativeLayout) findViewById(R.id.playersAllLayout);
        // A tap on the empty layout area clears the whole selection.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { cancelSelected(); }
        });

        playerListView = (ListView) findViewById(R.id.listOfPlayers);

        titleView = (TextView) findViewById(R.id.playersAllTitle);
        String title = getResources().getString(R.string.all_players);
        titleView.setText(title);

        addButton = (ImageButton) findViewById(R.id.addAllPlayer);
        addButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_person_add), Utils.convertMode.normal));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayersAllActivity.this, PlayerActivity.class);
                startActivityForResult(intent, NEW_PLAYER);
            }
        });

        editButton = (ImageButton) findViewById(R.id.editAllPlayer);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit acts only when exactly one player is picked, because the editor opens a
                // single player id.
                if (selectedPlayers.size() == 1)
                {
                    Intent intent = new Intent(PlayersAllActivity.this, PlayerActivity.class);
                    intent.putExtra("playerId", selectedPlayers.get(0).GetId());
                    startActivityForResult(intent, EDIT_PLAYER);
                }
            }
        });

        removeButton = (ImageButton) findViewById(R.id.removeAllPlayer);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the rows whose player id is not among the picked ones, matching by id
                // rather than by reference. With rows A(1), B(2), C(3) and player 2 picked, the
                // rows become A, C, and player 2 is then deleted from the store.
                if (selectedPlayers.size() > 0)
                {
                    ArrayList<PlayerRow> rows = new ArrayList<>();
                    for (int i = 0; i < playerRows.size(); i++)
                    {
                        boolean isSelected = false;
                        for(Player p : selectedPlayers)
                        {
                            if (playerRows.get(i).player.GetId() == p.GetId())
                            {
                                isSelected = true;
                                break;
                            }
                        }
                        if (!isSelected)
                        {
                            rows.add(playerRows.get(i));
                        }
                    }
                    playerRows = rows;

                    for(Player p : selectedPlayers)
                    {
                        GamesManager.Instance().RemovePlayer(p);
                    }

                    playerRowsToListView();
                }

                // Runs even when nothing was picked, so the selection is always empty after a
                // remove and deleted players cannot be returned by ok.
                selectedPlayers.clear();
                updateButtons();
            }
        });
        // A long press wipes every player, but only after the user confirms in a dialog; the
        // negative button does nothing.
        removeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Empties the store first, then the local rows and the selection,
                                // and then redraws the list.
                                GamesManager.Instance().RemoveAllPlayers();
                                playerRows.clear();
                                playerRowsToListView();
                                selectedPlayers.clear();
                                updateButtons();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(PlayersAllActivity.this);
                builder.setMessage(getResources().getString(R.string.remove_all)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
                return true;
            }
        });

        okButton = (ImageButton) findViewById(R.id.okAllPlayer);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Each id is followed by ";", so ids 3 and 7 give "3;7;" and an empty selection
                // gives "".
                StringBuilder sb = new StringBuilder();
                for (Player p : selectedPlayers)
                {
                    sb.append(p.GetId());
                    sb.append(";");
                }
                intent.putExtra("selected", sb.toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        cancelButton = (ImageButton) findViewById(R.id.cancelAllPlayer);
        cancelButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_back), Utils.convertMode.normal) );
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns no selection at all.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        sortButton = (ImageButton) findViewById(R.id.sortAllPlayer);
        sortButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_loop), Utils.convertMode.normal));
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortRows();
            }
        });

        // An empty store is seeded with two players, one red and one blue, each named with the
        // player string plus its id. A new free id is fetched after the first add, so the second
        // player gets whatever id the store reports free at that point.
        if (GamesManager.Instance().GetPlayers().size() == 0) {
            int id = GamesManager.Instance().GetFreePlayerId();
            GamesManager.Instance().AddPlayer(new Player(id, getResources().getString(R.string.player) + " " + id, Color.RED, ""));
            id = GamesManager.Instance().GetFreePlayerId();
            GamesManager.Instance().AddPlayer(new Player(id, getResources().getString(R.string.player) + " " + id, Color.BLUE, ""));
        }

        // Rows start unpicked; sortRows then orders them and builds the adapter.
        for(Player player : GamesManager.Instance().GetPlayers()){
            playerToPlayerRow(player, false);
        }

        sortRows();

        Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_or_select_players), Toast.LENGTH_LONG).show();
    }

    /**
     * The clicked view's id must equal a player's id for its row to match. With alsoUnselect
     * false, a tap flips that row between picked and not picked; with true, a picked row stays
     * picked once.
     */
    private void selectPlayer(View sender, boolean alsoUnselect){
        // Every row is scanned, so a view id that matches no player changes nothing except the
        // button state.
        for (PlayerRow pr : playerRows)
        {
            if (pr.player.GetId() == sender.getId())
            {
                boolean isAlreadySelected = false;
                for(Player p : selectedPlayers)
                {
                    if (p.GetId() == pr.player.GetId())
                    {
                        if (!alsoUnselect){
                            // remove from selected
                            selectedPlayers.remove(p);
                            pr.IsSelected = false;
                        }
                        isAlreadySelected = true;
                        break;
                    }
                }
                // A player not yet picked is added and marked; with alsoUnselect true this is the
                // only change that can happen.
                if (!isAlreadySelected)
                {
                    selectedPlayers.add(pr.player);
                    pr.IsSelected = true;
                }
            }
        }

        // Only the buttons are refreshed here; the callers redraw the list themselves.
        updateButtons();
    }

    private void cancelSelected()
    {
        // Clears the flags and the list together so they cannot disagree, then redraws, which also
        // updates the buttons.
        for (PlayerRow pr : playerRows)
        {
            pr.IsSelected = false;
        }
        selectedPlayers.clear();
        playerRowsToListView();
    }

    private void playerToPlayerRow(Player player, boolean isSelected){
        // A tap toggles the row. A long press makes sure the player is picked and opens the editor
        // only if that player is then the only one picked. Returning false leaves the long press
        // unconsumed.
        PlayerRow playerRow = new PlayerRow(
                player,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPlayer(v, false);
                        playerRowsToListView();
                    }
                },
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        selectPlayer(v, true);
                        if (selectedPlayers.size() == 1)
                        {
                            Intent intent = new Intent(PlayersAllActivity.this, PlayerActivity.class);
                            intent.putExtra("playerId", selectedPlayers.get(0).GetId());
                            startActivityForResult(intent, EDIT_PLAYER);
                        }
                        return false;
                    }
                },
                PlayersAllActivity.this);
        // A row created as picked also adds its player to selectedPlayers, keeping the list and
        // the flag in step; onActivityResult uses this for new players.
        if (isSelected){
            selectedPlayers.add(player);
        }
        playerRow.IsSelected = isSelected;
        playerRows.add(playerRow);
    }

    private void playerRowsToListView(){
        // Builds a fresh adapter over the current list each time, which is what makes replaced or
        // reordered lists show, and then refreshes the buttons.
        rowAdapter = new PlayerRowAdapter(this, R.layout.player_row, playerRows);
        playerListView.setAdapter(rowAdapter);
        updateButtons();
    }

    private void sortRows()
    {
        // Names are sorted case-insensitively, and each name then takes the first row with that
        // name not yet placed, so duplicate names still yield one row each. Names "bob", "Al",
        // "carl" come out as Al, bob, carl.
        ArrayList<PlayerRow> newRows = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for(PlayerRow pr : playerRows)
        {
            names.add(pr.player.GetName());
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        for(String name : names)
        {
            for(PlayerRow pr : playerRows)
            {
                if (pr.player.GetName() == name && !newRows.contains(pr))
                {
                    newRows.add(pr);
                    break;
                }
            }
        }
        playerRows = newRows;

        playerRowsToListView();
    }

    private void updateButtons(){


        // Edit is enabled only when exactly one player is picked; otherwise its icon is greyed
        // out.
        if (selectedPlayers.size() == 1)
        {
            editButton.setEnabled(true);
            editButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_mode_edit), Utils.convertMode.normal));
        }
        else
        {
            editButton.setEnabled(false);
            editButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_mode_edit), Utils.convertMode.grayedOut));
        }

        // The delete icon is greyed out when nothing is picked.
        if (selectedPlayers.size() > 0)
        {
            removeButton.setEnabled(true);
            removeButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_delete), Utils.convertMode.normal));
        }
        else
        {
            removeButton.setEnabled(true);
            removeButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_delete), Utils.convertMode.grayedOut));
        }

        // Opened from a game with nothing picked, ok is disabled; opened from anywhere else, it is
        // always enabled.
        if (selectedPlayers.size() > 0 || !fromGame){
            okButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_check), Utils.convertMode.normal));
            okButton.setEnabled(true);
        }
        else{
            okButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_check), Utils.convertMode.grayedOut));
            okButton.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and a missing or negative playerId ends the handling right
        // away.
        if (resultCode == RESULT_OK) {

            int id = data.getIntExtra("playerId",-1);
            if (id < 0) return;

            String name = data.getStringExtra("playerName");
            // An empty name becomes the generic player string; an absent name stays null.
            if ("".equals(name)) name = getResources().getString(R.string.player);

            // The colour is green when the extra is absent.
            int color = data.getIntExtra("playerColor", Color.GREEN);
            String imageName = data.getStringExtra("playerImage");

            boolean isTeam = data.getBooleanExtra("playerIsTeam", false);
            ArrayList<TeamMember> members = new ArrayList<>();
            // Team members come as indexed extras, playerNumberTeamer0 up to count-1. Entries with
            // a negative number are dropped.
            int members_size = data.getIntExtra("playerTeamers", 0);
            if (members_size > 0){
                for (int i = 0; i < members_size; i++)
                {
                    int number = data.getIntExtra("playerNumberTeamer" + i, -1);
                    String memberName = data.getStringExtra("playerNameTeamer" + i);
                    if (number >= 0) {
                        members.add(new TeamMember(number, memberName));
                    }
                }
            }
            // A new player is stored and then shown already picked, so pressing ok straight away
            // returns it.
            if (requestCode == NEW_PLAYER) {
                Player newPlayer = new Player(id, name, color, imageName);
                newPlayer.SetTeam(isTeam);
                newPlayer.SetTeamMembers(members);
                GamesManager.Instance().AddPlayer(newPlayer);
                playerToPlayerRow(newPlayer, true);
                playerRowsToListView();
                updateButtons();
            }
            else if (requestCode == EDIT_PLAYER) {
                // An edit changes the store's own Player object and saves it through playerUpdate;
                // an id the store doesn't know changes nothing.
                Player playerToEdit = GamesManager.Instance().GetPlayer(id);
                if (playerToEdit != null) {

                    playerToEdit.SetName(name);
                    playerToEdit.SetColor(color);
                    playerToEdit.SetImage(imageName);
                    playerToEdit.SetTeam(isTeam);
                    playerToEdit.SetTeamMembers(members);
                    GamesManager.Instance().GetIO().playerUpdate(playerToEdit);

                    // The matching row is pointed at the edited object, but the rows are not
                    // re-sorted, so a renamed player keeps its place until the next sort.
                    for (int i = 0; i < playerRows.size(); i++)
                    {
                        if (playerRows.get(i).player.GetId() == playerToEdit.GetId())
                        {
                            playerRows.get(i).player = playerToEdit;
                            GamesManager.Instance().GetIO().playerUpdate(playerToEdit);
                            break;
                        }
                    }

                    playerRowsToListView();
                }
            }
        }
    }

}
