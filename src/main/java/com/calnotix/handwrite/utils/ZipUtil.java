/*
 * Downloads a zip file over HTTP into a directory and extracts zip archives into a target
 * directory. Neither method throws on failure. Each reports it by sending a message with what = 3
 * and a localized error string to CommonDialog.refreshLoadDialogHandler. Callers must therefore
 * check the files on disk or listen on that handler to learn the outcome.
 */
package com.calnotix.handwrite.utils;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.calnotix.handwrite.R;
import com.calnotix.handwrite.common.fileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    public static final String TAG = "ZIP";

    public static void downloadZipFile_Http(String url, String path, Context context) {
        //创建目标文件夹
        fileUtil.tryCreateDir(path);
        byte[] data = new byte[4096];
        try {
            URL httpUrl = new URL(url);
            URLConnection urlConnection = httpUrl.openConnection();
            try (InputStream is = urlConnection.getInputStream()) {
                File destFile = new File(path, getNameFromUrl(url));
                if (destFile.exists()) {
                    destFile.delete();
                }
                try (FileOutputStream writer = new FileOutputStream(destFile)) {
                    int len;
                    while ((len = is.read(data)) != -1) {
                        writer.write(data, 0, len);
                    }
                    writer.flush();
                }
            }
        } catch (IOException e) {
            Log.e("downloadZipFile",e.getMessage());
            Message message = Message.obtain();
            message.what = 3;
            message.obj = context.getResources().getString(R.string.dialog_tip27);
            CommonDialog.refreshLoadDialogHandler.sendMessage(message);
        }
    }

    private static String getNameFromUrl(String url) {
        // If the URL has no slash, lastIndexOf returns -1 and the whole string becomes the name.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Extracts file entries under outPath, creating parent directories as needed and overwriting
     * existing files. Any exception stops extraction at that entry and leaves earlier entries on
     * disk; it is then reported through the handler.
     */
    public static void UnZipFolder(String zipFile, String outPath, Context context) {
        try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry zipEntry;
            String szName = "";

            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();

                if (zipEntry.isDirectory()) {

                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outPath + File.separator + szName);
                    folder.mkdirs();
                } else {

                    Log.e(TAG, outPath + File.separator + szName);
                    File file = new File(outPath + File.separator + szName);
                    // 跳过解压目标目录之外的条目
                    if (!file.getCanonicalPath().startsWith(new File(outPath).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (!file.exists()) {
                        Log.e(TAG, "Create the file:" + outPath + File.separator + szName);
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // 获取文件的输出流
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        int len;
                        byte[] buffer = new byte[1024];
                        // 读取（字节）字节到缓冲区
                        while ((len = inZip.read(buffer)) != -1) {
                            // 从缓冲区（0）位置写入（字节）字节
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message message = Message.obtain();
            message.what = 3;
            message.obj = context.getResources().getString(R.string.dialog_tip26);
            CommonDialog.refreshLoadDialogHandler.sendMessage(message);
        }
    }
}
