/*
 * Lets the user pick specialized courses for one subject, using the "Season" and "subject" extras.
 * The steps match the public-course screen: read the extras, wire the views, fetch the products,
 * and show them. Here the product array is flat, and one selection mode, taken from the subject's
 * isCheck, covers the whole list. OK returns the checked items under "list" with result code 101.
 * SelectSpecialSubjectActivity and SelectSpecialTypeActivity in turn pass that code and list up to
 * their own callers.
 */
package com.ixleria.kaoyan.buy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.adapter.SelectSpecialAdapter;
import com.ixleria.kaoyan.buy.entity.CourseProduct;
import com.ixleria.kaoyan.buy.entity.Season;
import com.ixleria.kaoyan.buy.entity.SpecialSubject;
import com.ixleria.kaoyan.buy.task.GetSpecialAsyncTask;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.utils.StringUtils;
import com.ixleria.kaoyan.utils.ConstantsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 专业课
 */
public class SelectSpecialActivity extends BaseActivity implements View.OnClickListener {
	private TextView title_name;
	private ImageView iv_close;
	private TextView tv_date;
	private Button btn_ok;
	private ListView listview;
	private SelectSpecialAdapter adapter;
	private List<CourseProduct> course_list;
	// 考试年限
	private Season season;
	private UserEntity userEntity;
	// 专业
	private SpecialSubject subject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the public-course layout, so the same view ids (title_name, tv_date, btn_ok,
		// listview) are looked up below.
		setContentView(R.layout.activity_select_public);
		init();
		initUI();
		initPublicListView();
		request();
	}

	private void init() {
		userEntity = UserHelper.getInstance(this).getLoginedUser();
		season = (Season) getIntent().getSerializableExtra("Season");
		subject = (SpecialSubject) getIntent().getSerializableExtra("subject");
	}

	private void initUI() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("选择专业课");
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
		tv_date = (TextView) findViewById(R.id.tv_date);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

	}

	private void initPublicListView() {

		listview = (ListView) findViewById(R.id.listview);
		course_list = new ArrayList<CourseProduct>();
		adapter = new SelectSpecialAdapter(this, course_list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!course_list.get(position).isHasBuy()) {
					// The mode comes from the subject rather than the item. It is trimmed here, so
					// a value such as "true " still selects multi-select.
					if (StringUtils.equals(subject.getIsCheck().trim(), "true")) { // 多选
						course_list.get(position).setChecked(!course_list.get(position).isChecked());
					} else {
						if (course_list.get(position).isChecked()) {
							course_list.get(position).setChecked(false);
						} else {
							// Single-select spans the entire list, since products here are not
							// grouped. For example, with A checked, tapping B leaves only B
							// checked.
							setAllUnChecked();
							course_list.get(position).setChecked(true);
						}

					}
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * Unlike the grouped public-course version, this clears every item with no group filter.
	 */
	private void setAllUnChecked() {
		for (int i = 0; i < course_list.size(); i++) {
			course_list.get(i).setChecked(false);
		}
	}

	private void request() {
		// Sends the session id, season code and subject id. The callback is the only place
		// course_list is replaced.
		new GetSpecialAsyncTask(this, userEntity.getSid(), season.getCode(), subject.getId(), new BaseAsyncTask.AsyncTaskCallBack() {

			@Override
			public void onAsyncTaskSucces(Object object) {
				try {
					JSONObject jsonObject = (JSONObject) object;
					int code = jsonObject.optInt("code");
					// A missing "obj" or "expirationDate" throws into the catch below, leaving the
					// current list unchanged.
					String expirationDate = jsonObject.getJSONObject("obj").getString("expirationDate");
					JSONArray jsonArray = jsonObject.getJSONObject("obj").optJSONArray("product");
					List<CourseProduct> list = new ArrayList<CourseProduct>();

					if (code == 0 && jsonArray != null) {

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject temp_jsonObjet = jsonArray.optJSONObject(i);
							if (temp_jsonObjet != null) {
								String id = temp_jsonObjet.optString("id");
								String name = temp_jsonObjet.optString("name");
								String shortName = temp_jsonObjet.optString("shortName");
								boolean hasBuy = temp_jsonObjet.optBoolean("hasBuy");
								String price = temp_jsonObjet.optString("price");
								String desc = "";

								// Products get an empty desc and group 0. Each stores the
								// subject's untrimmed isCheck string, although clicks read the
								// mode from subject itself.
								CourseProduct product = new CourseProduct(id, name, shortName, hasBuy, price, desc, 0, subject.getIsCheck());
								list.add(product);
							}

						}
						tv_date.setText(expirationDate);
						course_list = list;
						adapter.updateData(course_list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
				// Only an invalid session triggers a logout. Other failures leave the list as it
				// was.
				if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
					logout(true);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			selectComplte();
			break;
		case R.id.iv_close:
			finish();
			break;
		default:
			break;
		}
	}

	private void selectComplte() {

		ArrayList<CourseProduct> temp_list = new ArrayList<CourseProduct>();
		for (int i = 0; i < course_list.size(); i++) {
			if (course_list.get(i).isChecked()) {
				temp_list.add(course_list.get(i));
			}
		}
		Intent intent = new Intent();
		intent.putExtra("list", temp_list);
		// Code 101 is the value the subject and type screens match in onActivityResult to pass the
		// selection on up.
		this.setResult(101, intent);
		finish();
	}

}
