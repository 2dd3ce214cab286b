/*
 * Shows the stages of one cached subject, passed in by MyCacheActivity, with per-stage download
 * counts and folder sizes, and lets the user clear them or open one. onCreate reads the subject
 * and the logged-in user before initUI, which titles the screen with the subject's name. Each
 * resume reloads the stages on a worker thread, sorts them, fills in their counts and binds a new
 * adapter on the UI thread. Clearing cancels this subject's running downloads through
 * DownloadService, deletes each stage's database rows and folder, and reloads. Tapping a stage
 * opens CacheManagerActivity with its names and ids.
 */
package com.ixleria.kaoyan.cache;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.downloader.DownloadService;
import com.ixleria.downloader.entities.DownLoadCourseInfo;
import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.cache.adapter.SubjectStageCacheAdapter;
import com.ixleria.kaoyan.database.CourseHelper;
import com.ixleria.kaoyan.database.StageHelper;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.dialog.CleanCourseCacheDialogFragment;
import com.ixleria.kaoyan.entity.CourseNodeEntity;
import com.ixleria.kaoyan.entity.StageEntity;
import com.ixleria.kaoyan.entity.SubjectEntity;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.utils.CommonUtils;
import com.ixleria.kaoyan.utils.ConstantsUtils;
import com.ixleria.kaoyan.utils.FileSizeUtil;
import com.ixleria.kaoyan.utils.Utils;
import com.ixleria.kaoyan.view.CustomToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 科目对应的阶段数列表 */
public class SubjectStageCacheActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView title_name;
	private ImageView iv_close;
	private TextView tv_cache_size;
	private LinearLayout btn_clearcache;
	private ListView cache_listview;
	private SubjectStageCacheAdapter cacheAdapter;
	/**
	 * Replaced on each showData run; also read by the click handlers and passed whole to
	 * clearCache.
	 */
	private List<StageEntity> list;
	private SubjectEntity subjectEntity;
	private UserEntity userEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subjectcache);
		ConstantsUtils.addActivity(this);
		// Must be read before initUI, which uses its name for the title. The key matches the one
		// MyCacheActivity puts.
		subjectEntity = (SubjectEntity) getIntent().getSerializableExtra("subjectEntity");
		userEntity = UserHelper.getInstance(this).getLoginedUser();
		initUI();
	}


	@Override
	public void onResume() {
		super.onResume();
		// 每次进入拿到最新的选中
		showData();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConstantsUtils.removeActivity(this);
	}


	/** 初始化UI */
	private void initUI() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(subjectEntity.getName());
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
		tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
		btn_clearcache = (LinearLayout) findViewById(R.id.btn_clearcache);
		btn_clearcache.setOnClickListener(this);
		cache_listview = (ListView) findViewById(R.id.cache_subject_listview);
		cache_listview.setOnItemClickListener(this);
		tv_cache_size.setVisibility(View.GONE);
	}


	/**
	 * Unlike the subject screen, there is no empty-list fallback here; an empty result simply
	 * binds an empty adapter.
	 */
	private void showData() {
		showLoadingDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				list = StageHelper.getInstance(SubjectStageCacheActivity.this).queryList(userEntity.getUser_id(), subjectEntity.getSubjectId() );
				// Sorting uses StageEntity's natural ordering and happens before counts are
				// filled. The adapter rows and the positions used in onItemClick therefore follow
				// that order.
				Collections.sort(list);
				getCacheCount();
				SubjectStageCacheActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
						cacheAdapter = new SubjectStageCacheAdapter(SubjectStageCacheActivity.this, list,
								subjectEntity.getName());
						cache_listview.setAdapter(cacheAdapter);
					}
				});
			}
		}).start();
	}


	// 获取缓存数量
	public void getCacheCount() {
		// Follows the same per-entry pattern as the subject screen but is keyed by both subject
		// and stage. Each stage gets three status counts from CourseHelper plus the size of its
		// stage folder, all stored as strings.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				StageEntity stageEntity = list.get(i);
				// 获取当前阶段的缓存中的数量
				int cacheingingCount = CourseHelper.getInstance(SubjectStageCacheActivity.this).getStageDownloadStateCount(
						userEntity.getUser_id(),stageEntity.getSubjectId(),stageEntity.getStageId());
				// 获取当前阶段已经缓存完的数量
				int hadCacheCount = CourseHelper.getInstance(SubjectStageCacheActivity.this).getStageCacheCount(
						userEntity.getUser_id(), stageEntity.getSubjectId(),stageEntity.getStageId(), String.valueOf(5));
				// 获取当前阶段缓存失败的数量
				int cacheFailedCount = CourseHelper.getInstance(SubjectStageCacheActivity.this).getStageCacheCount(
						userEntity.getUser_id(), stageEntity.getSubjectId(),stageEntity.getStageId(), String.valueOf(7));
				stageEntity.setCacheFailedCount(String.valueOf(cacheFailedCount));
				stageEntity.setCacheingCount(String.valueOf(cacheingingCount));
				stageEntity.setHadCacheCount(String.valueOf(hadCacheCount));
				stageEntity.setFileSize(
						String.valueOf(
								FileSizeUtil.getFileOrFilesSize(
										Utils.getSubjectStageCacheDir(
												userEntity.getUser_id(),stageEntity.getSubjectId(),stageEntity.getStageId()),
												3)));
			}
		}
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_close) {
			finish();
		} else if (v.getId() == R.id.btn_clearcache) {
			// The confirmed action clears every stage currently listed.
			Utils.showCleanCourseFragment(this, R.string.clean_stage_msg, true,
					new CleanCourseCacheDialogFragment.CleanCourseCacheDialogListener() {
						@Override
						public void doPositive() {
							clearCache(list);
						}

						@Override
						public void doNegative() {
						}
					});
		}
	}


	// 清除缓存
	public void clearCache(List<StageEntity> selectedList) {
		// Cancels downloads for the whole subject, not only the cleared stages, before deleting
		// any rows and folders.
		cancelAllTask();
		for (int i = 0; i < selectedList.size(); i++) {
			StageEntity stageEntity = selectedList.get(i);
			String subjectId = stageEntity.getSubjectId();
			String stageId = stageEntity.getStageId();
			// 删除数据库
			CourseHelper.getInstance(SubjectStageCacheActivity.this).deleteByStageId(userEntity.getUser_id(), subjectId, stageId);

			// 删除文件
			CommonUtils.DeleteFolder(Utils.getSubjectStageCacheDir(userEntity.getUser_id(), subjectId, stageId));
		}
		// 更新数据
		showData();
		CustomToast.makeText(this, R.drawable.ic_right, "清除成功", Toast.LENGTH_SHORT).show();
	}


	/**
	 * Uses the same leaf and type "2" filter and flag 8 as MyCacheActivity.cancelAllTask, but
	 * limited to this subject's downloading nodes. Without an early return, the service is started
	 * even when the list is empty.
	 */
	private void cancelAllTask() {
		Intent intent = new Intent();
		intent.setClass(SubjectStageCacheActivity.this, DownloadService.class);
		List<CourseNodeEntity> nodes = CourseHelper.getInstance(SubjectStageCacheActivity.this).getDowloadingOnlyList(userEntity.getUser_id(),subjectEntity.getSubjectId());
		ArrayList<DownLoadCourseInfo> list = new ArrayList<DownLoadCourseInfo>();
		for (int i = 0; i < nodes.size(); i++) {
			CourseNodeEntity courseNodeEntity = nodes.get(i);
			String cache_dir = Utils.getVideoCacheDir(userEntity.getUser_id(), courseNodeEntity.getSubjectId(), courseNodeEntity.getStageId(), courseNodeEntity.getNodeId());
			if (courseNodeEntity.isLeaf() && courseNodeEntity.getType().equals("2")) {
				DownLoadCourseInfo downLoadCourseInfo = new DownLoadCourseInfo(userEntity.getUser_id(),
				                                                               userEntity.getSid(),
				                                                               courseNodeEntity.getSubjectId(),
				                                                               courseNodeEntity.getStageId(),
				                                                               courseNodeEntity.getNodeId(),
				                                                               courseNodeEntity.getVideoId(),
				                                                               4,
				                                                               null,
				                                                               courseNodeEntity.getDownloadProgress(),
				                                                               courseNodeEntity.getDownloadCount(), 0,
				                                                               cache_dir,
				                                                               courseNodeEntity.getNodeId() + ".m3u8");
				list.add(downLoadCourseInfo);
			}
		}
		intent.putExtra("DownLoadCourseInfoList", list);
		intent.putExtra("flag", 8);
		startService(intent);

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes names and ids as separate extras rather than the entity. position indexes the
		// sorted list from the last showData.
		Intent intent = new Intent();
		intent.setClass(SubjectStageCacheActivity.this, CacheManagerActivity.class);
		intent.putExtra("subjectName", subjectEntity.getName());
		intent.putExtra("stageName", list.get(position).getName());
		intent.putExtra("stageId", list.get(position).getStageId());
		intent.putExtra("subjectId", list.get(position).getSubjectId());
		intent.putExtra("user_id", userEntity.getUser_id());
		intent.putExtra("sid", userEntity.getSid());
		startActivity(intent);
	}


	// 获取当前选中项的文件大小总和
	public int getDeleteFileSize(List<StageEntity> list) {
		// Adds up the sizes of checked stages and skips empty size strings. For example, checked
		// "8", checked "" and unchecked "3" give 8.
		int totalsize = 0;
		for (int i = 0; i < list.size(); i++) {
			StageEntity stageEntity = list.get(i);
			if (stageEntity.isChecked()) {
				if (!TextUtils.isEmpty(stageEntity.getFileSize())) {
					totalsize = totalsize + Integer.parseInt(stageEntity.getFileSize());
				}
			}
		}
		return totalsize;
	}
}
