/*
 * A NumberPicker that takes a list of Area objects and shows their names.
 */
package com.ixleria.kaoyan.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.ixleria.kaoyan.buy.entity.Area;

import java.util.ArrayList;

/**
 * 显示地区名称的 NumberPicker
 */
public class MyNumberPicker extends NumberPicker {

	public MyNumberPicker(Context context) {
		super(context);
	}

	/**
	 * Picker value i shows areas.get(i).getText(), so the picker's range must match the list's
	 * indices.
	 */
	public void setDisplayedValues(ArrayList<Area> areas) {
		String[] values = new String[areas.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = areas.get(i).getText();
		}
		setDisplayedValues(values);
	}
}
