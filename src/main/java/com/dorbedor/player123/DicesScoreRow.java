/*
 * One face of dice to offer in DiceResultActivity, plus that activity so row taps can report
 * counts.
 */
package com.dorbedor.player123;

public class DicesScoreRow
{
    public DiceGame.diceType diceType;
    public DiceResultActivity activity;

    public DicesScoreRow() {
    }

    public DicesScoreRow(DiceGame.diceType c, DiceResultActivity act) {
        diceType = c;
        activity = act;
    }
}
