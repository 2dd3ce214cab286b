/*
 * Stand-in for the third-party live player SDK's entry: the real one opens the vendor's player
 * screens. This one takes the call and keeps the launch data it was given; there is no player.
 */
package com.belroria.EplayerPluginLibary.util;

import android.app.Activity;

import com.belroria.source.entity.EPlayerData;

public class ActivityUtil {

	/** The data of the last player launch. */
	public static EPlayerData lastPlayer;

	public static void initPlayer(Activity activity, EPlayerData data) {
		lastPlayer = data;
	}
}
