/*
 * Builds toasts that show an icon beside a message, using a custom layout. Both public makeText
 * overloads pass their text to getText; the resource-ID overload looks up the string first.
 * getText creates a plain Toast, fills the layout's image and text, then sets position and
 * duration. The caller gets the Toast back unshown and must call show() itself.
 */
package com.ixleria.kaoyan.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.kaoyan.R;

/**
 * 主要实现了一个自定义图片和文字的Toast
 */
public class CustomToast extends Toast {
    /**
     * @param context
     */
    public CustomToast(Context context) {
        super(context);

    }

    /**
     * 使用字符串资源ID显示Toast
     *
     * @param context
     * @param res
     * @param textId
     * @param duration
     * @return
     */
    public static Toast makeText(Context context, int res, int textId, int duration) {
        String text = context.getResources().getString(textId);
        return getText(context, res, text, duration);
    }

    /**
     * 使用字符串显示Toast
     *
     * @param context
     * @param res
     * @param text
     * @param duration
     * @return
     */
    public static Toast makeText(Context context, int res, String text, int duration) {
        return getText(context, res, text, duration);
    }

    /**
     * 自定义Toast并返回
     *
     * @param context
     * @param res
     * @param text
     * @param duration
     * @return
     */
    private static Toast getText(Context context, int res, CharSequence text, int duration) {
        // A null context gives null instead of a Toast, so callers must check the result before
        // calling show().
        if (context == null) {
            return null;
        }
        Toast result = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so its root becomes the toast view. It must
        // contain iv_toast_icon and tv_toast_msg, or the next calls fail on null.
        View v = inflate.inflate(R.layout.layout_toast, null);
        ImageView iv = (ImageView) v.findViewById(R.id.iv_toast_icon);
        TextView tv = (TextView) v.findViewById(R.id.tv_toast_msg);
        // res must be a drawable resource ID. It is set directly as the icon.
        iv.setImageResource(res);
        tv.setText(text);
        result.setView(v);
        result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        result.setDuration(duration);
        return result;
    }

}
