/*
 * Draws one straight segment for a shape: two end points, stored as fractions of the shape's box,
 * are placed inside the box and then mapped to view coordinates with the scale and offset that
 * Drawing sets up.
 */
package com.melmenix.WhiteBoard.drawings;

import android.content.Context;
import android.graphics.Canvas;

import com.melmenix.WhiteBoard.RectInfo;
import com.renlania.whiteboard.ShapeDescriptor;

public class DrawLine extends Drawing {

	public DrawLine(Context context, ShapeDescriptor shape, RectInfo rectinfo) {
		super(context, shape, rectinfo);
	}

	@Override
	public void onDraw(Canvas canvas) {
		float fBaseX = (float) shape.getLineDefinitionData(true, true);
		float fBaseY = (float) shape.getLineDefinitionData(true, false);
		float fHeadX = (float) shape.getLineDefinitionData(false, true);
		float fHeadY = (float) shape.getLineDefinitionData(false, false);
		// Example: x=100, width=50, base X fraction 0.2, fXScale=2, fXOff=5 gives 5 + (100 + 10) *
		// 2 = 225.
		canvas.drawLine((float) (fXOff + (shape.x + shape.width * fBaseX)* fXScale), 
				(float) (fYOff + (shape.y + shape.height * fBaseY)* fYScale),
				(float) (fXOff + (shape.x + shape.width * fHeadX) * fXScale), 
				(float) (fYOff + (shape.y + shape.height * fHeadY)* fYScale),
				paint);
	}
}
