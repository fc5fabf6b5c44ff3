/*
 * Edits an existing player or creates a new one, then hands the edited fields back to the calling
 * activity as intent extras and finishes. onCreate reads the "playerId" extra and loads that
 * player through GamesManager if one exists; otherwise it makes a new Player with a free id. It
 * then wires every button handler. The photo arrives from the camera through onActivityResult. The
 * color comes from touches on a color bar, which are turned into keys of the map built by
 * makeColorMap. Team members come from a dialog, and rebuildRows turns them into list rows. The
 * confirm handler reads the shared fields (color, isTeam, teamMembers, photoChanged) to build the
 * result.
 */
package com.dorbedor.player123;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class adds a new player to the game, or it edits and existing player.
 * Please note that the same "layout" is used for adding a team.
 */
public class PlayerActivity extends AppCompatActivity {
    /**
     * Whether the entry is a team; the team toggle flips it and the confirm handler returns it as
     * "playerIsTeam".
     */
    boolean isTeam;
    /**
     * The player being edited, or a fresh Player when no player is found for the id; the team
     * toggle overwrites its name.
     */
    Player player;
    /**
     * Number of ramp slots makeColorMap loops over, while the touch handler splits the bar width
     * into colorCount + 3 slots.
     */
    int colorCount = 78;
    /**
     * Maps a slot index to an ARGB color; makeColorMap puts keys 0 to 77 only.
     */
    private HashMap<Integer, Integer> colors;

    EditText nameField;
    ImageButton addButton, cancelButton, photoButton, addPhotoButton, colorButton;
    ImageButton removePhotoButton, teamButton;
    ListView teamMemberList;

    /**
     * Members sent back in the result whatever isTeam is; for an edited team it is the list
     * GetTeamMembers returned, and the dialog adds to and renames entries in it.
     */
    ArrayList<TeamMember> teamMembers;

    /**
     * The shown color and the id returned as "playerId".
     */
    int color, playerId;
    /**
     * When true, the result carries a "playerImage" path; it is set by loading an existing photo,
     * taking one, or removing it.
     */
    private boolean photoChanged;

    /**
     * Rows shown in teamMemberList, one per member plus a trailing add row, refilled by
     * rebuildRows.
     */
    ArrayList<TeamMemberRow> memberRows;
    TeamMemberRowAdapter memberRowAdapter;

    /**
     * Whether photoButton shows a photo; while true, color touches leave its background alone.
     */
    private boolean isPhoto;
    /**
     * Offset subtracted from the touch x in the color bar, filled once in onCreate.
     */
    int[] screenLocation;

    /**
     * Initializes the UI for the player activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Runs before any GetIO call made in this activity, including those in the click handlers.
        GamesManager.Instance().ReinitIO(this.getApplicationContext());

        memberRows = new ArrayList<>();
        teamMembers = new ArrayList<>();

        nameField = (EditText) findViewById(R.id.namePlayer);
        addButton = (ImageButton) findViewById(R.id.addPlayer);
        cancelButton = (ImageButton) findViewById(R.id.cancelPlayer);
        photoButton = (ImageButton) findViewById(R.id.takePhoto);
        addPhotoButton = (ImageButton) findViewById(R.id.addPhoto);
        colorButton = (ImageButton) findViewById(R.id.colorPlayer);
        removePhotoButton = (ImageButton) findViewById(R.id.removePhoto);
        teamButton = (ImageButton) findViewById(R.id.playerIsTeam);
        teamMemberList = (ListView) findViewById(R.id.teamMemberList);

        photoChanged = false;

        colors = new HashMap<>();
        makeColorMap();

        // Without the extra the id is -1, the lookup is skipped and the new-player branch runs.
        playerId = getIntent().getIntExtra("playerId", -1);
        if (playerId >= 0)
            player = GamesManager.Instance().GetPlayer(playerId);
        // If GetPlayer gives null for the id, the new-player branch runs as well.
        if (player != null) // Contains a player that we want to edit ...
        {
            nameField.setText(player.GetName());

            color = player.GetColor();
            playerId = player.GetId();

            Bitmap bitmap = GamesManager.Instance().GetIO().loadImage(player);
            photoButton.setImageBitmap(bitmap);
            // An existing photo counts as changed, so confirming saves it again and returns its
            // path; without one the account icon is tinted with the player's color.
            if (bitmap != null) {
                photoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                photoChanged = true;
                photoButton.setBackground(null);
                isPhoto = true;
            } else {
                photoButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_account_box), color));
                isPhoto = false;
            }

            isTeam = player.IsTeam();
            teamMemberList.setVisibility(isTeam ? View.VISIBLE : View.INVISIBLE);
            if(isTeam) {
                // rebuildRows needs teamMembers set first, since it makes one row per member.
                teamMembers = player.GetTeamMembers();
                rebuildRows();
            }
        } else // Adding a new player
        {
            player = new Player();
            // The free id also becomes the suffix of the default name, for example id 3 gives the
            // "player" string followed by " 3".
            playerId = GamesManager.Instance().GetFreePlayerId();
            player.SetName(getApplicationContext().getString(R.string.player) + " " + playerId);
            nameField.setText(player.GetName());
            color = player.RandomColor();
            photoButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_account_box), color));
            photoButton.setImageBitmap(null);
            isPhoto = false;
            isTeam = false;
        }

        colorButton.setBackgroundColor(color);

        photoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                takePhoto();
            }
        });

        addPhotoButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_add_a_photo), Utils.convertMode.normal));
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                takePhoto();
            }
        });

        // getLocationOnScreen fills this two-int array with the view's x and y on screen.
        screenLocation = new int[2];

        colorButton.getLocationOnScreen(screenLocation);
        colorButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                x = x - screenLocation[0];
                int w = v.getWidth();

                // Down, up and move all pick a color; any other action only reapplies the current
                // color below.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        // Scales x across the view width into colorCount + 3 = 81 slots; with
                        // width 810 and x 405 the slot is 81 * 405 / 810 = 40, which makeColorMap
                        // filled with (0, 255, 175). Integer division truncates toward zero.
                        int b = (colorCount + 3) * x / w;
                        try {
                            // A slot with no map entry, such as 78 to 80 or a negative one, yields
                            // null, and unboxing it into the int throws, so the catch picks white.
                            color = colors.get(b);
                        } catch (Exception e) {
                            color = Color.WHITE;
                        }
                        if (!isPhoto)
                            photoButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_account_box), color));
                        break;
                }
                v.setBackgroundColor(color);
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });

        addButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_check), Utils.convertMode.normal));
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent resultIntent = new Intent();

                resultIntent.putExtra("playerName", nameField.getText().toString());
                resultIntent.putExtra("playerColor", color);

                resultIntent.putExtra("playerId", playerId);
                resultIntent.putExtra("playerIsTeam", isTeam);

                // The member count goes first so the receiver knows how many indexed number and
                // name pairs follow; two members give indices 0 and 1.
                resultIntent.putExtra("playerTeamers", teamMembers.size());
                if (teamMembers.size() > 0) {
                    for (int i = 0; i < teamMembers.size(); i++) {
                        resultIntent.putExtra("playerNumberTeamer" + i, teamMembers.get(i).GetNumber());
                        resultIntent.putExtra("playerNameTeamer" + i, teamMembers.get(i).GetName());
                    }
                }

                // Without a photo change the "playerImage" extra is left out; with one it holds
                // the saved path or an empty string.
                if (photoChanged) {
                    String path = "";

                    // setImageBitmap stores a BitmapDrawable, which this cast relies on. After
                    // removal its bitmap is null and the path stays empty.
                    BitmapDrawable bmd = (BitmapDrawable) photoButton.getDrawable();
                    if (bmd != null && bmd.getBitmap() != null) {
                        Bitmap bitmap = bmd.getBitmap();
                        // saveImage is keyed by playerId, the same id returned in "playerId".
                        path = GamesManager.Instance().GetIO().saveImage(bitmap, playerId);
                    }
                    resultIntent.putExtra("playerImage", path);
                }
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        removePhotoButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_delete), Utils.convertMode.normal));
        removePhotoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Deletes the stored photo file named from the player's id and falls back to the
                // tinted account icon.
                GamesManager.Instance().GetIO().removeFile("Player_" + player.GetId() + ".jpg");
                photoButton.setImageBitmap(null);
                photoButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_account_box), color));
                photoButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Marking the photo as changed makes the confirm handler return an empty
                // "playerImage" path.
                photoChanged = true;
                photoButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_account_box), color));
                isPhoto = false;
            }
        });

        cancelButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_back), Utils.convertMode.normal));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Canceling returns no extras, so the caller has nothing to apply.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        teamButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Toggling replaces the name with the "team" or "player" string plus the id,
                // discarding what was typed in the field.
                isTeam = !isTeam;
                player.SetName(getApplicationContext().getString(isTeam ? R.string.team : R.string.player) + " " + playerId);
                nameField.setText(player.GetName());
                // Rows are cleared either way, but teamMembers is kept, so toggling back on shows
                // the same members again.
                memberRows.clear();
                if(isTeam) {
                    teamMemberList.setVisibility(View.VISIBLE);
                    rebuildRows();
                } else{
                    teamMemberList.setVisibility(View.INVISIBLE);
                }
                updateButtons();
            }
        });

        // Sets the team icon for the starting state and attaches memberRows to the list.
        updateButtons();
        rowsToListView();
    }

    /**
    * Updates UI buttons accordingly.
    */
    private void updateButtons()
    {
        // Filled people icon for a team, outline icon for a single player.
        teamButton.setBackground(Utils.Convert(getResources().getDrawable(isTeam ? R.drawable.ic_people : R.drawable.ic_people_outline), Utils.convertMode.normal));
    }

    private void rowsToListView()
    {
        // Builds a new adapter over memberRows on each call and sets it, which is how row changes
        // reach the list.
        memberRowAdapter = new TeamMemberRowAdapter(this, R.layout.team_member_row, memberRows);
        teamMemberList.setAdapter(memberRowAdapter);
    }

    /**
     * Shows a dialog with team member information.
     * @param teamMember TeamMember whose number and name auto fill the fields.
     */
    void showMemberDialog(TeamMember teamMember)
    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_add_team_member);
        dialog.setTitle(getResources().getString(R.string.team_member));

        TextView title = (TextView) dialog.findViewById(R.id.memberDialogTitle);
        title.setText(getResources().getString(R.string.team_member));

        TextView numberText = (TextView) dialog.findViewById(R.id.memberDialogNumberText);
        numberText.setText(getResources().getString(R.string.number));


        TextView nameText = (TextView) dialog.findViewById(R.id.memberDialogNameText);
        nameText.setText(getResources().getString(R.string.name));

        final EditText eNumber = (EditText) dialog.findViewById(R.id.memberDialogNumber);
        final EditText eName = (EditText) dialog.findViewById(R.id.memberDialogName);

        // A null member means the dialog adds one; otherwise its fields start with that member's
        // number and name.
        if(teamMember !=null) {
            eNumber.setText("" + teamMember.GetNumber());
            eName.setText(teamMember.GetName());
        }


        Button ok = (Button) dialog.findViewById(R.id.memberDialogOK);
        ok.setText(getResources().getString(R.string.yes));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numberStr = eNumber.getText().toString();
                // An empty number, or one that is not an int, leaves the dialog open and changes
                // nothing.
                if(numberStr.compareTo("")==0)
                    return;
                int number;
                try {
                    number = Integer.parseInt(numberStr);
                } catch (NumberFormatException e) {
                    return;
                }
                String name = eName.getText().toString();
                boolean memberFound = false;
                // Update member
                if(teamMember != null)
                {
                    for(TeamMember tm : teamMembers)
                    {
                        if(tm.GetNumber()==teamMember.GetNumber())
                        {
                            tm.SetName(name);
                            memberFound = true;
                            break;
                        }
                    }
                }
                // Add new member
                if(!memberFound)
                    teamMembers.add(new TeamMember(number, name));
                // Rows are rebuilt before dismissing so the list shows the change at once.
                rebuildRows();
                dialog.dismiss();
            }
        });
        Button noBtn = (Button) dialog.findViewById(R.id.memberDialogCancel);
        noBtn.setText(getResources().getString(R.string.no));
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Rebuilds the rows in the team member list.
     */
    private void rebuildRows() {
        // Clears and refills memberRows from teamMembers and then appends the add row, so the add
        // row is always last; two members give three rows.
        memberRows.clear();
        for(TeamMember tm : teamMembers)
        {
            // Each member row opens the dialog prefilled with that member, and passes an empty
            // string where the add row passes the press-to-add text.
            TeamMemberRow tmr = new TeamMemberRow(tm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMemberDialog(tm);
                }
            },
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int i = 0;
                    for(TeamMemberRow tmr : memberRows)
                    {
                        // Matches the pressed view's id against member numbers and removes that
                        // member from the team and its row.
                        if(tmr.teamMember.GetNumber() == v.getId()) {
                            teamMembers.remove(tmr.teamMember);
                            // Removing by the loop index keeps memberRows in step with the
                            // position, and the break stops iterating over the changed list.
                            memberRows.remove(i);
                            break;
                        }
                        i++;
                    }
                    // Rebinds the list without rebuilding, so the add row stays in place.
                    rowsToListView();
                    return true;
                }
            },"");
            memberRows.add(tmr);
        }

        // The add row has no member; tapping it opens an empty dialog that appends a new member.
        TeamMemberRow tmr = new TeamMemberRow(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMemberDialog(null);
            }
        },
            new View.OnLongClickListener(){
                    @Override
                    public boolean onLongClick(View v) {
                    // Long-pressing the add row removes every member and keeps the add row.
                    teamMembers.clear();
                    rebuildRows();
                    return true;
                    }
                },
                getResources().getString(R.string.press_to_add));
        memberRows.add(tmr);
        rowsToListView();
    }

    /**
     * Called when camera activity "returns".
     * @param requestCode Request code, 1 for the camera
     * @param resultCode OK or no OK
     * @param data Data from camera
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the one takePhoto starts the camera with; canceled results are
        // ignored.
        if (1 == requestCode && resultCode == RESULT_OK) {
            Bundle extras = null;
            Bitmap imageBitmap = null;
            // The camera returns a small Bitmap under the "data" extra; a null intent or null
            // extras throws NullPointerException, which is caught and leaves imageBitmap null.
            try {
                extras = data.getExtras();
                imageBitmap = (Bitmap) extras.get("data");
            } catch (NullPointerException npe) {
            }
            // Without a bitmap the current photo state is kept unchanged.
            if (imageBitmap == null)
                return;
            photoButton.setImageBitmap(imageBitmap);
            photoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Same state as the loaded-photo branch of onCreate: the photo is shown fit-center
            // without the icon background, and color touches no longer repaint it.
            photoChanged = true;
            photoButton.setBackground(null);
            isPhoto = true;
        }
    }

    private void takePhoto() {
        try {
            // When no app handles image capture, resolveActivity returns null and nothing happens;
            // any exception is swallowed.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, 1);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Walks seven ramps of 11 slots, stepping one channel by 25 per slot: red up, green up, red
     * down, blue up, green down, red up, green up. A channel passing 255 or dropping below 0 is
     * clamped and starts the next phase; red goes 0, 25, ... 250 at slots 0 to 10, then 275 is
     * clamped, so slot 11 is (255, 0, 0).
     */
    private void makeColorMap() {
        int phase = 0;
        int r = 0;
        int g = 0;
        int b = 0;

        for (int i = 0; i < colorCount; i++) {
            // Reached at slot 77 after 7 × 11 slots; the inner loop writes white to key 77 on each
            // pass, and the break ends the map there.
            if (phase == 7) {
                for (int a = colorCount; a < colorCount + 3; a++) {
                    colors.put(i, Color.WHITE);
                }
                break;
            }
            // The color is stored before the step, so each slot keeps the channel values as they
            // stood on entry.
            colors.put(i, Color.argb(255, r, g, b));

            if (phase == 0)
                r += 25;
            else if (phase == 1)
                g += 25;
            else if (phase == 2)
                r -= 25;
            else if (phase == 3)
                b += 25;
            else if (phase == 4)
                g -= 25;
            else if (phase == 5)
                r += 25;
            else if (phase == 6)
                g += 25;

            // Only one channel moves per phase, so at most one clamp fires per slot; in phase 2
            // red goes 255, 230, ... 5, then -20 is clamped to 0.
            if (r > 255) {
                phase++;
                r = 255;
            }
            if (g > 255) {
                phase++;
                g = 255;
            }
            if (b > 255) {
                phase++;
                b = 255;
            }
            if (r < 0) {
                phase++;
                r = 0;
            }
            if (b < 0) {
                phase++;
                b = 0;
            }
            if (g < 0) {
                phase++;
                g = 0;
            }
        }
    }
}
