/*
 * Shows one saved game sent by GameHistoryActivity: the title, the date and time, then
 * classification, score and detail lists rebuilt from numbered intent extras. Each list is read by
 * looping from 1 to its count extra, so a missing count gives an empty list and a missing int
 * entry reads as 0. rowsToListView binds the three lists to their adapters once, and nothing is
 * reloaded afterwards.
 */
package com.dorbedor.player123;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class GameHistoryDetailsActivity extends AppCompatActivity {

    TextView titleText;
    TextView dateText;
    ListView classificationList;
    ListView pointsList;
    ListView detailsList;
    ImageButton backButton;
    ImageButton exportButton;

    PointsSimpleRowAdapter pointsAdapter;
    ArrayList<PointsSimpleRow> pointsRows;

    ScoresSimpleAdapter scoresAdapter;
    ArrayList<ScoreSimpleRow> scoreRows;

    DetailedHistoryRowAdapter detailsAdapter;
    ArrayList<DetailedHistoryRow> detailRows;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_history_details);
        // Storage access is reset with this activity's context, as the history screen also does.
        GamesManager.Instance().ReinitIO(getApplicationContext());

        //Get UI
        titleText = (TextView)findViewById(R.id.historyDetailsTitle);
        dateText = (TextView) findViewById(R.id.historyDetailsDate);

        //Buttons UI
        backButton = (ImageButton) findViewById(R.id.historyDetailsBack);
        backButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_back), Utils.convertMode.normal));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        exportButton = (ImageButton) findViewById(R.id.historyExport);
        exportButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_exposure_zero), Utils.convertMode.normal));
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        //Get lists UI
        classificationList = (ListView)findViewById(R.id.historyDetailsClasification);
        pointsList = (ListView)findViewById(R.id.historyDetailsPoints);
        detailsList = (ListView)findViewById(R.id.historyDetailsDetails);

        //Initialize lists items
        scoreRows = new ArrayList<>();
        pointsRows = new ArrayList<>();
        detailRows = new ArrayList<>();

        //Loading data from Extra data
        Intent intent = getIntent();

        //Simple data
        titleText.setText(intent.getStringExtra("name"));
        // Date and time arrive as separate extras and are joined with one space.
        dateText.setText(intent.getStringExtra("date") + " " + intent.getStringExtra("time"));

        //Classification
        String name;
        int points;
        // Keys are 1-based like the sender's; e.g. a count of 3 reads c_Name1 through c_Name3.
        int cCount = intent.getIntExtra("classification_count", 0);
        for (int i = 1; i <= cCount; i++) {
            name = intent.getStringExtra("c_Name" + i);
            points = intent.getIntExtra("c_Points" + i, 0);
            pointsRows.add(new PointsSimpleRow(name, points));
        }

        //Scores
        String s1Name, s2Name;
        int s1, s2;
        // Each score pair is read from four keys sharing index i and becomes one two-player row.
        int scoreCount = intent.getIntExtra("scores_count", 0);
        for (int i = 1; i <= scoreCount; i++) {
            s1Name = intent.getStringExtra("score_p1" + i);
            s2Name = intent.getStringExtra("score_p2" + i);
            s1 = intent.getIntExtra("score_s1" + i, 0);
            s2 = intent.getIntExtra("score_s2" + i, 0);
            scoreRows.add(new ScoreSimpleRow(s1Name, s1, s2Name, s2));
        }

        //Details
        String text;
        boolean isBold;
        // A detail line whose bold flag is missing is shown as not bold.
        int dCount = intent.getIntExtra("details_count", 0);
        for (int i = 1; i <= dCount; i++) {
            text = intent.getStringExtra("line_" + i);
            isBold = intent.getBooleanExtra("line_bold_" + i, false);
            detailRows.add(new DetailedHistoryRow(text, isBold));
        }

        rowsToListView();
    }


    /**
     * Classification rows go into classificationList, score rows into the view named pointsList,
     * and detail lines into detailsList.
     */
    private void rowsToListView() {

        //Set classification rows
        pointsAdapter = new PointsSimpleRowAdapter(this, R.layout.points_simple_row, pointsRows);
        classificationList.setAdapter(pointsAdapter);

        //Set scores rows
        scoresAdapter = new ScoresSimpleAdapter(this, R.layout.score_simple_row, scoreRows);
        pointsList.setAdapter(scoresAdapter);

        //Set detail rows
        detailsAdapter = new DetailedHistoryRowAdapter(this, R.layout.history_detailed_row, detailRows);
        detailsList.setAdapter(detailsAdapter);
    }

}
