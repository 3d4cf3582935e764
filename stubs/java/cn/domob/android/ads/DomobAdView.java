package cn.domob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the Domob ad banner, which cannot be had here: a plain grey strip 48 px high that
 * shows no ad and takes no touches.
 */
public class DomobAdView extends View
{
	int requestInterval;

	public DomobAdView(Context context)
	{
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setRequestInterval(int seconds)
	{
		requestInterval=seconds;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 48);
	}
}
