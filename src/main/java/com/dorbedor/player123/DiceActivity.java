/*
 * Base for dice screens: declares filter accessors, starts the filter at all, and saves no
 * instance state, since onSaveInstanceState is empty.
 */
package com.dorbedor.player123;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class DiceActivity extends AppCompatActivity {

    abstract DiceGame.filterDiceTable getFilter();
    abstract void setFilter(DiceGame.filterDiceTable f);
    protected DiceGame.filterDiceTable filter = DiceGame.filterDiceTable.all;

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }
}
