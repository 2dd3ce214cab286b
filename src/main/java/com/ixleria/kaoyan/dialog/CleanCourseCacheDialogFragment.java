/*
 * Shows a two-button confirm dialog whose message is a string resource id and whose title bar can
 * be hidden, then reports the choice. The caller puts "txtId" and "isShowTitle" in the arguments
 * and may register a CleanCourseCacheDialogListener with setListener before showing. onAttach
 * reads the arguments, onCreateView strips the window title and background, and initUI binds the
 * views. A click closes the dialog, then calls doPositive or doNegative.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleria.kaoyan.R;

public class CleanCourseCacheDialogFragment extends DialogFragment implements View.OnClickListener{
	
	private TextView tv_content_msg;
	private TextView tv_cleancache_positive;
	private TextView tv_cleancache_negative;
	private RelativeLayout rl_title;
	
	private int content_msg_id;
	private boolean isShowTitle;
	
	/**
	 * May stay null; onClick checks it before every callback.
	 */
	public CleanCourseCacheDialogListener dialogListener;
	
	public interface CleanCourseCacheDialogListener{
		void doPositive();
		void doNegative();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Dialog);
		Bundle bundle = getArguments();
		// getArguments must not be null here. A missing "txtId" yields 0, which is not a valid
		// resource id for setText in initUI.
		content_msg_id = bundle.getInt("txtId");
		isShowTitle = bundle.getBoolean("isShowTitle");
	}

	public void setListener(CleanCourseCacheDialogListener dialogListener){
		this.dialogListener = dialogListener;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Must run before the dialog gets its content view, which is why it comes before
		// inflating.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background, so only the layout's own drawing shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().setCanceledOnTouchOutside(false);
		
		View view = inflater.inflate(R.layout.ft_cleancoursecache, container, true);
		initUI(view);
		return view;
	}
	
	private void initUI(View view){
		tv_content_msg = (TextView) view.findViewById(R.id.tv_content_msg);
		tv_content_msg.setText(content_msg_id);
		rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
		tv_cleancache_positive = (TextView) view.findViewById(R.id.tv_cleancache_positive);
		tv_cleancache_negative = (TextView) view.findViewById(R.id.tv_cleancache_negative);
		tv_cleancache_positive.setOnClickListener(this);
		tv_cleancache_negative.setOnClickListener(this);
		
		if(isShowTitle){
			rl_title.setVisibility(View.VISIBLE);
		}else{
			// GONE rather than INVISIBLE, so the title's space is removed and the message moves
			// up.
			rl_title.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_cleancache_positive){
			// dismiss comes before the callback, so the listener runs after the dialog has closed,
			// and the dialog still closes when no listener is set.
			dismiss();
			if(dialogListener != null){
				dialogListener.doPositive();
			}
		}else if(v.getId() == R.id.tv_cleancache_negative){
			dismiss();
			if(dialogListener != null){
				dialogListener.doNegative();
			}
		}
	}
	
}
