/*
 * Process-wide mutable session state kept in static fields. file.tryGetDeviceId sets phoneId,
 * errorlog reads the user, device, project and task fields for each record, and urls reads
 * language, uid, signtoken and registerType when building request addresses.
 */
package com.calnotix.handwrite.common;

import java.util.ArrayList;

public class global {
    public static String currentTaskNo = "";

    public static String projectNo="LS101563210238";
    //当前选择的语种
    public static String language = "cn";
    //默认支持中文
    public static String serverVersion = "cn";
    public static boolean isSignin= false;

    //注册类型
    public static String registerType = "";

    public static String userName = "";
    public static String  version = "1.0.0";
    public static String packageVersionCode = "1.0.0";
    public static String phoneNumber = "";
    public static String uid = "";
    public static String phoneId = "";
    public static ArrayList sessionList = new ArrayList();
    public static String signtoken="";
}
