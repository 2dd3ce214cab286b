// Stand-in for Umeng's MobclickAgent analytics SDK (a plain stand-in: it records nothing and sends
// nothing; the app's calls to it simply return).
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}
}
