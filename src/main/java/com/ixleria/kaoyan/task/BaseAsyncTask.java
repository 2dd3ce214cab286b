/*
 * Shared base for request tasks: holds the context, the result callback and an HTTP client per
 * task, and offers a loading dialog. Subclasses override startRequest and call it from their
 * constructors, show the dialog before posting, and dismiss it from their response handlers.
 */
package com.ixleria.kaoyan.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.ixleria.kaoyan.MyFinalHttp;
import com.ixleria.kaoyan.dialog.LoadingFragment;

public abstract class BaseAsyncTask {
    public LoadingFragment loadingFragment;
    /**
     * Created with each task instance, so each task posts through its own client.
     */
    public MyFinalHttp finalHttp = new MyFinalHttp();
    public Context context;
    public AsyncTaskCallBack callBack;
    public android.support.v4.app.FragmentActivity activity;

    /**
     * The fields use the raw type, so results arrive untyped: a list, a Boolean or a Protocol,
     * depending on the subclass.
     */
    public interface AsyncTaskCallBack<T> {
        public void onAsyncTaskSucces(T transDto);

        public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg);
    }

    public BaseAsyncTask(Context context, AsyncTaskCallBack callBack) {
        this.callBack = callBack;
        this.context = context;
    }

    /**
     * Empty by default; subclasses put their request here.
     */
    public void startRequest() {
    }

    /**
     * Commits with state loss allowed, so the add does not throw after the activity saved its
     * state; a null activity throws inside the try, leaving loadingFragment set but never added.
     */
    public void showLoadingDialog(FragmentActivity activity) {
        try {
            this.activity = activity;
            loadingFragment = new LoadingFragment();
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.add(loadingFragment, "loadingFragment");
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissLoadingDialog() {
        // The isAdded check makes this a no-op when the dialog was never shown or is already gone,
        // so handlers may call it on every path.
        if (loadingFragment != null && loadingFragment.isAdded()) {
            loadingFragment.dismissAllowingStateLoss();
        }
    }

    public AsyncTaskCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(AsyncTaskCallBack callBack) {
        this.callBack = callBack;
    }
}
