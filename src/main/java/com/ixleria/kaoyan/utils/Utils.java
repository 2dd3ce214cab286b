/*
 * Static helpers: they show the three prompt dialogs, start activities, fetch the logged-in user's
 * sid, read screen and app info, and build the per-course cache paths from the video cache root.
 */
package com.ixleria.kaoyan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ixleria.kaoyan.MyApp;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.dialog.CleanCourseCacheDialogFragment;
import com.ixleria.kaoyan.dialog.CoursePromptSingleButtonFragment;
import com.ixleria.kaoyan.dialog.NotWifiDialogFragment;
import com.ixleria.kaoyan.entity.UserEntity;

/**
 * 常用工具：提示对话框、跳转、当前会话、屏幕尺寸、缓存目录、应用信息。
 */
public class Utils {

	/**
	 * 单按钮提示框。
	 */
	public static void showSingleButtonFragment(FragmentActivity activity, int msgRes, int buttonRes,
			CoursePromptSingleButtonFragment.CourseDialogListener listener) {
		// The message and the button text are resolved into strings here, from the resource ids.
		CoursePromptSingleButtonFragment fragment = new CoursePromptSingleButtonFragment();
		Bundle bundle = new Bundle();
		bundle.putString("promptMessage", activity.getString(msgRes));
		bundle.putString("promptButtonMessage", activity.getString(buttonRes));
		fragment.setArguments(bundle);
		fragment.setListener(listener);
		// commitAllowingStateLoss lets the dialog be added even after the activity has saved its
		// state, without an exception. A dialog added that way may not come back when the activity
		// is recreated.
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "promptFragment")
				.commitAllowingStateLoss();
	}

	/**
	 * 非 WIFI 网络提示框。
	 */
	public static void showNotWifiFragment(FragmentActivity activity, int content, int positive, int negative,
			NotWifiDialogFragment.NotWifiDialogListener listener) {
		NotWifiDialogFragment fragment = new NotWifiDialogFragment();
		Bundle bundle = new Bundle();
		// Unlike the single-button prompt, this dialog gets the raw resource ids and resolves them
		// itself.
		bundle.putInt("content_txt_id", content);
		bundle.putInt("positive_txt_id", positive);
		bundle.putInt("negative_txt_id", negative);
		fragment.setArguments(bundle);
		fragment.setListener(listener);
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "notWifiFragment")
				.commitAllowingStateLoss();
	}

	/**
	 * 清除缓存确认框。
	 */
	public static void showCleanCourseFragment(FragmentActivity activity, int txtId, boolean isShowTitle,
			CleanCourseCacheDialogFragment.CleanCourseCacheDialogListener listener) {
		CleanCourseCacheDialogFragment fragment = new CleanCourseCacheDialogFragment();
		Bundle bundle = new Bundle();
		// The key names are the contract with the dialog fragment and must match the names it
		// reads.
		bundle.putInt("txtId", txtId);
		bundle.putBoolean("isShowTitle", isShowTitle);
		fragment.setArguments(bundle);
		fragment.setListener(listener);
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "cleanCourseFragment")
				.commitAllowingStateLoss();
	}

	public static void goActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	/**
	 * 已登录用户的 sid，未登录时为 null。
	 */
	public static String getSid() {
		// Reads through the application context, so the caller needs no Context.
		UserEntity user = UserHelper.getInstance(MyApp.getAppContext()).getLoginedUser();
		return user == null ? null : user.getSid();
	}

	public static int getDeviceHeight(Context context) {
		// The current height in pixels, which changes with screen rotation.
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 用户/科目/ */
	public static String getSubjectCacheDir(String userId, String subjectId) {
		// Each level ends in "/", so the deeper helpers can add on directly. The root comes from
		// ConstantsUtils.getVideoCacheRootDir() unchanged, so it must already end in "/".
		return ConstantsUtils.getVideoCacheRootDir() + userId + "/" + subjectId + "/";
	}

	/** 用户/科目/阶段/ */
	public static String getSubjectStageCacheDir(String userId, String subjectId, String stageId) {
		return getSubjectCacheDir(userId, subjectId) + stageId + "/";
	}

	/** 用户/科目/阶段/课程/ */
	public static String getCourseCacheDir(String userId, String subjectId, String stageId, String nodeId) {
		// Example: user "u1", subject "s2", stage "st3" and node "n4" give root + "u1/s2/st3/n4/".
		return getSubjectStageCacheDir(userId, subjectId, stageId) + nodeId + "/";
	}

	/** 课程视频（m3u8 与分片）所在目录，即课程目录。 */
	public static String getVideoCacheDir(String userId, String subjectId, String stageId, String nodeId) {
		// The same path as getCourseCacheDir. Video files live directly in the course folder.
		return getCourseCacheDir(userId, subjectId, stageId, nodeId);
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			// Returns "" when the package can't be read, so callers never get an exception here.
			return "";
		}
	}

	/** 文字按控件的画笔绘制时的宽度（像素）。 */
	public static float getTextLength(TextView textView, String text) {
		// Measures with the TextView's current paint, so size and typeface changes made before the
		// call are counted.
		return textView.getPaint().measureText(text);
	}
}
