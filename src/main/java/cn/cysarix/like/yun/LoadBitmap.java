/*
 * Loads the 32 block images from the app assets into the static table bitmap[set][image] that
 * GameView.loadFP reads: four sets of eight, files numbered 1 to 8. It must run before any
 * GameView is built. An IOException stops loading at the file that fails, is only logged, and
 * leaves the later entries unfilled.
 */
package cn.cysarix.like.yun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class LoadBitmap {
	static Bitmap bitmap[][] = new Bitmap[4][8];
	public static void loadBitmap(Context context) {
		try {
			// File numbers 1..8 map to slots 0..7.
			for (int i = 1; i < 9; i++) {
				InputStream in = context.getAssets().open("hongtailang" + i + ".png");
				bitmap[0][i - 1] = BitmapFactory.decodeStream(in);
				in.close();
			}
			for (int i = 1; i < 9; i++) {
				InputStream in = context.getAssets().open("huitailang" + i + ".png");
				bitmap[1][i - 1] = BitmapFactory.decodeStream(in);
				in.close();
			}
			for (int i = 1; i < 9; i++) {
				InputStream in = context.getAssets().open("meiyangyang" + i + ".png");
				bitmap[2][i - 1] = BitmapFactory.decodeStream(in);
				in.close();
			}
			for (int i = 1; i < 9; i++) {
				InputStream in = context.getAssets().open("xiyangyagn" + i + ".png");
				bitmap[3][i - 1] = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("aa", "error");
		}
	}
}
