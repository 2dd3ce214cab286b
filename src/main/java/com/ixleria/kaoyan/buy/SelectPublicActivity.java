/*
 * Lets the user pick public courses for the season passed in the "Season" extra. onCreate first
 * reads the logged-in user and season, then wires the views and an empty list and adapter, then
 * starts the request. The success callback flattens the server's grouped product array into one
 * CourseProduct list, tagging each item with its group index and that group's isCheck flag, and
 * hands the list to the adapter. Taps toggle selection, either freely or exclusively within a
 * group, and items already bought ignore taps. The OK button returns the checked items under
 * "list" with result code 100.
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
import com.ixleria.kaoyan.buy.adapter.SelectPublicAdapter;
import com.ixleria.kaoyan.buy.entity.CourseProduct;
import com.ixleria.kaoyan.buy.entity.Season;
import com.ixleria.kaoyan.buy.task.GetPublicAsyncTask;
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
 * 公共课列表选择
 */
public class SelectPublicActivity extends BaseActivity implements View.OnClickListener {
	private TextView title_name;
	private ImageView iv_close;
	private TextView tv_date;
	private Button btn_ok;
	private ListView listview;
	private SelectPublicAdapter adapter;
	/**
	 * The request callback swaps in a new list rather than filling this one, so the click listener
	 * and selectComplte always index whichever list is current, the same one the adapter was given
	 * through updateData.
	 */
	private List<CourseProduct> course_list;
	// 考试年限
	private Season season;
	private UserEntity userEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_public);
		init();
		initUI();
		initPublicListView();
		// Must come after init(), which supplies the sid and season code, and after
		// initPublicListView(), because the callback writes to tv_date and the adapter.
		request();
	}

	private void init() {
		userEntity = UserHelper.getInstance(this).getLoginedUser();
		season = (Season) getIntent().getSerializableExtra("Season");

	}

	private void initUI() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("选择公共课");
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
		tv_date = (TextView) findViewById(R.id.tv_date);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

	}

	private void initPublicListView() {

		listview = (ListView) findViewById(R.id.listview);
		course_list = new ArrayList<CourseProduct>();
		adapter = new SelectPublicAdapter(this, course_list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Bought items cannot be toggled, and tapping one does not refresh the list.
				if (!course_list.get(position).isHasBuy()) {
					// Each item carries its own group's isCheck string; "true" lets items in that
					// group be toggled independently of each other.
					if (StringUtils.equals(course_list.get(position).getIsCheck(), "true")) { // 多选
						course_list.get(position).setChecked(!course_list.get(position).isChecked());
					} else {
						// In single-select mode, tapping the checked item unchecks it. Tapping
						// another item clears its group first. For example, with A checked in
						// group 1, tapping B in group 1 leaves only B checked, and items in other
						// groups keep their state.
						if (course_list.get(position).isChecked()) {
							course_list.get(position).setChecked(false);
						} else {
							setGroupAllUnChecked(course_list.get(position).getGroupId());
							course_list.get(position).setChecked(true);
						}

					}
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * groupId is the index of the product group in the server's array, so only siblings from the
	 * tapped item's group are cleared.
	 */
	private void setGroupAllUnChecked(int groupId) {
		for (int i = 0; i < course_list.size(); i++) {
			if (course_list.get(i).getGroupId() == groupId) {
				course_list.get(i).setChecked(false);
			}
		}

	}

	private void request() {
		new GetPublicAsyncTask(this, userEntity.getSid(), season.getCode(), new BaseAsyncTask.AsyncTaskCallBack() {

			@Override
			public void onAsyncTaskSucces(Object object) {
				try {
					JSONObject jsonObject = (JSONObject) object;
					// optInt yields 0 when "code" is absent, so a reply without a code passes the
					// check below.
					int code = jsonObject.optInt("code");
					// getJSONObject and getString throw if "obj" or "expirationDate" is absent.
					// The catch then leaves the date text and the current list unchanged.
					String expirationDate = jsonObject.getJSONObject("obj").getString("expirationDate");
					JSONArray jsonArray = jsonObject.getJSONObject("obj").optJSONArray("product");
					List<CourseProduct> list = new ArrayList<CourseProduct>();

					if (code == 0 && jsonArray != null) {

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject temp_jsonObjet = jsonArray.optJSONObject(i);
							if (temp_jsonObjet != null) {
								// A group without "isCheck" throws here and abandons the whole
								// parse, not just this group.
								String isCheck = temp_jsonObjet.getString("isCheck");
								JSONArray temp = temp_jsonObjet.optJSONArray("data");
								// A group without a "data" array makes temp null, and the parse
								// ends in the catch below with the earlier list still shown.
								for (int j = 0; j < temp.length(); j++) {
									JSONObject json = temp.optJSONObject(j);
									if (json != null) {
										String id = json.optString("id");
										String name = json.optString("name");
										String shortName = json.optString("shortName");
										boolean hasBuy = json.optBoolean("hasBuy");
										String price = json.optString("price");
										String desc = json.optString("desc");

										// The outer index i becomes the groupId that
										// setGroupAllUnChecked matches on, and every item in the
										// group gets that group's isCheck.
										CourseProduct product = new CourseProduct(id, name, shortName, hasBuy, price, desc, i,
												isCheck);
										list.add(product);
									}
								}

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
				// Only an invalid session is handled, by logging out. Any other failure leaves the
				// list as it was, with no message.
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

	/**
	 * Collects the checked items in list order. If nothing is checked, an empty list is still
	 * returned.
	 */
	private void selectComplte() {

		ArrayList<CourseProduct> temp_list = new ArrayList<CourseProduct>();
		for (int i = 0; i < course_list.size(); i++) {
			if (course_list.get(i).isChecked()) {
				temp_list.add(course_list.get(i));
			}
		}

		Intent intent = new Intent();
		intent.putExtra("list", temp_list);
		// Result code 100 separates this flow from the special-course chain, which answers with
		// 101.
		this.setResult(100, intent);
		finish();

	}

}
