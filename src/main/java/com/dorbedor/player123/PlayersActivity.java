/*
 * Shows the current game's player list and lets the user add, remove, reorder, edit and rotate
 * players before starting the game. The game object from the GamesManager singleton and the local
 * playerRows list are kept in step by hand: handlers change both, save the row order through the
 * IO object and then call playerRowsToListView, which rebuilds the adapter and runs UpdateButtons.
 * The selection is held in selectedPlayer together with each row's IsSelected flag. Adding and
 * editing go through child activities whose results come back in onActivityResult under the
 * NEW_PLAYER or EDIT_PLAYER request codes.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

public class PlayersActivity extends AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    static public final int NEW_PLAYER = 1;
    static public final int EDIT_PLAYER = 2;


    /**
     * Display order of the player rows. Handlers replace this list with a new one instead of
     * changing it in place, so the adapter must be rebuilt afterwards to show the new list.
     */
    ArrayList<PlayerRow> playerRows;

    /**
     * Scales between 95% and 120% around the view's centre. Together with the repeat settings in
     * onCreate it pulses both ways once per second without end; UpdateButtons starts and stops it
     * on the start and add buttons.
     */
    Animation pulseAnimation = new ScaleAnimation(0.95f, 1.20f, 0.95f, 1.20f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    RelativeLayout playersLayout;
    ListView playersListView;
    ImageButton addPlayerButton;
    ImageButton removePlayerButton;
    ImageButton upPlayerButton;
    ImageButton downPlayerButton;
    ImageButton editPlayerButton;
    ImageButton switchPlayerButton;
    ImageButton startGameButton;
    ImageButton settingsButton;
    TextView gameNameView;

    /**
     * The player currently picked in the list, or null. Edit, remove and move act only when this
     * is set.
     */
    Player selectedPlayer;

    PlayerRowAdapter playerRowAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_players);


        // Runs before any handler below can reach GetIO, so order saving and player updates use IO
        // built for this context.
        GamesManager.Instance().ReinitIO(getApplicationContext());

        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setDuration(1000);
        pulseAnimation.setRepeatMode(Animation.REVERSE);

        playerRows = new ArrayList<PlayerRow>();

        playersLayout = (RelativeLayout) findViewById(R.id.playersLayout);
        // Tapping empty space outside the rows clears the selection.
        playersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CancelSelected();
            }
        });
        playersListView = (ListView) findViewById(R.id.listOfPlayers);

        settingsButton = (ImageButton) findViewById(R.id.settings);
        settingsButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_settings), Utils.convertMode.normal));
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings screen depends on the type of the game that is current when the
                // button is tapped.
                GameInfo gameInfo = GamesManager.Instance().GetGameInfo(GamesManager.Instance().GetCurrentGame().GetType());

                Intent i = new Intent(PlayersActivity.this, gameInfo.GetSettingsActivityClass());
                startActivity(i);
            }
        });

        addPlayerButton = (ImageButton) findViewById(R.id.addPlayer);
        addPlayerButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_person_add), Utils.convertMode.normal));
        addPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(PlayersActivity.this, PlayersAllActivity.class);
                // The picker's chosen ids come back in onActivityResult under NEW_PLAYER.
                i.putExtra("fromgame", true);
                startActivityForResult(i, NEW_PLAYER);
            }
        });

        editPlayerButton = (ImageButton) findViewById(R.id.editPlayer);
        editPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPlayer != null) {
                    Intent i = new Intent(PlayersActivity.this, PlayerActivity.class);
                    i.putExtra("playerId", selectedPlayer.GetId());
                    startActivityForResult(i, EDIT_PLAYER);
                }
            }
        });

        removePlayerButton = (ImageButton) findViewById(R.id.removePlayer);
        removePlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPlayer != null) {
                    // Every row whose id equals the selected player's id is dropped. The game is
                    // then updated, the remaining order is saved and nothing stays selected.
                    ArrayList<PlayerRow> newPlayerRows = new ArrayList<PlayerRow>();
                    for (int i = 0; i < playerRows.size(); i++) {
                        // Matches by id, not by object identity, so a row still goes even if it
                        // holds a different Player instance for the same id.
                        if (playerRows.get(i).player.GetId() != selectedPlayer.GetId())
                            newPlayerRows.add(playerRows.get(i));
                    }
                    playerRows = newPlayerRows;

                    // selectedPlayer is nulled before the refresh so UpdateButtons greys out the
                    // selection buttons.
                    GamesManager.Instance().GetCurrentGame().RemovePlayer(selectedPlayer);
                    GamesManager.Instance().GetIO().setPlayersOrder(playerRows);
                    selectedPlayer = null;

                    playerRowsToListView();
                }
            }
        });
        // Empties the game and the rows in one step. Returning true consumes the long press, so
        // the single-tap remove does not also run.
        removePlayerButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                GamesManager.Instance().GetCurrentGame().RemoveAllPlayers();
                playerRows.clear();

                playerRowsToListView();

                GamesManager.Instance().GetCurrentGame().UpdatePlayers();

                return true;
            }
        });

        upPlayerButton = (ImageButton) findViewById(R.id.upPlayer);
        upPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPlayer != null) {
                    // Stays -1 if the selected player has no row, which the check below treats
                    // like the top row: nothing moves.
                    int selectedIndex = -1;
                    ArrayList<PlayerRow> newPlayerRows = new ArrayList<PlayerRow>();
                    for (int i = 0; i < playerRows.size(); i++) {
                        if (playerRows.get(i).player.GetId() == selectedPlayer.GetId()) {
                            selectedIndex = i;
                            break;
                        }
                    }

                    if (selectedIndex > 0) {
                        for (int i=0; i < playerRows.size(); i++) {
                            // Swaps the pair at selectedIndex-1 and selectedIndex, then skips past
                            // it. For rows [A,B,C] with C selected (index 2): i=0 adds A, i=1 adds
                            // C then B, and the loop ends, giving [A,C,B].
                            if ((i >= selectedIndex - 1) && (i <= selectedIndex)) {
                                newPlayerRows.add(playerRows.get(i + 1));
                                newPlayerRows.add(playerRows.get(i));
                                i++;
                            } else {
                                newPlayerRows.add(playerRows.get(i));
                            }
                        }

                        playerRows = newPlayerRows;

                        playerRowsToListView();

                        GamesManager.Instance().GetIO().setPlayersOrder(playerRows);
                    }
                }
            }
        });
        downPlayerButton = (ImageButton) findViewById(R.id.downPlayer);
        downPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPlayer != null) {
                    int selectedIndex = -1;
                    ArrayList<PlayerRow> newPlayerRows = new ArrayList<PlayerRow>();
                    for (int i = 0; i < playerRows.size(); i++) {
                        if (playerRows.get(i).player.GetId() == selectedPlayer.GetId()) {
                            selectedIndex = i;
                            break;
                        }
                    }

                    // The last row cannot move down, and an unfound player (-1) is ignored.
                    if ((selectedIndex >= 0) && (selectedIndex < playerRows.size() - 1)) {
                        for (int i=0; i < playerRows.size(); i++) {
                            // Swaps the pair at selectedIndex and selectedIndex+1. For rows
                            // [A,B,C] with A selected (index 0): i=0 adds B then A, i=2 adds C,
                            // giving [B,A,C].
                            if ((i >= selectedIndex) && (i <= selectedIndex + 1)) {
                                newPlayerRows.add(playerRows.get(i + 1));
                                newPlayerRows.add(playerRows.get(i));
                                i++;
                            } else {
                                newPlayerRows.add(playerRows.get(i));
                            }
                        }

                        playerRows = newPlayerRows;

                        playerRowsToListView();

                        GamesManager.Instance().GetIO().setPlayersOrder(playerRows);
                    }
                }
            }
        });

        switchPlayerButton = (ImageButton) findViewById(R.id.switchPlayer);
        switchPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rotates the order by moving the first row to the end, so [A,B,C] becomes
                // [B,C,A]. With one row or none there is nothing to rotate.
                if (playerRows.size() > 1) {
                    ArrayList<PlayerRow> newPlayerRows = new ArrayList<PlayerRow>();
                    for (int i = 1; i < playerRows.size(); i++) {
                        newPlayerRows.add(playerRows.get(i));
                    }
                    newPlayerRows.add(playerRows.get(0));

                    playerRows = newPlayerRows;

                    playerRowsToListView();

                    GamesManager.Instance().GetIO().setPlayersOrder(playerRows);
                }
            }
        });

        startGameButton = (ImageButton) findViewById(R.id.startGame);
        startGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshes the game's player data before the count checks, which read GetPlayers
                // rather than the rows.
                GamesManager.Instance().GetCurrentGame().UpdatePlayers();

                if (playersCountOk()) {
                    GameInfo gameInfo = GamesManager.Instance().GetGameInfo(GamesManager.Instance().GetCurrentGame().GetType());

                    GamesManager.Instance().GetCurrentGame().PrepareGame();

                    Intent i = new Intent(PlayersActivity.this, gameInfo.GetActivityClass());
                    startActivity(i);
                } else {
                    // Builds a message naming the bound that was broken. With a minimum of 3 and 2
                    // players the text is the too-few string followed by " (3) ". Only the
                    // too-many case adds the hint about disabling a player.
                    int messageId;
                    if (tooFewPlayers()) {
                        messageId = R.string.too_few_players;
                    } else {
                        messageId = R.string.tooManyPlayers;
                    }
                    int count;
                    if (tooFewPlayers()) {
                        count = GamesManager.Instance().GetCurrentGame().GetMinPlayers();
                    } else {
                        count = GamesManager.Instance().GetCurrentGame().GetMaxPlayers();
                    }
                    String appendix = "";
                    if (tooManyPlayers())
                        appendix = getResources().getString(R.string.click_to_disable_player);
                    Toast.makeText(getApplicationContext(), getResources().getString(messageId) + " (" + count + ") " + appendix, Toast.LENGTH_LONG).show();
                }
            }
        });

        gameNameView = (TextView) findViewById(R.id.playerGameName);

        final Game game = GamesManager.Instance().GetCurrentGame();
        // The listeners above are already attached, but with no current game the activity closes
        // before anything reads the game.
        if (game == null) {
            finish();
            return;
        }
        final GameInfo gameInfo = GamesManager.Instance().GetGameInfo(game.GetType());
        gameNameView.setText(GamesManager.Instance().GetGameName(getApplicationContext(), gameInfo.GetType()));

        // Rows are built from GetAllPlayers, while the start checks count GetPlayers, so the list
        // can show more players than are counted.
        ArrayList<Player> gamePlayers = GamesManager.Instance().GetCurrentGame().GetAllPlayers();
        for (Player player : gamePlayers) {
            playerToPlayerRow(player);
        }

        playerRowsToListView();
    }

    /**
     * Finds the row by comparing the clicked view's id with each player's id, so this depends on
     * each row view carrying its player's id as its view id. With keepSelection false, tapping the
     * selected row deselects it; with true (long press) it stays selected. Every other row is
     * cleared. Only the buttons are refreshed here, so callers must rebuild the list to show the
     * row highlight.
     */
    private void selectPlayer(View view, boolean keepSelection) {
        for (int i = 0; i < playerRows.size(); i++) {
            PlayerRow playerRow = playerRows.get(i);
            if (playerRow.player.GetId() == view.getId()) {
                if ((selectedPlayer != null) && (selectedPlayer.GetId() == playerRow.player.GetId()) && !keepSelection) {
                    selectedPlayer = null;
                    playerRow.IsSelected = false;
                }
                else {
                    selectedPlayer = playerRow.player;
                    playerRow.IsSelected = true;
                }
            }
            else
            {
                playerRow.IsSelected = false;
            }
        }

        UpdateButtons();
    }

    /**
     * Clears the flag on every row as well as selectedPlayer, so no highlight remains when the
     * list is redrawn.
     */
    public void CancelSelected() {
        for (PlayerRow playerRow : playerRows) {
            playerRow.IsSelected = false;
        }
        selectedPlayer = null;

        playerRowsToListView();

        UpdateButtons();
    }

    /**
     * Wraps a player in a row whose tap toggles selection and whose long press selects and opens
     * the editor. The row is appended to the end of playerRows.
     */
    private void playerToPlayerRow(final Player player) {
        PlayerRow playerRow = new PlayerRow(player, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPlayer(view, false);

                playerRowsToListView();
            }
        }, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                selectPlayer(view, true);

                if (selectedPlayer != null) {
                    Intent i = new Intent(PlayersActivity.this, PlayerActivity.class);
                    i.putExtra("playerId", selectedPlayer.GetId());
                    startActivityForResult(i, EDIT_PLAYER);
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        }, this);

        playerRows.add(playerRow);
    }

    /**
     * A new adapter is built each time because handlers swap playerRows for a new list that an old
     * adapter would not see.
     */
    private void playerRowsToListView() {
        playerRowAdapter = new PlayerRowAdapter(this, R.layout.player_row, playerRows);
        playersListView.setAdapter(playerRowAdapter);

        UpdateButtons();
    }

    /**
     * Only the edit button is actually disabled when nothing is selected. Up, down, remove and
     * switch stay enabled with greyed icons, and their handlers check for a selection or row count
     * themselves.
     */
    public void UpdateButtons() {

        if (selectedPlayer != null) {
            editPlayerButton.setEnabled(true);
            editPlayerButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_mode_edit), Utils.convertMode.normal));
            upPlayerButton.setEnabled(true);
            upPlayerButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_upward), Utils.convertMode.normal));
            downPlayerButton.setEnabled(true);
            downPlayerButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_downward), Utils.convertMode.normal));
            removePlayerButton.setEnabled(true);
            removePlayerButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_delete), Utils.convertMode.normal));
        } else {
            editPlayerButton.setEnabled(false);
            editPlayerButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_mode_edit), Utils.convertMode.grayedOut));
            upPlayerButton.setEnabled(true);
            upPlayerButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_upward), Utils.convertMode.grayedOut));
            downPlayerButton.setEnabled(true);
            downPlayerButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_downward), Utils.convertMode.grayedOut));
            removePlayerButton.setEnabled(true);
            removePlayerButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_delete), Utils.convertMode.grayedOut));
        }
        if (playerRows.size() > 1) {
            switchPlayerButton.setEnabled(true);
            switchPlayerButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_low_priority), Utils.convertMode.normal));
        } else {
            switchPlayerButton.setEnabled(true);
            switchPlayerButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_low_priority), Utils.convertMode.grayedOut));
        }

        // Enough players: normal icon and pulsing. Too many: normal icon without pulse, so a tap
        // still reaches the handler and shows the too-many message. Too few: greyed outline icon.
        if (playersCountOk()) {
            startGameButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_play_circle_filled), Utils.convertMode.normal));
            startGameButton.startAnimation(pulseAnimation);
        } else if (tooManyPlayers()) {
            startGameButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_play_circle_filled), Utils.convertMode.normal));
            startGameButton.clearAnimation();
        } else {
            startGameButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_play_circle_outline), Utils.convertMode.grayedOut));
            startGameButton.clearAnimation();
        }

        // The add button pulses only while the game is below its minimum player count.
        if (tooFewPlayers()) {
            addPlayerButton.startAnimation(pulseAnimation);
        } else {
            addPlayerButton.clearAnimation();
        }
    }

    /**
     * Both bounds are inclusive: with a minimum of 2 and a maximum of 4, counts from 2 to 4 pass.
     */
    private boolean playersCountOk() {
        return !tooFewPlayers() && !tooManyPlayers();
    }

    private boolean tooFewPlayers() {
        return GamesManager.Instance().GetCurrentGame().GetPlayers().size() < GamesManager.Instance().GetCurrentGame().GetMinPlayers();
    }

    private boolean tooManyPlayers() {
        return GamesManager.Instance().GetCurrentGame().GetPlayers().size() > GamesManager.Instance().GetCurrentGame().GetMaxPlayers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK, such as a cancelled child activity, change nothing.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == NEW_PLAYER) {
                String selectedPlayers = data.getStringExtra("selected");
                if ((selectedPlayers == null) || selectedPlayers.isEmpty())
                    return;
                // The picker returns ids joined by semicolons, so "3;7" yields 3 and 7.
                // Integer.parseInt throws if any part is not a number.
                String[] selectedIds = selectedPlayers.split(";");

                for (String selected : selectedIds) {
                    Player player = GamesManager.Instance().GetPlayer(Integer.parseInt(selected));
                    // Players already in the game are skipped, so picking the same player again
                    // adds no duplicate row.
                    if (!GamesManager.Instance().GetCurrentGame().ExistsPlayer(player)) {
                        GamesManager.Instance().GetCurrentGame().AddPlayer(player);

                        playerToPlayerRow(player);
                    }
                }

                // Selection is cleared, on the rows too, because the row list is rebuilt. The new
                // order is saved afterwards.
                CancelSelected();

                GamesManager.Instance().GetIO().setPlayersOrder(playerRows);
            } else if (requestCode == EDIT_PLAYER) {
                // Each extra has a default: -1 for the id, which stops the update below, green for
                // the colour and false for the team flag.
                int playerId = data.getIntExtra("playerId", -1);
                int playerColor = data.getIntExtra("playerColor", Color.GREEN);
                String name = data.getStringExtra("playerName");
                String image = data.getStringExtra("playerImage");
                boolean isTeam = data.getBooleanExtra("playerIsTeam", false);

                // Only an empty name is replaced with the default player string. A missing (null)
                // name is kept, and "".equals avoids dereferencing it.
                if ("".equals(name))
                    name = getResources().getString(R.string.player);
                if (playerId < 0)
                    return;

                ArrayList<TeamMember> teamers = new ArrayList<TeamMember>();
                // Team members arrive as a count plus indexed extras playerNumberTeamer0,
                // playerNameTeamer0 and so on. Entries whose number is missing or negative are
                // dropped.
                int teamMemberCount = data.getIntExtra("playerTeamers", 0);
                if (teamMemberCount > 0) {
                    for (int i = 0; i < teamMemberCount; i++) {
                        int number = data.getIntExtra("playerNumberTeamer" + i, -1);
                        String teamName = data.getStringExtra("playerNameTeamer" + i);
                        if (number >= 0)
                        {
                            teamers.add(new TeamMember(number, teamName));
                        }
                    }
                }

                // The id is looked up in the current game. If the player is no longer in it, the
                // result is ignored.
                Player player = GamesManager.Instance().GetCurrentGame().GetPlayer(playerId);

                if (player != null) {
                    player.SetName(name);
                    player.SetColor(playerColor);
                    player.SetImage(image);
                    player.SetTeam(isTeam);
                    player.SetTeamMembers(teamers);

                    GamesManager.Instance().GetCurrentGame().UpdatePlayer(player);

                    // The player is saved through IO only when a matching row exists, and only for
                    // the first match.
                    for (int i = 0; i < playerRows.size(); i++) {
                        if (playerRows.get(i).player.GetId() == player.GetId()) {
                            playerRows.get(i).player = player;

                            GamesManager.Instance().GetIO().playerUpdate(player);

                            break;
                        }
                    }

                    // The list is rebuilt even when no row matched, so the buttons are refreshed
                    // in every case.
                    playerRowsToListView();
                }
            }
        }
    }
}
