/*
 * Turns server-list JSON into address maps and builds RTMP VOD URLs. getPlayBackList maps the
 * serverlist field to one entry per server, holding ip, port and a fixed averageSpeed, or to a
 * single info entry when the field is the string 0, 1 or 2. It returns null for malformed or
 * unexpected input. GetVODMediaUrl joins an address and a stream name into an rtmp URL with fixed
 * options.
 */
package com.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VodToolsUtils {
	/**
	 * 获得账户配置信息json字符串解析出proxy list
	 * 
	 * @param proxyStr
	 *            json配置Url下载回来的可读的、可看的String
	 * @return proxy列表，每个地址含ip和端口,为null表示解析失败或无serverlist
	 */
	public static List<Map<String, String>> getPlayBackList(String proxyStr) {
		JSONTokener jsonParser = new JSONTokener(proxyStr);
		List<Map<String, String>> proxyList = new ArrayList<Map<String, String>>();
		JSONObject proxyObject;
		try {
			// The top level must be a JSON object; malformed text or any other value returns null.
			Object value = jsonParser.nextValue();
			if (!(value instanceof JSONObject)) {
				return null;
			}
			proxyObject = (JSONObject) value;
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}

		try {
			// A missing serverlist key throws and yields null. A null value also ends in null,
			// either here or at the array check below.
			Object obj = proxyObject.get("serverlist");
			if (obj == null || obj.equals("null")) {
				return null;
			}
			// 服务器链接断开返回0/1/2
			else if ("0".equals(obj) || "1".equals(obj) || "2".equals(obj)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("info", String.valueOf(obj));
				proxyList.add(map);
			} else {
				if (!(obj instanceof JSONArray)) {
					return null;
				}
				JSONArray objArray = (JSONArray) obj;
				for (int i = 0; i < objArray.length(); i++) {
					JSONObject jobj = (JSONObject) objArray.get(i);
					Map<String, String> map = new HashMap<String, String>();
					// addr is split on its colon, so a:1935 gives ip a and port 1935.
					String addr = String.valueOf(jobj.get("addr"));
					map.put("ip", addr.split(":")[0]);
					map.put("port", addr.split(":")[1]);
					// Every server gets the same averageSpeed value, so any ranking by speed
					// treats them equally.
					map.put("averageSpeed", "1000000");
					proxyList.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			proxyList = null;
		}
		return proxyList;
	}

	public static String GetVODMediaUrl(String ip, int port, String uid,
			String index, String live, int liveTime) {
		String otherInfo = " live=0" + " timeout=10";

		String vodURL = "rtmp://" + ip + ":" + port + "/vod/" + live + index
				+ otherInfo;
		return vodURL;
	}
}
