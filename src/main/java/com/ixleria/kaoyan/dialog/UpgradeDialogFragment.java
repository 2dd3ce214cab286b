/*
 * Offers an app upgrade described by an AppEntity passed as the serializable "entity" argument.
 * initUI shows the entity's description, or a fixed prompt if that is empty. With
 * forceUpdateStatus 2 it hides the checkbox, the cancel button and their divider. The dialog is
 * never closed by back press or outside touch, so a button must be tapped. The positive button
 * calls go, and the negative button calls cancel with the checkbox's state.
 */
package com.ixleria.kaoyan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.entity.AppEntity;

import org.apache.commons.lang3.StringUtils;

public class UpgradeDialogFragment extends DialogFragment implements View.OnClickListener{
	
	private CheckBox cb_notRemind;
	private TextView tv_content_msg;
	private TextView tv_notwifi_positive;
	private TextView tv_notwifi_negative;
	private View view_btn_divider;
    private AppEntity appEntity;
	
	/**
	 * May stay null; onClick checks it before each callback.
	 */
	public UpgradeDialogListener dialogListener;
	
	public interface UpgradeDialogListener{
		void go();
		void cancel(boolean isRemind);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Dialog);
		Bundle bundle = getArguments();
        // The arguments must hold a non-null "entity"; initUI dereferences appEntity without a
        // check.
        appEntity = (AppEntity) bundle.getSerializable("entity");

	}

	public void setListener(UpgradeDialogListener dialogListener){
		this.dialogListener = dialogListener;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().setCanceledOnTouchOutside(false);
		
		View view = inflater.inflate(R.layout.ft_upgrade, container, true);
		initUI(view);
		return view;
	}
	
	private void initUI(View view){
		// Back press cannot close the dialog, so in the forced case below go is the only way out.
		setCancelable(false);
		cb_notRemind = (CheckBox) view.findViewById(R.id.cb_notRemind);
		tv_content_msg = (TextView) view.findViewById(R.id.tv_content_msg);
		// StringUtils.isEmpty treats both null and "" as empty, so either one shows the fixed
		// prompt.
		if (!StringUtils.isEmpty( appEntity.getDescription())){
			tv_content_msg.setText(appEntity.getDescription());
		}else {
			tv_content_msg.setText("有新的版本需要更新!");
		}
		view_btn_divider = view.findViewById(R.id.view_btn_divider);
		tv_notwifi_positive = (TextView) view.findViewById(R.id.tv_upgrade_positive);
		tv_notwifi_negative = (TextView) view.findViewById(R.id.tv_upgrade_negative);
		tv_notwifi_positive.setOnClickListener(this);
		tv_notwifi_negative.setOnClickListener(this);
		// 强制更新时隐藏“不再提醒”和取消按钮
		if(appEntity.forceUpdateStatus == 2){
			cb_notRemind.setVisibility(View.GONE);
			tv_notwifi_negative.setVisibility(View.GONE);
			// The divider is hidden too, so the positive button stands alone.
			view_btn_divider.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_upgrade_positive){
			dismiss();
			if(dialogListener != null){
				dialogListener.go();
			}
		}else if(v.getId() == R.id.tv_upgrade_negative){
			dismiss();
			if(dialogListener != null){
				// Passes whether the checkbox is ticked at the moment of the tap; in the forced
				// case this button is hidden and never reached.
				dialogListener.cancel(cb_notRemind.isChecked());
			}
		}
	}
	
}
