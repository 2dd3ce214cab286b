/*
 * Base View for whiteboard shapes: the constructor copies scale and offset from RectInfo and fills
 * a shared Paint from the shape's properties, and subclasses use both in onDraw. Non-text shapes
 * get a stroke paint with width and alpha; the text case (factory 4) gets an opaque color, a text
 * size, and bold, underline and skew flags.
 */
package com.melmenix.WhiteBoard.drawings;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.melmenix.WhiteBoard.RectInfo;
import com.renlania.whiteboard.ShapeDescriptor;

public class Drawing extends View {
	protected Paint paint = new Paint();
	protected float fXScale = 0;
	protected float fYScale = 0;
	protected float fXOff = 0;
	protected float fYOff = 0;
	protected ShapeDescriptor shape;

	public Drawing(Context context, ShapeDescriptor shape, RectInfo rectinfo) {
		super(context);
		this.shape = shape;
		this.fXScale = rectinfo.getfWidthScale();
		this.fYScale = rectinfo.getfHeightScale();
		this.fXOff = rectinfo.getXOff();
		this.fYOff = rectinfo.getYOff();

		// set paint class
		paint.setAntiAlias(true);

		// set pen size
		float fSize = Float.parseFloat(shape.GetPropertyDate(1));
		// Property 1 is scaled by the mean of both scales: 4 with scales 2 and 1 gives 6. It
		// becomes the stroke width, or the text size for text.
		fSize = fSize * (fXScale + fYScale) / 2;
		if (shape.getShapeFactory() != 4)// 4：文本
		{
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(fSize);

			// set drawing color
			String sColor = shape.GetPropertyDate(2);
			// Property 3 is multiplied by 255, shifted into the top byte and ORed onto the color
			// from property 2; for example, 0.5 gives (int)127.5 = 127.
			double fAlpha = Double.parseDouble(shape.GetPropertyDate(3)) * 255;
			int nColor = Integer.parseInt(sColor);
			nColor = nColor | ((int) fAlpha << 24);
			paint.setColor(nColor);
		} else {
			String sColor = shape.GetPropertyDate(2);
			int nColor = Integer.parseInt(sColor);
			// In this branch property 3 is ignored and the alpha byte is set to full.
			nColor = nColor | 0xff000000;
			paint.setColor(nColor);
			paint.setTextSize(fSize);
			paint.setFakeBoldText("true".equalsIgnoreCase(shape.GetPropertyDate(5))? true : false);
			paint.setUnderlineText("true".equalsIgnoreCase(shape.GetPropertyDate(7))? true : false);
			if ("true".equalsIgnoreCase(shape.GetPropertyDate(6)))
			{
				paint.setTextSkewX(-0.5f);
			}
		}
		

		// set alpha
		this.setAlpha(255);
	}
}
