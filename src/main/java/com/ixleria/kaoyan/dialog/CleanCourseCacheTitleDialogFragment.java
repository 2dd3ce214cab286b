/*
 * Shows the same two-button confirm layout as CleanCourseCacheDialogFragment, but reads only
 * "txtId" from the arguments and never touches the title bar, so the title shows as the layout
 * defines it. onAttach reads the message id, onCreateView removes the window title and background,
 * and initUI binds the message and both buttons. A click closes the dialog, then calls the
 * listener's doPositive or doNegative. Its listener interface is a separate type from the one with
 * the same name in the other class.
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

public class CleanCourseCacheTitleDialogFragment extends DialogFragment implements View.OnClickListener{
	
	private TextView tv_content_msg;
	private TextView tv_cleancache_positive;
	private TextView tv_cleancache_negative;
	
	private  int content_msg_id;
	
	/**
	 * May stay null; onClick checks it before each callback.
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
		// The arguments must be set before attaching; a missing "txtId" gives 0, which setText
		// cannot resolve as a resource.
		content_msg_id = bundle.getInt("txtId");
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
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().setCanceledOnTouchOutside(false);
		
		// Shares ft_cleancoursecache with the other clean-cache dialog, so both use the same view
		// ids.
		View view = inflater.inflate(R.layout.ft_cleancoursecache, container, true);
		initUI(view);
		return view;
	}
	
	private void initUI(View view){
		tv_content_msg = (TextView) view.findViewById(R.id.tv_content_msg);
		tv_content_msg.setText(content_msg_id);
		tv_cleancache_positive = (TextView) view.findViewById(R.id.tv_cleancache_positive);
		tv_cleancache_negative = (TextView) view.findViewById(R.id.tv_cleancache_negative);
		tv_cleancache_positive.setOnClickListener(this);
		tv_cleancache_negative.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_cleancache_positive){
			// Closing first means the dialog is gone before doPositive or doNegative runs.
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
