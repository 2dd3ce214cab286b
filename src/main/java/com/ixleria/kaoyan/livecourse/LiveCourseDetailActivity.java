/*
 * Lists the units of one live course group, which arrives as the "liveCourse" intent extra, and
 * starts a third-party player when a unit is tapped. onCreate builds the views, then the data,
 * then the listeners. A tap sends the user's sid and the unit to LiveSDKPresenter. The activity
 * implements ILiveCourseUnitSDK and passes itself to that presenter. Its playWithSuNeng and
 * playWithGK receive an SDKEntity and a play type and copy the provider id, customer and p into
 * the matching player's parameter object.
 */
package com.ixleria.kaoyan.livecourse;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.livecourse.adapter.LiveCourseUnitAdapter;
import com.ixleria.kaoyan.livecourse.entity.LiveCourse;
import com.ixleria.kaoyan.livecourse.entity.SDKEntity;
import com.ixleria.kaoyan.livecourse.interfaces.ILiveCourseUnitSDK;
import com.ixleria.kaoyan.livecourse.presenter.LiveSDKPresenter;
import com.ixleria.kaoyan.utils.LogUtils;
import com.belroria.EplayerPluginLibary.util.ActivityUtil;
import com.belroria.EplayerSetting;
import com.belroria.source.entity.EPlayerData;
import com.belroria.source.entity.EPlayerLoginType;
import com.belroria.source.entity.EPlayerPlayModelType;
import com.widget.Interface.RoomParams;
import com.widget.Interface.RoomUtils;

public class LiveCourseDetailActivity extends BaseActivity implements ILiveCourseUnitSDK {

    private UserEntity userEntity;

    private ListView lvLiveCourseDetail;

    private ImageView ivBack;

    private LiveCourse.LiveCourseBean liveCourse;

    private LiveCourseUnitAdapter liveCourseUnitAdapter;

    private LiveSDKPresenter mPresenter;

    private TextView title_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_course_detail);
        init();
    }

    /**
     * The order matters: initData uses title_name and the list view found in initLayout, and
     * initListener uses the adapter made in initData, so swapping them causes a
     * NullPointerException.
     */
    private void init() {
        initLayout();
        initData();
        initListener();
    }

    private void initLayout() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        title_name = (TextView) findViewById(R.id.title_name);
        lvLiveCourseDetail = (ListView) findViewById(R.id.lv_live_course_detail);
    }

    private void initData() {
        userEntity = UserHelper.getInstance(this).getLoginedUser();
        // The extra must be present, since getGroupName is called on the result right after this
        // with no null check.
        if (liveCourse == null) {
            liveCourse = (LiveCourse.LiveCourseBean) getIntent().getSerializableExtra("liveCourse");
        }
        title_name.setText(liveCourse.getGroupName());
        liveCourseUnitAdapter = new LiveCourseUnitAdapter(this, liveCourse.getLives());
        lvLiveCourseDetail.setAdapter(liveCourseUnitAdapter);

        // Built after the adapter; it is used only from unit clicks, which are wired in
        // initListener.
        mPresenter = new LiveSDKPresenter(this, this);

    }

    private void initListener() {
        liveCourseUnitAdapter.setOnLiveClickListener(onLiveCourseClickListener);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 课时点击事件，请求播放 SDK 参数
     */
    private LiveCourseUnitAdapter.OnLiveCourseUnitClickListener onLiveCourseClickListener = new LiveCourseUnitAdapter.OnLiveCourseUnitClickListener() {
        @Override
        public void onLiveItemClick(LiveCourse.LiveCourseBean.LivesBean livesBean) {
            // Nothing plays here. The tapped unit and the sid of the user loaded in initData go to
            // the presenter, so a null userEntity would throw on the first tap.
            mPresenter.requestSDK(userEntity.getSid(), livesBean);
        }
    };


    @Override
    public void playWithSuNeng(SDKEntity sdkEntity, String playType) {
        if ("release".equals("debug")) {
            LogUtils.i("SDKParams 使用速能测试环境");
            EplayerSetting.useTest();
        }
        // The live and replay checks are separate ifs, so a type other than "live" or "replay"
        // starts nothing, and a null playType throws here because this method has no empty check.
        if (playType.equals("live")) {
            LogUtils.i("SDKParams 速能 在线直播");
            EPlayerData data = new EPlayerData();
            data.liveClassroomId = sdkEntity.getProviderId();
            data.customer = sdkEntity.getCustomer();
            data.validateStr = sdkEntity.getP();
            data.loginType = EPlayerLoginType.EPlayerLoginTypeAuthForward;
            ActivityUtil.initPlayer(this, data);
        }
        if (playType.equals("replay")) {
            LogUtils.i("SDKParams 速能 回放功能");
            if ("release".equals("debug")) {
                LogUtils.i("SDKParams 速能 内网不回放");
                Toast.makeText(this, "内网速能不支持回放功能", Toast.LENGTH_SHORT).show();
            } else {
                // Uses the same login fields as the live branch and adds the playback play model.
                EPlayerData data = new EPlayerData();
                data.liveClassroomId = sdkEntity.getProviderId();
                data.customer = sdkEntity.getCustomer();
                data.validateStr = sdkEntity.getP();
                data.loginType = EPlayerLoginType.EPlayerLoginTypeAuthForward;
                data.playModel = EPlayerPlayModelType.EPlayerPlayModelTypePlayback;
                data.playbackid = null;
                ActivityUtil.initPlayer(this, data);
            }
        }
    }

    @Override
    public void playWithGK(SDKEntity sdkEntity, String playType) {
        // A null or empty play type shows a toast and logs instead of opening a room.
        if (TextUtils.isEmpty(playType)) {
            LogUtils.i("SDKParams GK 播放类型参数获取失败");
            Toast.makeText(this, "GK 播放类型参数获取失败", Toast.LENGTH_SHORT).show();
        } else {
            // "live" opens the room with startClass and "replay" with startPlayBackClass. Both
            // take the same three SDKEntity values, and any other type opens nothing.
            if (playType.equals("live")) {
                LogUtils.i("SDKParams GK 在线直播");
                RoomParams GKliveData = new RoomParams();
                GKliveData.classId = sdkEntity.getProviderId();
                GKliveData.p = sdkEntity.getP();
                GKliveData.customer = sdkEntity.getCustomer();
                RoomUtils.startClass(this, GKliveData);
            }
            if (playType.equals("replay")) {
                LogUtils.i("SDKParams GK 回放功能");
                RoomParams GKReplayData = new RoomParams();
                GKReplayData.classId = sdkEntity.getProviderId();
                GKReplayData.p = sdkEntity.getP();
                GKReplayData.customer = sdkEntity.getCustomer();
                RoomUtils.startPlayBackClass(this, GKReplayData);
            }
        }
    }
}
