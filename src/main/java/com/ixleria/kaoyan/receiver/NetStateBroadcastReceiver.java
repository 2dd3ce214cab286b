/*
 * Reacts to connectivity-change broadcasts by sending the new network type as an analytics event.
 * When the type is neither 0 nor 4, it cancels the user's download tasks if that user's only-wifi
 * setting is 1, and shows a toast when the cancel reports true. The logged-in user is read again
 * on every broadcast, so the field holds only the latest lookup.
 */
package com.ixleria.kaoyan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixleria.downloader.utils.NetUtil;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.cache.MyCacheActivity;
import com.ixleria.kaoyan.database.SettingHelper;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.view.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class NetStateBroadcastReceiver extends BroadcastReceiver {
    /**
     * The system action compared against each incoming intent's action.
     */
    public static final String NETACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private UserEntity userEntity;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) return;
        // Read fresh each time and null when no one is logged in; the cancel branch checks for
        // that before using it.
        userEntity = UserHelper.getInstance(context).getLoginedUser();
        String action = intent.getAction();
        if (action.equals(NETACTION)) {
            //网络改变广播
            int type = NetUtil.getNetWorkType(context);
            // Type 0 is reported as "none", type 4 as "wifi", and every other value as "G".
            if (0 == type) {
                HashMap<String, String> kaoyan_NetStatus = new HashMap<String, String>();
                kaoyan_NetStatus.put("netStatusWillChange", "none");
                MobclickAgent.onEvent(context, "kaoyan_NetStatus", kaoyan_NetStatus);
            } else {
                if (4 == type) {
                    HashMap<String, String> kaoyan_NetStatus = new HashMap<String, String>();
                    kaoyan_NetStatus.put("netStatusWillChange", "wifi");
                    MobclickAgent.onEvent(context, "kaoyan_NetStatus", kaoyan_NetStatus);
                } else {
                    HashMap<String, String> kaoyan_NetStatus = new HashMap<String, String>();
                    kaoyan_NetStatus.put("netStatusWillChange", "G");
                    MobclickAgent.onEvent(context, "kaoyan_NetStatus", kaoyan_NetStatus);
                    // Tasks are cancelled only for a logged-in user whose setting is exactly 1;
                    // any other setting leaves downloads running.
                    if (context != null
                            && userEntity != null
                            && SettingHelper.getInstance(context).getOnlyWifiDownload(userEntity.getUser_id()) == 1) {
                        //设置了非wifi不下载，所以这里停止任务
                        if (MyCacheActivity.cancelAllTask(context, userEntity)) {
                            // Shown only when cancelAllTask returned true.
                            CustomToast.makeText(context,
                                    R.drawable.ic_tanhao,
                                    R.string.cache_notwifi_msg,
                                    0).show();
                        }
                    }
                }

            }
        }
    }
}
