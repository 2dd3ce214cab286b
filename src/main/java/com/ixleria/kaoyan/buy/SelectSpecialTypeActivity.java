/*
 * Top of the special-course chain: lists exam types for the season passed in the "Season" extra.
 * Tapping a type opens SelectSpecialSubjectActivity with the season and that type. When the nested
 * screens finish with code 101, the chosen CourseProduct list arrives here and is passed to this
 * screen's caller under "list", again with 101. The chain runs from type to subject to course, and
 * each level finishes as the result passes through.
 */
package com.ixleria.kaoyan.buy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.adapter.SelectSpecialTypeAdapter;
import com.ixleria.kaoyan.buy.entity.CourseProduct;
import com.ixleria.kaoyan.buy.entity.Season;
import com.ixleria.kaoyan.buy.entity.SpecialType;
import com.ixleria.kaoyan.buy.task.GetSpecialTypeAsyncTask;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.task.BaseAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.ixleria.kaoyan.utils.ConstantsUtils;

/** 
 * 考研类型列表选择
 */
public class SelectSpecialTypeActivity extends BaseActivity implements View.OnClickListener {
	private TextView title_name;
	private ImageView iv_close;
	private ListView listview;
	private SelectSpecialTypeAdapter adapter;
	private List<SpecialType> type_list;
	// 考试年限
	private Season season;
	private UserEntity userEntity;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_special_type);
		init();
		initUI();
		initListView();
		request();
	}

	private void init() {
		userEntity = UserHelper.getInstance(this).getLoginedUser();
		season = (Season) getIntent().getSerializableExtra("Season");
	}

	private void initUI() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("选择考研类型");
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
	}

	private void initListView() {

		listview = (ListView) findViewById(R.id.listview);
		type_list = new ArrayList<SpecialType>();
		adapter = new SelectSpecialTypeAdapter(this, type_list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(SelectSpecialTypeActivity.this, SelectSpecialSubjectActivity.class);
				intent.putExtra("Season", season);
				// The cast picks the Serializable putExtra overload, matching the
				// getSerializableExtra("specialType") read in the subject screen.
				intent.putExtra("specialType", (Serializable) type_list.get(position));
				startActivityForResult(intent, 0);

			}
		});

	}

	private void request() {
		new GetSpecialTypeAsyncTask(this, userEntity.getSid(), season.getCode(), new BaseAsyncTask.AsyncTaskCallBack() {

			@Override
			public void onAsyncTaskSucces(Object object) {

				// The task hands over a parsed List<SpecialType>, which replaces the empty list
				// created in initListView.
				type_list = (List<SpecialType>) object;
				adapter.updateData(type_list);

			}

			@Override
			public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
				if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only 101 is relayed. If the subject screen is closed without a choice, it returns the
		// default canceled code and this screen stays open.
		switch (resultCode) {
		case 101:

			ArrayList<CourseProduct> special_list = (ArrayList<CourseProduct>) data.getSerializableExtra("list");
			Intent intent = new Intent();
			intent.putExtra("list", special_list);
			this.setResult(101, intent);
			finish();

			break;

		default:
			break;
		}
	}
}
