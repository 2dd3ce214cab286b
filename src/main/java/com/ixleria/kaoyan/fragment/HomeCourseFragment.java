/*
 * Home panel listing the user's subjects with their stages in an expandable list, plus size and
 * finalDays texts, a progress ring and a season spinner. Data comes from the arguments in onAttach
 * and can later be replaced through updateData; onCreateView builds the views through init, then
 * initSpinner. Each tap first asks HomeActivity to close its left menu, and a tap that closes it
 * does nothing more; otherwise some group states are blocked with a dialog and a child tap opens
 * PlayActivity. Choosing a season reports it to HomeActivity.updateForSeason.
 */
package com.ixleria.kaoyan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.adapter.HomeAdapter;
import com.ixleria.kaoyan.buy.entity.Season;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.StageEntity;
import com.ixleria.kaoyan.entity.SubjectEntity;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.home.HomeActivity;
import com.ixleria.kaoyan.home.PlayActivity;
import com.ixleria.kaoyan.utils.LogUtil;
import com.ixleria.kaoyan.utils.TypefaceUtil;
import com.ixleria.kaoyan.utils.Utils;
import com.ixleria.kaoyan.view.CustomExpandableListView;
import com.ixleria.kaoyan.view.RoundProgressBar;

import java.util.List;

public class HomeCourseFragment extends Fragment {

	private LinearLayout ll_home;
	private View.OnClickListener homeClickListener;
	private List<SubjectEntity> subjectList;
	private CustomExpandableListView ep_listview;
	private HomeAdapter adapter;
	private HomeActivity homeActivity;

	private String finalDays;
	private String size;
	private String totalProcess;
	private TextView tv_subnum;
	private TextView tv_day;
	private RoundProgressBar progressbar;

	private List<Season> seasonList;
	private Season season;
	private Spinner spinner;
	private ArrayAdapter<String> spinnerAdapter;
	private int spinnerIndex = 0;
	private String[] spinner_datas;
	private UserEntity userEntity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a HomeActivity, which also serves as the click listener for ll_home.
		this.homeActivity = (HomeActivity) activity;
		homeClickListener = homeActivity;
		Bundle bundle = getArguments();
		subjectList = (List<SubjectEntity>) bundle.getSerializable("subjectList");
		finalDays = bundle.getString("finalDays");
		size = bundle.getString("size");
		totalProcess = bundle.getString("totalProcess");
		seasonList = (List<Season>) bundle.getSerializable("seasonList");
		season = (Season) bundle.getSerializable("season");

		userEntity = UserHelper.getInstance(this.getActivity()).getLoginedUser();
	}

	/**
	 * Call only after onCreateView, because adapter and spinner must already exist; totalProcess
	 * must be an integer string.
	 */
	public void updateData(List<SubjectEntity> subjectList, String finalDays, String size, String totalProcess,
			List<Season> seasonList, Season season) {
		this.subjectList = subjectList;
		this.finalDays = finalDays;
		this.size = size;
		this.totalProcess = totalProcess;
		this.seasonList = seasonList;
		this.season = season;

		adapter.setData(subjectList);

		// A null season list just hides the spinner; otherwise initSpinner rebuilds it and hides
		// it for one season or fewer.
		if (seasonList != null) {
			initSpinner(seasonList);
		} else {
			spinner.setVisibility(View.GONE);
		}

		if (tv_subnum != null) {
			tv_subnum.setText(size);
		}
		if (tv_day != null) {
			tv_day.setText(finalDays);
		}
		if (progressbar != null) {
			progressbar.setProgress(Integer.parseInt(totalProcess));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ft_home_course, container, false);
		this.init(rootView);
		this.initSpinner(seasonList);
		return rootView;
	}

	/**
	 * The old listener is removed while the adapter and selection change, then a new one bound to
	 * this seasonList is attached.
	 */
	private void initSpinner(final List<Season> seasonList) {

		spinner.setOnItemSelectedListener(null);
		spinnerAdapter = null;
		spinner_datas = null;

		// Only more than one season fills the spinner; with one or none it gets an empty adapter
		// and is hidden.
		if (seasonList != null && seasonList.size() > 1) {
			spinner_datas = new String[seasonList.size()];
			for (int i = 0; i < seasonList.size(); i++) {
				spinner_datas[i] = seasonList.get(i).getCode();
			}
			spinner.setVisibility(View.VISIBLE);
		} else {
			spinner_datas = new String[0];
			spinner.setVisibility(View.GONE);
		}

		spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_title_textview, spinner_datas);
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_list_textview);
		spinner.setAdapter(spinnerAdapter);

		// spinnerIndex keeps its previous value (0 at first) when no id matches or there is at
		// most one season. Example: seasons A, B, C with season B gives index 1.
		if (season != null && seasonList != null && seasonList.size() > 1) {
			for (int i = 0; i < seasonList.size(); i++) {
				if (season.getId().equals(seasonList.get(i).getId())) {
					spinnerIndex = i;
				}
			}
		}
		spinner.setSelection(spinnerIndex, true);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// pos indexes seasonList directly because spinner_datas was built in the same
				// order.
				homeActivity.updateForSeason(seasonList.get(pos), true);
				LogUtil.i("=====", "Spinner onItemSelected");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	private void init(View rootView) {
		spinner = (Spinner) rootView.findViewById(R.id.spinner);
		ScrollView scrollview = (ScrollView) rootView.findViewById(R.id.scrollview);
		// Starts the page at the top.
		scrollview.smoothScrollTo(0, 0);
		tv_subnum = (TextView) rootView.findViewById(R.id.tv_subnum);
		tv_day = (TextView) rootView.findViewById(R.id.tv_day);

		tv_subnum.setTypeface(TypefaceUtil.getMediumTypeface(getActivity()));
		tv_day.setTypeface(TypefaceUtil.getMediumTypeface(getActivity()));

		tv_subnum.setText(size);
		tv_day.setText(finalDays);

		ll_home = (LinearLayout) rootView.findViewById(R.id.ll_home);
		ll_home.setOnClickListener(homeClickListener);

		progressbar = (RoundProgressBar) rootView.findViewById(R.id.progressbar);
		// Throws NumberFormatException if totalProcess is not an integer string.
		progressbar.setProgress(Integer.parseInt(totalProcess));

		ep_listview = (CustomExpandableListView) rootView.findViewById(R.id.ep_listview);
		adapter = new HomeAdapter(getActivity(), subjectList);
		ep_listview.setAdapter(adapter);
		// Returning true consumes the tap, so the group does not expand.
		ep_listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				boolean isFinish = false;
				if (homeActivity.closeLeftMenu()) {
					isFinish = true;
				} else {
					SubjectEntity subjectEntity = subjectList.get(groupPosition);
					// Available codes "2" and "3" and an expired value of "1" each block expansion
					// with a dialog; other subjects expand normally.
					if (subjectEntity.getAvailable().equals("2")) {
						Utils.showSingleButtonFragment(getActivity(), R.string.kechengyidongjie, R.string.wozhidaole,
								null);
						isFinish = true;
					} else if (subjectEntity.getAvailable().equals("3")) {
						Utils.showSingleButtonFragment(getActivity(), R.string.use_pc_unlock, R.string.wozhidaole, null);
						isFinish = true;
					} else if (subjectEntity.getExpired().equals("1")) {
						Utils.showSingleButtonFragment(getActivity(), R.string.kechengyiguoqi, R.string.wozhidaole,
								null);
						isFinish = true;
					}
				}
				return isFinish;
			}
		});

		ep_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				if (!homeActivity.closeLeftMenu()) {
					SubjectEntity subjectEntity = subjectList.get(groupPosition);
					// Assumes the stage list items are StageEntity objects; both entities are
					// passed to PlayActivity as extras.
					StageEntity stageEntity = (StageEntity) subjectList.get(groupPosition).getStageList().get(childPosition);
					Intent intent = new Intent();
					intent.setClass(getActivity(), PlayActivity.class);
					intent.putExtra("subjectEntity", subjectEntity);
					intent.putExtra("stageEntity", stageEntity);
					startActivity(intent);
				}
				// The click is never reported as consumed.
				return false;
			}
		});

	}
}
