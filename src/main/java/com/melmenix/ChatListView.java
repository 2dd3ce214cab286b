/*
 * A ListView meant to sit inside a ScrollView and share vertical drags with it. It intercepts
 * every touch from its rows, and its own touch listener decides on each move whether the
 * registered parent ScrollView may take the gesture. The parent gets the gesture only when the
 * list is dragged past its top or bottom edge. The GestureDetector callbacks all return false and
 * add no behaviour.
 */
package com.melmenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class ChatListView extends ListView implements View.OnTouchListener,GestureDetector.OnGestureListener {

	/**
	 * Y of the last ACTION_DOWN; each move is measured against it, not against the previous move.
	 */
	private float Down_y = 0;
	private ScrollView parentVscroll = null;
	private GestureDetector mygesture = new GestureDetector(this);
	
	public ChatListView(Context context) {
		super(context);
		setOnTouchEvent();
	}
	
	public ChatListView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    setOnTouchEvent();
	}
	
	public ChatListView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    setOnTouchEvent();
	}
	 
	public ChatListView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr);
		setOnTouchEvent();
	}
	
	/**
	 * Returning true routes every event to this list's own handling, so child rows never receive
	 * touches directly.
	 */
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
	
	 /**
	  * A true flag lets the parent intercept and false blocks it; with no parent registered
	  * nothing happens.
	  */
	 private void setParentScrollAble(boolean flag){
		 if(parentVscroll!=null){
			 parentVscroll.requestDisallowInterceptTouchEvent(!flag);//这里的parentScrollAble==true 时，请求 不允许禁止触摸事件--从而外层的scrollview 获得滚动事件 
		 }
	 }
	 
	 public ScrollView getParentVscroll() {
			return parentVscroll;
	}
	
	public void setParentVscroll(ScrollView parent) {
			parentVscroll = parent;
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		 switch (event.getAction()) {
		 case MotionEvent.ACTION_DOWN:
		     Down_y = event.getY();
			 // Blocking at the start of each gesture keeps the list scrolling until one of the
			 // edge checks below releases it.
			 setParentScrollAble(false);  
		     break;
		 case MotionEvent.ACTION_MOVE:
			 // A downward drag while the first visible position is 0, for example a move from
			 // y=200 to y=260, hands scrolling to the parent.
			 if(event.getY()-Down_y>0){//手指往下滑
			      if(getFirstVisiblePosition()==0){
			    	  setParentScrollAble(true);//设置父scroll是否拦截本身的touch事件
			    	  break;
			      }
			 }
			 // An upward drag while the last item is visible (last visible position >= count-1)
			 // hands scrolling to the parent.
			 if(event.getY()-Down_y<0 ){//手指往上滑
			      if(getLastVisiblePosition()>=getCount()-1){ 
				      setParentScrollAble(true);//设置父scroll是否拦截本身的touch事件
				      break;
			      }
			 }
			 // Any other move, including one with no vertical change, keeps the parent blocked.
			 setParentScrollAble(false);//设置父scroll不能拦截本身的touch事件
			 break;
		}
		// Returning false lets ListView's normal touch handling still run after this listener.
		return false;
	}
	/**
	 * Called by every constructor; registers this view as its own touch listener.
	 */
	public void setOnTouchEvent(){
		this.setLongClickable(true);
		this.setOnTouchListener(this);
	}
}
