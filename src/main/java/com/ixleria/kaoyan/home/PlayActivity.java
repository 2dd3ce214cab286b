/*
 * Plays the lesson videos of one subject stage, with network checks, pausing and progress saving
 * around the player. onCreate reads the subject and stage from the intent, works out isOnLearning
 * in handleCourse and hosts a CourseFragment. The fragment picks lessons and calls back
 * onSelected, which starts playback and the network-check timer. The previous, next and completion
 * controls save progress and then ask the fragment to move on. Two Timers run beside the player:
 * one re-checks the network for streamed sources and posts to myHandler, and the other pauses
 * playback while the activity is not in front.
 */
package com.ixleria.kaoyan.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleria.downloader.DownloadService;
import com.ixleria.downloader.utils.NetUtil;
import com.ixleria.kaoyan.LoginActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.cache.CacheUtils;
import com.ixleria.kaoyan.database.SettingHelper;
import com.ixleria.kaoyan.database.SubjectRecordHelper;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.dialog.NotWifiDialogFragment;
import com.ixleria.kaoyan.entity.StageEntity;
import com.ixleria.kaoyan.entity.SubjectEntity;
import com.ixleria.kaoyan.entity.SubjectRecordEntity;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.fragment.CourseFragment;
import com.ixleria.kaoyan.fragment.CourseLoadFailureFragment;
import com.ixleria.kaoyan.fragment.StageNoCourseFragment;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.task.ModCourseStateAsyncTask;
import com.ixleria.kaoyan.task.SaveProgressAsyncTask;
import com.ixleria.kaoyan.utils.ConstantsUtils;
import com.ixleria.kaoyan.utils.LogUtil;
import com.ixleria.kaoyan.utils.PreferenceUtils;
import com.ixleria.downloader.utils.SharkJoinPlayUrl;
import com.ixleria.kaoyan.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * type Kecheng Player Activity
 */
public class PlayActivity extends PlayerBaseActivity implements CourseFragment.OnCourseSelectedListener,
		PlayerBaseActivity.OnPlayControlListener
{
	public static final int RESULT_CODE_FOR_SELECT = 10;
	private TextView tv_kecheng_name;
	private RelativeLayout rl_kename;
	/**
	 * Keeps the not-Wi-Fi dialog from stacking. It is set before the dialog is shown and cleared
	 * by the dialog callbacks, or by myHandler when nothing is playing.
	 */
	private boolean isShow;
	private Button btn_cache;
	private StageEntity stageEntity;
	private Timer mTimer;
	private Timer mPauseTimer;
	private String subjectId;
	private String nodeId;
	private String sid;
	private String user_id;
	private String vId;
	private CourseFragment courseFragment;
	private boolean isOnLearning;
	private SubjectEntity subjectEntity;
	private UserEntity userEntity;
	/**
	 * Static, so every instance shares it. onResume and onPause set it, and MyPauseTimerTask reads
	 * it from the timer thread.
	 */
	private static boolean isActive = false;
	/**
	 * Stops the first onResume from restarting the source that onSelected is about to start.
	 */
	private boolean isFirst = true;
	private static String vidName;
	/**
	 * Time of the last accepted tap on the cache button, used to drop repeat taps.
	 */
	private long cache_lastClick;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ConstantsUtils.addActivity(this);

		this.setPlayControlListener(this);

		// With no logged-in user, user_id and sid stay null, and saveProgress later returns early.
		userEntity = UserHelper.getInstance(this).getLoginedUser();
		if (userEntity == null)
		{
			user_id = null;
			sid = null;
		}
		else
		{
			user_id = userEntity.getUser_id();
			sid = userEntity.getSid();
		}

		subjectEntity = (SubjectEntity) getIntent().getSerializableExtra("subjectEntity");
		stageEntity = (StageEntity) getIntent().getSerializableExtra("stageEntity");

		subjectId = subjectEntity.getSubjectId();
		// Only the starting lesson; onSelected replaces it with the lesson actually chosen.
		nodeId = subjectEntity.getOnLearning();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("subjectID", subjectId);
		MobclickAgent.onEvent(this, "kaoyan_Push_PL", map);

		// The order matters: handleCourse must set isOnLearning before initCourseView puts it into
		// the fragment arguments.
		initUI();
		handleCourse();
		initCourseView();
	}

	private void initUI()
	{
		rl_kename = (RelativeLayout) findViewById(R.id.rl_kename);
		rl_kename.setOnClickListener(this);
		tv_kecheng_name = (TextView) findViewById(R.id.tv_kecheng_name);
		tv_kecheng_name.setText(subjectEntity.getName() + "-" + stageEntity.getName());

		btn_cache = (Button) findViewById(R.id.btn_cache);
		btn_cache.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps within 1000 ms of the last accepted one are ignored. For example, a second
				// tap 600 ms after the first does nothing.
				if (System.currentTimeMillis() - cache_lastClick > 1000)
				{
					cache_lastClick = System.currentTimeMillis();

					// Only subjects with availability "1" can be cached. Progress is saved and
					// playback stopped before leaving, because the player is not kept running
					// behind CacheSelectActivity.
					if (subjectEntity.getAvailable().equals("1"))
					{
						saveProgress();
						stopTimer();
						stopPlay();

						Intent intent = new Intent();
						intent.setClass(PlayActivity.this, CacheSelectActivity.class);
						intent.putExtra("subjectId", subjectId);
						intent.putExtra("nodeId", stageEntity.getStageId());
						intent.putExtra("titleName", subjectEntity.getName() + "-" +stageEntity.getName());

						startActivityForResult(intent, 0);
					}
					else
					{
						Utils.showSingleButtonFragment(PlayActivity.this, R.string.use_pc_unlock,
								R.string.wozhidaole, null);
					}

				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void playUrlUpdate()
	{
		// Nothing was selected yet (tree still loading, or no lesson may play): nothing to restart.
		if (vId == null)
		{
			return;
		}
		// A non-null path means a downloaded copy exists for this user, subject, stage and lesson,
		// and it is played in place of a stream.
		String path = CacheUtils.getLocalPath(this, user_id, subjectId, stageEntity.getStageId(), nodeId);
		if (path == null)
		{
			// REQUEST to SHARK
			path = SharkJoinPlayUrl.makeUrl(user_id, sid, Long.parseLong(vId), nodeId);
		}
		currentPlayUri = Uri.parse(path);
		reStartPlay(currentPlayUri);
	}

	/**
	 * Builds the lesson list from the stage and login data. onReTry repeats these same arguments,
	 * so both must change together.
	 */
	private void initCourseView()
	{
		courseFragment = new CourseFragment();
		Bundle bundle = new Bundle();
		bundle.putString("nodeId", stageEntity.getStageId());
		bundle.putString("subjectId", subjectId);
		bundle.putString("userId", user_id);
		bundle.putString("sid", sid);
		bundle.putSerializable("subjectEntity", subjectEntity);
		bundle.putBoolean("isOnLearning", isOnLearning);
		bundle.putBoolean("isAutoPlayRecord", stageEntity.isAutoPlayRecord());
		courseFragment.setArguments(bundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.layout_content, courseFragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Branches on the subject's availability code. "0" without a trial shows the unlock message,
	 * and "2" and "3" each show a message. Only "1" sets isOnLearning, so every other code leaves
	 * it false.
	 */
	public void handleCourse()
	{
		if (subjectEntity.getAvailable().equals("0"))
		{
			if (subjectEntity.getHasTry().equals("0"))
			{
				Utils.showSingleButtonFragment(this, R.string.use_pc_unlock, R.string.wozhidaole, null);
			}
			else if (subjectEntity.getHasTry().equals("1"))
			{
			}
		}
		else if (subjectEntity.getAvailable().equals("1"))
		{
			// 判断是否是在学
			String onStageId = subjectEntity.getOnStageId();
			String cuStageId = stageEntity.getStageId();
			// Both IDs are trimmed first, so " 12" and "12" match. The flag is true only if the
			// stage also has an auto-play record.
			if (StringUtils.equals(onStageId.trim(), cuStageId.trim()) && stageEntity.isAutoPlayRecord())
			{
				isOnLearning = true;
			}
			else
			{
				isOnLearning = false;
			}
		}
		else if (subjectEntity.getAvailable().equals("2"))
		{
			Utils.showSingleButtonFragment(this, R.string.kechengyidongjie, R.string.wozhidaole, null);
		}
		else if (subjectEntity.getAvailable().equals("3"))
		{
			Utils.showSingleButtonFragment(this, R.string.use_pc_unlock, R.string.wozhidaole, null);
		}
	}

	/**
	 * Runs on the Timer thread, so it only posts to myHandler instead of touching the UI.
	 */
	public class NetStateTask extends TimerTask
	{
		@Override
		public void run()
		{
			// 每隔 1 秒做一次判断，在线视频和离线视频资源的判断
			if (null != currentPlayUri && !currentPlayUri.toString().trim().contains("http"))
			{
				return;
			}

			LogUtil.e("startTimer");
			int isNetAvailable = NetUtil.getNetWorkType(PlayActivity.this);
			if (isNetAvailable != 0)
			{
				// Network type 4 skips the checks, and type 0 also posts nothing.
				if (4 == isNetAvailable)
				{
					return;
				}
				int only_wifi = SettingHelper.getInstance(PlayActivity.this).getOnlyWifiPlay(
						userEntity.getUser_id());
				// The dialog is asked for only when the only-Wi-Fi setting is 1 and the user has
				// not yet stored a choice (0). isShow keeps the one-second ticks from posting
				// again while a dialog is pending.
				if (only_wifi == 1)
				{
					int playUserSelect = PreferenceUtils.getUserPlaySelectd(PlayActivity.this);
					if (playUserSelect == 0)
					{
						if (!isShow)
						{
							isShow = true;
							myHandler.sendEmptyMessage(0);
						}
					}
				}
			}

		}
	}

	/**
	 * The Handler is created while the activity is being constructed on the main thread, so
	 * handleMessage runs there.
	 */
	public Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (mVV.isPlaying())
			{
				pausePlay();
				Utils.showNotWifiFragment(PlayActivity.this, R.string.play_notwifi_msg,
						R.string.play_notwifi_positive, R.string.play_notwifi_negative,
						new NotWifiDialogFragment.NotWifiDialogListener()
						{
							@Override
							public void go(boolean isUserSelect)
							{
								// Continuing resumes playback. A ticked option stores 1, so later
								// checks skip the dialog. The timer is stopped either way.
								isShow = false;
								restorePlay();
								if (isUserSelect)
								{
									PreferenceUtils.saveUserPlaySelected(PlayActivity.this, 1);
								}
								stopTimer();
							}

							@Override
							public void cancel()
							{
								isShow = false;
								stopTimer();
								pausePlay();
							}
						});
			}
			else
			{
				// Nothing is playing, so the flag is cleared and a later tick may ask again.
				isShow = false;
			}
		}
	};

	public void startTimer()
	{
		if (mTimer == null)
		{
			mTimer = new Timer();
		}
		else
		{
			// A cancelled java.util.Timer cannot be scheduled again, so a new one replaces it.
			// This also keeps only one NetStateTask running.
			mTimer.cancel();
			mTimer = null;
			mTimer = new Timer();
		}
		// First check after 2000 ms, then once every 1000 ms.
		mTimer.schedule(new NetStateTask(), 2000, 1000);
	}

	public void stopTimer()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Returns true when streaming on this network is allowed. When only-Wi-Fi is on it returns
	 * false, and playback resumes only through the dialog's go callback. If a choice is already
	 * stored, no dialog is shown and playback stays paused.
	 */
	private boolean checkUserWifiSettings()
	{
		int only_wifi = SettingHelper.getInstance(this).getOnlyWifiPlay(userEntity.getUser_id());
		if (only_wifi == 1)
		{
			int playUserSelect = PreferenceUtils.getUserPlaySelectd(this);
			if (playUserSelect == 0)
			{
				if (!isShow)
				{
					isShow = true;
					Utils.showNotWifiFragment(this, R.string.play_notwifi_msg,
							R.string.play_notwifi_positive, R.string.play_notwifi_negative,
							new NotWifiDialogFragment.NotWifiDialogListener()
							{
								@Override
								public void go(boolean isUserSelect)
								{
									isShow = false;
									restorePlay();
									if (isUserSelect)
									{
										PreferenceUtils.saveUserPlaySelected(PlayActivity.this, 1);
									}
									stopTimer();
								}

								@Override
								public void cancel()
								{
									isShow = false;
									stopTimer();
								}
							});
				}
			}
			return false;
		}

		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isActive = true;
		startTimer();
		// The pause timer restarts on every resume.
		startMPauseTimer();
		// 判断网络
		if (!isFirst)
		{
			// On a later resume the source is rebuilt, so a lesson downloaded in the meantime
			// plays from its local file.
			playUrlUpdate();
		}
		isFirst = false;

	}

	@Override
	protected void onPause()
	{
		// Cleared before progress is saved. MyPauseTimerTask keeps running and pauses the player
		// within about 600 ms.
		isActive = false;
		saveProgress();
		super.onPause();
		stopTimer();
	}

	/**
	 * 选择课程
	 */
	@Override
	public void onSelected(String vId, String nodeId, String name, String playPath,
			int timeHistory)
	{
		// vId and nodeId feed playUrlUpdate and saveProgress, so they must be set before playback
		// starts.
		this.vId = vId;
		this.nodeId = nodeId;
		currentPlayUri = Uri.parse(playPath);
		startPlay(currentPlayUri, name, timeHistory);
		startTimer();
	}

	@Override
	public void onSaveProgress()
	{
		saveProgress();
	}

	@Override
	public void onSetName(String name)
	{
		// Kept in a static field, which all instances share.
		vidName = name;
		setName(name);
	}

	/**
	 * 课程加载失败
	 */
	@Override
	public void onNetError()
	{
		try
		{
			// Replaces whatever the content area holds. An exception from the transaction is only
			// printed.
			CourseLoadFailureFragment failureFragment = new CourseLoadFailureFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.layout_content, failureFragment);
			transaction.commitAllowingStateLoss();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 重试
	 */
	@Override
	public void onReTry()
	{
		courseFragment = new CourseFragment();
		Bundle bundle = new Bundle();
		bundle.putString("nodeId", stageEntity.getStageId());
		bundle.putString("subjectId", subjectId);
		bundle.putString("userId", user_id);
		bundle.putString("sid", sid);
		bundle.putSerializable("subjectEntity", subjectEntity);
		bundle.putBoolean("isOnLearning", isOnLearning);
		bundle.putBoolean("isAutoPlayRecord", stageEntity.isAutoPlayRecord());
		courseFragment.setArguments(bundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.layout_content, courseFragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 没搜索到课程
	 */
	@Override
	public void noCourse()
	{
		StageNoCourseFragment noCourseFragment = new StageNoCourseFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.layout_content, noCourseFragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 上一课
	 */
	@Override
	public void onPreviousVideo()
	{
		// Saved first, because the next onSelected call replaces nodeId with the new lesson.
		saveProgress();

		courseFragment.playPrevious();
	}

	/**
	 * 下一课
	 */
	@Override
	public void onNextVideo()
	{
		saveProgress();
		courseFragment.playNext();
	}

	@Override
	public void onPauseVideo()
	{

	}

	@Override
	public void onStartVideo()
	{
		// Local files resume straight away. For streams, network type 0 leaves the video paused,
		// type 4 resumes, and any other type resumes only if checkUserWifiSettings allows it.
		if (null != currentPlayUri && !currentPlayUri.toString().trim().contains("http"))
		{
			restorePlay();
			return;
		}
		else
		{
			int isNetAvailable = NetUtil.getNetWorkType(PlayActivity.this);

			if (isNetAvailable != 0)
			{
				if (4 == isNetAvailable)
				{
					restorePlay();
				}
				else if (checkUserWifiSettings())
				{
					restorePlay();
				}
			}
		}
	}

	@Override
	public void onCompletion()
	{
		saveProgress();
		courseFragment.playNext();
	}

	public void videoFilesRequest(String name, String nodeId)
	{
	}

	private void saveProgressForLocal()
	{

	}

	/**
	 * Stores the position in milliseconds with the PLAYING state in the local subject record
	 * table.
	 */
	private void saveProgressForSubject()
	{
		int currentPosition = mVV.getCurrentPosition();

		long updateTime = System.currentTimeMillis();
		SubjectRecordEntity subjectRecordEntity = new SubjectRecordEntity(userEntity.getUser_id(), subjectId,
				stageEntity.getStageId(), stageEntity.getName(), nodeId, currentPosition, updateTime,
				SubjectRecordEntity.PlayState.PLAYING.getValue());
		SubjectRecordHelper.getInstance(this).insert(subjectRecordEntity);
	}

	public void saveProgress()
	{
		// Progress is kept only for a logged-in user, a selected lesson and a subject with
		// availability "1".
		if (userEntity == null || TextUtils.isEmpty(nodeId) || !(subjectEntity.getAvailable().equals("1")))
		{
			return;
		}

		int currentPosition = mVV.getCurrentPosition();
		// Milliseconds become seconds with two decimals. For example, 83456 ms gives "83.46",
		// while 4 ms gives "0.00" and is skipped below.
		String posSeconds = String.format(Locale.US, "%.2f", currentPosition * 1.0 / 1000);

		// 录制历史
		if (Double.parseDouble(posSeconds) <= 0)
		{
			return;
		}

		saveProgressForLocal();

		// 课程观看历史
		saveProgressForSubject();

		// The server receives the same seconds string. A response with CODE_SID_INVALID forces a
		// logout, and the result of a successful save is not used.
		new SaveProgressAsyncTask(this, userEntity.getSid(), nodeId, subjectEntity.getCourseId(),
				String.valueOf(posSeconds), new BaseAsyncTask.AsyncTaskCallBack()
				{

					@Override
					public void onAsyncTaskSucces(Object object)
					{

					}

					@Override
					public void onAsyncTaskFailure(Throwable t, int errorNo, String stringMsg)
					{
						if (errorNo == ConstantsUtils.CODE_SID_INVALID)
						{
							PlayActivity.this.logout(true);
						}
					}
				});
	}

	public void startMPauseTimer()
	{
		if (mPauseTimer == null)
		{
			mPauseTimer = new Timer();
		}
		else
		{
			mPauseTimer.cancel();
			mPauseTimer = null;
			mPauseTimer = new Timer();
		}
		// First run after 2000 ms, then every 600 ms for as long as the activity exists.
		mPauseTimer.schedule(new MyPauseTimerTask(), 2000, 600);
	}

	public void stopMPauseTimer()
	{
		if (mPauseTimer != null)
		{
			mPauseTimer.cancel();
			mPauseTimer = null;
		}
	}

	public class MyPauseTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Fires on every tick while the activity is inactive, so playback that restarts in the
			// background is paused again. pausePlay is moved onto the UI thread.
			if (!isActive)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						pausePlay();
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ConstantsUtils.removeActivity(this);
		// The pause timer is stopped only here, unlike the network timer, which onPause stops.
		stopMPauseTimer();
	}

	/**
	 * Stops downloads and starts the course-state task before the stored user is deleted. It then
	 * opens the login screen with isForced and closes this and the other tracked activities.
	 */
	public void logout(boolean isForced)
	{
		// 取消下载任务
		Intent i = new Intent();
		i.setClass(this, DownloadService.class);
		stopService(i);

		new ModCourseStateAsyncTask(PlayActivity.this).start();
		UserHelper.getInstance(PlayActivity.this).deleteUser();
		Intent intent = new Intent(PlayActivity.this, LoginActivity.class);
		intent.putExtra("isForced", isForced);
		startActivity(intent);
		finish();
		ConstantsUtils.closeActivitys();
	}
}
