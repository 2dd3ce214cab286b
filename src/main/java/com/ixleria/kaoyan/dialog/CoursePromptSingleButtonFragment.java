/*
 * Shows a prompt with one button, whose message and button label arrive as plain strings in the
 * arguments. onAttach requires both strings, onCreateView makes the window untitled, transparent
 * and impossible to dismiss by back press or outside touch, and initUI fills in the texts. Tapping
 * the button closes the dialog and then calls doPositive on the listener, if one is set.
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
import android.widget.TextView;

import com.ixleria.kaoyan.R;

//只有一个操作按钮的课程提示对话框
public class CoursePromptSingleButtonFragment extends DialogFragment implements View.OnClickListener{
	
	private TextView tv_message;
	private TextView tv_positive;
	private String promptMessage;
	private String promptButtonMessage;
	/**
	 * May stay null; onClick checks it before calling doPositive.
	 */
	public CourseDialogListener dialogListener;
	
	public interface CourseDialogListener{
		void doPositive();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Dialog);
		Bundle bundle = getArguments();
		// With no arguments bundle, both strings stay null and the check below throws.
		if(bundle != null){
			promptMessage = bundle.getString("promptMessage");
			promptButtonMessage = bundle.getString("promptButtonMessage");
		}
		// Both strings are required, and an empty string passes this check. Failing early here
		// avoids a dialog with no text or no button label.
		if(promptMessage == null || promptButtonMessage == null){
			throw new RuntimeException("promptMessage can not null or promptButtonMessage can not null");
		}
	}

	public void setListener(CourseDialogListener dialogListener){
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
		// Together with the outside-touch setting above, this leaves the button as the only way to
		// close the dialog.
		setCancelable(false);
		
		View view = inflater.inflate(R.layout.ft_courseprompt, container, true);
		initUI(view);
		return view;
	}
	
	private void initUI(View view){
		tv_message = (TextView) view.findViewById(R.id.tv_message);
		tv_positive = (TextView) view.findViewById(R.id.tv_positive);
		tv_positive.setOnClickListener(this);
		tv_message.setText(promptMessage);
		tv_positive.setText(promptButtonMessage);
	}

	@Override
	public void onClick(View v) {
		// The layout's only click target is tv_positive, so other ids fall through with no action.
		if(v.getId() == R.id.tv_positive){
			dismiss();
			if(dialogListener != null){
				dialogListener.doPositive();
			}
		}
	}
	
}
