/*
 * Shows a modal loading indicator: an untitled, transparent dialog whose icon spins with the
 * rotateanim animation. It takes no arguments and has no listener; the caller dismisses it when
 * its work ends. Touching outside does not close it.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.kaoyan.R;

public class LoadingFragment extends DialogFragment{
	private TextView tv_loading_msg;
	private ImageView iv_loading_icon;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// No arguments are read, so this fragment can be shown without setArguments.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Dialog);
		
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().setCanceledOnTouchOutside(false);
		
		// Inflated with no parent, unlike the other dialogs here, which pass the container.
		View view = inflater.inflate(R.layout.ft_loading, null);
		initUI(view);
		return view;
	}
	
	private void initUI(View view){
		tv_loading_msg = (TextView) view.findViewById(R.id.tv_loading_msg);
		iv_loading_icon = (ImageView) view.findViewById(R.id.iv_loading_icon);
		
		// The animation is loaded each time the view is created, so a recreated view starts
		// spinning again.
		Animation loadAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotateanim);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the rotation speed constant instead of easing at each
		// cycle's ends.
		loadAnim.setInterpolator(lin);
		iv_loading_icon.startAnimation(loadAnim);
	}
	
}
