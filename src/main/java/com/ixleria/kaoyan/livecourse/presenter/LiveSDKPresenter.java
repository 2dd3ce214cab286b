/*
 * Fetches the playback parameters for one live item and hands them to the ILiveCourseUnitSDK
 * player that matches the returned provider type. The play type is chosen from the item's status
 * before the request and captured for the callback. A failed request only logs out on an invalid
 * session and otherwise tells the UI nothing.
 */
package com.ixleria.kaoyan.livecourse.presenter;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.livecourse.entity.LiveCourse;
import com.ixleria.kaoyan.livecourse.entity.SDKEntity;
import com.ixleria.kaoyan.livecourse.interfaces.ILiveCourseUnitSDK;
import com.ixleria.kaoyan.livecourse.task.LiveGetSDKTypeAsyncTask;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.utils.LogUtils;
import com.ixleria.kaoyan.utils.ConstantsUtils;

public class LiveSDKPresenter {
    private ILiveCourseUnitSDK mUi;
    private BaseActivity mContext;
    private final static int PROVIDER_TYPE_GK = 3;  // gk直播id
    private final static int PROVIDER_TYPE_SUNENG = 5; //速能直播id
    private String playType ;

    public LiveSDKPresenter(ILiveCourseUnitSDK present, BaseActivity mContext) {
        this.mUi = present;
        this.mContext = mContext;
    }

    /**
     * 请求数据
     *
     * @param sid
     * @param liveBean
     */
    public synchronized void requestSDK(String sid, LiveCourse.LiveCourseBean.LivesBean liveBean) {
        int status = liveBean.getStatus();
        // Status 1 means live and -1 means replay. Any other status leaves playType as set by the
        // previous call, which is null on the first call.
        if(status ==1) {
            playType ="live";
        }else if(status == -1) {//回放
            playType="replay";
        }
        // Copied into a final local so the callback uses the type of this request even if a later
        // call changes the field.
        final String requestPlayType = playType;
        new LiveGetSDKTypeAsyncTask(mContext, sid, liveBean.getLiveId(), true, new BaseAsyncTask.AsyncTaskCallBack<SDKEntity>() {
            @Override
            public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
                if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
                    mContext.logout(true);
                }
            }

            @Override
            public void onAsyncTaskSucces(SDKEntity sdkEntity) {
                LogUtils.i("SDKParams: 直播参数 playType: "+requestPlayType+" " + sdkEntity.toString());
                // Provider types other than 3 and 5 start no player; the response is only logged.
                switch (sdkEntity.getProviderType()) {
                    case PROVIDER_TYPE_GK:
                        mUi.playWithGK(sdkEntity,requestPlayType);
                        break;
                    case PROVIDER_TYPE_SUNENG:
                        mUi.playWithSuNeng(sdkEntity,requestPlayType);
                        break;
                }

            }
        });

    }


}
