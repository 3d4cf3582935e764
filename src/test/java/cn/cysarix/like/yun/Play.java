/*
 * Runs GameActivity under Robolectric with no device, advancing time in steps of the main looper.
 * tick is shared with GameActivityTest, which passes its own recording canvas. play runs 200
 * ticks, which is 10 s, and saves the final frame as a PNG.
 */
package cn.cysarix.like.yun;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as a device would: Robolectric stands in for Android. Run it with
 * mvn -q test -Dtest=Play; the last frame is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play
{
	/**
	 * Advances the main looper one 50 ms tick at a time and draws the window after each tick,
	 * as a device does after invalidate.
	 */
	static void tick(GameActivity activity, int ticks, Canvas canvas)
	{
		for(int i=0;i<ticks;i++)
		{
			// Runs every task posted to the main looper that falls due within these 50 ms,
			// including the game's timed callbacks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Drawing onto the given canvas, with no clearing, paints each frame over the last
			// one.
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	@Test
	public void play() throws Exception
	{
		GameActivity activity=Robolectric.buildActivity(GameActivity.class).setup().get();
		View decor=activity.getWindow().getDecorView();
		// setup has already laid out the window, so the decor view has a size to copy;
		// createBitmap throws if the width or height is 0.
		Bitmap screen=Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		tick(activity, 200, new Canvas(screen));
		try(FileOutputStream out=new FileOutputStream("target/screen.png"))
		{
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
