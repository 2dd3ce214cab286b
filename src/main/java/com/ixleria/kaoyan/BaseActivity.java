/*
 * Shared base for the app's activities: it reports each resume and pause to the Umeng analytics
 * agent, ends a signed-in session by routing to the login screen, and shows or hides one loading
 * dialog fragment through the loadingFragment field.
 */
package com.ixleria.kaoyan;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixleria.downloader.DownloadService;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.dialog.LoadingFragment;
import com.ixleria.kaoyan.task.ModCourseStateAsyncTask;
import com.ixleria.kaoyan.utils.ConstantsUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {

    public LoadingFragment loadingFragment;
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Stops the download service, starts the course-state task and deletes the stored user. It
     * then opens LoginActivity with isForced, so that screen can show its forced-logout notice,
     * and finishes this activity before calling closeActivitys.
     */
    public void logout(boolean isForced){
        Intent intent = new Intent();
        intent.setClass(this, DownloadService.class);
        stopService(intent);
        new ModCourseStateAsyncTask(BaseActivity.this).start();
        UserHelper.getInstance(this).deleteUser();
        Intent loginIntent = new Intent(this,LoginActivity.class);
        loginIntent.putExtra("isForced", isForced);
        startActivity(loginIntent);
        finish();
        ConstantsUtils.closeActivitys();
    }

    public void showLoadingDialog(){
        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            // Removing the previous fragment in the same transaction keeps repeated calls from
            // stacking two loading dialogs.
            if (null != loadingFragment)
                ft.remove(loadingFragment);
            loadingFragment = new LoadingFragment();
            ft.add(loadingFragment, "loadingFragment");
            // Allowing state loss lets the dialog be added even after the activity's state was
            // saved. Any other exception is only printed.
            ft.commitAllowingStateLoss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void dismissLoadingDialog(){
        // isAdded skips a fragment whose add has not run yet or was already removed.
        if (null != loadingFragment && loadingFragment.isAdded())
            loadingFragment.dismissAllowingStateLoss();
    }
}
