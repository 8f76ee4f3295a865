package com.sf.customViews;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the first TRIM_LENGTH characters followed by {@link #more}; a tap shows the whole text
 * followed by {@link #less}, and the next tap folds it again.
 */
public class ExpandableTextView extends TextView {

	private static final int TRIM_LENGTH = 200;
	public static String more = " More...";
	public static String less = " .";
	private CharSequence originalText = "";
	private boolean trim = true;
	private boolean spannable = true;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				trim = !trim;
				showText();
			}
		});
	}

	public void setSpannable(boolean spannable) {
		this.spannable = spannable;
	}

	public void updateText(CharSequence text) {
		originalText = text;
		showText();
	}

	private void showText() {
		if (!spannable || originalText.length() <= TRIM_LENGTH) {
			setText(originalText);
			return;
		}
		SpannableStringBuilder text = new SpannableStringBuilder(trim ? originalText.subSequence(0, TRIM_LENGTH) : originalText);
		setText(text.append(trim ? more : less));
	}

}
