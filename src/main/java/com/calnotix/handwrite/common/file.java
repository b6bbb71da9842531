/*
 * Holds the app's storage layout and small file helpers as static state. tryCreateExtDir must run
 * before the rest, because it fills the directory fields under the app's external files folder and
 * the settings and log code build paths from them. A tab-separated setting.txt in the config
 * directory stores key/value settings: writeSettingFile reads it whole, replaces the language
 * entry and rewrites it, while readSettingFile scans it for one key. The delete helpers walk
 * directories recursively and stop at the first failed delete.
 */
package com.calnotix.handwrite.common;

import android.app.Activity;
import android.content.Context;

import com.calnotix.handwrite.utils.CommUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class file {

    public static String LogDir = "";
    public static String UserInfoDir = "";
    public static String SaveDir = "";
    public static String ZipDir = "";
    public static String CONFIGDIR = "";
    public static String IMAGEDIR = "";
    public static String ExtDIR = "";
    public static final String RootSystemDIR = "/sdcard";
    public static final String ThumbImgPrefix = "thumb_";
    public static final String ToolId = "YOUR_TOOL_ID";
    public static String TXT_OUT_FILE = ".txt", JPEG_OUT_FILE = ".jpg";
	public static String SCRIPTS_SEPARATOR = "<->";
	public static String HIDE_STR = "*HIDE*";
	public static String TEMP_PCM_FILE="temp.raw";
	public static String SESSIONS_CONFIG_FILE=".xml";
	public static String SEG_SEG_FILE=".seg";
    public static String ZIP_OUT_FILE = ".zip", WAV_OUT_FILE = ".wav";
    /**
     * Default hash type. fileUtil.getFileEncryptStrExt pads SHA256 results to 64 hex digits.
     */
    public static CommUtil.EncryptType CurrentEncryptType  = CommUtil.EncryptType.SHA256;

    public class DirConstDefine{
        public static final String handWrite = "HandWrite";
        public static final String config = "config";
        public static final String images = "images";
        public static final String logs = "logs";
        public static final String user = "user";
        public static final String saveDir = "saveDir";
        public static final String zipDir = "zipDir";
    }

    /**
     * 尝试创建扩展存储的配置目录
     * @param act
     */
    public static void tryCreateExtDir(Activity act){
        // Every path below is derived from this base, so it must be set first. The result of each
        // tryCreateDir call is not checked, and the fields are assigned even if a directory could
        // not be created.
        ExtDIR = act.getExternalFilesDir(DirConstDefine.handWrite).toString();
        fileUtil.tryCreateDir(ExtDIR);

        CONFIGDIR = ExtDIR + "/" + DirConstDefine.config + "/";
        fileUtil.tryCreateDir(CONFIGDIR);

        IMAGEDIR = ExtDIR+"/"+DirConstDefine.images + "/";
        fileUtil.tryCreateDir(IMAGEDIR);

        // Unlike CONFIGDIR, IMAGEDIR, SaveDir and ZipDir, which end with a slash, LogDir and
        // UserInfoDir carry no trailing separator. Callers must add one before a file name, as
        // errorlog does.
        LogDir = ExtDIR + "/" + DirConstDefine.logs;
        fileUtil.tryCreateDir(LogDir);

        UserInfoDir = ExtDIR+File.separator + DirConstDefine.user;
        fileUtil.tryCreateDir(UserInfoDir);

        SaveDir = ExtDIR  + File.separator + DirConstDefine.saveDir + "/";
        fileUtil.tryCreateDir(SaveDir);

        ZipDir = ExtDIR + File.separator + DirConstDefine.zipDir + "/";
        fileUtil.tryCreateDir(ZipDir);

    }

    /**
     * 获取设备ID信息
     */
    public static void tryGetDeviceId(Context context){
        // Stored globally so that errorlog can tag each record with the device.
        global.phoneId = CommUtil.GetPhoneID(context);
    }

    /**
     * 更新配置文件
     * @param lang
     */
    public static void writeSettingFile(String lang) {
        File settingFile = new File(CONFIGDIR+"setting.txt");
        Map<String, String> settingMap = new HashMap<String, String>();
        // A missing or unreadable file ends this read silently, and the file is then rewritten
        // with only the language entry. A line without a tab makes st[1] throw, which also stops
        // reading but keeps the pairs read so far.
        try (FileReader fr = new FileReader(settingFile)) {
            BufferedReader bufr = new BufferedReader(fr);
            String line = null;
            while ((line = bufr.readLine()) != null) {
                line = line.trim();
                String[] st = line.split("\t");
                settingMap.put(st[0],st[1]);
            }
        } catch (Exception e) {
        }

        settingMap.put("language",lang);
        // Writing with append false replaces the whole file. Lines come out in HashMap iteration
        // order, not the order they were read, and a duplicate key keeps only its last value.
        try (FileWriter fw = new FileWriter(settingFile, false)) {
            Set<String> keys = settingMap.keySet();
            for(String key: keys){
                if(key.equals("language")){
                    fw.write("language"+"\t"+lang+"\n");
                }else{
                    fw.write(key + "\t" + settingMap.get(key)+"\n");
                }
            }
        } catch (IOException e) {
        }
    }

    public static String readSettingFile(String key) {
        File settingFile = new File(CONFIGDIR+"setting.txt");
        String value = null;
        FileReader fr = null;
        try {
            fr = new FileReader(settingFile);
            BufferedReader bufr = new BufferedReader(fr);
            String line = null;
            while ((line = bufr.readLine()) != null) {
                line = line.trim();
                String[] st = line.split("\t");
                // The first line whose key matches wins. Keys are compared after the line is
                // trimmed, and no match leaves the result null.
                if(st[0].equals(key)){
                    value = st[1];
                    break;
                }
            }

        } catch (Exception e) {
        }finally {
            try {
                // When the file could not be opened, fr is still null here, so the close throws
                // and the result is forced to null.
                fr.close();
            }catch (Exception e){
                value = null;
            }
        }
        return value;
    }

    /**
     * 判断文件是否存在
     *
     * @param strFile
     * @return
     */
    public static boolean isFileExists(String strFile) {
        File f = new File(strFile);
        return f.exists();
    }

    // 删除文件夹和文件夹里面的文件
    public static boolean deleteDirectory(String DirectoryPath) {
        try {
            // A trailing separator is added before checking. The loop removes files and
            // subdirectories depth first, and the directory itself is deleted only when every
            // child is gone.
            if(!DirectoryPath.endsWith(File.separator)){
                DirectoryPath = DirectoryPath + File.separator;
            }
            File f = new File(DirectoryPath);
            if (!(f.exists() && f.isDirectory()))
                return false;
            boolean flag = true;
            File[] files = f.listFiles();
            // If listFiles returns null, the resulting exception is caught and false is returned.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag)
                        break;
                } else {
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if (!flag)
                        break;
                }
            }
            if (!flag)
                return false;
            return f.delete();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 删除文件夹里的内容，保留文件夹本身
     *
     * @param folderPath
     *            文件夹路径
     */
    public static boolean deleteFolderExceptSelf(String folderPath) {
        File f = new File(folderPath);
        try {
            if (!(f.exists() && f.isDirectory()))
                return false;
            boolean flag = true;
            File[] files = f.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag)
                        break;
                } else {
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if (!flag)
                        break;
                }
            }
            if (!flag)
                return false;
            // flag is true at this point, so success means every child was removed while the
            // folder itself remains.
            return flag;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 删除指定文件
     *
     */
    public static boolean deleteFile(String filePath) {
        File f = new File(filePath);
        // Directories and missing paths give false without touching the disk.
        if (f.isFile() && f.exists()) {
            return f.delete();
        } else {
            return false;
        }
    }


}
