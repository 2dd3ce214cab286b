/*
 * Runs the logged-in user's home screen: a side menu for navigation and logout, plus one content
 * container that shows either the recorded-course list or the live-course fragment, depending on
 * the radio group. Recorded courses come from HomeGetSubjectsAsyncTask, whose JSON is parsed into
 * subjects and stages and merged with locally stored play records. The result is saved to the
 * database on a worker thread and shown in HomeCourseFragment, or in HomeNoCourseFragment when
 * empty; a protocol check follows. The fields season and isFirst are shared across these calls,
 * and init must run before anything that reads userEntity or courseRg.
 */
package com.ixleria.kaoyan.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixleria.downloader.DownloadConfig;
import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.SelectYearActivity;
import com.ixleria.kaoyan.buy.entity.Season;
import com.ixleria.kaoyan.cache.MyCacheActivity;
import com.ixleria.kaoyan.database.CourseHelper;
import com.ixleria.kaoyan.database.StageHelper;
import com.ixleria.kaoyan.database.SubjectHelper;
import com.ixleria.kaoyan.database.SubjectRecordHelper;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.dialog.UpgradeDialogFragment;
import com.ixleria.kaoyan.entity.AppEntity;
import com.ixleria.kaoyan.entity.Protocol;
import com.ixleria.kaoyan.entity.StageEntity;
import com.ixleria.kaoyan.entity.SubjectEntity;
import com.ixleria.kaoyan.entity.SubjectRecordEntity;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.fragment.HomeCourseFragment;
import com.ixleria.kaoyan.fragment.HomeNoCourseFragment;
import com.ixleria.kaoyan.livecourse.LiveCourseFragment;
import com.ixleria.kaoyan.more.MyOrderActivity;
import com.ixleria.kaoyan.more.PersonalInfoActivity;
import com.ixleria.kaoyan.more.account.MyAccountActivity;
import com.ixleria.kaoyan.more.ProtocolActivity;
import com.ixleria.kaoyan.more.SettingActivity;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.task.CheckUserProtocolStatusAsyncTask;
import com.ixleria.kaoyan.task.HomeGetSubjectsAsyncTask;
import com.ixleria.kaoyan.task.LogoutAsyncTask;
import com.ixleria.kaoyan.task.ModCourseStateAsyncTask;
import com.ixleria.kaoyan.task.UpgradeAppAsyncTask;
import com.ixleria.kaoyan.utils.AppUpgradeService;
import com.ixleria.kaoyan.utils.BuildHeaderParams;
import com.ixleria.kaoyan.utils.CommonUtils;
import com.ixleria.kaoyan.utils.ConstantsUtils;
import com.ixleria.kaoyan.utils.PreferenceUtils;
import com.ixleria.kaoyan.utils.UrlHelper;
import com.ixleria.kaoyan.utils.Utils;
import com.ixleria.kaoyan.view.SlideMenu;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private LinearLayout menuBtn;
	private RadioGroup courseRg;
	private UserEntity userEntity;
	/**
	 * Stays true until a response yields at least one subject, and is passed as the loading flag,
	 * so the first load and any refreshed season switch show progress.
	 */
	private boolean isFirst = true;
	/**
	 * Set in onCreate and cleared at the end of the first onResume, so the launch pass skips the
	 * delayed refresh; checking the first radio button in onCreate already fires a request.
	 */
	private boolean isOnCreate;
	/**
	 * Kept so later loads can update the existing fragment instead of building a new one; cleared
	 * on switching to the live tab or showing the empty screen, which forces a rebuild.
	 */
	private HomeCourseFragment homeCourseFragment;
	private LiveCourseFragment liveCourseFragment;//直播课
    private SlideMenu slideMenu;
    /**
     * Rebuilt from every successful response and handed to the course fragment along with the
     * current season.
     */
    private List<Season> seasonList;
    /**
     * Current season, restored from preferences or picked from the server; requests send its id,
     * or an empty string while it is null.
     */
    private Season season;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		isOnCreate = true;
		setContentView(R.layout.activity_main);
		// Hands the downloader its app id, key and API domain before any download task can start.
		DownloadConfig.setConfig(UrlHelper.getInstance().getAppId(), UrlHelper.getInstance().getSecurityKey(), UrlHelper.getInstance().getApiDomainUrl());
		ConstantsUtils.addActivity(this);
		// Must run first: it loads userEntity and courseRg, which the following lines use.
		init();
		initLeftMenu();
		MobclickAgent.onEvent(HomeActivity.this, "kaoyan_Push_SU");
		// Play and download selections are reset to index 0 on every launch.
		PreferenceUtils.saveUserPlaySelected(HomeActivity.this, 0);
        PreferenceUtils.saveUserDownloadSelected(HomeActivity.this, 0);
        MyCacheActivity.cancelAllTask(this, userEntity);
        new ModCourseStateAsyncTask(this).start();
        checkAppVersion();//检查是否有版本更新
        // The saved value is "id&code&name" as written by updateForSeason; the split expects all
        // three parts.
        String seasonStr = PreferenceUtils.getSeason(this,userEntity.getUser_id());
        if(StringUtils.isNotEmpty(seasonStr)) {
            String[] ids = seasonStr.split("&");
            season = new Season(ids[0], ids[1], ids[2]);
        }
        ((RadioButton)courseRg.getChildAt(0)).setChecked(true);
        showHostTips();
        PreferenceUtils.getHost(getApplicationContext(), userEntity.getUser_id());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any open side menu is closed whenever the screen returns to the foreground.
		closeLeftMenu();
		if(!isOnCreate) {
			delayUpdateData();
		}
		isOnCreate = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConstantsUtils.removeActivity(this);
		MyCacheActivity.cancelAllTask(this, userEntity);
	}

	private void delayUpdateData() {
		// Only the recorded-course tab is refreshed on resume; the live tab is left as it is.
		switch (courseRg.getCheckedRadioButtonId()) {
			case R.id.rb_record_course:
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The request starts after a 500 ms pause on a worker thread; an
							// interrupt only prints the trace, and the request still goes ahead.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                        liveCourseFragment = null;
                        // isShowLoad is false, so a loading indicator appears only if isFirst is
                        // still true.
                        request(userEntity.getUser_id(), userEntity.getSid(),season==null?"":season.getId(), false);
					}
				}).start();
				break;
			default:
				break;
		}
	}

	private void init() {
		userEntity = UserHelper.getInstance(this).getLoginedUser();
		menuBtn = (LinearLayout) findViewById(R.id.title_bar_menu_btn);
		courseRg = (RadioGroup) findViewById(R.id.rg_course);
		menuBtn.setOnClickListener(this);
		courseRg.setOnCheckedChangeListener(this);
	}

    private void initLeftMenu() {
        slideMenu = (SlideMenu) findViewById(R.id.slide_menu);
        LinearLayout btn_person = (LinearLayout) findViewById(R.id.btn_person);
        LinearLayout btn_download = (LinearLayout) findViewById(R.id.btn_download);
        LinearLayout btn_buy = (LinearLayout) findViewById(R.id.btn_buy);
        LinearLayout btn_setting = (LinearLayout) findViewById(R.id.btn_setting);
        LinearLayout btn_exit = (LinearLayout) findViewById(R.id.btn_exit);
        btn_person.setOnClickListener(this);
        btn_download.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
        btn_setting.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        findViewById(R.id.btn_order).setOnClickListener(this);
        findViewById(R.id.btn_account).setOnClickListener(this);
    }

	private void slideLeftMenu() {
        if(slideMenu.isMainScreenShowing()) {
            slideMenu.openMenu();
        } else {
            slideMenu.closeMenu();
        }
    }

    /**
     * Returns true only when the menu was open and has now been closed.
     */
    public boolean closeLeftMenu() {
		boolean isClose = false;
        if(!slideMenu.isMainScreenShowing()) {
            slideMenu.closeMenu();
			isClose = true;
        }
		return isClose;
    }

	@Override
	public void onClick(View v) {
        // Only the settings entry builds an explicit intent, because it must pass the user id as
        // an extra.
        Intent intent = null;
        switch(v.getId()) {
		case R.id.btn_buy:
            CommonUtils.skip2Activity(this, SelectYearActivity.class);
			break;
		case R.id.ll_home:
            closeLeftMenu();
			break;
		case R.id.btn_person:
            CommonUtils.skip2Activity(this, PersonalInfoActivity.class);
			break;
        case R.id.btn_download:
            CommonUtils.skip2Activity(this, MyCacheActivity.class);
            break;
        case R.id.btn_order:
            CommonUtils.skip2Activity(this, MyOrderActivity.class);
            break;
        case R.id.btn_account:
            CommonUtils.skip2Activity(this, MyAccountActivity.class);
            break;
		case R.id.btn_setting:
            intent = new Intent(this, SettingActivity.class);
            intent.putExtra("user_id", userEntity.getUser_id());
            startActivity(intent);
			break;
		case R.id.btn_exit:
            requestLogout();
			break;
		case R.id.title_bar_menu_btn:
            slideLeftMenu();
			break;
		}
	}

    /**
     * Clearing homeCourseFragment makes the next non-empty response build a fresh fragment. On
     * request failure the values arrive as empty strings, and any exception during the swap is
     * swallowed.
     */
    private void showError(String finalDays,String size) {
        homeCourseFragment = null;
        try {
            HomeNoCourseFragment noCourseNoNetFragment = new HomeNoCourseFragment();
            Bundle b = new Bundle();
            b.putString("finalDays", finalDays);
            b.putString("size",size);
            noCourseNoNetFragment.setArguments(b);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.layout_course_conent, noCourseNoNetFragment);
            ft.commitAllowingStateLoss();
        }catch (Exception ignored){}
    }

    /**
     * The season is persisted as "id&code&name". With isRefresh, isFirst is reset so the reload
     * shows progress; with false it is only recorded, as the response parser does.
     */
    public void updateForSeason(Season s,boolean isRefresh){
        season = s;
        PreferenceUtils.saveSeason(this,userEntity.getUser_id(), s.getId() + "&" + s.getCode() + "&" + s.getName());
        if(isRefresh){
            isFirst = true;
            request(userEntity.getUser_id(), userEntity.getSid(), s==null?"":s.getId(), false);
        }
    }

	public void request(final String user_id, String sid,final String seasonId, final boolean isShowLoad) {
		// Progress is shown when this is the first load or the caller asks for it.
		new HomeGetSubjectsAsyncTask(this, sid, seasonId, (isFirst || isShowLoad), new BaseAsyncTask.AsyncTaskCallBack() {

					@Override
					public void onAsyncTaskSucces(Object object) {
						// A response that arrives after the user switched to the live tab is
						// dropped.
						if(courseRg.getCheckedRadioButtonId() != R.id.rb_record_course) {
							return;
						}
						String finalDays = "";
						String size = "";
                        String totalProcess = "";
                        final List<SubjectEntity> list = new ArrayList<SubjectEntity>();
						try {

							JSONObject obj = (JSONObject) object;
							// These three keys are read with getString, so a missing one throws
							// into the empty catch and leaves the list empty, which leads to the
							// no-course screen.
							finalDays = obj.getString("finalDays");
							size = obj.getString("size");
                            totalProcess = obj.getString("totalProcess");
                            // If this array is absent, the loop throws inside the try and parsing
                            // ends there, with no seasons and no subjects.
                            JSONArray seasonArray = obj.optJSONArray("sesaons");
                            seasonList = new ArrayList<Season>();
                            for(int h=0;h<seasonArray.length();h++){
                                JSONObject objJO = (JSONObject) seasonArray.get(h);
                                final String id = objJO.optString("id");
                                final String code = objJO.optString("code");
                                final String name = objJO.optString("name");
                                Season s = new Season(id,code,name);
                                seasonList.add(s);
                            }
                            // With no chosen season, the first one from the server is taken and
                            // persisted (my cache reads it). If a season was saved but the server
                            // offers exactly one, that one replaces it and is persisted without a
                            // new request.
                            if(season == null && seasonList.size() > 0){
                                updateForSeason(seasonList.get(0), false);
                            } else if(season != null && seasonList.size() == 1){
                                updateForSeason(seasonList.get(0), false);
                            }
							JSONArray subjectsArray = obj.optJSONArray("subjects");
							for (int i = 0; i < subjectsArray.length(); i++) {
								JSONObject tempObject = (JSONObject) subjectsArray.get(i);
								String available = tempObject.optString("available");
								String courseId = tempObject.optString("courseId");
								String expired = tempObject.optString("expired");
								String hasTry = tempObject.optString("hasTry");
                                // subjectId is read from the same courseId field, so both hold the
                                // same value; the stage and record lookups key on it.
                                String subjectId = tempObject.optString("courseId");
								String isFinished = tempObject.optString("isFinished");
								String name = tempObject.optString("name");
                                String onStageId = tempObject.optString("onStageId");
                                String process = tempObject.optString("process");

								// onLearning, countMap and stageList are required via
								// getJSONObject/getJSONArray; one missing aborts this subject and
								// all later ones, while subjects already added stay in the list.
								JSONObject onLearningObj = tempObject.getJSONObject("onLearning");
                                String onLearning = onLearningObj.optString("id");
                                String onLearningDate = onLearningObj.optString("date");

								JSONObject countObj = tempObject.getJSONObject("countMap");
								String chapterCount = countObj.getString("chapterCount");
								String unitCount = countObj.getString("unitCount");
								String classCount = countObj.getString("classCount");

                                final List<StageEntity> stageList = new ArrayList<StageEntity>();
								JSONArray stageArray = tempObject.getJSONArray("stageList");
                                // This default name is kept unless some stage's nodeId equals
                                // onStageId; it is used only when the server's progress wins
                                // below.
                                String stageName = "阶段";
                                for(int j = 0;j < stageArray.length();j++){
									JSONObject stageObj = (JSONObject)stageArray.get(j);
									String isNew = stageObj.optString("isNew");
									String sName = stageObj.optString("name");
									String nodeId = stageObj.optString("nodeId");
									StageEntity stageEntity = new StageEntity(subjectId,nodeId,isNew,sName);
                                    stageList.add(stageEntity);
                                    if(StringUtils.equals(nodeId,onStageId)){
                                        stageName = sName;
                                    }
								}

                                SubjectEntity subjectEntity = new SubjectEntity(subjectId,available, courseId, expired, hasTry, isFinished,name, onLearning, onLearningDate, onStageId, process, stageList, chapterCount, unitCount, classCount);
                                StageEntity lastRecordStage = null;
                                // Flag 1 means the local play record is newer and overrides the
                                // subject's stage, lesson and date (formatted in the server's
                                // pattern). Flag 2 uses the server's stage. Flag 0 adds nothing.
                                int recordFlag = getLastRecordFlag(subjectId,onLearningDate,onStageId);//获取最后上次播放的是阶段还是其他
                                if(recordFlag == 1) {
                                    SubjectRecordEntity record = SubjectRecordHelper.getInstance(HomeActivity.this).query(userEntity.getUser_id(),subjectId);
                                    lastRecordStage = new StageEntity(record.getSubjectId(),record.getStageId(),"0",record.getStageName());
                                    subjectEntity.setOnStageId(record.getStageId());
                                    subjectEntity.setOnLearning(record.getCourseId());
                                    subjectEntity.setOnLearningDate(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(record.getRecordUpdateTime()));
                                } else if(recordFlag == 2) {
                                    lastRecordStage = new StageEntity(subjectId,onStageId,"0",stageName);
                                }
                                // The synthetic stage is flagged as a record with auto-play and
                                // put at index 0, so it leads the stage list.
                                if(lastRecordStage != null) {
                                    lastRecordStage.setRecord(true);
                                    lastRecordStage.setAutoPlayRecord(true);
                                    stageList.add(0,lastRecordStage);
                                }
                                list.add(subjectEntity);
							}
						} catch (Exception e) {
						}
						final List<SubjectEntity> subjectList = list;
						// Subjects and then each subject's stages are written on a separate thread
						// so the callback is not held up; an empty list is still written.
						if (user_id != null) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									SubjectHelper.getInstance(HomeActivity.this).insertList(user_id, subjectList);
									for (int i = 0; i < subjectList.size(); i++) {
										StageHelper.getInstance(HomeActivity.this).insertList(user_id, subjectList.get(i).getStageList());
									}
								}
							}).start();
						}	

						// A non-empty list clears isFirst. The first time, the fragment is built
						// from arguments; afterwards updateData refreshes it before it is put back
						// in the container.
						if (subjectList.size() > 0) {
							isFirst = false;
							if (homeCourseFragment == null) {
								homeCourseFragment = new HomeCourseFragment();
								Bundle b = new Bundle();
								b.putSerializable("subjectList", (Serializable) subjectList);
								b.putString("finalDays", finalDays);
								b.putString("size", size);
                                b.putString("totalProcess", totalProcess);
                                b.putSerializable("seasonList",(Serializable)seasonList);
                                b.putSerializable("season",season);
								homeCourseFragment.setArguments(b);
								FragmentManager fm = getSupportFragmentManager();
								FragmentTransaction ft = fm.beginTransaction();
								ft.replace(R.id.layout_course_conent, homeCourseFragment);
								// commitAllowingStateLoss lets the swap go through even if the
								// activity state was already saved.
								ft.commitAllowingStateLoss();
							} else {
								homeCourseFragment.updateData(subjectList,finalDays, size,totalProcess,seasonList,season);
								FragmentManager fm = getSupportFragmentManager();
								FragmentTransaction ft = fm.beginTransaction();
								ft.replace(R.id.layout_course_conent, homeCourseFragment);
								ft.commitAllowingStateLoss();
							}
                            //课程存在
                            checkProtocol(userEntity.getSid(),season==null?"":season.getId());
						} else {
                            showError(finalDays, size);
						}
					}

					@Override
					public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
						// An invalid session logs the user out; any other failure shows the empty
						// screen with blank values.
						if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
							logout(true);
						} else {
						    showError("","");
						}
					}
				});
	}

    /**
     * 读取最后记录的阶段还是其他
     * 0:无
     * 1:other
     * 2:阶段
     */
    private int getLastRecordFlag(String subjectId,String onLearningDate,String onStageId){
        // 0 is returned when there is neither a server date nor a local record.
        int recordFlag = 0;
        SubjectRecordEntity record = SubjectRecordHelper.getInstance(this).query(userEntity.getUser_id(), subjectId);
        // With both present, the later of the two wins.
        if (StringUtils.isNotEmpty(onLearningDate)&&record!=null) {//阶段和继续学习比较,哪个时间在后,显示哪个
            long recordUpdateTime = record.getRecordUpdateTime();
            long onLearningTime = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            try {
                // If parsing fails, onLearningTime stays 0, so a local record with a positive time
                // wins. Equal times give flag 2.
                Date d = sdf.parse(onLearningDate);
                onLearningTime = d.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(recordUpdateTime>onLearningTime){
                recordFlag = 1;
            }else {
                recordFlag = 2;
            }
        }else if (StringUtils.isNotEmpty(onLearningDate)) {//按阶段记录
            // Only the server has progress, so its stage is used.
            recordFlag = 2;
        } else if (record!=null) {//按视频记录
            // Only a local play record exists.
            recordFlag = 1;
        }
        return recordFlag;
    }

	/** 查询该阶段是否需要签订协议 */
	private void checkProtocol(String sid,String seasonId) {
		// When the season needs a signature, ProtocolActivity opens with the Protocol object.
		// Failures are ignored except an invalid session, which logs out.
		new CheckUserProtocolStatusAsyncTask(this, sid, seasonId, new BaseAsyncTask.AsyncTaskCallBack() {
			@Override
			public void onAsyncTaskSucces(Object object) {
				Protocol pro = (Protocol) object;
				if(pro.isNeedSign()) {
					Intent intent = new Intent(HomeActivity.this, ProtocolActivity.class);
					intent.putExtra("protocol", pro);
					startActivity(intent);
				}
			}
			@Override
			public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
				if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
					logout(true);
				}
			}
		});
	}

	/** 版本升级 */
	public void checkAppVersion() {
		// The dialog appears only when publishDate is non-empty, differs from the ignored version,
		// and status is 2. publishDate serves as the numeric version, parsed with Long.parseLong.
		new UpgradeAppAsyncTask(this, new BaseAsyncTask.AsyncTaskCallBack() {
			@Override
			public void onAsyncTaskSucces(Object object) {
                final AppEntity appEntity = (AppEntity) object;
				Long ignoredVersion = PreferenceUtils.getIgnoredVersion(HomeActivity.this);
                if (!appEntity.getPublishDate().equals("") && ignoredVersion != Long.parseLong(appEntity.getPublishDate()) && appEntity.getStatus() == 2) {
					UpgradeDialogFragment dialogFragment = new UpgradeDialogFragment();
					Bundle b = new Bundle();
                    b.putSerializable("entity", appEntity);
					dialogFragment.setArguments(b);
					dialogFragment.setListener(new UpgradeDialogFragment.UpgradeDialogListener() {

						@Override
						public void go() {
                            // The download starts; when forceUpdateStatus is 2, this activity also
                            // closes.
                            AppUpgradeService.getInstance(HomeActivity.this).download(appEntity.getDownloadPath(), "");
							if(appEntity.forceUpdateStatus == 2) {
								finish();
							}
						}

						@Override
						public void cancel(boolean ignore) {
							// Saving publishDate as ignored stops the same release from prompting
							// again until a newer one appears.
							if(ignore) {
								PreferenceUtils.saveIgnoredVersion(HomeActivity.this, Long.parseLong(appEntity.publishDate));
							}
						}
					});
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					// Added without a container because it is a dialog; allowing state loss avoids
					// failing if the result arrives after state was saved.
					ft.add(dialogFragment, "dialogFragment");
					ft.commitAllowingStateLoss();
				}
			}
			@Override
			public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}

	// 双击退出
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Example: a press at time t shows the toast; another at t+1500 ms finishes the
			// activity, while one at t+2500 ms shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// The back event is consumed either way, so the default handling never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    /** 退出登录 */
    private void requestLogout() {
        // A successful logout calls logout(false); an invalid session calls logout(true); other
        // failures leave the user signed in.
        new LogoutAsyncTask(this, userEntity.getSid(), new BaseAsyncTask.AsyncTaskCallBack() {
            @Override
            public void onAsyncTaskSucces(Object object) {
                logout(false);
            }
            @Override
            public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
                if(errorNo == ConstantsUtils.CODE_SID_INVALID){
                    logout(true);
                }
            }
        });
    }

	/**
	 * A new live fragment is built on every switch and given the current season; exceptions are
	 * swallowed.
	 */
	private void switchToLiveCourse() {
        try {
			liveCourseFragment = new LiveCourseFragment();
			Bundle b = new Bundle();
			b.putSerializable("season", season);
			liveCourseFragment.setArguments(b);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.layout_course_conent, liveCourseFragment);
			ft.commitAllowingStateLoss();
        }catch (Exception ignored){}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		// Dropping the live fragment and requesting with progress shown reloads the recorded list
		// each time this tab is chosen.
		case R.id.rb_record_course:
            liveCourseFragment = null;
			request(userEntity.getUser_id(), userEntity.getSid(),season==null?"":season.getId(), true);
			break;
		case R.id.rb_live_course:
            // Dropping the course fragment means returning to the recorded tab builds it anew.
            homeCourseFragment = null;
			switchToLiveCourse();
			break;
		}
	}

	private void showHostTips() {
		String version = BuildHeaderParams.getVersion(getApplicationContext());
		// The tip shows only on version 1.2.1 and only until its flag is saved, so old downloading
		// courses are checked once and the tip does not repeat.
		if(version.equals("1.2.1") && !PreferenceUtils.get121Tips(getApplicationContext())) {
			Utils.showSingleButtonFragment(this, R.string.host_tips_msg, R.string.wozhidaole, null);
			CourseHelper.getInstance(this).checkOldDownloadingCoursestFor121(userEntity.getUser_id());
			PreferenceUtils.save121Tips(getApplicationContext());
		}
	}
}
