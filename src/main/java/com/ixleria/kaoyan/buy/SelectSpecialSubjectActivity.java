/*
 * Lists the subjects for the season and exam type passed in the "Season" and "specialType" extras.
 * Tapping a subject opens SelectSpecialActivity for it. When that screen answers with code 101,
 * this screen copies the chosen list into its own result with the same code and finishes, so the
 * whole chain closes at once. There is no OK button; the only way forward is tapping a subject.
 */
package com.ixleria.kaoyan.buy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.adapter.SelectSpecialSubjectAdapter;
import com.ixleria.kaoyan.buy.entity.CourseProduct;
import com.ixleria.kaoyan.buy.entity.Season;
import com.ixleria.kaoyan.buy.entity.SpecialSubject;
import com.ixleria.kaoyan.buy.entity.SpecialType;
import com.ixleria.kaoyan.buy.task.GetSpecialSubjectAsyncTask;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.task.BaseAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.ixleria.kaoyan.utils.ConstantsUtils;

/** 
 * 专业列表选择
 */
public class SelectSpecialSubjectActivity extends BaseActivity implements View.OnClickListener {
	private TextView title_name;
	private ImageView iv_close;
	private ListView listview;
	private SelectSpecialSubjectAdapter adapter;
	private List<SpecialSubject> subject_list;
	// 考试年限
	private Season season;
	private UserEntity userEntity;
	// 考研类型
	private SpecialType specialType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_special_subject);
		init();
		initUI();
		initListView();
		request();
	}

	private void init() {
		userEntity = UserHelper.getInstance(this).getLoginedUser();
		season = (Season) getIntent().getSerializableExtra("Season");
		// The type's id is sent with the request and limits which subjects are returned.
		specialType = (SpecialType) getIntent().getSerializableExtra("specialType");
	}

	private void initUI() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("选择专业");
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
	}

	private void initListView() {

		listview = (ListView) findViewById(R.id.listview);
		subject_list = new ArrayList<SpecialSubject>();
		adapter = new SelectSpecialSubjectAdapter(this, subject_list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(SelectSpecialSubjectActivity.this, SelectSpecialActivity.class);
				intent.putExtra("Season", season);
				// The cast picks the Serializable putExtra overload. SelectSpecialActivity reads
				// the subject back with getSerializableExtra.
				intent.putExtra("subject", (Serializable) subject_list.get(position));
				// Request code 0 is not examined; onActivityResult dispatches only on the result
				// code.
				startActivityForResult(intent, 0);

			}
		});

	}

	private void request() {
		new GetSpecialSubjectAsyncTask(this, userEntity.getSid(), season.getCode(), specialType.getId(), new BaseAsyncTask.AsyncTaskCallBack() {

			@Override
			public void onAsyncTaskSucces(Object object) {

				// The task hands over an already parsed List<SpecialSubject>, so no JSON is
				// handled here. The cast is unchecked.
				subject_list = (List<SpecialSubject>) object;
				adapter.updateData(subject_list);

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

		// If the child is closed with its close button or back, it finishes without setting a
		// result, gets the default canceled code, and this screen stays open.
		switch (resultCode) {
		case 101:

			// The child always attaches an intent with "list" before returning 101, so data is
			// present in this branch.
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
