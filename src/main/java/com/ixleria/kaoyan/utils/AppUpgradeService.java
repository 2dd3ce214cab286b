/*
 * Enqueues an APK download with the system DownloadManager and saves its download id under
 * "reference" in the "downloadcomplete" preferences. The nested receiver reads that id back and,
 * when a finished download carries the same id, opens the file with a package-archive view intent.
 * Only the latest enqueued id is kept, so an earlier download finishing later is not opened.
 */
package com.ixleria.kaoyan.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.ixleria.kaoyan.R;

public class AppUpgradeService {

	private Context context;
	private static AppUpgradeService INSTANCE;
	private final DownloadManager mDownloadManager;

	private AppUpgradeService(Context context) {
		super();
		this.context = context;
		mDownloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * The first caller's Context is kept for the life of the process; later calls ignore their
	 * argument.
	 */
	public static AppUpgradeService getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new AppUpgradeService(context);
		}
		return INSTANCE;
	}

	/**
	 * 下载
	 * 
	 * @param urlString
	 */
	public void download(String urlString,String versionName) {
		Uri uri = Uri.parse(urlString);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// Saved in the public Downloads folder, e.g. versionName "2.1" gives
		// ixleria_kaoyan2.1.apk.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "ixleria_kaoyan"+versionName+".apk");
		request.setDescription(context.getResources().getString(R.string.tip_version_upgrade));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setMimeType("application/vnd.android.package-archive");
		request.allowScanningByMediaScanner();// 表示允许MediaScanner扫描到这个文件，默认不允许。
		request.setVisibleInDownloadsUi(true);
		long reference = mDownloadManager.enqueue(request);
		SharedPreferences sPreferences = context.getSharedPreferences(
				"downloadcomplete", 0);
		sPreferences.edit().putLong("reference", reference).commit();
	}

	/**
	 * 广播接受者，接收下载状态
	 * 
	 * 
	 */
	public static class InstallBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			 // The defaults differ (-1 here, 0 for the stored id), so a missing extra never
			 // matches a missing stored id.
			 long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			 SharedPreferences sPreferences = context.getSharedPreferences("downloadcomplete", 0);
			 long refernece =sPreferences.getLong("reference", 0);
			 String serviceString = Context.DOWNLOAD_SERVICE;
			 if (refernece == myDwonloadID) {
				 DownloadManager dManager = (DownloadManager)context.getSystemService(serviceString);
				 Intent install = new Intent(Intent.ACTION_VIEW);
				 Uri downloadFileUri = dManager.getUriForDownloadedFile(myDwonloadID);
				 install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
				 // Needed because a receiver's Context is not an Activity.
				 install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 context.startActivity(install);    
			}			
		}
	}
}
