/*
 * Hands out xUtils and afinal HTTP clients and an xUtils bitmap loader, mostly as lazily built
 * shared instances in public static fields. getHttpUtils and getHttpUtilsByPoolSize share the one
 * http field, so whichever runs first fixes the settings for both.
 */
package com.belroria.source.common.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

import net.tsz.afinal.FinalHttp;

public class MyHttpUtils {
	
    public static HttpUtils http = null;
    public static BitmapUtils bitmapUtils = null;
    public static FinalHttp finalHttp = null;
    public static FinalHttp getFinalHttp(){
    	return new FinalHttp();
    }
	
    public static HttpUtils getHttpUtils(){
    	if(http == null){
			http = new HttpUtils();
			http.configRequestRetryCount(3);
			http.configTimeout(5000);
		}
    	return http;
    }

    /**
     * Built fresh on every call, with 3 retries and a 5000 timeout, for callers that must not
     * share the common instance.
     */
    public static HttpUtils getNewHttpUtils(){
        HttpUtils httpTemp = new HttpUtils();
        httpTemp.configRequestRetryCount(3);
        httpTemp.configTimeout(5000);
        return httpTemp;
    }
    
    /**
     * poolSize and the retry count of 6 apply only if this call creates the shared instance;
     * otherwise the existing one comes back unchanged.
     */
    public static HttpUtils getHttpUtilsByPoolSize(int poolSize){
    	if(http == null){
			http = new HttpUtils();
			http.configRequestRetryCount(6);
			http.configTimeout(5000);
			http.configRequestThreadPoolSize(poolSize);
		}
    	return http;
    }
    
    public static BitmapUtils getBitmapUtils(Context context){
    	if(bitmapUtils == null){
    		bitmapUtils = new BitmapUtils(context);
    	}
    	return bitmapUtils;
    }
}
