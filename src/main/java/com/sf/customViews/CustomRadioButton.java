package com.sf.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * The radio button of the bookmark table's tabs (chapters, bookmarks, notes or recordings).
 */
public class CustomRadioButton extends RadioButton {

	public CustomRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
