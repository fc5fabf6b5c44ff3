/*
 * Activity that only shows the activity_play layout and adds no behaviour of its own.
 */
package com.dorbedor.player123;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class PlayActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play);
    }
}
