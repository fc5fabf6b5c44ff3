/*
 * Shows the saved games read from storage and lets the user select one row, change the sort order,
 * delete the selected game's file, or open it in GameHistoryDetailsActivity. init loads each file
 * into a GameHistoryRow whose click listener calls selectRow, and the sort methods reorder rows
 * and rebuild the adapter through gameRowsToListView. selectedGameStore holds the selection shared
 * by all the click handlers, and updateButtons grays out the display and delete icons while it is
 * null. The details screen receives the selected game flattened into numbered intent extras, so
 * the key names written here must match the ones it reads.
 */
package com.dorbedor.player123;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class GameHistoryActivity extends AppCompatActivity {
    /**
     * Order of the list; sorting() cycles byDate to byName to byType and back to byDate, and the
     * adapter bolds the column that matches.
     */
    public enum sortType {byName, byDate, byType};

    TextView titleView;

    ListView listView;
    ImageButton backButton;
    ImageButton sortButton;
    ImageButton deleteButton;
    ImageButton displayButton;
    /**
     * Rows in display order; each sort replaces this with a new list rather than reordering the
     * old one.
     */
    ArrayList<GameHistoryRow> rows;
    sortType currentSortType;
    GameHistoryRowAdapter rowAdapter;

    /**
     * Game chosen by tapping a row, or null when nothing is selected; the delete and display
     * buttons do nothing while it is null.
     */
    private GameStore selectedGameStore = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_history);
        // Storage access is reset with this context before init reads the save directory through
        // GetIO().
        GamesManager.Instance().ReinitIO(getApplicationContext());
        // byDate is the starting order, matching the sortByDate call at the end of onCreate.
        currentSortType = sortType.byDate;
        selectedGameStore = null;

        //Title
        titleView = (TextView) findViewById(R.id.historyTitle);
        titleView.setText(getResources().getString(R.string.history_of_games));

        //List of games
        listView = (ListView) findViewById(R.id.historyList);

        //Back button
        backButton = (ImageButton) findViewById(R.id.historyBack);
        backButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_back), Utils.convertMode.normal));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        //Sort button
        sortButton = (ImageButton) findViewById(R.id.historySort);
        sortButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_loop), Utils.convertMode.normal));
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sorting();
            }
        });

        //Delete button
        deleteButton = (ImageButton) findViewById(R.id.historyDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection the tap is ignored and no dialog is shown.
                if (selectedGameStore != null) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    String fileName = selectedGameStore.GetId() + ".game.bin";
                                    // A saved game is the file named by its id plus ".game.bin".
                                    // init then rereads the directory in file order, so sortAgain
                                    // is needed afterwards to restore the chosen order.
                                    GamesManager.Instance().GetIO().removeFile(fileName);
                                    selectedGameStore = null;
                                    init();
                                    sortAgain();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(GameHistoryActivity.this);
                    builder.setMessage(getResources().getString(R.string.question_delete)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
                }
            }
        });
        // Returning true marks the long press as handled.
        deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });


        //Display button
        displayButton = (ImageButton) findViewById(R.id.historyDisplay);
        displayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //No cell was selected
                if (selectedGameStore == null) return;

                //Initialize intent
                Intent intent = new Intent(GameHistoryActivity.this, GameHistoryDetailsActivity.class);

                //Put simple data
                intent.putExtra("name", selectedGameStore.GetName());
                intent.putExtra("date", selectedGameStore.GetDate());
                intent.putExtra("time", selectedGameStore.GetTime());

                //Put classification
                intent.putExtra("classification_count", selectedGameStore.classification.size());
                // Extra keys are numbered from 1, matching the 1..count loops in
                // GameHistoryDetailsActivity; e.g. two classification entries give c_Name1,
                // c_Points1, c_Name2, c_Points2 and classification_count 2.
                int classificationIndex = 1;
                // Entries are numbered in the map's iteration order, so the details screen lists
                // them in that order.
                for (Map.Entry entry : selectedGameStore.classification.entrySet()) {
                    intent.putExtra("c_Name" + classificationIndex, (String) entry.getKey());
                    intent.putExtra("c_Points" + classificationIndex, (Serializable) entry.getValue());
                    classificationIndex++;
                }

                //Put scores
                intent.putExtra("scores_count", selectedGameStore.scores.size());
                int scoreIndex = 1;
                for (GameStoreScore score : selectedGameStore.scores) {
                    // Each score becomes four keys sharing one index: both player names and both
                    // scores.
                    intent.putExtra("score_p1" + scoreIndex, score.player1);
                    intent.putExtra("score_p2" + scoreIndex, score.player2);
                    intent.putExtra("score_s1" + scoreIndex, score.score1);
                    intent.putExtra("score_s2" + scoreIndex, score.score2);
                    scoreIndex++;
                }

                //Put details
                int lineIndex = 1;
                // Each detail line is sent with its bold flag under the same index, e.g. line_3
                // and line_bold_3.
                for (GameStore.Detail detail : selectedGameStore.detailedScores) {
                    intent.putExtra("line_" + lineIndex, detail.text);
                    intent.putExtra("line_bold_" + lineIndex, detail.isBold);
                    lineIndex++;
                }
                // details_count tells the receiver how many line_N and line_bold_N pairs to read.
                intent.putExtra("details_count", selectedGameStore.detailedScores.size());

                //Start activity
                startActivity(intent);
            }
        });


        // init loads the rows and builds an adapter, updateButtons(true) grays both icons because
        // nothing is selected yet and builds the adapter again, and sortByDate then applies the
        // starting order.
        init();
        updateButtons(true);
        sortByDate();
    }


    /**
     * Handles a tap on a row's name button. The adapter set that button's view id to the game id
     * divided by 1000, so the same division finds the tapped row; e.g. id 1700000123456 gives
     * 1700000123. Tapping the selected row again clears the selection, tapping another row moves
     * it, and every other row is unmarked.
     */
    private void selectRow(View v) {
        for (GameHistoryRow row : rows) {
            if ((int) (row.gameStore.GetId() / 1000) == v.getId()) {
                if ((selectedGameStore == null) || (selectedGameStore.GetId() != row.gameStore.GetId())) {
                    selectedGameStore = row.gameStore;
                    row.selected = true;
                } else {
                    selectedGameStore = null;
                    row.selected = false;
                }
            } else {
                row.selected = false;
            }
        }
        // Rows and their order are unchanged, so a repaint through notifyDataSetChanged is enough.
        updateButtons(false);
    }


    /**
     * Both icons are drawn normally only while a game is selected. Pass true when rows has been
     * replaced, because the adapter keeps its own copy of the list.
     */
    private void updateButtons(boolean buildRowList) {
        displayButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_arrow_forward), (selectedGameStore != null) ? Utils.convertMode.normal : Utils.convertMode.grayedOut));
        deleteButton.setBackground(Utils.Convert(getResources().getDrawable(R.drawable.ic_delete), (selectedGameStore != null) ? Utils.convertMode.normal : Utils.convertMode.grayedOut));
        if (buildRowList) {
            gameRowsToListView();
        } else {
            rowAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Builds rows from every file Utils.GetListFiles returns for the IO path, skipping any file
     * for which LoadGame returns null. Each row takes the image of its game type from GetGameInfo,
     * and the rows stay in file-list order until a sort runs.
     */
    private void init() {
        //Build list of saved game files
        rows = new ArrayList<>();
        File path = new File(GamesManager.Instance().GetIO().getPath());
        for (File f : Utils.GetListFiles(path)) {
            GameStore gameStore = Utils.LoadGame(f.getAbsolutePath());
            if (gameStore != null) {
                rows.add(new GameHistoryRow(gameStore, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectRow(v);
                    }
                }, GamesManager.Instance().GetGameInfo(gameStore.GetGameType()).GetImage()));
            }
        }

        updateButtons(true);
    }

    /**
     * Advances to the next order in the cycle and applies it at once.
     */
    private void sorting() {
        if (currentSortType == sortType.byDate) {
            currentSortType = sortType.byName;
        } else if (currentSortType == sortType.byName) {
            currentSortType = sortType.byType;
        } else {
            currentSortType = sortType.byDate;
        }
        sortAgain();
    }

    /**
     * Puts the rows back in currentSortType's order, e.g. after init has read them anew.
     */
    private void sortAgain() {
        if (currentSortType == sortType.byName) {
            sortByName();
        } else if (currentSortType == sortType.byType) {
            sortByType();
        } else {
            sortByDate();
        }
    }

    /**
     * Sorts a copy of the names in natural String order, which is case-sensitive, then rebuilds
     * rows by walking the sorted names and appending the rows that match each one.
     */
    private void sortByName() {
        ArrayList<GameHistoryRow> sortedList = new ArrayList<>();
        ArrayList<String> sortedNames = new ArrayList<>();

        //Add all names to sort list
        for (GameHistoryRow row : rows) {
            sortedNames.add(row.gameStore.GetName());
        }

        //Sort list
        Collections.sort(sortedNames);

        //Put sorted state in output list
        for (String name : sortedNames) {
            for (GameHistoryRow row : rows) {
                if (row.gameStore.GetName() == name) {
                    sortedList.add(row);
                }
            }
        }

        rows = sortedList;
        gameRowsToListView();
    }

    /**
     * Newest-first by id: the ids are sorted in reverse, and for each id the first row holding
     * that id is appended.
     */
    private void sortByDate() {
        ArrayList<GameHistoryRow> sortedList = new ArrayList<>();
        ArrayList<Long> sortedIds = new ArrayList<>();

        //Add all ids to sort list
        for (GameHistoryRow row : rows) {
            sortedIds.add(row.gameStore.GetId());
        }

        //Sort list
        Collections.sort(sortedIds, Collections.reverseOrder());


        //Put sorted state in output list
        for (Long id : sortedIds) {
            for (GameHistoryRow row : rows) {
                if (row.gameStore.GetId() == id) {
                    sortedList.add(row);
                    break;
                }
            }
        }

        rows = sortedList;
        gameRowsToListView();
    }

    /**
     * Groups rows by game type in enum declaration order, because Collections.sort on enum
     * constants uses their ordinal. Rows inside each group keep their current relative order.
     */
    private void sortByType() {
        ArrayList<GameHistoryRow> sortedList = new ArrayList<>();
        ArrayList<GamesManager.GameType> sortedTypes = new ArrayList<>();

        //Add all game types to sort list
        for (GamesManager.GameType type : GamesManager.GameType.values()) {
            sortedTypes.add(type);
        }

        //Sort list
        Collections.sort(sortedTypes);

        //Put sorted state in output list
        for (GamesManager.GameType type : sortedTypes) {
            for (GameHistoryRow row : rows) {
                if (row.gameStore.GetGameType() == type) {
                    sortedList.add(row);
                }
            }
        }

        rows = sortedList;
        gameRowsToListView();
    }

    /**
     * A new adapter is made on each call because the adapter copies the list into an array when it
     * is built. The current sort type is passed so the adapter can bold the matching column.
     */
    private void gameRowsToListView() {
        rowAdapter = new GameHistoryRowAdapter(this, R.layout.game_history_row, rows);
        rowAdapter.SetSortType(currentSortType);
        listView.setAdapter(rowAdapter);
    }
}
