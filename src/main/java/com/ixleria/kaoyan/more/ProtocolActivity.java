/*
 * Form for signing a protocol. It reads the logged-in user and a Protocol passed as the "protocol"
 * intent extra, shows the user's nickname and the protocol's name, and lets the user open the
 * protocol text in ProtocolWebActivity. On commit it checks the inputs, copies the entered name
 * and id number into the Protocol and sends it with the user's sid. The close icon is hidden and
 * the back key is consumed, so the screen closes itself after the server reports code 0.
 */
package com.ixleria.kaoyan.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.Protocol;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.task.SignUserProtocolAsyncTask;
import com.ixleria.kaoyan.utils.ConstantsUtils;
import com.ixleria.kaoyan.view.CustomToast;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 签订协议
 */
public class ProtocolActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_close;
	private TextView title_name, tv_nick,tv_web;
	private EditText et_name,et_code;
	private CheckBox checkbox;
	private Button btn_commit;
	private UserEntity userEntity;
	private Protocol protocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		ConstantsUtils.addActivity(this);
		
		// init must run before initUI, which reads the protocol's name.
		init();
		initUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConstantsUtils.removeActivity(this);
	}
	
	private void init(){
		userEntity = UserHelper.getInstance(this).getLoginedUser();
		protocol =  (Protocol) getIntent().getSerializableExtra("protocol");
	}

	private void initUI() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("签订协议");

		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setVisibility(View.GONE);

		tv_nick = (TextView) findViewById(R.id.tv_nick);
		et_name = (EditText) findViewById(R.id.et_name);
		et_code = (EditText) findViewById(R.id.et_code);

		checkbox = (CheckBox) findViewById(R.id.checkbox);
		
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
		
		tv_web = (TextView) findViewById(R.id.tv_web);
		tv_web.setOnClickListener(this);
		tv_web.setText(protocol.getName());

		if (userEntity != null) {
			tv_nick.setText(userEntity.getNick_name());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			submit();
			break;
		// The link passes the protocol's sign URL and name as the web page's address and title.
		case R.id.tv_web:
			Intent intent = new Intent(this, ProtocolWebActivity.class);
			intent.putExtra("url", protocol.getSignURL());
			intent.putExtra("title", protocol.getName());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void submit(){
		String name = et_name.getText().toString();
		String code = et_code.getText().toString();
		// Checks run in the order name, id number, agreement box; the first that fails shows its
		// toast and stops the submit, so at most one message appears.
		if (StringUtils.isEmpty(name)) {
			CustomToast.makeText(this, 0, "请输入真实姓名",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isEmpty(code)) {
			CustomToast.makeText(this, 0, "请输入身份证号",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!checkbox.isChecked()) {
			CustomToast.makeText(this, 0, "请同意签订协议",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The entered values are written onto the protocol object itself, which is what the task
		// sends.
		protocol.setUserName(name);
		protocol.setUserCode(code);
		
		new SignUserProtocolAsyncTask(this, userEntity.getSid(), protocol, 
				new BaseAsyncTask.AsyncTaskCallBack() {

					@Override
					public void onAsyncTaskSucces(Object object) {
						// Only result code 0 counts as signed; any other code shows nothing and
						// keeps the form open.
						int code = (Integer) object;
						if (code == 0) {
							CustomToast.makeText(ProtocolActivity.this,
									R.drawable.ic_right, "签订成功",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}

					// Failures with other error numbers leave the form without any message.
					@Override
					public void onAsyncTaskFailure(Throwable t, int errorNo,
							String strMsg) {
						// 9708: session invalid, 9802: bad id number, 9730: bad name
						if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
							logout(true);
						}else if (errorNo == 9802) {
							CustomToast.makeText(ProtocolActivity.this,
									R.drawable.ic_wrong, "身份证输入有误",
									Toast.LENGTH_SHORT).show();
						}else if (errorNo == 9730) {
							CustomToast.makeText(ProtocolActivity.this,
									R.drawable.ic_wrong, "姓名输入有误",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so that it does not close the form.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
