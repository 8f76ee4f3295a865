package com.sf.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view: a plain TextView that TextSizeUtils enlarges on big screens.
 */
public class CustomText extends TextView {

	public CustomText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
