/*
 * Lists the recorded match results of the current mini cup game. onCreate wires the back button,
 * which simply finishes the activity, and sets the title. It then builds one ScoreRow per game
 * score, pairing the two players looked up by id with their scores, and hands the rows to a
 * ScoresAdapter.
 */
package com.dorbedor.player123;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class MiniCupScoresActivity extends AppCompatActivity {
    ListView scoresList;
    ImageButton backButton;
    TextView titleView;
    ScoresAdapter scoresAdapter;
    ArrayList<ScoreRow> scoreRows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_cup_scores);

        // Runs before updateScores reads the current game from GamesManager.
        GamesManager.Instance().ReinitIO(getApplicationContext());

        scoreRows = new ArrayList<ScoreRow>();

        scoresList = (ListView)findViewById(R.id.miniCupScores);

        backButton = (ImageButton)findViewById(R.id.miniCupScoresBack);
        backButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_back), Utils.convertMode.normal));

        backButton.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView)findViewById(R.id.minicupScoresTitle);
        titleView.setText(getResources().getString(R.string.scores));

        // updateScores must run first: it fills scoreRows before updateList gives that list to the
        // adapter.
        updateScores();
        updateList();
    }

    private void updateList() {
        // Each call builds a new adapter over the same scoreRows list and replaces the one on the
        // ListView.
        scoresAdapter = new ScoresAdapter(this, R.layout.score_row, scoreRows);
        scoresList.setAdapter(scoresAdapter);

    }

    private void updateScores() {
        MiniCupGame game = (MiniCupGame) GamesManager.Instance().GetCurrentGame();

        // With no current game, scoreRows stays empty and the list shows nothing.
        if(game != null) {
            ArrayList<MiniCupGame.Score> scores = game.GetScores();

            for (MiniCupGame.Score score : scores) {
                Player player1 = game.GetPlayer(score.GetPlayer1Id());
                Player player2 = game.GetPlayer(score.GetPlayer2Id());
                ScoreRow row = new ScoreRow(player1, score.GetScore1(), player2, score.GetScore2());
                scoreRows.add(row);
            }
        }
    }
}
