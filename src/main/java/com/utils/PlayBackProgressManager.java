/*
 * Keeps the last playback position of each recorded class in memory, keyed by class id, and
 * mirrors that map to an XML file in the app's files directory. One shared instance comes from
 * getInstance. readXmlFromFile rebuilds the map from the file; storeProgress updates one entry and
 * rewrites the whole file through objectToXmlStr and saveXMLStr; getProgressByClassId answers from
 * memory only. Until readXmlFromFile or storeProgress has run, the map is null and every lookup
 * returns 0. cleanCache deletes the file but leaves the in-memory map as it is.
 */
package com.utils;

import android.util.Xml;

import com.ixleria.kaoyan.MyApp;
import com.renlania.BaseClass.BasePlayBlackClassParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 录播进度管理类
 * 存放各个课程的播放进度
 * 
 */
public class PlayBackProgressManager {
	/**
	 * Created lazily; getInstance is synchronized, so two threads making the first call still end
	 * up with one object.
	 */
	private static PlayBackProgressManager instance = null;
	/**
	 * Class id to playback position. It stays null until the first read or store, and
	 * getProgressByClassId treats null as empty.
	 */
	private Map<String, Long> progressMap = null;

	private final String ROOT_TAG = "playback";
	private final String CLASS_TAG = "class";
	private final String CLASSID_TAG = "classid";
	private final String PROGRESS_TAG = "progress";

	private PlayBackProgressManager() {
	}

	public synchronized static PlayBackProgressManager getInstance() {
		if (instance == null) {
			instance = new PlayBackProgressManager();
		}

		return instance;
	}

	/**
	 * Each call serializes every stored entry and overwrites the file, so after a successful write
	 * the file matches the whole map, not just the changed entry.
	 */
	public void storeProgress(String classId, long progress) {
		if (progressMap == null) {
			progressMap = new HashMap<String, Long>();
		}
		progressMap.put(classId, progress);
		saveProgressToFile(progressMap);
	}

	/**
	 * Returns 0 both for an unknown id and before anything has been loaded, so a stored 0 cannot
	 * be told apart from no record.
	 */
	public long getProgressByClassId(String classId) {
		if (progressMap != null) {
			if (progressMap.containsKey(classId)) {
				return progressMap.get(classId);
			}
		}
		return 0;
	}

	public void saveProgressToFile(Map<String, Long> progressMap) {
		String xmlStr = objectToXmlStr(progressMap);
		saveXMLStr(xmlStr);
	}

	public String objectToXmlStr(Map<String, Long> progressMap) {
		String result = null;

		// A null or empty map yields null, which saveXMLStr rejects, so an empty map never
		// overwrites the file.
		if (progressMap == null || progressMap.size() == 0) {
			return result;
		}

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", true);
			serializer.startTag("", ROOT_TAG);
			serializer.attribute("", "type", "list");
			// Each entry becomes a class element holding a classid element and then a progress
			// element, all inside the playback root. For example, id A with 1200 gives classid
			// text A and progress text 1200.
			for (Map.Entry<String, Long> entry : progressMap.entrySet()) {
				if (entry != null) {

					String classId = entry.getKey();
					Long time = entry.getValue();

					serializer.startTag("", CLASS_TAG);
					serializer.startTag("", CLASSID_TAG);
					serializer.text(classId);
					serializer.endTag("", CLASSID_TAG);
					serializer.startTag("", PROGRESS_TAG);
					serializer.text(time.toString());
					serializer.endTag("", PROGRESS_TAG);
					serializer.endTag("", CLASS_TAG);
				}
			}
			serializer.endTag("", ROOT_TAG);
			serializer.endDocument();

		} catch (Exception e) {
			return result;
		}
		result = writer.toString();
		return result;
	}

	// 保存xml字符串到本地文件
	public boolean saveXMLStr(String xml) {
		boolean bSucc = false;
		// Blank or null XML returns false without touching the file.
		if (xml != null && !xml.trim().isEmpty()) {
			OutputStream out;
			try {
				// FileOutputStream truncates any existing file, so only the latest snapshot is
				// kept. If the file cannot be opened, the FileNotFoundException is swallowed and
				// the method returns false.
				out = new FileOutputStream(getFilePath());
				OutputStreamWriter outw = new OutputStreamWriter(out);
				try {
					outw.write(xml);
					// Closing the writer flushes its buffered text; bSucc becomes true only after
					// the write and both closes succeed.
					outw.close();
					out.close();
					bSucc = true;
				} catch (IOException e) {
					e.printStackTrace();
					try {
						outw.close();
					} catch (IOException e2) {
					}
					try {
						out.close();
					} catch (IOException e2) {
					}
				}
			} catch (FileNotFoundException e) {
			}
		}
		return bSucc;
	}

	// 从xml文件中读取各课程的播放进度
	public void readXmlFromFile() {
		// The map is dropped first. If the file is missing it stays null and lookups return 0; if
		// parsing fails part way, entries parsed before the failure are kept.
		progressMap = null;
		FileInputStream fs = null;
		try {
			fs = getFile();
			if (fs != null) {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(fs, "UTF-8");
				int event = parser.getEventType();
				progressMap = new HashMap<String, Long>();
				String classId = null;
				Long progress = 0L;
				while (true) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (!parser.getName().equals(ROOT_TAG)) {
							// A progress value is stored under the most recent classid seen, so
							// within each class the classid element must come before progress.
							// nextText consumes up to the element's closing tag.
							if (name.equals(CLASSID_TAG)) {
								classId = parser.nextText();
							} else if (name.equals(PROGRESS_TAG)) {
								// Non-numeric progress text throws, which ends the whole parse;
								// entries already stored remain in the map.
								progress = Long.parseLong(parser.nextText());
								progressMap.put(classId, progress);
							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					// The loop ends only when next() reports END_DOCUMENT.
					event = parser.next();
					if (event == XmlPullParser.END_DOCUMENT) {
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether parsing succeeded or failed.
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Throws when no progress file exists yet; readXmlFromFile catches this and leaves the map
	 * null.
	 */
	public FileInputStream getFile() throws Exception {
		FileInputStream fs;
		fs = new FileInputStream(getFilePath());
		return fs;
	}

	// 进度文件放在应用自己的存储目录
	private String getFilePath() {
		// The file name comes from BasePlayBlackClassParams.savePlayBackFileName and is resolved
		// under the context's getFilesDir.
		return new File(MyApp.getAppContext().getFilesDir(), BasePlayBlackClassParams.savePlayBackFileName).getPath();
	}

	/**
	 * Deletes only the file; getProgressByClassId keeps answering from memory until
	 * readXmlFromFile runs again.
	 */
	public void cleanCache() {
		ToolsUtils.deleteFile(getFilePath());
	}

}
