/*
 * Shows a bottom popup with three cascading pickers for province, city and district, each level
 * loaded asynchronously through GetAreaAsyncTask. Construction starts the province request; each
 * successful load selects the first entry, rebuilds that level's picker, then requests the next
 * level using the chosen entry's value as the parent id. Scrolling a picker requests the next
 * level only when the value differs from the last one requested for. Responses whose parent id no
 * longer matches the current selection are dropped. Pressing OK hands all three selections to the
 * hosting InvoiceAddressActivity.
 */
package com.ixleria.kaoyan.buy.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.InvoiceAddressActivity;
import com.ixleria.kaoyan.buy.entity.Area;
import com.ixleria.kaoyan.buy.task.GetAreaAsyncTask;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.view.MyNumberPicker;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 城市选择框
 */
public class AreaPopWindow extends PopupWindow {

    private View view;
    private Activity context;

    /**
     * Supplies the sid sent with every area request; init assigns it before requestProvince, so it
     * is set before the first request is made.
     */
    private UserEntity userEntity;
    private ArrayList<Area> provinceList;
    private ArrayList<Area> cityList;
    private ArrayList<Area> districList;

    private MyNumberPicker picker_1;
    private MyNumberPicker picker_2;
    private MyNumberPicker picker_3;

    /**
     * Last value for which a child request was issued at each level, so a picker callback can skip
     * requesting a level that is already loaded.
     */
    private Area oldProvince;
    private Area oldCity;
    private Area oldDistric;

    /**
     * Current selections: chooseOk requires all three to be non-null, and the async callbacks
     * compare against province and city to discard stale results.
     */
    private Area province;
    private Area city;
    private Area distric;

    /**
     * Horizontal container for the pickers; each is appended with weight 1 and width 0, so however
     * many are present share the width equally.
     */
    private LinearLayout ll_content;

    @SuppressWarnings("deprecation")
    public AreaPopWindow(Activity context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popwindow_area_layout, null);

        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);

        // 设置PopupWindow的View
        this.setContentView(view);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);

        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // 设置PopupWindow弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // Setting a background drawable, together with setOutsideTouchable above, is what lets
        // touches outside the popup dismiss it on older platform versions.
        this.setBackgroundDrawable(dw);
        // 设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.mypopwindow_anim_style);

        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        // init starts the network chain; initUI only wires the buttons, which are safe to press
        // before data arrives because chooseOk checks each selection for null.
        init();
        initUI();
    }

    private void init() {
        userEntity = UserHelper.getInstance(context).getLoginedUser();
        provinceList = new ArrayList<Area>();
        cityList = new ArrayList<Area>();
        districList = new ArrayList<Area>();

        requestProvince();
    }

    private void initUI() {
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseOk();
            }
        });
    }

    /**
     * Checks run in level order, so only the first missing selection is reported. The cast
     * requires the popup to have been created with an InvoiceAddressActivity.
     */
    private void chooseOk() {
        if (province == null) {
            Toast.makeText(context, "请选择省份", Toast.LENGTH_SHORT).show();
        } else if (city == null) {
            Toast.makeText(context, "请选择城市", Toast.LENGTH_SHORT).show();
        } else if (distric == null) {
            Toast.makeText(context, "请选择区县", Toast.LENGTH_SHORT).show();
        } else {
            ((InvoiceAddressActivity) context).setArea(province, city, distric);
            dismiss();
        }
    }

    /**
     * Acts as a toggle: a second call while the popup is showing dismisses it.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // 在底部显示popupwindow
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * The province picker is recreated on every load rather than updated, removing the old view
     * first. Because provinces load before anything else, the new picker lands leftmost in
     * ll_content.
     */
    private void initNumberPicker1() {
        if (picker_1 != null) {
            ll_content.removeView(picker_1);
        }
        picker_1 = null;
        picker_1 = new MyNumberPicker(context);
        ll_content.addView(picker_1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        picker_1.setLayoutParams(params);

        picker_1.setDisplayedValues(provinceList);
        picker_1.setMinValue(0);
        // Picker values are list indexes, so 34 provinces give the range 0..33 and the listener
        // maps newVal straight back through provinceList.get.
        picker_1.setMaxValue(provinceList.size() - 1);// 知道是下标，所以要写 - 1
        picker_1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);// 设置不可编辑
        setNumberPickerDividerColor(picker_1);

        /*
         * NumberPicker滚轮滚动改变时触发的事件
		  */
        picker_1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                province = provinceList.get(newVal);
                // When the province changes, cities are requested for it. The later districts
                // follow from that city response.
                if (oldProvince == null || !(oldProvince.getValue().equals(province.getValue()))) {
                    requestCity(province.getValue());
                }
                oldProvince = province;
            }
        });
		/*
		 * NumberPicker滚动触发的监听事件
		 */
        picker_1.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
            }
        });
    }

    /**
     * Removing picker_3 and re-adding it after the new picker_2 keeps the order province, city,
     * district. Example: [p1, p2, p3] becomes [p1], then [p1, p2'], then [p1, p2', p3].
     */
    private void initNumberPicker2() {
        if (picker_2 != null) {
            ll_content.removeView(picker_2);
        }
        if (picker_3 != null) {
            ll_content.removeView(picker_3);
        }
        picker_2 = null;
        picker_2 = new MyNumberPicker(context);
        ll_content.addView(picker_2);
        if (picker_3 != null)
            ll_content.addView(picker_3);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        picker_2.setLayoutParams(params);

        picker_2.setDisplayedValues(cityList);
        picker_2.setMinValue(0);
        picker_2.setMaxValue(cityList.size() - 1);
        picker_2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);// 设置不可编辑
        setNumberPickerDividerColor(picker_2);
        picker_2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                city = cityList.get(newVal);
                // Same skip rule as the province picker: districts are requested only when the
                // city value actually changes.
                if (oldCity == null || !(oldCity.getValue().equals(city.getValue()))) {
                    requestDistric(city.getValue());
                }
                oldCity = city;
            }
        });
        /*
         * NumberPicker滚动触发的监听事件
		 */
        picker_2.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {

            }
        });
    }

    private void initNumberPicker3() {
        if (picker_3 != null) {
            ll_content.removeView(picker_3);
        }
        picker_3 = null;
        picker_3 = new MyNumberPicker(context);
        ll_content.addView(picker_3);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        picker_3.setLayoutParams(params);
        picker_3.setDisplayedValues(districList);
        picker_3.setMinValue(0);
        picker_3.setMaxValue(districList.size() - 1);
        picker_3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);// 设置不可编辑
        setNumberPickerDividerColor(picker_3);
        // Districts are the last level, so a change only records the selection and triggers no
        // request.
        picker_3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                distric = districList.get(newVal);
            }
        });
    }

    // 通过反射设置NumberPicker分割线颜色
    private void setNumberPickerDividerColor(NumberPicker numberPicker) {
        // Finds NumberPicker's private field mSelectionDivider by reflection and replaces it with
        // a blue drawable. If no field has that name, the loop ends without changing anything.
        // Errors are printed and ignored.
        NumberPicker picker = numberPicker;

        Field[] pickerFields = NumberPicker.class.getDeclaredFields();

        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(context.getResources().getColor(R.color.blue)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void requestProvince() {
        // An empty parent id requests the top level. An empty result makes get(0) throw, which the
        // catch swallows, so no picker is built. The failure callback leaves everything as it was.
        new GetAreaAsyncTask(context,userEntity.getSid(), "", new BaseAsyncTask.AsyncTaskCallBack() {
            @Override
            public void onAsyncTaskSucces(Object object) {
                try {
                    provinceList = (ArrayList<Area>) object;
                    province = provinceList.get(0);
                    initNumberPicker1();
                    requestCity(province.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }

    private void requestCity(final String parentId) {
        new GetAreaAsyncTask(context,userEntity.getSid(), parentId, new BaseAsyncTask.AsyncTaskCallBack() {
            @Override
            public void onAsyncTaskSucces(Object object) {
                try {
                    // Drops responses for a province that is no longer selected. Example: the user
                    // scrolls from A to B; A's city list arrives after province is B, parentId A
                    // differs from B, and nothing is rebuilt.
                    if (province == null || !parentId.equals(province.getValue())) {
                        return;
                    }
                    // The first city is preselected so OK works without scrolling, and its
                    // districts are fetched at once.
                    cityList = (ArrayList<Area>) object;
                    city = cityList.get(0);
                    initNumberPicker2();
                    requestDistric(city.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }

    private void requestDistric(final String parentId) {
        new GetAreaAsyncTask(context,userEntity.getSid(), parentId, new BaseAsyncTask.AsyncTaskCallBack() {
            @Override
            public void onAsyncTaskSucces(Object object) {
                try {
                    // Same stale check for districts: a reply for a city that has since been
                    // replaced is ignored.
                    if (city == null || !parentId.equals(city.getValue())) {
                        return;
                    }
                    districList = (ArrayList<Area>) object;
                    // The first district is preselected, completing the three selections that
                    // chooseOk needs.
                    distric = districList.get(0);
                    initNumberPicker3();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }
}
