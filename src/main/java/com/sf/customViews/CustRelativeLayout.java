package com.sf.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Remembers the height it was last measured at; EBookUtils sizes a list of these rows from it
 * (0 until one has been measured).
 */
public class CustRelativeLayout extends RelativeLayout {

	private static int actualHeight = 0;

	public CustRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		actualHeight = getMeasuredHeight();
	}

	public static int getActualHeight() {
		return actualHeight;
	}

}
