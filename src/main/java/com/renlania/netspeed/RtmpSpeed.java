/*
 * Times request round trips to one RTMP server and reports their mean to a CallBack.
 * readyStartTest builds the client and connection parameters, then startTest arms a timeout timer
 * and connects. Each connect or TestSpeed result calls sendPacket, which records the elapsed time
 * and sends again until maxSendCount sends are done. The result is reported once, through
 * NotifySpeedResult, either from sendPacket or from the timer task if the test is still running.
 * Both paths lock this instance, so isTest decides which one reports.
 */
package com.renlania.netspeed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.red5.server.net.rtmp.RTMPClient;
import org.red5.server.service.IPendingServiceCall;
import org.red5.server.service.IPendingServiceCallback;

public class RtmpSpeed implements IPendingServiceCallback {
	private RTMPClient rtmpClient;
	private Timer LoginTimer;
	private int sendCount = 0;
	private int maxSendCount;
	private int timeOut;
	private long sendTime;
	private List<Long> testSpeedArray;
	private Map<String, Object> defParams = null;
	/**
	 * Stays at 1000000.0 when the timer ends the test before a mean is computed, so a silent
	 * server reports this value.
	 */
	private double averageSpeed = 1000000.0;
	private String testIp;
	private String testPort;
	private String testModule;
	private String appName;
	private String sendStr;
	/**
	 * True only while a test runs; cleared before reporting so the report happens once.
	 */
	private boolean isTest = false;
	private boolean isEncrypted = true;
	private Object[] userPropertiesForTest;
	private CallBack handler;

	public RtmpSpeed(String ip, String port, String str, String testModule,
			Object[] objProperty, String appName, CallBack targetHandler) {
		testIp = ip;
		testPort = port;
		this.testModule = testModule;
		sendStr = str;
		userPropertiesForTest = objProperty;
		handler = targetHandler;
		this.appName = appName;
	}

	/**
	 * Must run before startTest, which does nothing while rtmpClient is null; max is the number of
	 * TestSpeed sends, timeout is in seconds.
	 */
	public void readyStartTest(int max, int timeout) {
		maxSendCount = max;
		timeOut = timeout;
		rtmpClient = new RTMPClient();
		rtmpClient.setEncrypted(isEncrypted);
		testSpeedArray = new ArrayList<Long>();
		defParams = rtmpClient.makeDefaultConnectionParams(testIp,
				Integer.parseInt(testPort), appName);

	}

	public void startTest() {
		if (rtmpClient != null) {
			isTest = true;
			LoginTimer = new Timer();
			// First run and period are both timeout seconds, so 5 gives 5000 ms; the long literal
			// keeps the product in long arithmetic. The task cancels the timer on its first run.
			LoginTimer.schedule(new TestSpeedTimerTask(), timeOut * 1000L,
					timeOut * 1000L);
			rtmpClient.connect(testIp, Integer.parseInt(testPort), defParams,
					this, null);
		}
	}

	@Override
	public void resultReceived(IPendingServiceCall call) {
		// Once destory nulls rtmpClient, late results are ignored.
		if (LoginTimer != null && rtmpClient != null) {
			String MethodName = call.getServiceMethodName();
			if ("connect".equals(MethodName)) {
				// start test speed
				sendPacket();
			} else if ("TestSpeed".equals(MethodName)) {
				sendPacket();
			}
		}
	}

	/**
	 * With maxSendCount 1, the connect result finds sendCount 0, records nothing, sends TestSpeed
	 * and stamps sendTime; the TestSpeed result then records the elapsed milliseconds, sees 1 >=
	 * 1, disconnects and reports sum / 1.
	 */
	private synchronized void sendPacket() {
		if (isTest) {
			if (sendCount != 0) {
				long time = (new Date().getTime() - sendTime);
				testSpeedArray.add(time);
			}
			if (sendCount >= maxSendCount) {
				// over test send
				isTest = false;
				rtmpClient.disconnect();
				long sum = 0;
				for (Long l : testSpeedArray) {
					sum += l;
				}
				// When sends run to the end, exactly maxSendCount timings have been recorded, so
				// this is their mean.
				averageSpeed = (sum * 1.0) / (maxSendCount * 1.0);
				NotifySpeedResult();
				return;
			}
			sendCount += 1;
			Object[] obj = { sendStr };
			rtmpClient.invoke("TestSpeed", obj, null);
			// The interval is measured from just after invoke returns.
			sendTime = new Date().getTime();
		}

	}

	private void NotifySpeedResult() {
		// Cancelling the timer keeps the timeout from reporting a second time.
		ClearnTimerTask(LoginTimer);
		isTest = false;
		if (handler != null) {
			Object[] obj = { testIp, testPort, averageSpeed };
			handler.execute(obj);
		}
	}

	public double getAverageSpeed() {
		return averageSpeed;
	}

	public void setAverageSpeed(double averageSpeed) {
		this.averageSpeed = averageSpeed;
	}

	public String getTestIp() {
		return testIp;
	}

	public void setTestIp(String testIp) {
		this.testIp = testIp;
	}

	public String getTestPort() {
		return testPort;
	}

	public void setTestPort(String testPort) {
		this.testPort = testPort;
	}

	public boolean isEncrypted() {
		return isEncrypted;
	}

	public void setEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public class TestSpeedTimerTask extends TimerTask {
		@Override
		public void run() {
			System.out.println("TestSpeedTimerTask:" + averageSpeed);
			ClearnTimerTask(LoginTimer);
			// Holding the same lock as sendPacket makes the isTest check and the report atomic, so
			// only one path notifies.
			synchronized (RtmpSpeed.this) {
				if (isTest) {
					NotifySpeedResult();
				}
			}
		}
	}

	public void ClearnTimerTask(Timer timer) {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Nulling rtmpClient makes later startTest and resultReceived calls do nothing.
	 */
	public void destory() {
		ClearnTimerTask(LoginTimer);
		if (rtmpClient != null) {
			rtmpClient.disconnect();
			rtmpClient = null;
		}
	}

}
