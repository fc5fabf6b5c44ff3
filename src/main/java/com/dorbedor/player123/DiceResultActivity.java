/*
 * Lets a player enter how many dice of each face count toward one figure, then returns those
 * counts to the activity that started it. onCreate reads the figure, the player and six starting
 * counts from the launching intent, wires four buttons and calls init. init copies the counts into
 * figureResult and lists one DicesScoreRow for each face that the current DiceGame shows for that
 * figure. DicesScoreRowAdapter calls SetResult and ResetEnforcedZero as the user taps dice, so
 * figureResult holds the pending answer. The OK button asks the game to validate it, and
 * postResults either returns it with RESULT_OK or shows a toast and stays open.
 */
package com.dorbedor.player123;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class DiceResultActivity extends AppCompatActivity
{
    ArrayList<DicesScoreRow> scoreRows;
    DicesScoreRowAdapter scoreAdapter;

    ListView dicesList;
    TextView figureText;
    ImageButton cancelButton;
    ImageButton okButton;
    ImageButton clearButton;
    ImageButton noButton;

    /**
     * Current count per face, rebuilt from diceValues by init and changed by SetResult; its values
     * are what postResults sends back.
     */
    private HashMap<DiceGame.diceType, Integer> figureResult;
    private boolean isInitialized = false;
    /**
     * Starting counts for faces one to six, taken from the extras "dice1" to "dice6" with 0 for
     * any missing one; kept so the clear button can restore them.
     */
    int diceValues[];
    /**
     * Set by the first tap on the zero button, and a second tap while it is still set abandons the
     * figure. Dice taps and clear reset it, so the two taps must follow each other with no edit
     * between.
     */
    private boolean enforcedZero;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dices_result);

        GamesManager.Instance().ReinitIO(getApplicationContext());

        Intent intent = getIntent();
        // Both extras default to -1, so a launch without them, or with negative values, skips all
        // setup below and leaves the buttons without listeners.
        int figure = intent.getIntExtra("figure", -1);
        int player = intent.getIntExtra("player", -1);

        if (figure >= 0 && player >= 0)
        {
            // Looked up here only for the figure text; the click listeners fetch the current game
            // again when they run.
            final DiceGame game = (DiceGame)GamesManager.Instance().GetCurrentGame();
            diceValues = new int[6];
            diceValues[0] = intent.getIntExtra("dice1", 0);
            diceValues[1] = intent.getIntExtra("dice2", 0);
            diceValues[2] = intent.getIntExtra("dice3", 0);
            diceValues[3] = intent.getIntExtra("dice4", 0);
            diceValues[4] = intent.getIntExtra("dice5", 0);
            diceValues[5] = intent.getIntExtra("dice6", 0);

            dicesList = (ListView)findViewById(R.id.dicesDices);
            figureText = (TextView)findViewById(R.id.dicesFigure);

            cancelButton = (ImageButton) findViewById(R.id.cancelDices);
            cancelButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_back), Utils.convertMode.normal));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish(); //Close activity
                }
            });

            okButton = (ImageButton) findViewById(R.id.okDices);
            okButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_check), Utils.convertMode.normal));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiceGame game = (DiceGame)GamesManager.Instance().GetCurrentGame();
                    if (game != null) {
                        // The game decides whether the counts in figureResult are valid for this
                        // figure.
                        boolean resultOK = game.ResultOK(figureResult, figure);
                        postResults(resultOK, figure, player);
                    }
                }
            });

            clearButton = (ImageButton) findViewById(R.id.clearDices);
            clearButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_clear), Utils.convertMode.normal));
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels a pending zero confirmation, then rebuilds figureResult and the list
                    // from diceValues, dropping every tap made since launch.
                    ResetEnforcedZero();
                    init(figure);
                }
            });

            enforcedZero = false;
            noButton = (ImageButton) findViewById(R.id.noDices);
            noButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_exposure_zero), Utils.convertMode.normal));
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Two-step confirmation: the first tap only arms the flag and shows a hint.
                    // The second returns RESULT_OK with "abandon" true and no dice extras, so the
                    // caller must check "abandon" before reading counts.
                    if (!enforcedZero) {
                        enforcedZero = true;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_for_zero), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Intent intent = new Intent();
                        intent.putExtra("abandon", true);
                        intent.putExtra("player", player);
                        intent.putExtra("figure", figure);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });

            figureText.setText(game.GetFigureDescription(figure));

            // only initialize if not done already - else state will be set to null / empty...
            if (!isInitialized) {
                init(figure);
            }
        }
    }

    public void ResetEnforcedZero() {
        enforcedZero = false;
    }

    /**
     * On success, returns player, figure, "abandon" false and the counts under "dice1" to "dice6",
     * the same keys this activity reads at launch. On rejection nothing is returned and the
     * activity stays open for correction.
     */
    private void postResults(boolean resultOK, int figure, int player) {
        if (resultOK) {
            Intent intent = new Intent();
            intent.putExtra("abandon", false);
            intent.putExtra("player", player);
            intent.putExtra("figure", figure);
            intent.putExtra("dice1", figureResult.get(DiceGame.diceType.one));
            intent.putExtra("dice2", figureResult.get(DiceGame.diceType.two));
            intent.putExtra("dice3", figureResult.get(DiceGame.diceType.three));
            intent.putExtra("dice4", figureResult.get(DiceGame.diceType.four));
            intent.putExtra("dice5", figureResult.get(DiceGame.diceType.five));
            intent.putExtra("dice6", figureResult.get(DiceGame.diceType.six));
            setResult(RESULT_OK, intent);
            finish();
        }
        else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_dices), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs diceValues and dicesList, which onCreate sets first. Each call builds a new row list
     * and a new adapter, so every row is drawn from scratch.
     */
    private void init(int figure)
    {
        figureResult = new HashMap();
        figureResult.put(DiceGame.diceType.one, diceValues[0]);
        figureResult.put(DiceGame.diceType.two, diceValues[1]);
        figureResult.put(DiceGame.diceType.three, diceValues[2]);
        figureResult.put(DiceGame.diceType.four, diceValues[3]);
        figureResult.put(DiceGame.diceType.five, diceValues[4]);
        figureResult.put(DiceGame.diceType.six, diceValues[5]);

        // per type of dice associated with figure one row...
        scoreRows = new ArrayList();
        filterRows(figure);
        dicesRowsToListView();
        isInitialized = true;
    }

    private void dicesRowsToListView()
    {
        scoreAdapter = new DicesScoreRowAdapter(DiceResultActivity.this, R.layout.dices_row, scoreRows);
        dicesList.setAdapter(scoreAdapter);
    }

    /**
     * Called by DicesScoreRowAdapter on each tap, with 0 for clear or the tapped button's index
     * plus one; only the entry for this face changes.
     */
    public void SetResult(DiceGame.diceType diceType, int result) {
        // a click on an image button - update one of the results of a row
        figureResult.remove(diceType);
        figureResult.put(diceType, result);
    }

    /**
     * Rows follow face order one to six, and a face is listed only when its Show method returns
     * true for the figure. For example, if only ShowThrees is true, the list has a single row for
     * threes; with no current game it stays empty.
     */
    private void filterRows(int figure)
    {
        DiceGame game = (DiceGame)GamesManager.Instance().GetCurrentGame();
        if (game != null) {
            if (game.ShowOnes(figure)) {
                scoreRows.add(new DicesScoreRow(DiceGame.diceType.one, this));
            }
            if (game.ShowTwos(figure)) {
                scoreRows.add(new DicesScoreRow(DiceGame.diceType.two, this));
            }
            if (game.ShowThrees(figure)) {
                scoreRows.add(new DicesScoreRow(DiceGame.diceType.three, this));
            }
            if (game.ShowFours(figure)) {
                scoreRows.add(new DicesScoreRow(DiceGame.diceType.four, this));
            }
            if (game.ShowFives(figure)) {
                scoreRows.add(new DicesScoreRow(DiceGame.diceType.five, this));
            }
            if (game.ShowSixes(figure)) {
                scoreRows.add(new DicesScoreRow(DiceGame.diceType.six, this));
            }
        }
    }
}
