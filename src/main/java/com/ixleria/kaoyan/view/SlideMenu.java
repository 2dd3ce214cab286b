/*
 * A two-child layout: child 0 is the menu and is placed just off-screen to the left, and child 1
 * is the main screen, placed at the origin. Opening and closing only scroll the whole group, so
 * the children are never laid out again. The group needs exactly these two children, because
 * measure and layout read children 0 and 1 directly.
 */
package com.ixleria.kaoyan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 侧滑菜单: 第一个子 View 是菜单, 第二个是主界面。菜单放在主界面左边, 打开时整体右移菜单的宽度。
 */
public class SlideMenu extends ViewGroup {

    // 菜单占屏幕宽度的比例
    private static final float MENU_WIDTH_RATIO = 0.7f;

    /**
     * Worked out in onMeasure. openMenu scrolls by this amount.
     */
    private int menuWidth;

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Example: a 1080px-wide group gives a 756px menu.
        menuWidth = (int) (width * MENU_WIDTH_RATIO);
        View menu = getChildAt(0);
        menu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        View main = getChildAt(1);
        main.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        // The menu is placed at negative x, so it stays off-screen until the group is scrolled.
        getChildAt(0).layout(-menuWidth, 0, 0, height);
        getChildAt(1).layout(0, 0, r - l, height);
    }

    public boolean isMainScreenShowing() {
        // Only checks that no scroll is applied; a partly open menu reports false.
        return getScrollX() == 0;
    }

    public void openMenu() {
        // A negative scroll moves the content right by the menu's width, which brings the menu
        // fully into view.
        scrollTo(-menuWidth, 0);
    }

    public void closeMenu() {
        scrollTo(0, 0);
    }
}
