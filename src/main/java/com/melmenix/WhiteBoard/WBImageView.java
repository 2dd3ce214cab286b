/*
 * Shows one whiteboard page as a bitmap and keeps one overlay view per shape in the parent
 * FrameLayout, keyed by shape ID in mapShapeDraw. setPageBitmap sets the current page and the
 * scale base shared through DrawFactory's RectInfo. addCurPageShape rebuilds every overlay for
 * that page, and flushShapeID applies single shape events. Horizontal flings turn the page by
 * posting a message to the main handler rather than loading it here. Shape data comes from the
 * DocsList singleton, and the parent, which must be a FrameLayout, is looked up lazily.
 */
package com.melmenix.WhiteBoard;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlania.BaseClass.BaseClassParams;
import com.renlania.whiteboard.DocVo;
import com.renlania.whiteboard.DocsList;
import com.renlania.whiteboard.PageShape;
import com.renlania.whiteboard.PageShapeList;
import com.utils.LogUtils;
import com.utils.ToolsUtils;
import com.utils.UIUtils;
import com.widget.KooData;

import java.util.HashMap;
import java.util.Map;

public class WBImageView extends ImageView implements View.OnTouchListener,GestureDetector.OnGestureListener{
	/**
	 * Original page size used by setPageBitmap when no bitmap is given.
	 */
	private static final int WB_WIDTH=1751;
	private static final int WB_HEIGHT=1000;
	private DrawFactory drawFactory=new DrawFactory();
	/**
	 * Page counter label; it must be assigned before setPageBitmap reaches a valid page ID,
	 * because it is written there without a null check.
	 */
	public TextView wbshuye;
	private int pageCount;
	private int pageIndex;
	private String sCurrentPageID;
	/**
	 * Maps each shape ID to the overlay view currently added to frameLayout; every add and remove
	 * here keeps it in step with the layout's children.
	 */
	private Map<String,View> mapShapeDraw = new HashMap<String,View>();
	private FrameLayout frameLayout;
	/**
	 * Touch-down position, used to tell horizontal drags from vertical ones.
	 */
	private float Down_x = 0;
	private float Down_y = 0; 
    private GestureDetectorCompat mygesture = null;
	private Context context;
	public WBImageView(Context context) {
		super(context);
		this.context=context;
		setOnTouchEvent();
	}
	
	public WBImageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.context=context;
	    setOnTouchEvent();
	}
	 
	public WBImageView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    this.context=context;
	    setOnTouchEvent();
	}
	
	public WBImageView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr);
		this.context=context;
		setOnTouchEvent();
	}
	
	/**
	 * Called by every constructor; routes this view's touches through onTouch and the compat
	 * GestureDetector.
	 */
	public void setOnTouchEvent(){
    	mygesture = new GestureDetectorCompat(context, this);
    	this.setLongClickable(true);
    	this.setOnTouchListener(this);
    }
	
	public RectInfo rectInfo(){
		return drawFactory.RectInfo();
	}
	
	/**
	 * shapeAdd and shapePropertiesChange create a view only when the ID has none yet, shapeRemove
	 * drops an existing view, and shapePositionSizeRotationChange always replaces it. Shapes are
	 * looked up on the current page, and if none is found the method returns without invalidating.
	 * Unknown types change nothing.
	 */
	public void flushShapeID(String sShapeID,String sType) {
		if(frameLayout==null){
			frameLayout=(FrameLayout)getParent();
		}
		
		if ("shapeAdd".equals(sType) || "shapePropertiesChange".equals(sType)) {
			if (!mapShapeDraw.containsKey(sShapeID)) {
				PageShape insPageShape = DocsList.getInstance()
						.getShapeByPageIDAndShapeID(sCurrentPageID, sShapeID);
				if (insPageShape == null)
					return;
				View draw = drawFactory.CreateDraw(context,insPageShape.getSharp());
				frameLayout.addView(draw);
				mapShapeDraw.put(sShapeID, draw);
			} 
		}else if ("shapeRemove".equals(sType)) {
			if (mapShapeDraw.containsKey(sShapeID)) {
				View delDraw = mapShapeDraw.get(sShapeID);
				frameLayout.removeView(delDraw);
				mapShapeDraw.remove(sShapeID);
			} 
		}else if("shapePositionSizeRotationChange".equals(sType)){
			if (mapShapeDraw.containsKey(sShapeID)) {
				View delDraw = mapShapeDraw.get(sShapeID);
				frameLayout.removeView(delDraw);
				mapShapeDraw.remove(sShapeID);
			} 
			// The old view is removed first, so a shape that can no longer be found leaves no
			// overlay for this ID.
			PageShape insPageShape = DocsList.getInstance()
					.getShapeByPageIDAndShapeID(sCurrentPageID, sShapeID);
			if (insPageShape == null)
				return;
			View draw = drawFactory.CreateDraw(context,insPageShape.getSharp());
			frameLayout.addView(draw);
			mapShapeDraw.put(sShapeID, draw);
		}
		
		invalidate();
	}
	
	/**
	 * Same handling as flushShapeID, with shapes looked up on the current page ID.
	 */
	public void flushShapeIDForPlayBack(String sShapeID,String sType,String sPageId) {
		if(frameLayout==null){
			frameLayout=(FrameLayout)getParent();
		}
		
		if ("shapeAdd".equals(sType) || "shapePropertiesChange".equals(sType)) {
			if (!mapShapeDraw.containsKey(sShapeID)) {
				PageShape insPageShape = DocsList.getInstance()
						.getShapeByPageIDAndShapeID(sCurrentPageID, sShapeID);
				if (insPageShape == null)
					return;
				View draw = drawFactory.CreateDraw(context,insPageShape.getSharp());
				frameLayout.addView(draw);
				mapShapeDraw.put(sShapeID, draw);
			} 
		}else if ("shapeRemove".equals(sType)) {
			if (mapShapeDraw.containsKey(sShapeID)) {
				View delDraw = mapShapeDraw.get(sShapeID);
				frameLayout.removeView(delDraw);
				mapShapeDraw.remove(sShapeID);
			} 
		}else if("shapePositionSizeRotationChange".equals(sType)){
			if (mapShapeDraw.containsKey(sShapeID)) {
				View delDraw = mapShapeDraw.get(sShapeID);
				frameLayout.removeView(delDraw);
				mapShapeDraw.remove(sShapeID);
			} 
			PageShape insPageShape = DocsList.getInstance()
					.getShapeByPageIDAndShapeID(sCurrentPageID, sShapeID);
			if (insPageShape == null)
				return;
			View draw = drawFactory.CreateDraw(context,insPageShape.getSharp());
			frameLayout.addView(draw);
			mapShapeDraw.put(sShapeID, draw);
		}
		
		invalidate();
	}
	
	public void setPageBitmap(Bitmap bm,String sPageID){
		if(bm==null){
			// Without a bitmap, shapes scale against the fallback size and the displayed image is
			// left unchanged.
			drawFactory.RectInfo().setRect(this,WB_WIDTH, WB_HEIGHT);
		}else{
			try{
				// The size is recorded before the image is set, so overlays scale against the new
				// page; on failure sCurrentPageID keeps its old value.
				drawFactory.RectInfo().setRect(this,bm.getWidth(), bm.getHeight());
				super.setImageBitmap(bm);
			}catch(Exception ex){
				LogUtils.Log(LogUtils.LogType.error,LogUtils.MainTag, "setPageBitmap Exception:"+ex.getMessage()+",PageID："+sPageID);
				return;
			}
		}
		if(frameLayout==null){
			frameLayout=(FrameLayout)getParent();
		}
			
		// Recorded even when the ID is malformed or its document is unknown; in those cases the
		// counter label is not updated.
		sCurrentPageID=sPageID;
		// PageID由4位文档ID和4位页码组成
		if(sPageID==null || sPageID.length()!=8){
			return;
		}
		
		// For "00120003" this looks up document "0012" and shows "3/" followed by the document's
		// page count; a non-numeric page part makes parseInt throw.
		DocVo docVo=DocsList.getInstance().getDocByDocId(sPageID.substring(0,4));
		if(docVo==null){
			return;
		}
		this.pageCount=docVo.getPageCount();
		this.pageIndex=Integer.parseInt(sPageID.substring(4,8));
		wbshuye.setText(pageIndex+"/"+pageCount);
	}
	
	/**
	 * Removes every overlay from the layout (when the layout is known) and empties the map,
	 * leaving the page bitmap in place.
	 */
	public void clearAllShapeData() {
		if (mapShapeDraw == null)
			return;
       
		for (View draw : mapShapeDraw.values()) {
            if(frameLayout!=null){
            	frameLayout.removeView(draw);
            }
        }
        mapShapeDraw.clear();
	}
	
	public void addCurPageShape(String pageID) {
		// Any page other than the current one is ignored, so late data for a previous page draws
		// nothing.
		if (!pageID.equals(this.sCurrentPageID)) {
			LogUtils.Log(LogUtils.LogType.info,LogUtils.MainTag, "addCurPageShape pageID:"+pageID+"不等于当前PageID："+sCurrentPageID);
			return;
		}

		clearAllShapeData();
		
		PageShapeList pageShapeList=DocsList.getInstance().getPageShapeByPageID(sCurrentPageID);
		if(pageShapeList==null)
			return;
		for(PageShape shapeVo:pageShapeList){
			
			String sShapeID=shapeVo.getSharpID();
			// Handles a shape ID listed twice: the later entry replaces the earlier view.
			if(mapShapeDraw.containsKey(sShapeID)){
				frameLayout.removeView(mapShapeDraw.get(sShapeID));
				mapShapeDraw.remove(sShapeID);
			}
			
			View draw = drawFactory.CreateDraw(context,shapeVo.getSharp());
			frameLayout.addView(draw);
			mapShapeDraw.put(sShapeID, draw);
		}
		pageShapeList.clear();
		
		invalidate();
	}
	
	@Override
    public boolean onDown(MotionEvent e) {
	    return false;
    }

	@Override
    public void onShowPress(MotionEvent e) {
	    
    }

	@Override
    public boolean onSingleTapUp(MotionEvent e) {
	    return false;
    }

	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		// A fling of more than 120 px horizontally at a speed over 200 turns the page. Down at
		// x=500 and up at x=300 with velocityX -800 moves 200 px left and calls flipTurnPage(true)
		// for the next page; the opposite direction goes back.
		if((e1.getX()-e2.getX())>120 && Math.abs(velocityX)>200){//左滑
			flipTurnPage(true);
		}
		if((e2.getX()-e1.getX())>120 && Math.abs(velocityX)>200){//右滑
			flipTurnPage(false);
		}
		// Clears the horizontal-drag flag that onTouch set; returning true marks the fling as
		// consumed.
		BaseClassParams.IsWhiteBoardOnTouch = false;
	    return true;
    }

	@Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
	    return false;
    }

	@Override
    public void onLongPress(MotionEvent e) {
	    
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		 switch (event.getAction()) {
		 case MotionEvent.ACTION_DOWN:
		     Down_x = event.getX();
		     Down_y = event.getY();
			 break;
		 case MotionEvent.ACTION_MOVE:
			 // A move more than 4 px from the down point that is wider than it is tall marks a
			 // horizontal whiteboard drag in the shared BaseClassParams flag.
			 if(Math.abs(event.getX()-Down_x)>4){
				 if(Math.abs(event.getX()-Down_x) > Math.abs(event.getY()-Down_y)){//X方向移动
					 BaseClassParams.IsWhiteBoardOnTouch = true;
				}
			 }
			 break;
		}
		// Every event, ACTION_DOWN included, goes to the gesture detector, and its result decides
		// whether this listener consumed the event.
		boolean isTouch = mygesture.onTouchEvent(event);
		return isTouch;
	}
	
	/**
	 * A true flag requests the next page and false the previous one.
	 */
	public void flipTurnPage(boolean flag){
		// Repeat calls that UIUtils.IsDoubleEnterInTime flags within 300 for this key are dropped,
		// and nothing happens while BaseClassParams.WBPageControl is 0.
		if(!UIUtils.IsDoubleEnterInTime("WBImageView flipTurnPage", 300,false)){
			if(BaseClassParams.WBPageControl==0)
				return;
			int newPageIndex=0;
			if(flag)
				newPageIndex=pageIndex+1;
			else
				newPageIndex=pageIndex-1;
			// Keeps the page within 1..pageCount: with pageIndex 3 and pageCount 10, true gives 4,
			// while false from page 1 gives 0 and returns.
			if(newPageIndex<1||newPageIndex>pageCount)
				return;
			
			pageIndex=newPageIndex;

			// Keeps the 4-character document prefix and appends the new page number as formatted
			// by ToolsUtils.int2Str4.
			sCurrentPageID=sCurrentPageID.substring(0,4)+ToolsUtils.int2Str4(newPageIndex);
			
			// The page itself is loaded by whatever handles message 2 on the main handler, using
			// the sPageID extra; pageIndex and sCurrentPageID already point at the new page by
			// then.
			Message msg = new Message();
			msg.what = 2;
			Bundle bundle = new Bundle();
			bundle.putString("sPageID", sCurrentPageID);
			msg.setData(bundle);
			KooData.getInstance().getHanderMain().sendMessage(msg);
		}
	}
	
}
