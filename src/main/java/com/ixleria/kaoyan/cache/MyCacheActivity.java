/*
 * Lists the logged-in user's locally cached subjects with per-subject download counts and folder
 * sizes, and lets the user clear all of them or open one. On each resume, showData reloads the
 * subject table on a worker thread. Then, if a season is stored, request fetches the user's course
 * list from the server. A cached subject opens only when checkCourseState finds its course in that
 * server list with an allowed status. Clearing asks DownloadService to cancel running downloads,
 * deletes the database rows and cache folders, and reloads the list.
 */
package com.ixleria.kaoyan.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.downloader.DownloadService;
import com.ixleria.downloader.dao.DownloadDAO;
import com.ixleria.downloader.entities.DownLoadCourseInfo;
import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.entity.Season;
import com.ixleria.kaoyan.cache.adapter.CacheAdapter;
import com.ixleria.kaoyan.cache.fragment.NoCacheFragment;
import com.ixleria.kaoyan.database.CourseHelper;
import com.ixleria.kaoyan.database.SubjectHelper;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.dialog.CleanCourseCacheDialogFragment;
import com.ixleria.kaoyan.entity.CourseNodeEntity;
import com.ixleria.kaoyan.entity.StageEntity;
import com.ixleria.kaoyan.entity.SubjectEntity;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.task.HomeGetSubjectsAsyncTask;
import com.ixleria.kaoyan.utils.CommonUtils;
import com.ixleria.kaoyan.utils.ConstantsUtils;
import com.ixleria.kaoyan.utils.FileSizeUtil;
import com.ixleria.kaoyan.utils.PreferenceUtils;
import com.ixleria.kaoyan.utils.Utils;
import com.ixleria.kaoyan.view.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/** 我的缓存 */
public class MyCacheActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * localList is replaced by the worker thread in showData and read by the click handlers.
	 * subjectList is filled by request, which onResume starts with the stored season, and read
	 * by checkCourseState before a subject opens.
	 */
	private TextView title_name;
	private ImageView iv_close;
	private TextView tv_cache_size;
	private LinearLayout btn_clearcache;
	private ListView cache_listview;
	private CacheAdapter cacheAdapter;
	private List<SubjectEntity> localList;
	private UserEntity userEntity;
	private List<SubjectEntity> subjectList;
	/**
	 * Starts true and is passed to every subjects request; it becomes false once a request yields
	 * at least one subject.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycache);
		// Registered here and removed again in onDestroy, so the two calls stay paired for the
		// activity's lifetime.
		ConstantsUtils.addActivity(this);
		initUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConstantsUtils.removeActivity(this);
	}

	/** 初始化UI */
	private void initUI() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("缓存");
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
		tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
		btn_clearcache = (LinearLayout) findViewById(R.id.btn_clearcache);
		btn_clearcache.setOnClickListener(this);
		cache_listview = (ListView) findViewById(R.id.cache_listview);
		cache_listview.setOnItemClickListener(this);
		// The total-size label is hidden at start, and nothing in this class shows it again.
		tv_cache_size.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次进入拿到最新的选中
		showData();
		// showData sets userEntity synchronously before it starts its thread, so userEntity is
		// ready here. The stored season string is split on '&' and needs at least three parts. For
		// example, "x&y&z" builds a Season from x, y and z, and that Season's id is sent together
		// with the user's sid.
		String seasonStr = PreferenceUtils.getSeason(this, userEntity.getUser_id());
		if(StringUtils.isNotEmpty(seasonStr)){
			String[] seasons = seasonStr.split("&");
			Season season = new Season(seasons[0],seasons[1],seasons[2]);
			request(userEntity.getUser_id(), userEntity.getSid(), season.getId());
		}

	}

	/**
	 * Queries the subjects off the UI thread and builds the adapter on it, with the loading dialog
	 * covering both steps. A null or empty result swaps a NoCacheFragment into layout_content and
	 * hides the clear button. commitAllowingStateLoss keeps that late commit from throwing if the
	 * activity's state was already saved when the worker finished.
	 */
	public void showData() {
		// Refreshed on every call; all later database and folder lookups in this class use this
		// user's id.
		userEntity = UserHelper.getInstance(this).getLoginedUser();
		showLoadingDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				localList = SubjectHelper.getInstance(MyCacheActivity.this).queryList(userEntity.getUser_id());
				// Counts and sizes are written into the same entity objects before the adapter is
				// created, so they are in place on first bind.
				getcacheCount();
				MyCacheActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
						if (localList != null && localList.size() > 0) {
							cacheAdapter = new CacheAdapter(MyCacheActivity.this, localList);
							cache_listview.setAdapter(cacheAdapter);
						} else {
							NoCacheFragment noCacheFragment = new NoCacheFragment();
							FragmentManager fm = getSupportFragmentManager();
							FragmentTransaction transaction = fm.beginTransaction();
							transaction.replace(R.id.layout_content, noCacheFragment);
							transaction.commitAllowingStateLoss();
							btn_clearcache.setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();
	}

	// 获取缓存数量
	public void getcacheCount() {
		// For each subject, reads three status counts from CourseHelper and the size of the
		// subject's cache folder, and stores all of them as strings on the entity. A null list
		// leaves nothing to fill.
		if (localList != null) {
			for (int i = 0; i < localList.size(); i++) {
				SubjectEntity subjectEntity = localList.get(i);
				// 获取当前科目的缓存中的数量
				int cacheingingCount = CourseHelper.getInstance(MyCacheActivity.this).getSubjectDownloadStateCount(
						userEntity.getUser_id(), subjectEntity.getSubjectId());
				// 获取当前科目已经缓存完的数量
				int hadCacheCount = CourseHelper.getInstance(MyCacheActivity.this).getSubjectCacheCount(
						userEntity.getUser_id(), subjectEntity.getSubjectId(), String.valueOf(5));
				// 获取当前科目缓存失败的数量
				int cacheFailedCount = CourseHelper.getInstance(MyCacheActivity.this).getSubjectCacheCount(
						userEntity.getUser_id(), subjectEntity.getSubjectId(), String.valueOf(7));
				subjectEntity.setCacheFailedCount(String.valueOf(cacheFailedCount));
				subjectEntity.setCacheingCount(String.valueOf(cacheingingCount));
				subjectEntity.setHadCacheCount(String.valueOf(hadCacheCount));
				subjectEntity.setFileSize(String.valueOf(FileSizeUtil.getFileOrFilesSize(Utils.getSubjectCacheDir(userEntity.getUser_id(),subjectEntity.getSubjectId()),
								3)));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_close) {
			finish();
		} else if (v.getId() == R.id.btn_clearcache) {
			// Clearing needs confirmation, and only doPositive acts. It clears every subject in
			// localList, whether or not the subject is checked.
			Utils.showCleanCourseFragment(this, R.string.clean_subject_msg, true,
					new CleanCourseCacheDialogFragment.CleanCourseCacheDialogListener() {
						@Override
						public void doPositive() {
							clearCache(localList);
						}

						@Override
						public void doNegative() {
						}
					});
		}
	}

	// 清除缓存
	public void clearCache(List<SubjectEntity> selectedList) {
		// Running downloads are cancelled through the service before any rows or folders are
		// removed.
		cancelAllTask(this, userEntity);
		for (int i = 0; i < selectedList.size(); i++) {
			SubjectEntity subjectEntity = selectedList.get(i);
			String subjectId = subjectEntity.getSubjectId();
			// 删除数据库
			CourseHelper.getInstance(this).deleteBySubjectId(userEntity.getUser_id(), subjectId);
			DownloadDAO.getInstance(this).delete(userEntity.getUser_id());
			// 删除文件
			CommonUtils.DeleteFolder(Utils.getSubjectCacheDir(userEntity.getUser_id(), subjectId));
		}
		// 更新数据
		showData();
		// The toast appears at once, while the reload started by showData is still running.
		CustomToast.makeText(this, R.drawable.ic_right, "清除成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Gets the user's downloading nodes and keeps only leaf nodes of type "2". Each kept node is
	 * wrapped in a DownLoadCourseInfo that points at its video cache directory and at
	 * <nodeId>.m3u8. All of them are sent in one intent with flag 8. Returns false without
	 * contacting the service when nothing is downloading. Otherwise it returns true, even if the
	 * filter kept no nodes.
	 */
	public static boolean cancelAllTask(Context context, UserEntity userEntity) {
		boolean flag = true;
		Intent intent = new Intent();
		intent.setClass(context, DownloadService.class);
		List<CourseNodeEntity> nodes = CourseHelper.getInstance(context).getDowloadingOnlyList(userEntity.getUser_id());
		if (nodes.size() <= 0) {
			return false;
		}
		ArrayList<DownLoadCourseInfo> list = new ArrayList<DownLoadCourseInfo>();
		for (int i = 0; i < nodes.size(); i++) {
			CourseNodeEntity courseNodeEntity = nodes.get(i);
			String cache_dir = Utils.getVideoCacheDir(userEntity.getUser_id(), courseNodeEntity.getSubjectId(),
					courseNodeEntity.getStageId(), courseNodeEntity.getNodeId());
			if (courseNodeEntity.isLeaf() && courseNodeEntity.getType().equals("2")) {
				DownLoadCourseInfo downLoadCourseInfo = new DownLoadCourseInfo(
						userEntity.getUser_id(),
			            userEntity.getSid(),
						courseNodeEntity.getSubjectId(),
						courseNodeEntity.getStageId(),
						courseNodeEntity.getNodeId(),
						courseNodeEntity.getVideoId(), 4, null,
						courseNodeEntity.getDownloadProgress(),
						courseNodeEntity.getDownloadCount(), 0, cache_dir, courseNodeEntity.getNodeId() + ".m3u8");
				list.add(downLoadCourseInfo);
			}
		}
		intent.putExtra("DownLoadCourseInfoList", list);
		intent.putExtra("flag", 8);
		context.startService(intent);
		return flag;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes localList, the same list given to CacheAdapter. The subject is passed
		// as a serializable extra under "subjectEntity", which is the key
		// SubjectStageCacheActivity reads.
		SubjectEntity subject = localList.get(position);
		if (!checkCourseState(subject)) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(MyCacheActivity.this, SubjectStageCacheActivity.class);
		intent.putExtra("subjectEntity", subject);
		startActivity(intent);

	}

	/**
	 * Fails with a toast in three cases: the server list has not arrived or is empty, no entry
	 * shares the subject's courseId, or a matching entry has available 2 or 3 or expired 1. For
	 * example, available "1" with expired "0" passes. Available "2" stops at the frozen toast
	 * before expired is read.
	 */
	private boolean checkCourseState(SubjectEntity subject) {
		if (subjectList == null || subjectList.size() == 0) {
			CustomToast.makeText(this, R.drawable.ic_wrong, "无课程数据，请稍后再试", Toast.LENGTH_SHORT).show();
			return false;
		}
		boolean flag = false;
		for (int i = 0; i < subjectList.size(); i++) {
			if (subject.getCourseId().equals(subjectList.get(i).getCourseId())) {
				flag = true;
				// 判断课程是否被冻结、退课或已过期
				int available = Integer.parseInt(subjectList.get(i).getAvailable());
				if (available == 2) {
					CustomToast.makeText(this, R.drawable.ic_wrong, "课程已冻结", Toast.LENGTH_SHORT).show();
					return false;
				} else if (available == 3) {
					CustomToast.makeText(this, R.drawable.ic_wrong, "已退课", Toast.LENGTH_SHORT).show();
					return false;
				}
				int expired = Integer.parseInt(subjectList.get(i).getExpired());
				if (expired == 1) {
					CustomToast.makeText(this, R.drawable.ic_wrong, "已过期", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		if (!flag) {
			CustomToast.makeText(this, R.drawable.ic_wrong, "没有该课程数据", Toast.LENGTH_SHORT).show();
			return false;
		} else
			return true;
	}

	// 获取当前选中项的文件大小总和
	public int getDeleteFileSize(List<SubjectEntity> list) {
		// Sums the sizes of checked entries and skips empty size strings. For example, checked
		// "10", checked "" and unchecked "5" give 10.
		int totalsize = 0;
		for (int i = 0; i < list.size(); i++) {
			SubjectEntity subjectEntity = list.get(i);
			if (subjectEntity.isChecked()) {
				if (!TextUtils.isEmpty(subjectEntity.getFileSize())) {
					totalsize = totalsize + Integer.parseInt(subjectEntity.getFileSize());
				}
			}
		}
		return totalsize;
	}
	

	/**
	 * Builds subjectList from the response's "subjects" array, one SubjectEntity per element, each
	 * with an empty stage list. Both subjectId and courseId are read from the "courseId" key.
	 */
	public void request(String user_id, String sid, String seasonId) {
		new HomeGetSubjectsAsyncTask(MyCacheActivity.this, sid, seasonId, isFirst, new BaseAsyncTask.AsyncTaskCallBack() {
			@Override
			public void onAsyncTaskSucces(Object object) {
				List<SubjectEntity> list = new ArrayList<>();

				try {
					JSONObject obj = (JSONObject) object;

					JSONArray subjectsArray = obj.optJSONArray("subjects");
					for (int i = 0; i < subjectsArray.length(); i++) {
						JSONObject tempObject = (JSONObject) subjectsArray.get(i);
						String available = tempObject.optString("available");
						String courseId = tempObject.optString("courseId");
						String expired = tempObject.optString("expired");
						String hasTry = tempObject.optString("hasTry");
						String subjectId = tempObject.optString("courseId");
						String isFinished = tempObject.optString("isFinished");
						String name = tempObject.optString("name");
						String onStageId = tempObject.optString("onStageId");
						String process = tempObject.optString("process");

						JSONObject onLearningObj = tempObject.getJSONObject("onLearning");
						String onLearning = onLearningObj.optString("id");
						String onLearningDate = onLearningObj.optString("date");

						JSONObject countObj = tempObject.getJSONObject("countMap");
						String chapterCount = countObj.getString("chapterCount");
						String unitCount = countObj.getString("unitCount");
						String classCount = countObj.getString("classCount");
						List<StageEntity> stageList = new ArrayList<>();
						SubjectEntity subjectEntity = new SubjectEntity(subjectId, available, courseId, expired,
								hasTry, isFinished, name, onLearning, onLearningDate, onStageId, process, stageList,
								chapterCount, unitCount, classCount);

						list.add(subjectEntity);
					}
				} catch (Exception e) {
				}


				// A parse exception ends the loop early, so subjectList receives whatever entries
				// were added before it.
				subjectList = list;

				if (subjectList.size() > 0) {
					isFirst = false;
				}

			}


			@Override
			public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
				// Only an invalid-sid error logs out; any other failure leaves subjectList as it
				// was.
				if (errorNo == ConstantsUtils.CODE_SID_INVALID)
					logout(true);

			}

		});
	}

}
