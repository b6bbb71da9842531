/*
 * Builds the JSON body or query string for each account and project call and passes it to NetWork.
 * The raw response text goes back to the caller to parse. A null result means the request failed
 * or got no body. Exceptions inside each try are logged to logcat and errorlog, not thrown.
 */
package com.calnotix.handwrite.utils;

import android.net.Uri;
import android.util.Log;

import com.calnotix.handwrite.common.errorlog;
import com.calnotix.handwrite.common.global;
import com.calnotix.handwrite.common.urls;

import org.json.JSONObject;

public class Request {

    public static String checkUserInfo(String username) {
    	String result = null;
    	// The encoded username is joined with "&", extending a query string in the base URL, and
    	// is also sent in the JSON body.
    	String url = urls.getCheckUserInfoUrl() + "&username=" + Uri.encode(username);
    	try {
    		JSONObject jsonObject = new JSONObject();
    		jsonObject.put("username", username);
			result = NetWork.post(url, jsonObject);
    	} catch (Exception e) {
			Log.e("checkUserInfo", e.toString());
			errorlog.writelog("Request-----checkUserInfo()-----" + e.toString());
		}

		return result;
    }

	/**
	 * Username, password and uid are sent exactly as given; nothing is hashed here.
	 */
	public static String login(String username,String password,String uid){
    	String result = null;
		String url = urls.getLoginUrl();
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username",username);
			jsonObject.put("password",password);
			jsonObject.put("uid",uid);
			result = NetWork.post(url, jsonObject);
		}catch (Exception e) {
			Log.e("login", e.toString());
			errorlog.writelog("Request-----login()-----" + e.toString());
		}

		return result;
	}

	/**
	 * type must be non-null, because equals runs before the try. Only "sms" and "email" choose a
	 * URL; any other value leaves url empty and posts an empty object.
	 */
	public static String getVerifyCode(String account,String type){
		String url = "";
		String result = null;
		if(type.equals("sms"))
			url =urls.getSmsUrl();
		else if(type.equals("email"))
			url=urls.getEmailUrl();
		try {
			JSONObject jsonObject = new JSONObject();
			if(type.equals("sms"))
			jsonObject.put("mobile",account);
			else if(type.equals("email")){
				jsonObject.put("email",account);
				jsonObject.put("type","forget_pwd");
				jsonObject.put("lang", global.language);
			}
			result = NetWork.post(url, jsonObject);
		}catch (Exception e) {
			Log.e("getVerifyCode", e.toString());
			errorlog.writelog("Request-----getVerifyCode()-----" + e.toString());
		}
		return result;
	}

	/**
	 * Both new-password fields are sent; this method does not compare them.
	 */
	public static String changePassword(String username,String pwd_new,String pwd_new_confirm,String code){
		String result = null;
		String url = urls.getForgetPwdUrl();
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username",username);
			jsonObject.put("pwd_new",pwd_new);
			jsonObject.put("pwd_new_confirm",pwd_new_confirm);
			jsonObject.put("code",code);
			result = NetWork.post(url,jsonObject);
		}catch (Exception e){
			Log.e("changePassword", e.toString());
			errorlog.writelog("Request-----changePassword()-----" + e.toString());
		}
		return result;
	}

    public static String isAuthorize(String uid, String projectNo) {
    	String result = null;
    	String url = urls.getIsAuthorizeUrl();
    	try {
    		JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", uid);
    		jsonObject.put("project_no", projectNo);
			result = NetWork.post(url, jsonObject);
    	} catch (Exception e) {
    		Log.e("isAuthorize", e.toString());
			errorlog.writelog("Request-----isAuthorize()-----" + e.toString());
    	}
    	
		return result;
    }

    public static String getRedoList(String uid, String projectNo) {
    	String result = null;
    	String url = urls.getRedoUrl();
    	// Uri.encode escapes both values so characters such as & or spaces cannot break the query.
    	url += "?uid=" + Uri.encode(uid) + "&project_no=" + Uri.encode(projectNo);
    	try {
			result = NetWork.get(url);
    	} catch (Exception e) {
			Log.e("getRedoList", e.toString());
			errorlog.writelog("Request-----getRedoList()-----" + e.toString());
		}
    	
		return result;
    }
}
