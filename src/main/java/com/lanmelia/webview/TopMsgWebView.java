/*
 * A WebView for use inside a ScrollView that can keep vertical drags for itself. When the public
 * isScroll flag is true, each touch it receives asks the ScrollView registered through
 * setParentVscroll to stop intercepting, so the page content scrolls instead of the outer view.
 * With no registered parent, or with isScroll false, touches get only the stock WebView handling.
 */
package com.lanmelia.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ScrollView;

public class TopMsgWebView extends WebView {
    private ScrollView parentVscroll = null;
    /**
     * Read on every touch; while it is false the parent ScrollView keeps its normal interception.
     */
    public boolean isScroll = false;

    public TopMsgWebView(Context context) {
        super(context);
        initSet();
    }

    public void setParentVscroll(ScrollView parent) {
        parentVscroll = parent;
    }

    public TopMsgWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSet();
    }

    public TopMsgWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSet();
    }

    public TopMsgWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initSet();
    }

    public TopMsgWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSet();
    }

    /**
     * Empty hook that each constructor calls.
     */
    private void initSet() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isScroll) {
            setParentScrollAble(false);//屏蔽父ScrollView滚动
        }
        // The event still reaches WebView's own handling, so page scrolling and taps keep working.
        return super.onTouchEvent(ev);
    }

    /**
     * A false flag becomes requestDisallowInterceptTouchEvent(true); with no parent registered
     * this does nothing.
     */
    private void setParentScrollAble(boolean flag) {
        if (parentVscroll != null) {
            parentVscroll.requestDisallowInterceptTouchEvent(!flag);//这里的parentScrollAble==true 时，请求 不允许禁止触摸事件--从而外层的scrollview 获得滚动事件
        }
    }

}
