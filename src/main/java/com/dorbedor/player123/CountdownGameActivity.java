/*
 * A scoreboard screen for a CountdownGame that lists each player's points and a detailed score
 * list, with an undo button and a countdown Clock on the score clock view. The clock is loaded
 * with the game's time (a random value between min and max, or the max) and shows scrambled digits
 * when the random setting is on. Undo reverses the last game command and rebuilds both lists.
 * Leaving goes through a dialog that can save the game and may show an interstitial ad. It frees
 * the sounds and the clock before the screen finishes.
 */
package com.dorbedor.player123;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class CountdownGameActivity extends AppCompatActivity {

    TextView scoreTitle, clockView;
    ImageButton backButton, undoButton, extensionButton, clockResetButton;
    ArrayList<PointsRow> pointRows;
    PointsRowAdapter pointsAdapter;
    ListView pointsList, scoresList;
    ArrayList<PointDetailedRow> scoreRows;
    PointDetailedRowAdapter scoresAdapter;
    MediaPlayer beepSound;
    Clock clock;
    int countdownTime = 0;
    /**
     * Read when the activity object is constructed, so the current game must already be a
     * CountdownGame; otherwise the cast fails, and settings needs a non-null game.
     */
    final CountdownGame game = (CountdownGame)GamesManager.Instance().GetCurrentGame();
    final CountdownGameSettings settings = game.Settings;
    private InterstitialAd mInterstitialAd;

    /**
     * Starts loading an interstitial ad right away so one may be ready when the player quits; each
     * time an ad is closed, the listener loads the next one.
     */
    void setupAd() {
        mInterstitialAd = new InterstitialAd(CountdownGameActivity.this);
        mInterstitialAd.setAdUnitId(Utils.Ad());
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdFailedToLoad(int errorCode) {
            }

            public void onAdClosed() {
                // Load the next ad
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_game);
        setupAd();
        GamesManager.Instance().ReinitIO(getApplicationContext());
        scoreTitle = (TextView)this.findViewById(R.id.scoreTitle);
        String title = getResources().getString(R.string.score);
        scoreTitle.setText(title);
        Utils.StayAwake(scoreTitle);
        pointsList = (ListView)this.findViewById(R.id.pointsList);
        scoresList = (ListView)this.findViewById(R.id.pointsScores);
        backButton = (ImageButton)this.findViewById(R.id.pointsBack);
        // The back and extension buttons are hidden on this screen, and leaving goes through
        // onBackPressed; the extension handler would open CountdownActivity.
        backButton.setVisibility(View.INVISIBLE);
        extensionButton = (ImageButton)this.findViewById(R.id.pointsExtention);
        extensionButton.setBackground(this.getApplicationContext().getResources().getDrawable(R.drawable.ic_play_circle_filled));
        extensionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CountdownGameActivity.this, CountdownActivity.class);
                startActivity(intent);
            }
        });
        extensionButton.setVisibility(View.INVISIBLE);
        if (game != null) {
            countdownTime = game.GetCountdownTime();
        }
        clockView = (TextView)this.findViewById(R.id.scoreClock);
        clockResetButton = (ImageButton)this.findViewById(R.id.scoreClockReset);
        clockResetButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_timer),
                Utils.convertMode.normal));
        clockResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the time only when the countdown has reached zero, is paused or has not
                // started; while it runs, a tap only beeps or vibrates. SetTime(int) also turns
                // the text green again.
                if (clock.IsFinished() || clock.IsStopped()) {
                    clock.SetTime(settings.GetIsRandom() ? Utils.GetRandomInt(settings.GetMinTime(), settings.GetMaxTime()) : settings.GetMaxTime());
                }
                if (settings.GetIsSound()) {
                    if (beepSound == null) initSounds();
                    beepSound.start();
                }
                else Utils.Vibrate(getApplicationContext());
            }
        });
        // A countdown clock that a tap on the clock view can pause.
        clock = new Clock(this, clockView, true, true);
        clock.SetTime(settings.GetIsRandom() ? Utils.GetRandomInt(settings.GetMinTime(), settings.GetMaxTime()) : settings.GetMaxTime());
        // With the random setting, the clock shows random digits instead of the time left.
        clock.SetDisplayType(settings.GetIsRandom() ? Clock.displayType.randomized : Clock.displayType.normal);
        pointRows = new ArrayList<PointsRow>();
        scoreRows = new ArrayList<PointDetailedRow>();
        // Each player starts with a row at 0 points.
        for (Player player : game.GetPlayers()) {
            pointRows.add(new PointsRow(player, 0, this));
        }
        undoButton = (ImageButton)this.findViewById(R.id.pointsUndo);
        undoButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_undo),
                Utils.convertMode.normal));
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PointsGame gameP = (PointsGame)GamesManager.Instance().GetCurrentGame();
                // Undoes only when there is history, then rebuilds both lists from the game's
                // state.
                if (gameP.commands.Size() > 0) {
                    gameP.commands.Undo();
                    updateList();
                    UpdateScores();
                }
            }
        });
        updateList();
        initSounds();
    }

    private void initSounds() {
        beepSound = MediaPlayer.create(CountdownGameActivity.this, R.raw.beep);
    }

    /**
     * Frees the beep sound, the clock's players and its timer; onBackPressed also calls this
     * directly. The clock creates its sounds again on next use.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (beepSound != null) {
            beepSound.release();
            beepSound = null;
        }
        if (clock != null) {
            clock.Release();
            clock.End();
        }
    }

    /**
     * Builds a new adapter over pointRows and sets it, so the list redraws every row.
     */
    private void updateList() {
        pointsAdapter = new PointsRowAdapter(this, R.layout.player_points_row_score, pointRows);
        pointsList.setAdapter(pointsAdapter);
    }

    @Override
    public void onBackPressed() {
        // A custom quit dialog lets the player save under an editable name; unticking the box
        // disables the name field.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_quit);
        dialog.setTitle(getResources().getString(R.string.leave_game));
        TextView title = (TextView)dialog.findViewById(R.id.quitDialogTitle);
        title.setText(getResources().getString(R.string.leave_game));
        final EditText saveName = (EditText)dialog.findViewById(R.id.quitDialogSaveName);
        saveName.setText(GamesManager.Instance().GetGameName(this.getApplicationContext(), game.GetType()));
        final CheckBox saveCheckBox = (CheckBox)dialog.findViewById(R.id.quitDialogSave);
        saveCheckBox.setChecked(true);
        saveCheckBox.setText(getResources().getString(R.string.do_save_game));
        saveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveName.setEnabled(isChecked);
            }
        });
        Button quitButton = (Button)dialog.findViewById(R.id.quitDialogOK);
        quitButton.setText(getResources().getString(R.string.yes));
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // onStop is called directly so the sounds and the clock timer are released before
                // saving and finishing.
                onStop();
                // The game is saved only when the box is ticked; an unticked box counts as not
                // saved and shows no message.
                boolean saveSuccess = saveCheckBox.isChecked() ? game.Save(saveName.getText().toString()) : false;
                if (saveSuccess) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.game_saved), Toast.LENGTH_SHORT).show();
                }
                // An ad is shown only when Utils allows it and one has finished loading; otherwise
                // the screen just closes.
                if (Utils.showAd()) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
                CountdownGameActivity.this.finish();
            }
        });
        Button cancelButton = (Button)dialog.findViewById(R.id.quitDialogCancel);
        cancelButton.setText(getResources().getString(R.string.no));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void UpdateScores() {
        // Rebuilds the score rows from game.Scores on every call, so a changed scorer appears
        // after this call.
        scoreRows.clear();
        PointsGame game = (PointsGame)GamesManager.Instance().GetCurrentGame();
        for (final PointsGame.ScoreDetail scoreDetail : game.Scores) {
            scoreRows.add(new PointDetailedRow(scoreDetail.time, scoreDetail.player, scoreDetail.scorer, scoreDetail.player.IsTeam(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only team scores open a picker; a tap on a single player's row does
                            // nothing.
                            if (scoreDetail.player.IsTeam()) {
                                AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(CountdownGameActivity.this);
                                alert.setTitle(getResources().getString(R.string.select_player));

                                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(CountdownGameActivity.this, android.R.layout.select_dialog_singlechoice);
                                for(TeamMember member : scoreDetail.player.GetTeamMembers()) {
                                    // Labels look like "7. Name", and the chosen label string
                                    // itself is stored as the scorer.
                                    arrayAdapter.add(member.GetNumber() + ". " + member.GetName());
                                }

                                alert.setNegativeButton(getResources().getString(R.string.discard), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                alert.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String strName = arrayAdapter.getItem(which);
                                        scoreDetail.scorer = strName;
                                        dialog.dismiss();
                                        UpdateScores();
                                    }
                                });

                                // The dialog cannot be cancelled, so only the negative button or a
                                // choice closes it.
                                alert.setCancelable(false);
                                alert.show();
                            }
                        }
                    }));
        }
        // A new adapter is set so the list shows the rebuilt rows.
        scoresAdapter = new PointDetailedRowAdapter(this, R.layout.point_detailed_row, scoreRows);
        scoresList.setAdapter(scoresAdapter);
    }
}
