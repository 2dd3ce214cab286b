/*
 * Draws the view's content description as centered white text on top of whatever image the
 * ImageView paints, so the label is part of the view's own drawing and shows or hides with it.
 */
package com.ixleria.kaoyan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片按钮：在占位图上写出按钮的字（contentDescription），字由按钮自己画，随按钮显示或隐藏。
 */
public class WordImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (word != null && word.length() > 0) {
			// 12sp, smaller when the word is wider than the button
			paint.setTextSize(Math.min(12 * getResources().getDisplayMetrics().scaledDensity, getWidth() / (float) word.length()));
			// The baseline puts the text's middle at the view's middle, because ascent is
			// negative: with height 40, ascent -11 and descent 3, the baseline is (40 + 11 - 3) /
			// 2 = 24.
			canvas.drawText(word.toString(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
		}
	}
}
