/*
 * Lets the user turn sound on or off and stores the choice when OK is pressed. The starting value
 * comes from the current game's settings when a game exists, and otherwise from the shared IO
 * object. OK writes back to the same place, while cancel finishes without storing anything. Until
 * OK is pressed, toggling changes only the local soundOn and the icon.
 */
package com.dorbedor.player123;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

public class SettingsActivity extends AppCompatActivity {

    ImageButton soundButton;
    boolean soundOn;

    ImageButton okButton;
    ImageButton cancelButton;

    /**
     * Read once when the activity object is constructed, before onCreate runs ReinitIO; a game
     * that becomes current after that is not seen here.
     */
    final Game currentGame = GamesManager.Instance().GetCurrentGame();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        GamesManager.Instance().ReinitIO(this.getApplicationContext());

        if (currentGame != null) {
            soundOn = currentGame.Settings.GetIsSound();
        }
        else {
            soundOn = GamesManager.Instance().GetIO().GetIsSound();
        }

        soundButton = (ImageButton) findViewById(R.id.settingsIsSound);
        soundButton.setBackground(Utils.Convert(getResources().getDrawable(soundOn ? R.drawable.ic_volume_up : R.drawable.ic_volume_off), Utils.convertMode.normal));
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the local copy flips; nothing is stored if the user leaves with cancel or
                // back.
                soundOn = !soundOn;
                soundButton.setBackground(Utils.Convert(getResources().getDrawable(soundOn ? R.drawable.ic_volume_up : R.drawable.ic_volume_off), Utils.convertMode.normal));
            }
        });

        okButton = (ImageButton)findViewById(R.id.settingsOK);
        okButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_check), Utils.convertMode.normal));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // store the sound setting in the current game, or in the IO when there is none
                if (currentGame != null) {
                    currentGame.Settings.SetIsSound(soundOn);
                }
                else {
                    GamesManager.Instance().GetIO().SetIsSound(soundOn);
                }

                finish();
            }
        });

        cancelButton = (ImageButton)findViewById(R.id.settingsCancel);
        cancelButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_back), Utils.convertMode.normal));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without writing soundOn anywhere, so any toggles are discarded.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
