/*
 * Runs a dice-rolling screen for up to five dice. The player rolls up to three times, taps dice
 * between rolls to keep them, can sort them by value, and confirms to send the values back to the
 * caller. The roll listener draws new values for every unfrozen Dice, and each Dice wraps one
 * ImageButton and redraws its own face. UpdateControls then refreshes the roll counter and all
 * faces. rollCount and confirmPending are shared by the roll, OK, sort and dice listeners, and the
 * result goes back as int extras named dice0, dice1 and so on.
 */
package com.dorbedor.player123;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

public class RollTheDicesActivity extends AppCompatActivity {
    /**
     * Read from the dicescount extra with a default of 5; it must not exceed the five dice buttons
     * collected in onCreate, since init takes one button per die.
     */
    int diceCount; // how many dice the current game uses
    /**
     * Goes from 0 up to 3; at 3 the roll button stops rolling and a single OK press returns the
     * result.
     */
    int rollCount; // how many times the dice have been rolled already
    boolean rollHintShown; // whether the "press to keep" hint was already shown
    boolean confirmPending; // first time clicking OK won't leave, second time will

    ImageButton rollButton;
    ImageButton sortButton;
    ImageButton closeButton;
    ImageButton okButton;

    ArrayList<ImageButton> diceButtons;
    /**
     * One Dice per active button, in display order; SortDices replaces the whole list with new
     * Dice objects.
     */
    ArrayList<Dice> dices;

    TextView rollCountText;

    MediaPlayer rollSound;

    /**
     * Guards init so the visibility of the buttons and the dice list are built only once per
     * activity instance.
     */
    private boolean isInitialized = false;

    private View.OnClickListener rollOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Three rolls are allowed; a further click stops the pulsing animation instead of
            // drawing new values.
            if (rollCount < 3) {
                // throw the dice
                Random rnd = new Random();

                for (int i = 0; i < diceCount; i++) {
                    // draw dice values
                    int number = rnd.nextInt(6);
                    dices.get(i).SetNumber(number);
                }

                rollCount++;

                // onStop releases the player and sets it to null, so it is created again here when
                // the user returns to the screen.
                if (rollSound == null) {
                    initSounds();
                }
                rollSound.start();
            }
            else {
                // player finished rolling
                rollButton.clearAnimation();
                confirmPending = true;
            }
            UpdateControls();
            // Sorting needs every die to hold a value, so the sort button is only enabled once the
            // first roll has been made.
            sortButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_loop), Utils.convertMode.normal));
            sortButton.setEnabled(true);

            if (!rollHintShown) {
                rollHintShown = true;
                // hint to the user that a dice can be pressed to keep it
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_to_keep), Toast.LENGTH_SHORT).show();
            }

            // rollCount is now at least 1, so this enables OK.
            updateOK();
            confirmPending = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roll_the_dices);

        GamesManager.Instance().ReinitIO(this.getApplicationContext());

        diceCount = getIntent().getIntExtra("dicescount", 5);
        rollHintShown = false;

        confirmPending = false;

        rollButton = (ImageButton) findViewById(R.id.roller);
        rollButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.dices), Utils.convertMode.normal));
        rollButton.setOnClickListener(rollOnClickListener);

        // Pulses the roll button between 95% and full size around its centre, one second each way,
        // reversing forever until rolling is finished.
        Animation animation = new ScaleAnimation(
                0.95f, 1f, // start and end values for the X axis scaling
                0.95f, 1f, // start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f // pivot point of Y scaling
        );
        animation.setInterpolator(new LinearInterpolator() );
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.REVERSE);

        rollButton.startAnimation(animation);

        rollCountText = (TextView)findViewById(R.id.diceRollCount);

        sortButton = (ImageButton)findViewById(R.id.dicesSort);
        sortButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_loop), Utils.convertMode.grayedOut));
        sortButton.setEnabled(false);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortDices();
            }
        });

        okButton = (ImageButton) findViewById(R.id.dicesOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After three rolls one press is enough; otherwise the first press only arms
                // confirmPending, and a second press returns only if no roll, sort or freeze tap
                // has cleared it in between.
                if (confirmPending || rollCount >= 3) {
                    Intent result = new Intent();
                    for (int i = 0; i < dices.size(); i++) {
                        // Values go back as 0 to 5, one below the face shown; for example, if the
                        // third die shows 4, the extra dice2 holds 3.
                        String extraName = "dice" + i;
                        int value = dices.get(i).GetNumber();
                        result.putExtra(extraName, value);
                    }
                    setResult(RESULT_OK, result);
                    finish();
                }
                else {
                    confirmPending = true;
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_again_to_confirm), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // OK starts disabled and grayed out because rollCount is still 0.
        updateOK();

        closeButton = (ImageButton)findViewById(R.id.dicesClose);
        closeButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_back), Utils.convertMode.normal));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        diceButtons = new ArrayList<>();
        diceButtons.add((ImageButton)findViewById(R.id.diceRoll0));
        diceButtons.add((ImageButton)findViewById(R.id.diceRoll1));
        diceButtons.add((ImageButton)findViewById(R.id.diceRoll2));
        diceButtons.add((ImageButton)findViewById(R.id.diceRoll3));
        diceButtons.add((ImageButton)findViewById(R.id.diceRoll4));

        // init needs diceButtons filled first, because it builds one Dice for each visible button.
        init();
        initSounds();
    }

    private void initSounds() {
        rollSound = MediaPlayer.create(this, R.raw.rollingdice);
    }

    private void updateOK() {
        if (rollCount == 0) {
            okButton.setEnabled(false);
            okButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_check), Utils.convertMode.grayedOut));
        }
        else {
            okButton.setEnabled(true);
            okButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_check), Utils.convertMode.normal));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (rollSound != null) {
            rollSound.release();
            rollSound = null;
        }
    }

    private void init() {
        if (!isInitialized) {
            // make sure this is only done once
            isInitialized = true;

            rollCount = 0;

            int pos = 0;
            for(ImageButton diceButton : diceButtons) {
                // INVISIBLE rather than GONE keeps the space of the unused buttons, so the layout
                // does not shift; with diceCount 3, buttons 3 and 4 are hidden.
                diceButton.setVisibility(pos < diceCount ? View.VISIBLE : View.INVISIBLE);
                pos++;
            }

            dices = new ArrayList<>();
            for(int i = 0; i < diceCount; i++) {
                Dice dice = new Dice(diceButtons.get(i));
                dices.add(dice);
            }
        }
    }

    private void UpdateControls() {
        rollCountText.setText(getString(R.string.roll) + " " + rollCount);

        for(Dice dice: dices) {
            dice.Redraw();
        }
    }

    /**
     * Scans the values 0 to 5 in turn, takes the matching dice in their current order, and binds
     * them to the buttons from the left. For example, the values 4,1,4,0,2 become 0,1,2,4,4. The
     * frozen flag moves with its value, not with the button. A die still at -1 would match no
     * value, which is why sorting is enabled only after a roll.
     */
    private void SortDices() {
        ArrayList<Dice> newDices = new ArrayList<>();
        int diceButtonNr = 0;
        for (int i = 0; i <= 5; i++) {
            for (int j = 0; j < dices.size(); j++) {
                if (dices.get(j).GetNumber() == i) {
                    // Building a new Dice replaces the click listener on that button, so later
                    // freeze taps act on the new object.
                    Dice newDice = new Dice(diceButtons.get(diceButtonNr));
                    newDice.SetNumber(dices.get(j).GetNumber());
                    // Copied after SetNumber, because SetNumber ignores the value on a die that is
                    // already frozen.
                    newDice.SetIsFrozen(dices.get(j).GetIsFrozen());
                    newDices.add(newDice);
                    diceButtonNr++;
                }
            }
        }
        dices = newDices;
        UpdateControls();
        confirmPending = false;
    }

    /**
     * Ties one value and one frozen flag to an ImageButton. The number is -1 until the first roll
     * and 0 to 5 after it, and it indexes faceResIds. A frozen die is drawn grayed out and keeps
     * its value through SetNumber.
     */
    class Dice {
        private int number;
        private boolean isFrozen;

        private ImageButton button;
        int[] faceResIds = new int[] {
                R.drawable.ic_dice_1,
                R.drawable.ic_dice_2,
                R.drawable.ic_dice_3,
                R.drawable.ic_dice_4,
                R.drawable.ic_dice_5,
                R.drawable.ic_dice_6,
        };

        public Dice(ImageButton button) {
            isFrozen = false;
            number = -1;

            this.button = button;
            this.button.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_help_outline), Utils.convertMode.normal));
            this.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // do not allow freezing the dice before rolling
                    if (number < 0)
                        return;

                    // toggle the isFrozen state of this dice
                    isFrozen = !isFrozen;
                    Redraw();
                    confirmPending = false;
                }
            });
        }

        public void Redraw() {
            // Needs number between 0 and 5, so it is called only after a roll has set every die.
            button.setBackground(Utils.Convert(getResources().getDrawable(faceResIds[number]), isFrozen ? Utils.convertMode.grayedOut : Utils.convertMode.normal));
        }

        public void SetNumber(int number) {
            if (!isFrozen) {
                this.number = number;
                button.setBackground(Utils.Convert(getResources().getDrawable(faceResIds[number]), Utils.convertMode.grayedOut));
            }
        }

        public int GetNumber() {
            return number;
        }

        public boolean GetIsFrozen() {
            return isFrozen;
        }

        public void SetIsFrozen(boolean isFrozen) {
            this.isFrozen = isFrozen;
        }
    }
}
