/*
 * Profile screen for the logged-in user. It first fills the name, real name, sex and region fields
 * from the locally stored user. It then asks the server for fresh user data, saves it through
 * UserHelper and fills the fields again. Separately, it asks for the header image address with
 * type "1" and loads it into the round image. Both requests log the user out on a session-invalid
 * error; other failures are ignored.
 */
package com.ixleria.kaoyan.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.task.GetUserHeaderImageAsyncTask;
import com.ixleria.kaoyan.task.GetUserInfoAsyncTask;
import com.ixleria.kaoyan.utils.ConstantsUtils;
import com.ixleria.kaoyan.utils.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @Description 个人信息
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView btn_close;
	private RoundedImageView iv_header;
	private TextView tv_username,tv_realname,tv_sex,tv_address;
	private UserEntity userEntity;
	/**
	 * Built once per activity; images shown with it are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalinfo);
		ConstantsUtils.addActivity(this);
		
		userEntity = UserHelper.getInstance(this).getLoginedUser();
		
		initUI();
		// initUI must run before showData, which writes into the views that initUI looks up.
		showData();
		getUserInfo();
		//请求头像
		headerRequest("1");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConstantsUtils.removeActivity(this);
	}
	
	private void initUI(){
		btn_close = (ImageView) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);
		
		iv_header = (RoundedImageView) findViewById(R.id.iv_header);
		
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_realname = (TextView) findViewById(R.id.tv_realname);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_address = (TextView) findViewById(R.id.tv_address);
	}
	
	private void showData(){
		// With no stored user the fields keep their layout defaults.
		if (userEntity != null) {
			tv_username.setText(userEntity.getUser_name());
			
			String real_name = userEntity.getReal_name();
			if (StringUtils.isEmpty(real_name)) {
				tv_realname.setText("未填");
			}else {
				tv_realname.setText(real_name);
			}
			
			// Sex code 1 shows 女 (female), 2 shows 男 (male), and any other value shows 未填 (not
			// filled).
			int sex = userEntity.getSex();
			if (sex == 1) {
				tv_sex.setText("女");
			}else if(sex == 2){
				tv_sex.setText("男");
			}else {
				tv_sex.setText("未填");
			}
			
			// Both region parts are joined with no separator.
			tv_address.setText(userEntity.getRegion1()+userEntity.getRegion2());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;
		default:
			break;
		}
	}
	
	/** 获取个人信息 */
	public void getUserInfo() {
		// Without a logged-in user there is no sid to send, so no request is made.
		if (userEntity == null) {
			return;
		}
		new GetUserInfoAsyncTask(this, userEntity.getSid(), 
				new BaseAsyncTask.AsyncTaskCallBack() {

					@Override
					public void onAsyncTaskSucces(Object object) {
						userEntity = (UserEntity) object;
						// The fresh user is stored before the redraw, so later reads of the
						// logged-in user see it.
						UserHelper.getInstance(PersonalInfoActivity.this).addUser(userEntity);
						showData();
					}

					@Override
					public void onAsyncTaskFailure(Throwable t, int errorNo,
							String strMsg) {
						// session invalid
						if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
							logout(true);
						}
					}
				});
	}
	
	/** 获取头像 */
	public void headerRequest(String type){
		// Reads the stored user again into a local variable that hides the field; without one no
		// image request is sent.
		UserEntity userEntity = UserHelper.getInstance(this).getLoginedUser();
		if (userEntity != null) {
			new GetUserHeaderImageAsyncTask(this, userEntity.getSid(), type,
					new BaseAsyncTask.AsyncTaskCallBack() {

						@Override
						public void onAsyncTaskSucces(Object object) {
							String headImage = (String) object;
							// A null address leaves the current image in place.
							if (headImage != null) {
								ImageLoader.getInstance().displayImage(headImage, iv_header, options);
							}
						}

						@Override
						public void onAsyncTaskFailure(Throwable t, int errorNo,
								String strMsg) {
							// session invalid
							if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
								logout(true);
							}
						}
					});
		}
	}
	
}
