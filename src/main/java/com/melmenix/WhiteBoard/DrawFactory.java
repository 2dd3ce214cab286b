/*
 * Builds the on-screen view for a whiteboard shape from its factory code: 1 freehand path, 2 line,
 * 3 rectangle, 4 text. Every view it makes receives the same RectInfo, so one scale and offset
 * setting applies to all shapes on the board. An unknown code prints an error and yields null.
 */
package com.melmenix.WhiteBoard;

import android.content.Context;
import android.view.View;

import com.melmenix.WhiteBoard.drawings.DrawLine;
import com.melmenix.WhiteBoard.drawings.DrawPath;
import com.melmenix.WhiteBoard.drawings.DrawRect;
import com.melmenix.WhiteBoard.drawings.DrawText;
import com.renlania.whiteboard.ShapeDescriptor;

public class DrawFactory {
	private RectInfo rectInfo=new RectInfo();
	public RectInfo RectInfo(){
		return rectInfo;
	}
	public View CreateDraw(Context context,ShapeDescriptor shape){
		View drawView=null;
		switch(shape.getShapeFactory()){
		case 1:{//画笔
			drawView=new DrawPath(context, shape, rectInfo);
			break;
		}
		case 2:{//直线
			drawView=new DrawLine(context, shape, rectInfo);
			break;
		}
		case 3:{//矩形
			drawView=new DrawRect(context, shape, rectInfo);
			break;
		}
		case 4:{//文字
			drawView=new DrawText(context, shape, rectInfo);
			break;
		}
		default:
			System.err.println("CreateDraw failed. ShapeFactory:"+shape.getShapeFactory());
			break;
		}
		return drawView;
	}
}
