/*
 * Counts down with Android's CountDownTimer and on each tick sends the given Handler a message
 * with the caller's what code and the remaining whole seconds; the finish callback sends nothing.
 */
package com.utils;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

public class MyCountDownTimer extends CountDownTimer {
	private long millisInFuture;
	private long countDownInterval;
	private Handler handler;
	private int what=0;

	public MyCountDownTimer(long millisInFuture, long countDownInterval,
			Handler handler,int what) {
		super(millisInFuture, countDownInterval);
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
		this.handler = handler;
		this.what = what;
	}
	@Override
	public void onFinish() {
		
	}

	@Override
	public void onTick(long millisUntilFinished) {

		Message msg = new Message();
		msg.what = what;
		Bundle data = new Bundle();
		// Integer division floors the value: 4,500 ms left gives 4.
		data.putLong("finishTime", millisUntilFinished/1000);
		msg.setData(data);
		handler.sendMessage(msg);
	}

}
