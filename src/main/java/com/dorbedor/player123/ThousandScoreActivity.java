/*
 * Lets the user enter one player's points for a round of the current ThousandGame. A tap on a card
 * or marriage button adds points and a long press takes them back. Each accepted change is also
 * written into the game's shared round scores and logged. Every handler first reparses the score
 * field, so a hand-typed number becomes the base for the next change. A hint line shows the points
 * still left in the round, or unknown once the total was set by hand. OK returns the score, the
 * player id and a dropped flag, while Cancel, Back and Clear undo the logged changes.
 */
package com.dorbedor.player123;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Started with the extras playerId, iswaiting, isbetting, bet and score. Without a non-negative
 * playerId, onCreate stops before any view is wired.
 */
public class ThousandScoreActivity extends AppCompatActivity {
    //UI stuff
    Button card9Button;
    Button card10Button;
    Button cardJButton;
    Button cardQButton;
    Button cardKButton;
    Button cardAButton;
    ImageButton marriageHeartsButton;
    ImageButton marriageDiamondsButton;
    ImageButton marriageClubsButton;
    ImageButton marriageSpadesButton;
    ImageButton dropCardsButton;
    ImageButton quickOkButton;
    ImageButton resultOkButton;
    ImageButton resultCancelButton;
    ImageButton resultClearButton;
    TextView roundLeftView;
    EditText scoreField;

    //tmp data
    int score = 0;
    /**
     * Set to -1 when the starting intent has no playerId, which stops setup early.
     */
    int playerId = 0;
    int bet = 0;
    /**
     * When true, the 9 to K card buttons are disabled and each ace counts 50 instead of 11.
     */
    boolean waiting = false;
    /**
     * Shows the quick OK button and lets the round-left line turn red when the points left fall
     * below the top bet.
     */
    boolean betting = false;
    /**
     * Set by the first press of the drop button. Any score change clears it, so a drop needs two
     * presses in a row.
     */
    boolean dropPending;


    
    //constant data
    final private static String ten = "10";
    final private static String jack = "j";
    final private static String queen = "q";
    final private static String king = "k";
    final private static String ace = "a";
    final private static String nine = "9";
    final private static String harts = "hearts";
    final private static String diamonds = "diamonds";
    final private static String clubs = "clubs";
    final private static String spades = "spades";

    //internals
    private List<HistoryOfFigures> historyOfFigures;
    private List<HistoryOfMarriages> historyOfMarriages;

    //other classes.
    final ThousandGame currentGame = (ThousandGame) GamesManager.Instance().GetCurrentGame();

    //handlers
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String currentText = scoreField.getText().toString();
            // An empty field counts as 0; the input filter keeps typed text numeric.
            score = currentText.isEmpty() ? 0 : Integer.parseInt(currentText);
            ThousandGame localGame = (ThousandGame)GamesManager.Instance().GetCurrentGame();
            // Nine and any tag not listed share one branch, which records a nine but adds no
            // points.
            switch (v.getTag().toString()) {
                case ten:
                    // When IncreaseFigures refuses the card, neither the score nor the log
                    // changes.
                    if (localGame.GetRoundScores().IncreaseFigures(ThousandGame.Figures.ten)) {
                        historyOfFigures.add(new HistoryOfFigures(ThousandGame.Figures.ten, true));
                        score += 10;
                    }
                    break;
                case jack:
                    if (localGame.GetRoundScores().IncreaseFigures(ThousandGame.Figures.jack)) {
                        historyOfFigures.add(new HistoryOfFigures(ThousandGame.Figures.jack, true));
                        score += 2;
                    }
                    break;
                case queen:
                    if (localGame.GetRoundScores().IncreaseFigures(ThousandGame.Figures.queen)) {
                        historyOfFigures.add(new HistoryOfFigures(ThousandGame.Figures.queen, true));
                        score += 3;
                    }
                    break;
                case king:
                    if (localGame.GetRoundScores().IncreaseFigures(ThousandGame.Figures.king)) {
                        historyOfFigures.add(new HistoryOfFigures(ThousandGame.Figures.king, true));
                        score += 4;
                    }
                    break;
                case nine:
                default:
                    if (localGame.GetRoundScores().IncreaseFigures(ThousandGame.Figures.nine)) {
                        historyOfFigures.add(new HistoryOfFigures(ThousandGame.Figures.nine, true));
                        score += 0; // 0 points for nine ;)
                    }
                    break;
                // While waiting an ace is worth 50, so two aces give 100; otherwise each adds 11.
                case ace:
                    if (localGame.GetRoundScores().IncreaseFigures(ThousandGame.Figures.ace)) {
                        historyOfFigures.add(new HistoryOfFigures(ThousandGame.Figures.ace, true));
                        if (!waiting) {
                            score += 11;
                        } else {
                            score += 50;
                        }
                    }
                    break;
                case harts:
                    // A marriage counts once per round: the flag set below blocks a second add
                    // until a long press clears it.
                    if (!localGame.GetRoundScores().GetWasMarriage(ThousandGame.Marriages.hearts)) {
                        score += 100;
                        localGame.GetRoundScores().SetWasMarriage(ThousandGame.Marriages.hearts, true);
                        historyOfMarriages.add(new HistoryOfMarriages(ThousandGame.Marriages.hearts, true));
                    }
                    break;
                case diamonds:
                    if (!localGame.GetRoundScores().GetWasMarriage(ThousandGame.Marriages.diamonds)) {
                        score += 80;
                        localGame.GetRoundScores().SetWasMarriage(ThousandGame.Marriages.diamonds, true);
                        historyOfMarriages.add(new HistoryOfMarriages(ThousandGame.Marriages.diamonds, true));
                    }
                    break;
                case clubs:
                    if (!localGame.GetRoundScores().GetWasMarriage(ThousandGame.Marriages.clubs)) {
                        score += 60;
                        localGame.GetRoundScores().SetWasMarriage(ThousandGame.Marriages.clubs, true);
                        historyOfMarriages.add(new HistoryOfMarriages(ThousandGame.Marriages.clubs, true));
                    }
                    break;
                case spades:
                    if (!localGame.GetRoundScores().GetWasMarriage(ThousandGame.Marriages.spades)) {
                        score += 40;
                        localGame.GetRoundScores().SetWasMarriage(ThousandGame.Marriages.spades, true);
                        historyOfMarriages.add(new HistoryOfMarriages(ThousandGame.Marriages.spades, true));
                    }
                    break;
            }
            // The field is written back before updateRoundLeftPoints because that method reparses
            // it for its colour check; clearing dropPending cancels a half-armed drop.
            scoreField.setText("" + score);
            updateRoundLeftPoints();
            dropPending = false;
        }
    };

    /**
     * Long-press handler mirroring the tap handler with subtraction. A figure is removed only when
     * DecreaseFigures accepts it, and a marriage only when its flag is set. Each removal is logged
     * with add false so clearData can restore it. Returning true consumes the press so no tap
     * follows.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            String currentText = scoreField.getText().toString();
            score = currentText.isEmpty() ? 0 : Integer.parseInt(currentText);
            ThousandGame localGame = (ThousandGame)GamesManager.Instance().GetCurrentGame();
            switch (v.getTag().toString()) {
                case ten:
                    if (localGame.GetRoundScores().DecreaseFigures(ThousandGame.Figures.ten)) {
                        historyOfFigures.add(new HistoryOfFigures(ThousandGame.Figures.ten, false));
                        score -= 10;
                    }
                    break;
                case jack:
                    if (localGame.GetRoundScores().DecreaseFigures(ThousandGame.Figures.jack)) {
                        historyOfFigures.add(new HistoryOfFigures(ThousandGame.Figures.jack, false));
                        score -= 2;
                    }
                    break;
                case queen:
                    if (localGame.GetRoundScores().DecreaseFigures(ThousandGame.Figures.queen)) {
                        historyOfFigures.add(new HistoryOfFigures(ThousandGame.Figures.queen, false));
                        score -= 3;
                    }
                    break;
                case king:
                    if (localGame.GetRoundScores().DecreaseFigures(ThousandGame.Figures.king)) {
                        historyOfFigures.add(new HistoryOfFigures(ThousandGame.Figures.king, false));
                        score -= 4;
                    }
                    break;
                case nine:
                default:
                    if (localGame.GetRoundScores().DecreaseFigures(ThousandGame.Figures.nine)) {
                        score -= 0;
                        historyOfFigures.add(new HistoryOfFigures(ThousandGame.Figures.nine, false));
                    }
                    break;
                case ace:
                    if (localGame.GetRoundScores().DecreaseFigures(ThousandGame.Figures.ace)) {
                        historyOfFigures.add(new HistoryOfFigures(ThousandGame.Figures.ace, false));
                        // Subtracts the ace value that matches the current waiting state, 50 or
                        // 11.
                        if (!waiting) {
                            score -= 11;
                        } else {
                            score -= 50;
                        }
                    }
                    break;
                case harts:
                    if (localGame.GetRoundScores().GetWasMarriage(ThousandGame.Marriages.hearts)) {
                        score -= 100;
                        localGame.GetRoundScores().SetWasMarriage(ThousandGame.Marriages.hearts, false);
                        historyOfMarriages.add(new HistoryOfMarriages(ThousandGame.Marriages.hearts, false));
                    }
                    break;
                case diamonds:
                    if (localGame.GetRoundScores().GetWasMarriage(ThousandGame.Marriages.diamonds)) {
                        score -= 80;
                        localGame.GetRoundScores().SetWasMarriage(ThousandGame.Marriages.diamonds, false);
                        historyOfMarriages.add(new HistoryOfMarriages(ThousandGame.Marriages.diamonds, false));
                    }
                    break;
                case clubs:
                    if (localGame.GetRoundScores().GetWasMarriage(ThousandGame.Marriages.clubs)) {
                        score -= 60;
                        localGame.GetRoundScores().SetWasMarriage(ThousandGame.Marriages.clubs, false);
                        historyOfMarriages.add(new HistoryOfMarriages(ThousandGame.Marriages.clubs, false));
                    }
                    break;
                case spades:
                    if (localGame.GetRoundScores().GetWasMarriage(ThousandGame.Marriages.spades)) {
                        score -= 40;
                        localGame.GetRoundScores().SetWasMarriage(ThousandGame.Marriages.spades, false);
                        historyOfMarriages.add(new HistoryOfMarriages(ThousandGame.Marriages.spades, false));
                    }
                    break;
            }
            scoreField.setText("" + score);
            updateRoundLeftPoints();
            dropPending = false;
            return true;
        }
    };

    /**
     * One logged marriage change: add true means the flag was set, false that it was cleared.
     */
    class HistoryOfMarriages
    {
        public boolean add;
        public ThousandGame.Marriages marriage;
        public HistoryOfMarriages(ThousandGame.Marriages m, boolean op) {
            add = op;
            marriage = m;
        }
    };

    /**
     * One logged figure change: add true means IncreaseFigures succeeded, false that
     * DecreaseFigures did.
     */
    class HistoryOfFigures
    {
        public boolean add;
        public ThousandGame.Figures figure;
        public HistoryOfFigures(ThousandGame.Figures f, boolean op) {
            add = op;
            figure = f;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thousand_score);
        GamesManager.Instance().ReinitIO(getApplicationContext());
        playerId = getIntent().getIntExtra("playerId", -1);
        // Without a player nothing is wired, and the history lists stay null, which onBackPressed
        // checks for.
        if (playerId < 0) {
            return;
        }
        waiting = getIntent().getBooleanExtra("iswaiting", false);
        betting = getIntent().getBooleanExtra("isbetting", false);
        bet = getIntent().getIntExtra("bet", 0);
        // The starting score comes from the caller and is shown in the field below.
        score = getIntent().getIntExtra("score", 0);
        dropPending = false;
        historyOfFigures = new ArrayList<>();
        historyOfMarriages = new ArrayList<>();
        card9Button = (Button)findViewById(R.id.thousand_card9);
        card10Button = (Button)findViewById(R.id.thousand_card10);
        cardJButton = (Button)findViewById(R.id.thousand_cardJ);
        cardQButton = (Button)findViewById(R.id.thousand_cardQ);
        cardKButton = (Button)findViewById(R.id.thousand_cardK);
        cardAButton = (Button)findViewById(R.id.thousand_cardA);
        marriageHeartsButton = (ImageButton)findViewById(R.id.thousand_marriage_harts);
        marriageDiamondsButton = (ImageButton)findViewById(R.id.thousand_marriage_diamonds);
        marriageClubsButton = (ImageButton)findViewById(R.id.thousand_marriage_clubs);
        marriageSpadesButton = (ImageButton)findViewById(R.id.thousand_marriage_spades);
        dropCardsButton = (ImageButton)findViewById(R.id.thousand_drop_cards);
        quickOkButton = (ImageButton)findViewById(R.id.thousand_quickOK);
        scoreField = (EditText)findViewById(R.id.thousand_score);
        scoreField.setText(""+score);
        // Typing is limited to 0..300; totals written by the buttons are not checked.
        scoreField.setFilters(new InputFilter[]{ new InputFilterMinMax("0", "300")});
        scoreField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done marks the round total as entered by hand, so the round-left line switches
                // to unknown. Returning false leaves the keyboard's default Done handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    currentGame.GetRoundScores().SetModifiedByHand(true);
                    updateRoundLeftPoints();
                }
                return false;
            }
        });
        roundLeftView = (TextView)findViewById(R.id.thousandRoundScore);
        updateRoundLeftPoints();

        card9Button.setTag(nine);
        card10Button.setTag(ten);
        cardJButton.setTag(jack);
        cardQButton.setTag(queen);
        cardKButton.setTag(king);
        cardAButton.setTag(ace);
        marriageHeartsButton.setTag(harts);
        marriageDiamondsButton.setTag(diamonds);
        marriageClubsButton.setTag(clubs);
        marriageSpadesButton.setTag(spades);

        card9Button.setOnClickListener(onClickListener);
        card9Button.setOnLongClickListener(onLongClickListener);
        card10Button.setOnClickListener(onClickListener);
        card10Button.setOnLongClickListener(onLongClickListener);
        cardJButton.setOnClickListener(onClickListener);
        cardJButton.setOnLongClickListener(onLongClickListener);
        cardQButton.setOnClickListener(onClickListener);
        cardQButton.setOnLongClickListener(onLongClickListener);
        cardKButton.setOnClickListener(onClickListener);
        cardKButton.setOnLongClickListener(onLongClickListener);
        cardAButton.setOnClickListener(onClickListener);
        cardAButton.setOnLongClickListener(onLongClickListener);

        // In waiting mode only the ace and the marriage buttons stay usable.
        card9Button.setEnabled(!waiting);
        card10Button.setEnabled(!waiting);
        cardJButton.setEnabled(!waiting);
        cardQButton.setEnabled(!waiting);
        cardKButton.setEnabled(!waiting);

        marriageHeartsButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_hearts), Utils.convertMode.normal));
        marriageDiamondsButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_diamonds), Utils.convertMode.normal));
        marriageClubsButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_clubs), Utils.convertMode.normal));
        marriageSpadesButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_spades), Utils.convertMode.normal));

        marriageHeartsButton.setOnClickListener(onClickListener);
        marriageHeartsButton.setOnLongClickListener(onLongClickListener);
        marriageDiamondsButton.setOnClickListener(onClickListener);
        marriageDiamondsButton.setOnLongClickListener(onLongClickListener);
        marriageClubsButton.setOnClickListener(onClickListener);
        marriageClubsButton.setOnLongClickListener(onLongClickListener);
        marriageSpadesButton.setOnClickListener(onClickListener);
        marriageSpadesButton.setOnLongClickListener(onLongClickListener);

        dropCardsButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_drop_down_circle), Color.RED));
        // A player already marked dropped in this game gets no drop button.
        dropCardsButton.setVisibility(currentGame.IsPlayerDropped(playerId)?View.INVISIBLE:View.VISIBLE);
        dropCardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press only warns and arms the drop. A second press with no score
                // change in between records the player as dropped and returns a zero result.
                if (!dropPending) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_again_to_drop), Toast.LENGTH_SHORT).show();
                    dropPending = true;
                }
                else
                {
                    currentGame.AddPlayerDropped(playerId);
                    // The dropped extra lets the caller tell a drop from an ordinary zero score.
                    score = 0;
                    Intent result = new Intent();
                    result.putExtra("result", score);
                    result.putExtra("playerId", playerId);
                    result.putExtra("dropped", true);
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });

        quickOkButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_check_circle), Color.GREEN));
        // Quick OK appears only while betting and sets the score to the bet in one step.
        quickOkButton.setVisibility(betting?View.VISIBLE:View.INVISIBLE);
        quickOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = bet;
                scoreField.setText("" + score);
                // Nothing in this class re-enables it, so it stays grayed for the rest of this
                // screen.
                quickOkButton.setEnabled(false);
                quickOkButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_check_circle), Utils.convertMode.grayedOut));
                // The total now comes from the bet rather than the cards, so the points-left line
                // shows unknown.
                currentGame.GetRoundScores().SetModifiedByHand(true);
                updateRoundLeftPoints();
                dropPending = false;
            }
        });

        resultOkButton = (ImageButton)findViewById(R.id.thousandResultOK);
        resultCancelButton = (ImageButton)findViewById(R.id.thousandResultCancel);
        resultClearButton = (ImageButton)findViewById(R.id.thousandResultClear);

        resultClearButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_delete), Utils.convertMode.normal));
        resultClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearData();
            }
        });

        resultCancelButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_back), Utils.convertMode.normal));
        resultCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller sees a cancel, while clearData undoes this screen's changes in the
                // round scores before finish.
                setResult(RESULT_CANCELED);
                clearData();
                finish();
            }
        });
        resultOkButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_check), Utils.convertMode.normal));
        resultOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is sent as 0. Unlike Cancel, the logged changes stay in the round
                // scores.
                String scoreText = scoreField.getText().toString();
                scoreText = (scoreText.compareTo("")==0)?"0":scoreText;
                Intent result = new Intent();
                score = Integer.parseInt(scoreText);
                result.putExtra("result", score);
                result.putExtra("playerId", playerId);
                result.putExtra("dropped", false);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * The back key leaves as Cancel does, taking this screen's changes back from the round.
     */
    @Override
    public void onBackPressed() {
        // Null only when onCreate stopped early because playerId was missing.
        if (historyOfFigures != null)
            clearData();
        super.onBackPressed();
    }

    /**
     * Reverses every logged change, newest first: added figures are decreased, removed ones
     * increased, and marriage flags are set back, and the logs are emptied so nothing is reversed
     * twice. Then it zeroes the score and the hand-modified flag.
     */
    private void clearData()
    {
        // Cleared first so that updateRoundLeftPoints at the end shows the points left again
        // instead of unknown.
        currentGame.GetRoundScores().SetModifiedByHand(false);
        // Reversing runs the undo newest first. For example, "add K, then remove K" is undone as
        // increase K, then decrease K.
        Collections.reverse(historyOfFigures);
        Collections.reverse(historyOfMarriages);
        for(HistoryOfFigures figure: historyOfFigures)
        {
            if (figure.add) {
                currentGame.GetRoundScores().DecreaseFigures(figure.figure);
            }
            else {
                currentGame.GetRoundScores().IncreaseFigures(figure.figure);
            }
        }
        for(HistoryOfMarriages marriage: historyOfMarriages)
        {
            if (marriage.add) {
                currentGame.GetRoundScores().SetWasMarriage(marriage.marriage, false);
            }
            else {
                currentGame.GetRoundScores().SetWasMarriage(marriage.marriage, true);
            }
        }
        // Emptying the logs keeps a later Cancel or Back from undoing the same changes again.
        historyOfFigures.clear();
        historyOfMarriages.clear();
        score = 0;
        if (!quickOkButton.isEnabled()) {
            currentGame.GetRoundScores().SetModifiedByHand(false);
        }
        scoreField.setText(""+score);
        updateRoundLeftPoints();
    }

    /**
     * Refreshes the points-left line and also reloads score from the field. The line is white by
     * default, red when betting and fewer points are left than the top bet, and green when the
     * score reaches the top bet; green wins because it is set last. For example, with a top bet of
     * 120, 100 points left and a score of 130 while betting, the line is green.
     */
    private void updateRoundLeftPoints()
    {
        ThousandGame localGame = (ThousandGame)GamesManager.Instance().GetCurrentGame();
        if (!localGame.GetRoundScores().GetModifiedByHand()) {
            int left = localGame.GetRoundScores().GetRoundPointsLeft();
            String currentText = scoreField.getText().toString();
            score = currentText.isEmpty() ? 0 : Integer.parseInt(currentText);
            roundLeftView.setText(getApplicationContext().getResources().getString(R.string.thousand_round_left) + left);
            roundLeftView.setTextColor(Color.WHITE);
            if (betting && left < localGame.GetAuction().GetTopBet()) {
                roundLeftView.setTextColor(Color.RED);
            }
            if (score >= localGame.GetAuction().GetTopBet()) {
                roundLeftView.setTextColor(Color.GREEN);
            }
        }
        else {
            roundLeftView.setText(getApplicationContext().getResources().getString(R.string.thousand_round_left)+getApplicationContext().getResources().getString(R.string.unknown));
        }
    }

    /**
     * Accepts an edit only if the resulting text parses to a number within min..max. Returning
     * null keeps the input and returning "" drops it. Text set whole by the buttons is kept.
     */
    class InputFilterMinMax implements InputFilter {

        /**
         * The bounds may be given in either order; isInRange accepts both.
         */
        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Called with "0" and "300"; a non-numeric bound throws NumberFormatException here.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // setText hands over the whole text with a plain, empty dest; typing edits the Editable.
            if (!(dest instanceof Editable))
                return null;
            try {
                // The candidate is the existing text with dstart..dend replaced by the new
                // characters. For example "2" + "5" gives 25 and is kept, while "30" + "1" gives
                // 301 and is dropped. Non-digits throw and are dropped.
                int input = Integer.parseInt(dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException ignored) { }
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Range test that ignores bound order: with a=300 and b=0 it checks 0 <= c <= 300, the
            // same as with a=0 and b=300.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
