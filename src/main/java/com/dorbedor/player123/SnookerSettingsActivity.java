/*
 * Screen for editing snooker settings: red count, best-of frames and sound. The buttons change
 * working copies held in fields, and the labels are refreshed from them. OK writes all three to
 * the current game's SnookerGameSettings and closes. Cancel closes without writing.
 */
package com.dorbedor.player123;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class SnookerSettingsActivity extends AppCompatActivity {

    ImageButton soundButton;
    ImageButton redCueButton;
    ImageButton redCuesPlusButton;
    ImageButton redCuesMinusButton;
    TextView redCuesCountText;
    ImageButton okButton;
    ImageButton cancelButton;
    ImageButton bestOfButton;
    ImageButton bestOfMinusButton;
    TextView bestOfCountText;
    ImageButton bestOfPlusButton;
    boolean isSound;
    int redCuesCountIdx;
    int bestOfFrames;
    /**
     * Both are taken when the activity object is built, before onCreate. The current game must
     * already be a SnookerGame.
     */
    final SnookerGame game = (SnookerGame)GamesManager.Instance().GetCurrentGame();
    final SnookerGameSettings gameSettings = (SnookerGameSettings)game.Settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snooker_settings);

        // The IO is reinitialised before the settings are read below, so those reads go through
        // it.
        GamesManager.Instance().ReinitIO(getApplicationContext());

        redCueButton = (ImageButton)findViewById(R.id.snookerSettingsRedCue);
        redCuesMinusButton = (ImageButton)findViewById(R.id.snookerSettingsRedCuesMinus);
        redCuesPlusButton = (ImageButton)findViewById(R.id.snookerSettingsRedCuesPlus);
        redCuesCountText = (TextView)findViewById(R.id.snookerSettingsRedCuesCount);
        bestOfButton = (ImageButton)findViewById(R.id.snookerSettingsBO);
        bestOfMinusButton = (ImageButton)findViewById(R.id.snookerSettingsBOMinus);
        bestOfCountText = (TextView)findViewById(R.id.snookerSettingsBOCount);
        bestOfPlusButton = (ImageButton)findViewById(R.id.snookerSettingsBOPlus);

        redCuesMinusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_remove_circle_outline), Utils.convertMode.normal));
        redCuesPlusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_add_circle_outline), Utils.convertMode.normal));
        redCueButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_cueball), Color.RED));
        redCueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.points_for_loss), Toast.LENGTH_LONG).show();
            }
        });

        // This is the list index, not the number of reds. The label shows the count the index maps
        // to.
        redCuesCountIdx = gameSettings.GetRedCuesCountIdx();
        updateRedCuesCount();

        redCuesMinusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Minus and plus clamp the index to 0 through GetMaxRedsAllowedIdx(), so the label
                // always shows an entry from the list.
                if (redCuesCountIdx > 0)
                    redCuesCountIdx --;
                updateRedCuesCount();
            }
        });
        redCuesPlusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (redCuesCountIdx < gameSettings.GetMaxRedsAllowedIdx())
                    redCuesCountIdx ++;
                 updateRedCuesCount();
            }
        });

        bestOfMinusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_remove_circle_outline), Utils.convertMode.normal));
        bestOfPlusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_add_circle_outline), Utils.convertMode.normal));

        bestOfButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_trophy), Utils.convertMode.normal));
        bestOfButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.bof), bestOfFrames), Toast.LENGTH_LONG).show();
            }
        });
        bestOfFrames = gameSettings.GetBestOfFrames();
        updateFramesCount();

        bestOfMinusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Steps by 2 keep an odd count odd. From 3, minus gives 1, and at 1 it stays 1.
                if (bestOfFrames > 1)
                    bestOfFrames -= 2;
                updateFramesCount();
            }
        });
        bestOfPlusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Plus has no upper limit.
                bestOfFrames += 2;
                updateFramesCount();
            }
        });

        // The sound flag only changes the icon here until OK saves it.
        isSound = gameSettings.GetIsSound();
        soundButton = (ImageButton)findViewById(R.id.snookerSettingsIsSound);
        soundButton.setBackground(Utils.Convert(
                getResources().getDrawable(isSound ? R.drawable.ic_volume_up : R.drawable.ic_volume_off),
                Utils.convertMode.normal));
        soundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                 isSound = !isSound;
                soundButton.setBackground(
                        Utils.Convert(
                                getResources().getDrawable(isSound ? R.drawable.ic_volume_up : R.drawable.ic_volume_off),
                                Utils.convertMode.normal));

            }
        });

        okButton = (ImageButton)findViewById(R.id.snookerSettingsOK);
        okButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_check), Utils.convertMode.normal));
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Settings are written only here. The settings setters persist through IO when IO
                // is available.
                gameSettings.SetIsSound(isSound);
                gameSettings.SetRedCuesCountIdx(redCuesCountIdx);
                gameSettings.SetBestOfFrames(bestOfFrames);
                finish();
            }
        });

        cancelButton = (ImageButton)findViewById(R.id.snookerSettingsCancel);
        cancelButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_back), Utils.convertMode.normal));
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Nothing is saved.
                setResult(RESULT_CANCELED);
                SnookerSettingsActivity.this.finish();
            }
        });
    }

    /**
     * Shows the red count for the working index, not the index itself.
     */
    private void updateRedCuesCount() { redCuesCountText.setText("" + gameSettings.GetRedsCount(redCuesCountIdx)); }

    private void updateFramesCount() { bestOfCountText.setText("" + bestOfFrames); }
}
