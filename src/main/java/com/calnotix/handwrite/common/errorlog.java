/*
 * Appends error records to a per-day text log. writeJsonObj turns any object into JSON and passes
 * the text to writelog. writelog wraps that text with the current user, device and project taken
 * from global, serializes the wrapper and appends it as one CRLF-terminated line. The file sits
 * under file.LogDir, so file.tryCreateExtDir must run first to set and create that directory.
 */
package com.calnotix.handwrite.common;

import com.calnotix.handwrite.bean.LogCommInfo;
import com.calnotix.handwrite.utils.JsonUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * log日志相关实现
 */
public class errorlog {

    // 保存错误日志
    public static void writeJsonObj(Object saveObj) {
        String tempStr = JsonUtil.Serialize(saveObj);
        // Nothing is written when utils.stringIsNullOrEmpty reports the serialized text as empty.
        if (utils.stringIsNullOrEmpty(tempStr)) {
            return;
        }
        writelog(tempStr);
    }

    // 保存错误日志
    public static void writelog(String writeString) {
        try {
            LogCommInfo logCommInfo = createLogCommInfo(writeString);
            String fileName = getTodayLogPath();
            String logContent = JsonUtil.Serialize(logCommInfo);
            // Append mode adds to the day's file and creates it when absent. An IOException is
            // only printed, so a failed write is lost without notice.
            FileWriter fw = new FileWriter(fileName, true);
            fw.write(logContent + "\r\n");
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 获取当天的日志文件路径
    public static String getTodayLogPath() {
        SimpleDateFormat datestr = new SimpleDateFormat("yyyy-MM-dd");
        String logFileName = datestr.format(new Date());
        String logPath = file.LogDir + File.separator + logFileName + ".txt";
        return logPath;
    }

    // 组装日志结构
    static LogCommInfo createLogCommInfo(Object writeString) {
        SimpleDateFormat datestr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String writeTime = datestr.format(new Date());
        LogCommInfo info = new LogCommInfo();
        info.set_userId(global.uid);
        info.set_phoneId(global.phoneId);
        // Joins project and task with an underscore, e.g. P1 and T7 give P1_T7. An unset task
        // leaves a trailing underscore.
        info.set_projectNum(global.projectNo + "_" + global.currentTaskNo);
        info.set_dataTimeStr(writeTime);
        info.set_userMoible(global.phoneNumber);
        info.set_content(writeString);
        return info;
    }



}
