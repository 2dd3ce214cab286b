/*
 * Draws a text shape as several lines: the stored text is split on a separator and each piece is
 * drawn on its own baseline, starting one text size below the shape's top, with the paint that
 * Drawing prepares for text.
 */
package com.melmenix.WhiteBoard.drawings;

import android.content.Context;
import android.graphics.Canvas;

import com.melmenix.WhiteBoard.RectInfo;
import com.renlania.whiteboard.ShapeDescriptor;
import com.utils.ToolsUtils;

public class DrawText extends Drawing {

	/**
	 * Bottom value from the paint's font metrics, set in the constructor and added to every line's
	 * baseline.
	 */
	private float fBottomOffset = 0;

	public DrawText(Context context, ShapeDescriptor shape, RectInfo rectinfo) {
		super(context, shape, rectinfo);
		fBottomOffset = paint.getFontMetrics().bottom;
	}

	@Override
	public void onDraw(Canvas canvas) {
		
		// A box of at most 10.1 on both sides gets a height from the text size, which overwrites
		// the shape's stored height; for example, size 20 gives 30, size 30 gives 45 and size 40
		// gives 59.
		if (shape.height<=10.1&&shape.width<=10.1){
			
			float fTextSize = Float.parseFloat(shape.GetPropertyDate(1));
			if (fTextSize<=20)
				shape.height= fTextSize + 10f;
			else if(fTextSize <= 36)
				shape.height = fTextSize + 15f;
			else 
				shape.height = fTextSize + 19f;
		}
		
		float fTextSize = Float.parseFloat(shape.GetPropertyDate(1));
		
		String sAllText = shape.GetPropertyDate(8);
		// split takes a regular expression, and each piece becomes one line.
		String [] sAllTextLine = sAllText.split("#￥%@");
		
		int nCount = 0;
		float fX = fXOff + shape.x * fXScale;
		float fY = fYOff + (shape.y + fTextSize ) * fYScale + fBottomOffset;
		
		for (String sText : sAllTextLine)
		{
			// Pieces equal to the text "null" are drawn empty but still take a line slot.
			if (sText==null || sText.equals("null"))
				sText = "";
			// Line n sits n * fXScale * size / getScaleBySize(size) below the first baseline,
			// which is raised by 3.
			canvas.drawText(sText, fX, fY - 3.0f + fXScale * fTextSize/ToolsUtils.getScaleBySize(fTextSize)  * nCount, paint);
			nCount++;
		}
	}
}
