/*
 * Runs the game screen. onCreate loads the bitmaps, builds a GameView the size of the display,
 * shows the rules, registers itself as the view's listener and docks an ad banner at the bottom.
 * When the view reports a timeout or a cleared level, the activity stops the view's self-posted
 * runnable and shows a dialog. A button in that dialog posts a message to hand, which swaps in a
 * fresh GameView for the chosen level. The reached level is stored in shared preferences on pause
 * and read back on resume. The two flags mark which dialog is pending.
 */
package cn.cysarix.like.yun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.FrameLayout;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

public class GameActivity extends Activity implements GameIterface
{

	private GameView gameView;	
	public static final String MYPREFS = "threesame";

	private int level=1;
	private boolean isTimeOver=false;
	private boolean isNextGame=false;
	private Dialog dialog;
	public int w;
	public int h;	
	/**
	 * Every restart and level change goes through here. arg1 carries the level, and the new view
	 * reuses the display size saved in onCreate.
	 */
	private Handler hand=new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			gameView=new GameView(GameActivity.this,w,h,msg.arg1);
			setContentView(gameView);
			addAd();
			gameView.addListner(GameActivity.this);
			gameView.run();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display d=getWindowManager().getDefaultDisplay();
		w=d.getWidth();
		h=d.getHeight();
		LoadBitmap.loadBitmap(this);
		gameView=new GameView(this,d.getWidth(),d.getHeight(),level);
		setContentView(gameView);		
		new AlertDialog.Builder(this).setMessage("将三个图片连成一线，即可消去，并且获得得分。当分数在规定时间内达到上线，即成功过关，进入下一关.").setPositiveButton("确定", null).show();
		gameView.addListner(this);		
		DomobAdView adview=new DomobAdView(this);	
		DomobAdManager.setPublisherId("YOUR_PUBLISHER_ID");
		adview.setRequestInterval(30);
		FrameLayout.LayoutParams lt=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		lt.gravity=Gravity.BOTTOM;
		addContentView(adview, lt);
		addAd();
	}

	public void addAd()
	{
		Log.i("service", "dd");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		savePreferences();
		// GameView is its own Runnable, so removing it from its queue stops the game loop while
		// paused.
		gameView.removeCallbacks(gameView);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		loadPreferences();		
		// Play resumes only when no timeout or level-complete dialog is pending. Otherwise that
		// dialog is shown again if it was closed, so coming back from a pause never restarts the
		// loop behind it.
		if(!isTimeOver)
		{
			isTimeOver=false;
			if(!isNextGame)
			{
				isNextGame=false;
				// This also starts the first game, since onResume follows onCreate.
				gameView.run();
			}
			else if(!dialog.isShowing())
			{
				nextGameDialog();
			}
		}
		else if(!dialog.isShowing())
		{
			showdialog();			
		}
	}
	protected void savePreferences()
	{
		SharedPreferences gamePreferences = getSharedPreferences(MYPREFS, MODE_WORLD_READABLE);
		SharedPreferences.Editor editor = gamePreferences.edit();
		// The view's level is stored, not this activity's field, so a level reached in play
		// survives the pause.
		editor.putInt("level", gameView.level);
		editor.commit();
	}
	public void loadPreferences()
	{
		SharedPreferences gamePreferences=getSharedPreferences(MYPREFS,MODE_WORLD_READABLE);
		// Defaults to 1 before anything has been saved. The result overrides the level the view
		// was built with.
		level = gamePreferences.getInt("level", 1);
		gameView.level=level;
	}
	@Override
	public void timeOver()
	{
		isTimeOver=true;
		Log.i("aa","timeOver");
		gameView.removeCallbacks(gameView);
		showdialog();
	}
	
	/**
	 * 时间到，显示对话框，询问是否重新开始
	 */
	public void showdialog()
	{		
		// Kept in the field so onResume can tell whether this dialog is still on screen.
		dialog=new AlertDialog.Builder(GameActivity.this)
		.setMessage("时间到，未能过关")
		.setPositiveButton("重新开始", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				isTimeOver=false;
				Message msg=new Message();
				// Restarting after a timeout rebuilds the same level.
				msg.arg1=level;
				hand.sendMessage(msg);
			}
		})
		.setNeutralButton("退出", new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				isTimeOver=false;
				finish();
			}
		})
		.create();		
		dialog.show();
	}
	
	/**
	 * 对话框，选择是否进入下一关
	 */
	public void nextGameDialog()
	{
		dialog=new AlertDialog.Builder(GameActivity.this)
		.setMessage("恭喜，过关")
		.setPositiveButton("下一关", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				isNextGame=false;							
				Message msg=new Message();
				// Incremented before sending, so with level 2 the new view is built for level 3.
				++level;
				msg.arg1=level;				
				hand.sendMessage(msg);
			}
		})
		.create();
		dialog.show();
	}
	
	@Override
	public void nextGame()
	{
		isNextGame=true;
		gameView.removeCallbacks(gameView);
		nextGameDialog();
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		super.onMenuItemSelected(featureId, item);
		switch(item.getItemId())
		{
			// Item ids match onCreateOptionsMenu: 0 restarts the current level and 1 closes the
			// activity.
			case 0:
			{
				Message msg=new Message();
				msg.arg1=level;
				hand.sendMessage(msg);				
				break;
			}
			case 1:
			{
				finish();
				break;
			}
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0,0,0,"重新开始");
		menu.add(0,1,0,"退出");
		return true;
	}
}
