/*
 * Collects a feedback message plus an optional contact number and sends both with the logged-in
 * user's sid through FeedBackAsyncTask. A TextWatcher caps the message at MAX_COUNT weighted
 * characters and refreshes the "n/100" counter after every edit. The keyboard is raised 300 ms
 * after creation by a one-shot Timer. A successful send shows a toast and closes the screen, a
 * failed send shows a toast and stays, and an invalid sid logs the user out.
 */
package com.ixleria.kaoyan.more;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.task.FeedBackAsyncTask;
import com.ixleria.kaoyan.utils.ConstantsUtils;
import com.ixleria.kaoyan.view.CustomToast;

import java.util.Timer;
import java.util.TimerTask;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private static final int MAX_COUNT = 100;

	private ImageView iv_close;

	private ImageView iv_send;

	private TextView title_name;

	private EditText mEditText;

	private EditText et_mobile;

	private UserEntity userEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ConstantsUtils.addActivity(this);
		// Read once; if no user is logged in, userEntity stays null and the send icon does
		// nothing.
		userEntity = UserHelper.getInstance(this).getLoginedUser();
		initUI();
		showSoftInput();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConstantsUtils.removeActivity(this);
	}

	private void initUI() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("意见反馈");
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.et_content);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		mEditText.addTextChangedListener(mTextWatcher);
		txt_count = (TextView) findViewById(R.id.text_count);
		iv_send = (ImageView) findViewById(R.id.iv_send);
		iv_send.setOnClickListener(this);

		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
	}

	private void showSoftInput() {
		final Timer timer = new Timer();
		// Runs once after 300 ms on the Timer's own thread, then cancels the timer so that thread
		// ends.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditText, 0);
				timer.cancel();
			}

		}, 300);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_close) {
			finish();
		}else if (v.getId() == R.id.iv_send) {
			if (userEntity != null) {
				String content = mEditText.getText().toString();
				String mobile =  et_mobile.getText().toString();
				// Whitespace-only content counts as empty. The contact number is not checked and
				// may be blank, which gives "(联系方式：)".
				if (TextUtils.isEmpty(content) || content.trim().equals("")) {
					Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					String str = content + " (联系方式：" + mobile + ")";
					commitRequest(userEntity.getSid(), str);
				}
			}
		}
	}

	// ASCII characters count as half a character, everything else as one
	private long calculateLength(CharSequence c) {
		// Worked example: "ab中" gives 0.5 + 0.5 + 1 = 2, and a lone "a" gives 0.5, which
		// Math.round turns into 1. Codes 0 and 127 fall outside the range and count as full
		// characters.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	/**
	 * The field initializer runs before onCreate, so the watcher already exists when initUI
	 * attaches it.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mEditText.getSelectionStart();
			editEnd = mEditText.getSelectionEnd();
			// The watcher is detached before editing s and calling setText, since those changes
			// would otherwise call this method again.
			mEditText.removeTextChangedListener(mTextWatcher);
			// Each pass trims one character before the cursor until the weighted length fits. For
			// example, 201 ASCII characters weigh 100.5, round to 101 and lose one, while 200
			// weigh exactly 100 and stay.
			while (calculateLength(s.toString()) > MAX_COUNT) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			mEditText.setText(s);
			mEditText.setSelection(editStart);
			mEditText.addTextChangedListener(mTextWatcher);
			if (s.length() > 0) {
			}
			setLeftCount();
		}
	};

	private TextView txt_count;

	private void setLeftCount() {
		txt_count.setText(String.valueOf((getInputCount())) + "/" + MAX_COUNT);
	}

	private long getInputCount() {
		return calculateLength(mEditText.getText().toString());
	}

	/**
	 * The success object is cast to Boolean, so the task must deliver one. Only a CODE_SID_INVALID
	 * failure gets a response; other failures show nothing.
	 */
	public void commitRequest(String sid, String errorDescription) {
		new FeedBackAsyncTask(this, sid, errorDescription,
				new BaseAsyncTask.AsyncTaskCallBack() {

					@Override
					public void onAsyncTaskSucces(Object object) {
						boolean isSuccessed = (Boolean) object;
						if (isSuccessed) {
							CustomToast.makeText(FeedBackActivity.this,
									R.drawable.ic_right, "发送成功",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							CustomToast.makeText(FeedBackActivity.this,
									R.drawable.ic_wrong, "发送失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onAsyncTaskFailure(Throwable t, int errorNo,
							String strMsg) {
						if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
							logout(true);
						}
					}
				});
	}
}
