/*
 * Drives the real GameActivity under Robolectric with native graphics and checks the game through
 * what it draws and through GameView's package fields. Each test starts from a freshly resumed
 * activity, then sets the board or score directly, sends taps and keys through the activity, and
 * advances time with tick. tick passes the recording Screen to Play.tick, so every frame's texts
 * and time colour can be asserted afterwards. settle and board come first in most tests, to put
 * the board in a still, known state before a scenario begins.
 */
package cn.cysarix.like.yun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.domob.android.ads.DomobAdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Each job of the game, run as the program joins it: GameActivity through its lifecycle, the looper
 * in 50 ms ticks with a draw after each, input sent to the activity as a device would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest
{
	/**
	 * Keeps the texts of the last frame drawn and the colour of the time.
	 */
	static class Screen extends Canvas
	{
		Bitmap bitmap;
		List<String> texts=new ArrayList<String>();
		int timeColor;

		Screen(Bitmap bitmap)
		{
			super(bitmap);
			this.bitmap=bitmap;
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint)
		{
			// A frame begins with the level label, so clearing the list here keeps only the latest
			// frame; the tests then read texts.get(0) as the level and texts.get(1) as the time.
			if(text.startsWith("第"))
				texts.clear();
			if(text.startsWith("余时"))
				timeColor=paint.getColor();
			texts.add(text);
			super.drawText(text, x, y, paint);
		}
	}

	ActivityController<GameActivity> controller;
	GameActivity activity;
	Screen screen;

	@Before
	public void start()
	{
		// A D-pad device: the game view takes focus only outside touch mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		controller=Robolectric.buildActivity(GameActivity.class).setup();
		activity=controller.get();
		// A new Screen for each test, so texts starts empty and timeColor at 0 until the time text
		// is first drawn.
		screen=new Screen(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
	}

	ViewGroup content()
	{
		return (ViewGroup)activity.findViewById(android.R.id.content);
	}

	GameView view()
	{
		// The game view is the first child of the content view and the ad banner the second; a
		// restart puts in a new GameView, so callers must call view() again rather than keep the
		// old one.
		return (GameView)content().getChildAt(0);
	}

	void tick(int ticks)
	{
		Play.tick(activity, ticks, screen);
	}

	/** Ticks until nothing moves, falls or clears. */
	GameView settle()
	{
		GameView v=view();
		// The 500-tick bound is 25 s of looper time; if the board is still busy by then, settle
		// returns anyway and the test's later assertions fail. The game clock runs throughout.
		for(int i=0;i<500&&(v.isDown||v.isClear||v.isExchange||v.isReExchange||v.moveFrame!=0);i++)
			tick(1);
		return v;
	}

	/** A board with no run of three, body[i][j] = (i + 2j) % 8 + 1, and new blocks from a fixed seed. */
	static void board(GameView v)
	{
		for(int i=0;i<8;i++)
			for(int j=0;j<8;j++)
				v.body[i][j]=(i+2*j)%8+1;
		// A fixed seed makes the blocks that refill emptied cells the same on every run, which the
		// exact board checks rely on.
		v.random=new Random(1);
	}

	static int[][] copy(int[][] body)
	{
		// Each row is cloned because cloning the outer array alone would share the rows with the
		// live board.
		int[][] c=new int[8][];
		for(int i=0;i<8;i++)
			c[i]=body[i].clone();
		return c;
	}

	void tap(int x, int y)
	{
		long t=SystemClock.uptimeMillis();
		// Down and up at the same time and point make a tap with no movement.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	void tapCell(int i, int j)
	{
		// Assumes 40 px square cells with the board's top edge at y = 64. Cell (2,3), for example,
		// is tapped at (100, 204).
		tap(i*40+20, 64+j*40+20);
	}

	void key(int code)
	{
		// Key events go through the activity to the focused view, which is the game view only
		// because touch mode is off.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	static AlertDialog dialog(String message)
	{
		// Only the most recent dialog is checked, so a test must read it before another dialog
		// opens.
		AlertDialog d=ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(message, shadowOf(d).getMessage().toString());
		return d;
	}

	/** Checks that the game loop is stopped: the shown score no longer follows the real one. */
	void assertStopped(GameView v)
	{
		// Raising the real score by 100 means a running loop would move the shown score towards it
		// within 5 ticks (250 ms). The raise stays in gameScore afterwards.
		v.gameScore+=100;
		int shown=v.iDisScore;
		tick(5);
		assertEquals(shown, v.iDisScore);
	}

	@Test
	public void startShowsIntroHudAndAFullBoardWithoutRuns()
	{
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		AlertDialog intro=ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(intro).getMessage().toString().startsWith("将三个图片连成一线"));
		assertEquals("确定", intro.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		for(Bitmap[] set : LoadBitmap.bitmap)
			for(Bitmap b : set)
				assertNotNull(b);
		// After one 50 ms tick, the first frame shows level 1 and a full five minutes less one
		// second.
		tick(1);
		assertEquals("第01关", screen.texts.get(0));
		assertEquals("余时：04:59", screen.texts.get(1));
		assertEquals(Color.WHITE, screen.timeColor);
		GameView v=settle();
		assertFalse(Arrays.asList(v.bomb.bitmap).contains(null));
		// The eight block images are all different bitmaps.
		assertEquals(8, new HashSet<Bitmap>(Arrays.asList(v.bomb.bitmap)).size());
		for(int i=0;i<8;i++)
			for(int j=0;j<8;j++)
			{
				assertTrue(v.body[i][j]>=1&&v.body[i][j]<=8);
				// No three cells in a line match, checked from every starting cell in both
				// directions.
				assertFalse(i<6&&v.body[i][j]==v.body[i+1][j]&&v.body[i][j]==v.body[i+2][j]);
				assertFalse(j<6&&v.body[i][j]==v.body[i][j+1]&&v.body[i][j]==v.body[i][j+2]);
			}
		// 40 ticks are 2 s, enough for the shown time to change and for the shown score to reach
		// 500.
		v.gameScore=500;
		tick(40);
		assertNotEquals("余时：04:59", screen.texts.get(1));
		// Half of 1000 fills half of the 60 px bar from x = 249.
		assertEquals(Color.rgb(248, 125, 19), screen.bitmap.getPixel(270, 45));
		assertNotEquals(Color.rgb(248, 125, 19), screen.bitmap.getPixel(290, 45));
	}

	@Test
	public void tapsSelectSwapClearFallOrSlideBack()
	{
		GameView v=settle();
		board(v);
		// Row 3 gets 3, 3 and, by the swap of (2,3) with (2,4), a third 3.
		v.body[0][3]=3;
		v.body[1][3]=3;
		// (160, 20) lies above the board, so the tap selects nothing.
		tap(160, 20);
		assertFalse(v.isSelected);
		tapCell(2, 3);
		assertTrue(v.isSelected);
		assertEquals(2, v.selectedX);
		assertEquals(3, v.selectedY);
		// Tapping the selected cell again clears the selection.
		tapCell(2, 3);
		assertFalse(v.isSelected);
		tapCell(2, 3);
		tapCell(2, 4);
		assertTrue(v.isExchange);
		// Taps are ignored while the swap slides.
		tapCell(5, 5);
		assertFalse(v.isSelected);
		int[][] before=copy(v.body);
		int score=v.gameScore;
		// The board is copied after the swap, so the fall is checked against the swapped board.
		while(!v.isClear)
			tick(1);
		// Input waits out the pause after a clear, while emptied cells lie on the board.
		tapCell(1, 3);
		assertFalse(v.isSelected);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(v.isSelected);
		settle();
		// Three cleared cells give 30 points, 10 each.
		assertEquals(score+30, v.gameScore);
		for(int i=0;i<8;i++)
			for(int j=0;j<8;j++)
			{
				// Columns 0 to 2, rows 0 to 3: each cell takes the block from the row above, and
				// row 0 gets a new block from the seeded random. All other cells keep their
				// blocks.
				if(i>2||j>3)
					assertEquals(before[i][j], v.body[i][j]);
				else if(j>0)
					assertEquals(before[i][j-1], v.body[i][j]);
				else
					assertTrue(v.body[i][j]>=1&&v.body[i][j]<=8);
			}
		before=copy(v.body);
		// This swap makes no line, so the blocks change places at once and then slide back, with
		// no points given.
		tapCell(5, 5);
		tapCell(6, 5);
		assertEquals(before[6][5], v.body[5][5]);
		settle();
		assertArrayEquals(before, v.body);
		assertEquals(score+30, v.gameScore);
	}

	@Test
	public void swapsInEightDirections()
	{
		for(int dx=-1;dx<=1;dx++)
			for(int dy=-1;dy<=1;dy++)
			{
				if(dx==0&&dy==0)
					continue;
				// settle returns the same view on each pass; board resets it for the next
				// direction.
				GameView v=settle();
				board(v);
				int[][] before=copy(v.body);
				tapCell(3, 3);
				tapCell(3+dx, 3+dy);
				// Each cell slides in from the other's old place, numbered like a keypad.
				assertEquals((1-dy)*3+(1-dx)+1, v.tempMove[3+dx][3+dy]);
				assertEquals((1+dy)*3+(1+dx)+1, v.tempMove[3][3]);
				assertEquals(before[3][3], v.body[3+dx][3+dy]);
				assertEquals(before[3+dx][3+dy], v.body[3][3]);
			}
	}

	@Test
	public void clearsCrossingRunsAndRunsOfFour()
	{
		GameView v=settle();
		board(v);
		// Moving the 3 at (4,3) left completes row 3 over columns 1-3 and column 3 over rows 3-5.
		v.body[1][3]=v.body[2][3]=v.body[3][4]=v.body[3][5]=3;
		int score=v.gameScore;
		tapCell(4, 3);
		tapCell(3, 3);
		while(!v.isClear)
			tick(1);
		assertEquals(score+50, v.gameScore);
		assertEquals(5, v.bomb.vector.size());
		for(int i=0;i<8;i++)
			for(int j=0;j<8;j++)
				assertEquals((j==3&&i>=1&&i<=3)||(i==3&&j>=3&&j<=5), v.body[i][j]==0);
		settle();
		assertTrue(v.bomb.vector.isEmpty());
		// After settle the same view can take a second scenario on a fresh board.
		board(v);
		// Moving the 4 at (5,3) right makes column 6 hold 4 over rows 1-4.
		v.body[6][1]=v.body[6][2]=v.body[6][4]=4;
		score=v.gameScore;
		tapCell(5, 3);
		tapCell(6, 3);
		while(!v.isClear)
			tick(1);
		assertEquals(score+40, v.gameScore);
		for(int i=0;i<8;i++)
			for(int j=0;j<8;j++)
				assertEquals(i==6&&j>=1&&j<=4, v.body[i][j]==0);
	}

	@Test
	public void keysMoveTheWrappingCursorSelectAndSwap()
	{
		GameView v=settle();
		board(v);
		int[][] before=copy(v.body);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(7, v.currentX);
		assertEquals(0, v.currentY);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(v.isSelected);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(v.isSelected);
		// The cursor sits at (7,0) with a selection; moving right wraps x to 0.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Across the wrap the selection is dropped and nothing is swapped.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(0, v.currentX);
		assertFalse(v.isSelected);
		assertFalse(v.isExchange);
		assertArrayEquals(before, v.body);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(v.isExchange);
		assertEquals(before[0][1], v.body[0][0]);
		assertEquals(before[0][0], v.body[0][1]);
		// While the swap slides, cursor keys do not move the cursor.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(0, v.currentX);
	}

	@Test
	public void countdownTurnsRedThenTimeOverRestartsOrQuits()
	{
		GameView v=settle();
		assertEquals(Color.WHITE, screen.timeColor);
		// Idling 270 s moves the looper clock without drawing. The ticks that follow stop at the
		// first frame not drawn in white, which turns out to be when the time shows 00:09.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(270));
		while(screen.timeColor==Color.WHITE)
			tick(1);
		assertEquals("余时：00:09", screen.texts.get(1));
		// Ten more seconds bring the time to zero and open the time-over dialog on the next tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		tick(1);
		assertEquals("余时：00:00", screen.texts.get(1));
		AlertDialog over=dialog("时间到，未能过关");
		assertStopped(v);
		// The positive button restarts at level 1 with a new GameView.
		over.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GameView again=view();
		assertNotSame(v, again);
		assertEquals(1, again.level);
		tick(20);
		assertNotEquals(0, again.body[0][0]);
		// 301 s is more than the full five minutes of the new game.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
		tick(1);
		// The neutral button quits and finishes the activity.
		dialog("时间到，未能过关").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reachingTheScoreOffersTheNextLevel()
	{
		GameView v=settle();
		v.gameScore=1000;
		tick(12);
		dialog("恭喜，过关").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, view().level);
		tick(1);
		assertEquals("第02关", screen.texts.get(0));
	}

	@Test
	public void menuRestartsTheSavedLevelWithItsImageSetOrQuits()
	{
		Menu menu=new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("重新开始", menu.findItem(0).getTitle());
		assertEquals("退出", menu.findItem(1).getTitle());
		controller.pause();
		// The level is written while the activity is paused, and resume reads it back.
		activity.getSharedPreferences(GameActivity.MYPREFS, Context.MODE_PRIVATE).edit().putInt("level", 9).commit();
		controller.resume();
		GameView v=view();
		assertEquals(9, v.level);
		// Menu item 0 restarts at the saved level; item 1 finishes the activity.
		shadowOf(activity).clickMenuItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(v, view());
		assertEquals(9, view().level);
		// Levels 8 to 11 of every 12 use one whole set: level 9 the second.
		assertArrayEquals(LoadBitmap.bitmap[1], view().bomb.bitmap);
		shadowOf(activity).clickMenuItem(1);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseSavesTheLevelAndResumeRunsOnOrShowsThePendingDialog()
	{
		GameView v=settle();
		controller.pause();
		// Pausing writes the current level under the key "level".
		assertEquals(1, activity.getSharedPreferences(GameActivity.MYPREFS, Context.MODE_PRIVATE).getInt("level", 0));
		assertStopped(v);
		controller.resume();
		tick(10);
		assertEquals(v.gameScore, v.iDisScore);
		v.gameScore=1000;
		tick(12);
		AlertDialog done=dialog("恭喜，过关");
		controller.pause();
		// Zeroing the shown score while a dialog is open shows that the loop stays stopped after
		// resume: it is still 0 five ticks later.
		v.iDisScore=0;
		controller.resume();
		// The open dialog stays the only one; once closed with Back, it is shown again.
		assertSame(done, dialog("恭喜，过关"));
		tick(5);
		assertEquals(0, v.iDisScore);
		// cancel closes the dialog as Back does, leaving the win unresolved for the next resume.
		done.cancel();
		controller.pause();
		controller.resume();
		dialog("恭喜，过关").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, view().level);
	}

	@Test
	public void adBannerLiesAcrossTheBottomAndLetsTapsThrough()
	{
		View ad=content().getChildAt(1);
		assertTrue(ad instanceof DomobAdView);
		// The banner spans the full width and its bottom meets the bottom of the content view.
		assertEquals(content().getWidth(), ad.getWidth());
		assertEquals(content().getHeight(), ad.getBottom());
		GameView v=settle();
		// The centre of row 7 is at y = 64+280+20 = 364, and the tap still reaches the game view.
		tapCell(3, 7);
		assertTrue(v.isSelected);
		assertEquals(7, v.selectedY);
	}
}
