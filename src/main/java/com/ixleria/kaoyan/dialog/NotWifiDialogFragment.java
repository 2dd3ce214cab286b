/*
 * Warns that the network is not Wi-Fi and lets the user go on or cancel. The caller passes three
 * string resource ids for the message and both buttons, plus an optional NotWifiDialogListener.
 * The dialog can be closed only through its buttons. Going on calls go with the checkbox's state,
 * and cancelling calls cancel.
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

public class NotWifiDialogFragment extends DialogFragment implements View.OnClickListener{
	
	private CheckBox cb_notwifi;
	private TextView tv_content_msg;
	private TextView tv_notwifi_positive;
	private TextView tv_notwifi_negative;
	
	private int content_txt_id;
	private int positive_txt_id;
	private int negative_txt_id;
	
	/**
	 * May stay null; onClick checks it before each callback.
	 */
	public NotWifiDialogListener dialogListener;
	
	public interface NotWifiDialogListener{
		void go(boolean isRemind);
		void cancel();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Dialog);
		Bundle bundle = getArguments();
		// All three ids must be present; a missing one yields 0, which setText in initUI cannot
		// resolve as a resource.
		content_txt_id = bundle.getInt("content_txt_id");
		positive_txt_id = bundle.getInt("positive_txt_id");
		negative_txt_id = bundle.getInt("negative_txt_id");
	}

	public void setListener(NotWifiDialogListener dialogListener){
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
		
		View view = inflater.inflate(R.layout.ft_notwifi, container, true);
		initUI(view);
		return view;
	}
	
	private void initUI(View view){
		// Blocks back-press dismissal, so the user must pick one of the two buttons.
		setCancelable(false);
		cb_notwifi = (CheckBox) view.findViewById(R.id.cb_notwifi);
		tv_content_msg = (TextView) view.findViewById(R.id.tv_content_msg);
		tv_content_msg.setText(content_txt_id);
		tv_notwifi_positive = (TextView) view.findViewById(R.id.tv_notwifi_positive);
		tv_notwifi_negative = (TextView) view.findViewById(R.id.tv_notwifi_negative);
		tv_notwifi_positive.setOnClickListener(this);
		tv_notwifi_negative.setOnClickListener(this);
		tv_notwifi_negative.setText(negative_txt_id);
		tv_notwifi_positive.setText(positive_txt_id);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_notwifi_positive){
			dismiss();
			if(dialogListener != null){
				// The checkbox state is read before the callback runs, so the listener gets its
				// value as it was at the tap.
				dialogListener.go(cb_notwifi.isChecked());
			}
		}else if(v.getId() == R.id.tv_notwifi_negative){
			dismiss();
			if(dialogListener != null){
				// Cancel passes no checkbox state.
				dialogListener.cancel();
			}
		}
	}
	
}
