/*
 * Builds a polyline from the shape's point list once, in the constructor, placing each point's
 * fractional x and y inside the shape's box and then in view coordinates; onDraw only replays the
 * stored Path.
 */
package com.melmenix.WhiteBoard.drawings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

import com.melmenix.WhiteBoard.RectInfo;
import com.renlania.whiteboard.ShapeDescriptor;

import java.util.ArrayList;
import java.util.Map;

import org.red5.io.utils.ObjectMap;

public class DrawPath extends Drawing {
	
	private Path mPath = null;
	
	public DrawPath(Context context, ShapeDescriptor shape, RectInfo rectinfo) {
		super(context, shape, rectinfo);
		
		mPath = new Path();
		// Tracks whether the first usable point has been seen; that point starts the path with
		// moveTo, and every point, including that one, is then joined with lineTo.
		boolean bReset = false;
		ArrayList<ObjectMap> pathPoints = shape.getPathDefinitionData();
		for (Map<String, Double> mapXY : pathPoints)
		{
			// A point whose x or y is missing throws when unboxed; it is logged and skipped so the
			// rest of the path still builds, and an empty list leaves an empty path.
			try {
				float fX = mapXY.get("x").floatValue();
				float fY = mapXY.get("y").floatValue();
				if (!bReset)
				{
					bReset = true;
					mPath.reset();
					mPath.moveTo(fXOff + (shape.x+shape.width*fX) * fXScale, 
							fYOff + (shape.y+shape.height*fY) * fYScale);
				}
				mPath.lineTo(fXOff + (shape.x+shape.width*fX) * fXScale, 
						fYOff + (shape.y+shape.height*fY) * fYScale);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawPath(mPath, paint);
	}
}
