/*
 * Static helpers for a playback and streaming client: flattening markup to plain text, zlib and
 * Base64 conversion, HTTP fetches with retry and a byte-shift decode, parsing stream server lists
 * and building stream URLs, and shaping timed playback data. Playback records flow from
 * formatPlayBackData through formatOperationVo into a map keyed by time, which the range methods
 * scan to pick page IDs to preload; the merge and recovery methods combine that result with the
 * set of pages already loaded. Shared state lives outside the class: formatOperationVo records
 * page-show times in PlayBackPageTimeMap, which getNeedLoadshapePageIdByRangeTime queries, and two
 * synchronized methods write static fields of BaseClassParams. The remaining methods are
 * standalone string, file and Android system helpers.
 */
package com.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Base64;
import android.util.Xml;

import com.welmetec.R;
import com.renlania.BaseClass.BaseClassParams;
import com.evvarel.playbackdata.ClearShapesVo;
import com.evvarel.playbackdata.LaserPenOperationVo;
import com.evvarel.playbackdata.OperationVo;
import com.evvarel.playbackdata.PlayBackDataVo;
import com.evvarel.playbackdata.PlayBackPageTimeMap;
import com.evvarel.playbackdata.PlayStreamOperationVo;
import com.evvarel.playbackdata.ShapesChangeOperationVo;
import com.evvarel.playbackdata.ShowPageOperationVo;
import com.widget.KooData;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;

/**
 * 工具类
 * 
 */
public class ToolsUtils {

	/**
	 * 根据字符串转成int
	 * 
	 * @param strDouble
	 * @return
	 */
	public static int str2Int(String strDouble) {
		// Keeps only the text before the first dot and parses it as an int, so "12.7" gives 12 and
		// "-3.5" gives -3; a null input gives 0, and text that fails to parse is logged and also
		// gives 0.
		int iRet = 0;
		try {

			if (strDouble != null) {

				String sLeft = "";
				// With no dot the whole string is parsed, so "42" gives 42.
				int iPos = strDouble.indexOf(".");
				if (iPos < 0)
					iPos = strDouble.length();
				sLeft = strDouble.substring(0, iPos);
				iRet = Integer.parseInt(sLeft);
			}

		} catch (Exception e) {
			LogUtils.Log(LogUtils.LogType.error, LogUtils.EvvarelTag,
					"ToolsUtils[str2Int] strDouble2Int Error:" + e.toString());
		}
		return iRet;
	}

	/*
	 * 将int 转成固定4位的字符串，比如1转成0001
	 * 
	 * @param int
	 * 
	 * @return String
	 */
	public static String int2Str4(int rid) {
		// Left-pads the decimal form with zeros up to four characters, so 7 gives "0007" and 123
		// gives "0123"; values already four or more digits long, such as 12345, come back
		// unchanged.
		String ssRet = String.valueOf(rid);
		String sEx = "";
		for (int i = 0; i < 4 - ssRet.length(); i++)
			sEx += "0";
		ssRet = sEx + ssRet;
		return ssRet;
	}

	/*
	 * 提取所包含的内容
	 */
	public static String GetContentByHtml(String html) {
		// Walks the markup as XML with a pull parser and builds one flat string: text right after
		// a span start tag is appended as is, and each img becomes its asset path wrapped in
		// KOOPICTAG markers. For example a span holding "hi" followed by an img whose source ends
		// in "smile.png?v=1" yields "hi<KOOPICTAG>face/smile.png</KOOPICTAG>". A parser exception
		// is printed and the text gathered up to that point is returned.
		String strMesage = "";
		if (html != null && html.trim() != "") {

			try {
				XmlPullParser parser = Xml.newPullParser();
				InputStream is = new ByteArrayInputStream(html.getBytes()); // 新建内存输入流转换xml文档
				int eventType = parser.getEventType();
				parser.setInput(is, "utf-8"); // 设置输入流并指明编码方式
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:

						if (parser.getName().equals("img")) {
							// The image location is read from the "source" attribute in the empty
							// namespace.
							String picUrl = parser.getAttributeValue("",
									"source");
							picUrl = convertUrlToAssetsPath(picUrl);

							strMesage += "<KOOPICTAG>" + picUrl + "</"
									+ "KOOPICTAG>";
							eventType = parser.next();

						} else if (parser.getName().equals("span")) {
							// Steps to the event right after the span start tag, which is expected
							// to be its text.
							eventType = parser.next();

							if (parser.getText() != null) {
								strMesage += parser.getText(); // 如果不是类型而是标签就追加内容
							}

						}
						break;
					default:
						break;
					}
					// This advance runs after every event, including ones already advanced inside
					// the cases, so a pass can move one or two events forward.
					eventType = parser.next(); // 在处理下一个标签
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return strMesage;
	}

	/*
	 * 提取所包含的内容
	 */
	public static String GetContentByHtmlForWhiteBoardText(String html) {
		// Collects the text right inside each paragraph-level element and joins the pieces with
		// the fixed "#￥%@" separator, so texts "a" and "b" give "a#￥%@b". Markup that starts with
		// <TEXTFORMAT uses FONT as that element name instead of P. Parser exceptions are printed
		// and the text gathered so far is returned.
		String strMesage = "";
		if (html != null && html.trim() != "") {
			String strP = "P";
			if (html.indexOf("<TEXTFORMAT") == 0) {
				strP = "FONT";
			}

			try {
				XmlPullParser parser = Xml.newPullParser();
				InputStream is = new ByteArrayInputStream(html.getBytes()); // 新建内存输入流转换xml文档
				int eventType = parser.getEventType();
				parser.setInput(is, "utf-8"); // 设置输入流并指明编码方式
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:

						if (parser.getName().equals(strP)) {
							// The event after the start tag is taken as the element's text.
							eventType = parser.next();
							String strText = parser.getText();
							// The separator goes only between pieces, never before the first one.
							if (strMesage.equals("")) {
								strMesage += strText;
							} else {
								strMesage += "#￥%@" + strText;
							}
						}

						break;
					default:
						break;
					}
					eventType = parser.next(); // 在处理下一个标签
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return strMesage;
	}

	private static String convertUrlToAssetsPath(String sOldUrl) {
		// Maps an image URL to a path under the assets: a URL containing ".png" anywhere goes
		// under "face/", any other under "gif/" with ".swf" swapped for ".gif". A query string is
		// then cut off, so "img/a.swf?x=1" becomes "gif/a.gif".
		String sUrlPath = "";
		if (sOldUrl.indexOf(".png") >= 0) {
			sUrlPath = "face/" + getImageName(sOldUrl);
		} else {
			sUrlPath = ("gif/" + getImageName(sOldUrl));
			sUrlPath = sUrlPath.replace(".swf", ".gif");
		}

		// Cutting after the prefix is added still works because neither prefix contains a question
		// mark.
		int iCutPos = sUrlPath.indexOf("?");
		if (iCutPos >= 0) {
			sUrlPath = sUrlPath.substring(0, iCutPos);
		}

		System.out.println("sUrlPath " + sUrlPath);

		return sUrlPath;
	}

	private static String getImageName(String sUrl) {
		// Returns the text after the last slash; with no slash lastIndexOf gives -1, so the whole
		// string comes back.
		return sUrl.substring(sUrl.lastIndexOf("/") + 1);
	}

	public static String GetContentByHtml1(String html) {
		// Takes the text between the first "<p>" and the first "</p>", strips span tags, removes
		// line breaks, trims, unescapes angle brackets and drops a fixed 20 by 20 size attribute
		// string. The input must contain "</p>" after the opening tag, or substring throws.
		String strMesage = "";

		if (html != null && html.trim() != "") {
			// Adding 3 skips the three characters of "<p>" itself.
			int iBeginPos = html.indexOf("<p>") + 3;
			int iEndPos = html.indexOf("</p>");

			strMesage = html.substring(iBeginPos, iEndPos);
			strMesage = strMesage.replaceAll(
					"<span( color=\"#.{6}\")?( fontSize=\"[0-9]{1,2}\")?>", "");
			strMesage = strMesage.replace("</span>", "");
			strMesage = strMesage.replaceAll("\r|\n", "");
			strMesage = strMesage.trim();
			// Unescaping comes after span removal, so escaped brackets in the text are never taken
			// for span tags.
			strMesage = strMesage.replace("&lt;", "<");
			strMesage = strMesage.replace("&gt;", ">");
			strMesage = strMesage.replace(" height=\"20\" width=\"20\"", "");
		}
		return strMesage;

	}

	public static boolean isEmpty(String sVal) {
		if (sVal == null)
			return true;
		if (sVal.trim() == "")
			return true;

		return false;
	}

	/*
	 * 压缩数据
	 */
	public static byte[] compress(byte[] input) {
		// Give the compressor the data to compress
		Deflater compresser = new Deflater();
		// finish() tells the Deflater that all input is supplied; until it is called finished()
		// cannot become true and the loop below would not end.
		compresser.reset();
		compresser.setInput(input);
		compresser.finish();
		// Create an expandable byte array to hold the compressed data.
		// You cannot use an array that's the same size as the orginal because
		// there is no guarantee that the compressed data will be smaller than
		// the uncompressed data.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
		byte[] output;
		try {
			// Compress the data
			byte[] buf = new byte[1024];
			// Deflates in 1024-byte chunks, each call writing count bytes, and stops once all
			// input and the stream trailer have been produced.
			while (!compresser.finished()) {
				int count = compresser.deflate(buf);
				bos.write(buf, 0, count);
			}
			output = bos.toByteArray();
		} catch (Exception e) {
			// On any failure the caller gets the uncompressed input back under the same return
			// type.
			output = input;
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// End the compressor
		compresser.end();

		// The result is a zlib-format stream, which is what decompress and decompress1 read with
		// their default Inflaters.
		return output;
	}

	/*
	 * 解压数据
	 */
	public static byte[] decompress(byte[] data) {
		// Reverses compress by inflating the whole zlib stream into a growing buffer whose first
		// capacity is the compressed length.
		byte[] output;

		Inflater decompresser = new Inflater();
		decompresser.reset();

		// Give the decompressor the data to decompress
		decompresser.setInput(data);

		// Create an expandable byte array to hold the decompressed data
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);

		try {
			// Decompress the data
			byte[] buf = new byte[1024];
			// Inflates 1024 bytes at a time until the Inflater reports the end of the compressed
			// stream.
			while (!decompresser.finished()) {
				int count = decompresser.inflate(buf);
				bos.write(buf, 0, count);
			}

			output = bos.toByteArray();
		} catch (Exception e) {
			// A DataFormatException or other failure hands back the original bytes unchanged.
			output = data;
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// End the decompressor
		decompresser.end();

		return output;
	}

	/*
	 * Base64编码
	 */
	public static String Base64encode(String strInfo) {
		// Encodes the string's bytes in the platform default charset; the DEFAULT flag makes
		// Android insert a line break every 76 output characters and after the last line.
		return new String(Base64.encode(strInfo.getBytes(), Base64.DEFAULT));
	}

	/*
	 * Base64解码
	 */
	public static String Base64decode(String strInfo) {
		// Decodes Base64 and builds a string with the platform default charset; DEFAULT decoding
		// skips the line breaks that Base64encode adds.
		return new String(Base64.decode(strInfo.getBytes(), Base64.DEFAULT));
	}

	/*
	 * Base64解码
	 */
	public static byte[] Base64decode1(String strInfo) {
		// Same decoding as Base64decode but keeps the raw bytes, which Decrypt needs before
		// shifting them.
		return Base64.decode(strInfo.getBytes(), Base64.DEFAULT);
	}

	/*
	 * 将字节码流转成切应类型
	 */
	public static Object toObject(byte[] bytes) {
		// Reads one object with Java serialization from the byte array; an I/O error or an unknown
		// class is printed and null is returned.
		Object obj = null;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(bis);
			obj = ois.readObject();
			ois.close();
			bis.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
		return obj;
	}

	/*
	 * 解压数据
	 */
	public static byte[] decompress1(byte[] data) {
		// Inflates through an InflaterInputStream in chunks the size of the compressed input until
		// read returns -1. An IOException, such as from corrupt data, is printed and whatever was
		// inflated before it is returned, so the result can be partial.
		InputStream input = new ByteArrayInputStream(data);
		Inflater inflater = new Inflater();
		InflaterInputStream iis = new InflaterInputStream(input, inflater);

		int contentLength = data.length;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[contentLength];

		int receivedLength = 0;
		try {
			while (-1 != (receivedLength = iis.read(buffer))) {
				bos.write(buffer, 0, receivedLength);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	/**
	 * 执行http(s) Get请求
	 */
	public static String executeHttpGet(String urlstr, int iNum) {
		// Fetches the URL up to 10 times and stops at the first non-empty body that does not
		// contain "html"; bodies that do are logged as errors and retried, null bodies are logged
		// as notices. Lines of the body are joined without line breaks. When iNum is not 0, the
		// final body goes through Decrypt with iNum as the shift.
		String result = null;
		for (int i = 0; i < 10; i++) {
			// Reset at the start of each round so a failed attempt cannot carry over an earlier
			// body.
			result = null;
			HttpURLConnection connection = null;
			InputStreamReader in = null;
			try {
				URL url = new URL(urlstr);
				connection = (HttpURLConnection) url.openConnection();
				in = new InputStreamReader(connection.getInputStream());
				BufferedReader bufferedReader = new BufferedReader(in);
				StringBuffer strBuffer = new StringBuffer();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					strBuffer.append(line);
				}
				result = strBuffer.toString();
			} catch (Exception e) {
				result = null;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (result != null && result != "") {
				// A body containing "html" is taken as an error page rather than data, so the loop
				// tries again.
				if (result.indexOf("html") >= 0) {
					LogUtils.Log(LogUtils.LogType.error, LogUtils.EvvarelTag,
							"ToolsUtils[executeHttpGet]" + result);
				} else {
					break;
				}
			} else {
				LogUtils.Log(LogUtils.LogType.notice, LogUtils.EvvarelTag,
						"ToolsUtils[executeHttpGet]" + urlstr
								+ " get result is null");
			}
		}

		// After 10 rounds without a break the last body is still used, even one containing "html";
		// a null body stays null.
		if (result != null && result != "") {
			if (iNum != 0) {
				result = Decrypt(result, iNum);
			}
		} else {
			result = null;
		}

		return result;
	}

	/*
	 * 解密
	 */
	public static String Decrypt(String src, int iNum) {
		// Base64-decodes the text and subtracts iNum from every byte, wrapping within the signed
		// byte range, then builds a string with the platform default charset. For example with
		// iNum 3 a decoded byte of 74 becomes 71. An empty decoded array gives null.
		byte[] buffer = ToolsUtils.Base64decode1(src);
		byte[] byNew = new byte[buffer.length];
		if (buffer != null && buffer.length > 0) {
			int nIndex = 0;
			for (byte b : buffer) {
				byNew[nIndex] = (byte) (b - iNum);
				nIndex++;
			}
			String sTestNewInfo = new String(byNew);
			return sTestNewInfo;
		}
		return null;
	}

	/**
	 * 根据json数据解析流服务器ip与端口
	 * 
	 * @param proxyStr
	 *            json数据
	 * @return
	 */
	public static List<Map<String, String>> getProxyList(String proxyStr,
			int minIsp, int maxIsp) {
		// Parses the root JSON object and turns each "serverlist" entry into a map holding ip,
		// port, a fixed averageSpeed of "1000000" and, when present, isp. A root that is not a
		// JSON object, or any JSONException while reading entries, gives null rather than a
		// partial list.
		JSONTokener jsonParser = new JSONTokener(proxyStr);
		List<Map<String, String>> proxyList = new ArrayList<Map<String, String>>();
		JSONObject proxyObject;
		try {
			Object value = jsonParser.nextValue();
			if (!(value instanceof JSONObject))
				return null;
			proxyObject = (JSONObject) value;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		try {
			JSONArray objArray = proxyObject.getJSONArray("serverlist");
			for (int i = 0; i < objArray.length(); i++) {
				// A list element that is not a JSON object fails this cast with
				// ClassCastException, which is not caught here.
				JSONObject jobj = (JSONObject) objArray.get(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("ip", String.valueOf(jobj.get("ip")));
				map.put("port", String.valueOf(jobj.get("port")));
				map.put("averageSpeed", "1000000");

				// Entries without an isp are kept without any range check.
				if (jobj.has("isp")) {
					// A non-numeric isp throws NumberFormatException, which the JSONException
					// handler below does not catch, so it leaves this method.
					int iSp = Integer.parseInt(String.valueOf(jobj.get("isp")));

					// 只保留isp在(minIsp, maxIsp)区间内的服务器
					if (iSp <= minIsp || iSp >= maxIsp)
						continue;

					// Reached only for an isp strictly between the bounds: with minIsp 0 and
					// maxIsp 4, isp values 1 to 3 get here and 0 or 4 are skipped.
					map.put("isp", String.valueOf(jobj.get("isp")));
				}

				proxyList.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			proxyList = null;
		}
		return proxyList;
	}

	/**
	 * 根据json数据解析流服务器ip与端口
	 * 
	 * @param proxyStr
	 *            json数据
	 * @return
	 */
	public static List<Map<String, String>> getProxyList(String proxyStr) {
		// Same parsing as the filtering overload, but every entry is kept whatever its isp.
		JSONTokener jsonParser = new JSONTokener(proxyStr);
		List<Map<String, String>> proxyList = new ArrayList<Map<String, String>>();
		JSONObject proxyObject;
		try {
			Object value = jsonParser.nextValue();
			if (!(value instanceof JSONObject))
				return null;
			proxyObject = (JSONObject) value;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		try {
			JSONArray objArray = proxyObject.getJSONArray("serverlist");
			for (int i = 0; i < objArray.length(); i++) {
				JSONObject jobj = (JSONObject) objArray.get(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("ip", String.valueOf(jobj.get("ip")));
				map.put("port", String.valueOf(jobj.get("port")));
				map.put("averageSpeed", "1000000");

				if (jobj.has("isp")) {
					// isp必须为数字，否则抛出异常
					Integer.parseInt(String.valueOf(jobj.get("isp")));

					// The isp is stored in the text form it had in the JSON.
					map.put("isp", String.valueOf(jobj.get("isp")));
				}

				proxyList.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			proxyList = null;
		}
		return proxyList;
	}

	public static String GetMediaUrl(String strip, int iPort, String sMediaID,
			String socketID, String streamtype) {
		String strValue = ("rtmp://" + strip + ":" + iPort + "/mediaserver/"
				+ streamtype + socketID + " live=1 timeout=10");
		return strValue;
	}

	public static String GetMediaUrl(String strip, int iPort, String sMediaID,
			String socketID, String streamtype, String appname,
			String EvvarelName) {
		// Same layout with the scheme taken from EvvarelName and the app from appname, and a
		// timeout option of 5 instead of 10.
		String strValue = (EvvarelName + "://" + strip + ":" + iPort + "/"
				+ appname + "/" + streamtype + socketID + " live=1  timeout=5");
		return strValue;
	}

	/*
	 * 判断网络是当前否畅通
	 */
	public static boolean isNetworkAvailable(Context context) {
		// True only when a ConnectivityManager exists, an active network is present and that
		// network reports itself available; false in every other case.
		boolean bRet = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			if (cm.getActiveNetworkInfo() != null) {
				bRet = cm.getActiveNetworkInfo().isAvailable();
			}
		}
		return bRet;
	}

	public static int GetRangeRandom(int iStartNum, int iLength) {
		// Takes a random digit 0 to 9, reduces it modulo iLength and adds iStartNum + 1, so for
		// iLength up to 10 the result lies from iStartNum + 1 to iStartNum + iLength; start 0 and
		// length 3 give 1, 2 or 3. An iLength of 0 throws ArithmeticException.
		int iValue = (int) (Math.random() * 10) % iLength + iStartNum + 1;
		return iValue;
	}

	public static String GetSubString(String sMessage, int iLength) {
		// Cuts a string longer than iLength to its first iLength characters and appends "...", so
		// ("abcdef", 3) gives "abc..."; shorter strings and null come back unchanged.
		String sValue = sMessage;
		if (sMessage != null && sMessage != "") {
			if (sMessage.length() > iLength) {
				sValue = sMessage.substring(0, iLength) + "...";
			}
		}
		return sValue;

	}

	public static Map<Object, Object> Array2Map(ArrayList<Object> listOld) {
		// Maps each element to itself so the map works as a lookup set, with duplicate elements
		// collapsing to one key; a null or empty list gives null, not an empty map.
		Map<Object, Object> newMap = null;
		if (listOld == null || listOld.size() == 0) {
			return null;
		} else {
			newMap = new HashMap<Object, Object>();
			for (Object object : listOld) {
				newMap.put(object, object);
			}
		}

		return newMap;

	}

	public static void checkDirAndCreate(String sDir) {
		// mkdir creates only the last path level, so with a missing parent nothing is created and
		// the method still returns normally.
		File fl = new File(sDir);
		if (!fl.exists()) {
			fl.mkdir();
		}
	}

	/**
	 * 读取系统配置信息
	 * 
	 * @param urlstr
	 *            系统配置文件在assets中的路径
	 * @return 总是返回true
	 */
	public static boolean getSystemConfig(String urlstr, Context content) {
		// Opens the asset at urlstr and hands the stream to XMLUtils.PullXMLParseBySysConfig; any
		// failure is logged and printed, and true is returned either way, so the result carries no
		// error information.
		InputStream inputstream = null;
		try {
			inputstream = content.getAssets().open(urlstr);
			XMLUtils.PullXMLParseBySysConfig(inputstream);
		} catch (Exception e) {
			LogUtils.Log(LogUtils.LogType.error, LogUtils.EvvarelTag,
					"ToolsUtils[getSystemConfig]" + e.getMessage());
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 从网络读取系统配置信息
	 * 
	 * @param urlstr
	 *            系统配置网址
	 */
	public static void getNetResourcesForStream(String urlstr) throws Exception {
		// Feeds the HTTP response straight into the same XML parsing used for the asset file.
		// Unlike getSystemConfig, errors propagate to the caller, and the connection is
		// disconnected in all cases.
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlstr);
			connection = (HttpURLConnection) url.openConnection();
			XMLUtils.PullXMLParseBySysConfig(connection.getInputStream());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static boolean checkUserInfo(String checkUrl) {
		// Sends a GET and returns true only when the body parses as a JSON object whose "code"
		// field, turned into text, equals "0", so a numeric 0 qualifies too. A failed request, a
		// non-JSON body or a missing code all give false.
		boolean rslt = false;

		String result = null;

		HttpURLConnection connection = null;
		InputStreamReader in = null;
		try {
			URL url = new URL(checkUrl);
			connection = (HttpURLConnection) url.openConnection();
			in = new InputStreamReader(connection.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in);
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				strBuffer.append(line);
			}
			result = strBuffer.toString();
		} catch (Exception e) {
			result = null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (result == null) {
			return rslt;
		}

		try {
			String retStr = String.valueOf(new JSONObject(result).get("code"));

			if (String.valueOf(retStr).equals("0")) {
				rslt = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rslt;

	}

	/**
	 * 获取com.widget包的版本名称
	 * 
	 * @param context
	 *            上下文
	 * @return 版本名称
	 */
	public static String getAppVersionName(Context context) {
		// Looks up the installed package "com.widget", which need not be the calling app, and
		// returns its versionName; when that package is not installed the empty string is
		// returned.
		String versionName = "";
		PackageManager packageManager = context.getPackageManager();

		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					"com.widget", 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	// 格式化回放的数据包
	public static HashMap<String, ArrayList<PlayBackDataVo>> formatPlayBackData(
			ArrayList<Object> listDataObject) {
		// Turns the raw playback list into a map keyed by each element's time as text. Each
		// element is a map with "time" and "data"; negative times and data that is not a non-empty
		// list are skipped, and each data entry with a "type" becomes a PlayBackDataVo through
		// formatOperationVo. Entries whose operation maps to null are dropped, yet a time whose
		// entries are all dropped still gets an empty list. A later element with the same time
		// replaces the earlier list.
		HashMap<String, ArrayList<PlayBackDataVo>> dataDic = new HashMap<String, ArrayList<PlayBackDataVo>>();

		System.out.println("size:" + listDataObject.size());
		for (int i = 0; i < listDataObject.size(); i++) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> dataObj = (HashMap<String, Object>) listDataObject
					.get(i);

			System.out.println(" --- time:" + dataObj.get("time"));
			// The time must parse as an int here and as a long below, or NumberFormatException
			// leaves the method.
			if (Integer.parseInt(String.valueOf(dataObj.get("time"))) >= 0) {
				Object temObject = dataObj.get("data");
				if (temObject != null && temObject instanceof ArrayList) {
					@SuppressWarnings("unchecked")
					ArrayList<Object> temDataArray = (ArrayList<Object>) temObject;
					if (temDataArray.size() > 0) {
						ArrayList<PlayBackDataVo> dataArray = new ArrayList<PlayBackDataVo>();

						for (int j = 0; j < temDataArray.size(); j++) {
							@SuppressWarnings("unchecked")
							HashMap<String, Object> tempDataObj = (HashMap<String, Object>) temDataArray
									.get(j);
							if (tempDataObj != null) {

								PlayBackDataVo playBackDataObj = new PlayBackDataVo();

								if (tempDataObj.containsKey("type")
										&& tempDataObj.get("type") != null) {
									playBackDataObj.setDataType(Integer
											.parseInt(String.valueOf(tempDataObj
													.get("type"))));

									// The element's time is passed down so page-show operations
									// can be recorded against it.
									playBackDataObj.setDataObj(formatOperationVo(
											playBackDataObj.getDataType(),
											tempDataObj.get("operation"), Long
													.parseLong(String
															.valueOf(dataObj
																	.get("time")))));
									if (playBackDataObj.getDataObj() != null) {
										dataArray.add(playBackDataObj);
									}
								}

							}
						}
						dataDic.put(String.valueOf(dataObj.get("time")),
								dataArray);

					}

				}
			}
		}
		return dataDic;
	}

	// 格式化回放数据
	public static OperationVo formatOperationVo(int dataType, Object object,
			long dataTime) {
		// Builds the operation object for one playback entry by type: 1 shows a page, 2 changes
		// shapes on a page, 3, 4 and 8 play a stream, 5 carries laser-pen info and 9 clears
		// shapes. Any other type yields null, which formatPlayBackData drops. The operation must
		// be a Map or the cast throws.
		OperationVo operationObj = null;
		@SuppressWarnings("unchecked")
		Map<String, Object> operObj = (Map<String, Object>) object;
		switch (dataType) {
		case 1:
			ShowPageOperationVo showPageOperationObj = new ShowPageOperationVo();
			// A missing key becomes the text "null" through String.valueOf rather than a null
			// value.
			showPageOperationObj.setPageID(String.valueOf(operObj.get("pageId")));
			operationObj = showPageOperationObj;

			// Records in the shared PlayBackPageTimeMap that this page was shown at dataTime;
			// getNeedLoadshapePageIdByRangeTime later asks it for the page shown before a given
			// time.
			PlayBackPageTimeMap.formatePageTimeData(dataTime,
					showPageOperationObj.getPageID());

			break;
		case 2:
			ShapesChangeOperationVo shapesChangeOperationObj = new ShapesChangeOperationVo();
			shapesChangeOperationObj.setShapesObj(operObj.get("ShapeData"));
			shapesChangeOperationObj.setPageID(String.valueOf(operObj
					.get("pageId")));
			operationObj = shapesChangeOperationObj;
			break;
		case 8:
		case 3:
		case 4:
			PlayStreamOperationVo playStreamOperationObj = new PlayStreamOperationVo();
			playStreamOperationObj.setStreamName(String.valueOf(operObj
					.get("streamName")));
			playStreamOperationObj.setStreamStartTime(String.valueOf(operObj
					.get("streamStartTime")));
			playStreamOperationObj.setStreamTotalTime(String.valueOf(operObj
					.get("streamTotalTime")));
			playStreamOperationObj.setPlayBeginTime(String.valueOf(operObj
					.get("playBeginTime")));
			playStreamOperationObj.setPlayTotalTime(String.valueOf(operObj
					.get("playTotalTime")));

			// userType must be numeric; an absent key becomes "null" and throws
			// NumberFormatException.
			playStreamOperationObj.setUserType(Integer.parseInt(String
					.valueOf(operObj.get("userType"))));

			playStreamOperationObj.setUserId(String.valueOf(operObj
					.get("userId")));

			playStreamOperationObj.setUserName(String.valueOf(operObj
					.get("userName")));
			// width and height are set only when their keys are present.
			if (operObj.containsKey("width")) {
				playStreamOperationObj.setWidth(Double.parseDouble(String
						.valueOf(operObj.get("width"))));
			}
			if (operObj.containsKey("height")) {
				playStreamOperationObj.setHeight(Double.parseDouble(String
						.valueOf(operObj.get("height"))));
			}

			// A stream entry with userType 0 is discarded by leaving the result null.
			if (playStreamOperationObj.getUserType() != 0) {
				operationObj = playStreamOperationObj;

			}

			break;
		case 5:
			LaserPenOperationVo laserPenObj = new LaserPenOperationVo();
			laserPenObj.setLaserPenInfo(operObj.get("info"));
			operationObj = laserPenObj;
			break;
		case 9:
			ClearShapesVo clearShapesObj = new ClearShapesVo();
			clearShapesObj.setClearShpaesObj(operObj.get("ClearShapeObj"));
			operationObj = clearShapesObj;
			break;
		default:
			break;
		}

		return operationObj;
	}

	/**
	 * 通过指定时间与起始时间推算分钟 秒钟 获取视频回放的实际时间
	 * 
	 * @param tempParam
	 *            起始时间
	 * @param seconds
	 *            需要增加的秒数
	 * @return 返回文本
	 */
	public static String getTimeByStartTimeAndSeconds(String tempParam,
			long seconds) {
		// Adds seconds to the clock part of a "date time" string and returns HH:mm:ss. For example
		// a clock part of 10:59:30 plus 45 seconds gives 75 seconds: seconds 75 % 60 = 15, minutes
		// (1 + 59) % 60 = 0, hours 10 + 1 = 11, so "11:00:15". Hours are not wrapped at 24, and
		// the date part is ignored.
		String startTime = tempParam;
		if (startTime == null) {
			// A null start falls back to a fixed timestamp whose clock part is midnight.
			startTime = "2015-08-25 00:00:00";
		}
		// The input must contain a space before the clock part, or index 1 does not exist and the
		// split throws.
		String[] startTimeTemp = startTime.split(" ")[1].split(":");
		int newStartSeconds = 0;
		int newStartMinute = 0;
		int newStartHours = 0;
		// A clock part without exactly three fields leaves every value at 0, giving "00:00:00".
		if (startTimeTemp.length == 3) {
			float startHours = Float.parseFloat(startTimeTemp[0]);
			float startMinute = Float.parseFloat(startTimeTemp[1]);
			float startSeconds = Float.parseFloat(startTimeTemp[2]);
			newStartSeconds = (int) ((seconds + startSeconds) % 60);
			newStartMinute = (int) ((Math.floor((seconds + startSeconds) / 60) + startMinute) % 60);
			newStartHours = (int) (Math
					.floor((Math.floor((seconds + startSeconds) / 60) + startMinute) / 60)
					+ startHours);
		}
		// Each field is padded to two digits; hours of 100 or more print with three.
		String hoursStr = newStartHours + "";
		if (hoursStr.length() == 1) {
			hoursStr = "0" + hoursStr;
		}
		String minuteStr = newStartMinute + "";
		if (minuteStr.length() == 1) {
			minuteStr = "0" + minuteStr;
		}
		String secondsStr = newStartSeconds + "";
		if (secondsStr.length() == 1) {
			secondsStr = "0" + secondsStr;
		}

		return hoursStr + ":" + minuteStr + ":" + secondsStr;
	}

	/**
	 * 获取扩展字段里的相应位置的值
	 * 
	 * @param exStr
	 *            字符串
	 * @param i
	 *            位置索引值，从0开始
	 * @return 指定的值，如果为空，取默认值
	 */
	public static String getExStrParames(String exStr, int i) {
		// Splits on '|' and returns field i, counting from 0; an index out of range is logged and
		// yields the empty string. Java's split drops trailing empty fields, so for "a|b||" index
		// 2 is already out of range.
		String sResult = "";

		String DataAry[] = exStr.split("\\|");
		if (i >= 0 && i < DataAry.length) {
			sResult = DataAry[i];
		} else {
			LogUtils.Log(LogUtils.LogType.error, LogUtils.MainTag,
					"ToolsUtils[getExStrParames] exStr Error:" + exStr);
		}
		return sResult;

	}

	/**
	 * 解码课程ID
	 * 
	 * @param classIdStr
	 *            课程加密ID
	 * @param keyLength
	 *            标识标记的ID长度
	 * @param randomLength
	 *            随机码长度
	 * @return 正式课程ID
	 */
	public static String decodingClassId(String classIdStr, int keyLength,
			int randomLength) {
		// Strips the first character and the last three, Base64-decodes the rest, drops
		// randomLength leading and keyLength trailing characters, reads what remains as
		// hexadecimal and divides by 16. If the decoded text were four random characters, then
		// "1F0", then six key characters, the middle "1F0" is 496 and the result is "31". Null,
		// blank or under-10-character input comes back as given.
		if (classIdStr == null || classIdStr.trim().equals("")
				|| classIdStr.length() < 10)
			return classIdStr;

		byte[] temp = org.apache.mina.util.Base64.decodeBase64(classIdStr.substring(1,
				classIdStr.length() - 3).getBytes());
		String classIdStrDecoding = new String(temp);

		classIdStrDecoding = classIdStrDecoding.substring(randomLength,
				classIdStrDecoding.length() - keyLength);

		// Integer division drops the remainder, so "1FF" (511) also yields 31; non-hex text throws
		// NumberFormatException.
		int decodingClassId = Integer.parseInt(classIdStrDecoding, 16) / 16;

		classIdStr = String.valueOf(decodingClassId);
		return classIdStr;
	}

	/**
	 * 解码课程ID，应用程序的默认应用 用户标识ID长度为6 随机码长度为4
	 * 
	 * @param classIdStr
	 *            课程加密ID
	 * @return 正式课程ID
	 */
	public static String decodingClassId(String classIdStr) {
		int keyLength = 6;
		int randomLength = 4;
		return decodingClassId(classIdStr, keyLength, randomLength);
	}

	/**
	 * 判断很应用程序是否是后台
	 * 
	 * @param context
	 *            上下文
	 * @return 是否后台
	 */
	@SuppressWarnings("deprecation")
	public static boolean isBackground(Context context) {
		// Scans running processes for the one named like this app's package and returns true only
		// when its importance equals IMPORTANCE_BACKGROUND; any other level, no match, or an
		// exception during the scan gives false.
		boolean isBackground = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am
				.getRunningAppProcesses();
		try {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(context.getPackageName())) {
					if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
						isBackground = true;
					}
					// The scan stops at the first process with a matching name.
					break;
				}
			}
		} catch (Exception e) {
			isBackground = false;
		}

		return isBackground;
	}

	/**
	 * 截取字符串，超出长度时追加省略号
	 * 
	 * @param str
	 *            输入文本
	 * @param beginPos
	 *            起始位置
	 * @param endPos
	 *            结束位置
	 * @return 截取字符串
	 */
	public static String getStringbyRange(String str, int beginPos, int endPos) {
		// Returns str.substring(beginPos, endPos) plus "..." only when str is longer than endPos;
		// otherwise the whole string is returned and beginPos is ignored. So ("abcdefgh", 2, 5)
		// gives "cde..." while ("abc", 1, 5) gives "abc". Null or empty input gives "".
		String strValue = "";
		if (str == null || str.length() == 0)
			strValue = "";
		else {
			if (str.length() > endPos) {
				strValue = str.substring(beginPos, endPos) + "...";
			} else {
				strValue = str;
			}
		}
		return strValue;
	}

	/**
	 * 根据文本内容估算显示高度
	 * 
	 * @param msg
	 *            文本消息
	 * @param maxWidth
	 *            最大宽度
	 * @param oneEnWidth
	 *            一个英文字母宽度
	 * @param oneChWidth
	 *            一个中文字母宽度
	 * @param oneLineHeight
	 *            一行文本的高度
	 * @return 文本的高度
	 */
	public static int getHeightFromText(String msg, int maxWidth,
			int oneEnWidth, int oneChWidth, int oneLineHeight) {
		// Estimates height as 15 plus one line height per text line, plus extra lines for each
		// line wider than maxWidth. Width counts ASCII letters and digits at oneEnWidth and every
		// other character at oneChWidth; with line height 20 and two short lines the result is 15
		// + 2 * 20 = 55.
		int allHeight = 0;
		if (StringUtils.isEmpty(msg)) {
			allHeight = 0;
		} else {
			// 先找出回车所在位置确定基础高度
			String[] temp = msg.split("\n");
			allHeight = 15;
			// split drops a trailing empty line, so a message ending in "\n" gets one more line
			// height just below.
			allHeight = allHeight + temp.length * oneLineHeight; // 基础方法高度
			if (msg.endsWith("\n")) {
				allHeight = allHeight + oneLineHeight;
			}

			for (String stemp : temp) {
				if (!StringUtils.isEmpty(stemp)) {
					int widthT1 = getLetterNumber(stemp);
					int widthT2 = widthT1 * oneEnWidth
							+ (stemp.length() - widthT1) * oneChWidth;

					if (widthT2 > maxWidth) {
						// 超出宽度的行按整数倍增加行高
						int iTemp = (int) Math.ceil(widthT2 / maxWidth * 1.0);
						allHeight = allHeight + iTemp * oneLineHeight;
					}
				}
			}
		}

		return allHeight;
	}

	/**
	 * 获取文本中字母数字的个数
	 * 
	 * @param text
	 *            输入文本
	 * @return 字母数字的数量
	 */
	public static int getLetterNumber(String text) {
		// Counts only ASCII digits and Latin letters; accented letters, CJK characters, spaces and
		// punctuation are not counted.
		int szCount = 0;
		char[] texts = text.toCharArray();
		for (int i = 0; i < texts.length; i++) {
			char c = text.charAt(i);
			if (c >= '0' && c <= '9') {
				szCount++;
			} else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				szCount++;
			}
		}
		return szCount;
	}

	/**
	 * 合并2个回放数据
	 * 
	 * @param map1
	 *            数据一
	 * @param map2
	 *            数据二
	 * @return 合并后的数据
	 */
	public static HashMap<String, ArrayList<PlayBackDataVo>> mergeMap(
			HashMap<String, ArrayList<PlayBackDataVo>> map1,
			HashMap<String, ArrayList<PlayBackDataVo>> map2) {
		// Merges map2 into map1 in place and returns map1 itself. For a shared time key the
		// entries of map2 are appended to map1's existing list; for a new key map1 takes map2's
		// list object without copying, so later changes through either map are seen by both.
		Iterator iter = map2.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			ArrayList<PlayBackDataVo> dataArray2 = map2.get(key);
			if (map1.containsKey(key)) {
				ArrayList<PlayBackDataVo> dataArray1 = map1.get(key);
				for (PlayBackDataVo playBackDataVo : dataArray2) {
					dataArray1.add(playBackDataVo);
				}
				// The same list is put back under the same key, so the mapping stays as it was.
				map1.put(String.valueOf(key), dataArray1);
			} else {
				map1.put(String.valueOf(key), dataArray2);
			}
		}

		return map1;
	}

	/**
	 * 获取起止时间段内需要加载的图片数据
	 * 
	 * @param loadShapePageMap
	 *            已经加载的数据
	 * @param playBackDicData
	 *            回放数据数据
	 * @param shapePageIndexDict
	 *            所有图片的数据
	 * @param startTime
	 *            起始时间
	 * @param endTime
	 *            终止时间
	 * @return 需要加载的数据
	 */
	public static HashMap<String, String> getNeedLoadshapePageIdByRangeTime(
			HashMap<String, String> loadShapePageMap,
			HashMap<String, ArrayList<PlayBackDataVo>> playBackDicData,
			Map<Object, Object> shapePageIndexDict, long startTime, long endTime) {

		// Picks the page IDs whose shapes must be loaded for the window startTime to endTime,
		// skipping pages already in loadShapePageMap and pages absent from shapePageIndexDict;
		// each result maps a page ID to itself.
		HashMap<String, String> shapeMap = new HashMap<String, String>();

		if (startTime == 0) // 回放开始捕获回放数据时，预加载第一个包
		{

			if (playBackDicData.containsKey("0")) {
				ArrayList<PlayBackDataVo> dataArray = playBackDicData.get("0");
				String lastPageId = null;
				// Only the last page-show entry in the time-0 bucket is kept, since lastPageId is
				// overwritten on each one.
				for (PlayBackDataVo playBackDataVo : dataArray) {
					if (playBackDataVo == null)
						continue;

					if (playBackDataVo.getDataType() == 1) {
						// A type-1 entry holds a ShowPageOperationVo, as built by
						// formatOperationVo.
						ShowPageOperationVo showPageOperationVo = (ShowPageOperationVo) playBackDataVo
								.getDataObj();
						lastPageId = showPageOperationVo.getPageID();
					}
				}

				if (lastPageId != null && loadShapePageMap != null
						&& !loadShapePageMap.containsKey(lastPageId)
						&& shapePageIndexDict.containsKey(lastPageId)) {
					shapeMap.put(lastPageId, lastPageId);
				}
			}

			// Time 0 is handled now, so the later checks and the scan start at second 1.
			startTime = 1;
		}

		// Also queues the page in effect at startTime, so a seek into the middle of a page still
		// loads that page's shapes.
		String pageId = PlayBackPageTimeMap.getPrePageId(String
				.valueOf(startTime));

		if (!shapeMap.containsKey(pageId) && shapePageIndexDict.containsKey(pageId)) {
			if (!loadShapePageMap.containsKey(pageId)) {
				shapeMap.put(pageId, pageId);
			}
		}

		// A window of one second or less returns after the start checks without scanning.
		if (startTime >= endTime)
			return shapeMap;

		// Scans every whole second inclusively, looking each up by its decimal text; startTime 5
		// and endTime 8 check keys "5" to "8".
		for (long i = startTime; i <= endTime; i++) {
			String time = i + "";
			if (playBackDicData.containsKey(time)) {
				ArrayList<PlayBackDataVo> dataArray = playBackDicData.get(time);
				for (PlayBackDataVo playBackDataVo : dataArray) {
					if (playBackDataVo == null)
						continue;

					if (playBackDataVo.getDataType() == 1) {
						ShowPageOperationVo showPageOperationVo = (ShowPageOperationVo) playBackDataVo
								.getDataObj();
						if (loadShapePageMap != null
								&& !loadShapePageMap
										.containsKey(showPageOperationVo
												.getPageID())
								&& shapePageIndexDict.containsKey(showPageOperationVo
										.getPageID())) {
							shapeMap.put(showPageOperationVo.getPageID(),
									showPageOperationVo.getPageID());
						}
					}
				}
			}
		}
		return shapeMap;
	}

	/**
	 * 获取需要加载的图片ID并返回map
	 * 
	 * @param loadShapePageMap
	 *            已经加载过图片的map
	 * @param playBackDicData
	 *            回放数据
	 * @param startTime
	 *            起始时间
	 * @param endTime
	 *            终止时间
	 * @return 返回需要加载图片的map
	 */
	public static HashMap<String, String> getNeedLoadshapePageIdByRangeTime1(
			HashMap<String, String> loadShapePageMap,
			HashMap<String, ArrayList<PlayBackDataVo>> playBackDicData,
			long startTime, long endTime) {
		// Same selection without the shape index filter and without the page in effect at
		// startTime: every page shown in the window and missing from loadShapePageMap is returned.
		// A null playback map gives null.
		if (playBackDicData == null)
			return null;

		HashMap<String, String> shapeMap = new HashMap<String, String>();

		if (startTime == 0) // 回放开始捕获回放数据时，预加载第一个包
		{

			if (playBackDicData.containsKey("0")) {
				ArrayList<PlayBackDataVo> dataArray = playBackDicData.get("0");
				String lastPageId = null;
				for (PlayBackDataVo playBackDataVo : dataArray) {
					if (playBackDataVo == null)
						continue;

					if (playBackDataVo.getDataType() == 1) {
						ShowPageOperationVo showPageOperationVo = (ShowPageOperationVo) playBackDataVo
								.getDataObj();
						lastPageId = showPageOperationVo.getPageID();
					}
				}

				if (lastPageId != null && loadShapePageMap != null
						&& !loadShapePageMap.containsKey(lastPageId)) {
					shapeMap.put(lastPageId, lastPageId);
				}
			}

			// Time 0 is handled now, so the scan below starts at second 1.
			startTime = 1;
		}

		// A window of one second or less returns without scanning.
		if (startTime >= endTime)
			return shapeMap;

		for (long i = startTime; i <= endTime; i++) {
			String time = i + "";
			if (playBackDicData.containsKey(time)) {
				ArrayList<PlayBackDataVo> dataArray = playBackDicData.get(time);
				for (PlayBackDataVo playBackDataVo : dataArray) {
					if (playBackDataVo == null)
						continue;

					if (playBackDataVo.getDataType() == 1) {
						ShowPageOperationVo showPageOperationVo = (ShowPageOperationVo) playBackDataVo
								.getDataObj();
						if (loadShapePageMap != null
								&& !loadShapePageMap
										.containsKey(showPageOperationVo
												.getPageID())) {
							shapeMap.put(showPageOperationVo.getPageID(),
									showPageOperationVo.getPageID());
						}
					}
				}
			}
		}
		return shapeMap;
	}

	/**
	 * 合并2个已加载好的图片
	 * 
	 * @param map1
	 *            图片一
	 * @param map2
	 *            图片二
	 * @return 合并后
	 */
	public static HashMap<String, String> mergeLoadShapeMap(
			HashMap<String, String> map1, HashMap<String, String> map2) {
		// Adds each key of map2 that map1 lacks to map1 as a key mapping to itself, changing map1
		// in place and returning it; map2's values are ignored.
		Iterator iter = map2.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			if (!map1.containsKey(String.valueOf(key))) {
				map1.put((String) key, (String) key);
			}
		}

		return map1;
	}

	/**
	 * 从map1中移除map2里已有的图片ID
	 * 
	 * @param map1
	 *            图片一ID
	 * @param map2
	 *            图片二ID
	 * @return 移除后的图片ID
	 */
	public static HashMap<String, String> recoveryLoadShapeMap(
			HashMap<String, String> map1, HashMap<String, String> map2) {
		// Removes from map1 every key found in map2, changing map1 in place; a null map on either
		// side returns map1 untouched.
		if (map2 == null || map1 == null)
			return map1;

		Iterator iter = map2.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			if (map1.containsKey(key)) {
				map1.remove(key);

			}
		}

		return map1;
	}

	/**
	 * 通过绘画的面积来确定临时笔的大小
	 * 
	 * @param siz
	 *            面积
	 * @return 缩放大小
	 */
	public static float getScaleBySize(float siz) {
		// Sizes of 10 or less give 0.7, exactly 20 gives 0.82, and everything else, such as 15 or
		// 30, gives 0.85.
		float scale = 0.85f;
		if (siz <= 10) {
			scale = 0.7f;
		} else if (siz == 20) {
			scale = 0.82f;
		}

		return scale;
	}

	/**
	 * 复制集合
	 * 
	 * @param value
	 *            输入集合
	 * @return 复制出来的集合
	 */
	public static Object[] copyObjectArray(Object[] value) {
		// Shallow copy: a new array of the same length holding the same element references; null
		// gives null.
		Object[] retObjArray = null;
		if (value != null) {
			retObjArray = new Object[value.length];
			int i = 0;
			for (Object object : value) {
				retObjArray[i] = object;
				i++;
			}
		}

		return retObjArray;
	}

	/**
	 * 改变播放状态
	 * 
	 * @param status
	 *            状态
	 */
	public synchronized static void changePlayStatus(int status) {
		// Synchronized on the ToolsUtils class, so concurrent callers set the shared status one at
		// a time.
		BaseClassParams.play_status = status;
		System.out.println("media status:" + status);
	}

	/**
	 * 通过线路索引获取线路名称
	 * 
	 * @param context
	 *            上下文
	 * @param index
	 *            线路号
	 * @return
	 */
	public static String getLineName(Context context, int index) {
		// Indexes 0 to 8 map to the strings line1 to line9; any other index keeps this line1
		// starting value.
		String line = KooData.getString(context, R.string.line1);
		switch (index) {
		case 0:
			line = KooData.getString(context, R.string.line1);
			break;
		case 1:
			line = KooData.getString(context, R.string.line2);
			break;
		case 2:
			line = KooData.getString(context, R.string.line3);
			break;
		case 3:
			line = KooData.getString(context, R.string.line4);
			break;
		case 4:
			line = KooData.getString(context, R.string.line5);
			break;
		case 5:
			line = KooData.getString(context, R.string.line6);
			break;
		case 6:
			line = KooData.getString(context, R.string.line7);
			break;
		case 7:
			line = KooData.getString(context, R.string.line8);
			break;
		case 8:
			line = KooData.getString(context, R.string.line9);
			break;
		default:
			break;
		}
		return line;
	}

	/**
	 * 获取测试数据
	 * 
	 * @return json格式数据
	 */
	public static String getTestMediaUrl() {
		// Fixed sample in the shape getProxyList reads: a "serverlist" array of 18 servers, each
		// with id, ip, isp and port.
		String testStr = "{\"count\":18,\"serverlist\":[{\"id\":1600,\"ip\":\"203.0.113.1\",\"isp\":3,\"port\":1935},{\"id\":1601,\"ip\":\"203.0.113.2\",\"isp\":3,\"port\":1935},{\"id\":50002,\"ip\":\"203.0.113.1\",\"isp\":2,\"port\":50002},{\"id\":50003,\"ip\":\"203.0.113.1\",\"isp\":3,\"port\":50003},{\"id\":50005,\"ip\":\"203.0.113.3\",\"isp\":1,\"port\":50005},{\"id\":50007,\"ip\":\"203.0.113.4\",\"isp\":1,\"port\":50007},{\"id\":50008,\"ip\":\"203.0.113.5\",\"isp\":0,\"port\":50008},{\"id\":60015,\"ip\":\"203.0.113.6\",\"isp\":3,\"port\":60015},{\"id\":60016,\"ip\":\"203.0.113.6\",\"isp\":3,\"port\":60016},{\"id\":61000,\"ip\":\"203.0.113.7\",\"isp\":3,\"port\":61000},{\"id\":61001,\"ip\":\"203.0.113.7\",\"isp\":2,\"port\":61001},{\"id\":61002,\"ip\":\"203.0.113.7\",\"isp\":2,\"port\":61002},{\"id\":61200,\"ip\":\"203.0.113.8\",\"isp\":3,\"port\":61200},{\"id\":61300,\"ip\":\"203.0.113.2\",\"isp\":3,\"port\":61300},{\"id\":0,\"ip\":\"streamdl.example\",\"isp\":5,\"port\":1939},{\"id\":0,\"ip\":\"stream.example\",\"isp\":4,\"port\":1936},{\"id\":0,\"ip\":\"streamdl.example\",\"isp\":6,\"port\":1944},{\"id\":0,\"ip\":\"streamdl.example\",\"isp\":7,\"port\":1944}]}";
		return testStr;
	}

	/**
	 * 重置真全屏操作(需要全屏后3秒钟方能再次调用)
	 */
	public synchronized static void setFullTrue() {
		// Raises the shared flag at once and clears it 3000 ms later through a Handler bound to
		// the calling thread's Looper, so this must run on a thread with a Looper, such as the
		// main thread. A second call within 3 seconds schedules another reset while the earlier
		// one still fires.
		BaseClassParams.isInvokeFullEvent = true;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				BaseClassParams.isInvokeFullEvent = false;
			}
		}, 3000);
	}

	/**
	 * 通过图片的宽高来判断是竖向还是横向
	 * 
	 * @param h
	 *            高
	 * @param w
	 *            宽
	 * @return 1为竖向，0为横向
	 */
	public static int getSizeTypeByWH(int h, int w) {
		// Height greater than width gives 1; a square or a wider image gives 0.
		return h > w ? 1 : 0;
	}
	
	/**
	 * 日志打印输出
	 * @param logInfo 日志内容
	 */
	public static void log(String logInfo) {
		System.out.println(logInfo);
	}
	
	
	
	
	/**
	 * 删除文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 是否删除成功
	 */
	public  static boolean deleteFile(String filePath) {
		// Deletes only a regular file; a directory or a missing path returns false without any
		// attempt.
		boolean flag = false;

		File file = new File(filePath);
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}

		return flag;
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param String
	 *            filePath 要删除的目录的文件路径
	 * @return 目录删除是否成功
	 */
	public  static boolean deleteDirectory(String filePath) {
		// Deletes the tree depth-first and stops at the first child that cannot be removed,
		// returning false while children removed before it stay deleted. The directory itself is
		// removed last, once it is empty.
		boolean flag = false;

		// 如果filePath不以文件分隔符结尾，自动添加文件分隔符
		if (!filePath.endsWith(File.separator)) {
			// The added separator does not change which path File resolves.
			filePath = filePath + File.separator;
		}

		File dirFile = new File(filePath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}

		flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				// 如果删除失败，则跳出
				if (!flag)
					break;
			} // 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				// 如果删除失败，则跳出
				if (!flag)
					break;
			}
		}

		// 如果删除失败，则返回
		if (!flag)
			return false;

		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 删除文件、目录（文件夹）以及目录下的文件
	 * 
	 * @param filePath
	 *            要删除的文件或目录的路径
	 * @return 删除文件或目录是否成功
	 */
	public static boolean DeleteFolder(String filePath) {
		// Dispatches on what the path is: missing gives false, a regular file goes to deleteFile,
		// anything else to deleteDirectory.
		File file = new File(filePath);
		// 判断是否存在
		if (!file.exists()) {
			return false;
		} else {
			// 判断是文件还是目录
			if (file.isFile()) {// 若为文件，删除文件
				return deleteFile(filePath);
			} else { // 否则为目录，删除目录
				return deleteDirectory(filePath);
			}
		}
	}
	
	
	/**
	 * 通过Url地址获取IP
	 * @param url Url地址，如127.0.0.1:8081
	 * @return ip地址，如127.0.0.1
	 */
	public  static String getIPByUrl(String url) {
		if(url == null || url.trim() == "" || url.indexOf(":") < 0) return null;
		
		String[] strArr = url.split(":");
		String ip = strArr[0];		
		return ip;
	}
	
	
	/**
	 * 通过Url地址获取Port
	 * @param url Url地址，如127.0.0.1:8081
	 * @return 端口号，如8081
	 */
	public  static int getPortByUrl(String url) {
		int port = 0;
		// Requires exactly one colon: "host:8081" gives 8081, while "a:b:c" or no colon gives 0. A
		// non-numeric port throws NumberFormatException.
		if(url == null || url.trim() == "" || url.indexOf(":") < 0) return 0;
		
		String[] strArr = url.split(":");
		if(strArr.length != 2) return 0;
		
		port = Integer.parseInt(strArr[1]);
		
		return port;
	}
	
	
	/**
	 * 格式化模块权限数据
	 * @param exparam 参数体
	 * @return 结果集
	 */
	public static Map<String, Integer> formatModulePermisionData(String exparam) {
		// Parses '|'-separated items of the form name_permission, so "chat_1|draw_0" gives chat
		// mapped to 1 and draw to 0. Items with no underscore are skipped, parts after the second
		// are ignored, a repeated name keeps its last value, and a non-numeric permission throws
		// NumberFormatException.
		if(exparam == null || exparam.trim() == "") return null;
		
		Map<String, Integer> modulePermisionData = new HashMap<String, Integer>();
		String[] moduleArray = exparam.split("\\|");
		
		if(moduleArray != null) {
			for(int i = 0; i < moduleArray.length; i++) {
				String[] modulePerArray = moduleArray[i].split("_");
				
				if(modulePerArray != null && modulePerArray.length >= 2) {
					String moduleStr = modulePerArray[0];
					int permission = Integer.parseInt(modulePerArray[1]);
					
					modulePermisionData.put(moduleStr, permission);
				}					
			}
		}
		
		
		return modulePermisionData;
	}
	
	
}
