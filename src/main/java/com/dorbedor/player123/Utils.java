/*
 * Static helpers shared across the app: tinting drawables by multiplying with a colour, loading a
 * player's picture with a tinted fallback icon, replacing a colour's alpha, picking random ints
 * and formatting seconds. Games are saved by serializing a GameStore to "<id>.game.bin" in the
 * GamesManager IO directory, found again by a recursive search for that suffix, and read back from
 * a full path. It also vibrates the device and derives ad settings from testMode.
 */
package com.dorbedor.player123;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class Utils {

	public enum convertMode{normal, grayedOut};
	static boolean testMode;
	public static int selectionColor = Color.argb(255, 200, 0, 50);

	public static Drawable Convert(Drawable drawable, convertMode mode){
		// mutate gives this drawable its own state, so the filter does not tint other drawables
		// loaded from the same resource.
		drawable = drawable.mutate();
		int color = -1;
		switch (mode){
			case normal:
				color = Color.argb(255, 213, 223, 238);
				break;
			case grayedOut:
				color = Color.argb(255, 127, 145, 145);
				break;
		}

		// MULTIPLY scales each channel by the filter colour over 255; grayedOut roughly halves red
		// and keeps about 57% of green and blue.
		drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		return drawable;
	}

	public static Drawable Convert(Drawable drawable, int color){
		drawable = drawable.mutate();
		drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		return drawable;
	}

	public static void SetPlayerImage(Context context, ImageView imageView, Player player, convertMode mode){

		InputStream stream;
		Bitmap bmp;
		try {
			stream = new FileInputStream(new File(player.GetImagePath()));
			bmp = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (IOException e) {
			bmp = null;
			e.printStackTrace();
		}

		imageView.setImageBitmap(bmp);

		if(bmp == null){
			imageView.setBackground(
					Utils.Convert(context.getResources().getDrawable(R.drawable.ic_account_circle),
							mode)
			);
		}
	}

	public static void StayAwake(View view){
		view.setKeepScreenOn(true);
	}

	/**
	 * Replaces only the alpha byte: 0xFF112233 with opacity 128 gives 0x80112233, and an opacity
	 * outside 0 to 255 returns the colour unchanged.
	 */
	public static int Opacitize(int color, int opacity) {
		if (opacity < 0 || opacity > 255) {
			return color;
		}

		color = color & 0x00FFFFFF;
		color = color | ((opacity & 0xFF) << 24);

		return color;
	}

	public static int GetRandomInt(int min, int max){
		Random rn = new Random();
		int range = max - min;
		// Result lies in [min, max): (3, 7) gives 3 to 6, and max at or below min always gives
		// min.
		int randomNum = (range > 0)?rn.nextInt(range):0;
		return randomNum + min;
	}

	public static String SecondsToTime(int seconds){

		int sec = seconds % 60;
		int min = (seconds - sec) / 60;

		// Seconds are not zero-padded: 125 gives 2'5".
		return "" + min + "'" + sec + "\"";

	}

	/**
	 * Sets the date before writing, overwrites any save with the same id, and returns false on any
	 * exception.
	 */
	public static boolean SaveGame(GameStore game){
		boolean result = false;

		game.SetDate(Calendar.getInstance().getTime());

		String savegameName =
				game.GetId() + ".game.bin";

		try (FileOutputStream out = new FileOutputStream(new File(GamesManager.Instance().GetIO().getPath(), savegameName))) {
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(game);
			oos.flush();
			oos.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Takes a full path; any failure, including a file holding another type, returns null.
	 */
	public static GameStore LoadGame(String gameName){

		File file = new File(gameName);
		GameStore result = null;
		try (FileInputStream in = new FileInputStream(file)) {
			ObjectInputStream ois;
			ois = new ObjectInputStream(in);
			result = (GameStore) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Walks subdirectories depth-first and keeps only files ending in ".game.bin".
	 */
	public static List<File> GetListFiles(File parentDir) {
		ArrayList<File> inFiles = new ArrayList<>();
		File[] files = parentDir.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				inFiles.addAll(GetListFiles(file));
			} else {
				if(file.getName().endsWith(".game.bin")){
					inFiles.add(file);
				}
			}
		}
		return inFiles;
	}

    public static void Vibrate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 500 milliseconds
        v.vibrate(500);
    }

	public static String Ad() {
		return testMode?"ca-app-pub-3940256099942544/1033173712":"ca-app-pub-0000000000000000/0000000000";
	}

	/**
	 * Ads are shown only when testMode is off.
	 */
	public static boolean showAd(){
		return !testMode;
	}
}
