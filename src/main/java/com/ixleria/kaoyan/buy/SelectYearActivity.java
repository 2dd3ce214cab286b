/*
 * Shows the exam seasons for the logged-in user in a grid and opens SelectCourseActivity with the
 * season that was tapped. onCreate registers the activity with BuyConstants, loads the user, binds
 * the title and the close button, and sets up an adapter over an empty list. Only then does it
 * start GetSeasonAsyncTask, whose success callback swaps the fetched list into the adapter.
 * onDestroy removes the activity from BuyConstants, pairing the add made on creation.
 */
package com.ixleria.kaoyan.buy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.Utils.BuyConstants;
import com.ixleria.kaoyan.buy.adapter.SelectYearAdapter;
import com.ixleria.kaoyan.buy.entity.Season;
import com.ixleria.kaoyan.buy.task.GetSeasonAsyncTask;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.task.BaseAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.ixleria.kaoyan.utils.ConstantsUtils;

/**
 * 选择考季Activity
 *
 */
public class SelectYearActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_name;// 标题
	private ImageView iv_close;

	private GridView gridview;

	private SelectYearAdapter adapter;
	private List<Season> data_list;

	private UserEntity userEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_year);
		BuyConstants.addActivity(this);
		// init must run before request, because request reads the session id from userEntity.
		// initGridView must also come first, because the success callback calls
		// adapter.updateData.
		init();
		initUI();
		initGridView();
		request();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BuyConstants.removeActivity(this);
	}

	private void init() {
		userEntity = UserHelper.getInstance(this).getLoginedUser();
	}

	private void initUI() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("选择考季");

		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
	}

	private void initGridView() {
		gridview = (GridView) findViewById(R.id.gridview);
		data_list = new ArrayList<Season>();
		adapter = new SelectYearAdapter(this, data_list);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(SelectYearActivity.this, SelectCourseActivity.class);
				// Season is cast to Serializable so it can travel in the Intent under the key
				// "Season". The cast throws ClassCastException if Season does not implement it.
				// The position indexes data_list, and the success callback passes that same list
				// to the adapter, so the tapped row and the extra match.
				intent.putExtra("Season", (Serializable) data_list.get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * 发送请求，获取考季数据
	 */
	private void request() {
		new GetSeasonAsyncTask(SelectYearActivity.this, userEntity.getSid(), new BaseAsyncTask.AsyncTaskCallBack() {

			@Override
			public void onAsyncTaskSucces(Object object) {
				// This is an unchecked cast, and the task is expected to return a List of Season.
				// Reassigning the field lets later item clicks read the new list.
				data_list = (List<Season>) object;
				adapter.updateData(data_list);
			}

			@Override
			public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
				// Only an invalid session is handled here, by logging out. Any other failure
				// leaves the grid unchanged.
				if(errorNo == ConstantsUtils.CODE_SID_INVALID){
					logout(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;

		default:
			break;
		}
	}

}
