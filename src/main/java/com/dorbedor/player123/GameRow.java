/*
 * One entry of a game list: the name shown, the listener for a tap on it, and an image resource
 * id.
 */
package com.dorbedor.player123;

import android.view.View;

public class GameRow {
    public String gameName;
    public View.OnClickListener onClickListener;
    public int gameImage;

    public GameRow(String name, View.OnClickListener listener, int image) {
        onClickListener = listener;
        gameName = name;
        gameImage = image;
    }
}
