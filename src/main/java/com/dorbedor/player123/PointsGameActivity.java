/*
 * Runs a score-keeping match screen. Each tap on a player's name adds a point stamped with the
 * clock time, a second list shows every scoring event, and the undo button rolls back the current
 * game. The "forresult" extra picks the mode. Without it, the screen scores the players of the
 * game already current in GamesManager. With it, the screen starts a fresh points game for the
 * player ids in the intent and, on leaving, hands each player's points and the event list back to
 * the caller. In both modes onCreate stores the game that was current at start, and leave makes it
 * current again before finishing.
 */
package com.dorbedor.player123;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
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

/**
 * PointsGameActivity.java:
 * Pantalla principal de las partidas de puntaje.
 */
public class PointsGameActivity extends AppCompatActivity {
    // Elementos principales.
    Game game;
    /**
     * Rebuilt by updateList, because the adapter copies pointsRows into an array when it is
     * created and does not see later changes to the list.
     */
    PointsRowAdapter pointsAdapter;
    /**
     * One row per player, filled once in onCreate; the numbers shown are read back from the
     * current game, not from these rows.
     */
    ArrayList<PointsRow> pointsRows;
    PointDetailedRowAdapter detailedAdapter;
    /**
     * Cleared and refilled by UpdateScores from the game's Scores, one row per scoring event;
     * leave reads it to build the score_N extras.
     */
    ArrayList<PointDetailedRow> detailedRows;
    Clock clock;
    ListView pointsList;
    ListView scoresList;
    ImageButton clockResetButton, backButton, extensionButton, undoButton;
    TextView titleView;
    TextView clockView;
    /**
     * True when the caller set the "forresult" extra; it decides whether a new points game is
     * created and whether saving is offered on leaving.
     */
    boolean isForResult;
    private InterstitialAd mInterstitialAd;
    /**
     * Null after onStop until initSounds runs again; the clock reset handler recreates it on
     * demand.
     */
    MediaPlayer soundPlayer;

    /**
     * Configurar el anuncio interstitial.
     */
    void setupInterstitialAd() {
        // The first ad request starts here, and onAdClosed requests another, so a later exit can
        // find one loaded.
        this.mInterstitialAd = new InterstitialAd(this);
        this.mInterstitialAd.setAdUnitId(Utils.Ad());
        this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        this.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_points_game);

        // Preparar el anuncio.
        setupInterstitialAd();

        // Reiniciar la E/S del administrador de juegos.
        GamesManager.Instance().ReinitIO(this.getApplicationContext());
        // Both lists must exist before the player rows and the event list are built below.
        this.pointsRows = new ArrayList<>();
        this.detailedRows = new ArrayList<>();

        // Configurar la lista de puntajes.
        pointsList = (ListView) this.findViewById(R.id.pointsList);
        scoresList = (ListView) this.findViewById(R.id.pointsScores);

        // Configurar el título y el reloj.
        this.titleView = (TextView) this.findViewById(R.id.scoreTitle);
        Utils.StayAwake(this.titleView);
        this.titleView.setText(this.getResources().getString(R.string.score));
        this.clockView = (TextView) this.findViewById(R.id.scoreClock);
        this.clockResetButton = (ImageButton) this.findViewById(R.id.scoreClockReset);
        this.clockResetButton.setBackground(Utils.Convert(this.getResources().getDrawable(R.drawable.ic_timer), Utils.convertMode.normal));
        this.clockResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the clock plays a beep, or vibrates when sound is off in the game
                // settings. A running clock is not reset, since SetTime leaves its timer running.
                if (clock.IsFinished() || clock.IsStopped())
                    PointsGameActivity.this.clock.SetTime(0, 0, 0, 0);
                if (game.Settings.GetIsSound()) {
                    if (soundPlayer == null)
                        initSounds();
                    soundPlayer.start();
                } else
                    Utils.Vibrate(PointsGameActivity.this.getApplicationContext());
            }
        });
        this.clock = new Clock(this, this.clockView, false, true);

        Intent intent = getIntent();
        isForResult = intent.getBooleanExtra("forresult", false);
        this.extensionButton = (ImageButton) this.findViewById(R.id.pointsExtention);
        this.backButton = (ImageButton) this.findViewById(R.id.pointsBack);

        // Taken before any NewGame call. In result mode this is the game that was current when the
        // screen opened; players are looked up in it, and leave restores it.
        this.game = GamesManager.Instance().GetCurrentGame();
        if (!isForResult) {
            // Ocultar botones de extensión.
            this.extensionButton.setVisibility(View.INVISIBLE);
            this.backButton.setVisibility(View.INVISIBLE);
            // Obtener la lista de jugadores del juego actual.
            for (Player p : game.GetPlayers())
                this.pointsRows.add(new PointsRow(p, 0, this));
        } else {
            // Example: playerscount 2 with player1 = 4 and player2 = 9 adds the players with ids 4
            // and 9, in that order; a missing playerN extra is passed to GetPlayer as 0.
            int count = intent.getIntExtra("playerscount", 0);
            // Iniciar un juego con puntaje y agregar los jugadores obtenidos.
            GamesManager.Instance().NewGame(GamesManager.GameType.pointsgame);
            PointsGame pg = (PointsGame) GamesManager.Instance().GetCurrentGame();
            Player p; int id;
            for (int i = 1; i <= count; i++) {
                id = intent.getIntExtra("player" + i, 0);
                // The player object comes from the earlier game and is then added to pg.
                p = game.GetPlayer(id);
                pg.AddPlayer(p);
                // Agregar el jugador a la lista.
                this.pointsRows.add(new PointsRow(p, 0, this));
            }
            // Iniciar el juego con puntaje.
            pg.PrepareGame();
            // Configurar los botones adicionales.
            this.extensionButton.setBackground(Utils.Convert(this.getResources().getDrawable(R.drawable.ic_check), Utils.convertMode.normal));
            this.extensionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Check button: leave and return the scores to the caller.
                    leave(true);
                }
            });
            this.backButton.setBackground(Utils.Convert(this.getResources().getDrawable(R.drawable.ic_arrow_back), Utils.convertMode.normal));
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back arrow: leave without results, so the caller gets RESULT_CANCELED.
                    leave(false);
                }
            });
        }
        this.undoButton = (ImageButton) this.findViewById(R.id.pointsUndo);
        this.undoButton.setBackground(Utils.Convert(this.getResources().getDrawable(R.drawable.ic_undo), Utils.convertMode.normal));
        this.undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo acts on whatever game is current; both lists are then rebuilt so the point
                // buttons and the event list show the restored totals.
                PointsGame pg = (PointsGame) GamesManager.Instance().GetCurrentGame();
                pg.Undo();
                updateList();
                UpdateScores();
            }
        });
        // Actualizar la lista.
        this.updateList();

        // Preparar el reproductor de sonidos.
        initSounds();
    }

    /**
     * Called from onCreate and again from the reset button when onStop has released the player.
     */
    private void initSounds() {
        this.soundPlayer = MediaPlayer.create(PointsGameActivity.this, R.raw.beep);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.soundPlayer != null) {
            this.soundPlayer.release();
            this.soundPlayer = null;
        }
        if (this.clock != null) this.clock.Release();
    }

    @Override
    public void onBackPressed() {
        // System back opens the same confirmation dialog as the back arrow, returning no results.
        leave(false);
    }

    /**
     * Salir del juego de puntajes, preguntar si desea guardar la partida.
     */
    private void leave(final boolean saveResults) {
        // Nothing changes unless OK is pressed; Cancel only dismisses the dialog.
        final PointsGame pg = (PointsGame) GamesManager.Instance().GetCurrentGame();
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_quit);
        dialog.setTitle(this.getResources().getString(R.string.leave_game));
        // Configurar título del diálogo.
        ((TextView) dialog.findViewById(R.id.quitDialogTitle)).setText(this.getResources().getString(R.string.leave_game));
        // Configurar nombre para guardar.
        final EditText nameField = (EditText) dialog.findViewById(R.id.quitDialogSaveName);
        // The default save name is derived from the game type.
        nameField.setText(GamesManager.Instance().GetGameName(this.getApplicationContext(), pg.GetType()));
        // Configurar si desea guardar o no el juego.
        final CheckBox saveCheckBox = (CheckBox) dialog.findViewById(R.id.quitDialogSave);
        saveCheckBox.setChecked(true);
        saveCheckBox.setText(this.getResources().getString(R.string.do_save_game));
        // Actualizar el nombre para guardar.
        saveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The name field follows the checkbox, so no name can be edited while saving is
                // off.
                nameField.setEnabled(isChecked);
            }
        });
        // In result mode, or when returning results, saving is unchecked and hidden, so OK never
        // calls Save there. Saving is offered only on a back exit from a standalone game.
        if (saveResults || isForResult) {
            // Ocultar nombre e indicador de guardar.
            nameField.setVisibility(View.INVISIBLE);
            saveCheckBox.setChecked(false);
            saveCheckBox.setVisibility(View.INVISIBLE);
        }
        // Configurar botón de aceptar.
        Button ok = (Button) dialog.findViewById(R.id.quitDialogOK);
        ok.setText(getResources().getString(R.string.yes));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps on OK run in this order: optional save, the result for the caller,
                // restoring the previous game, ending the clock, an optional ad, then finishing.
                dialog.dismiss();
                if (saveCheckBox.isChecked()) {
                    // Guardar partida.
                    if (pg.Save(nameField.getText().toString()))
                        // Avisar que se guardo el juego.
                        Toast.makeText(PointsGameActivity.this.getApplicationContext(), PointsGameActivity.this.getResources().getString(R.string.game_saved), Toast.LENGTH_SHORT).show();
                }

                if (saveResults) {
                    // Devolver los resultados.
                    Intent data = new Intent();
                    // Each player's score goes under "player_<id>", taken from the game, so an
                    // undo counts too.
                    for (PointsRow row : pointsRows)
                        data.putExtra("player_" + row.player.GetId(), pg.GetPoints(row.player.GetId()));
                    // Example: three scoring events give scorecount 3 and extras score_1 to
                    // score_3 in event order, since i starts at 1.
                    data.putExtra("scorecount", detailedRows.size());
                    int i = 1;
                    for (PointDetailedRow row : detailedRows) {
                        String name = row.player.GetName();
                        // When a team member was picked for the event, the member's "number. name"
                        // label is appended in parentheses after the player name.
                        if (row.scorer != null && row.scorer != "") {
                            name += " (" + row.scorer + ")";
                        }
                        data.putExtra("score_" + i, Utils.SecondsToTime(row.time) + " : " + name);
                        i++;
                    }
                    PointsGameActivity.this.setResult(Activity.RESULT_OK, data);
                } else
                    PointsGameActivity.this.setResult(Activity.RESULT_CANCELED);
                // Volver a seleccionar el juego actual (el anterior).
                GamesManager.Instance().SetCurrentGame(PointsGameActivity.this.game);
                if (PointsGameActivity.this.clock != null) PointsGameActivity.this.clock.End();
                if (Utils.showAd() && mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
                // super.onBackPressed finishes the activity directly; calling this class's
                // onBackPressed would open the dialog again.
                PointsGameActivity.super.onBackPressed();
            }
        });
        // Configurar botón de cancelar.
        Button cancel = (Button) dialog.findViewById(R.id.quitDialogCancel);
        cancel.setText(getResources().getString(R.string.no));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Mostrar dialog.
        dialog.show();
    }

    /**
     * Actualizar la lista de puntajes con el juego actual.
     */
    private void updateList() {
        // A fresh adapter is needed each time because PointsRowAdapter copies the list into an
        // array when built; the point counts themselves are read from the current game as rows are
        // drawn.
        this.pointsAdapter = new PointsRowAdapter(
                this,
                R.layout.player_points_row_score,
                this.pointsRows);
        this.pointsList.setAdapter(this.pointsAdapter);
    }

    /**
     * Actualizar la lista de puntuaciones.
     */
    public void UpdateScores() {
        // Rebuilds the event list from scratch on each call, so a changed scorer or an undo shows
        // without patching rows. It runs after each point added through the name buttons, after
        // undo and after a scorer is picked.
        this.detailedRows.clear();
        PointsGame game = (PointsGame) GamesManager.Instance().GetCurrentGame();
        for (final PointsGame.ScoreDetail detail : game.Scores) {
            // Each row's listener captures its own ScoreDetail, so picking a scorer edits that
            // event object inside the game's Scores.
            this.detailedRows.add(new PointDetailedRow(detail.time, detail.player, detail.scorer, detail.player.IsTeam(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only team events react to a tap; for a single player the listener does
                    // nothing.
                    if (detail.player.IsTeam()) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(PointsGameActivity.this);
                        builder.setTitle(PointsGameActivity.this.getResources().getString(R.string.select_player));
                        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(PointsGameActivity.this, android.R.layout.select_dialog_singlechoice);
                        // Position 0 is the discard entry, so member entries start at position 1.
                        adapter.add(getApplicationContext().getString(R.string.discard));
                        for (TeamMember member : detail.player.GetTeamMembers())
                            adapter.add(member.GetNumber() + ". " + member.GetName());
                        builder.setNegativeButton(PointsGameActivity.this.getResources().getString(R.string.discard), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String item = adapter.getItem(which);
                                // Example: with the discard entry plus two members, which = 2
                                // stores the second member's "number. name" text, while which = 0
                                // clears the scorer to an empty string.
                                if (which != 0)
                                    detail.scorer = item;
                                else
                                    detail.scorer = "";
                                dialog.dismiss();
                                UpdateScores();
                            }
                        });
                        // Not cancelable, so the dialog closes only through a pick or the negative
                        // button. The negative button leaves the scorer unchanged, unlike the
                        // discard entry at position 0, which clears it.
                        builder.setCancelable(false);
                        builder.show();
                    }
                }
            }));
        }
        this.detailedAdapter = new PointDetailedRowAdapter(
                this,
                R.layout.point_detailed_row,
                this.detailedRows);
        this.scoresList.setAdapter(this.detailedAdapter);
    }
}
