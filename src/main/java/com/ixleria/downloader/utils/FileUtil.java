/*
 * parseM3u8File lists a playlist's segment addresses, and modifyM3u8File rewrites the same
 * playlist so each segment line holds the local name from getLocalFileName. Both read through
 * readLines and return an empty list or leave the file unchanged if the read fails. No I/O error
 * is thrown to callers.
 */
package com.ixleria.downloader.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件与M3U8播放列表工具
 */
public class FileUtil {

    /**
     * 取地址最后一级作为文件名（含参数）
     */
    public static String getFileNameFromUrl(String url) {
        // Everything after the last slash, query included: "a/b.ts?x=1" gives "b.ts?x=1". A string
        // with no slash is returned whole, and a null url throws.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * 在目录下创建文件，目录不存在时先创建
     */
    public static File createFile(String dir, String name) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file = new File(dirFile, name);
        try {
            if (!file.exists()) {
                // A failure is only printed, so the returned File may not exist on disk.
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 解析M3U8文件，返回切片地址（#开头的行跳过）
     *
     * @param baseUrl 相对地址的前缀，为空时按原样返回
     */
    public static List<String> parseM3u8File(File m3u8, String baseUrl) {
        List<String> list = new ArrayList<String>();
        List<String> lines = readLines(m3u8);
        if (lines == null) {
            return list;
        }
        for (String line : lines) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            // Anything not starting with "http" (https included) counts as relative and gets the
            // prefix pasted on with no slash added, so baseUrl must end with one: "seg1.ts" with
            // "dir/" becomes "dir/seg1.ts".
            if (baseUrl != null && !line.startsWith("http")) {
                line = baseUrl + line;
            }
            list.add(line);
        }
        return list;
    }

    /**
     * 把M3U8中的切片地址改为本地文件名，供离线播放
     */
    public static void modifyM3u8File(File m3u8) {
        StringBuilder sb = new StringBuilder();
        List<String> lines = readLines(m3u8);
        if (lines == null) {
            return;
        }
        for (String line : lines) {
            String s = line.trim();
            if (s.length() > 0 && !s.startsWith("#")) {
                line = getLocalFileName(s);
            }
            sb.append(line).append("\n");
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(m3u8), "UTF-8");
            writer.write(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 切片保存到本地的文件名：去掉参数，保留.ts后缀
     */
    private static String getLocalFileName(String url) {
        // "b.ts?x=1" is cut right after the first ".ts" to "b.ts". A name without ".ts", such as
        // "seg1?x=1", keeps its query and becomes "seg1?x=1.ts".
        String fileName = getFileNameFromUrl(url).replace("/", "");
        if (fileName.contains(".ts")) {
            return fileName.substring(0, fileName.indexOf(".ts") + 3);
        }
        return fileName + ".ts";
    }

    private static List<String> readLines(File file) {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // null, not an empty list, marks a read failure, and both callers test for it.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lines;
    }
}
