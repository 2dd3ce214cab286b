/*
 * Draws a shape's box as a rectangle outline, scaling both corners and adding the view offset
 * inherited from Drawing.
 */
package com.melmenix.WhiteBoard.drawings;

import android.content.Context;
import android.graphics.Canvas;

import com.melmenix.WhiteBoard.RectInfo;
import com.renlania.whiteboard.ShapeDescriptor;

public class DrawRect extends Drawing {
	public DrawRect(Context context, ShapeDescriptor shape, RectInfo rectinfo) {
		super(context, shape, rectinfo);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Example: for x=10, width=20, fXScale=1.5 and fXOff=0, the right edge is (10 + 20) * 1.5
		// = 45.
		canvas.drawRect(fXOff + shape.x * fXScale,
				fYOff + shape.y * fYScale,
				fXOff + (shape.x + shape.width) * fXScale,
				fYOff + (shape.y + shape.height) * fYScale,
				paint);
	}
}
