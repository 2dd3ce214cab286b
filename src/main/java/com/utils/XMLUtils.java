/*
 * Reads XML with Android's pull parser in two ways. PullXMLParseBySysConfig copies the text of
 * known config tags into the SystemConfig singleton and passes every error on to the caller.
 * resolveMediaCutInfo turns each "cut" element's attributes into a MediaCutVo and logs any error
 * instead of throwing it.
 */
package com.utils;

import android.util.Xml;

import com.renlania.BaseClass.SystemConfig;
import com.evvarel.playbackdata.MediaCutVo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XMLUtils {

	/**
	 * Tags with other names are skipped. When a known tag appears more than once, the setter runs
	 * once per occurrence, in document order.
	 */
	public static void PullXMLParseBySysConfig(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8"); // 解析出来的编码方式与xml文件本身的编码方式有关系
		int eventType = parser.getEventType();
		SystemConfig sysConfig = SystemConfig.getInstance();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("RandomKey")) {
					// Moves one event into the element so getText returns its content; the loop's
					// own next() then moves past that event.
					parser.next();
					// Text that is not a whole number throws NumberFormatException out of this
					// method.
					sysConfig.setnKey(Integer.parseInt(parser.getText()));
				} else if (parser.getName().equals("assetsUrl")) {
					parser.next();
					sysConfig.setAssetsUrl(parser.getText());
				} else if (parser.getName().equals("ProxyUrl")) {
					parser.next();
					sysConfig.setProxyUrl(parser.getText());
				} else if (parser.getName().equals("MGUrl")) {
					parser.next();
					sysConfig.setMgUrl(parser.getText());
				} else if (parser.getName().equals("proxyProtocolType")) {
					parser.next();

					sysConfig.setProxyProtocolType(parser.getText());

				} else if (parser.getName().equals("logServer")) {
					parser.next();

					sysConfig.setLogServer(parser.getText());

				} else if (parser.getName().equals("apiurl")) {
					parser.next();

					sysConfig.setApiUrl(parser.getText());

				} else if (parser.getName().equals("isCheck")) {
					parser.next();

					sysConfig.setIsCheck(parser.getText());

				}else if (parser.getName().equals("PlayBackMcuUrl")) {
					parser.next();

					sysConfig.setPlayBackMcuUrl(parser.getText());

				}
				break;
			}
			eventType = parser.next();
		}
	}

	/**
	 * Returns null for null or blank input, an empty list when there are no cut tags, and, after a
	 * parse error, the cuts read before the failure.
	 */
	public static List<MediaCutVo> resolveMediaCutInfo(String cutXMLStr) {

		List<MediaCutVo> mediaCutVoList = new ArrayList<MediaCutVo>();

		if (cutXMLStr == null || cutXMLStr.trim().isEmpty()) {
			mediaCutVoList = null;
		}else {
			try {
				XmlPullParser parser = Xml.newPullParser();
				InputStream is = new ByteArrayInputStream(cutXMLStr.getBytes());

				int eventType = parser.getEventType();
				parser.setInput(is, "utf-8");

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("cut")) {

							MediaCutVo mediaCutVo = new MediaCutVo();
							mediaCutVo.setCutId(parser.getAttributeValue(null, "id"));

							// Example: <cut id="a" startTime="1000" endTime="5000"/> gives cutId
							// "a", start 1000, end 5000. A missing or non-numeric time throws
							// NumberFormatException, which ends parsing here.
							mediaCutVo.setStartTime(Long.parseLong(parser.getAttributeValue(null, "startTime")));
							mediaCutVo.setEndTime(Long.parseLong(parser.getAttributeValue(null, "endTime")));
							mediaCutVoList.add(mediaCutVo);

						}
						break;
					default:
						break;
					}

					eventType = parser.next();
				}

			} catch (Exception e) {
				// The error is only logged, and the list built so far is still returned.
				e.printStackTrace();
			}
		}

		return mediaCutVoList;
	}
}
