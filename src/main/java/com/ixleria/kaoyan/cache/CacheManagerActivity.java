/*
 * Shows cache management for one subject stage. Two radio tabs swap a downloaded list and a
 * downloading list in and out of layout_content, and an underline cursor slides under the checked
 * tab. Subject, stage, user and sid come from intent extras. CourseHelper counts are shown in the
 * tab labels. Fragments call back through OnSelectedListener, and onNetError replaces the list
 * with an empty-state fragment.
 */
package com.ixleria.kaoyan.cache;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.cache.fragment.CacheingFragment;
import com.ixleria.kaoyan.cache.fragment.HadCacheFragment;
import com.ixleria.kaoyan.cache.fragment.NoCacheFragment;
import com.ixleria.kaoyan.cache.fragment.NoCacheingFragment;
import com.ixleria.kaoyan.database.CourseHelper;
import com.ixleria.kaoyan.utils.CommonUtils;
import com.ixleria.kaoyan.utils.ConstantsUtils;
import com.ixleria.kaoyan.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 缓存管理页面
 */
public class CacheManagerActivity extends BaseActivity implements View.OnClickListener,
        CacheingFragment.OnSelectedListener, RadioGroup.OnCheckedChangeListener {

    public TextView title_name;

    private ImageView iv_close;
    private RadioGroup radiogroup;
    private RadioButton rb_hadcache, rb_cacheing;
    private ImageView iv_cursor;
    /**
     * Cursor x offset reached by the last animation; the next animation starts from it.
     */
    float mCurrentCheckedRadioLeft;

    private HadCacheFragment hadCacheFragment;
    private CacheingFragment cacheingFragment;

    private String subjectName;
    private String stageName;
    private String subjectId;
    private String stageId;
    private String user_id;
    private String sid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cachemanager);
        // Records an analytics event each time the screen opens.
        MobclickAgent.onEvent(this, "kaoyan_Push_DM");
        // Registers this activity in the shared activity list; onDestroy removes it again.
        ConstantsUtils.addActivity(this);
        subjectName = getIntent().getStringExtra("subjectName");
        stageName = getIntent().getStringExtra("stageName");
        subjectId = getIntent().getStringExtra("subjectId");
        stageId = getIntent().getStringExtra("stageId");
        user_id = getIntent().getStringExtra("user_id");
        sid = getIntent().getStringExtra("sid");
        // initUI must run before the default first-tab click, because the check listener and the
        // views it uses are assigned there.
        initUI();

        // 默认加载
        radiogroup.getChildAt(0).performClick();
        showTitleCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConstantsUtils.removeActivity(this);
    }

    public void showTitleCount() {
        // Both counts are scoped to this user, subject and stage. The cached count is filtered by
        // the state value 5, passed as a string.
        int cacheingingCount = CourseHelper.getInstance(this).getStageDownloadStateCount(user_id, subjectId, stageId);
        int hadCacheCount = CourseHelper.getInstance(this).getStageCacheCount(user_id, subjectId, stageId, String.valueOf(5));

        rb_hadcache.setText("已缓存（" + hadCacheCount + "）");
        rb_cacheing.setText("正在缓存（" + cacheingingCount + "）");
    }

    /**
     * Writes nothing to outState, not even what the superclass would save. The fragment
     * transactions below therefore commit with commitAllowingStateLoss.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    private void initUI() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(subjectName + "-" + stageName);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        radiogroup.setOnCheckedChangeListener(this);
        rb_hadcache = (RadioButton) findViewById(R.id.rb_hadcache);
        rb_cacheing = (RadioButton) findViewById(R.id.rb_cacheing);
        iv_cursor = (ImageView) findViewById(R.id.iv_cursor);
    }

    /**
     * Only iv_close gets this listener in initUI. The clear-cache branch only shows a toast.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            finish();
        } else if (v.getId() == R.id.btn_clearcache) {// 清除缓存
            Toast.makeText(this, "清除缓存", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resizes the cursor to half the device width, one slot for each of the two tabs. It then
     * animates the cursor from the previous offset to the new one and replaces the content with a
     * fresh fragment for the checked tab.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton rb = (RadioButton) group.findViewById(checkedId);

        ViewGroup.LayoutParams layoutParams = iv_cursor.getLayoutParams();
        layoutParams.width = Utils.getDeviceWidth(this) / 2;
        iv_cursor.setLayoutParams(layoutParams);

        TranslateAnimation animation = new TranslateAnimation(
                mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);
        // A TranslateAnimation does not move the view itself; fillAfter keeps the cursor drawn at
        // the end offset.
        animation.setFillAfter(true);
        animation.setDuration(200);
        iv_cursor.startAnimation(animation);
        // Example: on a 1080 px screen, switching to the second tab animates from 0 to 540 and
        // stores 540. Switching back animates from 540 to 0.
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
        if (checkedId == R.id.rb_hadcache) {
            // A new fragment is built on every switch and the other tab's reference is dropped.
            // The downloaded tab gets stageName, and the downloading tab gets user_id and sid.
            cacheingFragment = null;
            hadCacheFragment = new HadCacheFragment();
            Bundle args = new Bundle();
            args.putString("subjectId", subjectId);
            args.putString("stageId", stageId);
            args.putString("stageName", stageName);
            hadCacheFragment.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.layout_content, hadCacheFragment);
            ft.commitAllowingStateLoss();
        } else if (checkedId == R.id.rb_cacheing) {
            hadCacheFragment = null;
            cacheingFragment = new CacheingFragment();
            Bundle args = new Bundle();
            args.putString("subjectId", subjectId);
            args.putString("stageId", stageId);
            args.putString("user_id", user_id);
            args.putString("sid", sid);
            cacheingFragment.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.layout_content, cacheingFragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 获取当前选中的RadioButton左边距
     */
    private float getCurrentCheckedRadioLeft() {
        int w = 0;
        int ret = 0;
        // Returns 0 when the first tab is checked; otherwise it returns half the screen width,
        // which is the checked tab's slot start.
        for (int i = 0; i < radiogroup.getChildCount(); i++) {
            RadioButton rb = (RadioButton) radiogroup.getChildAt(i);
            if (rb.isChecked()) {
                w = CommonUtils.getScreenWidthPx(this) / 2;
                float tw = Utils.getTextLength((RadioButton) radiogroup.getChildAt(i), ((RadioButton) radiogroup.getChildAt(i)).getText().toString());
                ret += (w - tw) / 2;
                break;
            }
            ret += radiogroup.getChildAt(i).getWidth();
        }
        if (((RadioButton) radiogroup.getChildAt(0)).isChecked()) {
            return 0;
        }
        return w;
    }

    @Override
    public void onSelected(String video_id) {

    }

    @Override
    public void onReTry() {

    }

    /**
     * Flag 0 shows the empty downloaded view; any other flag shows the empty downloading view.
     */
    @Override
    public void onNetError(int flag) {
        try {
            if (flag == 0) {
                NoCacheFragment nnf = new NoCacheFragment();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.layout_content, nnf);
                ft.commitAllowingStateLoss();
            } else {
                NoCacheingFragment nnf = new NoCacheingFragment();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.layout_content, nnf);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
