/*
 * Lets the user edit the mini cup points for a win, a draw and a loss, and toggle sound for the
 * current game. The counters live only as text in their TextViews: the plus and minus buttons
 * parse that text, change it and write it back. Nothing is stored until OK, which writes the sound
 * flag and all three values to the game's MiniCupGameSettings and finishes. Cancel finishes with
 * RESULT_CANCELED and writes nothing.
 */
package com.dorbedor.player123;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class MiniCupGameSettingsActivity extends AppCompatActivity {

    ImageButton winMinusButton;
    ImageButton winPlusButton;
    ImageButton drawMinusButton;
    ImageButton drawPlusButton;
    ImageButton lossMinusButton;
    ImageButton lossPlusButton;
    TextView winPointsView;
    TextView drawPointsView;
    TextView lossPointsView;
    ImageButton winsImage;
    ImageButton drawsImage;
    ImageButton losesImage;
    ImageButton soundButton;
    ImageButton okButton;
    ImageButton cancelButton;

    /**
     * Filled only when OK is pressed, from the text of the three counters.
     */
    int winPoints;
    int drawPoints;
    int lossPoints;

    /**
     * Local copy of the sound flag, toggled by the sound button and written back only on OK.
     */
    boolean soundEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_cup_game_settings);

        winMinusButton = (ImageButton)findViewById(R.id.miniCupSettingsWinPointsMinus);
        winPlusButton = (ImageButton)findViewById(R.id.miniCupSettingsWinPointsPlus);
        drawMinusButton = (ImageButton)findViewById(R.id.miniCupSettingsDrawPointsMinus);
        drawPlusButton = (ImageButton)findViewById(R.id.miniCupSettingsDrawPointsPlus);
        lossMinusButton = (ImageButton)findViewById(R.id.miniCupSettingsLossPointsMinus);
        lossPlusButton = (ImageButton)findViewById(R.id.miniCupSettingsLossPointsPlus);
        winPointsView = (TextView)findViewById(R.id.miniCupSettingsWinPoints);
        drawPointsView = (TextView)findViewById(R.id.miniCupSettingsDrawPoints);
        lossPointsView = (TextView)findViewById(R.id.miniCupSettingsLossPoints);

        final MiniCupGame game = (MiniCupGame)GamesManager.Instance().GetCurrentGame();
        // The cast expects the current game's settings to be MiniCupGameSettings; OK later writes
        // to this same object.
        final MiniCupGameSettings settings = (MiniCupGameSettings)game.Settings;

        // Each getter re-reads the stored value, so the counters start from what was last saved
        // (3, 1 and 0 by default).
        winPointsView.setText(""+settings.GetPointsForWin());
        drawPointsView.setText(""+settings.GetPointsForDraw());
        lossPointsView.setText(""+settings.GetPointsForLoss());

        winMinusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_remove_circle_outline), Utils.convertMode.normal));
        winPlusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_add_circle_outline), Utils.convertMode.normal));
        drawMinusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_remove_circle_outline), Utils.convertMode.normal));
        drawPlusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_add_circle_outline), Utils.convertMode.normal));
        lossMinusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_remove_circle_outline), Utils.convertMode.normal));
        lossPlusButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_add_circle_outline), Utils.convertMode.normal));

        winsImage = (ImageButton)findViewById(R.id.miniCupWinsImage);
        drawsImage = (ImageButton)findViewById(R.id.miniCupDrawsImage);
        losesImage = (ImageButton)findViewById(R.id.miniCupLosesImage);

        winsImage.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_thumb_up), Utils.convertMode.normal));
        drawsImage.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_drag_handle), Utils.convertMode.normal));
        losesImage.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_thumb_down), Utils.convertMode.normal));

        // The three icon buttons only show a toast naming the points they stand for; they change
        // no values.
        winsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.points_for_win), Toast.LENGTH_LONG).show();
            }
        });
        drawsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.points_for_draw), Toast.LENGTH_LONG).show();
            }
        });
        losesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.points_for_loss), Toast.LENGTH_LONG).show();
            }
        });

        winMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The counter round-trips through its text. Lowering never goes below 0: from 0, 0
                // - 1 = -1 is clamped back to 0.
                int points = Integer.parseInt(winPointsView.getText().toString());
                points--;
                points = points < 0 ? 0 : points;
                winPointsView.setText(""+points);
            }
        });

        winPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int points = Integer.parseInt(winPointsView.getText().toString());
                // Raising has no upper limit: 3 becomes 4, then 5, and so on.
                points++;
                winPointsView.setText(""+points);
            }
        });

        drawMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Same clamp-at-zero rule as the win counter.
                int points = Integer.parseInt(drawPointsView.getText().toString());
                points--;
                points = points < 0 ? 0 : points;
                drawPointsView.setText(""+points);
            }
        });

        drawPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Same unbounded increment as the win counter.
                int points = Integer.parseInt(drawPointsView.getText().toString());
                points++;
                drawPointsView.setText(""+points);
            }
        });

        lossMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Same clamp-at-zero rule as the win counter.
                int points = Integer.parseInt(lossPointsView.getText().toString());
                points--;
                points = points < 0 ? 0 : points;
                lossPointsView.setText(""+points);
            }
        });

        lossPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Same unbounded increment as the win counter.
                int points = Integer.parseInt(lossPointsView.getText().toString());
                points++;
                lossPointsView.setText(""+points);
            }
        });

        // Starts from the game's current sound setting; from here on the icon follows the local
        // flag, not the stored one.
        soundEnabled = game.Settings.GetIsSound();
        soundButton = (ImageButton)findViewById(R.id.miniCupSettingsIsSound);
        soundButton.setBackground(Utils.Convert(getResources().getDrawable(soundEnabled ? R.drawable.ic_volume_up : R.drawable.ic_volume_off), Utils.convertMode.normal));
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundEnabled = !soundEnabled;
                soundButton.setBackground(Utils.Convert(getResources().getDrawable(soundEnabled ? R.drawable.ic_volume_up : R.drawable.ic_volume_off), Utils.convertMode.normal));
            }
        });

        okButton = (ImageButton)findViewById(R.id.miniCupSettingsOK);
        okButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_check), Utils.convertMode.normal));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Sound is written first. Each counter is then parsed from its text and passed to
                // the settings setters, which update the cached values and store them.
                settings.SetIsSound(soundEnabled);

                winPoints = Integer.parseInt(winPointsView.getText().toString());
                drawPoints = Integer.parseInt(drawPointsView.getText().toString());
                lossPoints = Integer.parseInt(lossPointsView.getText().toString());

                settings.SetPointsForWin(winPoints);
                settings.SetPointsForDraw(drawPoints);
                settings.SetPointsForLoss(lossPoints);

                // Closes the screen once all values have been stored.
                finish();
            }
        });

        cancelButton = (ImageButton)findViewById(R.id.miniCupSettingsCancel);
        cancelButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_back), Utils.convertMode.normal));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Leaves every stored setting unchanged, so edits made on this screen are
                // discarded.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
