/*
 * Shows the settings screen for the logged-in user: two Wi-Fi-only toggles backed by a per-user
 * settings table, a row showing the chosen video source, and links to the about page, the feedback
 * page and the store rating page. onCreate loads the user and their settings row first, because
 * the UI setup reads user_id and settingEntity. Choosing a source opens HostListActivity for a
 * result. On return, the source label is refreshed and each download slice in DownLoadManager's
 * shared waiting queue has its host rewritten to the current video host. Each toggle change writes
 * both flags back in one call, taking the other flag from the database.
 */
package com.ixleria.kaoyan.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixleria.downloader.entities.DownloadTsInfo;
import com.ixleria.downloader.manager.DownLoadManager;
import com.ixleria.downloader.utils.NetUtil;
import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.cache.MyCacheActivity;
import com.ixleria.kaoyan.database.SettingHelper;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.SettingEntity;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.more.entity.Host;
import com.ixleria.kaoyan.utils.CommonUtils;
import com.ixleria.kaoyan.utils.Constants;
import com.ixleria.kaoyan.utils.ConstantsUtils;
import com.ixleria.kaoyan.utils.LogUtil;
import com.ixleria.kaoyan.utils.PreferenceUtils;
import com.ixleria.kaoyan.utils.StringUtils;
import com.ixleria.kaoyan.view.CustomToast;
import com.umeng.analytics.MobclickAgent;

/**
 * @description 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView title_name;
    private ImageView iv_close;

    private LinearLayout layout_host;
    private TextView tv_host;
    private LinearLayout layout_about;
    private LinearLayout layout_feedback;
    private LinearLayout layout_score;
    private ToggleButton tbutton_wifiplay;
    private ToggleButton tbutton_wifidownload;
    private UserEntity userEntity;
    private String user_id;
    private SettingEntity settingEntity;

    /**
     * Passed as the request code when opening the source list, but onActivityResult matches it
     * against the result code handed back. The refresh therefore runs when HostListActivity
     * finishes with result code 20.
     */
    public static final int REQUEST_CODE_HOST = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registers this screen in ConstantsUtils' shared activity list; onDestroy removes it, so
        // it is listed only while alive.
        ConstantsUtils.addActivity(this);
        // 友盟统计
        MobclickAgent.onEvent(this, "kaoyan_Push_SE");
        // init must run before initUI: updateHostUI needs user_id and initToggleButton needs
        // settingEntity.
        init();
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConstantsUtils.removeActivity(this);
    }

    /**
     * Expects a logged-in user; its id keys both the settings row and the stored source
     * preference.
     */
    private void init() {
        userEntity = UserHelper.getInstance(this).getLoginedUser();
        user_id = userEntity.getUser_id();
        settingEntity = SettingHelper.getInstance(this).query(user_id);
    }

    private void initUI() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("设置");
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        layout_host = (LinearLayout) findViewById(R.id.layout_host);
        tv_host = (TextView) findViewById(R.id.tv_host);
        layout_about = (LinearLayout) findViewById(R.id.layout_about);
        layout_feedback = (LinearLayout) findViewById(R.id.layout_feedback);
        layout_score = (LinearLayout) findViewById(R.id.layout_score);

        layout_host.setOnClickListener(this);
        layout_about.setOnClickListener(this);
        layout_feedback.setOnClickListener(this);
        layout_score.setOnClickListener(this);

        updateHostUI();
        initToggleButton();
    }

    /**
     * Shows the stored source's site name for this user, or blank text when no source is stored or
     * its name is empty.
     */
    private void updateHostUI() {
        Host spHost = PreferenceUtils.getHost(getApplicationContext(), user_id);
        if (spHost != null && StringUtils.notEmpty(spHost.getSiteName())) {
            tv_host.setText(spHost.getSiteName());
        } else {
            tv_host.setText("");
        }
    }

    /**
     * Skipped entirely when no settings row exists; the toggles then keep their layout state and
     * get no listeners. Stored flags use 1 for on and 2 for off, and any other value leaves a
     * toggle as laid out.
     */
    public void initToggleButton() {
        if (settingEntity != null) {
            // wifi无线播放
            tbutton_wifiplay = (ToggleButton) findViewById(R.id.tbutton_wifiplay);
            // 如果在设置表中查询到当前用户仅wifi播放为开启状态
            if (settingEntity.getOnlyWifiPlay() == 1) {
                tbutton_wifiplay.setChecked(true);
            }
            // 如果在设置表中查询到当前用户仅wifi播放为关闭状态
            else if (settingEntity.getOnlyWifiPlay() == 2) {
                tbutton_wifiplay.setChecked(false);
            }
            // Attached after the initial setChecked, so restoring the stored state does not
            // trigger a database write.
            tbutton_wifiplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The new play flag is written together with the download flag read fresh from
                    // the database, because one insert-or-update call stores both.
                    if (isChecked) {
                        // 开启
                        settingEntity.setOnlyWifiPlay(1);
                    } else {
                        // 未开启
                        settingEntity.setOnlyWifiPlay(2);
                    }
                    // 插入或更新数据库
                    SettingHelper.getInstance(SettingActivity.this).insert(user_id,
                            settingEntity.getOnlyWifiPlay(), SettingHelper.getInstance(SettingActivity.this).getOnlyWifiDownload(user_id));
                }
            });

            // wifi无线缓存
            tbutton_wifidownload = (ToggleButton) findViewById(R.id.tbutton_wifidownload);
            // 如果在设置表中查询到当前用户无线缓存为开启状态
            if (settingEntity.getOnlyWifiDownload() == 1) {
                tbutton_wifidownload.setChecked(true);
            }
            // 如果在设置表中查询到当前用户无线缓存为关闭状态
            else if (settingEntity.getOnlyWifiDownload() == 2) {
                tbutton_wifidownload.setChecked(false);
            }
            tbutton_wifidownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // 开启
                        settingEntity.setOnlyWifiDownload(1);

                        // 停止所有任务
                        int netType = NetUtil.getNetWorkType(SettingActivity.this);
                        // Turning the download limit on while the network type is neither 0 nor 4
                        // cancels this user's cache tasks. The toast appears only when
                        // cancelAllTask returns true.
                        if (netType != 0 && 4 != netType) {
                            if (MyCacheActivity.cancelAllTask(SettingActivity.this, userEntity)) {
                                CustomToast.makeText(SettingActivity.this, R.drawable.ic_tanhao, R.string.cache_notwifi_msg, 0).show();
                            }
                        }
                    } else {
                        // 未开启
                        settingEntity.setOnlyWifiDownload(2);
                    }
                    // 插入或更新数据库
                    SettingHelper.getInstance(SettingActivity.this).insert(user_id,
                            SettingHelper.getInstance(SettingActivity.this).getOnlyWifiPlay(user_id), settingEntity.getOnlyWifiDownload());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.layout_host:
                Intent intent = new Intent(this, HostListActivity.class);
                // Started for a result so that onActivityResult can refresh the label and the
                // queued paths.
                startActivityForResult(intent, REQUEST_CODE_HOST);
                break;
            case R.id.layout_about:
                CommonUtils.skip2Activity(this, AboutActivity.class);
                break;
            case R.id.layout_feedback:
                CommonUtils.skip2Activity(this, FeedBackActivity.class);
                break;
            case R.id.layout_score:
                try {
                    // Opens this app's own store page through a market: URI. If no app handles it,
                    // startActivity throws ActivityNotFoundException, which the catch absorbs so
                    // the screen stays open.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case REQUEST_CODE_HOST:
                // 更新一键换源UI
                updateHostUI();
                // Runs after updateHostUI so queued slices move to the domain now held in
                // Constants.videoHost.
                updateDownloadingCourse();
                break;
            default:
                break;
        }
    }

    private void updateDownloadingCourse() {
        if (DownLoadManager.waitDlTsQueue != null && DownLoadManager.waitDlTsQueue.size() > 2) {
            String tmpPath = DownLoadManager.waitDlTsQueue.get(0).getDownloadPath();
            if (tmpPath.contains(":8134/")) {
                String oldHost = tmpPath.substring(7, tmpPath.indexOf(":8134/"));
                String newHost = Constants.videoHost.getSiteDomain();
                LogUtil.e("=====", "oldHost= " + oldHost);
                for (int i = 0; i < DownLoadManager.waitDlTsQueue.size(); i++) {
                    DownloadTsInfo tsInfo = DownLoadManager.waitDlTsQueue.get(i);
                    String path = tsInfo.getDownloadPath();
                    path = path.replace(oldHost, newHost);
                    tsInfo.setDownloadPath(path);
                }
            }
        } else {
            LogUtil.i("=====", "没有正在下载的切片或数量太少，无需替换");
        }
    }

}
