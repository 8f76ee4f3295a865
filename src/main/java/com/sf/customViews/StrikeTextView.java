/*
 * A CustomText that adds the strike-through paint flag at construction and keeps any flags already
 * set.
 */
package com.sf.customViews;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

public class StrikeTextView extends CustomText {

	public StrikeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

	}

}
