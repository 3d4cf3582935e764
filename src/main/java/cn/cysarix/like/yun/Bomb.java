/*
 * Keeps a list of explosion effects, each a position plus an index into the bitmap array. paint
 * draws each bitmap into a box inset by its translating value on every side, so the image shrinks
 * toward its centre, then adds 2 to that inset. move drops the effects whose inset has passed half
 * the bitmap's width.
 */
package cn.cysarix.like.yun;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Vector;

public class Bomb
{

	
	class Point
	{
		int x;
		int y;
		int type;
		int translating;
		Point(int x,int y,int type)
		{
			this.x=x;
			this.y=y;
			this.type=type;
		}
	}
	Vector<Point> vector=new Vector<Point>();
	Bitmap[] bitmap;
	int width;
	int height;
	
	public Bomb(Bitmap[] mb,int w,int h)
	{
		this.bitmap=mb;
		this.width=w;
		this.height=h;
	}
	
	/**
	 * 加入爆炸点
	 * @param x
	 * @param y
	 * @param type
	 */
	public void add(int x,int y,int type)
	{
		vector.addElement(new Point(x,y,type));
	}
	
	/**
	 * 将溢出的爆炸点删除
	 */
	public void move()
	{
		for(int i=0;i<vector.size();i++)
		{
			// For a bitmap 40 wide, the inset is drawn at 0, 2, … 20, which is 11 frames. The
			// effect is removed once it reaches 22.
			if(vector.get(i).translating>bitmap[vector.get(i).type].getWidth()/2)
			{
				// Stepping i back keeps the element that shifts into slot i from being skipped.
				vector.remove(i--);
			}
		}
		vector.trimToSize();
	}
	
	/**
	 * 画爆炸点
	 * @param canvas
	 * @param paint
	 */
	public void paint(Canvas canvas,Paint paint)
	{
		canvas.save();
		// Clipping to the view size keeps effects near an edge from drawing past it.
		canvas.clipRect(0,0,width,height);
		for(int i=0;i<vector.size();i++)
		{
			canvas.drawBitmap(bitmap[vector.get(i).type],
					null, new Rect(vector.get(i).x+vector.get(i).translating,
					vector.get(i).y+vector.get(i).translating,
					vector.get(i).x+bitmap[vector.get(i).type].getWidth()-vector.get(i).translating,
					vector.get(i).y+bitmap[vector.get(i).type].getHeight()-vector.get(i).translating),paint);
			// The inset grows here while drawing, so the shrink rate depends on how often paint is
			// called.
			vector.get(i).translating+=2;
		}
		canvas.restore();
	}
}
