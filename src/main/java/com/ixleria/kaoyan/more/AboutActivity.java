/*
 * Shows an About screen with the title "关于", the app name, and the version name prefixed with "版本
 * v", both read through Utils. The activity passes itself to ConstantsUtils.addActivity on create
 * and to removeActivity on destroy, so the two calls stay paired. The close icon finishes the
 * activity.
 */
package com.ixleria.kaoyan.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.utils.ConstantsUtils;
import com.ixleria.kaoyan.utils.Utils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_close;
	private TextView title_name;
	private TextView tv_appName,tv_appVerson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ConstantsUtils.addActivity(this);
		// This must follow setContentView, because every findViewById in initUI searches the
		// activity_about layout.
		initUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConstantsUtils.removeActivity(this);
	}

	private void initUI() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("关于");
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
		tv_appName = (TextView) findViewById(R.id.tv_appname);
		tv_appVerson = (TextView) findViewById(R.id.tv_appverson);
		
		tv_appName.setText(Utils.getAppName(this));
		tv_appVerson.setText("版本 v" + Utils.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_close) {
			finish();
		}
	}
}
