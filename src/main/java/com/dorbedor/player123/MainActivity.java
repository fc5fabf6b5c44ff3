/*
 * Splash screen: shows the logo on white, starts the ads SDK and sets up the GamesManager DB with
 * a private image directory, then opens the games list after 1000 ms. The timed task sets
 * finishRequested, so when the user comes back to this screen, onResume finishes it instead of
 * showing the splash again.
 */
package com.dorbedor.player123;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.MobileAds;

import java.io.File;

public class MainActivity extends AppCompatActivity {
    ImageView startImage;
    RelativeLayout mainLayout;
    Handler handler;
    boolean finishRequested= false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        startImage= (ImageView) findViewById(R.id.start);
        startImage.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_logo), Color.BLACK));
        startImage.setScaleType(ImageView.ScaleType.FIT_XY);

        mainLayout= (RelativeLayout) findViewById(R.id.mainLayout);
        mainLayout.setBackgroundColor(Color.WHITE);

        init();

        handler= new Handler();
        handler.postDelayed(openGamesTask, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(finishRequested)
            finish();
    }

    @Override
    protected void onDestroy() {
        // A splash closed before its second is up opens nothing.
        handler.removeCallbacks(openGamesTask);
        super.onDestroy();
    }

    /**
     * InitIO must run before GetIO().setPath, because it replaces the DB object; getDir creates
     * the directory if it is missing.
     */
    private void init(){
        ContextWrapper cw= new ContextWrapper(getApplicationContext());
        File directory= cw.getDir(getResources().getString(R.string.imageDirectory), Context.MODE_PRIVATE);
        GamesManager.Instance().InitIO(getApplicationContext());
        GamesManager.Instance().GetIO().setPath(directory.getAbsolutePath());
    }

    /**
     * The flag is set before the next screen starts, so the next onResume of this one closes it.
     */
    Runnable openGamesTask= new Runnable() {
        @Override
        public void run() {
            finishRequested= true;
            Intent intent= new Intent(MainActivity.this, GamesActivity.class);
            startActivity(intent);
        }
    };



}
