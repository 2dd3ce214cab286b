/*
 * A plain ScrollView subclass that only passes its constructor arguments on and adds no behavior.
 */
package com.melmenix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 主界面外层滚动视图（聊天列表、公告在其中嵌套滚动）。
 */
public class ScrollViewX extends ScrollView {

	public ScrollViewX(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
