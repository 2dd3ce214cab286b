package com.ixleria.downloader.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把assets/m3u8下的文件复制到课程缓存目录（已存在的不覆盖），构造时即执行
 */
public class AssetCopyer {
    private static final String ASSET_DIR = "m3u8";

    public AssetCopyer(Context context, String destDir) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(ASSET_DIR);
            if (names == null) {
                return;
            }
            for (String name : names) {
                File dest = new File(destDir, name);
                if (dest.exists()) {
                    continue;
                }
                InputStream in = assets.open(ASSET_DIR + "/" + name);
                OutputStream out = new FileOutputStream(FileUtil.createFile(destDir, name));
                byte[] b = new byte[1024];
                int len;
                while ((len = in.read(b)) != -1) {
                    out.write(b, 0, len);
                }
                out.close();
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
