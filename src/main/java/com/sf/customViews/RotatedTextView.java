/*
 * Paints a red right triangle in the top-left corner over the ImageView's image, with a white
 * price label rotated -45 degrees across it. The constructor sizes the triangle and text from the
 * screen width, and setText formats the label and invalidates so that onDraw repaints.
 */
package com.sf.customViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.text.DecimalFormat;

public class RotatedTextView extends ImageView {

	private String text = "$200";
	private Path path;
	private Rect mRectBound;

	private static final int[] verticesColors = {
			Color.RED, Color.RED, Color.RED, Color.RED, Color.RED, Color.RED };
	private int width = 70;
	float verts[] = { 0, 0, 0, 0, 0, 50 };
	int x = 20;
	private Paint paint;

	public RotatedTextView(Context context, AttributeSet attrs) {

		super(context, attrs);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// Breakpoints on pixel width (leg length / text size): above 720 gives 160/40, 481 to 720
		// gives 100/24, 361 to 480 gives 70/18, and anything smaller gives 60/16; x is 10 in every
		// branch.
		if (metrics.widthPixels > 720) {

			width = 160;
			x = 10;
			paint.setTextSize(40);

		} else if (metrics.widthPixels > 480 && metrics.widthPixels <= 720) {
			width = 100;
			x = 10;
			paint.setTextSize(24);

		} else if (metrics.widthPixels <= 480 && metrics.widthPixels > 360) {
			width = 70;
			x = 10;
			paint.setTextSize(18);
		} else {
			width = 60;
			x = 10;
			paint.setTextSize(16);
		}
		paint.setColor(Color.RED);
		path = new Path();
		mRectBound = new Rect();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.RED);

		final Path path = this.path;
		path.moveTo(0, 0);
		path.lineTo(width, 0);
		path.lineTo(0, width);
		path.close();

		canvas.drawPath(path, paint);

		
		paint.getTextBounds(text, 0, text.length(), mRectBound);

		canvas.translate(x, width / 2);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);

		canvas.translate(-x, -width / 2);
		// The pivot is the centre of the label's bounds placed at (x, width/2), so the text turns
		// about its own middle.
		canvas.rotate(-45, x + mRectBound.exactCenterX(),
				width / 2 + mRectBound.exactCenterY());
		paint.setStyle(Paint.Style.FILL);

		canvas.drawText(text, x, width / 2, paint);

	}

	public void setText(String text) {
		boolean isFree = false;
		try {
			DecimalFormat format = new DecimalFormat("#");
			// Rounds to a whole number, so 149.99 becomes 150 and 0.00 becomes 0, and 0 then marks
			// the item free.
			text = format.format(Double.parseDouble(text));
			Integer i = Integer.parseInt(text);
			if (i == 0) {
				isFree = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isFree == false) {
			this.text = "₹" + text;
		} else {
			this.text = "FREE";
		}
		invalidate();
	}

}
