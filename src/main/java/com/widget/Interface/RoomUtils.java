/*
 * Launches either the live class activity or the playback activity for result, passing RoomParams
 * as a serialized extra. Both entry points check network availability first: they show a toast and
 * return 1 when it is missing, and otherwise start the activity and return 0.
 */
package com.widget.Interface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.welmetec.R;
import com.utils.ToolsUtils;
import com.utils.UIUtils;
import com.widget.KooMainActivity;
import com.widget.KooVodMainActivity;

public class RoomUtils {

    /**
     * Request code 0x0100 (256) is used for both launches, so the caller's onActivityResult
     * receives this value for either screen.
     */
    public static int CLASSSTATUSRESULT = 0x0100;


    public enum ClassStatus {
        LoginSuccess, LoginFailure, UserExitClass, KickedClass
    }

    /**
     * 调课房间入口
     *
     * @param context    上下文环境
     * @param roomParams 房间参数配置
     * @return int 0 ok, 1 no network
     */
    public static int startClass(Activity context, RoomParams roomParams) {
        int nRe = 1;
        if (ToolsUtils.isNetworkAvailable(context) == false) {
            UIUtils.showToastMessage(context, R.string.loginerr1, Toast.LENGTH_LONG);
        } else {
            nRe = 0;
            Intent intentMain = new Intent(context, KooMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(RoomParams.SERIAL_KEY, roomParams);
            intentMain.putExtras(bundle);
            context.startActivityForResult(intentMain, CLASSSTATUSRESULT);
        }
        return nRe;

    }

    /**
     * Same network check and return values as startClass, but opens the playback activity.
     */
    public static int startPlayBackClass(Activity context, RoomParams roomParams) {
        int nRe = 1;
        if (ToolsUtils.isNetworkAvailable(context) == false) {
            UIUtils.showToastMessage(context, R.string.loginerr1, Toast.LENGTH_LONG);
        } else {
            nRe = 0;
            Intent intentMain = new Intent(context, KooVodMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(RoomParams.SERIAL_KEY, roomParams);
            intentMain.putExtras(bundle);
            context.startActivityForResult(intentMain, CLASSSTATUSRESULT);
        }
        return nRe;
    }
}
