/*
 * Wraps the Universal Image Loader singleton behind a lazily created holder. initConfig builds the
 * loader configuration, disk cache and display options, and it must run before displayImage, which
 * loads an image into a view and reports the outcome to the Handler given to initConfig.
 * cleanCacheImg removes the same disk cache folder. Calling initConfig again destroys the running
 * loader before configuring it anew.
 */
package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.ixleria.kaoyan.MyApp;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class ImageLoaderUtils {

	private Context context;
	private File cacheDir = null;
	private ImageLoaderConfiguration config = null;
	private ImageLoader imageLoader = null;
	private static ImageLoaderUtils instance = null;
	DisplayImageOptions options;
	private Handler handler;
	private ImageLoaderUtils() {

	}
	
	private static DiskCache createDiskCache(File dir) {
		try {
			// LRU cache capped at 50 MB (50 * 1024 * 1024 = 52,428,800 bytes) and 20 files; if it
			// cannot be opened, an unbounded cache in the same folder is used instead.
			return new LruDiskCache(dir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 20);
		} catch (IOException e) {
			return new UnlimitedDiskCache(dir);
		}
	}

	public static synchronized ImageLoaderUtils getInstance() {
		if (instance == null ) {
			instance = new ImageLoaderUtils();
		}
		return instance;
	}

	public void initConfig(Context mContext, Handler handler) {
		// ImageLoader ignores a second init while it is configured, so the old instance is
		// destroyed first for the new context, handler and settings to take effect.
		if (imageLoader != null){		
			imageLoader.destroy();
		}
		this.context = mContext;
		this.handler = handler;
		cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"imageloader/Cache");

		// Three loader threads at priority NORM_PRIORITY - 2 (3), newest requests first, a 2 MB
		// frequency-limited memory cache, and a downloader with a 5 s connect and 30 s read
		// timeout.
		config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(20)
				.discCache(createDiskCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)).writeDebugLogs().build();

		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
		// Per-display options: cache in memory and on disk, keep the decoded size unscaled, and
		// decode as RGB_565 at 2 bytes per pixel.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	public void displayImage(String url,ImageView view){
		ImageLoader.getInstance().displayImage(url, view, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {
				// Failure and success both send what 0, with the URL under sUrlPic and an empty
				// sPageID; the receiver tells them apart by obj, which is null here and the bitmap
				// on success.
				Message msg = new Message();
				msg.what=0;
				msg.obj = null;
				Bundle data = new Bundle();
				data.putString("sUrlPic", imageUri);
				data.putString("sPageID", "");
				msg.setData(data);
				handler.sendMessage(msg);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				Message msg = new Message();
				msg.what=0;
				msg.obj = loadedImage;
				Bundle data = new Bundle();
				data.putString("sUrlPic", imageUri);
				data.putString("sPageID", "");
				msg.setData(data);
				handler.sendMessage(msg);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		

	}


	/**
	 * Deletes the loader's disk cache folder, the one initConfig resolves through StorageUtils.
	 */
	public void cleanCacheImg(){
		
		// Only files on disk go; bitmaps already in the memory cache stay until evicted.
		ToolsUtils.DeleteFolder(StorageUtils.getOwnCacheDirectory(MyApp.getAppContext(), "imageloader/Cache").getPath());
		
	}
	
}
