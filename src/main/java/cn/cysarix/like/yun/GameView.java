/*
 * Runs an 8 x 8 match-three board as a view that schedules itself: each run() call advances one
 * animation step with logic(), asks for a redraw and posts itself again after delay ms. Taps or
 * D-pad keys move a cursor. When a cell is selected, the move swaps it with the neighbour through
 * doExchange. logic() then looks for lines of three with checkClear, slides the swap back when
 * nothing matches, and once a clear pause ends lets doDown refill empty cells from the top until
 * no gap remains. body holds the block ids, tempMove the slide direction that paintPlaying draws,
 * and paintNumber runs the countdown and the score target that report to the GameIterface
 * listener.
 */
package cn.cysarix.like.yun;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class GameView extends View implements Runnable {
	/**
	 * Milliseconds between ticks; run reposts itself with this delay, so 50 gives about 20 logic
	 * steps a second.
	 */
	private int delay = 50;
	Paint paint = new Paint();
	/**
	 * Static, so it is shared by every GameView; onDraw paints only while it equals ST_PLAYING.
	 */
	static int gameState = 2;
	static final int ST_PLAYING = 2;
	/**
	 * Overwritten by each constructor from the activity's w and h.
	 */
	static public int SCREEN_W = 320;
	static public int SCREEN_H = 455;

	/**
	 * Side of one square cell in pixels; the constructor recomputes it as SCREEN_W / BODY_W.
	 */
	int caseWidth = 40;
	final int BODY_W = 8;
	final int BODY_H = 8;
	Random random = new Random();
	/**
	 * A slide covers moveFrameMax * moveSpeed px, one cell: the constructor sets it to caseWidth /
	 * moveFrameMax, 40 / 8 = 5 on a 320 px wide screen.
	 */
	int moveSpeed;
	final int clearFrameMax = 8;

	final int moveFrameMax = 8;
	final int cursorW = 36;
	final int clearW = 30;
	final int blockCount = 8;

	private Bitmap bg;
	private Bitmap bmTop;
	private Bitmap bmbottom;
	private Bitmap cursor1;
	private Bitmap cursor2;
	private Bitmap[] block = new Bitmap[blockCount];
	int scoreSpace;
	private Bitmap imgNum01;
	int clearFrame;

	/**
	 * Frames into the current slide, from 0 up to moveFrameMax; touch and key input is refused
	 * while it is non-zero.
	 */
	int moveFrame;

	boolean isExchange;

	boolean isClear;

	boolean isDown;

	boolean isReExchange;

	boolean isSelected;

	/**
	 * Cell where the selection began; doExchange swaps it with the cursor cell currentX/currentY.
	 */
	int selectedX;
	private boolean isFirst = true;
	int selectedY;
	/**
	 * Cursor cell, starting at -1, which puts the cursor one cell left of and above the board
	 * until a tap or key sets it.
	 */
	int currentX = -1;
	int currentY = -1;

	/**
	 * Block id per cell, indexed [column][row]: 0 is empty and 1..blockCount select block[id - 1].
	 */
	int[][] body = new int[BODY_W][BODY_H];

	// Direction each cell is sliding in from, laid out like a keypad (1 = upper left ... 9 = lower right)
	int[][] tempMove = new int[BODY_W][BODY_H];

	/**
	 * Cells marked by checkClear as part of a line; each mark is reset as its cell is emptied.
	 */
	int[][] clear = new int[BODY_W][BODY_H];

	private GameIterface mGameIterface;
	/**
	 * Remaining play time in ms (300000 = 5 minutes), reduced on every paintNumber call by the
	 * time since times.
	 */
	private long lastTimes = 300000L;
	private long times = 0L;
	int level = 1;
	/**
	 * Target score: reaching it calls nextGame, and the progress bar is num / scores of its 60 px
	 * width.
	 */
	float scores = 1000;
	int gameScore;
	/**
	 * Score on screen; logic() moves it toward gameScore over several ticks.
	 */
	int iDisScore;
	/**
	 * Pixel inset on the left and right of each drawn block.
	 */
	private int translate = 1;

	/**
	 * Board origin in pixels; beginDrawY sits just below the top bar image.
	 */
	int beginDrawX;
	int beginDrawY;
	Bomb bomb;

	/**
	 * Renders the drawable into a new ARGB_8888 bitmap of w by h pixels.
	 */
	public Bitmap createImage(Drawable tile, int w, int h)
	{
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		tile.setBounds(0, 0, w, h);
		tile.draw(canvas);
		return bitmap;
	}

	public GameView(GameActivity con, int w, int h, int level) {

		super(con);
		isFirst = true;
		context = con;
		SCREEN_W = con.w;
		SCREEN_H = con.h;
		// For example, 320 / 8 = 40 px per cell.
		caseWidth = SCREEN_W / BODY_W;
		moveSpeed = caseWidth / moveFrameMax;
		this.setFocusable(true);
		paint.setColor(Color.GRAY);
		paint.setTextSize(22);
		this.level = level;
		loadFP();
		beginDrawX = 0;
		// Needs bmTop, so loadFP must run first; the board starts right under the top bar.
		beginDrawY = bmTop.getHeight();
		// Built after loadFP so it receives the filled block array.
		bomb = new Bomb(block, SCREEN_W, SCREEN_H);
		// Baseline for the first countdown step in paintNumber.
		times = System.currentTimeMillis();
		// The board starts empty, so the first blocks fall in from the top.
		isDown = true;
	}

	GameActivity context;

	public void addListner(GameIterface mGameIterface) {
		this.mGameIterface = mGameIterface;
	}

	/**
	 * Decodes the UI bitmaps and picks the eight block images. Levels with level % 12 of 8, 9, 10
	 * or 11 take whole sets 0 to 3 of LoadBitmap.bitmap; every other level draws eight distinct
	 * random (set, image) pairs. It reads LoadBitmap.bitmap, so LoadBitmap.loadBitmap must have
	 * run before.
	 */
	public void loadFP() {
		Resources r = this.getResources();
		bg = BitmapFactory.decodeResource(r, R.drawable.bg);
		bmTop = BitmapFactory.decodeResource(r, R.drawable.top);
		bmbottom = BitmapFactory.decodeResource(r, R.drawable.bottom);
		cursor1 = BitmapFactory.decodeResource(r, R.drawable.cursor1);
		cursor2 = BitmapFactory.decodeResource(r, R.drawable.cursor2);
		imgNum01 = BitmapFactory.decodeResource(r, R.drawable.num01);

		scoreSpace = imgNum01.getWidth();
		Log.i("aa", level + " level");
		if (level % 12 == 8) {
			block[0] = LoadBitmap.bitmap[0][0];
			block[1] = LoadBitmap.bitmap[0][1];
			block[2] = LoadBitmap.bitmap[0][2];
			block[3] = LoadBitmap.bitmap[0][3];
			block[4] = LoadBitmap.bitmap[0][4];
			block[5] = LoadBitmap.bitmap[0][5];
			block[6] = LoadBitmap.bitmap[0][6];
			block[7] = LoadBitmap.bitmap[0][7];
		} else if (level % 12 == 9) {
			block[0] = LoadBitmap.bitmap[1][0];
			block[1] = LoadBitmap.bitmap[1][1];
			block[2] = LoadBitmap.bitmap[1][2];
			block[3] = LoadBitmap.bitmap[1][3];
			block[4] = LoadBitmap.bitmap[1][4];
			block[5] = LoadBitmap.bitmap[1][5];
			block[6] = LoadBitmap.bitmap[1][6];
			block[7] = LoadBitmap.bitmap[1][7];
		} else if (level % 12 == 10) {
			block[0] = LoadBitmap.bitmap[2][0];
			block[1] = LoadBitmap.bitmap[2][1];
			block[2] = LoadBitmap.bitmap[2][2];
			block[3] = LoadBitmap.bitmap[2][3];
			block[4] = LoadBitmap.bitmap[2][4];
			block[5] = LoadBitmap.bitmap[2][5];
			block[6] = LoadBitmap.bitmap[2][6];
			block[7] = LoadBitmap.bitmap[2][7];
		} else if (level % 12 == 11) {
			block[0] = LoadBitmap.bitmap[3][0];
			block[1] = LoadBitmap.bitmap[3][1];
			block[2] = LoadBitmap.bitmap[3][2];
			block[3] = LoadBitmap.bitmap[3][3];
			block[4] = LoadBitmap.bitmap[3][4];
			block[5] = LoadBitmap.bitmap[3][5];
			block[6] = LoadBitmap.bitmap[3][6];
			block[7] = LoadBitmap.bitmap[3][7];
		} else {
			// Pick 8 distinct random images from all sets
			String st[] = new String[blockCount];
			// k advances only when the pair differs from all earlier ones, so a repeat overwrites
			// block[k] on the next try. Both digits are single, so "37" can only mean set 3, image
			// 7.
			for (int k = 0; k < blockCount;) {
				boolean temp = true;
				int a = random.nextInt(4);
				int b = random.nextInt(8);

				st[k] = "" + a + b;
				for (int j = 0; j < k; j++) {
					if (st[k].equals(st[j])) {
						temp = false;
						break;
					}
					temp = true;
				}
				block[k] = LoadBitmap.bitmap[a][b];
				if (temp)
					k++;
			}
		}
	}

	public void toState(int state) {
		gameState = state;
	}

	/**
	 * One tick, in a fixed order: the clear pause, then the refill slide, then the end of a swap,
	 * then the end of an undo. Every animation uses the same moveFrame counter.
	 */
	public void logic() {
		bomb.move();

		if (iDisScore < gameScore)
		{
			// Eases the display: with gameScore 30 and iDisScore 0 it goes 16, 24, 28, 30. The +1
			// makes sure it reaches the target without overshooting.
			iDisScore += (gameScore - iDisScore) / 2 + 1;
		}

		if (isClear) {
			clearFrame++;
			// After clearFrameMax ticks (8 x 50 ms) the emptied cells start refilling.
			if (clearFrame >= clearFrameMax) {
				clearFrame = 0;
				isClear = false;
				isDown = doDown();
			}
		}

		if (isDown || isExchange || isReExchange) {
			moveFrame++;
		}

		// Each finished slide closes one gap per column, so doDown runs again until nothing is
		// empty. Then checkClear looks for cascades.
		if (isDown && moveFrame >= moveFrameMax) {
			moveFrame = 0;
			isDown = doDown();
			if (!isDown) {
				isClear = checkClear();
			}
		}

		// Swap finished: if no line formed, doExchange runs again with the same two cells. That
		// swaps them back with opposite directions, and isReExchange plays that slide.
		if (isExchange && moveFrame >= moveFrameMax) {
			moveFrame = 0;
			isExchange = false;
			// Resets all directions so the board is drawn at rest while it is re-checked.
			tempMove = new int[BODY_W][BODY_H];
			isClear = checkClear();
			if (!isClear) {
				isReExchange = true;
				doExchange();
			}
		}

		// Undo slide done; the board is idle and accepts input again.
		if (isReExchange && moveFrame >= moveFrameMax) {
			tempMove = new int[BODY_W][BODY_H];
			moveFrame = 0;
			isReExchange = false;
		}
	}

	protected void onDraw(Canvas canvas) {
		switch (gameState) {
		case ST_PLAYING:
			paintPlaying(canvas);
			break;
		}

	}

	/**
	 * Draws in layers: the top bar, the bottom bar under the board, the background over the board
	 * area, the level label, the blocks, the timer and score, the cursor and finally bomb on top.
	 */
	private void paintPlaying(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		canvas.clipRect(0, 0, SCREEN_W, SCREEN_H);

		canvas.drawBitmap(bmTop, new Rect(0, 0, bmTop.getWidth(), bmTop
				.getHeight()), new Rect(0, 0, SCREEN_W, bmTop.getHeight()),
				paint);

		canvas.drawBitmap(bmbottom, new Rect(0, 0, bmbottom.getWidth(),
				bmbottom.getHeight()), new Rect(0, caseWidth * BODY_H
				+ bmTop.getHeight(), SCREEN_W, SCREEN_H), paint);

		canvas.drawBitmap(bg, new Rect(0, 0, bg.getWidth(), bg.getHeight()),
				new Rect(beginDrawX, beginDrawY, SCREEN_W, caseWidth * BODY_H
						+ bmTop.getHeight()), paint);
		String st = "";
		// Pads the level to two digits, so 7 shows as 07.
		if (level < 10)
			st = "0" + level;
		else
			st = level + "";
		paint.setTextSize(20);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		canvas.save();
		canvas.drawText("第" + st + "关", SCREEN_W / 2, 50, paint);
		// Clears the label's bold face and text size before the blocks are drawn with the same
		// paint.
		paint.reset();
		// A cell with a direction is drawn one cell toward its source and moved moveFrame *
		// moveSpeed px back toward home. With case 2, caseWidth 40 and moveFrame 3, y = (j - 1) *
		// 40 + 15, which is 25 px above its cell.
		for (int i = 0; i < tempMove.length; i++) {
			for (int j = 0; j < tempMove[i].length; j++) {

				switch (tempMove[i][j]) {
				case 1:
					paintBlock(canvas, body[i][j], (i - 1) * caseWidth
							+ moveFrame * moveSpeed, (j - 1) * caseWidth
							+ moveFrame * moveSpeed);
					break;
				case 2:
					paintBlock(canvas, body[i][j], i * caseWidth, (j - 1)
							* caseWidth + moveFrame * moveSpeed);

					break;
				case 3:
					paintBlock(canvas, body[i][j], (i + 1) * caseWidth
							- moveFrame * moveSpeed, (j - 1) * caseWidth
							+ moveFrame * moveSpeed);
					break;
				case 4:
					paintBlock(canvas, body[i][j], (i - 1) * caseWidth
							+ moveFrame * moveSpeed, j * caseWidth);
					break;
				case 6:
					paintBlock(canvas, body[i][j], (i + 1) * caseWidth
							- moveFrame * moveSpeed, j * caseWidth);
					break;
				case 7:
					paintBlock(canvas, body[i][j], (i - 1) * caseWidth
							+ moveFrame * moveSpeed, (j + 1) * caseWidth
							- moveFrame * moveSpeed);
					break;
				case 8:
					Log.i("tt", "8888888888");
					paintBlock(canvas, body[i][j], i * caseWidth, (j + 1)
							* caseWidth - moveFrame * moveSpeed);
					break;
				case 9:
					paintBlock(canvas, body[i][j], (i + 1) * caseWidth
							- moveFrame * moveSpeed, (j + 1) * caseWidth
							- moveFrame * moveSpeed);
					break;

				default:
					// Empty cells (id 0) draw nothing because paintBlock rejects index 0.
					if (clear[i][j] == 0) {
						paintBlock(canvas, body[i][j], i * caseWidth, j
								* caseWidth);
					}
					break;
				}
			}
		}
		paintNumber(canvas, iDisScore, scoreSpace, 0, 20, 35);

		// cursor1 marks a held selection; both images are sized by cursor1's bounds and stretched
		// to one cell.
		canvas.drawBitmap(isSelected ? cursor1 : cursor2, new Rect(0, 0,
				cursor1.getWidth(), cursor1.getHeight()), new Rect(beginDrawX
				+ currentX * caseWidth, beginDrawY + currentY * caseWidth,
				beginDrawX + currentX * caseWidth + caseWidth, beginDrawY
						+ currentY * caseWidth + caseWidth), paint);

		bomb.paint(canvas, paint);
	}

	/**
	 * Scans each column bottom-up for its lowest empty cell, shifts everything above it down one
	 * row and puts a random block in row 0. The shifted cells are marked 2 so they slide in from
	 * above. Only one gap per column is closed per call. Returns true if any column had a gap.
	 */
	private boolean doDown()
	{
		boolean isFull = false;
		for (int i = 0; i < body.length; i++) {
			for (int j = body[i].length - 1; j >= 0; j--) {
				tempMove[i][j] = 0;
				if (body[i][j] == 0) {
					isFull = true;
					for (int k = j; k >= 0; k--) {
						tempMove[i][k] = 2;
						if (k == 0) {
							// nextInt() % 8 lies in -7..7, its absolute value in 0..7, so ids land
							// in 1..8.
							body[i][k] = Math.abs((random.nextInt() % blockCount)) + 1;
						} else {
							body[i][k] = body[i][k - 1];
						}
					}
					break;
				}
			}
		}
		return isFull;

	}

	/**
	 * Gives both cells direction codes so that each slides in from the other's position, then
	 * swaps their ids. For example, with the cursor one cell right of the selection, the cursor
	 * cell gets 4 (from the left) and the selected cell gets 6.
	 */
	private void doExchange() {
		if (currentX - selectedX == -1) {
			if (currentY - selectedY == -1) {
				tempMove[currentX][currentY] = 9;
				tempMove[selectedX][selectedY] = 1;

			} else if (currentY - selectedY == 0) {
				tempMove[currentX][currentY] = 6;
				tempMove[selectedX][selectedY] = 4;

			} else if (currentY - selectedY == 1) {
				tempMove[currentX][currentY] = 3;
				tempMove[selectedX][selectedY] = 7;

			}
		} else if (currentX - selectedX == 0) {
			if (currentY - selectedY == -1) {
				tempMove[currentX][currentY] = 8;
				tempMove[selectedX][selectedY] = 2;

			} else if (currentY - selectedY == 1) {
				tempMove[currentX][currentY] = 2;
				tempMove[selectedX][selectedY] = 8;
			}
		} else if (currentX - selectedX == 1) {
			if (currentY - selectedY == -1) {
				tempMove[currentX][currentY] = 7;
				tempMove[selectedX][selectedY] = 3;

			} else if (currentY - selectedY == 0) {
				tempMove[currentX][currentY] = 4;
				tempMove[selectedX][selectedY] = 6;

			} else if (currentY - selectedY == 1) {
				tempMove[currentX][currentY] = 1;
				tempMove[selectedX][selectedY] = 9;

			}
		}
		int temp = body[selectedX][selectedY];
		body[selectedX][selectedY] = body[currentX][currentY];
		body[currentX][currentY] = temp;
	}

	/**
	 * Marks the centre and both neighbours of every run of three in a column or row; longer runs
	 * are covered by overlapping triples. Each marked cell is handed to bomb.add with its pixel
	 * position and image index, emptied and scored at 10, so four in a row gives 40. Returns
	 * whether anything matched.
	 */
	private boolean checkClear() {
		boolean ret = false;
		for (int i = 0; i < body.length; i++) {
			for (int j = 0; j < body[i].length; j++) {
				if (j > 0 && j < body[i].length - 1) {
					if ((body[i][j] == body[i][j - 1])
							&& (body[i][j] == body[i][j + 1])) {
						clear[i][j] = 1;
						clear[i][j - 1] = 1;
						clear[i][j + 1] = 1;
					}
				}

				if (i > 0 && i < body.length - 1) {
					if ((body[i][j] == body[i - 1][j])
							&& (body[i][j] == body[i + 1][j])) {
						clear[i][j] = 1;
						clear[i - 1][j] = 1;
						clear[i + 1][j] = 1;
					}
				}
			}
		}

		for (int i = 0; i < BODY_W; i++) {
			for (int j = 0; j < BODY_H; j++) {
				if (clear[i][j] == 1) {
					ret = true;
					bomb.add(beginDrawX + caseWidth * i, beginDrawY + caseWidth
							* j, body[i][j] - 1);
					clear[i][j] = 0;
					body[i][j] = 0;
					
					gameScore += 10;
				}
			}
		}
		return ret;
	}

	private void paintBlock(Canvas canvas, int index, int x, int y) {
		// Turns a body id into a block index: id 3 draws block[2], and id 0 or anything above
		// blockCount draws nothing.
		if (--index < 0 || index >= block.length) {
			return;
		}
		canvas.save();
		// Clips to the board so blocks sliding in from row -1 don't show over the top bar.
		canvas.clipRect(beginDrawX, beginDrawY, beginDrawX + caseWidth * BODY_W,
				beginDrawY + caseWidth * BODY_H);
		canvas.drawBitmap(block[index], new Rect(0, 0, block[index].getWidth(),
				block[index].getHeight()), new Rect(beginDrawX + x + translate,
				beginDrawY + y + translate + 1, beginDrawX + x + caseWidth
						- translate, beginDrawY + y + caseWidth + 1), paint);
		canvas.restore();
	}

	/**
	 * Ignored during any animation and outside the board. The first tap selects a cell; a second
	 * tap on the same cell deselects it. Any other cell moves the cursor one step toward it and
	 * swaps, whatever the distance: selected (3,3) and a tap at (6,2) call moveRightUp, which
	 * swaps with (4,2).
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isDown || isExchange || isReExchange || isClear || moveFrame != 0) {
				return super.onTouchEvent(event);
			}

			if (event.getX() > beginDrawX
					&& event.getX() < beginDrawX + caseWidth * BODY_W) {
				if (event.getY() > beginDrawY
						&& event.getY() < beginDrawY + caseWidth * BODY_H) {
				} else {
					return super.onTouchEvent(event);

				}
			} else {
				return super.onTouchEvent(event);
			}

			if (isSelected) {

				int tempX = (int) ((event.getX() - beginDrawX) / caseWidth);
				int tempY = (int) ((event.getY() - beginDrawY) / caseWidth);
				if (tempX > selectedX) {
					if (tempY > selectedY) {
						moveRightDown();

					} else if (tempY == selectedY) {
						moveRight();

					} else if (tempY < selectedY) {
						moveRightUp();

					}
				} else if (tempX == selectedX) {
					if (tempY > selectedY) {
						moveDown();

					} else if (tempY == selectedY) {
						isSelected = false;
					} else if (tempY < selectedY) {
						moveUp();

					}
				} else if (tempX < selectedX) {
					if (tempY > selectedY) {
						moveLeftDown();

					} else if (tempY == selectedY) {
						moveLeft();

					} else if (tempY < selectedY) {
						moveLeftUp();

					}
				}
			} else {
				isSelected = true;
				currentX = (int) ((event.getX() - beginDrawX) / caseWidth);
				currentY = (int) ((event.getY() - beginDrawY) / caseWidth);
				selectedX = currentX;
				selectedY = currentY;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The centre key toggles selection at the cursor; the arrow keys move the cursor and swap if a
	 * cell is selected.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		if (isDown || isExchange || isReExchange || isClear || moveFrame != 0) {
			return super.onKeyDown(keyCode, msg);
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (isDown || isExchange || isReExchange) {
				return super.onKeyDown(keyCode, msg);
			}
			isSelected = !isSelected;
			selectedX = currentX;
			selectedY = currentY;
		} else {
			if (isExchange || isReExchange) {
				return super.onKeyDown(keyCode, msg);
			}

			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				moveUp();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				moveDown();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				moveLeft();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				moveRight();

			}

		}
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * Swaps only while a selection is held, and uses up the selection.
	 */
	public void setExchange() {
		if (isSelected) {
			isExchange = true;
			isSelected = false;
			doExchange();
		}
	}

	private void moveRightDown() {
		// Stepping off an edge wraps the cursor around, so the selection is dropped first to block
		// a swap across the wrap.
		if (currentX == BODY_W - 1 || currentY == BODY_H - 1) {
			isSelected = false;
		}
		// For example, currentX 7 wraps to 0.
		currentX = (++currentX) % BODY_W;
		currentY = (++currentY) % BODY_H;
		setExchange();
	}

	private void moveLeftDown() {
		if (currentX == 0 || currentY == BODY_H - 1) {
			isSelected = false;
		}
		// Adds BODY_W before the modulo so 0 wraps to (-1 + 8) % 8 = 7 and not to -1.
		currentX = (--currentX + BODY_W) % BODY_W;
		currentY = (++currentY) % BODY_H;
		setExchange();
	}

	private void moveRightUp() {

		if (currentY == 0 || currentX == BODY_W - 1) {
			isSelected = false;
		}
		currentX = (++currentX) % BODY_W;
		currentY = (--currentY + BODY_H) % BODY_H;
		setExchange();
	}

	private void moveLeftUp() {
		if (currentX == 0 || currentY == 0) {
			isSelected = false;
		}
		currentX = (--currentX + BODY_W) % BODY_W;
		currentY = (--currentY + BODY_H) % BODY_H;
		setExchange();
	}

	private void moveUp() {
		if (currentY == 0) {
			isSelected = false;
		}
		currentY = (--currentY + BODY_H) % BODY_H;
		setExchange();
	}

	private void moveDown() {

		if (currentY == BODY_H - 1) {
			isSelected = false;
		}
		currentY = (++currentY) % BODY_H;
		setExchange();
	}

	private void moveLeft() {

		if (currentX == 0) {
			isSelected = false;
		}
		currentX = (--currentX + BODY_W) % BODY_W;
		setExchange();
	}

	private void moveRight() {

		if (currentX == BODY_W - 1) {
			isSelected = false;
		}
		currentX = (++currentX) % BODY_W;
		setExchange();
	}

	/**
	 * Draws the countdown, the score text and the progress bar, and also advances the countdown.
	 * It runs from paintPlaying, so time passes only while the view is drawn. Time running out
	 * calls timeOver, and reaching scores calls nextGame.
	 */
	private void paintNumber(Canvas canvas, int num, int x, int y, int w, int h)
	{
		lastTimes -= System.currentTimeMillis() - times;
		String time = "";
		// For example, 125000 ms gives a = 2 and b = 5, shown as 02:05.
		int a = (int) lastTimes / 1000 / 60;
		int b = (int) lastTimes / 1000 % 60;
		if (lastTimes > 0) {

			if (a < 10)
				time += "0" + a + ":";

			if (b < 10)
				time += "0" + b;
			else
				time += b + "";
		} else {

			time = "00:00";
			// isFirst lets only the first of timeOver or nextGame fire for this view.
			if (mGameIterface != null && isFirst) {
				isFirst = false;
				mGameIterface.timeOver();
			}

		}
		// Resets the baseline so the next call subtracts only the new interval.
		times = System.currentTimeMillis();
		// Shows the timer in red during the last 10 seconds.
		if(lastTimes<10000){
			paint.setColor(Color.RED);
		}else{
			paint.setColor(Color.WHITE);
		}
		paint.setTextSize(15);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.save();
		canvas.drawText("余时：" + time, 0, 50, paint);
		canvas.restore();
		if (num >= scores) {
			num = (int) scores;

			if (mGameIterface != null && isFirst) {
				isFirst = false;
				mGameIterface.nextGame();
			}
		}
		// Bar length in px: 500 of 1000 gives 30.
		float size = num / scores * 60;
		paint.setColor(Color.WHITE);
		paint.setTextSize(10);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.save();
		canvas.drawText(num + "/" + ((int) scores), SCREEN_W * 0, 50, paint);
		canvas.restore();
		paint.setARGB(255, 248, 125, 19);
		RectF f = new RectF(249, 41, 249 + size, 50);
		canvas.save();
		// Keeps the bar within its 60 px track from x 249 to 309.
		canvas.clipRect(249, 41, 309, 50);
		canvas.drawRect(f, paint);
		canvas.restore();
		// Restores the colour and text size that the constructor set.
		paint.setColor(Color.GRAY);
		paint.setTextSize(22);
	}

	/**
	 * Once posted, reposts itself every delay ms, so logic and redraw run at a steady pace on the
	 * UI thread.
	 */
	public void run() {
		logic();
		invalidate();
		postDelayed(this, delay);
	}
}
