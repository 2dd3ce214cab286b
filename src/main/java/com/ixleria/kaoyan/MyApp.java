/*
 * Application object that sets up process-wide state once at start. It installs MultiDex before
 * anything else loads and keeps a static self reference behind getAppContext. It also configures
 * the image loader, gives the downloader its app id, key and domain from UrlHelper, copies
 * platform, version and a stored time difference into both Constants classes, and registers a
 * network-state receiver.
 */
package com.ixleria.kaoyan;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;

import com.ixleria.downloader.DownloadConfig;
import com.ixleria.downloader.utils.RequestHeaderParams;
import com.ixleria.kaoyan.baidu.LocationService;
import com.ixleria.kaoyan.receiver.NetStateBroadcastReceiver;
import com.ixleria.kaoyan.utils.Constants;
import com.ixleria.kaoyan.utils.PreferenceUtils;
import com.ixleria.kaoyan.utils.UrlHelper;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MyApp extends Application {
    /**
     * Set in onCreate; until then getAppContext throws.
     */
    private static MyApp INSTANCE;
    public LocationService locationService;

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded afterwards.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that initAppInfo, which calls getAppContext, finds it set.
        INSTANCE = this;
        initImageLoader(this);
        DownloadConfig.setConfig(UrlHelper.getInstance().getAppId(), UrlHelper.getInstance().getSecurityKey(),
                UrlHelper.getInstance().getApiDomainUrl());
        initAppInfo();
        // 网络变化广播只能动态注册
        registerReceiver(new NetStateBroadcastReceiver(), new IntentFilter(NetStateBroadcastReceiver.NETACTION));
    }

    /**
     * Returns the application as a Context and throws IllegalArgumentException if onCreate has not
     * run yet.
     */
    public static Context getAppContext() {
        if (INSTANCE != null) {
            return INSTANCE;
        } else {
            throw new IllegalArgumentException("application was destroy");
        }
    }

    /**
     * The app's Constants and the downloader's Constants get the same platform and version. Only
     * the downloader's receives differentTime, read from preferences.
     */
    private void initAppInfo() {
        Constants.platform = RequestHeaderParams.getPlatform(getAppContext());
        com.ixleria.downloader.utils.Constants.platform = RequestHeaderParams.getPlatform(getAppContext());
        Constants.version = RequestHeaderParams.getVersion(getAppContext());
        com.ixleria.downloader.utils.Constants.version = RequestHeaderParams.getVersion(getAppContext());
        com.ixleria.downloader.utils.Constants.differentTime = PreferenceUtils.getDifferentTime(getAppContext());
    }

    private void initBaidu(){
        locationService = new LocationService(getApplicationContext());
    }


    /**
     * Image work runs below normal thread priority (NORM_PRIORITY - 2, which is 3). Only one
     * cached size per image is kept in a weak-reference memory cache, and the newest queued task
     * runs first (LIFO).
     */
    public void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }
}
