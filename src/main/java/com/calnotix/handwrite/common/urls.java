/*
 * Builds server request addresses from a region-specific root chosen at startup. initUrls maps a
 * region code to the API root, the output JSON path and the update package path. The getters then
 * append fixed endpoint paths plus query values read from global. The upload and rework addresses
 * use their own upload root and do not change with region.
 */
package com.calnotix.handwrite.common;

public class urls {
    private static String data_rootUrl = "";

    public static String cn_rootUrl = "https://people.platform.example";
    public static String fra_rooturl = "https://people-frankfurt.platform.example";
    public static String mum_rooturl = "https://people-mumbai.platform.example";
    public static String hk_rooturl = "https://people-hk.platform.example";
    public static String test_rooturl ="http://people-test.platform.example:9500";
    public static String rootUrl = "https://people.platform.example";
    public static String uploadRootUrl = "https://203.0.113.10:8080";


    public static String updateCnUrl = "https://download.platform.example/";
    public static String updateHkUrl = "https://download-hk.platform.example/";
    public static String updateDownUrl = "";

    public static String updateDownCn = "download/HandWrite_cn.apk";
    public static String updateDownHk = "download/HandWrite_hk.apk";
    public static String updateDownFra = "download/HandWrite_fra.apk";
    public static String updateDownMum = "download/HandWrite_mum.apk";

    public static String outputjson = "";
    public static String outputjsoncn = "download/HandWrite_cn_output.json";
    public static String outputjsonhk = "download/HandWrite_hk_output.json";
    public static String outputjsonfra = "download/HandWrite_fra_output.json";
    public static String outputjsonmum = "download/HandWrite_mum_output.json";

    /**
     * Call this before the getters. Until then rootUrl keeps the cn root, and outputjson and
     * updateDownUrl stay empty.
     */
    public static void initUrls(String lang) {
        // 初始化root 地址
        switch (lang) {
            case "cn":
                rootUrl = cn_rootUrl;
                outputjson = outputjsoncn;
                updateDownUrl  = updateDownCn;
                break;
            case "fra":
                rootUrl = fra_rooturl;
                outputjson = outputjsonfra;
                updateDownUrl  = updateDownFra;
                break;
            case "hk":
                rootUrl = hk_rooturl;
                outputjson = outputjsonhk;
                updateDownUrl  = updateDownHk;
                break;
            case "mum":
                rootUrl = mum_rooturl;
                outputjson = outputjsonmum;
                updateDownUrl  = updateDownMum;
                break;
            // The test root reuses the cn output and update paths.
            case "test":
                rootUrl = test_rooturl;
                outputjson = outputjsoncn;
                updateDownUrl  = updateDownCn;
                break;
            // Any unrecognized code, including a misspelled region, falls back to the cn settings.
            default:
                rootUrl = cn_rootUrl;
                outputjson = outputjsoncn;
                updateDownUrl  = updateDownCn;
        }
    }

    public static String getRootUrl() {
        return rootUrl;
    }
    public static String getOutputJson(){ return  outputjson; }
    public static String getUpdateDownUrl(){ return  updateDownUrl; }
    public static String getCheckUserInfoUrl() {
        // The lang value is global.language read at call time, so a later language change takes
        // effect on the next call.
        return getRootUrl() + "/api/auth/account/check?lang=" + global.language;
    }

    //快速登陆
    public static String getLoginUrl() {
        return getRootUrl() + "/api/auth/login?lang=" +  global.language;
    }
    //短信验证码
    public static String getSmsUrl() {
        return  getRootUrl() + "/api/user/sms";
    }

    //邮箱验证码
    public static String getEmailUrl() {
        return  getRootUrl() + "/api/user/email";
    }

    //忘记密码
    public static String getForgetPwdUrl() {
        return  getRootUrl() + "/api/user/pwd/forget";
    }

    //新用户注册
    public static String getRegisterUrl() {
        // registerType is inserted as the type parameter. With its default empty value, the query
        // carries type= with nothing after it.
        return  getRootUrl() + "/h5/#/pages/auth/auth?appid=YOUR_APP_ID&type=" + global.registerType + "&authorize=no&lang=" +  global.language;
    }

    //用户授权
    public static String getAuthorizeUrl() {
        // Token and uid are read from global at call time, and before they are set these
        // parameters are empty.
        return  getRootUrl() + "/h5/#/pages/auth/auth?appid=YOUR_APP_ID&type=login&token=" + global.signtoken + "&uid=" + global.uid +
                "&project_no="+global.projectNo + "&lang=" +  global.language;
    }

    //查询用户是否授权
    public static String getIsAuthorizeUrl() {
        return  getRootUrl() + "/api/user/project/isauthed?appid=YOUR_APP_ID&lang=" + global.language;
    }

    //获取退回信息
    public static String getRedoUrl() {
        // Independent of initUrls: this and the upload address use uploadRootUrl, which no region
        // code changes.
        return  uploadRootUrl + "/ocrupload/reworklist";
    }

    //上传地址
    public static String getUploadUrl() {
        return  uploadRootUrl + "/ocrupload/upload";
    }
}
