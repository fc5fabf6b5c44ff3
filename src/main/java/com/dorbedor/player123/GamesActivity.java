/*
 * Shows the list of games: it builds one GameRow per catalogue entry in one of three orders and
 * binds the rows to the ListView through a fresh GameRowAdapter. The chosen order is stored in the
 * GamesManager DB, read when the screen is created and cycled by the sort button. Clicking a row
 * moves that game to the front of the stored recent-use order, starts a new game of its type in
 * GamesManager and opens the players screen. The other buttons open the player list, settings and
 * history screens.
 */
package com.dorbedor.player123;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

public class GamesActivity extends AppCompatActivity {
    ListView listView;
    ImageButton allPlayersButton;
    ImageButton settingsButton;
    ImageButton sortButton;
    ImageButton historyButton;
    ArrayList<GameRow> gameRows;
    /**
     * Scales between 95% and 120% around the button's centre; it is only started when there are no
     * players.
     */
    Animation pulseAnimation = new ScaleAnimation(0.95f, 1.2f, 0.95f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    GameRowAdapter gameRowAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games);

        // Runs first because the player check and every sort below read through the GamesManager
        // DB; it does nothing if the DB already exists.
        GamesManager.Instance().ReinitIO(getApplicationContext());

        listView=(ListView) findViewById(R.id.listOfGames);
        allPlayersButton = (ImageButton) findViewById(R.id.gamesAllPlayers);
        allPlayersButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_person_add), Utils.convertMode.normal));
        allPlayersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GamesActivity.this, PlayersAllActivity.class);
                startActivity(intent);
            }
        });
        // With no players yet, the add-player button pulses without end, each 1000 ms leg
        // reversing the last, to draw the first tap; otherwise any earlier pulse is cleared.
        if(GamesManager.Instance().GetPlayers().size() == 0){
            pulseAnimation.setInterpolator(new LinearInterpolator());
            pulseAnimation.setRepeatCount(Animation.INFINITE);
            pulseAnimation.setDuration(1000);
            pulseAnimation.setRepeatMode(Animation.REVERSE);
            allPlayersButton.startAnimation(pulseAnimation);
        }
        else
        allPlayersButton.clearAnimation();

        settingsButton = (ImageButton) findViewById(R.id.gamesSettings);
        settingsButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_settings), Utils.convertMode.normal));
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GamesActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        sortButton = (ImageButton) findViewById(R.id.gamesSort);
        sortButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_loop), Utils.convertMode.normal));
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances to the next SortType and wraps after the last: byName (0) -> byKind (1)
                // -> byTime (2) -> byName (0).
                int i = GamesManager.Instance().GetIO().GetSortType().ordinal();
                i = (i == GamesManager.SortType.values().length - 1 ? 0 : i +1);
                GamesManager.SortType sortType = GamesManager.SortType.values()[i];
                // Stored before the rows are rebuilt, so the chosen order is used the next time
                // this screen is created.
                GamesManager.Instance().GetIO().SetSortType(sortType);
                switch (sortType){
                    case byName:
                        SortByName();
                        break;
                    case byKind:
                        SortByKind();
                        break;
                    case byTime:
                        SortByTime();
                        break;
                }
            }
        });

        historyButton = (ImageButton) findViewById(R.id.gamesHistory);
        historyButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_playlist_play), Utils.convertMode.normal));
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GamesActivity.this, GameHistoryActivity.class);
                startActivity(intent);
            }
        });



        // Falls back to name order when reading the stored sort type throws.
        GamesManager.SortType st = GamesManager.SortType.byName;
        try {
            st = GamesManager.Instance().GetIO().GetSortType();
        }
        catch (Exception e){
            st = GamesManager.SortType.byName;
        }
        switch (st){
            case byName:
                SortByName();
                break;
            case byKind:
                SortByKind();
                break;
            case byTime:
                SortByTime();
                break;
        }

    }

    /**
     * Each sort replaces gameRows, so a new adapter is built over the new list instead of updating
     * the old one.
     */
    private void gameRowsToListView(){
        gameRowAdapter = new GameRowAdapter(this, R.layout.game_row, gameRows);
        listView.setAdapter(gameRowAdapter);
    }

    /**
     * Keeps a most-recent-first list of short game names: s goes first, then every other name in
     * its previous order. For a stored order [A, B, C] and s = C, the result is [C, A, B]. With no
     * stored order yet, the rest is seeded from the catalogue order.
     */
    private void ChangeOrder(String s){
        String[] gamesOrder = GamesManager.Instance().GetIO().GetGamesOrder();
        ArrayList<String> newList = new ArrayList<>();
        newList.add(s);
        if(gamesOrder == null){
            for(GameInfo gi : GamesManager.Instance().GetGameInfos())
                if(gi.GetShortGameName() != s)
                    newList.add(gi.GetShortGameName());
        }
        else{
            for(String item:gamesOrder)
                if(item.compareTo(s) != 0)
                    newList.add(item);
        }
        GamesManager.Instance().GetIO().SetGamesOrder(newList);
    }

    /**
     * Sorts the localized display names with Collections.sort, which compares strings by char
     * value and so puts upper case before lower case. It then walks the sorted names and adds a
     * row for each catalogue entry whose name matches, an n-by-n scan.
     */
    private void SortByName(){
        gameRows = new ArrayList<>();
        ArrayList<String> gameNames = new ArrayList<String>();
        for(final GameInfo gameInfo : GamesManager.Instance().GetGameInfos())
            gameNames.add(GamesManager.Instance().GetGameName(this.getApplicationContext(), gameInfo.GetType()));
        Collections.sort(gameNames);
        for(String s:gameNames){
            for(final GameInfo gameInfo : GamesManager.Instance().GetGameInfos()){
                if(GamesManager.Instance().GetGameName(this.getApplicationContext(), gameInfo.GetType()) == s){
                    gameRows.add(new GameRow(GamesManager.Instance().GetGameName(this.getApplicationContext(), gameInfo.GetType()), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The stored order is updated before the new game is created and the
                            // players screen is opened; the same three steps sit behind every row
                            // built in this class.
                            ChangeOrder(gameInfo.GetShortGameName());
                            GamesManager.Instance().NewGame(gameInfo.GetType());
                            Intent intent = new Intent(GamesActivity.this, PlayersActivity.class);
                            startActivity(intent);
                        }
                    },

                            gameInfo.GetImage()));
                }
            }
        }
        gameRowsToListView();

    }
    /**
     * Groups rows by GameKind in its declaration order (other, dices, cards) and keeps catalogue
     * order inside each group. The result is Custom, Snooker, Chess, Countdown, Points and MiniCup
     * first, then DicePoker and Yahtzee, then Thousand.
     */
    private void SortByKind(){
        gameRows = new ArrayList<>();
        for(GamesManager.GameKind gk : GamesManager.GameKind.values())
            for(final GameInfo gameInfo : GamesManager.Instance().GetGameInfos())
                if (gameInfo.GetGameKind() == gk){
                    gameRows.add(new GameRow(GamesManager.Instance().GetGameName(this.getApplicationContext(), gameInfo.GetType()), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChangeOrder(gameInfo.GetShortGameName());
                            GamesManager.Instance().NewGame(gameInfo.GetType());
                            Intent intent = new Intent(GamesActivity.this, PlayersActivity.class);
                            startActivity(intent);
                        }
                    }, gameInfo.GetImage()));
                }
        gameRowsToListView();
    }
    /**
     * Lists games in the stored recent-use order by matching stored short names against the
     * catalogue; stored names with no catalogue match are skipped. With no stored order yet, the
     * catalogue order is used as is.
     */
    private void SortByTime(){
        gameRows = new ArrayList<>();
        String[] gamesOrder = GamesManager.Instance().GetIO().GetGamesOrder();
        if(gamesOrder != null){
            for(String s:gamesOrder)
                for(final GameInfo gameInfo : GamesManager.Instance().GetGameInfos()){
                    if (gameInfo.GetShortGameName().compareTo(s) == 0){
                        gameRows.add(new GameRow(GamesManager.Instance().GetGameName(this.getApplicationContext(), gameInfo.GetType()), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ChangeOrder(gameInfo.GetShortGameName());
                                GamesManager.Instance().NewGame(gameInfo.GetType());
                                Intent intent = new Intent(GamesActivity.this, PlayersActivity.class);
                                startActivity(intent);
                            }
                        },

                                gameInfo.GetImage()));
                    }
                }
            // add games missing from the stored order
            if (GamesManager.Instance().GetGameInfos().size() != gameRows.size()){
                // A game counts as already listed when some row has its display name; unlisted
                // games are appended in catalogue order, so games absent from the stored order end
                // up after all stored ones.
                for(final GameInfo gi : GamesManager.Instance().GetGameInfos()){
                    boolean isIn = false;
                    for(GameRow gr:gameRows)
                        if(gr.gameName.equals(GamesManager.Instance().GetGameName(this.getApplicationContext(), gi.GetType()))){
                            isIn = true;
                            break;
                        }
                    if(!isIn){
                        gameRows.add(new GameRow(GamesManager.Instance().GetGameName(this.getApplicationContext(), gi.GetType()), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ChangeOrder(gi.GetShortGameName());
                                GamesManager.Instance().NewGame(gi.GetType());
                                Intent intent = new Intent(GamesActivity.this, PlayersActivity.class);
                                startActivity(intent);
                            }
                        },    gi.GetImage()));

                    }

                }
            }
        }
        else{
            for(final GameInfo gi : GamesManager.Instance().GetGameInfos()){
                gameRows.add(new GameRow(GamesManager.Instance().GetGameName(this.getApplicationContext(), gi.GetType()), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChangeOrder(gi.GetShortGameName());
                        GamesManager.Instance().NewGame(gi.GetType());
                        Intent intent = new Intent(GamesActivity.this, PlayersActivity.class);
                        startActivity(intent);
                    }
                },    gi.GetImage()));
            }
        }
        gameRowsToListView();

    }
}
