/*
 * Holds one text line of detailed history and whether to show it bold.
 */
package com.dorbedor.player123;

public class DetailedHistoryRow {

    public String line;
    public boolean bold;

    public DetailedHistoryRow () {
    }
    public DetailedHistoryRow (String _line, boolean _bold) {
        line = _line;
        bold = _bold;
    }


}
