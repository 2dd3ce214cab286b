/*
 * Lets the logged-in user choose course nodes to cache and then starts or queues their downloads.
 * onCreate loads the user, builds the bottom bar and hosts a CacheSelectFragment, whose adapter
 * this activity reads and drives directly. The fragment reports back through its listener
 * callbacks: selection counts enable the start button, a network error swaps in a failure
 * fragment, and a retry rebuilds the selection fragment. Pressing start runs startCache, then
 * videoFilesRequest, which finishes the activity with result code 10.
 */
package com.ixleria.kaoyan.home;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.downloader.utils.NetUtil;
import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.cache.MyCacheActivity;
import com.ixleria.kaoyan.database.SettingHelper;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.CourseNodeEntity;
import com.ixleria.kaoyan.entity.SettingEntity;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.fragment.CacheLoadFailureFragment;
import com.ixleria.kaoyan.fragment.CacheSelectFragment;
import com.ixleria.kaoyan.utils.CommonUtils;
import com.ixleria.kaoyan.utils.ConstantsUtils;
import com.ixleria.kaoyan.view.CustomToast;

import java.util.List;

public class CacheSelectActivity extends BaseActivity implements View.OnClickListener,
        CacheSelectFragment.OnCacheSelectedListener, CompoundButton.OnCheckedChangeListener {

    private ImageView              iv_close;
    private TextView               tv_cache_size, tv_manager;
    private CheckBox cb_all               ;
    private Button btn_start;
    /**
     * Replaced by onReTry, so handlers always reach the adapter through whichever fragment is
     * current.
     */
    private CacheSelectFragment    cacheSelectFragment;
    private UserEntity             userEntity;
    /**
     * Stays null when no user is logged in, which makes init skip creating the fragment.
     */
    private String                 user_id;
    private String                 sid;
    private String                 subjectId;
    private String nodeId;
    private RelativeLayout layout_buttom_edit;
    private LinearLayout layout_sdsize;
    private RelativeLayout rl_all;
    private String titleName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
              setContentView(R.layout.activity_cacheselect);
              ConstantsUtils.addActivity(this);
              userEntity = UserHelper.getInstance(this).getLoginedUser();
              // finish() does not end onCreate, so initUI and init still run for a missing user;
              // init's null check on user_id keeps the fragment from being created.
              if (userEntity == null) {
                        finish();
               } else {
                       user_id = userEntity.getUser_id();
                      sid = userEntity.getSid();
                   }
             initUI();
             init();

       }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConstantsUtils.removeActivity(this);
    }
    /**
     * The start button begins disabled and is enabled only once a selection count above zero is
     * reported. The cache-size text is hidden from the start.
     */
    private void initUI(){
        iv_close=(ImageView)findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        tv_cache_size=(TextView)findViewById(R.id.tv_cache_size);
        tv_manager=(TextView)findViewById(R.id.tv_manager);
        btn_start=(Button)findViewById(R.id.btn_start);
        cb_all=(CheckBox)findViewById(R.id.cb);
        // The checkbox gets both a checked-change listener and a click listener, so a tap reaches
        // onCheckedChanged and onClick, each passing the same checked state to selectAll.
        cb_all.setOnCheckedChangeListener(this);
        cb_all.setOnClickListener(this);
        tv_manager.setOnClickListener(this);
        btn_start.setOnClickListener(this);
        btn_start.setEnabled(false);
        layout_buttom_edit=(RelativeLayout)findViewById(R.id.layout_buttom_edit);
        layout_sdsize=(LinearLayout)findViewById(R.id.layout_sdsize);
        rl_all=(RelativeLayout)findViewById(R.id.rl_all);
        tv_cache_size.setVisibility(View.GONE);
    }

    /**
     * Forwards the intent's nodeId and subjectId, together with the user id and sid, as fragment
     * arguments. commitAllowingStateLoss lets the replace go through even after the activity state
     * has been saved.
     */
    private void init(){
         if(user_id!=null){
             nodeId = getIntent().getStringExtra("nodeId");
             subjectId = getIntent().getStringExtra("subjectId");
             titleName = getIntent().getStringExtra("titleName");
             cacheSelectFragment=new CacheSelectFragment();
             Bundle bundle=new Bundle();
             bundle.putString("nodeId",nodeId);
             bundle.putString("userId",user_id);
             bundle.putString("sid",userEntity.getSid());
             bundle.putString("subjectId",subjectId);
             cacheSelectFragment.setArguments(bundle);
             FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
             transaction.replace(R.id.layout_content,cacheSelectFragment);
             transaction.commitAllowingStateLoss();

         }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                // Result code 10 is also set on back-key and after a cache request, so the caller
                // gets the same code on every exit path this class handles.
                setResult(10);
                finish();
                break;
            case R.id.tv_manager:
                CommonUtils.skip2Activity(CacheSelectActivity.this,MyCacheActivity.class);
                break;
            case R.id.cb :
                if(cacheSelectFragment.mAdapter!=null){
                    cacheSelectFragment.mAdapter.selectAll(cb_all.isChecked());
                }

                break;
            case R.id.btn_start:
                startCache();
                break;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only sets the result; returning super's value keeps the default back handling, which
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(10);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Assumes the fragment's adapter exists by the time the start button can be pressed. Network
     * type 0 shows a no-network toast. Type 4 passes isNoWifi false, and any other nonzero type
     * passes true. For example, type 4 with three selected nodes skips the Wi-Fi-only check.
     */
    public void startCache(){
        List<CourseNodeEntity> mDatas = cacheSelectFragment.mAdapter.getSelected();
        if(mDatas == null || mDatas.size() == 0){
            Toast.makeText(this,"请选择缓存课程",Toast.LENGTH_SHORT).show();;
        }else{

            int type = NetUtil.getNetWorkType(this);
            if(type == 0){
                Toast.makeText(this,"无网络",Toast.LENGTH_SHORT).show();;
            }else if(4 == type){
                videoFilesRequest(mDatas,false);
            }else{
                videoFilesRequest(mDatas,true);
            }

        }
    }


    /**
     * Joins node ids with commas and no trailing separator: ids a, b, c give "a,b,c", and an empty
     * list gives "".
     */
    public String getvIds(List<CourseNodeEntity> mDatas){
        StringBuilder vids = new StringBuilder();
        for(int i = 0; i < mDatas.size(); i++){
            if(i == (mDatas.size()-1)){
                vids.append(mDatas.get(i).getNodeId());
            }else{
                vids.append(mDatas.get(i).getNodeId()).append(",");
            }
        }
        return vids.toString();
    }


    /**
     * Whether to queue or start depends on both the caller's isNoWifi flag and the user's stored
     * only-Wi-Fi setting being 1. Each pass re-marks every selected item, so after the loop all
     * selected items carry state 4 when queued as paused, or state 6 when started.
     */
    public void videoFilesRequest(List<CourseNodeEntity> mDatas,boolean isNoWifi){
        SettingHelper settingHelper = SettingHelper.getInstance(this);
        SettingEntity settingEntity = settingHelper.query(user_id);

        for (int i = 0; i < mDatas.size(); i++) {

            if(isNoWifi && settingEntity.getOnlyWifiDownload() == 1){
                cacheSelectFragment.addDownloadToPause(mDatas.get(i));

                List<CourseNodeEntity> list =  cacheSelectFragment.mAdapter.getSelected();
                for (int j = 0; j < list.size(); j++) {
                    list.get(j).setDownloadState(4);
                }

            }else{
                cacheSelectFragment.startDownLoad(mDatas.get(i));
                List<CourseNodeEntity> list =  cacheSelectFragment.mAdapter.getSelected();
                for (int j = 0; j < list.size(); j++) {
                    list.get(j).setDownloadState(6);
                }
            }

        }

        // Redraws the list so the new download states appear before the activity closes.
        cacheSelectFragment.mAdapter.notifyDataSetChanged();
        // The same condition as inside the loop picks the toast. Paused items get the not-Wi-Fi
        // message; otherwise the user is pointed to cache management.
        if(isNoWifi && settingEntity.getOnlyWifiDownload() == 1){
            CustomToast.makeText(this, R.drawable.ic_tanhao, R.string.cache_notwifi_msg,Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this,"请到缓存管理查看缓存进度",Toast.LENGTH_SHORT).show();
        }
        setResult(10);
        finish();
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(cacheSelectFragment.mAdapter!=null){
            cacheSelectFragment.mAdapter.selectAll(isChecked);

            int check = cacheSelectFragment.mAdapter.getSelected().size();
            if (check > 0) {
                btn_start.setEnabled(true);
            } else {
                btn_start.setEnabled(false);
            }

        }
    }

    @Override
    public void onSelected(String nodeId) {

    }

    @Override
    public void onNetError() {
        try {
            CacheLoadFailureFragment cacheLoadFailureFragment = new CacheLoadFailureFragment();
            layout_buttom_edit.setVisibility(View.GONE);
            layout_sdsize.setVisibility(View.GONE);
            rl_all.setVisibility(View.GONE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.layout_content, cacheLoadFailureFragment);
            transaction.commitAllowingStateLoss();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onNetSuccess() {
        layout_buttom_edit.setVisibility(View.VISIBLE);
        layout_sdsize.setVisibility(View.VISIBLE);
        rl_all.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReTry() {
        cacheSelectFragment = new CacheSelectFragment();
        Bundle bundle=new Bundle();
        bundle.putString("nodeId",nodeId);
        bundle.putString("userId",user_id);
        bundle.putString("sid",userEntity.getSid());
        bundle.putString("subjectId",subjectId);
        cacheSelectFragment.setArguments(bundle);
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_content,cacheSelectFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes the listener while syncing the checkbox, so setChecked does not call back into
     * selectAll and override the user's individual choices.
     */
    public void onSelectAll(boolean isAll) {
        cb_all.setOnCheckedChangeListener(null);
        cb_all.setChecked(isAll);
        cb_all.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCacheSelectCount(int selectCount) {
        if(selectCount > 0){
            btn_start.setEnabled(true);
        }else{
            btn_start.setEnabled(false);
        }
    }
}
