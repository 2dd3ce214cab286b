/*
 * Exposes one static call that clears both the playback progress cache and the cached images.
 */
package com.widget.Interface;

import com.utils.ImageLoaderUtils;
import com.utils.PlayBackProgressManager;

/**
 * @clsName    GKExternalInterface
 * @content    调课App，需要提供的功能
 */
@SuppressWarnings("unused")
public class GKExternalInterface
{
	public static void cleanCache()
	{
		PlayBackProgressManager.getInstance().cleanCache();
		ImageLoaderUtils.getInstance().cleanCacheImg();
	}
}
